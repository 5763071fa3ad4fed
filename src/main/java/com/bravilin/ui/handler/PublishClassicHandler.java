/*
 * Sends a classic magazine save or publish request through BaseHandler under the PUBLISH_CLASSIC
 * key and keeps the mid and url from the reply. The caller calls request first, and once
 * handleMessage has run on the reply, the getters return those values.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

/**
 * Saves (flag "0", draft) or publishes (flag "1") a classic magazine (MagazineClassic). Params: mid (absent for a
 * new magazine), flag, magazine (its Gson JSON). The reply gives the magazine's mid and the url of
 * its viewer page.
 */
public class PublishClassicHandler extends BaseHandler {

  /**
   * Stays null until a reply is handled, and a null reply leaves both fields as they were.
   */
  private String mid;
  private String url;

  public void request(Context context, Bundle params, IRequestCallBack callback) {
    super.request(context, PUBLISH_CLASSIC, params, callback);
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null) {
        LogUtils.e(null, "json data is null");
        return;
      }

      // A key missing from the reply gives an empty string rather than null.
      mid = mData.optString("mid", "");
      url = mData.optString("url", "");

    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public String getMid() {
    return mid;
  }

  public String getUrl() {
    return url;
  }

}
