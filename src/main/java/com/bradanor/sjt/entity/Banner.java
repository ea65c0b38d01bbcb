/*
 * Bean for a banner's image string and picture id, with plain getters and setters and no checks.
 */
package com.bradanor.sjt.entity;

/**
 * banner实体类
 *
 */

public class Banner {

	private String image;
	private String pictureId;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

}
