/*
 * Holds a shipping address and is Serializable, so it can travel as an Intent extra.
 * ChooseAddressAdapter shows its consignee, phone and address.
 */
package com.bradanor.sjt.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	private String sysId;
	private String address;
	/**
	 * Area name, postal code, user id and arexz have setters only, so this class lets them be set
	 * but not read back.
	 */
	private String areaName;
	private String consignee;
	private String isDefault;//"1" 默认地址
	private String phone;
	private String ipCode;//邮编
	private String userId;
	private String arexz;

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIpCode(String ipCode) {
		this.ipCode = ipCode;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setArexz(String arexz) {
		this.arexz = arexz;
	}
}
