/*
 * Copies a user's profile fields from JSON as strings, each falling back to an empty string.
 * LoginData builds one of these from the "profile" object of a login reply.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class Profile extends BaseObject<Profile>{
	public String userid;
	public String username;
	public String avatar;
	public String nick;
	public String signature;
	public String sex;
	public String type ;
	
	@Override
	public Profile JsonToObject(JSONObject jsonObj) {
		userid = optString(jsonObj, "userid", "");
		username  = optString(jsonObj, "username", "");
		avatar  = optString(jsonObj, "avatar", "");
		nick  = optString(jsonObj, "nick", "");
		signature  = optString(jsonObj, "signature", "");
		sex = optString(jsonObj, "sex", "");
		type = optString(jsonObj, "type", ""); //uesr. -- person | bussiness
		return this;
	}

}
