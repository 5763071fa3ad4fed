/*
 * Parses a conversation object into the relation code, the two users and a list of messages, each
 * read by the inner ChatItem's own JsonToObject. Because the same model is also written by Gson,
 * the public field names must stay equal to the JSON keys.
 */
package com.bravilin.data.message;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.data.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chat conversation (message/detail.json): the relation to the partner, both users and the
 * messages. The field names are the JSON keys, because the chat screen caches the model with Gson
 * and reads the cache back with JsonToObject.
 */
public class ChatDetailModel extends BaseObject<ChatDetailModel> {

	/** 与对方的关系（10、20、50） */
	public String relation;

	public List<ChatItem> list;

	public User self;

	public User user;

	@Override
	public ChatDetailModel JsonToObject(JSONObject jo) throws Exception {
		relation = optString(jo, "relation", "");
		self = new User().JsonToObject(jo.optJSONObject("self"));
		user = new User().JsonToObject(jo.optJSONObject("user"));
		// The list is always replaced by a new one. A second parse drops the earlier messages, and
		// a missing or non-array "list" leaves it empty rather than null.
		list = new ArrayList<ChatItem>();
		JSONArray array = jo.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object, and that aborts the whole
				// parse through the declared Exception.
				list.add(new ChatItem().JsonToObject(array.getJSONObject(i)));
			}
		}
		return this;
	}

	/**
	 * One message; pid orders the messages.
	 */
	public class ChatItem extends BaseObject<ChatItem> {

		/**
		 * ChatItem is a non-static inner class, so every item holds a reference to its model. pid
		 * falls back to 0 when the key is missing or not a number.
		 */
		public long pid;

		public String fromid;

		public String toid;

		public String content;

		public String create_time;

		@Override
		public ChatItem JsonToObject(JSONObject jo) throws Exception {
			pid = jo.optLong("pid", 0);
			fromid = optString(jo, "fromid", "");
			toid = optString(jo, "toid", "");
			content = optString(jo, "content", "");
			create_time = optString(jo, "create_time", "");
			return this;
		}

		public long getPid() {
			return pid;
		}

		public String getFromid() {
			return fromid;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}
