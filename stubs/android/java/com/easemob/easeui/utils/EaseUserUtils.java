package com.easemob.easeui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bradanor.sjt.R;

/**
 * Stand-in for EaseUI's user utilities (the library is not served by any registry): the members the app calls.
 * No user provider is registered, so every user is unknown and shows the default avatar.
 */
public class EaseUserUtils {

	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		imageView.setImageResource(R.drawable.ease_default_avatar);
	}
}
