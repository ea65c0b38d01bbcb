/*
 * Initializes the shared helper singleton once, when the application process starts.
 */
package com.bradanor.sjt;

import android.app.Application;

public class SjtApplication extends Application {
	//当前用户的昵称
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		SjtHelper.getInstance().init(this);
	}
}
