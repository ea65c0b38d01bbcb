/*
 * Encodes text as a square black-and-white QR code bitmap using ZXing, and returns null for null
 * or empty text.
 */
package com.bradanor.sjt.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRBitmapUtil {

	/**
	 * 内容为 content、边长 size 像素的黑白二维码；内容为空时没有二维码，返回 null
	 */
	public static Bitmap createQRCode(String content, int size) throws WriterException {
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Non-ASCII text such as Chinese is encoded as UTF-8.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// Pixels are stored row by row: with size 200, the module at x 5, y 2 lands at index
		// 2*200+5 = 405.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
