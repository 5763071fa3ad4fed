/*
 * Parses a login reply into the user's Profile, an auth token, an image base and a
 * new-registration flag that defaults to "0".
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class LoginData extends BaseObject<LoginData>{
	public Profile profile;
	public String auth_token;
	public String image_base;
	public String new_register;// "0":老用户登录（默认）  1： 新用户注册登录
	
	@Override
	public LoginData JsonToObject(JSONObject jsonObj) {
		// A missing "profile" object only prints a stack trace and leaves profile null; the fields
		// after it are still read.
		try {
			profile = new Profile().JsonToObject(jsonObj.getJSONObject("profile")); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		auth_token = optString(jsonObj, "auth_token", "");
		image_base = optString(jsonObj, "image_base", "");
		new_register = optString(jsonObj, "new_register", "0");
		return this;
	}

}
