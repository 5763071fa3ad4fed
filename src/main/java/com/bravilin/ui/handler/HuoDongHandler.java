/*
 * Fetches the detail of one activity from the server and keeps it as an ActivityDetail. request
 * only sends the call; getActivityDetail returns the parsed result once handleMessage has run.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.ActivityDetail;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class HuoDongHandler extends BaseHandler {

	private ActivityDetail activityDetail;

	public void request(Context context, Bundle params, IRequestCallBack callback) {
		super.request(context, "http://api.magazine.example:6060/activity/detail.json", params, callback);
	}

	@Override
	public void handleMessage(JSONObject mData) {
		try {
			// A null response returns early and leaves any earlier detail in place, so
			// getActivityDetail can still return an older value.
			if (mData == null) {
				LogUtils.e(null, "not expected json data(" + mData);
				return;
			}
			setActivityDetail(new ActivityDetail().JsonToObject(mData));

		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public ActivityDetail getActivityDetail() {
		return activityDetail;
	}

	public void setActivityDetail(ActivityDetail activityDetail) {
		this.activityDetail = activityDetail;
	}

}
