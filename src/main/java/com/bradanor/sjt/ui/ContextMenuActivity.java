/*
 * Performs no action itself; each button only closes the page with a result code that the calling
 * chat page must map back to copy, delete or forward. Leaving through back() returns the default
 * canceled result instead.
 */
package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.view.View;

import com.bradanor.sjt.R;

/**
 * 长按消息的菜单：复制、删除、转发，结果码 1、2、3
 */
public class ContextMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_context_menu_for_text);
	}

	public void copy(View view) {
		setResult(1);
		finish();
	}

	public void delete(View view) {
		setResult(2);
		finish();
	}

	public void forward(View view) {
		setResult(3);
		finish();
	}
}
