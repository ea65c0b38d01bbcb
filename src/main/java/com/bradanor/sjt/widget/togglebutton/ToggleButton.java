/*
 * On/off switch drawn as a pill with a white knob. A click flips the state, and every real change
 * repaints the switch and informs the listener.
 */
package com.bradanor.sjt.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，状态改变时通知 OnToggleChanged
 */
public class ToggleButton extends View {
	private boolean toggleOn = false;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToggle(!toggleOn);
			}
		});
	}

	public void setToggleOn() {
		setToggle(true);
	}

	public void setToggleOff() {
		setToggle(false);
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	private void setToggle(boolean on) {
		// Setting the current state again does nothing, so the listener hears only real changes,
		// including those made by setToggleOn or setToggleOff.
		if (toggleOn == on) {
			return;
		}
		toggleOn = on;
		invalidate();
		if (listener != null) {
			listener.onToggle(on);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(toggleOn ? 0xFF4EBB7F : 0xFFDADBDA);
		// A corner radius of h/2 makes the ends round; the knob, of radius h/2 - 2, sits at the
		// right end when on and the left end when off.
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(toggleOn ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}
}
