/*
 * Holds one followed user's id, relation status, nick and avatar address, each starting empty or
 * zero.
 */
package com.lz.social.data;

public class MineUserFocus {
	public String userid;
    public int status;
    public String nick;
    public String avatarURL;
    
    public MineUserFocus(){
    	userid = "";
    	status = 0;
    	nick = "";
    	avatarURL = "";
    }
}
