package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

/**
 * Stand-in for the Easemob IM SDK's group manager: the app has no groups of its own, so there are none to load or find,
 * and no group changes to report.
 */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	public EMGroup getGroup(String groupId) {
		return null;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
	}
}
