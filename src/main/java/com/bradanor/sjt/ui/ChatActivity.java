/*
 * Hosts one ChatFragment in the container and hands it the launching intent's extras, such as
 * userId and forward_msg_id, as its arguments.
 */
package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradanor.sjt.R;

/**
 * 聊天页面：extra "userId" 为聊天对象（单聊），交给 ChatFragment
 */
public class ChatActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the existing one and adding again would stack a second chat.
		if (savedInstanceState == null) {
			ChatFragment chatFragment = new ChatFragment();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		}
	}
}
