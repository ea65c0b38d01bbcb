package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's contact listener: friend requests and their answers, called on the main thread.
 */
public interface EMContactListener {
	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
