/*
 * Sends a notice-clear request and reports success when the response's "result" field is exactly
 * "ok".
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class NotifyClearHandler extends BaseHandler {

	/**
	 * Null until a non-null response arrives, and a missing "result" key becomes "". In both cases
	 * isClearOK returns false.
	 */
	private String result;

	// 10新朋友通知、20 新评论通知、30 新赞通知
	public static final String CLEAR_FRIEND = "10";
	public static final String CLEAR_COMMENT = "20";
	public static final String CLEAR_LIKE = "30";

	public void request(Context context, Bundle params, IRequestCallBack callback) {
		super.request(context, "http://api.magazine.example:6060/notify/clear.json", params, callback);

	}

	@Override
	public void handleMessage(JSONObject mData) {
		if (mData != null) {
			try {
				result = mData.optString("result", "");
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	public boolean isClearOK() {
		// Calling equals on the literal avoids a NullPointerException when no response has set
		// result yet.
		return "ok".equals(result);
	}

}
