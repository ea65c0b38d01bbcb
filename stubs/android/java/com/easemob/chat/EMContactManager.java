package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob IM SDK's contact manager: a friend request goes to the IM part of the backend replacement,
 * which keeps it for the other user until their next sync; the listener hears of requests and answers; the blacklist is
 * kept here.
 */
public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final List<String> blackList = new ArrayList<String>();
	EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getBlackListUsernames() {
		return blackList;
	}

	public void addContact(String username, String reason) throws EaseMobException {
		EMChatManager chat = EMChatManager.getInstance();
		EMChatManager.call("invite", "username", chat.getCurrentUser(), "password", chat.password, "toUser", username, "reason", reason);
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}
}
