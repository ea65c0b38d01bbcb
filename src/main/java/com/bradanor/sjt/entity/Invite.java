/*
 * Holds one invited person's name, mobile, reward amount, registration time and avatar path, all
 * as text. The invitee id can be set but has no getter.
 */
package com.bradanor.sjt.entity;

/**
 * 我邀请的人
 */
public class Invite {
	private String inviteeId;
	private String name;
	private String mobile;
	/**
	 * Kept as a string, so formatting and arithmetic are left to the caller.
	 */
	private String invitedAmount;//邀请奖励金额
	private String regTime;//注册时间
	private String image;//头像路径

	public void setInviteeId(String inviteeId) {
		this.inviteeId = inviteeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getInvitedAmount() {
		return invitedAmount;
	}

	public void setInvitedAmount(String invitedAmount) {
		this.invitedAmount = invitedAmount;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
