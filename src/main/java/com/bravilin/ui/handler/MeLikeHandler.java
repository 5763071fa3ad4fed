/*
 * Fetches like notices and converts each element of the response's "list" array into a
 * NoticeLikeModel, collected for getLikeList. status is only stored for the caller.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.message.NoticeLikeModel;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeLikeHandler extends BaseHandler {

	private int status;
	/**
	 * Grows with every response that the same instance handles; nothing clears it.
	 */
	private List<NoticeLikeModel> likeList = new ArrayList<NoticeLikeModel>();

	public void request(Context context, Bundle params, IRequestCallBack callback,
			int status) {
		super.request(context, "http://api.magazine.example:6060/me/likes.json", params, callback);
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject mData) {
		try {
			// Returns silently, without logging, when the response is null or its text has no
			// "list". An empty array also leaves the list unchanged.
			if (mData == null || !mData.toString().contains("list")) {
				return;
			}
			JSONArray jsonArray = mData.getJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
				    NoticeLikeModel data = new NoticeLikeModel();
					data = data.JsonToObject(jsonArray.getJSONObject(i));
					likeList.add(data);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public int getStatus() {
		return status;
	}

	public List<NoticeLikeModel> getLikeList() {
		return likeList;
	}

}
