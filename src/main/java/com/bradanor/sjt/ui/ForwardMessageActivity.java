/*
 * Lists contacts using the shared ContactAdapter and sorted order, without the new-friends row,
 * under a title bar with a back button. Picking a contact opens ChatActivity with that userId and
 * passes along this page's forward_msg_id, which EaseChatFragment sends during set-up, and then
 * closes this page.
 */
package com.bradanor.sjt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 转发消息：选一个联系人，到与他的聊天中发出（extra "forward_msg_id"）
 */
public class ForwardMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_fragment_list);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getResources().getString(R.string.text_choose_contact));
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The unread count stays 0, so no badge appears on any row.
		final ContactListFragment.ContactAdapter adapter = new ContactListFragment.ContactAdapter(this);
		adapter.addAll(ContactListFragment.sorted(SjtHelper.getInstance().getContactList().values()));
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ForwardMessageActivity.this, ChatActivity.class).putExtra("userId", adapter.getItem(position).getUsername())
						.putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id")));
				// Finished so that pressing back in the chat returns to the page that opened the
				// picker.
				finish();
			}
		});
	}
}
