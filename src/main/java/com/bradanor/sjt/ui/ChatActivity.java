package com.bradanor.sjt.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 聊天页面，extra "userId" 为聊天对象；标题栏显示对方（联系人的昵称，不是联系人时为其ID）
 */
public class ChatActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		String toChatUsername = getIntent().getStringExtra("userId");
		EaseUser user = SjtHelper.getInstance().getContactList().get(toChatUsername);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(user == null ? toChatUsername : user.getNick());
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
