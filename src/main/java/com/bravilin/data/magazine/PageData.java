/*
 * Stores one page as a row of the page table, together with the picture, paragraph and shape
 * elements placed on it. Each element kind is held in two forms: a JSON string column for the
 * database and a list of parsed objects for use in memory. JsonToObject fills the scalar fields,
 * the three strings and the three lists from a JSON object. After a database load, jsonToArray
 * rebuilds the lists from the stored strings. getUpdate copies another page's state, both forms
 * included, onto this one.
 */
package com.bravilin.data.magazine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bravilin.data.vo.BaseObject;
import com.bravilin.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * １ページのJSONを格納するクラス
 * 
 */
@DatabaseTable(tableName = "page")
public class PageData extends BaseObject<PageData> implements Serializable {

	private static final long serialVersionUID = -7012038076689308480L;
	@DatabaseField(id = true, columnName = "pid")
	public String pid;
	@DatabaseField
	public String version;
	@DatabaseField
	public String cover;
	@DatabaseField
	public String name;
	@DatabaseField
	public int pagetype;
	@DatabaseField
	public int pagestyle;
	@DatabaseField
	public String footfg;
	@DatabaseField
	public String footbg;
	@DatabaseField
	public String tumo;
	@DatabaseField
	public int animation;
	@DatabaseField
	public String bgcolor;
	@DatabaseField
	public String bgimage;
	@DatabaseField
	public String category;
	@DatabaseField
	public int seq;

	/** JSONの画像データを格納する配列 */
	public List<PictureData> pictureDataList = new ArrayList<PictureData>();
	/** JSONのテキストデータを格納する配列 */
	public List<ParagraphData> paragraphDataList = new ArrayList<ParagraphData>();
	/** JSONの図形データを格納する配列 */
	public List<ShapeData> shapeDataList = new ArrayList<ShapeData>();

	/** 画像データが含まれているJSON */
	@DatabaseField(columnName = "picturejson")
	public String pictureDataListJson;
	/** テキストデータが含まれているJSON */
	@DatabaseField(columnName = "paragraphjson")
	public String paragraphDataListJson;
	/** 図形データが含まれているJSON */
	@DatabaseField(columnName = "shapejson")
	public String shapeDataListJson;

	@Override
	public PageData JsonToObject(JSONObject json) {
		try {
			// The scalar fields are set before any array is read, so a later failure leaves them
			// filled in on an object that is never returned.
			pid = optString(json, "pid", "");
			version = optString(json, "version", "");
			cover = optString(json, "cover", "");
			name = optString(json, "name", "");
			pagetype = optInt(json, "pagetype", 0);
			pagestyle = optInt(json, "pagestyle", 0);
			footfg = optString(json, "footfg", "");
			footbg = optString(json, "footbg", "");
			tumo = optString(json, "tumo", "");
			animation = optInt(json, "animation", 0);
			bgcolor = optString(json, "bgcolor", "");
			bgimage = optString(json, "bgimage", "");
			category = optString(json, "category", "");
			seq = optInt(json, "seq", 0);

			// The picture, paragraph and shape arrays are all required. getJSONArray throws when
			// one is missing, and the catch returns null, while lists filled before that point
			// keep their entries.
			JSONArray jsonArray = json.getJSONArray("picture");
			// The array text is kept for the picturejson column so jsonToArray can rebuild the
			// list after a database load. The paragraph and shape arrays below follow the same
			// pattern.
			pictureDataListJson = jsonArray.toString();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// PictureData.JsonToObject returns the object itself, so every array item adds
				// exactly one entry.
				pictureDataList.add(new PictureData().JsonToObject(jsonObject));
			}

			JSONArray jsonArray1 = json.getJSONArray("paragraph");
			paragraphDataListJson = jsonArray1.toString();
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jsonObject = jsonArray1.getJSONObject(i);
				paragraphDataList.add(new ParagraphData()
						.JsonToObject(jsonObject));
			}

			JSONArray jsonArray2 = json.getJSONArray("shape");
			shapeDataListJson = jsonArray2.toString();
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jsonObject = jsonArray2.getJSONObject(i);
				shapeDataList.add(new ShapeData().JsonToObject(jsonObject));
			}
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
		return this;
	}

	/**
	 * DBに格納されているJSONをPictureData、ParagraphData、ShapeDataに変換して各list変数に格納
	 */
	public void jsonToArray() {
		// The order matters because one try covers all three calls. A JSONException in the picture
		// JSON skips the paragraph and shape lists, and one in the paragraph JSON skips the
		// shapes. Lists filled before the failure keep their items.
		try {
			pictureJsonToArray();
			paragraphJsonToArray();
			shapeJsonToArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void pictureJsonToArray() throws JSONException {
		// A null or empty string means no pictures were stored. Items are appended without
		// clearing the list, so calling this again duplicates them.
		if (pictureDataListJson != null && pictureDataListJson.length() > 0) {
			JSONArray pictureArray = new JSONArray(pictureDataListJson);
			for (int i = 0; i < pictureArray.length(); i++) {
				JSONObject jsonObject = pictureArray.getJSONObject(i);
				pictureDataList.add(new PictureData().JsonToObject(jsonObject));
			}
		}
	}

	private void paragraphJsonToArray() throws JSONException {
		// This follows the same rules as pictureJsonToArray: a null or empty string is skipped,
		// and items are appended to the existing list.
		if (paragraphDataListJson != null && paragraphDataListJson.length() > 0) {
			JSONArray paragraphArray = new JSONArray(paragraphDataListJson);
			for (int i = 0; i < paragraphArray.length(); i++) {
				JSONObject jsonObject = paragraphArray.getJSONObject(i);
				paragraphDataList
						.add(new ParagraphData().JsonToObject(jsonObject));
			}
		}
	}

	private void shapeJsonToArray() throws JSONException {
		// This follows the same rules as pictureJsonToArray: a null or empty string is skipped,
		// and items are appended to the existing list.
		if (shapeDataListJson != null && shapeDataListJson.length() > 0) {
			JSONArray shapeArray = new JSONArray(shapeDataListJson);
			for (int i = 0; i < shapeArray.length(); i++) {
				JSONObject jsonObject = shapeArray.getJSONObject(i);
				shapeDataList.add(new ShapeData().JsonToObject(jsonObject));
			}
		}
	}

	/**
	 * 取得したページのデータを変数に代入
	 * 
	 * @param page
	 *            ページのデータ
	 */
	public void getUpdate(PageData page) {
		this.pid = page.pid;
		this.version = page.version;
		this.cover = page.cover;
		this.name = page.name;
		this.pagetype = page.pagetype;
		this.pagestyle = page.pagestyle;
		this.footfg = page.footfg;
		this.footbg = page.footbg;
		this.tumo = page.tumo;
		this.animation = page.animation;
		this.bgcolor = page.bgcolor;
		this.bgimage = page.bgimage;
		this.category = page.category;
		this.seq = page.seq;
		// The JSON strings and the lists are copied together, so the stored form and the parsed
		// form stay in step.
		this.pictureDataListJson = page.pictureDataListJson;
		this.paragraphDataListJson = page.paragraphDataListJson;
		this.shapeDataListJson = page.shapeDataListJson;
		// The three lists are assigned by reference, so this page and the source share them
		// afterwards.
		this.pictureDataList = page.pictureDataList;
		this.paragraphDataList = page.paragraphDataList;
		this.shapeDataList = page.shapeDataList;
	}

}
