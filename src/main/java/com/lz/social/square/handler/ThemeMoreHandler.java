/*
 * Loads further themes from the theme "more" endpoint and appends one SquareTheme per element of
 * the response's "list" array to squareThemeList, which callers read through getThemeList. The
 * status given to request is stored for getStatus.
 */
package com.lz.social.square.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.SquareTheme;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeMoreHandler extends BaseHandler {
	/**
	 * Persists across responses, so each handled response adds to the items already collected.
	 */
	private List<SquareTheme> squareThemeList = new ArrayList<SquareTheme>();
	private int status;
	
	public void request(Context context, Bundle params,final IRequestCallBack mICallBack, int status){
		super.request(context,"http://api.square-service.example:6060/theme/more.json", params, mICallBack);
		this.status = status;
	}
	@Override
	public void handleMessage(JSONObject json) {
		try{
			if(json == null ||  !(json.toString().indexOf("list")!=-1)){
				LogUtils.e(null, "not expected json data(" + json.toString());			
			}else{
				JSONArray datas = json.getJSONArray("list");
				if(datas != null && datas.length() > 0){
					for (int i = 0; i < datas.length(); i++) {
						// An exception on any element ends the loop, but the elements parsed
						// before it stay appended.
						SquareTheme theme =  new SquareTheme().JsonToObject(datas.getJSONObject(i));
						squareThemeList.add(theme);
					}
				}
			}
		}catch(Exception e){
			LogUtils.e( e);		
		}
	}
	
	public List<SquareTheme> getThemeList() {
		return squareThemeList;
	}
	public int getStatus() {
		return status;
	}
}
