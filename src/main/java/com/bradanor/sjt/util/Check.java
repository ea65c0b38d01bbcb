/*
 * Validates mobile, ID card and 12-digit waybill numbers with anchored regular expressions, and
 * rejects null before matching.
 */
package com.bradanor.sjt.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Check {

	/**
	 * 手机号：11位，1开头
	 */
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9, so 13800000001 passes and 12800000001 fails.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 身份证号：15位数字，或18位（末位可为X）
	 */
	public static boolean isIdCard(String idCard) {
		return idCard != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", idCard);
	}

	/**
	 * 运单号（顺丰）：12位数字
	 */
	public static boolean isOrderNumber(String number) {
		return number != null && Pattern.matches("^\\d{12}$", number);
	}
}
