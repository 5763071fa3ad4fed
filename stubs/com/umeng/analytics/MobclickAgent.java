/*
 * Stand-in for the UMeng analytics SDK, which no registry serves: nothing is sent anywhere; page and
 * session calls are dropped, events and error reports go to the log.
 */
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** Session and page timing: only counted by the analytics server, which is not here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	/**
	 * The SDK saves unsent statistics here before the process dies; here nothing is kept.
	 */
	public static void onKillProcess(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.d(TAG, "event " + eventId + " " + values);
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, error);
	}
}
