/*
 * Sends an add-magazine request through BaseHandler.request and stores the "result" and "txt_msg"
 * strings from the response for the caller to check against RESULT_OK.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class AddMagazineHandler extends BaseHandler {
	public static final String RESULT_OK = "ok";
	/**
	 * Starting at empty strings means the getters never return null, even when the response was
	 * null.
	 */
	private String result = "";
	private String msg = "";
	
	public void request(Context context, Bundle bundle, IRequestCallBack callBack) {
		super.request(context, "http://api.sample-host.example:6060/album/add_magazine.json", bundle, callBack);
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
	
}
