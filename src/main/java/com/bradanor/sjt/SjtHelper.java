package com.bradanor.sjt;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;

import java.util.Hashtable;
import java.util.Map;

/**
 * 登录状态、当前用户和聊天设置
 */
public class SjtHelper {
	private static SjtHelper instance = null;
	private SjtModel sjtModel = null;
	//当前用户的联系人，以用户ID为键
	private Map<String, EaseUser> contactList;
	private String contactListOwner;

	public synchronized static SjtHelper getInstance() {
		if (instance == null) {
			instance = new SjtHelper();
		}
		return instance;
	}

	public void init(Context context) {
		sjtModel = new SjtModel(context);
		contactList = null;
	}

	/**
	 * 当前登录用户的联系人列表（换了用户就是另一份）
	 */
	public Map<String, EaseUser> getContactList() {
		String userId = sjtModel.getValue("userId");
		if (contactList == null || !String.valueOf(userId).equals(contactListOwner)) {
			contactList = new Hashtable<String, EaseUser>();
			contactListOwner = String.valueOf(userId);
		}
		return contactList;
	}

	/**
	 * 保存或更新一个联系人
	 */
	public void updateUser(EaseUser user) {
		getContactList().put(user.getUsername(), user);
	}

	public SjtModel getModel() {
		return sjtModel;
	}

	/**
	 * 登录后为真，直到退出登录或修改密码把 isLogin 置为 "0"
	 */
	public boolean isLoggedIn() {
		return "1".equals(sjtModel.getValue("isLogin"));
	}

	public String getCurrentMobile() {
		return sjtModel.getValue("currentMobile");
	}

	public void setCurrentMobile(String mobile) {
		sjtModel.setValue("currentMobile", mobile);
	}

	public void setCurrentUserName(String username) {
		sjtModel.setValue("currentUserName", username);
	}

	/**
	 * 个人资料保存后，用 prefs 中的昵称刷新自己的聊天昵称
	 */
	public void GetMyEaseData() {
		String nickName = sjtModel.getValue("nickName");
		SjtApplication.currentUserNick = nickName == null ? "" : nickName;
		EMChatManager.getInstance().updateCurrentUserNick(SjtApplication.currentUserNick);
	}

	/**
	 * 注册群组和联系人监听：本应用只有单聊，联系人由服务器好友列表提供，无需监听
	 */
	public void registerGroupAndContactListener() {
	}
}
