/*
 * A ViewPager inflated from layout XML that adds nothing beyond the standard pager.
 */
package com.bradanor.sjt.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 商家详情页的页卡容器
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
