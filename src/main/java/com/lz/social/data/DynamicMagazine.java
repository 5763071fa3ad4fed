/*
 * Parses one post of the feed: its magazine and author fields, then four arrays for the users who
 * liked it, the comments, the tags and the linked activities. Each array is read in its own try
 * block, so one bad array does not stop the others from being read.
 */
package com.lz.social.data;

import com.google.gson.Gson;
import com.bravilin.data.magazine.classic.Activity;
import com.bravilin.data.vo.BaseObject;
import com.bravilin.data.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态页面的成员变量mid
 */
public class DynamicMagazine extends BaseObject<DynamicMagazine>{
	public String mid;
	public String dtime;
	public String click;
	public String title;
	public String cover;
	public String browse;
	public String avatar;
	public String uid;
	public String nick;
	
	protected List<String> tag;
	protected List<Activity> activity;
	
	public String like;
	public String comment;
	public List<User> likes;
	public ArrayList<DynamicComment> comments;
	public String mtype;	//杂志类型

	public DynamicMagazine() {
		comments = new ArrayList<DynamicComment>();
	}
	
	@Override
	public DynamicMagazine JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid", "");
		dtime = optString(jsonObj, "dtime", "");
		click = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
		cover = optString(jsonObj, "cover", "");
		// These count fields fall back to "0" instead of an empty string, so a missing count still
		// holds a numeric string.
		browse = optString(jsonObj, "browse", "0");
		like = optString(jsonObj, "like", "0");
		comment = optString(jsonObj, "comment", "0");
		uid = optString(jsonObj, "uid", "");
		nick = optString(jsonObj, "nick", "");
		avatar = optString(jsonObj, "avatar", "");
		mtype = optString(jsonObj, "mtype", "");
		
		try {
			// When "likes" is missing, getJSONArray throws and likes becomes an empty list. When
			// it is present but empty, likes is not assigned and keeps its earlier value, which is
			// null on a new object.
			JSONArray mArray = jsonObj.getJSONArray("likes");
			if (mArray.length() > 0) {
				likes = new ArrayList<User>();
				for (int i = 0; i < mArray.length(); i ++) {
					likes.add(new User().JsonToObject(mArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			likes = new ArrayList<User>();
		}
		
		try {
			// Comments are appended to the list made in the constructor. If any element fails, the
			// whole list is replaced with an empty one, which drops the comments already parsed.
			JSONArray commensArray = jsonObj.getJSONArray("comments");
			if (commensArray.length() > 0) {
				for (int i = 0; i < commensArray.length(); i ++){
					comments.add(new DynamicComment().JsonToObject(commensArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			comments = new ArrayList<DynamicComment>();
		}

		try {
			JSONArray tagOb = jsonObj.getJSONArray("tag");
			if(tagOb != null && tagOb.length() > 0) {
				tag = new ArrayList<String>();
				for (int i = 0; i < tagOb.length(); i++) {
					tag.add(tagOb.getString(i));
				}
			}
		} catch (Exception e) {
			tag = new ArrayList<String>();
		}
		try {
			JSONArray actArray = jsonObj.getJSONArray("activity");
			if(actArray != null && actArray.length() > 0) {
				activity = new ArrayList<Activity>();
				for (int i = 0; i < actArray.length(); i++) {
					// Each activity element is turned back into JSON text, and Gson maps it onto
					// Activity's fields.
					activity.add(new Gson().fromJson(actArray.get(i).toString(), Activity.class));
				}
			}
		} catch (Exception e) {
			activity = new ArrayList<Activity>();
		}
		return this;
	}

}
