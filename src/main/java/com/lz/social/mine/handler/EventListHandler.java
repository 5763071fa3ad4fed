/*
 * Requests one page of the user's activities and turns each element of the reply's "list" array
 * into a MineEnterPriceData, collected for the caller.
 */
package com.lz.social.mine.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.MineEnterPriceData;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListHandler extends BaseHandler{
	private List<MineEnterPriceData> mEventList = new ArrayList<MineEnterPriceData>();
	private int status;
	@Override
	public void handleMessage(JSONObject json) {
		
		try {
			// The text search for "list" is only a quick guard. If that text appears but the key
			// is missing or is not an array, getJSONArray throws and the catch logs it.
			if (json == null || (json.toString().indexOf("list")==-1)) {
				LogUtils.e(null, "not expected json data(" + json);
			}else{
				JSONArray jsonArray = json.getJSONArray("list");
				if(jsonArray!=null&&jsonArray.length()>0){
					
					for(int i=0;i<jsonArray.length();i++){
						mEventList.add(new MineEnterPriceData().JsonToObject(jsonArray.getJSONObject(i)));
					}
				}
				
			} 
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
	public void request(Context context, Bundle bd,
			IRequestCallBack callback,int status) {
		super.request(context, "http://api.magazine-host.example:6060/user/activity.json", bd, callback);
		// The status is echoed back through getStatus so the receiving screen knows which load
		// mode issued the request.
		this.status = status;
	}
	public List<MineEnterPriceData> getEventList() {
		return mEventList;
	}
	public int getStatus() {
		return status;
	}
}
