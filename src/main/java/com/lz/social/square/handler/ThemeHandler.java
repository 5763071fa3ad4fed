/*
 * Fetches the theme list, turning each element of the response's "list" array into a SquareTheme
 * appended to squareThemeList. It also keeps the full response text in jsontxt for callers.
 * request stores the caller's status after issuing the call, and getStatus returns it.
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

public class ThemeHandler extends BaseHandler{
	private List<SquareTheme> squareThemeList = new ArrayList<SquareTheme>();
	private String jsontxt;
	private int status;
	
	public void request(Context context, Bundle params,final IRequestCallBack mICallBack , int status){
		super.request(context,"http://api.square-service.example:6060/magazine/theme.json", 
				params, mICallBack);
		this.status = status;
	}
	@Override
	public void handleMessage(JSONObject json) {
		try{
			// Matching "list" as a substring lets, for example, {"msg":"playlist"} through.
			// getJSONArray("list") then throws, and the exception is only logged, leaving the list
			// unchanged.
			if(json == null ||  !(json.toString().indexOf("list")!=-1)){
				LogUtils.e(null, "not expected json data(" + json.toString());			
			}else{
				jsontxt = json.toString();
				JSONArray datas = json.getJSONArray("list");
				if(datas != null && datas.length() > 0){
					for (int i = 0; i < datas.length(); i++) {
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
	public String getJsontxt() {
		return jsontxt;
	}
}
