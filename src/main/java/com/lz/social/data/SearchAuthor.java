/*
 * Parses one author search hit: its id, nick, avatar address from the "avatar" key, and its type.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

/**
 * 搜索作者
 */
public class SearchAuthor extends BaseObject<SearchAuthor>{
	public String uid;
	/**
	 * 10为普通用户；20为企业用户
	 */
	public int type;
	public String nick;
	public String avatarURL;
	
	public SearchAuthor() {
		uid = "";
		type = 0;
		nick = "";
		avatarURL = "";
	}
	
	@Override
	public SearchAuthor JsonToObject(JSONObject jsonObj) {
		uid = optString(jsonObj, "uid", "");
		nick = optString(jsonObj, "nick", "");
		// A missing type falls back to 10, which the field comment gives as an ordinary user.
		type = optInt(jsonObj, "type", 10);
		avatarURL = optString(jsonObj, "avatar", "");
		return this;
	}

}
