/*
 * Plain holder of one magazine in a user album. Its strings start empty, and its browse, like and
 * comment counts start at 0.
 */
package com.lz.social.data;

public class MineUserAlbumVmook {
	public String mid;
	public String murl;
	public String title;
    public String coverURL;
    public String date;
    public int browse;
    public int like;
    public int comment;
    
    public MineUserAlbumVmook(){
    	mid = "";
    	murl = "";
    	title = "";
    	coverURL = "";
    	date = "";
    	browse = 0;
    	like = 0;
    	comment = 0;
    }
}
