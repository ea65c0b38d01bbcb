/*
 * Shows the groupId extra as plain text in a bare TextView; a missing extra leaves it empty.
 */
package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 群组详情：本应用没有入口，只显示打开时给的 groupId
 */
public class GroupDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getIntent().getStringExtra("groupId"));
		setContentView(textView);
	}
}
