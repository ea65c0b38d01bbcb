/*
 * Keeps contacts, invitation messages and chat drafts in a local SQLite database through one
 * shared instance. Every public method is synchronized and reaches the database through db(),
 * which swaps the helper when the context or the current user name changes. Contacts use the
 * "uers" table, messages "new_friends_msgs" and drafts DraftDao.TABLE_NAME, and each table keeps
 * its unread count in an unreadMsgCount column.
 */
package com.bradanor.sjt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradanor.sjt.SjtHelper;
import com.bradanor.sjt.domain.InviteMessage;
import com.bradanor.sjt.domain.InviteMessage.InviteMesageStatus;
import com.bradanor.sjt.entity.MyDraft;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 当前用户的数据库（DbOpenHelper 打开的文件）：联系人、申请与通知、聊天草稿
 */
public class DemoDBManager {
	private static DemoDBManager dbMgr = new DemoDBManager();
	private DbOpenHelper dbHelper;
	// 打开的是谁的数据库：换了用户或应用重新启动时换一个
	private String dbUser;
	private Context dbContext;

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	/**
	 * The context is compared by identity and the user name as text. String.valueOf turns a null
	 * name into "null", so two null names count as the same user. On any change the old helper is
	 * closed before DbOpenHelper supplies one for the new context.
	 */
	private SQLiteDatabase db() {
		Context context = SjtHelper.getInstance().getContext();
		String user = SjtHelper.getInstance().getCurrentUsernName();
		if (dbHelper == null || context != dbContext || !String.valueOf(user).equals(dbUser)) {
			if (dbHelper != null) {
				dbHelper.closeDB();
			}
			dbHelper = DbOpenHelper.getInstance(context);
			dbContext = context;
			dbUser = String.valueOf(user);
		}
		return dbHelper.getWritableDatabase();
	}

	/**
	 * 保存联系人列表（替换原有的）
	 */
	public synchronized void saveContactList(List<EaseUser> contactList) {
		SQLiteDatabase db = db();
		// Clearing the table first makes the saved list replace the stored one, and an empty list
		// leaves no contacts.
		db.delete("uers", null, null);
		for (EaseUser user : contactList) {
			db.replace("uers", null, values(user));
		}
	}

	public synchronized void saveContact(EaseUser user) {
		db().replace("uers", null, values(user));
	}

	/**
	 * getContactList reads these same seven columns back, so a new EaseUser field must be added in
	 * both places.
	 */
	private ContentValues values(EaseUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		values.put("mobile", user.getMobile());
		values.put("avatarid", user.getAvatarid());
		values.put("isshop", user.getIsShop());
		values.put("shopid", user.getShopId());
		return values;
	}

	public synchronized Map<String, EaseUser> getContactList() {
		// Hashtable does not accept null keys, so each stored row needs a username.
		Map<String, EaseUser> users = new Hashtable<String, EaseUser>();
		Cursor cursor = db().rawQuery("select * from uers", null);
		while (cursor.moveToNext()) {
			EaseUser user = new EaseUser(cursor.getString(cursor.getColumnIndex("username")));
			user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			user.setAvatarid(cursor.getString(cursor.getColumnIndex("avatarid")));
			user.setIsShop(cursor.getString(cursor.getColumnIndex("isshop")));
			user.setShopId(cursor.getString(cursor.getColumnIndex("shopid")));
			EaseCommonUtils.setUserInitialLetter(user);
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	/**
	 * 保存一条申请与通知，返回它的id
	 */
	public synchronized Integer saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("groupid", message.getGroupId());
		values.put("groupname", message.getGroupName());
		values.put("reason", message.getReason());
		values.put("time", String.valueOf(message.getTime()));
		// Saved as the enum ordinal and read back with values()[ordinal], so reordering or
		// inserting InviteMesageStatus constants changes what existing rows mean.
		values.put("status", message.getStatus().ordinal());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and the cast passes that
		// value on unchanged.
		return (int) db().insert("new_friends_msgs", null, values);
	}

	public synchronized void updateMessage(int msgId, ContentValues values) {
		db().update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(msgId)});
	}

	/**
	 * 申请与通知，最新的在前
	 */
	public synchronized List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = db().rawQuery("select * from new_friends_msgs order by id desc", null);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setFrom(cursor.getString(cursor.getColumnIndex("username")));
			msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
			msg.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
			msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			msg.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
			msg.setStatus(InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	public synchronized void deleteMessage(String from) {
		db().delete("new_friends_msgs", "username = ?", new String[]{from});
	}

	public synchronized int getUnreadNotifyCount() {
		return unreadCount("new_friends_msgs");
	}

	public synchronized void setUnreadNotifyCount(int count) {
		setUnreadCount("new_friends_msgs", count);
	}

	// 未读数记在表的每一行的 unreadMsgCount 中
	private int unreadCount(String table) {
		// Only the first row's value is read, and an empty table gives 0. The table name is
		// concatenated into the SQL, so only this class's fixed table names are passed in.
		Cursor cursor = db().rawQuery("select unreadMsgCount from " + table, null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	private void setUnreadCount(String table, int count) {
		ContentValues values = new ContentValues();
		values.put("unreadMsgCount", count);
		// Writes the count into every row, so on an empty table nothing is kept and the next read
		// returns 0.
		db().update(table, values, null, null);
	}

	/**
	 * 保存草稿：一个聊天只留最新的一份
	 */
	public synchronized Integer saveDraft(MyDraft draft) {
		SQLiteDatabase db = db();
		String[] args = {draft.getUserId(), draft.getFrom()};
		// Deleting and then inserting gives the new draft a higher id, which drafts() sorts on,
		// and keeps one row per user and partner.
		db.delete(DraftDao.TABLE_NAME, DraftDao.COLUMN_NAME_USERID + " = ? and " + DraftDao.COLUMN_NAME_FROM + " = ?", args);
		ContentValues values = new ContentValues();
		values.put(DraftDao.COLUMN_NAME_USERID, draft.getUserId());
		values.put(DraftDao.COLUMN_NAME_FROM, draft.getFrom());
		values.put(DraftDao.COLUMN_NAME_MTEXT, draft.getMtext());
		values.put(DraftDao.COLUMN_NAME_TIME, String.valueOf(System.currentTimeMillis()));
		return (int) db.insert(DraftDao.TABLE_NAME, null, values);
	}

	public synchronized void updateDraft(int id, ContentValues values) {
		db().update(DraftDao.TABLE_NAME, values, DraftDao.COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
	}

	public synchronized List<MyDraft> getDraftList() {
		return drafts(null, null);
	}

	public synchronized MyDraft getDraft(String userid, String from) {
		List<MyDraft> drafts = drafts(DraftDao.COLUMN_NAME_USERID + " = ? and " + DraftDao.COLUMN_NAME_FROM + " = ?", new String[]{userid, from});
		return drafts.isEmpty() ? null : drafts.get(0);
	}

	/**
	 * Returns drafts newest first by id, and a null selection returns all rows. The id and time
	 * columns are not copied, since MyDraft has no fields for them.
	 */
	private List<MyDraft> drafts(String selection, String[] args) {
		List<MyDraft> drafts = new ArrayList<MyDraft>();
		Cursor cursor = db().query(DraftDao.TABLE_NAME, null, selection, args, null, null, DraftDao.COLUMN_NAME_ID + " desc");
		while (cursor.moveToNext()) {
			MyDraft draft = new MyDraft();
			draft.setUserId(cursor.getString(cursor.getColumnIndex(DraftDao.COLUMN_NAME_USERID)));
			draft.setFrom(cursor.getString(cursor.getColumnIndex(DraftDao.COLUMN_NAME_FROM)));
			draft.setMtext(cursor.getString(cursor.getColumnIndex(DraftDao.COLUMN_NAME_MTEXT)));
			drafts.add(draft);
		}
		cursor.close();
		return drafts;
	}

	public synchronized void deleteDraft(String from) {
		// Matches on the partner only, so drafts with that partner are removed for every user id.
		db().delete(DraftDao.TABLE_NAME, DraftDao.COLUMN_NAME_FROM + " = ?", new String[]{from});
	}

	public synchronized int getDraftUnreadNotifyCount() {
		return unreadCount(DraftDao.TABLE_NAME);
	}

	public synchronized void setDraftUnreadNotifyCount(int count) {
		setUnreadCount(DraftDao.TABLE_NAME, count);
	}
}
