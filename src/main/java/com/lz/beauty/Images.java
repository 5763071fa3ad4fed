/*
 * Serializable value holder for one MediaStore image row; it is filled by setters and read through
 * get_id and get_data.
 */
package com.lz.beauty;

import java.io.Serializable;

/**
 * 系统媒体库中的一张图片，字段与MediaStore.Images的列同名
 */
public class Images implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _id;
	private String _data;
	private String _display_name;
	/**
	 * Read with getInt, so the size is held as an int.
	 */
	private int _size;
	/**
	 * DATE_ADDED and DATE_MODIFIED values as MediaStore stores them, in seconds since the epoch.
	 */
	private long date_added;
	private long date_modified;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String _data) {
		this._data = _data;
	}

	public void set_display_name(String _display_name) {
		this._display_name = _display_name;
	}

	public void set_size(int _size) {
		this._size = _size;
	}

	public void setDate_added(long date_added) {
		this.date_added = date_added;
	}

	public void setDate_modified(long date_modified) {
		this.date_modified = date_modified;
	}
}
