/*
 * Fetches notice counts for fans, comments, likes and messages, and keeps the raw response text
 * too. The request carries no parameters.
 */
package com.bravilin.ui.handler;

import android.content.Context;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class NotifyCountHandler extends BaseHandler {

  /**
   * All counts start at 0, and a missing key also reads as 0, so 0 means either none or not yet
   * loaded.
   */
  private int fansCount;
  private int commentsCount;
  private int likesCount;
  private int messagesCount;
  private String jsontxt;

  public void request(Context context, IRequestCallBack callback) {
    super.request(context, "http://api.magazine.example:6060/notify/counts.json", null, callback);
  }

  @Override
  public void handleMessage(JSONObject mData) {
    // A null response skips every assignment and keeps the values from the previous call.
    if (mData != null) {
      try {
        jsontxt = mData.toString();
        fansCount = mData.optInt("fans", 0);
        commentsCount = mData.optInt("comments", 0);
        likesCount = mData.optInt("likes", 0);
        messagesCount = mData.optInt("messages", 0);
      } catch (Exception e) {
        LogUtils.e(e);
      }
    }
  }

  public int getFansCount() {
    return fansCount;
  }

  public int getCommentsCount() {
    return commentsCount;
  }

  public int getLikesCount() {
    return likesCount;
  }

  public int getMessagesCount() {
    return messagesCount;
  }

  public String getJsontxt() {
    return jsontxt;
  }

}
