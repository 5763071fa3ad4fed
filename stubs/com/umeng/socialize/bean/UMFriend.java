/*
 * Stand-in for the UMeng social SDK, which no registry serves: a friend on a platform account.
 */
package com.umeng.socialize.bean;

public class UMFriend {
	private final String fid;
	private final String name;
	private final String icon;

	public UMFriend(String fid, String name, String icon) {
		this.fid = fid;
		this.name = name;
		this.icon = icon;
	}

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
