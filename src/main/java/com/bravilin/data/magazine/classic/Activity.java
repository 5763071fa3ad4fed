/*
 * Serializable holder for an event's id and name, set by the setters or by Gson. Only the name can
 * be read back.
 */
package com.bravilin.data.magazine.classic;

import java.io.Serializable;

/**
 * An event (activity tag) attached to a published magazine; filled by Gson from the magazine JSON,
 * so the field names are the JSON keys.
 */
public class Activity implements Serializable {

	private static final long serialVersionUID = 6920931487135523049L;

	private String aid;
	private String aname;

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

}
