/*
 * Requests more ActivityMagazine entries from either a hot or a latest endpoint through
 * BaseHandler.request. It parses each element of the response's "list" array into magazineList.
 * The caller's status value is kept so getStatus can tell which kind of request this handler
 * served.
 */
package com.lz.social.square.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.ActivityMagazine;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMoreHandler extends BaseHandler {
	/**
	 * Each handled response appends to this list, and nothing in this class clears it between
	 * requests.
	 */
	private List<ActivityMagazine> magazineList =new ArrayList<ActivityMagazine>();
	private int status;
	public void requestHotest(Context context, Bundle params,final IRequestCallBack mICallBack, int status){
		super.request(context, "http://api.square-service.example:6060/activity/hot_more.json", params, mICallBack);
		this.status = status;
	}
	public void requestNewest(Context context, Bundle params,final IRequestCallBack mICallBack, int status){
		super.request(context, "http://api.square-service.example:6060/activity/last_more.json", params, mICallBack);
		this.status = status;
	}
	@Override
	public void handleMessage(JSONObject json) {
		try{
			// The check is a substring search over the whole JSON text, so "list" appearing
			// anywhere passes. If "list" is not an array key, getJSONArray throws and the catch
			// below only logs the exception.
			if(json == null ||  !(json.toString().indexOf("list")!=-1)){
				LogUtils.e(null, "not expected json data(" + json.toString());			
			}else{
				JSONArray datas = json.getJSONArray("list");
				if(datas != null && datas.length() > 0){
					for (int i = 0; i < datas.length(); i++) {
						ActivityMagazine magazine =  new ActivityMagazine().JsonToObject(datas.getJSONObject(i));
						magazineList.add(magazine);
					}
				}
			}
		}catch(Exception e){
			LogUtils.e( e);		
		}
	}
	public List<ActivityMagazine> getMagazineList() {
		return magazineList;
	}
	public int getStatus() {
		return status;
	}
}
