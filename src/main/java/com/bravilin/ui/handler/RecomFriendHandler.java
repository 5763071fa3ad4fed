/*
 * Fetches recommended friends and collects one MineUserRecommendFirends for each element of the
 * response's "list" array. status is a caller value stored for getStatus and is not sent.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.MineUserRecommendFirends;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecomFriendHandler extends BaseHandler {

	private int status;
	/**
	 * Only grows: each response the same instance handles adds its entries after the earlier ones.
	 */
	private List<MineUserRecommendFirends> recomFriendList = new ArrayList<MineUserRecommendFirends>();

	public void request(Context context, Bundle params, IRequestCallBack callback,
			int status) {
		super.request(context, "http://api.magazine.example:6060/focus/recommend.json", params, callback);
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject mData) {
		try {
			// A null or "list"-less response is logged before returning, whereas an empty array
			// passes without logging; either way the list is unchanged.
			if (mData == null || mData.toString().indexOf("list") == -1) {
				LogUtils.e(null, "not expected json data(" + mData);
				return;
			}
			JSONArray jsonArray = mData.getJSONArray("list");

			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
				    MineUserRecommendFirends recommendFriends = new MineUserRecommendFirends();
					recommendFriends = recommendFriends.JsonToObject(jsonArray.getJSONObject(i));
					recomFriendList.add(recommendFriends);
				}
			}

		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in the handler.
	 */
	public List<MineUserRecommendFirends> getrecommendFriendList() {
		return recomFriendList;
	}

	public int getStatus() {
		return status;
	}

}
