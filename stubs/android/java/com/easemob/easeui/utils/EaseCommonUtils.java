package com.easemob.easeui.utils;

import android.content.Context;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.easemob.easeui.domain.EaseUser;

/**
 * Stand-in for EaseUI's common utilities: the members the app calls.
 */
public class EaseCommonUtils {

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sets the letter the contact list sorts by: the first letter of the nick (or user name) in pinyin, upper case;
	 * "#" when it starts with a digit or has no letter A-Z.
	 */
	public static void setUserInitialLetter(EaseUser user) {
		String name = TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
		String letter = "#";
		if (!TextUtils.isEmpty(name) && !Character.isDigit(name.charAt(0))) {
			String latin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(name.substring(0, 1)).toUpperCase();
			if (!latin.isEmpty() && latin.charAt(0) >= 'A' && latin.charAt(0) <= 'Z') {
				letter = latin.substring(0, 1);
			}
		}
		user.setInitialLetter(letter);
	}
}
