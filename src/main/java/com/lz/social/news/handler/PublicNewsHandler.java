/*
 * Fetches one page of news and turns the reply's list array into BravilinMessage objects. request
 * records the caller's mode, then passes the URL and parameters to BaseHandler. handleMessage
 * fills newsList, which the caller reads through getNewsList and getStatus after its callback
 * fires.
 */
package com.lz.social.news.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.BaseHandler;
import com.lz.social.data.BravilinMessage;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicNewsHandler extends BaseHandler {
    private List<BravilinMessage> newsList;
    private int status;

    public PublicNewsHandler(){
        newsList = new ArrayList<BravilinMessage>();
    }

    public void request(Context context, Bundle params,int status,IRequestCallBack iRequestCallBack){
        this.status = status;
        String url = "http://api.newsfeed.example:6060/news/list.json";
        super.request(context, url, params, iRequestCallBack);
    }

    @Override
    public void handleMessage(JSONObject json) {
        try {
            // Only the JSON text is searched for "list". If the list key is missing or not an
            // array, getJSONArray throws, the catch logs it, and newsList stays empty.
            if(json != null && json.toString().indexOf("list") != -1){
                JSONArray jsonArray = json.getJSONArray("list");
                if (jsonArray != null && jsonArray.length()>0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                    	// Items are appended, so a handler used for one request holds only that
                    	// request's results.
                    	newsList.add(new BravilinMessage().JsonToObject(jsonArray
								.getJSONObject(i)));
                    }
                }
            }else{
                LogUtils.e(null,"not expected json data(" + json.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public List<BravilinMessage> getNewsList() {
        return newsList;
    }

    public int getStatus() {
        return status;
    }
}
