/*
 * Plain data holder. Its only logic is getEncodePath, which percent-encodes the path for use as a
 * request parameter.
 */
package com.lz.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One folder on the card, built by EZFolderHandler: its name, path, file count and type, and
 * whether it holds files not seen yet. Name and path start empty, not null.
 */
public class EZFolder {

	private String name = "";
	private String path = "";
	private int count = 0;
	private int type = 0;
	private boolean haveNew = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 文件夹路径的URL编码，用于pdclient.cgi的folderDir参数
	 */
	public String getEncodePath() throws UnsupportedEncodingException {
		// Form-style encoding: "/DCIM/100 A" becomes "%2FDCIM%2F100+A", with slashes escaped and a
		// space as +. UTF-8 is a standard charset, so the declared exception does not occur with
		// this name.
		return URLEncoder.encode(path, "UTF-8");
	}

	/**
	 * 文件夹中的文件个数
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 是否有新文件
	 */
	public boolean isHaveNew() {
		return haveNew;
	}

	public void setHaveNew(boolean haveNew) {
		this.haveNew = haveNew;
	}
}
