/*
 * Copies one entry of a user's trend list from JSON into string fields.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 动态页面的成员变量mid
 */
public class DynamicTrends extends BaseObject<DynamicTrends>{
	public String mid;
	public String activity;
	public String aid;
	public String click;
	public String title;
	public String cover;
	public String date;
	public String browse;
	public String nick;
	public String share_date;
	public String avatar;
	public String uid;
	public String comment;
	public String like;

	@Override
	public DynamicTrends JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid", "");
		activity = optString(jsonObj, "activity", "");
		aid = optString(jsonObj, "aid", "");
		click = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
		cover = optString(jsonObj, "cover", "");
		// The fallback is the current device time in the form year-month-day hour:minute:second.
		// It is built on every call, even when the key is present.
		date = optString(jsonObj, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// These counts fall back to "0", so a missing count still holds a numeric string.
		browse = optString(jsonObj, "browse", "0");
		like = optString(jsonObj, "like", "0");
		comment = optString(jsonObj, "comment", "0");
		share_date = optString(jsonObj, "share_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		uid = optString(jsonObj, "uid", "");
		nick = optString(jsonObj, "nick", "");
		avatar = optString(jsonObj, "avatar", "");
		return this;
	}

}
