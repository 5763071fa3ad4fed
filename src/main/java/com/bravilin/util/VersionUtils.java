/*
 * Holds one static check of the running SDK level against Honeycomb, with no state.
 */
package com.bravilin.util;

import android.os.Build;

public class VersionUtils {

	/**
	 * Android 3.0 (API 11) or later
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
