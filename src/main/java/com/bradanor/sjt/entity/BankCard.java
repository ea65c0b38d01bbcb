/*
 * Holds a bank card's number, reserved phone, type code and type name, bank name and code, plus
 * available and limit values that have setters only.
 */
package com.bradanor.sjt.entity;

/**
 * 银行卡（也用作支付方式的一行）
 */
public class BankCard {
	private String bankCardNo;
	private String phone;		//银行预留手机号
	private String cardType;	//01 储蓄卡，02 信用卡
	private String cardTypeName;
	private String cardName;	//银行名称
	private String bankCode;
	/**
	 * Kept as text like every field here, so callers parse it when they need a number.
	 */
	private String available;
	private String limit;

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
