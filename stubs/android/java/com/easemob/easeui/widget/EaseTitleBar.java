package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for EaseUI's title bar (the library is not served by any registry): a back button on the left,
 * the title in the middle (set in code, or the layout's android:contentDescription) and one button on the right.
 */
public class EaseTitleBar extends RelativeLayout {
	private final ImageView leftImage;
	private final ImageView rightImage;
	private final TextView titleView;

	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		setBackgroundColor(Color.parseColor("#FF6600"));
		setMinimumHeight(size);
		leftImage = new ImageView(context);
		leftImage.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(leftImage, lp);
		rightImage = new ImageView(context);
		rightImage.setVisibility(View.INVISIBLE);
		lp = new LayoutParams(size, size);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightImage, lp);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		if (getContentDescription() != null) {
			titleView.setText(getContentDescription());
		}
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftImageResource(int resId) {
		leftImage.setImageResource(resId);
		leftImage.setVisibility(View.VISIBLE);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftImage.setOnClickListener(listener);
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
		rightImage.setVisibility(View.VISIBLE);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		rightImage.setOnClickListener(listener);
	}
}
