/*
 * Asks the server to render text as a PNG and keeps the returned text, image URL and size. status
 * is a caller tag kept for getStatus and is not sent.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class MagazineFontPngHandler extends BaseHandler {

  private int status;
  private String text;
  private String url;
  private int width;
  private int height;
  
  public void request(Context context, Bundle params, IRequestCallBack callback, int status) {
    // Writes into the caller's own Bundle, so params must not be null, and the caller's Bundle
    // still holds the reqver entry afterward.
    params.putInt("reqver", 4200);
    super.request(context, "http://api.magazine.example:6060/magazine/fontpng.json", params, callback);
    this.status = status;
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null) {
        LogUtils.e(null, "json data is null");
        return;
      }
      
      text = mData.optString("txt", "");
      url = mData.optString("png", "");
      // A missing width or height is read as 0, so a 0 here means no size was given.
      width = mData.optInt("width", 0);
      height = mData.optInt("height", 0);
      
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }
  
  public String getText() {
    return text;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public String getUrl() {
    return url;
  }

  public int getStatus() {
    return status;
  }

}
