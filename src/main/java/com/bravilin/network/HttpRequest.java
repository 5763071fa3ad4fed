/*
 * Wraps a set of server JSON endpoints: each method sends a request through the HttpUtil
 * singleton, retries while the response is null, then turns the JSON into result objects. Write
 * calls such as focus add/delete and album deletion yield one status object holding result and
 * txt_msg. List calls rebuild one of this instance's ArrayList fields from the reply's list array.
 * A null return means every attempt came back empty, while malformed or incomplete JSON surfaces
 * as JSONException.
 */
package com.bravilin.network;

import android.content.Context;

import com.lz.social.data.ActivityData;
import com.lz.social.data.FansAndAttention;
import com.lz.social.data.MineEnterPriceData;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.data.MineUserFocus_OprRlt;
import com.lz.social.data.MineUserRecommendFirends;
import com.lz.social.data.MineUserVmookAlbum_OprRlt;
import com.lz.social.data.SearchAuthor;
import com.lz.social.data.SearchTag;
import com.lz.social.data.SearchTagWorks;
import com.lz.social.data.SearchWorks;
import com.lz.social.data.SquareMarquee;
import com.lz.social.data.SquareTheme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    
    
	/**
	 * Number of extra attempts after the first request returns null, so each method tries at most
	 * six times before returning null.
	 */
	private static final int MAX_REDIRECT_COUNT = 5;
	
	/**
	 * Lists are reused between calls: a getter clears its list and returns that same object, so a
	 * caller holding an earlier result sees it replaced by the next call on this instance.
	 */
	ArrayList<SearchWorks> searchWorksItems = new ArrayList<SearchWorks>();
	ArrayList<SearchAuthor> searchAuthorItems = new ArrayList<SearchAuthor>();
	ArrayList<SearchTag> searchTagItems = new ArrayList<SearchTag>();
	ArrayList<SearchTagWorks> searchTagWorksItems = new ArrayList<SearchTagWorks>();
	ArrayList<ActivityData> searchActivityItems = new ArrayList<ActivityData>();
	ArrayList<SquareMarquee> squareMarqueeItems = new ArrayList<SquareMarquee>();
	ArrayList<SquareTheme> squareHuodongItems = new ArrayList<SquareTheme>();
	ArrayList<MineUserRecommendFirends> mineUserRecommendFirendsItems = new ArrayList<MineUserRecommendFirends>();
	ArrayList<FansAndAttention> fansdata = new ArrayList<FansAndAttention>();
	ArrayList<FansAndAttention> attentiondata = new ArrayList<FansAndAttention>();
	ArrayList<MineEnterPriceData> mineEnterPriceData = new ArrayList<MineEnterPriceData>();
	public HttpRequest()
	{
		
	}
		
	/**
	 * mtStatus picks the endpoint: 2 album/delete.json, 1 favorite/cancel.json, 0
	 * magazine/delete.json; any other value leaves the path empty and posts it as is. The returned
	 * object is filled only when the reply carries a result key; otherwise its fields stay as the
	 * class initialises them.
	 */
	public MineUserVmookAlbum_OprRlt delMineVmookAlbumToURL(HashMap<String, String> paramMap,Context context,int mtStatus) throws IOException, JSONException
	{	
		 String requestUrl = "";
		 int index = 0;
		 if (mtStatus == 2 ) {
			 requestUrl  = "album/delete.json";
		 }
		 if (mtStatus == 1) {
			 requestUrl  = "favorite/cancel.json";
		 }
		 if (mtStatus == 0 ) {
			 requestUrl  = "magazine/delete.json";
		 }
		String returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
		// Retry trace: if every post returns null, index runs from 0 to 4 and the loop makes five
		// more calls, six in total; the first non-null reply ends it early.
		while (returnData == null && index < MAX_REDIRECT_COUNT) {
			returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
			index++;
		}
		if(returnData == null)
			return null;
		else
		{
			JSONObject json = new JSONObject(returnData);
			
			MineUserVmookAlbum_OprRlt mineUserAlbumVmook_OprRlt = new MineUserVmookAlbum_OprRlt();
				if(json.has("result"))
				{
					mineUserAlbumVmook_OprRlt.result		= json.getString("result");
					// txt_msg is read without a has check, so a reply with result but no txt_msg
					// throws JSONException out of this method.
					mineUserAlbumVmook_OprRlt.txt_msg = json.getString("txt_msg");			
				}	
			return mineUserAlbumVmook_OprRlt;
		}
		
	}
	
	/**
	 * Posts to the same focus/add.json endpoint as addfocus, but fills the result only when a
	 * result key is present rather than checking for error.
	 */
	public MineUserFocus_OprRlt addMineFocusToURL(HashMap<String, String> paramMap,Context context) throws IOException, JSONException
	{	
		 String requestUrl = "";
		 int index = 0;
		 requestUrl  = "focus/add.json";
		String returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
		while (returnData == null && index < MAX_REDIRECT_COUNT) {
			returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
			index++;
		}
		if(returnData == null)
			return null;
		else
		{
			JSONObject json = new JSONObject(returnData);
			
			MineUserFocus_OprRlt mineUserFocus_OprRlt = new MineUserFocus_OprRlt();
				
			if(json.has("result"))
			{
				mineUserFocus_OprRlt.result		= json.getString("result");
				mineUserFocus_OprRlt.txt_msg = json.getString("txt_msg");			
			}	
			return mineUserFocus_OprRlt;
		}
		
	}
	
	/**
	 * Each list entry must carry userid, nick, avatar, type and relation; a missing key throws
	 * JSONException partway, leaving the shared list holding only the entries parsed so far.
	 * relation is stored in ret.
	 */
	public ArrayList<MineUserRecommendFirends> getMineUserRecommendFirendsFromURL(HashMap<String, String> paramMap,Context context) throws IOException, JSONException
	{	
		 String requestUrl = "";
		 int index = 0;
		 requestUrl  = "focus/recommend.json";
		String returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
		while (returnData == null && index < MAX_REDIRECT_COUNT) {
			returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
			index++;
		}
		if(returnData == null)
			return null;
		else
		{
			// Clearing before parsing makes the returned list hold only this reply, and it is the
			// same object any earlier caller received.
			mineUserRecommendFirendsItems.clear();
			JSONObject jsonObject = new JSONObject(returnData);	
			JSONArray jsonArray = jsonObject.getJSONArray("list");

			for(int i = 0; i < jsonArray.length(); i++)	
			{
				MineUserRecommendFirends mineUserRecommendFirends = new MineUserRecommendFirends();
				JSONObject json = jsonArray.getJSONObject(i);	
				
				mineUserRecommendFirends.userid = json.getString("userid");
				mineUserRecommendFirends.nick = json.getString("nick");
				mineUserRecommendFirends.avatarURL= json.getString("avatar");
				mineUserRecommendFirends.type = json.getInt("type");
				mineUserRecommendFirends.ret = json.getInt("relation");
				// sns_nick is the only optional key, so it starts empty and is overwritten only
				// when present.
				mineUserRecommendFirends.sns_nick = "";
				if(json.has("sns_nick"))
				{
					mineUserRecommendFirends.sns_nick= json.getString("sns_nick");
				}
				
				mineUserRecommendFirendsItems.add(mineUserRecommendFirends);
			}
			return mineUserRecommendFirendsItems;
		}	 
	}
	
	/**
	 * Fills the shared mineEnterPriceData list from user/activity.json; total is read as an int
	 * and the other four keys as strings, all required.
	 */
	public ArrayList<MineEnterPriceData> getMineEnterPriceData(HashMap<String, String> paramMap,Context context) throws IOException, JSONException
	{	
		 String requestUrl = "";
		 int index = 0;
		 requestUrl  = "user/activity.json";
		String returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
		while (returnData == null && index < MAX_REDIRECT_COUNT) {
			returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
			index++;
		}
		if(returnData == null)
			return null;
		else
		{
			mineEnterPriceData.clear();
			JSONObject jsonObject = new JSONObject(returnData);		
			JSONArray jsonArray = jsonObject.getJSONArray("list");

			for(int i = 0; i < jsonArray.length(); i++)	
			{
				MineEnterPriceData firendsdata = new MineEnterPriceData();
				JSONObject json = jsonArray.getJSONObject(i);	
				firendsdata.activityid = json.getString("activityid");
				firendsdata.cover = json.getString("cover");
				firendsdata.total = json.getInt("total");
				firendsdata.status = json.getString("status");
				firendsdata.subject= json.getString("subject");
				mineEnterPriceData.add(firendsdata);
			}
			return mineEnterPriceData;
		}	 
	}
	
	/**
	 * Works of one tag, page by page (MorTagActivity); name is the query ("searchkey=" + tag).
	 * Same shared-list rule as the calls above: each call clears and refills the one field.
	 */
	public ArrayList<SearchTagWorks> getSearchTagWorksFromURL(String url,int pageNumber,String name) throws IOException,
	JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		
		// The page goes in the query string, e.g. url "list.json" with pageNumber 3 requests
		// "list.json?page=3"; name is passed to getText unchanged on every attempt.
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
				name);
		// Same bound as the post-based methods: one call plus up to five retries while the text is
		// null.
		for (; httpText == null
				&& redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
					name);
		}

		if(httpText == null)
		{
			return null;
		}
		else
		{
			searchTagWorksItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				SearchTagWorks starw = new SearchTagWorks();
				JSONObject json = arrayJson.getJSONObject(i);
				starw.mid = json.getString("mid");
				starw.murl = json.getString("click");
				starw.title = json.getString("title");				
				starw.coverURL = json.getString("cover");				
				searchTagWorksItems.add(starw);
			}
		}
		return searchTagWorksItems;
	}
	

	/**
	 * A reply containing an error key yields empty result and txt_msg instead of throwing; any
	 * other reply must carry both keys.
	 */
	public MineUserAlbumVmook_OprRlt addfocus(HashMap<String, String> paramMap,Context context) throws IOException, JSONException
	{
		int index = 0;
		String requestUrl = "focus/add.json";
		String returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
		while (returnData == null && index < MAX_REDIRECT_COUNT) {
			returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
			index++;
		}
	
		if(returnData == null)
			return null;
		else
		{
			JSONObject json = new JSONObject(returnData); 
			
			MineUserAlbumVmook_OprRlt mineUserAlbumVmook_OprRlt = new MineUserAlbumVmook_OprRlt();
			
			if(json.has("error"))
			{
				mineUserAlbumVmook_OprRlt.result = "";
				mineUserAlbumVmook_OprRlt.txt_msg = "";
			}
			else
			{
				mineUserAlbumVmook_OprRlt.result			= json.getString("result");
				mineUserAlbumVmook_OprRlt.txt_msg 	= json.getString("txt_msg");
			}

			return mineUserAlbumVmook_OprRlt;
		}
	}
		
	/**
	 * Same handling as addfocus against focus/delete.json: an error key gives empty strings,
	 * otherwise result and txt_msg are required.
	 */
	public MineUserAlbumVmook_OprRlt deletefocus(HashMap<String, String> paramMap,Context context) throws IOException, JSONException
	{
		int index = 0;
		String requestUrl = "focus/delete.json";
		String returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
		while (returnData == null && index < MAX_REDIRECT_COUNT) {
			returnData = HttpUtil.getInstance().postData(requestUrl, paramMap, context);
			index++;
		}
	
		if(returnData == null)
			return null;
		else
		{
			JSONObject json = new JSONObject(returnData); 
			
			MineUserAlbumVmook_OprRlt mineUserAlbumVmook_OprRlt = new MineUserAlbumVmook_OprRlt();
			
			if(json.has("error"))
			{
				mineUserAlbumVmook_OprRlt.result = "";
				mineUserAlbumVmook_OprRlt.txt_msg = "";
			}
			else
			{
				mineUserAlbumVmook_OprRlt.result			= json.getString("result");
				mineUserAlbumVmook_OprRlt.txt_msg 	= json.getString("txt_msg");
			}

			return mineUserAlbumVmook_OprRlt;
		}
	}
}
