/*
 * Serializable record for one card file: its type, size, name, creation time, thumbnail and image
 * URLs, and source MAC. Strings start as empty strings and size as zero, and the SAX handlers fill
 * it piece by piece.
 */
package com.lz.share;

import android.annotation.SuppressLint;

import java.io.Serializable;

@SuppressLint("DefaultLocale")
public class EZFile implements Serializable{

	private static final long serialVersionUID = 1L;
	private int type;
	private long size = 0;
	private String name = "";
	private String createTime = "";
	private String photoURI = "";
	private String shareMac ="";
	private String thumbURI = "";
	
	/**
	 * 当前文件的类型
	 */
	public Integer getType() {
		// The int field is boxed on return, so callers receive an Integer that is never null.
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * 获取当前文件的大小
	 */
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * 获取当前文件的名称
	 */
	
	public String getName() {
		return name;
	}
	/**
	 * 文件名称后缀的大小写统一为小写 如：filename.JPG-->filename.jpg
	 */
	public void setName(String name) {
		// Lower-cases only the last dot segment, e.g. "IMG.001.JPG" becomes "IMG.001.jpg": inner
		// dots are kept. A null name throws.
		String names[] = name.split("\\.");
		String newname = "";
		// A name with no dot, such as "README", is kept as is. So is "a.", because split drops the
		// trailing empty part and leaves one piece.
		if(names.length>1){
			for(int i=0;i<names.length;i++){
				if(i!=names.length-1)
					newname+=(i>0?".":"")+names[i];
				else 
					newname+="."+names[i].toLowerCase();
			}
		}else newname = name;
		this.name = newname;
	}
	/**
	 * 获取当前文件的创建时间
	 */
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String time) {
		this.createTime = time;
	}
	/**
	 * 当前文件的缩略图url路径
	 */
	public void setThumbURL(String uri){
		thumbURI = uri;
	}
	
	public String getThumbURL(){
		return thumbURI;
	}
	/**
	 * 图片文件的拉取路径
	 */
	public void setImgURL(String uri){
		photoURI = uri;
	}
	
	public String getImgURL(){
		return photoURI ;
	}
	/**文件的source mac */
	public void setMac(String mac){
		shareMac = mac;
	}
	public String getMac(){
		return shareMac;
	}
	
	
}
