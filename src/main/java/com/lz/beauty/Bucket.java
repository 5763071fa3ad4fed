/*
 * Serializable holder for one album folder: its name, its path and an image list that callers fill
 * through getImages(), with an image count kept apart from that list.
 */
package com.lz.beauty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹（MediaStore的bucket）及其图片，最新的在前
 */
public class Bucket implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/** 文件夹路径，以"/"结尾 */
	private String path;
	private List<Images> images = new ArrayList<Images>();
	/**
	 * Set only through setImageCount; nothing in this class ties it to images.size().
	 */
	private int imageCount;

	public Bucket(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public List<Images> getImages() {
		return images;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
}
