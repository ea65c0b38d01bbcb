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

import com.bradanor.sjt.R;

/**
 * Stand-in for EaseUI's title bar (the library is not served by any registry): a back button on the left,
 * the title in the middle (set in code, or the layout's android:contentDescription) and up to three buttons on the right:
 * the first at the edge (shown once it has an image), the second (id right_layout2) and third left of it (shown when
 * made visible).
 */
public class EaseTitleBar extends RelativeLayout {
	private final ImageView leftImage;
	private final ImageView rightImage;
	private final TextView titleView;
	private final ImageView rightImage2;
	private final ImageView rightImage3;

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
		rightImage.setId(generateViewId());
		rightImage.setVisibility(View.INVISIBLE);
		lp = new LayoutParams(size, size);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightImage, lp);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		// Of the layout's attributes only android:contentDescription is used, as the title, and
		// the background is always one fixed colour; EaseUI's title bar reads its title, left and
		// right images and background from its own attributes instead.
		if (getContentDescription() != null) {
			titleView.setText(getContentDescription());
		}
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);
		rightImage2 = slot(context, rightImage.getId(), size);
		rightImage2.setId(R.id.right_layout2);
		rightImage3 = slot(context, rightImage2.getId(), size);
	}

	private ImageView slot(Context context, int leftOf, int size) {
		ImageView image = new ImageView(context);
		image.setId(generateViewId());
		image.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(LEFT_OF, leftOf);
		addView(image, lp);
		return image;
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

	public void setRightImageResource1(int resId) {
		setRightImageResource(resId);
	}

	public void setRightLayout1_ClickListener(OnClickListener listener) {
		setRightLayoutClickListener(listener);
	}

	public void setRightImageResource2(int resId) {
		rightImage2.setImageResource(resId);
	}

	public void setRightLayout2_ClickListener(OnClickListener listener) {
		rightImage2.setOnClickListener(listener);
	}

	public void setRightLayout2Visibility(int visibility) {
		rightImage2.setVisibility(visibility);
	}

	public void setRightImageResource3(int resId) {
		rightImage3.setImageResource(resId);
	}

	public void setRightLayout3_ClickListener(OnClickListener listener) {
		rightImage3.setOnClickListener(listener);
	}

	public void setRightLayout3Visibility(int visibility) {
		rightImage3.setVisibility(visibility);
	}
}
