/*
 * Friend-feed entry for a shared lesson, read from JSON. Counters default to "0", date and
 * share_date default to the current time, and author and focus are parsed as nested User objects.
 * JsonToObject declares no exception, because the nested parses are caught and logged.
 */
package com.bravilin.data.vo;

import com.bravilin.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DynamicFriend extends BaseObject<DynamicFriend> {

	/** id */
	public String mid;

	// /** 1：音频课（audiomagazine）
	// 2：混排杂志（classicmagazine）
	// 3：画册杂志（picmagazine）
	// 4：没有音频的课（noaudiomagazine）（细分）*/
	public String type;

	/** 课程标题 */
	public String title;

	/** 封面url */
	public String cover;

	/** 课程上架时间 */
	public String date;

	/** 课程的浏览次数 */
	public String browse;

	/** 课程的点赞量 */
	public String like;

	/** 课程的评论量 */
	public String comment;

	/** 课程的消息点击量 */
	public String click;

	public User focus;

	public User author;

	/** 好友分享-->动态的分享时间 */
	public String share_date;

	@Override
	public DynamicFriend JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid", "");
		type = optString(jsonObj, "type", "");
		click = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
		cover = optString(jsonObj, "cover", "");
		// The default is formatted on every call, even when the key exists, as a 24-hour local
		// timestamp down to seconds.
		date = optString(jsonObj, "date", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
		browse = optString(jsonObj, "browse", "0");
		like = optString(jsonObj, "like", "0");
		comment = optString(jsonObj, "comment", "0");
		share_date = optString(jsonObj, "share_date", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
		// author and focus share one try block, so a missing author leaves focus unparsed too, and
		// both keep their earlier values.
		try {
			author = new User().JsonToObject(jsonObj.getJSONObject("author"));
			focus = new User().JsonToObject(jsonObj.getJSONObject("focus"));
		} catch (Exception e) {
			LogUtils.e(e);
		}

		return this;
	}
}
