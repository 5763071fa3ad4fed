/*
 * Requests the ranking list and keeps the caller's type as status. On a reply whose text contains
 * "list", it saves the raw text and appends each array element to rankingList as a SquareRanking.
 * jsontxt is replaced on every reply, but rankingList accumulates.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.SquareRanking;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareRankHandler extends BaseHandler {

	/**
	 * Package-private and never cleared, so repeated requests on one handler add rankings after
	 * the earlier ones.
	 */
	List<SquareRanking> rankingList = new ArrayList<SquareRanking>();
	private int status;
	private String jsontxt;

	public void request(Context context, Bundle params, int type,
			IRequestCallBack callBack) {
		super.request(context,
				"http://api.social-mag.example:6060/magazine/ranking.json", params,
				callBack);
		status = type;
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null || json.toString().indexOf("list") == -1) {
				LogUtils.e(null, "not expected json data(" + json.toString());
				return;
			}
			// Saved before parsing, so a failure on an element leaves jsontxt updated and the list
			// only partly filled.
			jsontxt = json.toString();
			JSONArray array = json.getJSONArray("list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					rankingList.add(new SquareRanking().JsonToObject(array
							.getJSONObject(i)));
				}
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

	public String getJsontxt() {
		return jsontxt;
	}
}
