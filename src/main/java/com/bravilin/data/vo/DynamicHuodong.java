/*
 * Activity-feed entry read from flat JSON. Unlike DynamicFriend, it carries the poster's uid, nick
 * and avatar as plain strings instead of nested User objects, so JsonToObject reads only through
 * optString.
 */
package com.bravilin.data.vo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DynamicHuodong extends BaseObject<DynamicHuodong> {

	/** id */
	public String mid;

	public String activity;

	public String aid;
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

	/** 好友分享-->动态的分享时间 */
	public String share_date;

	public String uid;

	public String avatar;

	public String nick;

	@Override
	public DynamicHuodong JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid", "");
		activity = optString(jsonObj, "activity", "");
		aid = optString(jsonObj, "aid", "");
		click = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
		cover = optString(jsonObj, "cover", "");
		// A missing date or share_date falls back to the current local time as yyyy-MM-dd
		// HH:mm:ss. Missing counters fall back to "0", so they always hold number-like text.
		date = optString(jsonObj, "date", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
		browse = optString(jsonObj, "browse", "0");
		like = optString(jsonObj, "like", "0");
		comment = optString(jsonObj, "comment", "0");
		share_date = optString(jsonObj, "share_date", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
		uid = optString(jsonObj, "uid", "");
		nick = optString(jsonObj, "nick", "");
		avatar = optString(jsonObj, "avatar", "");

		return this;
	}
}
