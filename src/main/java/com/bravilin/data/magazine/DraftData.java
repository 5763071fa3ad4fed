/*
 * Reads one draft entry from a JSON object into public string fields. Each field falls back to ""
 * when its key is missing, so none of them is left null.
 */
package com.bravilin.data.magazine;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * One of the user's saved drafts in the draft/get.json list. mid names the kind of magazine
 * ("classic" or "dynamic" in it); date is "yyyy-MM-dd HH:mm:ss".
 */
public class DraftData extends BaseObject<DraftData> {

	private static final long serialVersionUID = 4418409553212744373L;

	public String mid;
	public String coverURL;
	public String title;
	public String date;

	@Override
	public DraftData JsonToObject(JSONObject json) {
		mid = optString(json, "mid", "");
		// The JSON key is "cover", not the field name coverURL.
		coverURL = optString(json, "cover", "");
		title = optString(json, "title", "");
		date = optString(json, "date", "");
		return this;
	}

}
