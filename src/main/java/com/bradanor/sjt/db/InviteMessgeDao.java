/*
 * Passes each invitation message call straight to the shared DemoDBManager, so all instances read
 * and write the same table.
 */
package com.bradanor.sjt.db;

import android.content.ContentValues;
import android.content.Context;

import com.bradanor.sjt.domain.InviteMessage;

import java.util.List;

/**
 * 申请与通知（当前用户的数据库中），每次调用交给 DemoDBManager
 */
public class InviteMessgeDao {

	public InviteMessgeDao(Context context) {
	}

	public Integer saveMessage(InviteMessage message) {
		return DemoDBManager.getInstance().saveMessage(message);
	}

	public void updateMessage(int msgId, ContentValues values) {
		DemoDBManager.getInstance().updateMessage(msgId, values);
	}

	public List<InviteMessage> getMessagesList() {
		return DemoDBManager.getInstance().getMessagesList();
	}

	public void deleteMessage(String from) {
		DemoDBManager.getInstance().deleteMessage(from);
	}

	/**
	 * Returns the unreadMsgCount of the first message row, or 0 when there are no rows.
	 */
	public int getUnreadMessagesCount() {
		return DemoDBManager.getInstance().getUnreadNotifyCount();
	}

	public void saveUnreadMessageCount(int count) {
		DemoDBManager.getInstance().setUnreadNotifyCount(count);
	}
}
