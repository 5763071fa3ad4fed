/*
 * Stand-in for the WeChat open SDK, which no registry serves: the handle looks for the WeChat app
 * (package com.tencent.mm) on the device; with none there it answers "not installed", and an API is
 * supported only where the app is installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				// The SDK also checks WeChat's API level; here any installed WeChat passes.
				return isWXAppInstalled();
			}
		};
	}
}
