package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Easemob IM SDK's chat manager (the SDK is not served by any registry).
 * It talks to the IM part of the backend replacement over HTTP (host im.example): answers are {"code":0} on success,
 * else the SDK error code and a message. Once logged in it stays connected: every second it syncs, taking what the IM
 * server kept for the user (friend requests, their answers, messages) and handing it to the listeners on the main
 * thread. The user logged in is kept on the device and logged in again at the app's start, until another logs in.
 * Conversations are kept on the device, in memory, per user, from the app's start.
 */
public class EMChatManager {
	static final String IM_URL = "http://im.example/im/";
	private static final EMChatManager instance = new EMChatManager();
	// 消息按发出的顺序一条条送到服务器
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			return daemon(r);
		}
	});
	private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();
	private Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
	// 每次启动或登录加一，旧的连接随之结束
	private volatile int connection;
	private String currentUser;
	String password;
	// 登录过的用户存在设备上，应用再启动时自动登录
	private SharedPreferences saved;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The app's start: no conversation is kept yet, no one listens; the user logged in last is logged in again. */
	public synchronized void init(Context context) {
		connection++;
		messageListeners.clear();
		store = new HashMap<String, Map<String, EMConversation>>();
		saved = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
		currentUser = saved.getString("username", null);
		password = saved.getString("password", null);
		if (currentUser != null) {
			sync(++connection, currentUser, password);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	public void login(final String username, final String pwd, final EMCallBack callback) {
		daemon(new Runnable() {
			public void run() {
				final int me;
				try {
					call("login", "username", username, "password", pwd);
				} catch (final EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = username;
					password = pwd;
					saved.edit().putString("username", username).putString("password", pwd).commit();
					me = ++connection;
				}
				main(new Runnable() {
					public void run() {
						callback.onSuccess();
					}
				});
				sync(me, username, pwd);
			}
		}).start();
	}

	/** Syncs with the IM server every second while this connection is the current one. */
	private synchronized void sync(final int me, final String username, final String pwd) {
		final Map<String, EMConversation> conversations = conversationsOf(username);
		daemon(new Runnable() {
			public void run() {
				while (me == connection) {
					try {
						deliver(me, conversations, call("sync", "username", username, "password", pwd).getJSONArray("events"));
					} catch (Exception e) {
						// 没连上时下一秒再试
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Hands what the IM server kept to the listeners, while this connection is the current one. */
	private void deliver(final int me, final Map<String, EMConversation> conversations, final JSONArray events) {
		main(new Runnable() {
			public void run() {
				EMContactListener contacts = EMContactManager.getInstance().contactListener;
				for (int i = 0; i < events.length(); i++) {
					JSONObject e = events.optJSONObject(i);
					String type = e.optString("type"), from = e.optString("from");
					if (type.equals("message")) {
						EMMessage message;
						try {
							message = EMMessage.fromJson(e.getJSONObject("message"), EMMessage.Direct.RECEIVE);
						} catch (Exception ex) {
							continue;
						}
						conversation(conversations, from).addMessage(message);
						for (EMMessageListener l : messageListeners) {
							if (me == connection) {
								l.onMessageReceived(message);
							}
						}
					} else if (contacts == null || me != connection) {
						continue;
					} else if (type.equals("invite")) {
						contacts.onContactInvited(from, e.optString("reason"));
					} else if (type.equals("agreed")) {
						contacts.onContactAgreed(from);
					} else if (type.equals("refused")) {
						contacts.onContactRefused(from);
					}
				}
			}
		});
	}

	public void createAccountOnServer(String username, String pwd) throws EaseMobException {
		call("register", "username", username, "password", pwd);
	}

	/** Conversations are kept in memory from the app's start, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		try {
			call("nick", "username", currentUser, "password", password, "nick", nick);
			return true;
		} catch (EaseMobException e) {
			return false;
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	public void addMessageListener(EMMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		messageListeners.remove(listener);
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> conversations = store.get(user);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			store.put(user, conversations);
		}
		return conversations;
	}

	private static EMConversation conversation(Map<String, EMConversation> conversations, String username) {
		synchronized (conversations) {
			EMConversation c = conversations.get(username);
			if (c == null) {
				c = new EMConversation(username);
				conversations.put(username, c);
			}
			return c;
		}
	}

	/** The conversation with the user, a new empty one if there was none. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(conversationsOf(currentUser), username);
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : conversationsOf(currentUser).values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/** Keeps the message in its conversation on this device only. */
	public void saveMessage(EMMessage message) {
		getConversation(message.direct == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo()).addMessage(message);
	}

	/** Keeps the message and sends it through the IM server; the callback comes on the main thread. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		saveMessage(message);
		final String user = currentUser, pwd = password;
		sender.execute(new Runnable() {
			public void run() {
				try {
					call("send", "username", user, "password", pwd, "toUser", message.getTo(), "message", message.toJson().toString());
					main(new Runnable() {
						public void run() {
							callback.onSuccess();
						}
					});
				} catch (final Exception e) {
					main(new Runnable() {
						public void run() {
							callback.onError(e instanceof EaseMobException ? ((EaseMobException) e).getErrorCode() : -1, e.getMessage());
						}
					});
				}
			}
		});
	}

	public void refuseInvitation(String username) throws EaseMobException {
		call("refuse", "username", currentUser, "password", password, "toUser", username);
	}

	/** POSTs the form to the IM server; throws its error code, or -1001 when it can't be reached. */
	static JSONObject call(String action, String... form) throws EaseMobException {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(IM_URL + action).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			JSONObject res = new JSONObject(buf.toString("UTF-8"));
			if (res.getInt("code") != 0) {
				throw new EaseMobException(res.getInt("code"), res.optString("message"));
			}
			return res;
		} catch (EaseMobException e) {
			throw e;
		} catch (Exception e) {
			throw new EaseMobException(-1001, String.valueOf(e.getMessage()));
		}
	}
}
