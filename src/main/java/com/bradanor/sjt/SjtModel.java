/*
 * Wraps the "Sjt" shared preferences file, which other classes also read directly. It holds the
 * speaker setting and string values by key; writes use commit, so they are saved synchronously.
 */
package com.bradanor.sjt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的聊天设置和当前用户
 */
public class SjtModel {
	private SharedPreferences mPrefs;

	public SjtModel(Context context) {
		mPrefs = context.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgSpeaker() {
		return mPrefs.getBoolean("settingMsgSpeaker", true);
	}

	public void setSettingMsgSpeaker(boolean paramBoolean) {
		mPrefs.edit().putBoolean("settingMsgSpeaker", paramBoolean).commit();
	}

	String getValue(String key) {
		return mPrefs.getString(key, null);
	}

	void setValue(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}
}
