/*
 * Requests a single daren record and keeps the caller's type as status. A reply whose text
 * contains "nick" is stored twice, as raw text in jsontxt and as a SquareDaren built from the
 * whole object. Each such reply replaces the previous pair.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.SquareDaren;
import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class SquareDarenHandler extends BaseHandler {
	private SquareDaren daren;
	private int status;
	private String jsontxt;

	public void request(Context context, Bundle params, int type,
			IRequestCallBack callBack) {
		super.request(context,
				"http://api.social-mag.example:6060/magazine/daren_new.json", params,
				callBack);
		// Set after the request is sent.
		status = type;
	}

	@Override
	public void handleMessage(JSONObject json) {
		try {
			if (json == null || json.toString().indexOf("nick") == -1) {
				LogUtils.e(null, "not expected json data(" + json.toString());
				return;
			}
			// The text is saved before parsing. If JsonToObject throws, jsontxt already holds the
			// new reply while daren keeps its earlier value.
			jsontxt = json.toString();
			setDaren(new SquareDaren().JsonToObject(json));
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public int getStatus() {
		return status;
	}

	public SquareDaren getDaren() {
		return daren;
	}

	public void setDaren(SquareDaren daren) {
		this.daren = daren;
	}

	public String getJsontxt() {
		return jsontxt;
	}

}
