/*
 * Hands contact storage to the shared DemoDBManager: saveContactList replaces the whole stored
 * list, while saveContact writes one user.
 */
package com.bradanor.sjt.db;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

/**
 * 联系人（当前用户的数据库中），每次调用交给 DemoDBManager
 */
public class UserDao {

	public UserDao(Context context) {
	}

	public void saveContactList(List<EaseUser> contactList) {
		DemoDBManager.getInstance().saveContactList(contactList);
	}

	public void saveContact(EaseUser user) {
		DemoDBManager.getInstance().saveContact(user);
	}

	public Map<String, EaseUser> getContactList() {
		return DemoDBManager.getInstance().getContactList();
	}
}
