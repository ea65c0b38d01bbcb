/*
 * Measures, formats and deletes cache folders, creates the cache and picture folders, and loads a
 * large picture by ID into an ImageView through a Volley ImageLoader backed by LruImageCache.
 */
package com.bradanor.sjt.util;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bradanor.sjt.R;
import com.bradanor.sjt.network.LruImageCache;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件工具：缓存大小与清除，按图片ID显示大图
 */
public class FileUtil {

	/**
	 * 删除文件夹内的文件，deleteThisPath 为真时连同文件夹本身
	 */
	public static void deleteFolderFile(String filePath, Boolean deleteThisPath) {
		File file = new File(filePath);
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// Children are deleted together with their folders, because each recursive call passes
		// true; the top folder stays unless deleteThisPath is set, while a plain file passed in is
		// deleted either way.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}

	/**
	 * 创建缓存目录和图片目录
	 */
	public static void createImageDir() {
		new File(Constant.SYSTEM_CACHE_PATH).mkdirs();
		new File(Constant.CAMERA_PICTURE_PATH).mkdirs();
	}

	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// A plain file counts its own length here.
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 格式化大小，如 0B、1.50KB、2.00MB
	 */
	public static String getFormatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int i = 0;
		// 1536 becomes 1.5 with i at 1, giving 1.50KB; values stop growing units at GB, however
		// large they are.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		if (i == 0) {
			return size + "B";
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}

	/**
	 * 按图片ID把大图加载到 imageView（加载中和失败时为默认头像）
	 */
	public static void setupBigImage(String imageId, RequestQueue queue, ImageView imageView) {
		ImageLoader imageLoader = new ImageLoader(queue, LruImageCache.instance());
		imageLoader.get("https://www.service.example/century/api/sys/picture/downloadBigPic/" + imageId,
				ImageLoader.getImageListener(imageView, R.drawable.ease_default_avatar, R.drawable.ease_default_avatar));
	}
}
