/*
 * Plain holder of a signed-in user's details, version update fields and an error text. The
 * constructor sets every field to an empty string, so no field starts null.
 */
package com.lz.social.data;

public class LoginUserInfor {
	public String userid;
	public String username;
	public String nick;
	public String signature;
	public String auth_token;
	public String image_base;
	public String avatar;
	public String new_version;
	public String release_note;
	public String download_url;
	public String sex;
	public String type;
	public String background;	//背景图片地址
	public String error;
	
	public LoginUserInfor(){
		userid = "";
		username = "";
		nick = "";
		signature = "";
		auth_token = "";
		image_base = ""; 
		avatar = "";
		new_version = "";
		release_note = "";
		download_url = "";
		sex = "";
		type = "";
		background = "";
		error = "";
	}
}
