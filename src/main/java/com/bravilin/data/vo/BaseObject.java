/*
 * Base for JSON-backed value objects. Each subclass fills its own fields in JsonToObject and
 * returns itself. optString and optInt let a null object or a missing key yield the caller's
 * default instead of an exception.
 */
package com.bravilin.data.vo;

import com.bravilin.util.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseObject<T> implements Serializable {

	public abstract T JsonToObject(JSONObject jsonObj) throws Exception;

	/**
	 * A present key returns its value as text even when it is a number or a nested object.
	 * defValue applies only to null input, a missing key or a caught exception.
	 */
	public String optString(JSONObject jsonObj, String key, String defValue) {
		try {
			if (jsonObj == null || !(jsonObj instanceof JSONObject))
				return defValue;
			if (jsonObj.has(key) == false)
				return defValue;
			return jsonObj.optString(key);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return defValue;
	}

	/**
	 * For a present but non-numeric value, the library's optInt returns 0, not defValue.
	 */
	public int optInt(JSONObject jsonObj, String key, int defValue) {
		try {
			if (jsonObj == null || !(jsonObj instanceof JSONObject))
				return defValue;
			if (jsonObj.has(key) == false)
				return defValue;
			return jsonObj.optInt(key);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return defValue;
	}
}
