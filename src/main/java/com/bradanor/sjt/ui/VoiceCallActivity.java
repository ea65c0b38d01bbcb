/*
 * Shows the opening intent's "username" extra as the whole screen, in one plain TextView.
 */
package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 语音通话：本应用没有入口，只显示打开时给的 username
 */
public class VoiceCallActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		// A missing extra gives null, which leaves the text empty.
		textView.setText(getIntent().getStringExtra("username"));
		setContentView(textView);
	}
}
