/*
 * Serializable cover picture address plus its caption. Gson fills it by field name, so renaming
 * url or description breaks parsing.
 */
package com.bravilin.data.magazine.classic;

import java.io.Serializable;

/**
 * The cover picture of a classic magazine and its caption (HTML); held by MagazineCover as "img"
 * and filled by Gson, so the field names are the JSON keys.
 */
public class MagazineCoverImage implements Serializable {

	private static final long serialVersionUID = 1906238651462351107L;

	private String url;
	/**
	 * Holds HTML markup, so it must be rendered as HTML, not shown as plain text.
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
