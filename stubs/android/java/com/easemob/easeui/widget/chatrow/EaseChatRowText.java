package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;

/**
 * Stand-in for EaseUI's text row: the text (id tv_chatcontent) of a text message, the file name of a file or video.
 */
public class EaseChatRowText extends EaseChatRow {
	private TextView contentView;

	public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		contentView = new TextView(context);
		contentView.setId(R.id.tv_chatcontent);
		bubbleLayout.addView(contentView);
	}

	@Override
	protected void onSetUpView() {
		if (message.getBody() instanceof TextMessageBody) {
			contentView.setText(EaseSmileUtils.getSmiledText(context, ((TextMessageBody) message.getBody()).getMessage()));
		} else {
			// Other bodies show their file name here; EaseUI's text row casts every body to
			// TextMessageBody.
			contentView.setText(((NormalFileMessageBody) message.getBody()).getFileName());
		}
	}
}
