package com.easemob;

/**
 * Stand-in for the Easemob IM SDK's group listener: being removed from a group, or the group dissolved.
 */
public interface EMGroupChangeListener {
	void onUserRemoved(String groupId, String groupName);

	void onGroupDestroy(String groupId, String groupName);
}
