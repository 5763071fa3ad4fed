/*
 * Parses one magazine card with its author, starting from the empty strings and zero counts set in
 * the constructor. It implements Serializable with a fixed serialVersionUID, so instances can be
 * written out and read back as long as the set of fields stays compatible.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class MineUserVmook extends BaseObject<MineUserVmook> implements Serializable{
	private static final long serialVersionUID = 1L;
	public String mid;
	public String murl;
	public String title;
    public String coverURL;
    public String date;
    public int browse;
    public int like;
    public int comment;
    //作者资料
    public String nick;
    public String avatarURL;
    public String uid;
    
    
    public MineUserVmook(){
    	mid = "";
    	murl = "";
    	title = "";
    	coverURL = "";
    	date = "";
    	browse = 0;
    	like = 0;
    	comment = 0;
    	nick = "";
    	avatarURL = "";
    	uid = "";
    }


	@Override
	public MineUserVmook JsonToObject(JSONObject jsonObj) {
		mid = optString(jsonObj, "mid", "");
		// The magazine link comes from the "click" key, the cover from "cover" and the author
		// avatar from "avatar".
		murl = optString(jsonObj, "click", "");
		title = optString(jsonObj, "title", "");
    	coverURL = optString(jsonObj, "cover", "");
    	date = optString(jsonObj, "date", "");
    	browse = optInt(jsonObj, "browse", 0);
    	like = optInt(jsonObj, "like", 0);
    	comment = optInt(jsonObj, "comment", 0);
    	nick = optString(jsonObj, "nick", "");
    	avatarURL = optString(jsonObj, "avatar", "");
    	uid = optString(jsonObj, "uid", "");
		return this;
	}
}
