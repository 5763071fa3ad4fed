/*
 * Sends one of four delete-style requests chosen by the caller, and keeps the result code and
 * message text from the server for comparison with RESULT_OK.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class MagazineDeleteHandler extends BaseHandler {
  
  public static final String RESULT_OK = "ok";
  
  private String result;
  private String msg;

  /**
   * fromWhere picks the endpoint: 1 deletes a magazine, 2 cancels a favorite, 3 deletes an album
   * and 4 deletes a draft. Any other value sends nothing, so result and msg keep whatever they
   * held before.
   */
  public void request(Context context, Bundle params, IRequestCallBack callback, int fromWhere) {
    if (fromWhere == 1)
      super.request(context, "http://api.magazine.example:6060/magazine/delete.json", params, callback);
    else if (fromWhere == 2) 
      super.request(context, "http://api.magazine.example:6060/favorite/cancel.json", params, callback);
    else if (fromWhere == 3)
      super.request(context, "http://api.magazine.example:6060/album/delete.json", params, callback);
    else if (fromWhere == 4)
      super.request(context, "http://api.magazine.example:6060/draft/delete.json", params, callback);
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null) {
        LogUtils.e(null, "json data is null");
        return;
      }
      
      // Absent keys are read as empty strings, not null.
      result = mData.optString("result", "");
      msg = mData.optString("txt_msg", "");
      
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public String getResult() {
    return result;
  }

  public String getMsg() {
    return msg;
  }

}
