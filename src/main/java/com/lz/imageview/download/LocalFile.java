/*
 * Holds a snapshot of one local file's name, size, modification time and path, plus a numeric
 * index id derived from the path.
 */
package com.lz.imageview.download;

import android.net.Uri;

import com.lz.imageview.AppUtil;

import java.io.File;

public class LocalFile {
	private int type;

	private Uri uri = null;

	/**
	 * 文件夹路径或则文件完整路径
	 */
	private File file;
	private String name;
	private long filesize;
	private long lastModifyTime;
	private String path;

	/**
	 * Stays -1 until setFile derives it from the path with AppUtil.Crc64Long.
	 */
	long indexId = -1;

	/**
	 * 是否有缓存图片
	 */
	boolean hasCacheImage = false;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Uri getUri() {
		return uri;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		// Values are captured once, so later changes on disk show only after setFile is called
		// again.
		this.file = file;
		name = file.getName();
		filesize = file.length();
		lastModifyTime = file.lastModified();
		path = file.getPath();
		indexId = AppUtil.Crc64Long(path);
	}

	public void setHasCacheImage(boolean hasCacheImage) {
		this.hasCacheImage = hasCacheImage;
	}

	public boolean isHasCacheImage() {
		return hasCacheImage;
	}

	public String getName() {
		return name;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public String getPath() {
		return path;
	}

	public void delete() {
		// The result of delete is ignored and the cached fields keep their values.
		file.delete();
	}

	public long getIndexId() {
		return indexId;
	}
}
