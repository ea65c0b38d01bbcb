package com.bradanor.sjt.widget.picture.universalimageloader.core.assist;

/**
 * 使展现出来的图片，按照要展现的控件大小进行比例适配
 */
public enum ImageScaleType {

	/**
	 * 展现, 无缩放，忽略控件的大小
	 */
	NONE,

	/** Asks original image. Scaling image to incoming ImageView's size if it is bigger than original. Doesn't scale image if it is smaller than incoming ImageView. */
	NONE_SAFE,

	/**
	 * 最优化展现的图片大小，按照2的倍数取值
	 */
	IN_SAMPLE_POWER_OF_2,

	/**
	 *  减少展现的图片，使图片和控件大小起码有一个相符合，并且在ImageAware的高宽相同比例中少的那一个边上
	 */
	IN_SAMPLE_INT,

	/**
	 * 缩小图片，以致于图片和控件长宽高接刚刚好
	 */
	EXACTLY,

	/**
	 * 图片比例适配，以致于满足控件的长宽，由于缩放大小差别太大，导致图片拉伸
	 */
	EXACTLY_STRETCHED;
}
