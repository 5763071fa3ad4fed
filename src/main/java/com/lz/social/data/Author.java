/*
 * Holds a user's id, nickname and avatar address, filled from JSON, with an empty string for any
 * missing key.
 */
package com.lz.social.data;

import org.json.JSONObject;

public class Author extends BaseObject<Author>{
	/**
	 * 用户ID
	 */
	public String uid;
	/**
	 * 用户昵称
	 */
	public String nick;
	/**
	 * 用户头像地址
	 */
	public String avatar;
	@Override
	public Author JsonToObject(JSONObject json)
	{
		uid = optString(json, "uid", "");
		nick = optString(json, "nick", "");
		avatar = optString(json, "avatar", "");
		return this;
	}

}
