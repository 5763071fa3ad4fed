/*
 * Plain holder of one favorited magazine together with its author's nick, avatar and id. Its
 * strings start empty and its three counts start at 0.
 */
package com.lz.social.data;

public class MineUserFavorite {
	public String mid;
	public String murl;
	public String title;
    public String coverURL;
    public String nick;
    public String avatarURL;
    public String date;
    public String uid;
    public int browse;
    public int like;
    public int comment;
    
    public MineUserFavorite(){
    	mid = "";
    	murl = "";
    	title = "";
    	coverURL = "";
    	nick = "";
    	avatarURL = "";
    	date = "";
    	uid = "";
    	browse = 0;
    	like = 0;
    	comment = 0;
    }
}
