package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowText;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseUI's message list (the library is not served by any registry): the messages of one conversation,
 * oldest first, as rows; the app's own kinds of row come from its provider. It shows what the conversation holds
 * when refreshed.
 */
public class EaseChatMessageList extends FrameLayout {
	private final ListView listView;
	private MessageAdapter adapter;
	private MessageListItemClickListener itemClickListener;

	public interface MessageListItemClickListener {
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		listView.setDivider(null);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * chatType is ignored here, whereas EaseUI uses it to tell single chats from group chats.
	 */
	public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
		adapter = new MessageAdapter(EMChatManager.getInstance().getConversation(toChatUsername), customChatRowProvider);
		listView.setAdapter(adapter);
		refreshSelectLast();
	}

	public void refresh() {
		adapter.messages = adapter.conversation.getAllMessages();
		adapter.notifyDataSetChanged();
	}

	public void refreshSelectLast() {
		refresh();
		listView.setSelection(adapter.getCount() - 1);
	}

	public ListView getListView() {
		return listView;
	}

	public void setItemClickListener(MessageListItemClickListener listener) {
		itemClickListener = listener;
	}

	private class MessageAdapter extends BaseAdapter {
		final EMConversation conversation;
		final EaseCustomChatRowProvider provider;
		List<EMMessage> messages = new ArrayList<EMMessage>();

		MessageAdapter(EMConversation conversation, EaseCustomChatRowProvider provider) {
			this.conversation = conversation;
			this.provider = provider;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2 + (provider == null ? 0 : provider.getCustomChatRowTypeCount());
		}

		private int customType(EMMessage message) {
			return provider == null ? 0 : provider.getCustomChatRowType(message);
		}

		// 0 收到的、1 发出的文字行；之后是应用自己的行
		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			int custom = customType(message);
			return custom > 0 ? 1 + custom : message.direct == EMMessage.Direct.RECEIVE ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			EaseChatRow row = (EaseChatRow) convertView;
			if (row == null) {
				// Any message the provider does not claim gets a text row, files and videos
				// included, whereas EaseUI has its own rows for images, voice, files and videos.
				row = customType(message) > 0 ? provider.getCustomChatRow(message, position, this)
						: new EaseChatRowText(getContext(), message, position, this);
			}
			row.setUpView(message, position, itemClickListener);
			return row;
		}
	}
}
