/*
 * Builds the conversation tab from the chat manager's conversations. refresh keeps only those with
 * a last message, orders them by that message's time with the newest first, and replaces the
 * adapter's contents. Each row looks up the partner's nickname through the helper and shows the
 * last message, its time and the unread count. Tapping a row opens ChatActivity for that
 * conversation's user name.
 */
package com.bradanor.sjt.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息标签：有消息的会话，最新的在前（对方、最后一条消息、时间、未读数）；点一个进入聊天。
 * 收到消息或联系人变了时刷新
 */
public class ConversationListFragment extends ChatListFragment {
	private ArrayAdapter<EMConversation> adapter;

	@Override
	protected int title() {
		return R.string.tab_conversation;
	}

	@Override
	protected void initList() {
		adapter = new ArrayAdapter<EMConversation>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.em_row_contact, null);
				}
				EMConversation conversation = getItem(position);
				// last is non-null here because refresh drops conversations without a last
				// message. Text bodies are shown with smileys rendered; any other body is cast to
				// a file body and shown by its file name.
				EMMessage last = conversation.getLastMessage();
				EaseUserUtils.setUserAvatar(getContext(), conversation.getUserName(), (ImageView) convertView.findViewById(R.id.avatar));
				((TextView) convertView.findViewById(R.id.name)).setText(SjtHelper.getInstance().getUser(conversation.getUserName()).getNick());
				((TextView) convertView.findViewById(R.id.message)).setText(last.getBody() instanceof TextMessageBody
						? EaseSmileUtils.getSmiledText(getContext(), ((TextMessageBody) last.getBody()).getMessage())
						: ((NormalFileMessageBody) last.getBody()).getFileName());
				((TextView) convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
				TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
				unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
				// A count of 0 hides the badge instead of showing 0.
				unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", adapter.getItem(position).getUserName()));
			}
		});
	}

	@Override
	protected void refresh() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Empty conversations are skipped, so neither the rows nor the comparator ever meet a
			// null last message.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// The arguments are reversed to sort in descending order: with times 200 and 100,
				// the 200 conversation comes first.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		adapter.clear();
		adapter.addAll(conversations);
	}
}
