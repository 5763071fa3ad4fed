/*
 * One chat message with its user, built from JSON by JsonToObject. Missing text fields get
 * defaults, but the nested user object is required.
 */
package com.bravilin.data.message;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.data.vo.User;

import org.json.JSONObject;

public class ChatSessionModel extends BaseObject<ChatSessionModel> {

	public String msgid;

	public String content;

	public String create_time;

	public String type;

	/** 0 发出,1收到 */
	public String flag_receive;

	public User user;

	@Override
	public ChatSessionModel JsonToObject(JSONObject jo) throws Exception {
		msgid = optString(jo, "msgid", "");
		content = optString(jo, "content", "");
		create_time = optString(jo, "create_time", "");
		type = optString(jo, "type", "");
		flag_receive = optString(jo, "flag_receive", "0");

		// getJSONObject throws when user is absent or not an object. The exception then leaves the
		// method with the text fields already set.
		JSONObject ja = jo.getJSONObject("user");
		user = new User().JsonToObject(ja);

		return this;
	}

}
