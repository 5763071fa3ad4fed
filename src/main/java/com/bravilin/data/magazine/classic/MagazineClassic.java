/*
 * Holds a classic-style magazine and fills itself in place from a JSON object through
 * JsonToObject, then returns itself. Plain fields are read with the inherited optString helper.
 * Nested objects (cover, background, each page, each activity) are turned back into JSON text and
 * handed to Gson. The pages array must be present or the call throws, while a failure while
 * reading tag or activity leaves an empty list.
 */
package com.bravilin.data.magazine.classic;

import com.google.gson.Gson;
import com.bravilin.data.vo.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineClassic extends BaseObject<MagazineClassic> implements
		Serializable {
	private static final long serialVersionUID = -4189244265246381176L;

	/**
	 * Starts as "classic"; JsonToObject never reads a style key, so only setStyle changes it.
	 */
	protected String style = "classic";

	protected List<String> tag;

	protected List<Activity> activity;

	protected String title;

	/**
	 * Starts as "30", but JsonToObject replaces it with "" when the JSON has no appVersion key.
	 */
	protected String appVersion = "30";

	protected String bgMusic;

	protected String mid;

	private String end;
	private BackgroundImage bgClassic;
	private MagazineCover cover;
	private List<MagazinePage> pages;

	public List<String> getTag() {
		return tag;
	}

	public void setTag(List<String> tag) {
		this.tag = tag;
	}

	public List<Activity> getActivity() {
		return activity;
	}

	public void setActivity(List<Activity> activity) {
		this.activity = activity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getBgMusic() {
		return bgMusic;
	}

	public void setBgMusic(String bgMusic) {
		this.bgMusic = bgMusic;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public BackgroundImage getBgClassic() {
		return bgClassic;
	}

	public void setBgClassic(BackgroundImage bgClassic) {
		this.bgClassic = bgClassic;
	}

	public MagazineCover getCover() {
		return cover;
	}

	public void setCover(MagazineCover cover) {
		this.cover = cover;
	}

	public List<MagazinePage> getPages() {
		return pages;
	}

	public void setPages(List<MagazinePage> pages) {
		this.pages = pages;
	}

	/**
	 * The cover and bgClassic reads sit outside any try, so a missing key makes get throw and
	 * aborts the parse. An empty-string value skips the nested object and leaves the field as it
	 * was.
	 */
	@Override
	public MagazineClassic JsonToObject(JSONObject jsonObj) throws Exception {
		title = optString(jsonObj, "title", "");
		bgMusic = optString(jsonObj, "bgMusic", "");
		if (!"".equalsIgnoreCase(jsonObj.get("cover").toString())) {
			JSONObject obj = jsonObj.getJSONObject("cover");
			cover = new Gson().fromJson(obj.toString(), MagazineCover.class);
		}
		appVersion = optString(jsonObj, "appVersion", "");
		mid = optString(jsonObj, "mid", "");
		end = optString(jsonObj, "end", "");
		if (!"".equalsIgnoreCase(jsonObj.get("bgClassic").toString())) {
			JSONObject obj = jsonObj.getJSONObject("bgClassic");
			bgClassic = new Gson().fromJson(obj.toString(),
					BackgroundImage.class);
		}
		// getJSONArray throws when pages is absent or not an array, so pages is mandatory. An
		// empty array leaves pages unchanged, which is null on a fresh instance.
		JSONArray pageObj = (JSONArray) jsonObj.getJSONArray("pages");

		if (pageObj != null && pageObj.length() > 0) {
			pages = new ArrayList<MagazinePage>();
			for (int i = 0; i < pageObj.length(); i++) {
				MagazinePage p = new Gson().fromJson(pageObj.get(i).toString(),
						MagazinePage.class);
				pages.add(p);
			}
		}
		// Any failure while reading tags, such as a missing key or a non-string element, replaces
		// tag with an empty list and discards entries the loop had already added.
		try {
			JSONArray tagObj = (JSONArray) jsonObj.getJSONArray("tag");
			if (tagObj != null && tagObj.length() > 0) {
				tag = new ArrayList<String>();
				for (int i = 0; i < tagObj.length(); i++) {
					tag.add(tagObj.getString(i));
				}
			}
		} catch (Exception e) {
			tag = new ArrayList<String>();
		}
		// Same pattern as tags: an empty array keeps the old value, and any exception leaves an
		// empty list.
		try {
			JSONArray activityObj = (JSONArray) jsonObj
					.getJSONArray("activity");
			if (activityObj != null && activityObj.length() > 0) {
				activity = new ArrayList<Activity>();
				for (int i = 0; i < activityObj.length(); i++) {
					Activity act = new Gson().fromJson(activityObj.get(i)
							.toString(), Activity.class);
					activity.add(act);
				}
			}
		} catch (Exception e) {
			activity = new ArrayList<Activity>();
		}

		return this;
	}

}
