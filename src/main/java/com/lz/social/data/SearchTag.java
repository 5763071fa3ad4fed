/*
 * Parses one tag search hit: its name, and an integer sums read with optInt that falls back to 0.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 搜索tag
 */
public class SearchTag extends BaseObject<SearchTag>{
	public String name;
	public int sums;
	
	public SearchTag() {
		name = "";
		sums = 0;
	}
	
	@Override
	public SearchTag JsonToObject(JSONObject jsonObj) {
		name = optString(jsonObj, "name", "");
		sums = optInt(jsonObj, "sums",0);
		return this;
	}

}
