package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradanor.sjt.R;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseChatMessageList.MessageListItemClickListener;

/**
 * Stand-in for EaseUI's chat row (the library is not served by any registry): one message of the list, the sender's
 * avatar (id iv_userhead) beside a bubble (id bubble), received messages on the left and sent ones on the right.
 * A subclass puts its views into the bubble and fills them from the message.
 */
public abstract class EaseChatRow extends LinearLayout {
	protected final Context context;
	protected final BaseAdapter adapter;
	protected final LinearLayout bubbleLayout;
	protected final ImageView userAvatarView;
	protected EMMessage message;
	protected int position;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		int dp = (int) getResources().getDisplayMetrics().density;
		setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
		userAvatarView = new ImageView(context);
		userAvatarView.setId(R.id.iv_userhead);
		bubbleLayout = new LinearLayout(context);
		bubbleLayout.setId(R.id.bubble);
		bubbleLayout.setPadding(10 * dp, 8 * dp, 10 * dp, 8 * dp);
		boolean received = message.direct == EMMessage.Direct.RECEIVE;
		bubbleLayout.setBackgroundColor(received ? Color.WHITE : Color.parseColor("#A0E75A"));
		setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
		LayoutParams avatar = new LayoutParams(40 * dp, 40 * dp);
		LayoutParams bubble = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bubble.setMargins(8 * dp, 0, 8 * dp, 0);
		if (received) {
			addView(userAvatarView, avatar);
			addView(bubbleLayout, bubble);
		} else {
			addView(bubbleLayout, bubble);
			addView(userAvatarView, avatar);
		}
		onInflatView();
	}

	/** Shows the message; a click or long click on the bubble, and a click on the avatar, go to the listener. */
	public void setUpView(EMMessage message, int position, final MessageListItemClickListener listener) {
		this.message = message;
		this.position = position;
		EaseUserUtils.setUserAvatar(context, message.getFrom(), userAvatarView);
		onSetUpView();
		bubbleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBubbleClick(EaseChatRow.this.message);
			}
		});
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onBubbleLongClick(EaseChatRow.this.message);
				return true;
			}
		});
		userAvatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUserAvatarClick(EaseChatRow.this.message.getFrom());
			}
		});
	}

	/** Puts the row's views into the bubble. */
	protected abstract void onInflatView();

	/** Fills the views from the message. */
	protected abstract void onSetUpView();
}
