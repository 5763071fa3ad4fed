/*
 * Holds one magazine entry of an activity's hot or latest list. ActivityDetail creates these and
 * fills five string fields from JSON, each falling back to an empty string.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class ActivityMagazine extends BaseObject<ActivityMagazine>{
	public String mid;
	public String click;
	public String title;
	public String cover;
	public String browse;
	
	@Override
	public ActivityMagazine JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid", "");
		click = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
		cover = optString(jsonObj, "cover", "");
		browse = optString(jsonObj, "browse", "");
		return this;
	}

}
