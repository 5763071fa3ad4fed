/*
 * Requests daren entries from the server and stores the caller's status. On a response, each
 * element of its list array is converted to a SquareDaren and appended to darenList. Nothing
 * clears the list, so every response this instance handles adds to it.
 */
package com.lz.social.square.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.BaseHandler;
import com.lz.social.data.SquareDaren;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareDarenHandler extends BaseHandler {

	List<SquareDaren> darenList = new ArrayList<SquareDaren>();
	private int status;

	public void request(Context context, Bundle params, int status, IRequestCallBack callBack) {
		super.request(context, "http://api.app.example:6060/magazine/daren.json", params, callBack);
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject data) {
		try {
			// The text search covers the whole JSON, so a key or value containing list passes it;
			// getJSONArray then throws if no list array exists, and the catch only logs it.
			if (null != data && data.toString().indexOf("list") != -1) {
				JSONArray array = data.getJSONArray("list");
				if (null != array && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						SquareDaren daren = new SquareDaren().JsonToObject(array.getJSONObject(i));
						darenList.add(daren);
					}
				}
			} else {
				LogUtils.e(null, "not expected json data(" + data);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<SquareDaren> getDarenList() {
		return darenList;
	}

	public int getStatus() {
		return status;
	}

}
