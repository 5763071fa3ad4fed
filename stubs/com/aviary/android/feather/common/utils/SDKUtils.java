/*
 * Stand-in for the Aviary photo-editor SDK, which no registry serves: reads the API key the app
 * declares in its manifest's application meta-data; null when there is none.
 */
package com.aviary.android.feather.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SDKUtils {
	private static final String API_KEY_META = "com.aviary.android.feather.v1.API_KEY";

	public static String getApiKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(API_KEY_META);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
