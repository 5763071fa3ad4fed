/*
 * Requests an activity's detail from the server and turns the JSON response into an
 * ActivityDetail, which getActivityDetail returns. A null response is logged and leaves the
 * previous value in place, and any exception during conversion is logged instead of thrown.
 */
package com.lz.social.square.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.BaseHandler;
import com.lz.social.data.ActivityDetail;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class HuoDongHandler extends BaseHandler {

	private ActivityDetail activityDetail;

	public void request(Context context, Bundle params,
			IRequestCallBack callBack) {
		super.request(context, "http://api.app.example:6060/activity/detail.json", params, callBack);
	}

	@Override
	public void handleMessage(JSONObject data) {

		try {
			if (data == null) {
				LogUtils.e(null, "not expected json data(" + data);
				return;
			}
			ActivityDetail ad = new ActivityDetail();
			setActivityDetail(ad.JsonToObject(data));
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
