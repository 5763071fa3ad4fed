/*
 * Flat notice entry read from JSON: every field is a string and is "" when its key is missing.
 */
package com.bravilin.data.message;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class MessageNoticeModel extends BaseObject<MessageNoticeModel> {

	private static final long serialVersionUID = -4005490943933254420L;
	public String cover;
	public String nick;
	public String click;
	public String desc;
	public String userid;
	public String avatar;
	public String mid;
	public String type;
	public String post_time;
	public String comment;
	public String like;
	
	
	@Override
	public MessageNoticeModel JsonToObject(JSONObject jo)
			throws Exception {
		cover = optString(jo, "cover", "");
		nick = optString(jo, "nick", "");
		// desc is read from the JSON key description, not desc; every other field's key matches
		// its name.
		desc = optString(jo, "description", "");
		userid = optString(jo, "userid", "");
		click = optString(jo, "click", "");
		mid = optString(jo, "mid", "");
		type = optString(jo, "type", "");
		avatar = optString(jo, "avatar", "");
		comment = optString(jo, "comment", "");
		like = optString(jo, "like", "");
		post_time = optString(jo, "post_time", "");
		return this;
	}
	
	

}
