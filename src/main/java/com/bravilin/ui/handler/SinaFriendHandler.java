/*
 * Requests one fixed endpoint and appends each element of the reply's "list" array to friendsList
 * as a MineSNSFriends. A reply with no "list" key makes getJSONArray throw, and the catch logs it.
 * An empty array adds nothing.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.vo.MineSNSFriends;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinaFriendHandler extends BaseHandler {

	/**
	 * Grows with every handled reply and is never cleared; getFriends returns this list itself.
	 */
	private List<MineSNSFriends> friendsList = new ArrayList<MineSNSFriends>();

	public void request(Context context, Bundle params,
			IRequestCallBack callBack) {
		super.request(context,
				"http://api.social-mag.example:6060/user/sinapair.json", params,
				callBack);
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null) {
				LogUtils.e(null, "json data is null");
				return;
			}
			JSONArray array = json.getJSONArray("list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					friendsList.add(new MineSNSFriends().JsonToObject(array
							.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<MineSNSFriends> getFriends() {
		return this.friendsList;
	}

}
