/*
 * Sends an add-comment request through BaseHandler.request and keeps the response's "result" and
 * "txt_msg" strings. Callers compare getResult() with RESULT_OK. A null response is only logged,
 * so both fields stay null.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class AddCommentHandler extends BaseHandler {
	public static final String RESULT_OK = "ok";
	private String result;
	private String msg;
	
	public void request(Context context, Bundle bundle, IRequestCallBack callBack) {
		super.request(context, "http://api.sample-host.example:6060/comment/add.json", bundle, callBack);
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
