/*
 * Keeps the logged-in user's chat state for the whole app: a contact map cached per user ID, a
 * Volley queue for server calls, and the chat SDK listeners. init must run first, because the
 * other methods read the model, context or queue it sets. Contact data flows from the friend-list
 * request into the in-memory map and the user database, and then a local broadcast tells screens
 * to reload. Incoming friend invitations and answers are stored as invite messages, and an
 * accepted invitation triggers a fresh contact sync.
 */
package com.bradanor.sjt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradanor.sjt.db.InviteMessgeDao;
import com.bradanor.sjt.db.UserDao;
import com.bradanor.sjt.domain.InviteMessage;
import com.bradanor.sjt.domain.InviteMessage.InviteMesageStatus;
import com.bradanor.sjt.domain.RobotUser;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseUserUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 登录状态、当前用户、联系人（服务器的好友列表，存在当前用户的数据库中）、好友申请和聊天设置
 */
public class SjtHelper {
	private static SjtHelper instance = null;
	private SjtModel sjtModel = null;
	private Context appContext;
	private RequestQueue mQueue;
	//当前用户的联系人，以用户ID为键
	private Map<String, EaseUser> contactList;
	/**
	 * User ID the cached contactList was loaded for. It is stored through String.valueOf, so a
	 * null ID becomes the text "null" and still compares equal on the next check.
	 */
	private String contactListOwner;
	/**
	 * Guard that makes asyncFetchContactsFromServer ignore calls while a request is pending; both
	 * response callbacks clear it.
	 */
	private boolean isSyncingContactsWithServer = false;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public synchronized static SjtHelper getInstance() {
		if (instance == null) {
			instance = new SjtHelper();
		}
		return instance;
	}

	/**
	 * Resets the cached contacts and the sync flag, and stops any previous request queue before
	 * replacing it, so a repeated init starts from a fresh state.
	 */
	public void init(Context context) {
		sjtModel = new SjtModel(context);
		appContext = context;
		contactList = null;
		isSyncingContactsWithServer = false;
		if (mQueue != null) {
			mQueue.stop();
		}
		mQueue = Volley.newRequestQueue(context);
		EMChatManager.getInstance().init(context);
		// 聊天页面的昵称和头像
		EaseUserUtils.setUserProfileProvider(new EaseUserUtils.EaseUserProfileProvider() {
			@Override
			public EaseUser getUser(String username) {
				return SjtHelper.this.getUser(username);
			}
		});
		// 已登录时环信随应用启动自动登录，好友申请和答复从此时接收
		if (isLoggedIn()) {
			// When not logged in this is skipped; registerGroupAndContactListener is public and
			// can be called later.
			registerGroupAndContactListener();
		}
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * 当前登录用户的联系人列表（换了用户就读那个用户数据库中的）
	 */
	public Map<String, EaseUser> getContactList() {
		// Reloads whenever the cache is empty or belongs to another user ID. For example, after
		// switching from user A to user B, the first call sees owner A and reads the contacts from
		// UserDao again.
		String userId = sjtModel.getValue("userId");
		if (contactList == null || !String.valueOf(userId).equals(contactListOwner)) {
			// Copied into a Hashtable, so a put with a null username or user throws
			// NullPointerException.
			contactList = new Hashtable<String, EaseUser>(new UserDao(appContext).getContactList());
			contactListOwner = String.valueOf(userId);
		}
		return contactList;
	}

	/**
	 * 保存或更新一个联系人
	 */
	public void updateUser(EaseUser user) {
		// The cached map is updated before persisting. Going through getContactList means a map
		// owned by another user is replaced before the put.
		getContactList().put(user.getUsername(), user);
		new UserDao(appContext).saveContact(user);
	}

	/**
	 * 联系人；不是联系人时只有用户ID
	 */
	public EaseUser getUser(String username) {
		// Serves the chat UI profile provider. An unknown user gets a fresh EaseUser with only the
		// ID and its initial letter, and that object is never added to the contact map.
		EaseUser user = getContactList().get(username);
		if (user == null) {
			user = new EaseUser(username);
			EaseCommonUtils.setUserInitialLetter(user);
		}
		return user;
	}

	/**
	 * 机器人联系人：本应用没有
	 */
	public Map<String, RobotUser> getRobotList() {
		// Returns null, so callers have to handle having no robot users.
		return null;
	}

	public void setSyncingContactsWithServer(boolean syncing) {
		isSyncingContactsWithServer = syncing;
	}

	/**
	 * 从服务器取好友列表，换掉内存和数据库中的联系人，并广播联系人已变；正在取时不再取
	 */
	public void asyncFetchContactsFromServer(final EMCallBack callback) {
		// A second call while one request is pending returns at once, without calling its
		// callback.
		if (isSyncingContactsWithServer) {
			return;
		}
		isSyncingContactsWithServer = true;
		// Captured before sending, so the response can be checked against the user who was logged
		// in at that time.
		final String userId = sjtModel.getValue("userId");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/app/friend/friendList", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The flag is cleared before the user check, so even a dropped response unblocks
				// the next sync.
				isSyncingContactsWithServer = false;
				// 已换了用户
				if (!String.valueOf(userId).equals(sjtModel.getValue("userId"))) {
					return;
				}
				try {
					JSONObject res = new JSONObject(response);
					// Any code other than "200" becomes an exception, so it takes the same
					// onError(-1, message) path as a parse error.
					if (!res.getString("code").equals("200")) {
						throw new IllegalStateException(res.getString("message"));
					}
					JSONArray friendList = res.getJSONObject("data").getJSONArray("friendList");
					Map<String, EaseUser> users = new HashMap<String, EaseUser>();
					for (int i = 0; i < friendList.length(); i++) {
						JSONObject aData = friendList.getJSONObject(i);
						EaseUser user = new EaseUser(aData.getString("userId"));
						user.setNick(aData.getString("nickName"));
						user.setMobile(aData.getString("mobile"));
						user.setAvatarid(aData.getString("imageId"));
						user.setAvatar(aData.getString("imageUrl"));
						// isShop defaults to "0" and shopId to null when absent. The other fields
						// are required, and one missing field aborts the whole sync.
						user.setIsShop(aData.optString("isShop", "0"));
						user.setShopId(aData.optString("shopId", null));
						EaseCommonUtils.setUserInitialLetter(user);
						users.put(user.getUsername(), user);
					}
					// Clear followed by putAll replaces the contents in place, so holders of a map
					// returned earlier see the new contacts.
					getContactList().clear();
					getContactList().putAll(users);
					new UserDao(appContext).saveContactList(new ArrayList<EaseUser>(users.values()));
					// Broadcast only after both memory and the database hold the new list.
					contactChanged();
					if (callback != null) {
						callback.onSuccess();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(-1, e.getMessage());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isSyncingContactsWithServer = false;
				if (callback != null) {
					// Network failures report -1001, which is distinct from the -1 used for server
					// or parse errors. A null error message becomes the text "null".
					callback.onError(-1001, String.valueOf(error.getMessage()));
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginId", userId);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				SharedPreferences preferences = appContext.getSharedPreferences("Sjt", Context.MODE_PRIVATE);
				HashMap<String, String> headers = new HashMap<String, String>();
				// Joins the stored cookie and rememberMe values with a semicolon. Missing values
				// become empty strings, giving ";" when neither is stored.
				headers.put("Cookie", preferences.getString("cookie", "") + ";" + preferences.getString("rememberMe", ""));
				return headers;
			}
		};
		mQueue.add(stringRequest);
	}

	private void contactChanged() {
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANGED));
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
	 * 当前用户名（数据库文件以它命名）：环信用户名就是登录得到的用户ID
	 */
	public String getCurrentUsernName() {
		return sjtModel.getValue("userId");
	}

	/**
	 * 个人资料保存后，用 prefs 中的昵称刷新自己的聊天昵称
	 */
	public void GetMyEaseData() {
		String nickName = sjtModel.getValue("nickName");
		// A missing nickname is stored as an empty string, so the static field never holds null.
		SjtApplication.currentUserNick = nickName == null ? "" : nickName;
		EMChatManager.getInstance().updateCurrentUserNick(SjtApplication.currentUserNick);
	}

	/**
	 * 登录后：好友申请和对我的申请的答复存入申请与通知（未读数加一），并从服务器同步联系人。本应用没有群组
	 */
	public void registerGroupAndContactListener() {
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				// 同一个人的申请只留最新的
				new InviteMessgeDao(appContext).deleteMessage(username);
				notifyNewInviteMessage(username, reason, InviteMesageStatus.BEINVITEED);
			}

			@Override
			public void onContactAgreed(String username) {
				notifyNewInviteMessage(username, null, InviteMesageStatus.BEAGREED);
				// The guard is reset so this forced sync runs even if an earlier one is still
				// marked as pending.
				setSyncingContactsWithServer(false);
				asyncFetchContactsFromServer(null);
			}

			@Override
			public void onContactRefused(String username) {
				notifyNewInviteMessage(username, null, InviteMesageStatus.BEREFUSED);
			}
		});
		// Initial sync after registering the listeners, forced the same way.
		setSyncingContactsWithServer(false);
		asyncFetchContactsFromServer(null);
	}

	private void notifyNewInviteMessage(String from, String reason, InviteMesageStatus status) {
		InviteMessgeDao dao = new InviteMessgeDao(appContext);
		// The unread count is read before saving and written back as count plus one, so each call
		// raises it by exactly one.
		int unread = dao.getUnreadMessagesCount();
		InviteMessage msg = new InviteMessage();
		msg.setFrom(from);
		msg.setReason(reason);
		msg.setTime(System.currentTimeMillis());
		msg.setStatus(status);
		dao.saveMessage(msg);
		dao.saveUnreadMessageCount(unread + 1);
		// New invite messages send the same contact-changed broadcast as contact updates.
		contactChanged();
	}
}
