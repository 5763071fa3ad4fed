/*
 * Plain getter and setter pairs with no checks, so a null passed to a setter replaces the empty
 * default.
 */
package com.lz.share;

/**
 * One upstream access point of the card's repeater mode: SSID, password, security type and psk.
 * The strings start empty, so an unused slot still builds a valid sconfig request.
 */
public class StationInfo {

	private String ssid = "";
	private String password = "";
	private String type = "";
	/**
	 * Stays 0 until setPsk is called.
	 */
	private int psk = 0;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 加密方式，如 WPA2、NONE
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPsk() {
		return psk;
	}

	public void setPsk(int psk) {
		this.psk = psk;
	}
}
