/*
 * Gives callers a draft API that hands every call straight to the DemoDBManager singleton. It also
 * holds the table and column names that DbOpenHelper uses to create the draft table. No state
 * lives here; the context passed to the constructor is not kept.
 */
package com.bradanor.sjt.db;

import android.content.ContentValues;
import android.content.Context;

import com.bradanor.sjt.entity.MyDraft;

import java.util.List;

public class DraftDao {
	
	/**
	 * These constants are package-private so that DbOpenHelper can build the draft table's CREATE
	 * and DROP statements from them.
	 */
	static final String TABLE_NAME = "new_friends_draft";
	
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_FROM = "username";
	static final String COLUMN_NAME_USERID = "userid";	
	static final String COLUMN_NAME_MTEXT = "mtext";
	static final String COLUMN_NAME_GROUP_ID = "groupid";
	static final String COLUMN_NAME_GROUP_Name = "groupname";
	static final String COLUMN_NAME_TIME = "time";
	static final String COLUMN_NAME_UNREAD_MSG_COUNT = "unreadMsgCount";
	
	/**
	 * The context is ignored, because every method reaches the database through
	 * DemoDBManager.getInstance().
	 */
	public DraftDao(Context context){

	}

	/**
	 * 保存草稿信息
	 * @param message
	 */
	public Integer saveDraftDao(MyDraft message){
		// The Integer that DemoDBManager.saveDraft returns is handed back unchanged.
		return DemoDBManager.getInstance().saveDraft(message);
	}

	/**
	 * 更新到草稿表
	 * @param msgId
	 * @param values
	 */
	public void updateDraftDao(int msgId, ContentValues values) {
		DemoDBManager.getInstance().updateDraft(msgId, values);
	}

	/**
	 * 获取草稿信息
	 */
	public List<MyDraft> getDraftDaoList() {
		return DemoDBManager.getInstance().getDraftList();
	}

	/**
	 * 通过username和userid获取草稿信息
	 * @param userid
	 * @param from
	 */
	public MyDraft getDraftDao(String userid,String from){
		// The arguments are passed in the same order as received: userid first, then from.
		return DemoDBManager.getInstance().getDraft(userid,from);
	}

	/**
	 * 删除草稿信息
	 * @param from
	 */
	public void deleteDraftDao(String from){
		DemoDBManager.getInstance().deleteDraft(from);
	}

	/**
	 * 获取草稿条数
	 */
	public int getUnreadDraftDaoCount(){
		// This count is read through DemoDBManager's notify-count methods, not by querying rows of
		// the draft table.
		return DemoDBManager.getInstance().getDraftUnreadNotifyCount();
	}

	/**
	 * 保存草稿条数
	 * @param count
	 */
	public void saveUnreadDraftDaoCount(int count){
		DemoDBManager.getInstance().setDraftUnreadNotifyCount(count);
	}
}
