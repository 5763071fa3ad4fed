/*
 * A plain mutable holder with getters and setters and no logic of its own; every field stays null
 * or 0 until its setter runs.
 */
package com.lz.imageview.download;

import java.io.File;

/**
 * One download from the card to the phone, as queued by DownloadService and stored by
 * FileService: where it comes from (imgURL, thumbURL, card mac), what it is (name, size, create
 * time), where it goes (filedir), how far it got (position) and its status.
 */
public class DownloadTask {

	/**
	 * URLs are stored exactly as given; nothing here builds or checks them.
	 */
	private String imgURL;
	private String name;
	/**
	 * size and position are int, so byte counts top out at Integer.MAX_VALUE, about 2 GB.
	 */
	private int size;
	private String createTime;
	private String thumbURL;
	private String mac;
	/**
	 * 已下载的字节数
	 */
	private int position;
	private int status;
	private File filedir;

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	/**
	 * 文件来源卡的mac
	 */
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 下载保存的文件夹
	 */
	public File getFiledir() {
		return filedir;
	}

	public void setFiledir(File filedir) {
		this.filedir = filedir;
	}
}
