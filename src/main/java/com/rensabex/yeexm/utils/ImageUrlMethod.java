package com.rensabex.yeexm.utils;

import java.io.File;

public class ImageUrlMethod {
	/**
	 * 从下载路径获得文件名
	 */
	public static String getImageName(String path) {
		String[] name_s = null;
		// Any other scheme, https included, is returned unchanged.
		if (path.startsWith("http://")) {
			name_s = path.split("/");
			path = name_s[name_s.length - 2] + "_" + name_s[name_s.length - 1];
		}
		return path;

	}

	public static String getImageCachePath(String path) {
		if (path.endsWith(".jpg")) {
			return AppConstants.SDCARD_PATH + File.separator
					+ "categoryPic" + File.separator + getImageName(path);
		} else {
			return getImageName(path);
		}
	}

}
