/*
 * Plain bean holding one device's Wi-Fi settings as filled in by EZDeviceHandler. It keeps the
 * device's own SSID, auth, password, channel and MAC, a work mode, up to three repeater networks
 * (each with name, password and type) and the SSID it is connected to as a station.
 */
package com.lz.share;

public class EZDevice {
	private String ssid;
	private String auth;
	private String password;
	private int chanel;
	private String mac;
	/**
	 * Starts at 1 and is overwritten by the number in the repeater element.
	 */
	private int workmode=1;
	/**
	 * Repeater slots start as empty strings, so unfilled slots read back as non-null. Slot 1 comes
	 * from repeater_ap1, repeater_pwd1 and repeater_ty1, and likewise for 2 and 3.
	 */
	private String ap1="";
	private String pwd1="";
	private String type1="";
	private String ap2="";
	private String pwd2="";
	private String type2="";
	private String ap3="";
	private String pwd3="";
	private String type3="";
	/**
	 * Package-private, unlike the other fields; filled from the wanstat element.
	 */
	String connSSID="";//connect station ssid
	public String getSSID() {
		return ssid;
	}
	public void setSSID(String ssid) {
		this.ssid = ssid;
	}
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	/**
	 * The accessor pair is named Pass but stores the password field, which stays null until set.
	 */
	public String getPass() {
		return password;
	}
	public void setPass(String pass) {
		this.password = pass;
	}
	public int getChanel() {
		return chanel;
	}
	public void setChanel(int chanel) {
		this.chanel = chanel;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getWorkmode() {
		return workmode;
	}
	public void setWorkmode(int workmode) {
		this.workmode = workmode;
	}
	public String getAp1() {
		return ap1;
	}
	public void setAp1(String ap1) {
		this.ap1 = ap1;
	}
	public String getPwd1() {
		return pwd1;
	}
	public void setPwd1(String pwd1) {
		this.pwd1 = pwd1;
	}
	public String getType1() {
		return type1;
	}
	public void setType1(String type1) {
		this.type1 = type1;
	}
	public String getAp2() {
		return ap2;
	}
	public void setAp2(String ap2) {
		this.ap2 = ap2;
	}
	public String getPwd2() {
		return pwd2;
	}
	public void setPwd2(String pwd2) {
		this.pwd2 = pwd2;
	}
	public String getType2() {
		return type2;
	}
	public void setType2(String type2) {
		this.type2 = type2;
	}
	public String getAp3() {
		return ap3;
	}
	public void setAp3(String ap3) {
		this.ap3 = ap3;
	}
	public String getPwd3() {
		return pwd3;
	}
	public void setPwd3(String pwd3) {
		this.pwd3 = pwd3;
	}
	public String getType3() {
		return type3;
	}
	public void setType3(String type3) {
		this.type3 = type3;
	}
	public String getConnSSID() {
		return connSSID;
	}
	public void setConnSSID(String connSSID) {
		this.connSSID = connSSID;
	}
}
