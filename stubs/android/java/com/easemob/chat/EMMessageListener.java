package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's new-message listener; called on the main thread.
 */
public interface EMMessageListener {
	void onMessageReceived(EMMessage message);
}
