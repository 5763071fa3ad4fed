/*
 * Base class for JSON-backed data objects. Subclasses fill their fields in JsonToObject using
 * optString and optInt, which return the supplied default when the object is null or lacks the
 * key, and log any exception.
 */
package com.lz.social.data;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public abstract class BaseObject<T> {
	public String optString(JSONObject jsonObject,String key,String def){
		try {
			if(jsonObject!=null&&jsonObject instanceof JSONObject&&jsonObject.has(key)){
				def = jsonObject.optString(key);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return def;
	}
	public int optInt(JSONObject jsonObject,String key,int def){
		try {
			if(jsonObject!=null&&jsonObject instanceof JSONObject&&jsonObject.has(key)){
				def = jsonObject.optInt(key);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return def;
	}
	public abstract T JsonToObject(JSONObject jsobject);
}
