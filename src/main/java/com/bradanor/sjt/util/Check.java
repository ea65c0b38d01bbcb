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
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
