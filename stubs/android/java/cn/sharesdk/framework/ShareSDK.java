package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (social sharing; not served by any registry). The app calls initSDK before each share; the
 * stand-in has no platforms to set up.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
