/*
 * Stand-in for the UMeng push SDK, which no registry serves: the device's registration id, made once
 * and kept in the app's preferences, so it stays the same across starts.
 */
package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
	private static final String PREFS = "umeng_push";
	private static final String KEY = "registration_id";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			// The SDK gets this id from its server; here it is made locally.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
