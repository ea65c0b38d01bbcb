/*
 * Holds one invitation or notification entry: sender, time, reason, status and, for group
 * requests, the group. DemoDBManager stores the id, sender, group, reason, time and status, while
 * nick, avatar, mobile and user exist only in memory.
 */
package com.bradanor.sjt.domain;

import com.easemob.easeui.domain.EaseUser;

/**
 * 申请与通知中的一条：别人的好友申请，或我的申请被同意、拒绝
 */
public class InviteMessage {
	/**
	 * Row id given by the database; it is set when messages are loaded and is 0 on a new object.
	 */
	private int id;
	private String from;// 对方的用户ID
	/**
	 * Saved as text and parsed back with Long.parseLong.
	 */
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;// 群聊申请时才有
	private String groupName;
	private String nick;
	private String avatar;// 头像图片id
	private String mobile;
	private EaseUser user;

	/**
	 * Saved to the database by ordinal, so the order of these constants must stay fixed once rows
	 * exist.
	 */
	public enum InviteMesageStatus {
		// 对方申请加我
		BEINVITEED,
		// 对方拒绝了我的申请
		BEREFUSED,
		// 对方同意了我的申请
		BEAGREED,
		// 对方申请加入群
		BEAPPLYED,
		// 我同意了
		AGREED,
		// 我拒绝了
		REFUSED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public EaseUser getUser() {
		return user;
	}

	public void setUser(EaseUser user) {
		this.user = user;
	}
}
