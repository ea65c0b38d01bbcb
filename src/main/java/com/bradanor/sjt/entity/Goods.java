/*
 * Holds a product's main image path and a "|"-separated string of further image paths that callers
 * split themselves.
 */
package com.bradanor.sjt.entity;

/**
 * 商家的商品
 */
public class Goods {
	private String mainImageUrl;//主图地址
	private String imageUrl;//商品图片路径，以 "|" 分隔

	public String getMainImageUrl() {
		return mainImageUrl;
	}

	public void setMainImageUrl(String mainImageUrl) {
		this.mainImageUrl = mainImageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
