/*
 * Static helpers that read app and device facts from a Context: the version name, a device id that
 * falls back to ANDROID_ID, a User-Agent built from the version, and the kind of active
 * connection.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机与应用信息：版本号、设备号、User-Agent、联网方式
 */
public class PhoneInfoUtils {
	/** 联网方式：未联网 */
	public static final int NETWORK_OFF = 0;
	public static final int NETWORK_WIFI = 10;
	public static final int NETWORK_MOBILE = 11;

	/**
	 * 应用的versionName
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version rather than null, so getUserAgent can still concatenate it.
			return "";
		}
	}

	/**
	 * 设备号：取不到IMEI时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm == null ? null : tm.getDeviceId();
		// isEmpty covers a missing telephony service or id (null) as well as an empty id.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * 请求头user-agent：应用包名/版本 (Android 系统版本; 机型)
	 */
	public static String getUserAgent(Context context) {
		return context.getPackageName() + "/" + getAppVersion(context)
				+ " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * 联网方式，未联网时为NETWORK_OFF(0)
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, reports NETWORK_OFF.
		if (info == null || !info.isConnected()) {
			return NETWORK_OFF;
		}
		// Any connected network that is not Wi-Fi, mobile or otherwise, is reported as
		// NETWORK_MOBILE.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return NETWORK_MOBILE;
	}
}
