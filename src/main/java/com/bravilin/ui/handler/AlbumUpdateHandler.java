/*
 * Sends an album update request through BaseHandler.request, then keeps the request Bundle so that
 * the caller can read the sent parameters back. The response's "result" and "txt_msg" strings are
 * exposed through getters, and a null response is only logged.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class AlbumUpdateHandler extends BaseHandler {
	public static final String RESULT_OK = "ok";
	private String result;
	private String msg;
	private Bundle bundle;
	
	public void request(Context context, Bundle bundle, IRequestCallBack callBack) {
		super.request(context, "http://api.sample-host.example:6060/album/update.json", bundle, callBack);
		// The bundle is stored only after super.request returns, so getBundle() returns null
		// before that point.
		this.bundle=bundle;
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null) 
				LogUtils.e(null, "json data is null");
			else {
				result = json.optString("result", "");
				msg = json.optString("txt_msg", "");
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
	
	public Bundle getBundle(){
		return bundle;
	}
	
}
