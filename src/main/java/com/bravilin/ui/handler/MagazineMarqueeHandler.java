/*
 * Fetches marquee items and keeps two things: the raw response text and one SquareMarquee for each
 * element of the response's "list" array.
 */
package com.bravilin.ui.handler;

import android.content.Context;
import android.os.Bundle;

import com.lz.social.data.SquareMarquee;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineMarqueeHandler extends BaseHandler {

  private String jsontxt;
  /**
   * The list is appended to on every response and never cleared, so a reused handler keeps adding
   * to it.
   */
  private List<SquareMarquee> squareMarqueeList = new ArrayList<SquareMarquee>();

  public void request(Context context, Bundle params, IRequestCallBack callback) {
    super.request(context, "http://api.magazine.example:6060/magazine/marquee.json", params, callback);
  }

  @Override
  public void handleMessage(JSONObject mData) {
    try {
      if (mData == null || mData.toString().indexOf("list") == -1) {
        LogUtils.e(null, "not expected json data(" + mData);
        return;
      }
      // The raw text is stored before the array is parsed, so getJsontxt still returns it if a
      // later element fails. It stays null until a response containing "list" arrives.
      jsontxt = mData.toString();
      JSONArray jsonArray = mData.getJSONArray("list");

      if (jsonArray != null && jsonArray.length() > 0) {
        for (int i = 0; i < jsonArray.length(); i++) {
          SquareMarquee square = new SquareMarquee();
          square = square.JsonToObject(jsonArray.getJSONObject(i));
          squareMarqueeList.add(square);
        }
      }

    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  public List<SquareMarquee> getSquareMarqueeList() {
    return squareMarqueeList;
  }

  public String getJsontxt() {
    return jsontxt;
  }

}
