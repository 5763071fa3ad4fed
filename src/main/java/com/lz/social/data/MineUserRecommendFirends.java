/*
 * Parses one recommended friend from a third-party contact list: the user, the source network type
 * and the nickname on that network. checked starts true and is not read from JSON, so each new
 * entry starts selected.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;

import org.json.JSONObject;

public class MineUserRecommendFirends extends BaseObject<MineUserRecommendFirends>{
	//返回类型
	//未操作
	public static final int RET_NONE = 0;
	//以完成
	public static final int RET_DONE = 1;
	
	//第三方类型
	//微信
	public static final int TYPE_WEIXIN  = 10;
	//QQ
	public static final int TYPE_QQ	= 20;		
	//新浪
	public static final int TYPE_SINA = 30;
	//途得
	public static final int TYPE_BRAVILIN = 40;
	//商家
	public static final int TYPE_BUSSINESS = 50;
	//e族分享
	public static final int TYPE_EZSHARE = 60;
	
	//用户ID
	public String userid = "";
	//用户昵称
	public String nick = "";
	//用户头像
	public String avatarURL = "";
	//第三方类型
	public int type = 0;
	//第三方账户昵称
	public String sns_nick = "";
	//是否选中
	public boolean checked = true;
	//是否操作关注
	public int ret = RET_NONE;
	
	@Override
	public MineUserRecommendFirends JsonToObject(JSONObject jsonObj) {
		userid = optString(jsonObj, "userid", "");
		nick = optString(jsonObj, "nick", "");
		avatarURL = optString(jsonObj, "avatar", "");
		// A missing type falls back to 0, which matches none of the TYPE_ constants.
		type = optInt(jsonObj, "type", 0);
		sns_nick = optString(jsonObj, "sns_nick", "");
		// ret is filled from the "relation" key, so a missing key gives RET_NONE, which is 0.
		ret = optInt(jsonObj, "relation", RET_NONE);
		
		return this;
	}

}
