/*
 * Reduces an ImageView's scale type to two modes: fit inside or crop.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * 显示控件的规格
 */
public enum ViewScaleType {

	/** 按比例缩放，完整显示在控件内部 */
	FIT_INSIDE,

	/** 基于填充规则，多余部分就裁剪 */
	CROP;

	/**
	 * FIT_* and CENTER_INSIDE map to FIT_INSIDE; MATRIX, CENTER, CENTER_CROP and any other value
	 * fall back to CROP.
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			case MATRIX:
			case CENTER_CROP:
			case CENTER:
			default:
				return CROP;
		}
	}
}
