/*
 * Asks for activity data through BaseHandler, remembers the status value it was given, and maps
 * every object in the response's list array to a DynamicTrends appended to feedsList, which
 * getTrendsList returns.
 */
package com.lz.social.dynamic.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.BaseHandler;
import com.lz.social.data.DynamicTrends;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendsHandler extends BaseHandler{

	private int status;
	List<DynamicTrends> feedsList = new ArrayList<DynamicTrends>();

	public void request(Context context, Bundle params, int status, IRequestCallBack callBack) {
		// Stored here so the result can be read with getStatus once parsing is done.
		this.status = status;
		super.request(context, "http://api.social.example:6060/activity/status.json", params, callBack);
	}
	
	@Override
	public void handleMessage(JSONObject result) {
		try{
			// Matches the word list anywhere in the serialized JSON; a non-array or absent list
			// key makes getJSONArray throw, which the catch block only logs.
			if (null != result && result.toString().indexOf("list") != -1) {
				JSONArray jsonArray = (JSONArray)result.getJSONArray("list");
				if (null != jsonArray && jsonArray.length() > 0) {
					for(int i=0; i<jsonArray.length(); i++) {
						DynamicTrends item = new DynamicTrends();
						feedsList.add(item.JsonToObject(jsonArray.getJSONObject(i)));
					}
				}
			} else {
				LogUtils.e(null, "not expected json data("+result.toString());
			}
		}catch(Exception e) {
			LogUtils.e(e);
		}
	}

	public List<DynamicTrends> getTrendsList() {
		return feedsList;
	}

	public int getStatus() {
		return status;
	}

	
}
