/*
 * Calls the magazine music endpoint and keeps the whole response, turned back into JSON text, in
 * msg for the caller to parse.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class MagazineMusicHandler extends BaseHandler {
  
  public static final String RESULT_OK = "ok";
  
  /**
   * Empty until a non-null response arrives; a null response keeps the previous text.
   */
  private String msg = "";

  public void request(Context context, Bundle params, IRequestCallBack callback) {
    super.request(context, "http://api.magazine.example:6060/magazine/music.json", params, callback);
  }
  
  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null) {
        LogUtils.e(null, "json data is null");
        return;
      }

      msg = mData.toString();

    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public String getMsg() {
    return msg;
  }

}
