package com.bradanor.sjt;

import android.content.Context;

import com.easemob.chat.EMChatManager;

/**
 * 登录状态、当前用户和聊天设置
 */
public class SjtHelper {
	private static SjtHelper instance = null;
	private SjtModel sjtModel = null;

	public synchronized static SjtHelper getInstance() {
		if (instance == null) {
			instance = new SjtHelper();
		}
		return instance;
	}

	public void init(Context context) {
		sjtModel = new SjtModel(context);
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
