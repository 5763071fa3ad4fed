/*
 * Stand-in for the UMeng social SDK, which no registry serves: takes a platform app's sign-in result
 * from onActivityResult. The stand-in starts no such app, so it has no handlers (see SocializeConfig).
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
