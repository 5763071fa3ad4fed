/*
 * Fetches the hot magazine list via BaseHandler.request. It parses each element of the response's
 * "list" array into a SquareHot appended to squareHotList, and keeps the raw response text in
 * jsontxt. The status passed to request is stored for getStatus.
 */
package com.lz.social.square.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.SquareHot;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotHandler extends BaseHandler {
	/**
	 * Entries are appended on every handled response; nothing in this class clears the list.
	 */
	private List<SquareHot> squareHotList = new ArrayList<SquareHot>();
	private String jsontxt;
	private int status;
	
	public void request(Context context, Bundle params,final IRequestCallBack mICallBack, int status){
		super.request(context,"http://api.square-service.example:6060/magazine/hot.json", params, mICallBack);
		this.status = status;
	}
	
	@Override
	public void handleMessage(JSONObject json) {
		try{
			if(json == null ||  !(json.toString().indexOf("list")!=-1)){
				LogUtils.e(null, "not expected json data(" + json.toString());			
			}else{
				// Saved before parsing, so jsontxt keeps the full text even if a later element
				// fails to parse.
				jsontxt = json.toString();
				JSONArray datas = json.getJSONArray("list");
				if(datas != null && datas.length() > 0){
					for (int i = 0; i < datas.length(); i++) {
						SquareHot hot =  new SquareHot().JsonToObject(datas.getJSONObject(i));
						squareHotList.add(hot);
					}
				}
			}
		}catch(Exception e){
			LogUtils.e( e);		
		}
	}
	public List<SquareHot> getSquareHotList() {
		return squareHotList;
	}
	public int getStatus() {
		return status;
	}
	public String getJsontxt() {
		return jsontxt;
	}
	
}
