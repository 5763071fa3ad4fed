/*
 * Sends a magazine action request and records whether the response marks the magazine as liked and
 * favorited; callers read these as booleans.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.bravilin.util.LogUtils;

import org.json.JSONObject;

public class MagazineActionHandler extends BaseHandler {
  
  /**
   * Raw flag from the last response. It stays 0, which reads as not done, until a response sets
   * it.
   */
  private int liked;
  private int favorited;
  
  private static final int DONE = 1;
  private static final int UNDONE = 0;
  
  public void request(Context context, Bundle params, IRequestCallBack callback) {
    super.request(context, "http://api.magazine.example:6060/magazine/action.json", params, callback);
  }
  
  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null) {
        LogUtils.e(null, "not expected json data(" + mData);
        return;
      } else {
        // getInt throws when a key is missing or not numeric. If only "favorited" fails, liked
        // already holds the new value while favorited keeps its old one.
        liked = mData.getInt("liked");
        favorited = mData.getInt("favorited");
      }
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public boolean isLiked() {
    // Only exactly 1 counts as done, so a value of 2 returns false.
    return liked == DONE ? true : false;
  }

  public boolean isFavorited() {
    return favorited == DONE ? true : false;
  }

}
