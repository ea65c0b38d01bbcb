/*
 * Button for requesting verification codes. It runs the page's own click listener first, then, if
 * setStart(true) was given, disables itself and counts down once a second until the end time
 * passes. The end time is static, so every TimeButton shares one countdown, and the countdown
 * outlives page recreation.
 */
package com.bradanor.sjt.util;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码的倒计时按钮：点击后先执行页面的点击事件，setStart(true) 时开始倒计时，结束前不可再点
 */
public class TimeButton extends Button implements View.OnClickListener {
	//倒计时结束的时刻，页面重建后继续倒计时
	private static long endTime = 0;
	private long lenght = 60 * 1000;
	private String textAfter = "";
	private String textBefore = "";
	private boolean start = false;
	private String aPhome;
	private OnClickListener mOnclickListener;
	/**
	 * Remaining milliseconds are rounded up: 59001 ms left shows 60, and 1 ms left shows 1.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left > 0) {
				setText(((left + 999) / 1000) + textAfter);
				postDelayed(this, 1000);
			} else {
				setEnabled(true);
				setText(textBefore);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The button is its own real listener; the override below only stores the page's listener.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		if (start) {
			OnStart();
		}
	}

	/**
	 * 开始倒计时
	 */
	public void OnStart() {
		endTime = SystemClock.elapsedRealtime() + lenght;
		setEnabled(false);
		// Removing any pending tick keeps only one loop running when the countdown restarts
		// partway through.
		removeCallbacks(tick);
		tick.run();
	}

	/**
	 * 页面重建时继续未结束的倒计时
	 */
	public void onCreate(Bundle bundle) {
		// A null bundle means a fresh page, so an old countdown is not resumed.
		if (bundle != null && endTime > SystemClock.elapsedRealtime()) {
			setEnabled(false);
			tick.run();
		}
	}

	public TimeButton setTextAfter(String text) {
		textAfter = text;
		return this;
	}

	public TimeButton setTextBefore(String text) {
		textBefore = text;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	public void setaPhome(String aPhome) {
		this.aPhome = aPhome;
	}

	public void setStart(boolean start) {
		this.start = start;
	}
}
