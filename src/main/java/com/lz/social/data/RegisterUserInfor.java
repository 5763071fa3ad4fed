/*
 * Plain holder of a new account's details and an error text. The constructor sets every field to
 * an empty string, so no field starts null.
 */
package com.lz.social.data;

public class RegisterUserInfor {
	public String userid;
	public String username;
	public String nick;
	public String signature;
	public String auth_token;
	public String image_base;
	public String sex;
	public String type;
	public String error;
	
	public RegisterUserInfor(){
		userid = "";
		username = "";
		nick = "";
		signature = "";
		auth_token = "";
		image_base = ""; 
		sex = "";
		type = "";
		error = "";
	}
}
