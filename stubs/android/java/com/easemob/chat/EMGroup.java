package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's group (the app has none of its own).
 */
public class EMGroup {
	private final String groupName;

	EMGroup(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
