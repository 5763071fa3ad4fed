/*
 * Stand-in for the WeChat open SDK, which no registry serves: the app's handle on the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
