/*
 * Runs a search screen where the user types text, picks one of four categories (works, authors,
 * tags, activities) with radio buttons, and taps a prompt row to query the server. Tapping the
 * prompt resets the page counter and the four result lists, then starts a LoadSquare thread that
 * runs getdata. getdata fetches one page on that worker thread and posts the results to the UI
 * thread, where the matching adapter is created for page 1 or notified for later pages. pagcount
 * and the four lists are shared between the worker thread, the UI runnables and the adapters,
 * which hold the same list objects. The back button and the return view switch tabs through static
 * fields of SquareActivity and DynamicActivity rather than always finishing this activity.
 */
package com.lz.social.square.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.ezshare.MainActivity;
import com.lz.magazine.WebpagePreview;
import com.lz.social.BaseActivity;
import com.lz.social.data.ActivityData;
import com.lz.social.data.MineUserProfile;
import com.lz.social.data.SearchAuthor;
import com.lz.social.data.SearchTag;
import com.lz.social.data.SearchWorks;
import com.lz.social.dynamic.DynamicActivity;
import com.lz.social.mine.EnterprizeActivity;
import com.lz.social.mine.GuestAccessActivity;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.CircularImage;
import com.lz.social.square.MorTagActivity;
import com.lz.social.square.PullDownView;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.SquareActivity;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class SearchActivity extends BaseActivity{
	TextView search_return;
	ImageView clear_input;
	RadioButton search_works;
	RadioButton search_author;
	RadioButton search_tag;
	RadioButton search_activity;
	/**
	 * search_detail_layout holds the tappable prompt row and is hidden once a search starts;
	 * search_detail_layout_null is made visible when a query comes back empty or null.
	 */
	LinearLayout search_detail_layout,search_detail_layout_null;
	/**
	 * search_result_list wraps the ListView that shows results; it stays hidden until the first
	 * page of a search arrives.
	 */
	PullDownView search_result_list,search_defaut_list;
	ListView result_list,defaut_list;
	TextView search_detail;
	EditText search_txt;
	
	/**
	 * Number of the last page requested for the current query, 0 before any. getdata increments it
	 * before each request and steps it back on an empty page or an exception, so it ends at the
	 * last page that produced results.
	 */
	int pagcount = 0;
	/**
	 * Read once in onCreate; the adapters use the width for full-width rows and half-width square
	 * images.
	 */
	int screenWidth;
	int screenHeight;
	
	/**
	 * These lists are handed by reference to the adapters, so appending here and calling
	 * notifyDataSetChanged updates the rows shown. The search_detail click clears all four before
	 * each new search.
	 */
	ArrayList<SearchWorks> workdata = new ArrayList<SearchWorks>();
	ArrayList<SearchAuthor> authordata = new ArrayList<SearchAuthor>();
	ArrayList<SearchTag> tagdata = new ArrayList<SearchTag>();
	ArrayList<ActivityData> activitydata = new ArrayList<ActivityData>();
	
	private static final String TAG = "Test";
	/**
	 * One adapter per category, created when page 1 of that category arrives and reused for later
	 * pages.
	 */
	ListViewAdapter workListAdapter;
	AutherListViewAdapter autherListAdapter;
	TagListViewAdapter tagListAdapter;
	ActivityListViewAdapter activityListViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_search_view);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		search_return = (TextView) findViewById(R.id.search_return);
		search_return.setOnClickListener(click);
		
		clear_input = (ImageView) findViewById(R.id.clear_input);
		clear_input.setOnClickListener(click);
		
		search_works = (RadioButton) findViewById(R.id.search_works);
		search_works.setOnClickListener(click);
		
		search_author = (RadioButton) findViewById(R.id.search_author);
		search_author.setOnClickListener(click);
		
		search_tag = (RadioButton) findViewById(R.id.search_tag);
		search_tag.setOnClickListener(click);
		
		search_activity = (RadioButton) findViewById(R.id.search_activity);
		search_activity.setOnClickListener(click);
		
		search_detail_layout_null = (LinearLayout) findViewById(R.id.search_detail_layout_null);
		
		search_detail_layout = (LinearLayout) findViewById(R.id.search_detail_layout);
		
		search_result_list = (PullDownView) findViewById(R.id.search_result_list);
		// Results are shown in the ListView inside the PullDownView; a zero divider height is set
		// here and again before each search.
		result_list = search_result_list.getListView();
		result_list.setDividerHeight(0);
		
		search_defaut_list = (PullDownView) findViewById(R.id.search_defaut_list);
		defaut_list = search_defaut_list.getListView();
		
		
		search_detail = (TextView) findViewById(R.id.search_detail);
		search_detail.setOnClickListener(click);
		
		search_txt = (EditText) findViewById(R.id.search_input);
		search_txt.setOnClickListener(click);
		
		//判断由推荐朋友进来，设置默认选中作者
		if(getIntent() != null){
			// Only the exact string "1" under the key RecommendFriends selects the author button
			// here; any other value or a missing key leaves the layout's default selection.
			if(getIntent().getExtras()!=null 
					&&"1".equals(getIntent().getExtras().getString("RecommendFriends"))){
				search_author.setChecked(true);
				search_txt.setHint(R.string.search_author);
			}
		}
		
		// Only onTextChanged changes the UI; the other two callbacks just log.
		search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d(TAG, "beforeTextChanged:"+s+"-"+start+"-"+count+"-"+after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d(TAG, "onTextChanged:"+s+"--"+start+"-"+before+"-"+count);
				// Empty text hides the prompt row and the result list. Non-empty text hides the
				// no-result view and rebuilds the prompt, which quotes the typed text and names
				// the checked category; if no button is checked, the prompt keeps its previous
				// text.
				if(s.length()==0){
					search_detail_layout.setVisibility(View.GONE);
					search_result_list.setVisibility(View.GONE);
				}else{
					search_detail_layout_null.setVisibility(View.GONE);
					search_detail_layout.setVisibility(View.VISIBLE);
					search_defaut_list.setVisibility(View.VISIBLE);
					if(search_works.isChecked()){
						search_detail.setText("搜索“"+s+"”相关作品");
					}else if(search_author.isChecked()){
						search_detail.setText("搜索“"+s+"”相关作者");
					}else if(search_tag.isChecked()){
						search_detail.setText("搜索“"+s+"”相关标签");
					}else if(search_activity.isChecked()){
						search_detail.setText("搜索“"+s+"”相关活动");
					}
				}
				
			}
			
		});
	}
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	OnClickListener click = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.search_return:
				
				doCancelBack();
				
				break;
			case R.id.clear_input:
				
				// Clearing the text also hides the prompt row and results, matching what the
				// watcher does for empty text.
				search_txt.setText("");
				search_detail_layout.setVisibility(View.GONE);
				search_result_list.setVisibility(View.GONE);
				
				break;
			// A category switch changes the hint and, when text is present, rebuilds the prompt
			// for the new category and hides the earlier results, since those belong to the
			// previous category.
			case R.id.search_works:
				
				search_txt.setHint(R.string.search_works);
				
				if(search_txt.length()>0){
					search_detail.setText("搜索“"+search_txt.getText().toString()+"”相关作品");
					search_detail_layout_null.setVisibility(View.GONE);
					search_detail_layout.setVisibility(View.VISIBLE);
					search_result_list.setVisibility(View.GONE);
				}
				
				break;
			case R.id.search_author:
				
				search_txt.setHint(R.string.search_author);
				
				if(search_txt.length()>0){
					search_detail.setText("搜索“"+search_txt.getText().toString()+"”相关作者");
					search_detail_layout_null.setVisibility(View.GONE);
					search_detail_layout.setVisibility(View.VISIBLE);
					search_result_list.setVisibility(View.GONE);
				}
				
				break;
			case R.id.search_tag:
				
				search_txt.setHint(R.string.search_tag);
				
				if(search_txt.length()>0){
					search_detail.setText("搜索“"+search_txt.getText().toString()+"”相关标签");
					search_detail_layout_null.setVisibility(View.GONE);
					search_detail_layout.setVisibility(View.VISIBLE);
					search_result_list.setVisibility(View.GONE);
				}
				
				break;
			case R.id.search_activity:
				
				search_txt.setHint(R.string.search_activity);
				
				if(search_txt.length()>0){
					search_detail.setText("搜索“"+search_txt.getText().toString()+"”相关活动");
					search_detail_layout_null.setVisibility(View.GONE);
					search_detail_layout.setVisibility(View.VISIBLE);
					search_result_list.setVisibility(View.GONE);
				}
				
				break;
			// Starting a search hides the keyboard, resets pagcount to 0 and empties all four
			// lists, so the first page fetched makes getdata build a new adapter over empty data.
			case R.id.search_detail:
				
				if (search_txt != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
				}
				pagcount=0;
				search_detail_layout.setVisibility(View.GONE);
				workdata.clear();
				authordata.clear();
				tagdata.clear();
				activitydata.clear();
				
				if(search_works.isChecked()){
					result_list.setDividerHeight(0);
				}else if(search_author.isChecked()){
					result_list.setDividerHeight(0);
				}else if(search_tag.isChecked()){
					result_list.setDividerHeight(0);
				}else if(search_activity.isChecked()){
					result_list.setDividerHeight(0);
				}
				// The network request runs on a new thread; getdata sends every view change back
				// through runOnUiThread.
				new Thread(new LoadSquare()).start();
				
				break;
				
				
			}
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// main_top is a static view of MainActivity; doCancelBack shows it again only when
		// returning to tabs 1 to 4.
		MainActivity.main_top.setVisibility(View.GONE);
	}
	 
	/**
	 * Hides the keyboard, then returns to the tab stored in SquareActivity.oldTabBeforeSearch.
	 * Values 1 to 4 select a square tab and show both square and main top bars, 5 and 6 select a
	 * dynamic tab and show its top bar, and any other value finishes this activity; for 1 to 6 the
	 * activity stays alive.
	 */
	private void doCancelBack() {
		if (search_txt != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
		}
		if(SquareActivity.oldTabBeforeSearch==1){
			SquareActivity.tabHost.setCurrentTabByTag("hot");
			SquareActivity.layout_top.setVisibility(View.VISIBLE);
			MainActivity.main_top.setVisibility(View.VISIBLE);
		}else if(SquareActivity.oldTabBeforeSearch==2){
			SquareActivity.tabHost.setCurrentTabByTag("theme");
			SquareActivity.layout_top.setVisibility(View.VISIBLE);
			MainActivity.main_top.setVisibility(View.VISIBLE);
		}else if(SquareActivity.oldTabBeforeSearch==3){
			SquareActivity.tabHost.setCurrentTabByTag("actions");
			SquareActivity.layout_top.setVisibility(View.VISIBLE);
			MainActivity.main_top.setVisibility(View.VISIBLE);
		}else if(SquareActivity.oldTabBeforeSearch==4){
			SquareActivity.tabHost.setCurrentTabByTag("rank");
			SquareActivity.layout_top.setVisibility(View.VISIBLE);
			MainActivity.main_top.setVisibility(View.VISIBLE);
		}else if(SquareActivity.oldTabBeforeSearch==5){
			DynamicActivity.tabHost.setCurrentTabByTag("attention");
			DynamicActivity.dynamic_layout_top.setVisibility(View.VISIBLE);
		}else if(SquareActivity.oldTabBeforeSearch==6){
			DynamicActivity.tabHost.setCurrentTabByTag("trends");
			DynamicActivity.dynamic_layout_top.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}

	private void hideKeyboard(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm!=null) {
				View view = getCurrentFocus();
				if(view!=null){
					imm.hideSoftInputFromWindow(
							view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the worker thread started by LoadSquare. The checked radio button picks the endpoint
	 * and target list; the typed text is sent as the searchkey parameter with the next page
	 * number. If no button is checked, nothing is requested and pagcount is unchanged.
	 */
	public void getdata(){
		if(search_works.isChecked()){
			
			try {
				HttpRequest httpReq = new HttpRequest();
				// Example: the first call after a search tap moves pagcount from 0 to 1 and
				// requests page 1; an empty answer brings it back to 0.
				pagcount++;
				final ArrayList<SearchWorks> SearchWorksArray = httpReq.getSearchWorksFromURL("http://api.search-service.example:6060/magazine/search.json", pagcount, "searchkey="+search_txt.getText().toString());
				// A null result and an empty list are handled alike: no rows are added and the
				// no-result view is shown.
				if(SearchWorksArray!=null&&SearchWorksArray.size()!=0){
					runOnUiThread(new Runnable() {
						public void run() {
							// Results are appended here on the UI thread, to the list the adapter
							// already holds, just before it is bound or notified.
							for(int i=0;i<SearchWorksArray.size();i++){
								workdata.add(SearchWorksArray.get(i));
							}
							// pagcount is read when this runnable runs on the UI thread. On page 1
							// a new adapter is bound over workdata, auto fetch-more is turned off,
							// the footer is shown, the header hidden and the list made visible.
							if (pagcount == 1) {
								workListAdapter = new ListViewAdapter(SearchActivity.this,result_list,workdata);
								result_list.setAdapter(workListAdapter);
								search_result_list.enableAutoFetchMore(false, 1);
								search_result_list.setShowFooter();
								search_result_list.setHideHeader();
								search_result_list.setVisibility(View.VISIBLE);
							} else {
								// Later pages reuse the adapter, which already holds workdata, so
								// a notify is enough to show the appended rows.
								workListAdapter.notifyDataSetChanged();
							}
						}
					});

				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							search_detail_layout_null.setVisibility(View.VISIBLE);
						}
					});
					// Steps the counter back after an empty page so it still counts only pages
					// that returned rows; after page 2 comes back empty it returns to 1.
					pagcount--;
				}
				
			}  catch (IOException e) {
				// The guard keeps the counter from dropping below 0 when a request fails.
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			} catch (JSONException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			}
			
		}else if(search_author.isChecked()){

			// Same flow as the works branch, against the author endpoint, filling authordata and
			// autherListAdapter.
			try {
				HttpRequest httpReq = new HttpRequest();
				pagcount++;
				final ArrayList<SearchAuthor> SearchAuthorArray = httpReq.getSearchAuthorFromURL("http://api.search-service.example:6060/author/search.json", pagcount, "searchkey="+search_txt.getText().toString());
				if(SearchAuthorArray!=null&&SearchAuthorArray.size()!=0){
					runOnUiThread(new Runnable() {
						public void run() {
							for(int i=0;i<SearchAuthorArray.size();i++){
								authordata.add(SearchAuthorArray.get(i));
							}
							if (pagcount == 1) {
								autherListAdapter = new AutherListViewAdapter(SearchActivity.this,result_list,authordata);
								result_list.setAdapter(autherListAdapter);
								search_result_list.enableAutoFetchMore(false, 1);
								search_result_list.setShowFooter();
								search_result_list.setHideHeader();
								search_result_list.setVisibility(View.VISIBLE);
							} else {
								autherListAdapter.notifyDataSetChanged();
							}
						}
					});

				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							search_detail_layout_null.setVisibility(View.VISIBLE);
						}
					});
					pagcount--;
				}
				
			}  catch (IOException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			} catch (JSONException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			}
			
		}else if(search_tag.isChecked()){
			// Same flow as the works branch, against the theme endpoint, filling tagdata and
			// tagListAdapter.
			try {
				HttpRequest httpReq = new HttpRequest();
				pagcount++;
				
				final ArrayList<SearchTag> SearchTagArray = httpReq.getSearchTagFromURL("http://api.search-service.example:6060/theme/search.json", pagcount, "searchkey="+search_txt.getText().toString());
				if(SearchTagArray!=null&&SearchTagArray.size()!=0){
					runOnUiThread(new Runnable() {
						public void run() {
							for(int i=0;i<SearchTagArray.size();i++){
								tagdata.add(SearchTagArray.get(i));
							}
							if (pagcount == 1) {
								tagListAdapter = new TagListViewAdapter(SearchActivity.this,result_list,tagdata);
								result_list.setAdapter(tagListAdapter);
								search_result_list.enableAutoFetchMore(false, 1);
								search_result_list.setShowFooter();
								search_result_list.setHideHeader();
								search_result_list.setVisibility(View.VISIBLE);
							} else {
								tagListAdapter.notifyDataSetChanged();
							}
						}
					});

				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							search_detail_layout_null.setVisibility(View.VISIBLE);
						}
					});
					pagcount--;
				}
				
				
			}  catch (IOException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			} catch (JSONException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			}
		}else if(search_activity.isChecked()){
			// Same flow as the works branch, against the activity endpoint, filling activitydata
			// and activityListViewAdapter.
			try {
				HttpRequest httpReq = new HttpRequest();
				pagcount++;
				
				final ArrayList<ActivityData> SearchactivityArray = httpReq.getSearchActivityFromURL("http://api.search-service.example:6060/activity/search.json", pagcount, "searchkey="+search_txt.getText().toString());
				if(SearchactivityArray!=null&&SearchactivityArray.size()!=0){
					runOnUiThread(new Runnable() {
						public void run() {
							for(int i=0;i<SearchactivityArray.size();i++){
								activitydata.add(SearchactivityArray.get(i));
							}
							if (pagcount == 1) {
								activityListViewAdapter = new ActivityListViewAdapter(SearchActivity.this,result_list,activitydata);
								result_list.setAdapter(activityListViewAdapter);
								search_result_list.enableAutoFetchMore(false, 1);
								search_result_list.setShowFooter();
								search_result_list.setHideHeader();
								search_result_list.setVisibility(View.VISIBLE);
							} else {
								activityListViewAdapter.notifyDataSetChanged();
							}
						}
					});

				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							search_detail_layout_null.setVisibility(View.VISIBLE);
						}
					});
					pagcount--;
				}
				
				
			}  catch (IOException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			} catch (JSONException e) {
				if(pagcount>0){
					pagcount--;
				}
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Wraps getdata so it can be started on its own Thread, away from the UI thread.
	 */
	class LoadSquare implements Runnable {

		public void run() {
			getdata();
		}
	}
	
	/**
	 * Shows one author per row with avatar, nickname and id line. A tap on the row compares the
	 * row's uid with the logged-in uid and either signals MainActivity or fetches the profile to
	 * pick the screen to open.
	 */
	class AutherListViewAdapter extends BaseAdapter{
    	ListView listView;
    	ArrayList<SearchAuthor> squarelist;
    	Context context;
    	/**
    	 * These view fields are overwritten on each getView call, so they only refer to the views
    	 * of the row built last.
    	 */
    	RelativeLayout auther_item_layout;
    	CircularImage auther_bg;
		TextView auther_name;
		TextView bravilin_id;
		TextView attention_id;
		ImageLoader asyncImageLoader;
		
		public AutherListViewAdapter(Context context,ListView listView,
				ArrayList<SearchAuthor> squarelist){
			
			this.context = context;
			this.listView = listView;
			this.squarelist = squarelist;
			// Each adapter owns its own ImageLoader instance.
			asyncImageLoader = new ImageLoader();
		}
		
		@Override
		public int getCount() {
			return squarelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String uid = squarelist.get(position).uid;
			final String nick = squarelist.get(position).nick;
			final String avatarURL = squarelist.get(position).avatarURL;
			
			// A new row is inflated on every call and convertView is never reused; each row is
			// full screen width and 200 pixels high.
			convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
			convertView.setLayoutParams(
					new AbsListView.LayoutParams(screenWidth,200));
			auther_item_layout = (RelativeLayout) convertView.findViewById(R.id.auther_item_layout);
			auther_bg = (CircularImage) convertView.findViewById(R.id.auther_bg);
			auther_name = (TextView) convertView.findViewById(R.id.auther_name);
			auther_name.setText(nick);
			bravilin_id = (TextView) convertView.findViewById(R.id.bravilin_id);
			bravilin_id.setText("图朵号："+uid);
			
			attention_id = (TextView) convertView.findViewById(R.id.attention_id);
			// The attention view is always hidden in search results.
			attention_id.setVisibility(View.GONE);
			
			// The avatar URL is set as the view tag because the async callback finds its target by
			// calling findViewWithTag on the list; if no view carries that URL any more, the image
			// is dropped.
			auther_bg.setTag(avatarURL);
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,avatarURL,new ImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                    Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                    
                    if (imageViewByTag != null&&imageDrawable!=null) {
                    	imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
			// A null return leaves the face placeholder in place until the callback sets the
			// loaded drawable.
			if (cachedImage == null) {
				auther_bg.setImageResource(R.drawable.face);
			} else {
				auther_bg.setImageDrawable(cachedImage);
			}
			
			auther_item_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the row is the logged-in user, message 11 is sent to
					// MainActivity.handler instead of opening a profile screen.
					if(HttpUtil.USERINFO.get("uid").equals(uid)){
						MainActivity.handler.sendEmptyMessage(11);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}else{
						
						// For other users the profile is fetched on a new thread. basicItem.type
						// equal to 10 opens GuestAccessActivity, any other value opens
						// EnterprizeActivity, each started on the UI thread with attentionUid set
						// to the row's uid; a null profile or a caught exception opens nothing.
						new Thread(new Runnable(){
							public void run() {
								final HttpRequest httpReq = new HttpRequest();
								try {
									final MineUserProfile mineUserProfile = httpReq.getMineUserProfileFromURL("user/profile.json", uid, SearchActivity.this);
									if(mineUserProfile!=null){
										MineUserProfile.basic basicItem = mineUserProfile.basicItem;
										if(basicItem.type==10){
											runOnUiThread(new Runnable() {
												public void run() {
													Intent gintent = new Intent();
													gintent.setClass(SearchActivity.this,GuestAccessActivity.class);
													gintent.putExtra("attentionUid", uid);
													startActivity(gintent);
													overridePendingTransition(
															R.anim.in_from_right,
															R.anim.out_to_left);
												}
											});	
											
										}else{
											runOnUiThread(new Runnable() {
												public void run() {
													Intent gintent = new Intent();
													gintent.setClass(SearchActivity.this,EnterprizeActivity.class);
													gintent.putExtra("attentionUid", uid);
													startActivity(gintent);
													overridePendingTransition(
															R.anim.in_from_right,
															R.anim.out_to_left);
												}
											});	
										}
									}
									
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}
				}
			});
			return convertView;
		}
	
    }
	
	/**
	 * Lays out works two per row: row p shows items 2p on the left and 2p+1 on the right.
	 */
	class ListViewAdapter extends BaseAdapter{
		ListView listView;
		ArrayList<SearchWorks> squarelist;
		Context context;
		RelativeLayout rl,rl1,tag_layout,tag_layout1;
		TextView titletx,liulan,titletx1,liulan1;
		ImageView image_view,image_view1;
		ImageLoader asyncImageLoader;
		
		public ListViewAdapter(Context context,ListView listView,ArrayList<SearchWorks> squarelist){
			this.listView = listView;
			this.squarelist = squarelist;
			this.context = context;
			asyncImageLoader = new ImageLoader();
		}
		
		// two works per row
		@Override
		public int getCount() {
			// Row count is half the list size rounded up: 5 works give 5/2+1 = 3 rows, 4 works
			// give 2.
			return squarelist.size()%2==0?squarelist.size()/2:(squarelist.size()/2+1);
		}

		@Override
		public Object getItem(int position) {
			return squarelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_vmook_layout, null);
			convertView.setPadding(6, 6, 6, 6);
			
			// A fixed query suffix is appended to the cover URL; the resulting string is both the
			// load address and the tag the callback searches for.
			final String url = squarelist.get(2*position).coverURL+"?imageView2/3/w/180/h/180";
			final String murl = squarelist.get(2*position).murl;
			final String mid = squarelist.get(2*position).mid;
			final String title = squarelist.get(2*position).title;
			
			titletx = (TextView) convertView.findViewById(R.id.title);
			titletx.setText(squarelist.get(2*position).title);
			liulan = (TextView) convertView.findViewById(R.id.liulan);
			liulan.setVisibility(View.GONE);
			
			tag_layout = (RelativeLayout) convertView.findViewById(R.id.tag_layout);
			tag_layout.setVisibility(View.GONE);
			
			image_view = (ImageView) convertView.findViewById(R.id.image_view);
			// Each cover is a square half the screen width, so the two cells of a row fill it side
			// by side.
			image_view.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/2, screenWidth/2));
			
			
			image_view.setTag(url);
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,url,new ImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                    Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                    
                    if (imageViewByTag != null&&imageDrawable!=null) {
                    	imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
			// A null return shows the default loading image until the callback replaces it.
			if (cachedImage == null) {
				image_view.setImageResource(R.drawable.default2_loadimg);
			} else {
				image_view.setImageDrawable(cachedImage);
			}
			
			image_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap opens WebpagePreview with the work's murl as path, type 1, its title
					// and mid and empty content, then sets the slide animation through AnimCommon.
					Intent intent = new Intent(SearchActivity.this,WebpagePreview.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("path", murl);
					 bundle.putInt("type", 1);
					 bundle.putString("title", title);
					 bundle.putString("mid", mid);
					 bundle.putString("content", "");
					 intent.putExtras(bundle);
					 startActivity(intent);
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				}
			});
			
			// The right cell is filled only when item 2p+1 exists. With an odd count the last
			// row's right cell is set INVISIBLE, which keeps its space in the layout.
			if(2*position+1<squarelist.size()){
				final String url1 = squarelist.get(2*position+1).coverURL+"?imageView2/3/w/180/h/180";
				final String murl1 = squarelist.get(2*position+1).murl;
				final String mid1 = squarelist.get(2*position+1).mid;
				final String title1 = squarelist.get(2*position+1).title;
				
				titletx1 = (TextView) convertView.findViewById(R.id.title1);
				titletx1.setText(squarelist.get(2*position+1).title);
				
				tag_layout1 = (RelativeLayout) convertView.findViewById(R.id.tag_layout1);
				tag_layout1.setVisibility(View.GONE);
				
				liulan1 = (TextView) convertView.findViewById(R.id.liulan1);
				liulan1.setVisibility(View.GONE);
				
				image_view1 = (ImageView) convertView.findViewById(R.id.image_view1);
				image_view1.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth/2, screenWidth/2));
				
				image_view1.setTag(url1);
				Drawable cachedImage1 = asyncImageLoader.loadDrawable(context,url1,new ImageLoader.ImageCallback() {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
	                    Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
	                    
	                    if (imageViewByTag != null&&imageDrawable!=null) {
	                    	imageViewByTag.setImageDrawable(imageDrawable);
	                    }
	                }
	            });
				if (cachedImage1 == null) {
					image_view1.setImageResource(R.drawable.default2_loadimg);
				} else {
					image_view1.setImageDrawable(cachedImage1);
				}
				
				image_view1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchActivity.this,WebpagePreview.class);
						 Bundle bundle = new Bundle();
						 bundle.putString("path", murl1);
						 bundle.putInt("type", 1);
						 bundle.putString("title", title1);
						 bundle.putString("mid", mid1);
						 bundle.putString("content", "");
						 intent.putExtras(bundle);
						 startActivity(intent);
						AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
					}
				});
			}else {
				rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				rl1.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Shows one tag per row with its name and its sums count; tapping the row opens MorTagActivity
	 * with the tag name as the tag extra.
	 */
	class TagListViewAdapter extends BaseAdapter{
		ArrayList<SearchTag> tagdata;
		Context context;
		ListView result_list;
		RelativeLayout tag_item_layout;
		
		public TagListViewAdapter(Context context,ListView result_list,ArrayList<SearchTag> tagdata){
			this.context = context;
			this.result_list = result_list;
			this.tagdata = tagdata;
		}
		
		@Override
		public int getCount() {
			return tagdata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String name = tagdata.get(position).name;
			int count = tagdata.get(position).sums;
			convertView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
			
			// Tag rows are full screen width and 150 pixels high.
			convertView.setLayoutParams(
					new AbsListView.LayoutParams(screenWidth,150));
			
			TextView nametx = (TextView) convertView.findViewById(R.id.name);
			nametx.setText(name);
			TextView counttx = (TextView) convertView.findViewById(R.id.count);
			counttx.setText("已有"+count+"篇微杂志");
			
			tag_item_layout = (RelativeLayout) convertView.findViewById(R.id.tag_item_layout);
			
			tag_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(SearchActivity.this,MorTagActivity.class);
					i.putExtra("tag", name);
					SearchActivity.this.startActivity(i);
					AnimCommon.set(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Lays out activities two per row with the same pairing and rounded-up row count as
	 * ListViewAdapter; the title, liulan and biaoqian_view views are hidden and the activity name
	 * goes in biaoqian_text.
	 */
	class ActivityListViewAdapter extends BaseAdapter{
		ListView listview;
		ArrayList<ActivityData> activitydata;
		Context context;
		RelativeLayout rl,rl1,tag_layout,tag_layout1;
		TextView titletx,liulan,titletx1,liulan1,biaoqian_text,biaoqian_text1;
		RoundAngleImageView image_view,image_view1;
		ImageView biaoqian_view,biaoqian_view1;
		ImageLoader asyncImageLoader;
		
		public ActivityListViewAdapter(Context context,ListView listview,ArrayList<ActivityData> activitydata){
			this.context = context;
			this.listview = listview;
			this.activitydata = activitydata;
			asyncImageLoader = new ImageLoader();
		}
		
		@Override
		public int getCount() {
			return activitydata.size()%2==0?activitydata.size()/2:(activitydata.size()/2+1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mor_theme_layout, null);
			convertView.setPadding(8, 8, 8, 0);
			 // The cover URL gets the same fixed suffix as the works covers and serves as the tag
			 // for the image callback.
			 final String url = activitydata.get(2 * position).coverURL+"?imageView2/3/w/180/h/180";
			 final String activityid = activitydata.get(2 * position).aid;
	     	 final String name = activitydata.get(2 * position).name;
	     	 
	     	titletx = (TextView) convertView.findViewById(R.id.title);
	     	titletx.setVisibility(View.GONE);
	     	liulan = (TextView) convertView.findViewById(R.id.liulan);
	     	liulan.setVisibility(View.GONE);
	     	
	     	biaoqian_view = (ImageView) convertView.findViewById(R.id.biaoqian_view);
	     	biaoqian_view.setVisibility(View.GONE);
	     	
	     	biaoqian_text = (TextView) convertView.findViewById(R.id.biaoqian_text);
	     	biaoqian_text.setText(name);
	     	
	     	image_view = (RoundAngleImageView) convertView.findViewById(R.id.image_view);
	     	image_view.setLayoutParams(new RelativeLayout.LayoutParams(
	     			screenWidth/2,screenWidth/2));
	     	image_view.setPadding(3, 0, 3, 0);
			image_view.setTag(url);
			
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,url,new ImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
                    Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                    if (imageViewByTag != null&&imageDrawable!=null) {
                    	imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
			if (cachedImage == null) {
				image_view.setImageResource(R.drawable.default2_loadimg);
			} else {
				image_view.setImageDrawable(cachedImage);
			}
			
			// A tap opens HuoDongDetailActivity with the activity's aid as the activityid extra.
			image_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(SearchActivity.this,HuoDongDetailActivity.class);
					i.putExtra("activityid", activityid);
					SearchActivity.this.startActivity(i);
					AnimCommon.set(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
			
			// The right cell is built only when item 2p+1 exists, mirroring the left cell with
			// that item's aid, cover and name.
			if(2 * position + 1<activitydata.size()){
				final String activityid1 = activitydata.get(2 * position + 1).aid;
				final String url1 = activitydata.get(2 * position + 1).coverURL+"?imageView2/3/w/180/h/180";
		     	final String name1 = activitydata.get(2 * position + 1).name;
		     	
		     	image_view1 = (RoundAngleImageView) convertView.findViewById(R.id.image_view1);
		     	image_view1.setLayoutParams(new RelativeLayout.LayoutParams(
		     			screenWidth/2,screenWidth/2));
		     	image_view1.setPadding(3, 0, 3, 0);
				image_view1.setTag(url1);
				
				biaoqian_view1 = (ImageView) convertView.findViewById(R.id.biaoqian_view1);
		     	biaoqian_view1.setVisibility(View.GONE);
		     	
		     	biaoqian_text1 = (TextView) convertView.findViewById(R.id.biaoqian_text1);
		     	biaoqian_text1.setText(name1);
		     	
				Drawable cachedImage1 = asyncImageLoader.loadDrawable(context,url1,new ImageLoader.ImageCallback() {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	                    ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
	                    Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
	                    if (imageViewByTag != null&&imageDrawable!=null) {
	                    	imageViewByTag.setImageDrawable(imageDrawable);
	                    }
	                }
	            });
				if (cachedImage1 == null) {
					image_view1.setImageResource(R.drawable.default2_loadimg);
				} else {
					image_view1.setImageDrawable(cachedImage1);
				}
				
				image_view1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(SearchActivity.this,HuoDongDetailActivity.class);
						i.putExtra("activityid", activityid1);
						SearchActivity.this.startActivity(i);
						AnimCommon.set(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
				
			}else{
				// With an odd count the right cell is set GONE, unlike the INVISIBLE used for
				// works, so it takes no space in the row.
				rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				rl1.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Back runs doCancelBack instead of the default handling. Returning true for every key code
	 * marks all key presses as handled here, not only back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doCancelBack();
		}
		return true;
	}
}
