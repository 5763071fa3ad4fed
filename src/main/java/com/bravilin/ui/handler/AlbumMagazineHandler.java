/*
 * Requests an album's magazine list through BaseHandler.request and parses each entry of the
 * response's "list" array into a MineUserVmook. Parsed items are appended to one list that the
 * handler owns and exposes through getUserVmookList().
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.MineUserVmook;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumMagazineHandler extends BaseHandler {
	private List<MineUserVmook> userVmookList = new ArrayList<MineUserVmook>();
	
	public void request(Context context, Bundle bundle, IRequestCallBack callBack) {
		super.request(context, "http://api.sample-host.example:6060/album/magazine.json", bundle, callBack);
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			// The check searches the whole JSON text for "list", so it passes whether the word
			// appears as a key or only inside a value; a missing or non-array "list" key then
			// throws and is logged.
			if(json == null || json.toString().indexOf("list")==-1) {
				LogUtils.e(null, "not expected json data(" + json);
				return;
			}

			//Vmook 列表信息
			JSONArray jsonArray = json.getJSONArray("list");
			if(jsonArray!=null && jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsObj = jsonArray.getJSONObject(i);
					// Items are appended, so reusing one handler for several responses accumulates
					// them, and items parsed before an exception are kept.
					userVmookList.add(new MineUserVmook().JsonToObject(jsObj));
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}		
	}

	public List<MineUserVmook> getUserVmookList() {
		return userVmookList;
	}
	
}
