/*
 * Shows the roomId extra as plain text in a bare TextView, with no layout file.
 */
package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 聊天室详情：本应用没有入口，只显示打开时给的 roomId
 */
public class ChatRoomDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		// A missing extra gives null, which leaves the text empty.
		textView.setText(getIntent().getStringExtra("roomId"));
		setContentView(textView);
	}
}
