/*
 * Requests the version update endpoint and keeps the reply object whole, without parsing it.
 * getResult returns null until a non-null reply is handled, and a null reply leaves the earlier
 * result unchanged.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class VersionUpdateHandler extends BaseHandler {

	public static final String RESULT_OK = "ok";
	private JSONObject result;

	public void request(Context context, Bundle params, IRequestCallBack callBack) {
		super.request(context, "http://api.social-mag.example:6060/version/update.json", params,
				callBack);
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null) {
				LogUtils.e(null, "json data is null");
				return ;
			}
			result = json;
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	public JSONObject getResult() {
		return result;
	}

}
