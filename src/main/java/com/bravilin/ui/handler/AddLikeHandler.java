/*
 * Sends a like request through BaseHandler.request and stores the response's "result" and
 * "txt_msg" strings, using empty strings for missing keys. A null response is only logged, so both
 * getters return null.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

/**
 * 内容点赞
 */
public class AddLikeHandler extends BaseHandler {
	public static final String RESULT_OK = "ok";
	private String result;
	private String msg;
	
	public void request(Context context, Bundle bundle, IRequestCallBack callBack) {
		super.request(context, "http://api.sample-host.example:6060/like/add.json", bundle, callBack);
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
