/*
 * Parses one comment on a post: its id and text, then the commenting user and the user being
 * answered, each built as a User from a nested object.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.data.vo.User;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class DynamicComment extends BaseObject<DynamicComment>{
	/**
     *评论id
     */
    public String pid;
    /**
     *评论内容
     */
    public String content;
    /**
     *评论人信息
     */
    public User from;
    /**
     * 被评论人信息
     */
    public User to;

	@Override
	public DynamicComment JsonToObject(JSONObject jsonObj) {
		pid =  optString(jsonObj, "pid", "");	//评论ID
		content = optString(jsonObj, "content", "");	//评论内容
		
		// A missing or malformed "from" object is logged and leaves from null.
		try {
			JSONObject fromOb = jsonObj.getJSONObject("from");
			from = new User().JsonToObject(fromOb);
		} catch (Exception e) {
			LogUtils.e(null, "conver dynamic comment failed", e);
		}
		// Failure here is ignored without logging, so to stays null when "to" is missing or is not
		// an object.
		try {
			JSONObject toOb = jsonObj.getJSONObject("to");
			to = new User().JsonToObject(toOb);
		} catch (Exception e) {
		}
		return this;
	}

    

}
