/*
 * Reads an album call's result and message from the "result" and "txt_msg" keys, each falling back
 * to an empty string; the constructor starts both fields empty.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class MineUserVmookAlbum_OprRlt extends BaseObject<MineUserVmookAlbum_OprRlt>{
	public String result;
	public String txt_msg;
	
	public MineUserVmookAlbum_OprRlt(){
		result = "";
		txt_msg = "";
	}

	@Override
	public MineUserVmookAlbum_OprRlt JsonToObject(JSONObject jsonObj) {
		result = optString(jsonObj, "result", "");
		txt_msg = optString(jsonObj, "txt_msg", "");
		
		return this;
	}
	
	
}
