/*
 * Holds one unsettled order with every field as text: status, time, amount, payer and phone,
 * merchant, order number, payment type, card number and bank code. Payer, phone, pay type, card
 * number and bank code have setters only.
 */
package com.bradanor.sjt.entity;

/**
 * 未结算订单
 */
public class noTransactionRecord {
	/**
	 * Compare by string value, for example "1".equals(getOrderStatus()), which also copes with a
	 * null status.
	 */
	private String orderStatus;//"1" 已支付可退款，"4" 退款审核中
	private String orderTime;
	private String orderAmount;
	private String orderUser;//付款人
	private String userMobile;
	private String orderMerchant;//商家名称
	private String orderNo;
	private String orderPayType;
	private String payCardNo;
	private String bankCode;

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setOrderUser(String orderUser) {
		this.orderUser = orderUser;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getOrderMerchant() {
		return orderMerchant;
	}

	public void setOrderMerchant(String orderMerchant) {
		this.orderMerchant = orderMerchant;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderPayType(String orderPayType) {
		this.orderPayType = orderPayType;
	}

	public void setPayCardNo(String payCardNo) {
		this.payCardNo = payCardNo;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
