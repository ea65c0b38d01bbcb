package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Easemob IM SDK's chat manager (the SDK is not served by any registry).
 * It talks to the IM part of the backend replacement over HTTP (host im.example):
 * answers are {"code":0} on success, else the SDK error code and a message.
 */
public class EMChatManager {
	static final String IM_URL = "http://im.example/im/";
	private static final EMChatManager instance = new EMChatManager();
	private String currentUser;
	String password;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String username, final String pwd, final EMCallBack callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					call("login", "username", username, "password", pwd);
					currentUser = username;
					password = pwd;
					main.post(new Runnable() {
						public void run() {
							callback.onSuccess();
						}
					});
				} catch (final EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}).start();
	}

	public void createAccountOnServer(String username, String pwd) throws EaseMobException {
		call("register", "username", username, "password", pwd);
	}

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
