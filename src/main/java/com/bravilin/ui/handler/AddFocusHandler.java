/*
 * Sends an add-focus request through BaseHandler.request and stores the response's "result" and
 * "txt_msg" values for getResult() and getMsg(). Either value defaults to an empty string when its
 * key is absent.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

/**
 * 添加关注接口
 */
public class AddFocusHandler extends BaseHandler {
	public static final String RESULT_OK = "ok";
	public static final String MSG_RET_BOTH = "20";//双方关注
	public static final String MSG_RET_ONLY = "10";//单方关注

	/**
	 * Both stay null if the response JSON is null, because handleMessage then only logs.
	 */
	private String result;
	private String msg;
	
	public void request(Context context, Bundle bundle, IRequestCallBack callBack) {
		super.request(context, "http://api.sample-host.example:6060/focus/add.json", bundle, callBack);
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
