/*
 * Fetches drafts, turns each element of the response's "list" array into a DraftData and collects
 * them for getDraftList.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.magazine.DraftData;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineDraftHandler extends BaseHandler {

	private int status;
	/**
	 * Entries are only appended, never cleared, so one handler reused for several requests holds
	 * drafts from every response.
	 */
	private List<DraftData> draftList = new ArrayList<DraftData>();

	public void request(Context context, Bundle params, IRequestCallBack callback,
			int status) {
		super.request(context, "http://api.magazine.example:6060/draft/get.json", params, callback);
		// status is not sent with the request. It is stored only so the caller can read it back
		// through getStatus.
		this.status = status;
	}

	@Override
	public void handleMessage(JSONObject mData) {
		try {
			// The test matches the text "list" anywhere in the serialized JSON. If "list" is not
			// an array key, getJSONArray throws, and the catch only logs it.
			if (mData == null || mData.toString().indexOf("list") == -1) {
				LogUtils.e(null, "not expected json data(" + mData);
				return;
			}
			JSONArray jsonArray = mData.getJSONArray("list");

			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					DraftData draft = new DraftData();
					draft = draft.JsonToObject(jsonArray.getJSONObject(i));
					draftList.add(draft);
				}
			}

		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<DraftData> getDraftList() {
		return draftList;
	}

	public int getStatus() {
		return status;
	}

}
