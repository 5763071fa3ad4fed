/*
 * Holds one activity's id, name and cover address read from a JSON object. The cover address comes
 * from the "cover" key, and each field falls back to an empty string.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 活动信息
 */
public class ActivityData extends BaseObject<ActivityData>{
	public String aid="";
	public String name="";
	public String coverURL="";
	@Override
	public ActivityData JsonToObject(JSONObject jsonObj) {
		aid = optString(jsonObj, "aid", "");
		name = optString(jsonObj, "name", "");
		coverURL = optString(jsonObj, "cover", "");
		return this;
	}

}
