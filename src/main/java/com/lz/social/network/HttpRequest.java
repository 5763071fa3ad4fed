/*
 * Sends each social-feature request to the server through HttpUtil, retries while the reply is
 * null, and turns the JSON reply into data objects. Endpoints given as a relative path go through
 * HttpUtil.postData with a parameter map and a Context. The profile call uses
 * HttpUtil.magazineGetInfo, and the search and square lists use HttpUtil.getText with a URL from
 * the caller plus a page query. List results are built in instance fields that are cleared and
 * refilled on each parsed reply, so the caller receives the same list object that the next call of
 * that method overwrites. Page-1 search results and the square marquee are also stored as raw JSON
 * through the static EZShareActivity.copy, after its old rows are deleted.
 */
package com.lz.social.network;

import android.content.Context;

import com.lz.ezshare.EZShareActivity;
import com.bravilin.network.HttpUtil;
import com.lz.social.data.ActivityData;
import com.lz.social.data.FansAndAttention;
import com.lz.social.data.MineEnterPriceData;
import com.lz.social.data.MineSNSFriends;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.data.MineUserFocus_OprRlt;
import com.lz.social.data.MineUserProfile;
import com.lz.social.data.MineUserRecommendFirends;
import com.lz.social.data.MineUserVmook;
import com.lz.social.data.MineUserVmookAlbum_OprRlt;
import com.lz.social.data.ResultValue;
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

/**
 * 
 * 网络访问
 * */
public class HttpRequest {
	/**
	 * Result buffers, one per list method. Each method clears and refills its own buffer and
	 * returns it directly, so two calls to the same method share one list and the second call's
	 * entries replace the first's. mineUserVmookItems and mineUserAlbumVmookItems hold the same
	 * element type but are kept apart, so the two vmook lists do not overwrite each other.
	 */
	ArrayList<SearchWorks> searchWorksItems = new ArrayList<SearchWorks>();
	ArrayList<SearchAuthor> searchAuthorItems = new ArrayList<SearchAuthor>();
	ArrayList<SearchTag> searchTagItems = new ArrayList<SearchTag>();
	ArrayList<SearchTagWorks> searchTagWorksItems = new ArrayList<SearchTagWorks>();
	ArrayList<ActivityData> searchActivityItems = new ArrayList<ActivityData>();
	ArrayList<SquareMarquee> squareMarqueeItems = new ArrayList<SquareMarquee>();
	ArrayList<SquareTheme> squareHuodongItems = new ArrayList<SquareTheme>();
	ArrayList<MineUserVmook> mineUserVmookItems = new ArrayList<MineUserVmook>();
	ArrayList<MineUserVmook> mineUserAlbumVmookItems = new ArrayList<MineUserVmook>();
	ArrayList<MineUserRecommendFirends> mineUserRecommendFirendsItems = new ArrayList<MineUserRecommendFirends>();
	
	/**
	 * Buffers for followers and followed users, filled by getFansList and getAttentionList.
	 * mineEnterPriceData and mineSNSFriendsItems follow the same clear-and-refill pattern.
	 */
	ArrayList<FansAndAttention> fansdata = new ArrayList<FansAndAttention>();
	ArrayList<FansAndAttention> attentiondata = new ArrayList<FansAndAttention>();
	ArrayList<MineEnterPriceData> mineEnterPriceData = new ArrayList<MineEnterPriceData>();	
	ArrayList<MineSNSFriends> mineSNSFriendsItems = new ArrayList<MineSNSFriends>();
	/**
	 * Bounds the extra attempts after a null reply. The first call runs once, and the loop then
	 * runs while redirectCount is 0 through 4 and stops at 5. So a request is sent at most six
	 * times before the method gives up and returns null.
	 */
	private static final int MAX_REDIRECT_COUNT = 5;
	
	/**
	 * 
	 * 获取我的微信或微博 关注的人
	 * */
	public ArrayList<MineSNSFriends> getMineSNSFriendsFromURL(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		// Posts params to user/sinapair.json and maps each entry of the reply's "list" array to a
		// MineSNSFriends. Every entry must carry bravilin_account, weibo_id, avatar and nickname,
		// or getString throws JSONException.
		String httpText = null;
		int redirectCount = 0;
		String urlString="user/sinapair.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		// Retries only while the reply is null. Any non-null reply, whatever its content, ends the
		// loop and goes on to parsing.
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			// The buffer is cleared only once a reply has arrived, so a null return leaves the
			// earlier results in place. Because clearing happens before parsing, a JSONException
			// part way through leaves the buffer partly filled.
			mineSNSFriendsItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			// params must contain a "page" entry, because equals is called on the value looked up
			// here.
			String pg=params.get("page");
			if(pg.equals("1"))
			{
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				MineSNSFriends msf = new MineSNSFriends();
				JSONObject json = arrayJson.getJSONObject(i);
				msf.bravilin_account = json.getString("bravilin_account");
				msf.weibo_id = json.getString("weibo_id");
				msf.avatarURL = json.getString("avatar");
				msf.nickname = json.getString("nickname");
				mineSNSFriendsItems.add(msf);
				
				
				if(pg.equals("1"))
				{
				}
			}
		}
		return mineSNSFriendsItems;
	}
	
	/**
	 * 
	 * 获取我的个人信息
	 * */
	public MineUserProfile getMineUserProfileFromURL(String url, String account,Context c) throws IOException,
	JSONException
	{
		// Fetches one user's profile with a GET-style query instead of a posted map, and hands the
		// whole reply object to MineUserProfile for field mapping.
		String urlString="user/profile.json";
		String httpText = null;
		int redirectCount = 0;
		// The query is built from account alone. For account "42" the request is
		// magazineGetInfo("user/profile.json", "userid=42", c).
		url = "userid=" + account;

		httpText = HttpUtil.magazineGetInfo(urlString, url, c);

		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1) 
		{
			httpText = HttpUtil.magazineGetInfo(urlString, url, c);
		}

		if (httpText == null) {
			return null;
		} else {
			JSONObject json = new JSONObject(httpText);
			// A reply carrying an error_code key is reported as null, the same as no reply at all,
			// so callers cannot tell the two cases apart.
			if(json.has("error_code"))
			{
				return null;
			}
			else
			{
				MineUserProfile mup = (new MineUserProfile()).JsonToObject(json);							
				return mup;
			}
		}
	}
	
	/**
	 * 
	 * 获取我的vmook列表
	 * */
	public ArrayList<MineUserVmook> getMineVmookFromURL(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		// Posts params to user/magazine.json and maps each "list" entry to a MineUserVmook: click
		// goes to murl and cover to coverURL. browse, like and comment are read with getInt, which
		// accepts a number or a numeric string and throws on anything else.
		String httpText = null;
		int redirectCount = 0;
		String urlString="user/magazine.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			mineUserVmookItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			// As in getMineSNSFriendsFromURL, params must hold a "page" entry or this lookup leads
			// to a NullPointerException on equals.
			String pg=params.get("page");
			if(pg.equals("1"))
			{
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				MineUserVmook mwork = new MineUserVmook();
				JSONObject json = arrayJson.getJSONObject(i);
				mwork.mid = json.getString("mid");
				mwork.murl = json.getString("click");
				mwork.title = json.getString("title");				
				mwork.coverURL = json.getString("cover");
				mwork.date = json.getString("date");
				mwork.browse = json.getInt("browse");
				mwork.like = json.getInt("like");
				mwork.comment = json.getInt("comment");
				mineUserVmookItems.add(mwork);
				
				if(pg.equals("1"))
				{
				}
			}
		}
		return mineUserVmookItems;
	}
	
	/**
	 * 
	 * 获取我的vmook收藏夹vmook列表
	 * */
	public ArrayList<MineUserVmook> getMineAlbumVmookFromURL(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		// Uses the same entry mapping as getMineVmookFromURL, but reads album/magazine.json into
		// its own buffer.
		String httpText = null;
		int redirectCount = 0;
		String urlString="album/magazine.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			mineUserAlbumVmookItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			// The list value is compared as text. Android's org.json getString returns an array
			// value as its JSON form, so an empty array reads as "[]" and parsing is skipped, and
			// the cleared, empty buffer is returned. Any other text is parsed again into a
			// JSONArray.
			if(!jsonObject.getString("list").equals("[]")) //获取Vmook列表
			{
				JSONArray arrayJson = new JSONArray(jsonObject.getString("list"));
				for (int i = 0; i < arrayJson.length(); ++i) {
					MineUserVmook mwork = new MineUserVmook();
					JSONObject json = arrayJson.getJSONObject(i);

					mwork.mid = json.getString("mid");
					mwork.murl = json.getString("click");
					mwork.title = json.getString("title");				
					mwork.coverURL = json.getString("cover");
					mwork.date = json.getString("date");
					mwork.browse = json.getInt("browse");
					mwork.like = json.getInt("like");
					mwork.comment = json.getInt("comment");
					mineUserAlbumVmookItems.add(mwork);
				}
			}
		}
		return mineUserAlbumVmookItems;
	}
	
	/**
	 * 
	 * 更新我的vmook收藏夹
	 * */
	public MineUserVmookAlbum_OprRlt updateMineVmookAlbumToURL(HashMap<String, String> params, Context c) throws IOException, JSONException
	{
		// Posts params to album/update.json and wraps the reply's result and txt_msg in a
		// MineUserVmookAlbum_OprRlt.
		String httpText = null;
		int redirectCount = 0;
		String urlString="album/update.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			MineUserVmookAlbum_OprRlt retResult = new MineUserVmookAlbum_OprRlt();
			// A reply with an "error" key gets empty strings for both fields. Otherwise both
			// "result" and "txt_msg" are required, and a missing one throws JSONException.
			if(json.has("error"))
			{
				//此处应该是空错误
				retResult.result = "";
				retResult.txt_msg = "";
			}
			else
			{
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");				
			}
			return retResult;
		}
	}
	
	/**
	 * 
	 * 删除我的VMook收藏夹或VMook或感兴趣的人
	 * */
	public MineUserVmookAlbum_OprRlt delMineVmookAlbumToURL(HashMap<String, String> params, Context c, int flag) throws IOException, JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		String urlString="";
		
		// One method serves three delete actions, choosing the endpoint from flag before sending:
		// flag 2 posts to album/delete.json, 1 to favorite/cancel.json and 0 to
		// magazine/delete.json.
		if(flag==2){
			urlString="album/delete.json";
		}
		if(flag==1){
			urlString="favorite/cancel.json";
		}
		if(flag==0){
			urlString="magazine/delete.json";
		}
		
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			MineUserVmookAlbum_OprRlt retResult = new MineUserVmookAlbum_OprRlt();
			// Fields are copied only when the reply has a "result" key. Otherwise the returned
			// object keeps whatever values a new MineUserVmookAlbum_OprRlt starts with. When
			// "result" is present, "txt_msg" must be present too.
			if(json.has("result"))
			{
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");
			}
			return retResult;
		}
	}
	
	/**
	 * 
	 * 增加我的VMook收藏夹VMook
	 * */	
	public MineUserAlbumVmook_OprRlt addMineAlbumVmookToURL(HashMap<String, String> params, Context c) throws IOException, JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		String urlString="album/add_magazine.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			// Checks no key before reading, so a reply lacking "result" or "txt_msg" throws
			// JSONException instead of returning an empty result as the update and delete calls
			// do.
			MineUserAlbumVmook_OprRlt retResult = new MineUserAlbumVmook_OprRlt();			
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");
			
			return retResult;
		}
	}
	
	/**
	 * 
	 * 删除我的VMook收藏夹VMook
	 * */
	public MineUserAlbumVmook_OprRlt delMineAlbumVmookToURL(HashMap<String, String> params, Context c) throws IOException, JSONException
	{
		// Posts to album/del_magazine.json and treats the reply like updateMineVmookAlbumToURL: an
		// "error" key yields empty strings, otherwise both fields are read.
		String httpText = null;
		int redirectCount = 0;
		String urlString="album/del_magazine.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			MineUserAlbumVmook_OprRlt retResult = new MineUserAlbumVmook_OprRlt();
			if(json.has("error"))
			{
				//此处应该是空错误
				retResult.result = "";
				retResult.txt_msg = "";
			}
			else
			{
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");				
			}
			return retResult;
		}
	}
	
	/**
	 * 
	 * 设置我的关注列表中的关注人员
	 * */
	public MineUserFocus_OprRlt addMineFocusToURL(HashMap<String, String> params, Context c) throws IOException, JSONException
	{
		// Posts to focus/add.json, the same endpoint as addfocus, but copies fields only when
		// "result" exists and returns a MineUserFocus_OprRlt. addfocus instead checks for "error"
		// and returns a MineUserAlbumVmook_OprRlt.
		String httpText = null;
		int redirectCount = 0;
		String urlString="focus/add.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			MineUserFocus_OprRlt retResult = new MineUserFocus_OprRlt();
			if(json.has("result"))
			{
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");				
			}
			return retResult;
		}
	}
	
	/**
	 * 
	 * 获取推荐好友列表
	 * */
	public ArrayList<MineUserRecommendFirends> getMineUserRecommendFirendsFromURL(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		// Posts to focus/recommend.json and maps each "list" entry to a MineUserRecommendFirends.
		// The reply's "relation" is stored in ret, and both relation and type are read as ints.
		String httpText = null;
		int redirectCount = 0;
		String urlString="focus/recommend.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			mineUserRecommendFirendsItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");			
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				MineUserRecommendFirends recom = new MineUserRecommendFirends();
				JSONObject json = arrayJson.getJSONObject(i);
				recom.userid = json.getString("userid");
				recom.nick = json.getString("nick");
				recom.avatarURL = json.getString("avatar");
				recom.type = json.getInt("type");
				recom.ret = json.getInt("relation");
				// sns_nick is optional in the reply. It starts as an empty string and is replaced
				// only when the key is present, so entries without it end up with "".
				recom.sns_nick = "";
				if(json.has("sns_nick"))
				{
					recom.sns_nick = json.getString("sns_nick");
				}
				mineUserRecommendFirendsItems.add(recom);
			}
		}
		return mineUserRecommendFirendsItems;
	}
	
	/**
	 * 
	 * 搜索作品
	 * */
	public ArrayList<SearchWorks> getSearchWorksFromURL(String url,int pageNumber,String name) throws IOException,
	JSONException
	{
		// Requests url with a page query through HttpUtil.getText, passing name as the second
		// argument, and maps each "list" entry to a SearchWorks holding mid, click, title and
		// cover.
		String httpText = null;
		int redirectCount = 0;
		
		// The page is appended as the only query parameter, so url is expected to carry no query
		// string of its own. For url "s" and pageNumber 3 the request goes to "s?page=3".
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
				name);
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
			searchWorksItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			// Page 1 starts a new search. The cached rows are deleted, and each entry of that page
			// is then stored as its raw JSON text, so the table holds the first page of the latest
			// search while later pages only fill the buffer. Deletion comes after getJSONArray
			// succeeds, so a reply without "list" throws before the table is touched.
			// EZShareActivity.copy must be set whenever pageNumber is 1.
			if(pageNumber == 1)
			{
				EZShareActivity.copy.deleteSearchWorksFromTable();
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				SearchWorks swork = new SearchWorks();
				JSONObject json = arrayJson.getJSONObject(i);
				swork.mid = json.getString("mid");
				swork.murl = json.getString("click");
				swork.title = json.getString("title");				
				swork.coverURL = json.getString("cover");				
				searchWorksItems.add(swork);
				
				if(pageNumber == 1)
				{
					EZShareActivity.copy.setSearchWorksItem_ToTable(json.toString());
				}
			}
		}
		return searchWorksItems;
	}
	
	/**
	 * Follows the same flow as getSearchWorksFromURL for authors. Each entry gives uid, nick,
	 * avatar and an int type, and page 1 is mirrored into the author table.
	 */
	public ArrayList<SearchAuthor> getSearchAuthorFromURL(String url,int pageNumber,String name) throws IOException,
	JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
				name);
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
			searchAuthorItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			if(pageNumber == 1)
			{
				EZShareActivity.copy.deleteSearchAuthorFromTable();
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				SearchAuthor sauthor = new SearchAuthor();
				JSONObject json = arrayJson.getJSONObject(i);
				sauthor.uid = json.getString("uid");
				sauthor.nick = json.getString("nick");
				sauthor.type = json.getInt("type");
				sauthor.avatarURL = json.getString("avatar");
				searchAuthorItems.add(sauthor);
				
				if(pageNumber == 1)
				{
					EZShareActivity.copy.setSearchAuthorItem_ToTable(json.toString());
				}
			}
		}
		return searchAuthorItems;
	}

	/**
	 * Follows the same flow for tags. Each entry holds a name and an int count in sums, and page 1
	 * is mirrored into the tag table.
	 */
	public ArrayList<SearchTag> getSearchTagFromURL(String url,int pageNumber,String name) throws IOException,
	JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
				name);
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
			searchTagItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			if(pageNumber == 1) {
				EZShareActivity.copy.deleteSearchTagFromTable();
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				SearchTag star = new SearchTag();
				JSONObject json = arrayJson.getJSONObject(i);
				star.name = json.getString("name");
				star.sums = json.getInt("sums");				
				searchTagItems.add(star);
				
				if(pageNumber == 1) {
					EZShareActivity.copy.setSearchTagItem_ToTable(json.toString());
				}
			}			
		}
		return searchTagItems;
	}
	
	/**
	 * Uses the same four fields as getSearchWorksFromURL, but keeps them in a separate buffer and
	 * table, so results of a tag query do not replace a plain works search.
	 */
	public ArrayList<SearchTagWorks> getSearchTagWorksFromURL(String url,int pageNumber,String name) throws IOException,
	JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
				name);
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
			if(pageNumber == 1) {
				EZShareActivity.copy.deleteSearchTagWorksFromTable();
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				SearchTagWorks starw = new SearchTagWorks();
				JSONObject json = arrayJson.getJSONObject(i);
				starw.mid = json.getString("mid");
				starw.murl = json.getString("click");
				starw.title = json.getString("title");				
				starw.coverURL = json.getString("cover");				
				searchTagWorksItems.add(starw);
				
				if(pageNumber == 1)
				{
					EZShareActivity.copy.setSearchTagWorksItem_ToTable(json.toString());
				}
			}
		}
		return searchTagWorksItems;
	}
	
	/**
	 * Follows the same flow for activities, with aid, name and cover per entry, and caches page 1
	 * in the activity table.
	 */
	public ArrayList<ActivityData> getSearchActivityFromURL(String url,int pageNumber,String name) throws IOException,
	JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber),
				name);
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
			searchActivityItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			
			if(pageNumber == 1)
			{
				EZShareActivity.copy.deleteSearchActivityFromTable();
			}
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				ActivityData sactivity = new ActivityData();
				JSONObject json = arrayJson.getJSONObject(i);
				sactivity.aid = json.getString("aid");
				sactivity.name = json.getString("name");		
				sactivity.coverURL = json.getString("cover");				
				searchActivityItems.add(sactivity);
				if(pageNumber == 1)
				{
					EZShareActivity.copy.setSearchActivityItem_ToTable(json.toString());
				}
			}
		}
		return searchActivityItems;
	}

	/**
	 * 
	 * 广场活动列表
	 * */
	public ArrayList<SquareTheme> getSquareHuodongFromURL(String url,int pageNumber,String activityid) throws IOException,
	JSONException
	{
		// Lists the works of one square activity, each with an int browse count. Nothing is
		// cached; only the buffer is refilled.
		String httpText = null;
		int redirectCount = 0;
		
		// activityid is appended right after the page number with no separator, so it must bring
		// its own delimiter. With page 2 and activityid "&aid=9" the URL ends "?page=2&aid=9". The
		// second getText argument is an empty string here, where the search methods pass a name.
		httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber) + activityid,
				"");
		for (; httpText == null
				&& redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.getText(url + "?page="+Integer.toString(pageNumber) + activityid,
					"");
		}

		if(httpText == null)
		{
			return null;
		}
		else
		{
			squareHuodongItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				SquareTheme swork = new SquareTheme();
				JSONObject json = arrayJson.getJSONObject(i);
				swork.mid = json.getString("mid");
				swork.murl = json.getString("click");
				swork.title = json.getString("title");				
				swork.coverURL = json.getString("cover");
				swork.browse = json.getInt("browse");				
				squareHuodongItems.add(swork);
			}
		}
		return squareHuodongItems;
	}

	/**
	 * Fetches the given marquee URL without paging and rebuilds both the buffer and the marquee
	 * table from the whole reply.
	 */
	public ArrayList<SquareMarquee> getSquareMarqueeFromURL(String url) throws IOException,
	JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		httpText = HttpUtil.getText(url,
				"");
		for (; httpText == null
				&& redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.getText(url,
					"");
		}
		if(httpText == null)
		{
			return null;
		}
		else
		{
			squareMarqueeItems.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			// The table is cleared only when EZShareActivity.copy is set. The per-entry write
			// below runs inside the try block, so an exception it raises is printed rather than
			// thrown.
			if(EZShareActivity.copy != null)
			{
				EZShareActivity.copy.deleteSquareMarqueeFromTable();
			}
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				// Each entry is read in its own try block. A missing key, or a non-numeric seq,
				// browse, like or comment, skips that entry after printing the stack trace, and
				// the method still returns the other entries. Because add comes before the table
				// write, an entry whose write fails stays in the list but not in the table.
				try
				{
					SquareMarquee swork = new SquareMarquee();
					JSONObject json = arrayJson.getJSONObject(i);
					swork.mid = json.getString("mid");
					swork.murl = json.getString("click");
					swork.seq = json.getInt("seq");
					swork.title = json.getString("title");				
					swork.coverURL = json.getString("cover");				
					swork.nick = json.getString("nick");				
					swork.avatarURL = json.getString("avatar");				
					swork.date = json.getString("date");				
					swork.browse = json.getInt("browse");				
					swork.like = json.getInt("like");				
					swork.comment = json.getInt("comment");
					squareMarqueeItems.add(swork);	
									
					EZShareActivity.copy.setSquareMarqueeItem_ToTable(json.toString());					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return squareMarqueeItems;
	}

	/**
	 * Posts to user/activity.json and maps each "list" entry to a MineEnterPriceData with
	 * activityid, cover, subject, a string status and an int total.
	 */
	public ArrayList<MineEnterPriceData> getMineEnterPriceData(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		String httpText = null;
		int redirectCount = 0;
		String urlString="user/activity.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			mineEnterPriceData.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");			
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				MineEnterPriceData item = new MineEnterPriceData();
				JSONObject json = arrayJson.getJSONObject(i);
				item.activityid = json.getString("activityid");
				item.cover = json.getString("cover");
				item.total = json.getInt("total");
				item.status = json.getString("status");
				item.subject = json.getString("subject");
				mineEnterPriceData.add(item);
			}
		}
		return mineEnterPriceData;
	}

	
	/**
	 * Returns attentiondata, which is cleared after each successful response, so only the latest
	 * response's entries are returned.
	 */
	public ArrayList<FansAndAttention> getAttentionList(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		// Posts to user/focus.json. Each "list" entry must supply userid, status, nick and avatar,
		// all read as strings.
		String httpText = null;
		int redirectCount = 0;
		String urlString="user/focus.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		if(httpText == null)
		{
			return null;
		}
		else
		{
			attentiondata.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				FansAndAttention item = new FansAndAttention();
				JSONObject json = arrayJson.getJSONObject(i);
				item.userid = json.getString("userid");
				item.status = json.getString("status");
				item.nick = json.getString("nick");
				item.avatar = json.getString("avatar");
				attentiondata.add(item);
			}
		}
		return attentiondata;
	}
	
	/**
	 * Returns fansdata, which is cleared after each successful response, the same as
	 * getAttentionList.
	 */
	public ArrayList<FansAndAttention> getFansList(HashMap<String, String> params ,Context c) throws IOException,JSONException
	{
		// Posts to user/fans.json and parses entries with the same four keys as getAttentionList,
		// into a separate buffer so the two lists stay independent.
		String httpText = null;
		int redirectCount = 0;
		String urlString="user/fans.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		if(httpText == null)
		{
			return null;
		}
		else
		{
			fansdata.clear();
			JSONObject jsonObject = new JSONObject(httpText);
			JSONArray arrayJson = jsonObject.getJSONArray("list");
			
			for(int i = 0 ; i < arrayJson.length(); ++ i)
			{
				FansAndAttention item = new FansAndAttention();
				JSONObject json = arrayJson.getJSONObject(i);
				item.userid = json.getString("userid");
				item.status = json.getString("status");
				item.nick = json.getString("nick");
				item.avatar = json.getString("avatar");
				fansdata.add(item);
			}
		}
		return fansdata;
	}
	/**
	 * 
	 * 增加关注
	 * */	
	public MineUserAlbumVmook_OprRlt addfocus(HashMap<String, String> params, Context c) throws IOException, JSONException
	{
		// Posts to focus/add.json. An "error" key gives empty strings; otherwise "result" and
		// "txt_msg" must both be present or JSONException is thrown.
		String httpText = null;
		int redirectCount = 0;
		String urlString="focus/add.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			MineUserAlbumVmook_OprRlt retResult = new MineUserAlbumVmook_OprRlt();
			if(json.has("error"))
			{
				//此处应该是空错误
				retResult.result = "";
				retResult.txt_msg = "";
			}
			else
			{
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");				
			}
			return retResult;
		}
	}
	
	/**
	 * 
	 * 取消关注
	 * */
	public MineUserAlbumVmook_OprRlt deletefocus(HashMap<String, String> params, Context c) throws IOException, JSONException
	{
		// Posts to focus/delete.json with the same error handling and result type as addfocus.
		String httpText = null;
		int redirectCount = 0;
		String urlString="focus/delete.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			MineUserAlbumVmook_OprRlt retResult = new MineUserAlbumVmook_OprRlt();
			if(json.has("error"))
			{
				//此处应该是空错误
				retResult.result = "";
				retResult.txt_msg = "";
			}
			else
			{
				retResult.result=json.getString("result");
				retResult.txt_msg=json.getString("txt_msg");				
			}
			return retResult;
		}
	}
	/**
	 * 
	 * 关注动态的
	 * */
	public ResultValue getMineFoucs(HashMap<String, String> params, Context c) throws IOException, JSONException {
			
			// Posts to feeds/new.json and returns a ResultValue whose value is the reply's txt_msg
			// read as an int.
			String httpText = null;
			int redirectCount = 0;
			String urlString="feeds/new.json";
			httpText = HttpUtil.postData(urlString, params, c);		
			for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
			{
				httpText = HttpUtil.postData(urlString, params, c);
			}
			
			
			if(httpText == null)
			{
				return null;
			}
			else
			{
				JSONObject json = new JSONObject(httpText);
				ResultValue retResult = new ResultValue();
				// An "error" key gives result "" and value 0. Otherwise getInt accepts a number or
				// a numeric string for txt_msg, so "5" yields 5, while non-numeric text throws
				// JSONException.
				if(json.has("error"))
				{
					//此处应该是空错误
					retResult.result = "";
					retResult.value = 0;
				}
				else
				{
					retResult.result=json.getString("result");
					retResult.value=json.getInt("txt_msg");				
				}
				return retResult;
			}
		
	}
	
	/**
	 * 
	 * 是否有最新活动
	 * */
	public ResultValue getMineActivity(HashMap<String, String> params, Context c) throws IOException, JSONException {
		
		// Posts to activity/new.json and fills a ResultValue in the same way as getMineFoucs:
		// txt_msg is turned into the int value, and an "error" reply becomes "" and 0.
		String httpText = null;
		int redirectCount = 0;
		String urlString ="activity/new.json";
		httpText = HttpUtil.postData(urlString, params, c);		
		for (; httpText == null && redirectCount < MAX_REDIRECT_COUNT; redirectCount += 1)
		{
			httpText = HttpUtil.postData(urlString, params, c);
		}
		
		
		if(httpText == null)
		{
			return null;
		}
		else
		{
			JSONObject json = new JSONObject(httpText);
			ResultValue retResult = new ResultValue();
			if(json.has("error"))
			{
				//此处应该是空错误
				retResult.result = "";
				retResult.value = 0;
			}
			else
			{
				retResult.result=json.getString("result");
				retResult.value=json.getInt("txt_msg");				
			}
			return retResult;
		}
	
}
}
