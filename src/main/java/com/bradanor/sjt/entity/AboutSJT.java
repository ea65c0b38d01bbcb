/*
 * Holds the About screen's content text, address, telephone and image. Because it implements
 * Serializable, an instance can be put into an Intent or Bundle as an extra.
 */
package com.bradanor.sjt.entity;

import java.io.Serializable;

/**
 * 关于我们
 */
public class AboutSJT implements Serializable {
	private String content;
	private String address;
	private String telephone;
	private String image;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
