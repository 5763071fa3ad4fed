/*
 * File helpers for uploads and for moving whole folders. getSimpleFilePath and moveFolder both
 * rest on the private copy, which streams one file in 8 KB chunks. For moveFolder, copyFolder and
 * delete walk a folder tree recursively.
 */
package com.bravilin.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Size of the file in bytes, 0 when it does not exist.
	 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.exists() ? file.length() : 0;
	}

	/**
	 * Copies the file into the cache directory under a plain ASCII name, so an upload does not
	 * carry spaces or other characters of the original name. Returns the copy's path, or the
	 * original path when the copy fails.
	 */
	public static String getSimpleFilePath(String path, Context context) {
		File src = new File(path);
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		// The test dot > 0 treats a name that only starts with a dot as having no extension. For
		// example, "My Photo.JPG" gives ".jpg", and the copy is named upload_<millis>.jpg.
		String ext = dot > 0 ? name.substring(dot).toLowerCase() : "";
		File dir = new File(StorageUtils.getCacheDirectory(context), "upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dst = new File(dir, "upload_" + System.currentTimeMillis() + ext);
		try {
			copy(src, dst);
			return dst.getPath();
		} catch (IOException e) {
			LogUtils.e(e);
			// A partly written copy is removed so it does not stay in the cache.
			dst.delete();
			return path;
		}
	}

	/**
	 * Moves the folder tree from to to. A rename is tried first; across file systems the files are
	 * copied and the source deleted.
	 */
	public static void moveFolder(File from, File to) {
		if (from.renameTo(to)) {
			return;
		}
		// If the copy throws, the exception leaves before delete runs, so the source stays whole.
		try {
			copyFolder(from, to);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		delete(from);
	}

	private static void copyFolder(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.exists()) {
				to.mkdirs();
			}
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copyFolder(child, new File(to, child.getName()));
				}
			}
		} else {
			copy(from, to);
		}
	}

	private static void copy(File src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	private static void delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because a directory can only be deleted once it
					// is empty.
					delete(child);
				}
			}
		}
		file.delete();
	}
}
