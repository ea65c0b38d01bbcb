package com.easemob.easeui.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.bradanor.sjt.R;

/**
 * Stand-in for EaseUI's alert dialog (the library is not served by any registry): a prompt with one message and OK.
 */
public class EaseAlertDialog extends AlertDialog {

	public EaseAlertDialog(Context context, int msgId) {
		super(context);
		setTitle(context.getString(R.string.text_prompt));
		setMessage(context.getString(msgId));
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_yes), (OnClickListener) null);
	}
}
