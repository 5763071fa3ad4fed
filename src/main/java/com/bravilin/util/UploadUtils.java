/*
 * Hands out an upload token, cached in a static field and fetched again over a blocking GET only
 * when absent or near expiry. The caller passes a function name that goes into the request. The
 * response is a JSON object. When it holds no token and reports the not-logged-in code, the method
 * opens the register screen and returns null. Any other missing-token reply becomes an exception
 * carrying the server's error text.
 */
package com.bravilin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravilin.network.SyncHttpClient;
import com.bravilin.ui.activity.RegisterActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;

import org.json.JSONObject;

public class UploadUtils {
	public static final int BRAVILIN_LOGIN_CODE = 1101;
	
	/**
	 * Shared by every caller, whatever function they pass; replaced wholesale on each successful
	 * fetch.
	 */
	private static UploadToken uploadToken = null;
	
	public static class UploadToken {
		/** 此token过期时间 */
		private long expired = 0;
		/** 此token */
		private String token = null;
		
		public long getExpired() {
			return expired;
		}
		public void setExpired(long expired) {
			this.expired = expired;
		}
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public String getBase() {
			return base;
		}
		public void setBase(String base) {
			this.base = base;
		}
		/** 图片访问根地址 */
		private String base;
	}
	
	public static UploadToken getUploadToken(Context context, String function) throws Exception {
		// Reuse requires more than three minutes of validity left, e.g. a token expiring in 200
		// seconds is refetched, one expiring in 181 minutes is returned as is.
		if (uploadToken != null && (uploadToken.getExpired() - System.currentTimeMillis()) > (3 * 60 * 1000)) { // 提前3分钟
			return uploadToken;
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("function", function);
		SyncHttpClient mClient = new SyncHttpClient();
		byte[] response = mClient.getData(context, "GET", BaseHandler.UPLOAD_TOKEN, mBundle);
		JSONObject json = new JSONObject(new String(response));
		if (StringUtils.isEmpty(json.optString("token"))) {
			if (BaseHandler.NO_LOGIN_ERROR == json.optInt("error_code")) {
				// 需要登录
				Activity activity = (Activity) context;
				DialogUtils.showShortToast(activity, "\u8bf7\u767b\u5f55\u540e\u518d\u64cd\u4f5c");
				Intent intent = new Intent();
				intent.putExtra("from", "other");
				intent.setClass(activity, RegisterActivity.class);
				activity.startActivityForResult(intent, BRAVILIN_LOGIN_CODE);
				return null;
			} else {
				throw new Exception(json.optString("error"));
			}
		} else {
			uploadToken = new UploadToken();
			uploadToken.setToken(json.optString("token"));
			// "expire" is read as seconds and turned into an absolute millisecond deadline; e.g.
			// 3600 gives now plus 3,600,000 ms.
			uploadToken.setExpired(System.currentTimeMillis() + (json.optInt("expire") * 1000));
			uploadToken.setBase(json.optString("base"));
		}
		return uploadToken;
	}
}
