/*
 * Chat row for voice and video call messages, drawn exactly as the inherited text row draws them.
 */
package com.bradanor.sjt.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRowText;

/**
 * 语音、视频通话消息的行：本应用不发起通话，只显示消息的文字
 */
public class ChatRowVoiceCall extends EaseChatRowText {

	public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}
}
