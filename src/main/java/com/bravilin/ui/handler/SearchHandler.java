/*
 * Searches one of four kinds of content, chosen by the type given to the constructor, and collects
 * the parsed hits. request resolves the endpoint for that type, passes it to BaseHandler.request,
 * and stores the caller's status afterwards. handleMessage takes the reply's "list" array and
 * converts each element into the data object for that type. resultList grows with every handled
 * reply and is never cleared in this class.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.ActivityData;
import com.lz.social.data.SearchAuthor;
import com.lz.social.data.SearchTag;
import com.lz.social.data.SearchWorks;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHandler extends BaseHandler {

	/**
	 * Valid values are 1 to 4, giving SearchWorks, SearchAuthor, SearchTag and ActivityData
	 * results. The constructor does not check the value, so a bad type only fails when request is
	 * called.
	 */
	private int searchType;
	/**
	 * Raw list whose element type depends on searchType, so all of one handler's entries share a
	 * single type.
	 */
	private List resultList = new ArrayList();
	private int status;

	public SearchHandler(int type) {
		super();
		this.searchType = type;
	}

	/**
	 * Maps searchType to its endpoint. Any other value throws IllegalArgumentException; for
	 * example, type 5 throws here.
	 */
	private String getSearchUrl() {
		String url = "";
		if (this.searchType == 1) {
			url = "http://api.social-mag.example:6060/magazine/search.json";
		} else if (this.searchType == 2) {
			url = "http://api.social-mag.example:6060/author/search.json";
		} else if (this.searchType == 3) {
			url = "http://api.social-mag.example:6060/theme/search.json";
		} else if (this.searchType == 4) {
			url = "http://api.social-mag.example:6060/activity/search.json";
		} else {
			throw new IllegalArgumentException(
					"SearchHandler wrong data searchType : " + this.searchType);
		}
		return url;
	}

	public void request(Context context, Bundle params,
			IRequestCallBack callBack, int status) {
		// The URL is resolved as an argument before super.request runs, so an invalid type throws
		// before anything is sent and before status is stored.
		super.request(context, getSearchUrl(), params, callBack);
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			// A substring test on the whole reply text: any key or value containing "list" passes.
			// A reply without a real "list" key then fails in getJSONArray and is logged by the
			// catch.
			if (json == null || json.toString().indexOf("list") == -1) {
				LogUtils.e(null, "not expected json data(" + json.toString());
				return;
			}
			JSONArray array = json.getJSONArray("list");
			if (array != null && array.length() > 0) {
				progressJsonData(array);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Each element goes through a fresh object's JsonToObject, and its return value is added. A
	 * JSONException part-way stops the loop, and the elements added before it stay in the list.
	 */
	private void progressJsonData(JSONArray array) throws JSONException {
		switch (searchType) {
		case 1:
			for (int i = 0; i < array.length(); i++) {
				resultList.add(new SearchWorks()
						.JsonToObject(array.getJSONObject(i)));
			}
			break;
		case 2:
			for (int i = 0; i < array.length(); i++) {
				resultList.add(new SearchAuthor().JsonToObject(array
						.getJSONObject(i)));
			}
			break;
		case 3:
			for (int i = 0; i < array.length(); i++) {
				resultList.add(new SearchTag().JsonToObject(array
						.getJSONObject(i)));
			}
			break;
		case 4:
			for (int i = 0; i < array.length(); i++) {
				resultList.add(new ActivityData().JsonToObject(array
						.getJSONObject(i)));
			}
		default:
			break;
		}
	}

	public List getResultList() {
		return resultList;
	}

	public int getStatus() {
		return status;
	}

	public int getSearchType() {
		return searchType;
	}
}
