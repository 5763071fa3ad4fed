/*
 * Every getter resolves a base directory, falls back when external storage cannot be used, and
 * creates the folder before returning it. The cache subfolders all hang off getCacheDirectory, so
 * they move with it.
 */
package com.bravilin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Directories of the app, created on demand: on the external storage while it is mounted, else in
 * the internal storage.
 */
public class StorageUtils {

	private static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getCacheDirectory(Context context) {
		File dir = null;
		if (isMounted()) {
			// getExternalCacheDir can return null even while storage is mounted, and the internal
			// cache then takes over.
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 数据库文件(ezshare.db)所在目录
	 */
	public static File getDatabaseDirectory(Context context) {
		File root = null;
		if (isMounted()) {
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		return dir(root, "database");
	}

	/**
	 * The app's cache directory on the removable SD card (the only place there that an app may
	 * write from Android 4.4 on); the usual cache directory when there is no such card.
	 */
	public static File getExtSDCacheDir(Context context) {
		File[] dirs = context.getExternalCacheDirs();
		// Index 0 is the primary external storage, so index 1 is the first secondary volume. An
		// entry is null when that volume is unavailable.
		if (dirs != null && dirs.length > 1 && dirs[1] != null) {
			if (!dirs[1].exists()) {
				dirs[1].mkdirs();
			}
			return dirs[1];
		}
		return getCacheDirectory(context);
	}

	/** RAW照片解出的缩略图 */
	public static File getRawCacheDirectory(Context context) {
		// Each subfolder is created under whichever cache directory is in use at the time of the
		// call, internal or external.
		return dir(getCacheDirectory(context), "raw");
	}

	/** 杂志预览临时文件 */
	public static File getWebPreviewTmpDirectory(Context context) {
		return dir(getCacheDirectory(context), "webpreview");
	}

	/** 杂志编辑工作目录 */
	public static File getWebpageCacheDirectory(Context context) {
		return dir(getCacheDirectory(context), "webpage");
	}

	public static File getInfoCenterDirectory(Context context) {
		return dir(getCacheDirectory(context), "infocenter");
	}

	public static File getRotateDirectory(Context context) {
		return dir(getCacheDirectory(context), "rotate");
	}
}
