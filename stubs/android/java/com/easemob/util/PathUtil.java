package com.easemob.util;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Easemob IM SDK's paths: where pictures made for messages are kept.
 */
public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "sjt/image");
		dir.mkdirs();
		return dir;
	}
}
