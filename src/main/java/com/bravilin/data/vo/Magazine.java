/*
 * Editable magazine model that keeps an ordered page list in which each page's index matches its
 * position. addPage appends using the current size as the index. insertPage and removePage shift
 * the later pages and renumber them. JsonToObject rebuilds pages from JSON by appending each one
 * through addPage, so the same numbering applies.
 */
package com.bravilin.data.vo;

import com.bravilin.data.magazine.PageData;
import com.bravilin.data.magazine.classic.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Magazine extends BaseObject<Magazine> implements Serializable {
	private static final long serialVersionUID = 5485477488787524543L;
	
	private String style;
	/**
	 * tag and activity start as empty lists that JsonToObject never fills, so they stay empty
	 * unless replaced through their setters.
	 */
	private List<String> tag = new ArrayList<String> ();
	private List<Activity> activity = new ArrayList<Activity> ();
	private String title;
	private String appVersion;
	private String bgMusic;
	private String mid;
	private String cover;
	/**
	 * A LinkedList makes insertion and removal cheap, but getPage must walk the list, so a lookup
	 * costs time in proportion to its position.
	 */
	private List<Page> pages = new LinkedList<Page>();
	
	/**
	 * style starts as null; only setStyle assigns it.
	 */
	public Magazine() {
		this.style = null;
	}
	
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public List<String> getTag() {
		return tag;
	}
	public void setTag(List<String> tag) {
		this.tag = tag;
	}
	public List<Activity> getActivity() {
		return activity;
	}
	public void setActivity(List<Activity> activity) {
		this.activity = activity;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getBgMusic() {
		return bgMusic;
	}
	public void setBgMusic(String bgMusic) {
		this.bgMusic = bgMusic;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * Returns the live list, so changes made through it skip the index renumbering that the page
	 * methods do.
	 */
	public List<Page> getPages() {
		return pages;
	}
	
	/**
	 * Copies the PageData fields into a new Page, mapping cover to thumbnail. The index is the
	 * size before appending, so with three pages the new one gets index 3. Null input returns null
	 * and adds nothing.
	 */
	public Page addPage(PageData pagedata) {
		if (pagedata == null) {
			return null;
		}
		
		Page pageObj = new Page();
		pageObj.setName(pagedata.name);
		pageObj.setThumbnail(pagedata.cover);
		pageObj.setFootbg(pagedata.footbg);
		pageObj.setAnimation(pagedata.animation);
		pageObj.setBgcolor(pagedata.bgcolor);
		pageObj.setBgimage(pagedata.bgimage);
		pageObj.setFootfg(pagedata.footfg);
		pageObj.setIndex(pages.size());
		pageObj.setPagestyle(pagedata.pagestyle);
		pageObj.setPagetype(pagedata.pagetype);
		pageObj.setTumo(pagedata.tumo);
		
		// Picture, paragraph and shape lists are passed on only when present. The picture and
		// paragraph setters also receive the new page itself.
		if(pagedata.pictureDataList!=null){
			pageObj.setPicture(pagedata.pictureDataList, pageObj);
		}
		if(pagedata.paragraphDataList!=null){
			pageObj.setParagraph(pagedata.paragraphDataList, pageObj);
		}
		if(pagedata.shapeDataList!=null){
			pageObj.setShape(pagedata.shapeDataList);
		}
		pages.add(pageObj);
		return pageObj;
	}
	
	public Page addPage(Page page) {
		if (page == null) {
			return null;
		}
		page.setIndex(pages.size());
		pages.add(page);
		return page;
	}
	
	/**
	 * position may equal the size, which appends. With pages at 0, 1 and 2, inserting at 1 gives
	 * the new page index 1 and renumbers the old pages 1 and 2 to 2 and 3. A rejected call returns
	 * false, not null.
	 */
	public boolean insertPage(int position, PageData pagedata) {
		if (pagedata == null || position < 0 || position > pages.size()) {
			return false;
		}
		Page pageObj = new Page();
		pageObj.setName(pagedata.name);
		pageObj.setThumbnail(pagedata.cover);
		pageObj.setFootbg(pagedata.footbg);
		pageObj.setAnimation(pagedata.animation);
		pageObj.setBgcolor(pagedata.bgcolor);
		pageObj.setBgimage(pagedata.bgimage);
		pageObj.setFootfg(pagedata.footfg);
		pageObj.setIndex(position);
		pageObj.setPagestyle(pagedata.pagestyle);
		pageObj.setPagetype(pagedata.pagetype);
		pageObj.setTumo(pagedata.tumo);
		
		if(pagedata.pictureDataList!=null){
			pageObj.setPicture(pagedata.pictureDataList, pageObj);
		}
		if(pagedata.paragraphDataList!=null){
			pageObj.setParagraph(pagedata.paragraphDataList, pageObj);
		}
		if(pagedata.shapeDataList!=null){
			pageObj.setShape(pagedata.shapeDataList);
		}
		pages.add(position, pageObj);
		// Only the pages after the insertion point move, so renumbering starts at position+1.
		for (int i = position+1; i < pages.size(); ++i) {
			pages.get(i).setIndex(i);
		}
		return true;
	}
	
	/**
	 * Same bounds and renumbering as the PageData overload, but it stores the given Page object
	 * and returns it, or null when rejected.
	 */
	public Page insertPage(int position, Page page) {
		if (page == null) {
			return null;
		}
		if (position < 0 || position > pages.size()) {
			return null;
		}
		page.setIndex(position);
		pages.add(position, page);
		for (int i = position+1; i < pages.size(); ++i) {
			pages.get(i).setIndex(i);
		}
		return page;
	}
	
	/**
	 * Removing position 0 from three pages returns the old first page and renumbers the remaining
	 * two as 0 and 1.
	 */
	public Page removePage(int position) {
		if (position < 0 || position >= pages.size()) {
			return null;
		}
		Page page = pages.remove(position);
		for (int i = position; i < pages.size(); ++i) {
			pages.get(i).setIndex(i);
		}
		return page;
	}
	
	public Page getPage(int position) {
		if (position < 0 || position >= pages.size()) {
			return null;
		}
		return pages.get(position);
	}
	
	/**
	 * Replaces the page in place without calling setIndex, so the new page keeps whatever index it
	 * already had.
	 */
	public boolean setPage(int position, Page page) {
		if (position < 0 || position >= pages.size()) {
			return false;
		}
		pages.set(position, page);
		return true;
	}

	/**
	 * Reads title, bgMusic, cover and appVersion, but not style, mid, tag or activity. pages is
	 * required, because getJSONArray throws when it is missing.
	 */
	@Override
	public Magazine JsonToObject(JSONObject jsonObj) throws Exception {
		title = optString(jsonObj, "title", "");
		bgMusic = optString(jsonObj, "bgMusic", "");
		cover = optString(jsonObj, "cover", "");
		appVersion = optString(jsonObj, "appVersion", "");
		
		JSONArray pagesObj = jsonObj.getJSONArray("pages");
		if (pagesObj != null && pagesObj.length() > 0) {
			for(int i = 0; i < pagesObj.length(); i ++) {
				Page p = new Page().JsonToObject(pagesObj.getJSONObject(i));
				// addPage numbers each page after any pages already held, so calling this on a
				// non-empty magazine adds to the existing pages instead of replacing them.
				addPage(p);
			}
		}
		return this;
	}
}
