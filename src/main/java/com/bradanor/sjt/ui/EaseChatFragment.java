/*
 * Runs a chat with one partner. onActivityCreated reads chatType and userId from the arguments,
 * finds the views and wires the input bar. setUpView then opens the conversation and message list
 * unless the chat is a chat room. Text, file, video and forwarded messages all go through
 * sendMessage, which addresses them, lets the listener add attributes, sends asynchronously and
 * scrolls to the end. The message listener is active only between onResume and onPause, and
 * onResume also restores a saved draft. The optional EaseChatFragmentListener is null-checked at
 * each use.
 */
package com.bradanor.sjt.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.db.DraftDao;
import com.bradanor.sjt.entity.MyDraft;
import com.bradanor.sjt.util.TipUtil;
import com.easemob.EMCallBack;
import com.easemob.EMGroupChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;

/**
 * 聊天页面的基础：标题栏、会话的消息列表、输入栏（文字、表情、扩展菜单）和发送消息；
 * 参数 userId 为聊天对象，chatType 不给时为单聊。点击、扩展菜单和自定义消息行交给 EaseChatFragmentListener
 */
public class EaseChatFragment extends Fragment {
	/**
	 * The bundle given to the fragment; setUpView removes the forward id from it after use.
	 */
	protected Bundle fragmentArgs;
	protected int chatType;
	protected String toChatUsername;
	protected EaseTitleBar titleBar;
	protected EaseChatMessageList messageList;
	protected ListView listView;
	protected EaseChatInputMenu inputMenu;
	/**
	 * Set by onConversationInit, which setUpView skips for chat rooms.
	 */
	protected EMConversation conversation;
	protected ClipboardManager clipboard;
	// 长按的那条消息
	protected EMMessage contextMenuMessage;
	protected GroupListener groupListener;
	protected MyItemClickListener extendMenuItemClickListener;
	/**
	 * Null unless a subclass calls setChatFragmentListener, and it must be set before setUpView
	 * for its custom row provider to be used.
	 */
	protected EaseChatFragmentListener chatFragmentListener;
	// 收到对方的新消息时刷新列表
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(EMMessage message) {
			// Messages from other senders are ignored. A message from the open partner marks the
			// conversation read and scrolls to the newest message.
			if (message.getFrom().equals(toChatUsername)) {
				conversation.markAllMessagesAsRead();
				messageList.refreshSelectLast();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentArgs = getArguments();
		// A missing chatType falls back to single chat; a missing userId leaves toChatUsername
		// null.
		chatType = fragmentArgs.getInt("chatType", EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString("userId");
		initView();
		setUpView();
	}

	protected void initView() {
		titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
		messageList = (EaseChatMessageList) getView().findViewById(R.id.message_list);
		listView = messageList.getListView();
		inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
		// This is the older android.text.ClipboardManager type, cast from the system service.
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		extendMenuItemClickListener = new MyItemClickListener();
		// The base hook registers nothing; subclasses add extend-menu items here, during initView.
		registerExtendMenuItem();
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}

			@Override
			public void onTextChanged(String content) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onSetTextChanged(content);
				}
			}
		});
	}

	/**
	 * 子类设置好标题栏后调用：打开会话和消息列表（这时已有监听者给的自定义消息行），发出转发来的消息
	 */
	protected void setUpView() {
		// Chat rooms skip conversation and list set-up here; onChatRoomViewCreation performs it
		// instead.
		if (chatType != EaseConstant.CHATTYPE_CHATROOM) {
			onConversationInit();
			onMessageListInit();
		}
		String forwardMsgId = fragmentArgs.getString("forward_msg_id");
		if (forwardMsgId != null) {
			// The id is removed before forwarding, so a later setUpView on the same arguments does
			// not send the message a second time.
			fragmentArgs.remove("forward_msg_id");
			forwardMessage(forwardMsgId);
		}
	}

	/**
	 * 扩展菜单的基础项：没有，由子类注册
	 */
	protected void registerExtendMenuItem() {
	}

	protected void onConversationInit() {
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat marks every message in it as read, which clears its badge in the
		// conversation list.
		conversation.markAllMessagesAsRead();
	}

	protected void onMessageListInit() {
		// The custom row provider is taken once here, so the listener must already be set.
		messageList.init(toChatUsername, chatType, chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider());
		messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public boolean onBubbleClick(EMMessage message) {
				// Returns false, meaning not handled, when no listener is set.
				return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				// The message is stored before the listener is notified, so a later menu result
				// can act on it.
				contextMenuMessage = message;
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}

			@Override
			public void onUserAvatarClick(String username) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onAvatarClick(username);
				}
			}
		});
	}

	/**
	 * 聊天室：本应用不进聊天室，直接打开会话
	 */
	protected void onChatRoomViewCreation() {
		onConversationInit();
		onMessageListInit();
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		chatFragmentListener = listener;
	}

	/**
	 * 清空聊天记录
	 */
	protected void emptyHistory() {
		// Clears the stored conversation, then redraws the list from it.
		conversation.clear();
		messageList.refresh();
	}

	/**
	 * 群组或聊天室详情
	 */
	protected void toGroupDetails() {
		if (chatFragmentListener != null) {
			chatFragmentListener.onEnterToChatDetails();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().addMessageListener(messageListener);
		showDraft();
	}

	@Override
	public void onPause() {
		// Matches the registration in onResume, so a paused chat does not mark incoming messages
		// as read.
		EMChatManager.getInstance().removeMessageListener(messageListener);
		super.onPause();
	}

	/**
	 * 回到聊天：离开时留在会话里的草稿消息去掉，草稿放回输入框
	 */
	private void showDraft() {
		// Any message with a non-null Draft string attribute counts as a draft placeholder,
		// whatever its value.
		for (EMMessage message : conversation.getAllMessages()) {
			if (message.getStringAttribute("Draft", null) != null) {
				conversation.removeMessage(message.getMsgId());
			}
		}
		// Drafts are keyed by the signed-in user id from the Sjt preferences and by the chat
		// partner.
		String userId = getActivity().getSharedPreferences("Sjt", Context.MODE_PRIVATE).getString("userId", "");
		MyDraft draft = new DraftDao(getActivity()).getDraftDao(userId, toChatUsername);
		// The draft is inserted only into an empty input, so text typed before a resume is neither
		// overwritten nor doubled.
		if (draft != null && inputMenu.onGetEditTextEvent().isEmpty()) {
			inputMenu.insertText(draft.getMtext());
		}
		messageList.refreshSelectLast();
	}

	protected void sendTextMessage(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		sendMessage(message);
	}

	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
		message.addBody(new NormalFileMessageBody(new File(videoPath)));
		sendMessage(message);
	}

	/**
	 * 发送选中的文件（content 地址先查出文件路径）
	 */
	protected void sendFileByUri(Uri uri) {
		// file URIs use their path as is; content URIs are resolved through the _data column.
		String path = uri.getPath();
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
			if (cursor != null) {
				// An empty cursor yields null, and a null cursor keeps the URI's own path.
				path = cursor.moveToFirst() ? cursor.getString(0) : null;
				cursor.close();
			}
		}
		// A missing or unresolved file returns without sending and without any message to the
		// user.
		if (path == null || !new File(path).exists()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		message.addBody(new NormalFileMessageBody(new File(path)));
		sendMessage(message);
	}

	/**
	 * 转发：把那条消息的内容发给当前聊天对象
	 */
	protected void forwardMessage(String forwardMsgId) {
		EMMessage forward = EMChatManager.getInstance().getMessage(forwardMsgId);
		if (forward != null) {
			// Builds a new outgoing message of the same type that reuses the original body. An
			// unknown id sends nothing.
			EMMessage message = EMMessage.createSendMessage(forward.getType());
			message.addBody(forward.getBody());
			sendMessage(message);
		}
	}

	protected void sendMessage(EMMessage message) {
		// The recipient is fixed here, so callers only build the body.
		message.setTo(toChatUsername);
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The callback can arrive after the fragment is detached; isAdded guards the calls
				// to getResources and getActivity.
				if (isAdded()) {
					TipUtil.showToast(getResources().getString(R.string.error_network), getActivity(), 1);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The list is refreshed right after the message is queued, not on success, so the new
		// message shows at once.
		messageList.refreshSelectLast();
	}

	/**
	 * 聊天页面的事件，由子类实现
	 */
	public interface EaseChatFragmentListener {
		// 发送前设置消息的扩展属性
		void onSetMessageAttributes(EMMessage message);

		// 输入的文字变了
		void onSetTextChanged(String content);

		// 进入群组或聊天室详情
		void onEnterToChatDetails();

		void onAvatarClick(String username);

		// 返回 true 表示已处理
		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		// 扩展菜单项被点击；返回 true 表示已处理
		boolean onExtendMenuItemClick(int itemId, View view);

		// 自定义的消息行
		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	/**
	 * 扩展菜单的点击交给监听者
	 */
	class MyItemClickListener implements EaseChatInputMenu.EaseChatExtendMenuItemClickListener {
		@Override
		public void onClick(int itemId, View view) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onExtendMenuItemClick(itemId, view);
			}
		}
	}

	/**
	 * 被移出当前群聊或群聊解散时关闭页面
	 */
	class GroupListener implements EMGroupChangeListener {
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// Only events for the group being chatted with close the page; groupId is compared
			// with the chat partner id.
			if (groupId.equals(toChatUsername)) {
				getActivity().finish();
			}
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// Destroying the group is handled the same way as being removed from it.
			onUserRemoved(groupId, groupName);
		}
	}
}
