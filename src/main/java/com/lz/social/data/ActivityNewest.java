/*
 * Copies five string fields of a magazine entry from a JSON object into private fields, each
 * falling back to an empty string, so only code inside this class can reach them.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 活动的"discuss"中"newest"下的数据
 */
public class ActivityNewest extends BaseObject<ActivityNewest>{
	private String mid;
	private String click;
	private String title;
	private String cover;
	private String browse;

	
	@Override
	public ActivityNewest JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid","");
		click = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
		cover = optString(jsonObj, "cover","");
		browse = optString(jsonObj, "browse","");
		return this;
	}

}
