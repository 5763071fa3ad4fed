/*
 * Fills a matched social contact from flat JSON, reading four strings and the integer ret through
 * BaseObject's null-tolerant helpers.
 */
package com.bravilin.data.vo;

import org.json.JSONObject;

/**
 * A social-network contact matched against a bravilin account.
 */
public class MineSNSFriends extends BaseObject<MineSNSFriends> {

	public String bravilin_account = "";

	public String weibo_id = "";

	public String avatarURL = "";

	public String nickname = "";

	/** 0 是好友，1是非好友 */
	public int ret = 0;

	@Override
	public MineSNSFriends JsonToObject(JSONObject jsonObj) {
		bravilin_account = optString(jsonObj, "bravilin_account", "");
		weibo_id = optString(jsonObj, "weibo_id", "");
		avatarURL = optString(jsonObj, "avatarURL", "");
		nickname = optString(jsonObj, "nickname", "");
		// optInt turns a string such as "1" into 1, while an unparseable value gives 0, which
		// marks a friend.
		ret = optInt(jsonObj, "ret", 0);
		return this;
	}
}
