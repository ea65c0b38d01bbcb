/*
 * Settings screen with one checkbox bound to the speaker setting in the shared model. It shows the
 * stored value when opened and writes every change back immediately.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bradanor.sjt.R;
import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.SjtModel;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 聊天设置：语音消息用扬声器播放
 */
public class ChatSttingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_chat_setting_activity);
		EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final SjtModel model = SjtHelper.getInstance().getModel();
		CheckBox speaker = (CheckBox) findViewById(R.id.cb_speaker);
		// Set before the listener is attached, so the initial value is not written back to
		// preferences.
		speaker.setChecked(model.getSettingMsgSpeaker());
		speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.setSettingMsgSpeaker(isChecked);
			}
		});
	}
}
