/*
 * Holds one text element of a page, whose values come from a JSON object with keys that match the
 * field names. PageData creates these objects while it walks its paragraph array. getCopy builds a
 * separate element with the same values. The page field is never set by the code here.
 */
package com.bravilin.data.magazine;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.data.vo.Page;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * JSONから<text>のデータを格納するクラス
 * 
 * 
 */
public class ParagraphData extends BaseObject<ParagraphData> implements
		Serializable {

	private static final long serialVersionUID = 2918847244767426996L;
	// 移動文字タグ
	// リンク設定段落タグ
	// タイマータグ
	/** 文字 */
	public String txt;
	/** リンクアドレス */
	public String url1;
	/** 回転角度 */
	public int degree;
	/** 移動、縦書き行数 */
	public int rows;
	/** 文字数 */
	public int max;
	/** フォント */
	public String font;
	/** 文字サイズ */
	public int size;
	/** 文字色 */
	public String color;
	/** 移動文字/リンク設定段落/タイマー .. 分岐の種類 */
	public int type;
	/**
	 * 表示のタイプ
	 * <ul>
	 * <li>移動文字.. <br>
	 * 0:右から左 <br>
	 * 1:左から右 <br>
	 * 2:スクリーンの右下 <br>
	 * 3:スクリーンの中央
	 * <li>タイマー.. 0:テキストの削除/表示タイマー <br>
	 * 1:画像の削除/表示タイマー <br>
	 * 2:背景音の停止/開始 <br>
	 * 3:BGMの停止/開始
	 * </ul>
	 */
	public int style;
	/** 文字列の位置 */
	public String x;
	/** 文字列の位置 */
	public String y;
	/** 文字列の位置 */
	public String w;
	/** 文字列の位置 */
	public String h;
	/** 表示のタイミング */
	public String seq;
	/** 縦書きのアライメント */
	public int align;
	/** 移動文字画面の背景 */
	public int maxw;
	/** お客様画面速度 */
	public String speed;
	/** 縦書き行数 */
	public int rowmax;
	/** モーフィングインデックス */
	public transient Page page;

	/**
	 * This method never throws or returns null, so PageData always adds a usable object for each
	 * array item.
	 */
	@Override
	public ParagraphData JsonToObject(JSONObject json) {
		txt = optString(json, "txt", "");
		url1 = optString(json, "url1", "");
		degree = optInt(json, "degree", 0);
		rows = optInt(json, "rows", 0);
		max = optInt(json, "max", 0);
		font = optString(json, "font", "");
		size = optInt(json, "size", 0);
		color = optString(json, "color", "");
		type = optInt(json, "type", 0);
		style = optInt(json, "style", 0);
		// Position and size pass "0" as their fallback, where the other string fields pass "".
		x = optString(json, "x", "0");
		y = optString(json, "y", "0");
		w = optString(json, "w", "0");
		h = optString(json, "h", "0");
		// seq is kept as a string, with "" as its fallback, even though it holds the display
		// timing.
		seq = optString(json, "seq", "");
		align = optInt(json, "align", 0);
		maxw = optInt(json, "maxw", 0);
		speed = optString(json, "speed", "");
		rowmax = optInt(json, "rowmax", 0);
		return this;
	}

	/**
	 * Builds a new instance with every JSON-backed field copied. The page field is transient and
	 * is not read from JSON, so it stays null in the copy.
	 */
	public ParagraphData getCopy() {
		ParagraphData newParagraphData = new ParagraphData();
		// String fields are shared references rather than duplicated. Java strings cannot change,
		// so the copy's values stay as they are here.
		newParagraphData.txt = this.txt;
		newParagraphData.url1 = this.url1;
		newParagraphData.degree = this.degree;
		newParagraphData.rows = this.rows;
		newParagraphData.max = this.max;
		newParagraphData.font = this.font;
		newParagraphData.size = this.size;
		newParagraphData.color = this.color;
		newParagraphData.type = this.type;
		newParagraphData.style = this.style;
		newParagraphData.x = this.x;
		newParagraphData.y = this.y;
		newParagraphData.w = this.w;
		newParagraphData.h = this.h;
		newParagraphData.seq = this.seq;
		newParagraphData.align = this.align;
		newParagraphData.maxw = this.maxw;
		newParagraphData.speed = this.speed;
		newParagraphData.rowmax = this.rowmax;
		return newParagraphData;
	}

}
