/*
 * Comment notice read from a flat JSON object. Each field takes the value of the same-named key as
 * text, or "" when the key is absent, and no nested objects are parsed.
 */
package com.bravilin.data.message;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class NoticeCommentModel extends BaseObject<NoticeCommentModel> {

	private static final long serialVersionUID = -184412586110553895L;
	public String pid;//课程评论id, 点击评论的时候用到这个ID
	public String mid;//课程ID, 点击评论或喜欢的时候用到这个ID
	public String userid;
	public String toid;
	public String atid;
	public String atnick;
	public String atpos;
	public String avatar;
	public String comment;//评论内容
	public String create_time;
	public String title;
	public String cover;
	public String nick;
	public String click;
	
    
	@Override
	public NoticeCommentModel JsonToObject(JSONObject jo)
			throws Exception {
		// Numeric ids are kept in their text form, so a pid of 42 becomes "42".
		pid = optString(jo, "pid", "");
		mid = optString(jo, "mid", "");
		userid = optString(jo, "userid", "");
		toid = optString(jo, "toid", "");
		atid = optString(jo, "atid", "");
		atnick = optString(jo, "atnick", "");
		atpos = optString(jo, "atpos", "");
		avatar = optString(jo, "avatar", "");
		comment = optString(jo, "comment", "");
		create_time = optString(jo, "create_time", "");
		title = optString(jo, "title", "");
		cover = optString(jo, "cover", "");
		nick = optString(jo, "nick", "");
		avatar = optString(jo, "avatar", "");
		click = optString(jo, "click", "");
		return this;
	}
	
	

}
