/*
 * Loads an image file downsampled so its longer side is at most 1024 pixels, and crops a bitmap to
 * its centered square scaled to a given edge.
 */
package com.bradanor.sjt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩与裁剪
 */
public class CompressUtil {

	/**
	 * 按文件读入图片，缩小到边长不超过 1024
	 */
	public static Bitmap compressImg(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// The scale doubles on each pass: a 4000x3000 file gives 4000, then 2000, then 1000, so
		// the scale ends at 4 and decodes about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / scale > 1024) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 取图片中间的正方形，缩放到 edgeLength 边长
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (bitmap == null || edgeLength <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int edge = Math.min(w, h);
		// A 400x300 bitmap gives edge 300 with offsets 50 and 0, keeping the middle square.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - edge) / 2, (h - edge) / 2, edge, edge);
		return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
	}
}
