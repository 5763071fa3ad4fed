/*
 * Plain holder of one friend's ids, avatar URL, nickname and ret.
 */
package com.lz.social.data;

public class MineSNSFriends {
	
	public String	bravilin_account	= "";
	public String	weibo_id		= "";
	public String	avatarURL		= "";
	public String	nickname		= "";
	public int	ret                 = 0;
}
