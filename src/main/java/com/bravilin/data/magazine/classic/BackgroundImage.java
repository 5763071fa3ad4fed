/*
 * Serializable settings for a falling-objects background: the top image, the falling unit image,
 * and the units' speed, size, count, angle and direction. Values arrive only through the setters
 * or from Gson writing the private fields, whose names must match the JSON keys. The class has no
 * getters.
 */
package com.bravilin.data.magazine.classic;

import java.io.Serializable;

/**
 * The falling-objects background of a classic magazine (bgClassic); filled by Gson in
 * MagazineClassic.JsonToObject, so the field names are the JSON keys.
 */
public class BackgroundImage implements Serializable {

	private static final long serialVersionUID = -2407360371180446752L;

	/** 顶部图片 */
	private String topImg;
	/** 飘落的单元图片 */
	private String fallImg;
	/** 飘落速度 */
	private float speed;
	/** 单元大小 */
	private int size;
	/** 单元数量 */
	private int number;
	/** 飘落角度 */
	private int degree;
	/** 飘落方向 */
	private String direction;

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public void setFallImg(String fallImg) {
		this.fallImg = fallImg;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

}
