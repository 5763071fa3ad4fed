/*
 * Serializable page of a classic magazine: picture address and caption. Gson fills it by field
 * name, so renaming a field breaks parsing.
 */
package com.bravilin.data.magazine.classic;

import java.io.Serializable;

/**
 * One page of a classic magazine: the picture and its caption (HTML). Filled by Gson in
 * MagazineClassic.JsonToObject, so the field names are the JSON keys.
 */
public class MagazinePage implements Serializable {

	private static final long serialVersionUID = -6385108916247113250L;

	private String url;
	/**
	 * Holds HTML markup rather than plain text.
	 */
	private String description;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
