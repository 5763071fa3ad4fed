/*
 * Wraps two server requests about social-account bindings on top of BaseHandler and parses the
 * binding-list reply into SnsStatus objects held on the same handler instance. A caller issues
 * requestSnsList or requestSnsBind. handleMessage, the override that receives reply JSON, fills
 * the list. The caller then reads getSnsList or getBindSns from that instance.
 */
package com.lz.setting.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.ui.activity.setting.SocialActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.SnsStatus;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingHandler extends BaseHandler {

	/**
	 * Appended to by handleMessage and never cleared in this class, so each list reply adds to
	 * whatever earlier replies left.
	 */
	private List<SnsStatus> snsList = new ArrayList<SnsStatus>();
	/**
	 * Stored by requestSnsBind so the caller can read it back through getBindSns; nothing here
	 * uses it otherwise.
	 */
	private SocialActivity.BindSns bindSns;

	public void requestSnsList(Context context, Bundle args, IRequestCallBack callBack) {
		super.request(context, "http://api.appserver.example:6060/user/sns_bindings.json", args, callBack);
	}

	public void requestSnsBind(Context context, Bundle args, SocialActivity.BindSns bindSns, IRequestCallBack callBack) {
		this.bindSns = bindSns;
		super.request(context, "http://api.appserver.example:6060/user/bind_sns.json", args, callBack);
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			// The substring test passes any reply whose text contains "list" anywhere. A match
			// only inside a nested value fails json.has and is debug-logged. Null or list-free
			// replies are logged as errors.
			if ((json != null) && (json.toString().indexOf("list") != -1)) {
				if (json.has("list")) {
					JSONArray jarr = json.getJSONArray("list");
					if ((jarr != null) && (jarr.length() > 0)) {
						for (int ix = 0; ix < jarr.length(); ix++) {
							snsList.add(new SnsStatus().JsonToObject(jarr.getJSONObject(ix)));
						}
					}
				} else {
					LogUtils.d(null, json.toString());
				}
			} else {
				LogUtils.e(null, "not expected json data(" + json);
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
	}

	public List<SnsStatus> getSnsList() {
		return snsList;
	}

	public SocialActivity.BindSns getBindSns() {
		return bindSns;
	}

}
