/*
 * Serializable record of one merchant: ids, name, logo, discount rates, address and phone numbers,
 * description, city, three "|"-separated image path lists and an int level. Every field except
 * level is a string, so discounts and ids are compared and parsed by callers.
 */
package com.bradanor.sjt.entity;

import java.io.Serializable;

/**
 * 商家（商家列表与商家详情）
 */
public class MerchantList implements Serializable {
	private String shopId;//商家ID
	private String userId;//商家用户ID（聊天对象）
	private String shopName;
	private String logo;//LOGO 路径
	private String discount;//折扣，"10" 为不打折
	private String vipdiscount;//VIP 折扣
	private String address;
	private String telephone;
	private String telephoneOne;
	private String mobile;
	private String desc;//商家简介
	private String city;
	/**
	 * String.split takes a regular expression, so the separator must be escaped:
	 * "a.png|b.png".split("\\|") yields two paths, while split("|") splits between every
	 * character.
	 */
	private String image;//资质图片路径，以 "|" 分隔
	private String lastTopic;//最新话题图片路径，以 "|" 分隔
	private String newGoods;//新品图片路径，以 "|" 分隔
	/**
	 * The only numeric field; it stays 0 when never set.
	 */
	private int level;//等级

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getVipdiscount() {
		return vipdiscount;
	}

	public void setVipdiscount(String vipdiscount) {
		this.vipdiscount = vipdiscount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephoneOne() {
		return telephoneOne;
	}

	public void setTelephoneOne(String telephoneOne) {
		this.telephoneOne = telephoneOne;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLastTopic() {
		return lastTopic;
	}

	public void setLastTopic(String lastTopic) {
		this.lastTopic = lastTopic;
	}

	public String getNewGoods() {
		return newGoods;
	}

	public void setNewGoods(String newGoods) {
		this.newGoods = newGoods;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
