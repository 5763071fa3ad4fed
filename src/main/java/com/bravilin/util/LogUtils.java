/*
 * Thin static wrappers over android.util.Log that always log under a tag, using TAG when the
 * caller passes null.
 */
package com.bravilin.util;

import android.util.Log;

/**
 * Static logger over android.util.Log. A null tag is replaced by the default tag.
 */
public class LogUtils {
	public static final String TAG = "Bravilin";

	private static String tag(String tag) {
		return tag == null ? TAG : tag;
	}

	public static void e(Throwable tr) {
		// A throwable without a message is logged with the text "null" and its stack trace.
		Log.e(TAG, tr == null ? "" : String.valueOf(tr.getMessage()), tr);
	}

	public static void e(String tag, String msg) {
		// String.valueOf keeps a null message from reaching Log, which needs one, and logs "null"
		// instead.
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag(tag), String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}
}
