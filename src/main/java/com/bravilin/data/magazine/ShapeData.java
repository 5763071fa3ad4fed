/*
 * Holds one shape element of a page, read from a JSON object with keys that match the field names.
 * PageData creates these objects while it walks its shape array. getCopy makes a separate shape
 * with the same values.
 */
package com.bravilin.data.magazine;

import com.bravilin.data.vo.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * JSONから<shape>のデータを格納するクラス
 * 
 * 
 */
public class ShapeData extends BaseObject<ShapeData> implements Serializable {

	private static final long serialVersionUID = 4674589982847867123L;
	/** 形の種類 */
	public int type;
	/** 円/四角形左上のX座標位置 */
	public String x1;
	/** 円/四角形左上のY座標位置 */
	public String y1;
	/** 短形幅 */
	public String w;
	/** 短形高さ */
	public String h;
	/** 円半径 */
	public String r;
	/**
	 * アルファ効果、エフコード（フェード %）
	 * <ul>
	 * <li>返信フォーム .. type = 16
	 * <ul>
	 * <li>0:デフォルトボタン <i>返信</i>
	 * <li>1:TwitterIcon
	 * <li>2:FacebookIcon
	 * </ul>
	 * </ul>
	 */
	public int style;
	/** 色 */
	public String color;
	/** 画面表示のタイミング */
	public String seq;
	/** お客様画面速度 */
	public String speed;
	/** 画像_Url */
	public String picture;

	/**
	 * Each of the eleven fields is read with a fallback. The geometry values, including the radius
	 * r, fall back to "0", the other strings fall back to "", and the numbers fall back to 0.
	 */
	@Override
	public ShapeData JsonToObject(JSONObject json) {
		type = optInt(json, "type", 0);
		x1 = optString(json, "x1", "0");
		y1 = optString(json, "y1", "0");
		w = optString(json, "w", "0");
		h = optString(json, "h", "0");
		r = optString(json, "r", "0");
		style = optInt(json, "style", 0);
		color = optString(json, "color", "");
		seq = optString(json, "seq", "");
		speed = optString(json, "speed", "");
		picture = optString(json, "picture", "");
		return this;
	}

	/**
	 * Copies all eleven fields into a new instance. The string values are shared references.
	 */
	public ShapeData getCopy() {
		ShapeData newShapeData = new ShapeData();
		newShapeData.type = this.type;
		newShapeData.x1 = this.x1;
		newShapeData.y1 = this.y1;
		newShapeData.w = this.w;
		newShapeData.h = this.h;
		newShapeData.r = this.r;
		newShapeData.style = this.style;
		newShapeData.color = this.color;
		newShapeData.seq = this.seq;
		newShapeData.speed = this.speed;
		newShapeData.picture = this.picture;
		return newShapeData;
	}

}
