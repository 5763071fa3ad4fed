/*
 * Requests ranking entries from the server and stores the caller's status. On a response, each
 * element of its list array is converted to a SquareRanking and appended to rankingList. Nothing
 * clears the list, so every response this instance handles adds to it.
 */
package com.lz.social.square.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.BaseHandler;
import com.lz.social.data.SquareRanking;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareRankHandler extends BaseHandler {

	List<SquareRanking> rankingList = new ArrayList<SquareRanking>();
	private int status;

	public void request(Context context, Bundle params, int status, IRequestCallBack callBack) {
		super.request(context, "http://api.app.example:6060/magazine/ranking.json", params, callBack);
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject data) {
		try {
			// The text search covers the whole JSON, so a key or value containing list passes it;
			// getJSONArray then throws if no list array exists, and the catch only logs it.
			if (null != data && data.toString().indexOf("list") != -1) {
				JSONArray array = data.getJSONArray("list");
				if (null != array && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						SquareRanking rank = new SquareRanking().JsonToObject(array.getJSONObject(i));
						rankingList.add(rank);
					}
				}
			} else {
				LogUtils.e(null, "not expected json data(" + data);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<SquareRanking> getRankingList() {
		return rankingList;
	}

	public int getStatus() {
		return status;
	}

}
