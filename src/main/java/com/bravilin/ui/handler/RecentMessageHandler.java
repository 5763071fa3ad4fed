/*
 * Fetches recent chat sessions and collects one ChatSessionModel for each element of the
 * response's "list" array, read back through getRecentMessageList.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.data.message.ChatSessionModel;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近消息handler
 * 
 */
public class RecentMessageHandler extends BaseHandler {

	/**
	 * Appended to on each response and never cleared, so one instance reused for several requests
	 * returns every session it has parsed.
	 */
	private List<ChatSessionModel> recentMessageList = new ArrayList<ChatSessionModel>();

	public void request(Context context, Bundle params, IRequestCallBack callback,
			int status) {
		super.request(context, "http://api.magazine.example:6060/message/session.json", params, callback);

	}

	@Override
	public void handleMessage(JSONObject mData) {
		try {
			// Returns silently when the response is null or its text lacks "list". Because the
			// match is on the whole text, "list" appearing anywhere still reaches getJSONArray,
			// whose failure is only logged.
			if (mData == null || !mData.toString().contains("list")) {
				return;
			}
			JSONArray jsonArray = mData.getJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					ChatSessionModel chatSessionModel = new ChatSessionModel();
					chatSessionModel = chatSessionModel.JsonToObject(jsonArray
							.getJSONObject(i));
					recentMessageList.add(chatSessionModel);
				}
			}

		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public List<ChatSessionModel> getRecentMessageList() {
		return recentMessageList;
	}

}
