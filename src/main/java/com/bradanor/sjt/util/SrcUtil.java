/*
 * Checks amounts against a one-million limit and turns HTML strings into styled text.
 */
package com.bradanor.sjt.util;

import android.text.Html;
import android.text.Spanned;

/**
 * 金额与文字的小工具
 */
public class SrcUtil {

	/**
	 * 录入金额是否大于一百万；不是数字时不算
	 */
	public static boolean toAcoument(String amount) {
		try {
			// Exactly 1000000 does not count as over the limit; a null amount throws
			// NullPointerException.
			return Double.parseDouble(amount) > 1000000;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 把带 HTML 标记的文字转成可显示的文字
	 */
	public static Spanned tOHTML(String html) {
		return Html.fromHtml(html);
	}
}
