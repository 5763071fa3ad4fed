/*
 * Asks for the user's SNS binding list or sends a bind request, using two fixed endpoints through
 * BaseHandler.request. Both kinds of reply pass through the same handleMessage, which appends
 * every element of a "list" array to snsList as SnsStatus. requestSnsBind also keeps its BindSns
 * argument so getBindSns can return it later.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.SnsStatus;
import com.bravilin.ui.activity.setting.SocialActivity;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingHandler extends BaseHandler {

	/**
	 * Accumulates across replies and is never cleared here; getSnsList returns this same list.
	 */
	private List<SnsStatus> snsList = new ArrayList<SnsStatus>();

	private SocialActivity.BindSns bindSns;

	public void requestSnsList(Context context, Bundle params,
			IRequestCallBack callBack) {

		super.request(context,
				"http://api.social-mag.example:6060/user/sns_bindings.json", params,
				callBack);
	}

	public void requestSnsBind(Context context, Bundle params, SocialActivity.BindSns param,
			IRequestCallBack callBack) {
		// Stored before the request is sent, so it is already set when any reply is handled.
		this.bindSns = param;
		super.request(context,
				"http://api.social-mag.example:6060/user/bind_sns.json", params,
				callBack);
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null || json.toString().indexOf("list") == -1) {
				LogUtils.e(null, "not expected json data(" + json.toString());
				return;
			}
			// The substring check above lets through text that only mentions "list". This check
			// separates a real key from that case, and such replies are only logged at debug
			// level.
			if (json.has("list")) {
				JSONArray array = json.getJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						snsList.add(new SnsStatus().JsonToObject(array
								.getJSONObject(i)));
					}
				}
			}else{
				LogUtils.d(null, json.toString());
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<SnsStatus> getSnsList() {
		return snsList;
	}

	public SocialActivity.BindSns getBindSns() {
		return bindSns;
	}

}
