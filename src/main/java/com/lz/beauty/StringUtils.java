/*
 * Static helpers for image paths: getting a folder path from a file path, testing for a null or
 * blank string, and checking an image file extension.
 */
package com.lz.beauty;

import java.io.File;

public class StringUtils {

	/**
	 * Cuts at the last occurrence of name: ("/sdcard/DCIM/a.jpg", "a.jpg") gives "/sdcard/DCIM/";
	 * when name is absent, substring throws and the parent, "/sdcard/DCIM" without a slash, is
	 * returned.
	 */
	public static String getBucketPath(String path, String name) {
		try {
			return path.substring(0, path.lastIndexOf(name));
		} catch (Exception ex) {
			File file = new File(path);
			return file.getParent();
		}
	}

	public static boolean isNull(String str) {
		if (str == null)
			return true;
		if (str.trim().length() == 0)
			return true;
		return false;
	}

	public static boolean isJPG(String filename) {
		if (isNull(filename))
			return false;
		int start = filename.lastIndexOf(".");
		// The dot must come after the first character, so ".jpg" is rejected while "a.JPEG" and
		// "b.png" are accepted.
		if (start > 0) {
			String ext = filename.substring(start);
			if (ext != null) {
				if (ext.length() > 0) {
					if (ext.equalsIgnoreCase(".jpg")
							|| ext.equalsIgnoreCase(".jpeg")
							|| ext.equalsIgnoreCase(".png")) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
