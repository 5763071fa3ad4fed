/*
 * Models one feed entry about a work: its id, type, counters, title, cover, dates, its author and
 * a focused user. Every field comes from JSON through optString. Counters default to "0" and both
 * dates default to the current local time formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.lz.social.data;

import com.bravilin.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DynamicFeeds extends BaseObject<DynamicFeeds> {
	public String	mid;
	/**
	 * 作品类型
	 */
	public String	type;
	/**
	 * 作品点击量
	 */
	public String	click;
	/**
	 * 作品标题
	 */
	public String	title;
	/**
	 * 作品图片URL
	 */
	public String	cover;
	/**
	 * 作品发表时间
	 */
	public String	date;
	/**
	 * 作品被浏览数量
	 */
	public String	browse;
	/**
	 * 作品被like数量
	 */
	public String	like;
	/**
	 * 作品评论数量
	 */
	public String	comment;
	/**
	 * 作品分享时间
	 */
	public String	share_date;
	/**
	 * 作者
	 */
	public Author	author;
	/**
	 * 被关注的人
	 */
	public Author	focus;
	
	@Override
	public DynamicFeeds JsonToObject(JSONObject json)
	{
		mid = optString(json, "mid", "");
		type = optString(json, "type", "");
		click = optString(json, "click", "");
		title = optString(json, "title", "");
		cover = optString(json, "cover", "");
		date = optString(json, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		browse = optString(json, "browse", "0");
		like = optString(json, "like", "0");
		comment = optString(json, "comment", "0");
		share_date = optString(json, "share_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// author is parsed before focus. If "focus" is missing, getJSONObject throws, the error is
		// logged, author stays set and focus stays null. A missing "author" leaves both null.
		try {
			author = new Author().JsonToObject(json.getJSONObject("author"));
			focus = new Author().JsonToObject(json.getJSONObject("focus"));
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return this;
	}
}
