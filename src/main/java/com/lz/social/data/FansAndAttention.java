/*
 * Parses one row of a fan or followed-user list, with constants naming the relation codes that
 * status can hold.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class FansAndAttention extends BaseObject<FansAndAttention>{
	/**
	 * 他人没有关注您
	 */
	public static final String OTHER_NOT_FOCUSED = "0";
	/**
	 * 他人关注您
	 */
	public static final String OTHER_FOCUSED = "1";
	/**
	 * 您关注他人
	 */
	public static final String FOCUSED = "10";
	/**
	 * 都互相关注
	 */
	public static final String FOCUSED_EACH = "20";
	
	/**
	 * 用户ID
	 */
	public String userid = "";
	/**
	 * 用户是否被本人关注：0为未关注，1为已关注，10为他人未关注您（已关注他人），20为均互相关注
	 */
	public String status = "";
	/**
	 * 用户资料信息
	 */
	public String nick = "";
	public String avatar = "";
	/**
	 * 此用户关注初始化，或被关注时间
	 */
	public String create_time = "";
	@Override
	public FansAndAttention JsonToObject(JSONObject jsonObject)
			throws Exception {
		// getString throws a JSONException when userid, nick or avatar is missing, and that
		// exception passes out of this method to the caller.
		userid = jsonObject.getString("userid");
		// If "status" is missing, the code is read from "relation" instead; if both keys are
		// missing, the second lookup throws.
		try {
			status = jsonObject.getString("status");
		} catch (Exception e) {
			status = jsonObject.getString("relation");
		}
		nick = jsonObject.getString("nick");
		avatar = jsonObject.getString("avatar");
		create_time = jsonObject.optString("create_time", "");
		return this;
	}
	
}
