/*
 * Stand-in for the UMeng self-update SDK, which no registry serves: there is no update server, so
 * every check answers "no update" (status 1, no response) through the listener on the main thread,
 * or "not on Wi-Fi" (status 2) when the check is limited to Wi-Fi and the device is not on it.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NONE_WIFI = 2;

	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** Pops up the dialog of a found update by itself; with no update found there is none. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		// Without a listener the SDK still checks and may show its own dialog; here nothing
		// happens.
		if (listener == null) {
			return;
		}
		final int status = (updateOnlyWifi && !isWifi(context)) ? STATUS_NONE_WIFI : STATUS_NO_UPDATE;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(status, null);
			}
		});
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		// The SDK says true once the user chose to ignore this version; this stub keeps no such
		// choice.
		return false;
	}

	/** Only reached with a found update, which the stand-in never has. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
