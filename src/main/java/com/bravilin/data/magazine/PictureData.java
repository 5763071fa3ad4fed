/*
 * Holds one image element of a page, read from a JSON object with keys that match the field names.
 * PageData creates these objects while it walks its picture array. getCopy makes a separate
 * element from an existing one.
 */
package com.bravilin.data.magazine;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.data.vo.Page;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * JSONから<picture>のデータを格納するクラス
 * 
 * 
 */
public class PictureData extends BaseObject<PictureData> implements Serializable {

	private static final long serialVersionUID = -2286773379065963051L;
	/** 区分 */
	public int type;
	/** 画像_Url */
	public String url;
	/** 位置 */
	public String x1;
	/** 位置 */
	public String y1;
	/** 位置 */
	public String w;
	/** 位置 */
	public String h;
	/** アルファ効果、エフコード（フェード %） */
	public int style;
	/** 枠の太さ */
	public int bw;
	/** 枠の色 */
	public String bc;
	/** 画面表示seq */
	public String seq;
	/** お客様画面速度 */
	public String speed;
	/** 回転角度 */
	public int degree;
	/** モーフィングインデックス */
	public transient Page page;
	/** 回転後の画像 */
	public String degreeImgUrl;

	/**
	 * degreeImgUrl and page are not read from JSON, so they keep whatever values they already had.
	 * Position and size pass "0" as their fallback.
	 */
	@Override
	public PictureData JsonToObject(JSONObject json) {
		type = optInt(json, "type", 0);
		url = optString(json, "url", "");
		x1 = optString(json, "x1", "0");
		y1 = optString(json, "y1", "0");
		w = optString(json, "w", "0");
		h = optString(json, "h", "0");
		style = optInt(json, "style", 0);
		bw = optInt(json, "bw", 0);
		bc = optString(json, "bc", "");
		seq = optString(json, "seq", "");
		speed = optString(json, "speed", "");
		degree = optInt(json, "degree", 0);
		return this;
	}
	
	/**
	 * Copies the twelve JSON-backed fields into a new instance. degreeImgUrl and page are not
	 * copied and stay null in the result.
	 */
	public PictureData getCopy(){		
		PictureData newPayagraph = new PictureData();
		newPayagraph.type = this.type;
		newPayagraph.url = this.url;
		newPayagraph.x1 = this.x1;
		newPayagraph.y1 = this.y1;
		newPayagraph.w = this.w;
		newPayagraph.h = this.h;
		newPayagraph.style = this.style;
		newPayagraph.bw = this.bw;
		newPayagraph.bc = this.bc;
		newPayagraph.seq = this.seq;
		newPayagraph.speed = this.speed;
		newPayagraph.degree = this.degree;
		return newPayagraph;
	}

}
