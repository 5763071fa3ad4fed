/*
 * Holds the result, message and error text of an album magazine call, all starting empty.
 */
package com.lz.social.data;

public class MineUserAlbumVmook_OprRlt {
	public String result;
	public String txt_msg;
	public String error;
	
	public MineUserAlbumVmook_OprRlt(){
		result = "";
		txt_msg = "";
		error = "";
	}
}
