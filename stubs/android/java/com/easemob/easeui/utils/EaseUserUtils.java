package com.easemob.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bradanor.sjt.R;
import com.bumptech.glide.Glide;
import com.easemob.easeui.domain.EaseUser;

/**
 * Stand-in for EaseUI's user utilities (the library is not served by any registry): the members the app calls.
 * The app registers the provider that knows its users; an unknown user, or one without a picture, shows the default avatar.
 */
public class EaseUserUtils {
	private static EaseUserProfileProvider userProvider;

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	public static void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public static EaseUser getUserInfo(String username) {
		return userProvider == null ? null : userProvider.getUser(username);
	}

	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		EaseUser user = getUserInfo(username);
		if (user == null || TextUtils.isEmpty(user.getAvatar())) {
			imageView.setImageResource(R.drawable.ease_default_avatar);
		} else {
			Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.ease_default_avatar).into(imageView);
		}
	}
}
