package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * Stand-in for EaseUI's emoji text utilities (the library is not served by any registry): the members the app calls.
 * No emoji set is registered, so the text stays as written.
 */
public class EaseSmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
