/*
 * Holds one enterprise activity entry: id, cover, status, subject and an integer total. All fields
 * start empty or zero in the constructor and are then overwritten from JSON, where total is read
 * with optInt and falls back to 0.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 企业活动
 */
public class MineEnterPriceData extends BaseObject<MineEnterPriceData>{
	public String activityid;
	public String cover;
	public String status;
	public int total;
	public String subject;
	
	public MineEnterPriceData() {
		activityid = "";
		cover = "";
		status = "";
		total = 0;
		subject = "";
	}
	@Override
	public MineEnterPriceData JsonToObject(JSONObject jsonObj) {
		activityid = optString(jsonObj, "activityid","");
		cover = optString(jsonObj, "cover", "");
		status = optString(jsonObj, "status", "");
		total = optInt(jsonObj, "total", 0);
		subject = optString(jsonObj, "subject", "");
		return this;
	}

}
