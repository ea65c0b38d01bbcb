/*
 * A GridView for the wallet grid that adds nothing beyond the layout constructor.
 */
package com.bradanor.sjt.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 钱包页的功能九宫格
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
