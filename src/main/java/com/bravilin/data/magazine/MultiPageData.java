/*
 * Holds a group of pages as one row of the multipage table, keeping them in two forms: a raw JSON
 * string for the database and a list of parsed PageData objects for use in memory. JsonToObject
 * fills both forms from a JSON object. After a database load, jsonToArray rebuilds the list from
 * the stored string. getUpdate copies another instance's fields over this one.
 */
package com.bravilin.data.magazine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bravilin.data.vo.BaseObject;
import com.bravilin.util.LogUtils;
import com.bravilin.util.PageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 複数ページをまとめて管理できるクラス
 * 
 * 
 */
@DatabaseTable(tableName = "multipage")
public class MultiPageData extends BaseObject<MultiPageData> implements
		Serializable {

	private static final long serialVersionUID = 4481484335267060312L;
	@DatabaseField(id = true, columnName = "pid")
	public String pid;
	@DatabaseField
	public String version;
	@DatabaseField
	public String click;
	@DatabaseField
	public String title;
	@DatabaseField
	public String category;
	@DatabaseField
	public String cover;
	@DatabaseField
	public String bgmusic;
	@DatabaseField
	public int seq;
	/** DBに保存する用のJSON */
	@DatabaseField(columnName = "pagejson")
	public String pageDataJson;
	/** JSONの各ページの内容の配列 */
	public List<PageData> pageDataList = new ArrayList<PageData>();

	@Override
	public MultiPageData JsonToObject(JSONObject json) {
		try {
			pid = optString(json, "pid", "");
			version = optString(json, "version", "");
			click = optString(json, "click", "");
			title = optString(json, "title", "");
			category = optString(json, "category", "");
			cover = optString(json, "cover", "");
			bgmusic = optString(json, "bgmusic", "");
			seq = optInt(json, "seq", 0);

			// getJSONArray throws when "pages" is absent or is not an array. The catch then
			// returns null, even though the scalar fields above have already been set.
			JSONArray pageArray = json.getJSONArray("pages");
			// The raw array text is kept for the pagejson column, so jsonToArray can restore the
			// pages later.
			pageDataJson = pageArray.toString();
			for (int i = 0; i < pageArray.length(); i++) {
				JSONObject jsonObject = pageArray.getJSONObject(i);
				// A page whose own parsing fails comes back as null and is still added to the
				// list.
				pageDataList.add(new PageData().JsonToObject(jsonObject));
			}
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
		return this;
	}

	/**
	 * Pages are appended to the current list without clearing it, so a second call repeats every
	 * page. A null or empty pageDataJson leaves the list as it is.
	 */
	public void jsonToArray() {
		if (pageDataJson != null && pageDataJson.length() > 0) {
			JSONArray pageArray;
			try {
				pageArray = new JSONArray(pageDataJson);
				for (int i = 0; i < pageArray.length(); i++) {
					JSONObject jsonObject = pageArray.getJSONObject(i);
					pageDataList.add(new PageData().JsonToObject(jsonObject));
				}
			} catch (JSONException e) {

			}
			// This runs even after a parse error, on whatever pages were read before the failure.
			PageUtil.sortPageListInMultiPageBySeq(pageDataList);
		}
	}

	/**
	 * 取得した複数ページのデータを変数に代入
	 * 
	 * @param multiPage
	 *            複数ページのデータ
	 */
	public void getUpdate(MultiPageData multiPage) {
		this.pid = multiPage.pid;
		this.version = multiPage.version;
		this.click = multiPage.click;
		this.title = multiPage.title;
		this.category = multiPage.category;
		this.cover = multiPage.cover;
		this.bgmusic = multiPage.bgmusic;
		this.seq = multiPage.seq;
		this.pageDataJson = multiPage.pageDataJson;
		// Only the list reference is assigned, so both objects share one list after the call.
		this.pageDataList = multiPage.pageDataList;
	}

}
