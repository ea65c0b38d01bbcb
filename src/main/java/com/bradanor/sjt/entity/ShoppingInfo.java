/*
 * Holds a shipment's tracking number, product name, count and carrier. With no setters or
 * constructor, the fields stay null unless something fills them by reflection.
 */
package com.bradanor.sjt.entity;

/**
 * 物流信息
 */
public class ShoppingInfo {
	private String shippingNumber;//物流单号
	private String goodName;//商品名称
	private String count;//数量
	private String shippingCompanyName;//物流公司

	public String getShippingNumber() {
		return shippingNumber;
	}

	public String getGoodName() {
		return goodName;
	}

	public String getCount() {
		return count;
	}

	public String getShippingCompanyName() {
		return shippingCompanyName;
	}
}
