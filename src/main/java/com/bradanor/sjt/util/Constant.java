package com.bradanor.sjt.util;

import android.os.Environment;

/**
 * 本地文件路径
 */
public class Constant {
	//缓存目录
	public static final String SYSTEM_CACHE_PATH = Environment.getExternalStorageDirectory() + "/sjt/cache";
	//图片目录（在缓存目录内）
	public static final String CAMERA_PICTURE_PATH = SYSTEM_CACHE_PATH + "/picture";
}
