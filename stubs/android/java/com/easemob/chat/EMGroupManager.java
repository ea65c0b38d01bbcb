package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's group manager: the app has no groups of its own, so loading them does nothing.
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
