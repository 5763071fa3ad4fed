/*
 * Logs a throwable at error level with its message and stack trace.
 */
package com.lz.util;

import android.util.Log;

/**
 * Error log with the stack trace.
 */
public class EZLog {

	public static void e(String tag, Throwable tr) {
		Log.e(tag, tr == null ? "" : String.valueOf(tr.getMessage()), tr);
	}
}
