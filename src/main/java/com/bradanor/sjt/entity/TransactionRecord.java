/*
 * Holds one settled transaction as strings: number, amount, type code and name, date, status code
 * and name, and income or expense type. PaydayTransactionRecordAdapter reuses it for a daily total
 * and reads only txDate and txAmt.
 */
package com.bradanor.sjt.entity;

/**
 * 交易记录（已结算），也用作商家每日结算的一行（日期、金额）
 */
public class TransactionRecord {
	private String txNo;//交易号
	private String txAmt;//金额
	/**
	 * Only the display names have getters; the codes tradeType, status and accountingType can be
	 * set but not read here.
	 */
	private String tradeType;
	private String tradeTypeName;//交易类型
	private String txDate;//交易时间
	private String status;
	private String statusName;//状态
	private String accountingType;//收入/支出

	public String getTxNo() {
		return txNo;
	}

	public void setTxNo(String txNo) {
		this.txNo = txNo;
	}

	public String getTxAmt() {
		return txAmt;
	}

	public void setTxAmt(String txAmt) {
		this.txAmt = txAmt;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeTypeName() {
		return tradeTypeName;
	}

	public void setTradeTypeName(String tradeTypeName) {
		this.tradeTypeName = tradeTypeName;
	}

	public String getTxDate() {
		return txDate;
	}

	public void setTxDate(String txDate) {
		this.txDate = txDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setAccountingType(String accountingType) {
		this.accountingType = accountingType;
	}
}
