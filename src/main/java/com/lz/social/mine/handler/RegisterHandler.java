/*
 * Sends the four account calls (register and login, via SNS or Bravilin) to fixed endpoints, each
 * tagging the bundle with the same appclient value. Any reply holding a "profile" key is parsed
 * into one LoginData.
 */
package com.lz.social.mine.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.LoginData;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class RegisterHandler extends BaseHandler{
	private LoginData  loginDataSns;
	public void registerSns(Context context, Bundle bundle,IRequestCallBack callBack) {
		// The caller's bundle is changed in place, so the caller also sees the appclient entry
		// afterwards.
		bundle.putString("appclient", "30");
		super.request(context, "http://api.magazine-host.example:6060/user/register_sns.json",bundle, callBack);
	}
	public void loginBravilin(Context context, Bundle bundle,IRequestCallBack callBack){
		bundle.putString("appclient", "30");
		super.request(context, "http://api.magazine-host.example:6060/user/login_bravilin.json",bundle, callBack);
	}
	public void loginSns(Context context, Bundle bundle,IRequestCallBack callBack){
		bundle.putString("appclient", "30");
		super.request(context, "http://api.magazine-host.example:6060/user/login_sns.json",bundle, callBack);
	}
	public void registerBravilin(Context context, Bundle bundle,IRequestCallBack callBack){
		bundle.putString("appclient", "30");
		super.request(context, "http://api.magazine-host.example:6060/user/register_bravilin.json",bundle, callBack);
	}
	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null) {
				LogUtils.e(null, "not expected json data(" + json);
			} else {
				// A reply without "profile" leaves getResult unchanged: it stays null unless an
				// earlier reply on this handler carried a profile.
				if(json.has("profile"))
					loginDataSns = new LoginData().JsonToObject(json);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
	public LoginData getResult() {
		return loginDataSns;
	}
}
