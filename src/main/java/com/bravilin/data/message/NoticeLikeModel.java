/*
 * Like notice read from a flat JSON object. It holds the comment notice's fields minus the comment
 * text and the toid and at-fields, and any missing key becomes "".
 */
package com.bravilin.data.message;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class NoticeLikeModel extends BaseObject<NoticeLikeModel> {

	private static final long serialVersionUID = -5162211523704709218L;
	public String pid;//课程评论id, 点击评论的时候用到这个ID
	public String mid;//课程ID, 点击评论或喜欢的时候用到这个ID
	public String userid;
	public String create_time;
	public String title;
	public String cover;
	public String nick;
	public String avatar;
	public String click;
	
    
	@Override
	public NoticeLikeModel JsonToObject(JSONObject jo)
			throws Exception {
		pid = optString(jo, "pid", "");
		mid = optString(jo, "mid", "");
		userid = optString(jo, "userid", "");
		create_time = optString(jo, "create_time", "");
		title = optString(jo, "title", "");
		cover = optString(jo, "cover", "");
		nick = optString(jo, "nick", "");
		avatar = optString(jo, "avatar", "");
		click = optString(jo, "click", "");
		return this;
	}
	
	

}
