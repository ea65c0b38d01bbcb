/*
 * Holds one unsent chat draft keyed by the current user and chat partner. DemoDBManager saves and
 * loads these three fields and keeps no id or time in the object.
 */
package com.bradanor.sjt.entity;

/**
 * 聊天草稿：离开聊天时输入框里没发出的文字
 */
public class MyDraft {
	private String mtext;// 草稿内容
	private String userId;// 当前用户
	private String from;// 聊天对象

	public String getMtext() {
		return mtext;
	}

	public void setMtext(String mtext) {
		this.mtext = mtext;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
