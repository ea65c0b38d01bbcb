/*
 * Base page whose back(View) handler, wired from layouts, finishes it.
 */
package com.bradanor.sjt.ui;

import android.app.Activity;
import android.view.View;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
