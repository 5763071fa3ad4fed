/*
 * Fetches one page of the user's magazines, converts each entry of the reply's "list" array into a
 * MineUserVmook and also keeps the raw reply text.
 */
package com.lz.social.mine.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.MineUserVmook;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineMagazineHandler extends BaseHandler{
	private List<MineUserVmook> mineVmookList = new ArrayList<MineUserVmook>();
	private int status;
	private String jsontxt;
	@Override
	public void handleMessage(JSONObject json) {
		
		try {
			if (json == null || (json.toString().indexOf("list")==-1)) {
				LogUtils.e(null, "not expected json data(" + json);
			}else{
				// The raw text is saved before the array is read, so getJsontxt is set even when
				// reading the array later throws.
				jsontxt = json.toString();
				JSONArray jsonArray = json.getJSONArray("list");
				// Entries are appended, never replaced, so the list holds a single reply only as
				// long as each request uses a fresh handler.
				if(jsonArray!=null&&jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						mineVmookList.add(new MineUserVmook().JsonToObject(jsonArray.getJSONObject(i)));
					}
				}
			} 
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
	public void request(Context context, Bundle bd,IRequestCallBack callback, int status) {
		super.request(context, "http://api.magazine-host.example:6060/user/magazine.json", bd, callback);
		this.status = status;
	}
	public List<MineUserVmook> getMineVmookList() {
		return mineVmookList;
	}
	public int getStatus() {
		return status;
	}
	public String getJsontxt() {
		return jsontxt;
	}
	
	
}
