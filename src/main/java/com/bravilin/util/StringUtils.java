/*
 * Provides null-tolerant emptiness checks and strips carriage returns from editor text; both
 * clean-up methods turn null into an empty string instead of failing.
 */
package com.bravilin.util;

/**
 * String checks and the text clean-up of the page text editor.
 */
public class StringUtils {

	/**
	 * null or ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null, "" or only whitespace
	 */
	public static boolean isBlank(String str) {
		// trim drops every character up to U+0020, so " \t" is blank but not empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Drops the '\r' of the soft breaks ("\r\n") that the editor adds when it wraps a line, so the
	 * text shows with plain new lines.
	 */
	public static String removeReturnString(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\r", "");
	}

	/**
	 * Text of the edit field as sent for rendering: null becomes "", soft breaks become plain new
	 * lines.
	 */
	public static String formatPageEditText(String str) {
		if (str == null) {
			return "";
		}
		// "\r\n" is first turned into "\n", then any lone '\r' is dropped, so "a\r\nb\rc" becomes
		// "a\nbc".
		return str.replaceAll("\r\n", "\n").replaceAll("\r", "");
	}
}
