/*
 * Fetches new-friend notices and collects one FansAndAttention for each element of the response's
 * "list" array. status is a caller value kept for getStatus and is not sent to the server.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.FansAndAttention;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeNewFriendHandler extends BaseHandler {

	private int status;
	/**
	 * Never cleared, so every response to one instance adds to the same list.
	 */
	private List<FansAndAttention> friendList = new ArrayList<FansAndAttention>();

	public void request(Context context, Bundle params, IRequestCallBack callback,
			int status) {
		super.request(context, "http://api.magazine.example:6060/me/newfriends.json", params, callback);
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject mData) {
		try {
			if (mData == null || !mData.toString().contains("list")) {
				return;
			}
			JSONArray jsonArray = mData.getJSONArray("list");
			// An empty array adds nothing. If one element fails to parse, the earlier ones stay in
			// the list and the rest are skipped.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					FansAndAttention data = new FansAndAttention();
					data = data.JsonToObject(jsonArray.getJSONObject(i));
					friendList.add(data);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<FansAndAttention> getFriendList() {
		return friendList;
	}

	public int getStatus() {
		return status;
	}

}
