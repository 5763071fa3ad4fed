/*
 * Holds one fan's id, relation status, nick and avatar address, each starting empty or zero.
 */
package com.lz.social.data;

public class MineUserFans {
	public String userid;
    public int status;
    public String nick;
    public String avatarURL;
    
    public MineUserFans(){
    	userid = "";
    	status = 0;
    	nick = "";
    	avatarURL = "";
    }
}
