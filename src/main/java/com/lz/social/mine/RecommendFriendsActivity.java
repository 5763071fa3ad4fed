/*
 * Shows a paged list of recommended users with checkboxes and, when the next button is pressed,
 * sends the ids of the checked users to the server, closes and signals the main activity. onCreate
 * starts a background load of page 1, and onMore loads each following page. Every fetch goes
 * through the synchronized getRecommendFriendsData, which advances a shared page counter and
 * appends results to recommendFriendsData on the UI thread. That same list backs the adapter,
 * which draws rows and writes each row's checked flag, and the button handler reads those flags.
 * onRefresh does not fetch; it only ends the refresh state and redraws the current rows through
 * Myhandle.
 */
package com.lz.social.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.social.data.MineUserRecommendFirends;
import com.lz.social.square.PullDownView;
import com.lz.social.square.handler.UserProfileHandler;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.ui.MainActivity;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

@SuppressLint("WrongViewCast")
public class RecommendFriendsActivity extends BaseActivity implements
		 PullDownView.OnPullDownListener
{
	
	private PullDownView mPullDownView;
	ListView recommendFriendsList; 
	/**
	 * Shared by the adapter, the fetch code and the next button; it only grows, by appends on the
	 * UI thread, and each element's checked flag is the selection state.
	 */
	ArrayList<MineUserRecommendFirends> recommendFriendsData = new ArrayList<MineUserRecommendFirends>();
	/**
	 * Number of the last page requested; it is raised before each fetch and lowered again when the
	 * fetch brings nothing or fails.
	 */
	int recommendFriendsPageCount = 0;
	RecommendFriendsAdapter  recommendFriendsAdapter;

	/**
	 * Message code for Myhandle; it must differ from the codes 0 and 1 that the handler also
	 * switches on.
	 */
	private final static int WHAT_DID_REFRESH = 8;
	Myhandle myhandle ;
	Button ok ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_recommendfriends_view);

		// Created on the main thread, so its messages are handled there.
		myhandle = new Myhandle();
		// The fetch posts its results with runOnUiThread, and those run only after onCreate
		// returns, so the list and PullDownView fields below are set before they are used.
		new Thread(new LoadRecommendFriends()).start();

		mPullDownView = (PullDownView) findViewById(R.id.recommendfriends_list);
		mPullDownView.setOnPullDownListener(this);

		recommendFriendsList = mPullDownView.getListView();
		recommendFriendsList.setDividerHeight(0);
		ok =  (Button)findViewById(R.id.next);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String mineFocus = "";
				// Joins the ids of checked rows with commas, for example rows A checked, B
				// unchecked, C checked give "A,C".
				for (int i=0; i<recommendFriendsData.size(); i++)
				{
					if (recommendFriendsData.get(i).checked)
					{
						String name = recommendFriendsData.get(i).userid;
						if (!mineFocus.isEmpty())
						{
							mineFocus = mineFocus+",";
						}
						mineFocus = mineFocus+name;
					}
				}
				final String focusIds = mineFocus;
				if (!mineFocus.isEmpty())
				{
					// The network call runs off the UI thread, so if it throws, the error is only
					// printed and the activity stays open.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("userids", focusIds);
							HttpRequest httpReq = new HttpRequest();
							try
							{
								httpReq.addMineFocusToURL(hashMap, RecommendFriendsActivity.this);
								// The closing steps run only when the main activity has a handler;
								// otherwise the screen stays as it is, on both paths.
								if (MainActivity.instance.getHandler() != null)
								{
									if (HttpUtil.getInstance().new_register)
									{
										HttpUtil.getInstance().new_register = false;
									}
									finish();
									MainActivity.instance.getHandler().sendEmptyMessage(MainActivity.MAGAZINE_UPGRADE);
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}).start();
				}
				else
				{
					// With nothing checked, no request is sent and the same closing steps run
					// directly on the UI thread.
					if (MainActivity.instance.getHandler() != null)
					{
						if (HttpUtil.getInstance().new_register)
						{
							HttpUtil.getInstance().new_register = false;
						}
						finish();
						MainActivity.instance.getHandler().sendEmptyMessage(MainActivity.MAGAZINE_UPGRADE);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onRefresh()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// No data is reloaded here; the refresh state is ended and the adapter is asked to
				// redraw.
				mPullDownView.RefreshComplete();
				Message msg = myhandle.obtainMessage(WHAT_DID_REFRESH);
				msg.sendToTarget();
				
			}
		}).start();
	}

	@Override
	public void onMore()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Waits two seconds before ending the "more" state and fetching; an interrupt
					// only cuts the wait short.
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				mPullDownView.notifyDidMore();
				getRecommendFriendsData();
			}
		}).start();
	}
	
	
	
	/**
	 * Synchronized on the activity, so the first load and later onMore threads fetch one at a time
	 * and never share a page number.
	 */
	public synchronized void getRecommendFriendsData()
	{
		try
		{
			HttpRequest httpReq = new HttpRequest();
			recommendFriendsPageCount++;
			// Captured so the UI runnable sees the page this fetch asked for, even if the counter
			// changes before it runs.
			final int page = recommendFriendsPageCount;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("page", String.valueOf(recommendFriendsPageCount));
			final ArrayList<MineUserRecommendFirends> recommendFriendsArray = httpReq.getMineUserRecommendFirendsFromURL(hashMap, this);
			
			if (recommendFriendsArray != null && recommendFriendsArray.size()!=0)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						for (int i=0; i<recommendFriendsArray.size(); i++)
						{
							// Items are appended on the UI thread to the same list the adapter
							// reads, right before notifyDataSetChanged runs.
							recommendFriendsData.add(recommendFriendsArray.get(i));
						}
						// Page 1 creates and attaches the adapter and hides header and footer;
						// later pages only notify the existing adapter. The page is the one this
						// fetch asked for, and fetches run one at a time, so page 1 comes first.
						if (page == 1)
						{
							recommendFriendsAdapter = new RecommendFriendsAdapter(RecommendFriendsActivity.this, recommendFriendsList, recommendFriendsData);
							recommendFriendsList.setAdapter(recommendFriendsAdapter);
							mPullDownView.enableAutoFetchMore(false, 1);
							mPullDownView.setHideFooter();
							mPullDownView.setHideHeader();
						}
						else if (page > 1)
						{
							recommendFriendsAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			else
			{
				// An empty page rolls the counter back, for example from 3 to 2, so the next
				// onMore asks for page 3 again.
				recommendFriendsPageCount--;
			}
		}
		catch (IOException e)
		{
			// On an exception the counter is lowered only while above zero, so it never goes
			// negative.
			if (recommendFriendsPageCount > 0)
			{
				recommendFriendsPageCount--;
			}
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			if (recommendFriendsPageCount > 0)
			{
				recommendFriendsPageCount--;
			}
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When hosted inside a parent activity, keys go to the parent; otherwise every key, back
		// included, is consumed here.
		if (getParent() != null)
		{
			return getParent().onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Reads the activity's list directly, not a copy, so appends show up after
	 * notifyDataSetChanged.
	 */
	class RecommendFriendsAdapter extends BaseAdapter
	{
		Context context;
		ArrayList<MineUserRecommendFirends> recommendFriendsArray;
		ImageLoader asyncImageLoader;
		/**
		 * These widget fields are overwritten on each getView call, so listeners capture position
		 * and userid instead of using them.
		 */
		TextView auther_name,from_id;
		ListView listview;
		CheckBox check;

		public RecommendFriendsAdapter(Context context, ListView listview, ArrayList<MineUserRecommendFirends> recommendFriendsArray)
		{
			this.context = context;
			this.listview = listview;
			this.recommendFriendsArray = recommendFriendsArray;
			asyncImageLoader = new ImageLoader();
		}

		@Override
		public int getCount()
		{
			return recommendFriendsArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return recommendFriendsArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// When the item at position is null, no row is built and null is returned.
			View view = null;

			if (recommendFriendsArray.get(position) != null)
			{
				final String userid = recommendFriendsArray.get(position).userid;
				String nick = recommendFriendsArray.get(position).nick;
				// The suffixed URL serves as both the image request and the view tag that the load
				// callback searches for.
				String avatarURL = recommendFriendsArray.get(position).avatarURL + "?imageView2/3/w/45/h/45";
				int type = recommendFriendsArray.get(position).type;
				String sns_nick = recommendFriendsArray.get(position).sns_nick;
				// A new row is inflated on every call, and convertView is not reused.
				view = LayoutInflater.from(context).inflate(R.layout.recommend_line, null);
				
				
				auther_name = (TextView) view.findViewById(R.id.nick);
				auther_name.setText(nick);
				from_id = (TextView)view.findViewById(R.id.msg);
				// Type codes 10, 20 and 30 pick a source label followed by the sns nick; any other
				// type shows the app's id label followed by the userid.
				if(type == 10){
					from_id.setText(context.getResources().getString(R.string.from_weixin)+sns_nick);
				}else if(type == 20){
					from_id.setText(context.getResources().getString(R.string.from_sina)+sns_nick);
				}else if(type==30){
					from_id.setText(context.getResources().getString(R.string.from_qq)+sns_nick);
				}else{
					from_id.setText(context.getResources().getString(R.string.bravilin_id)+userid);
				}
				check = (CheckBox)view.findViewById(R.id.checkbox);
				// recommend_check draws an unchecked box with the "selected" mark, so the box holds
				// the inverse of the row's checked flag, and the listener stores it back inverted.
				check.setChecked(!recommendFriendsArray.get(position).checked);
				
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						recommendFriendsArray.get(position).checked = !isChecked;
					}
				});
				// Once this row is drawn, its flag is forced to checked and its box is made
				// unclickable, so the user cannot drop this id from the list the next button
				// sends.
				if ("1000000".equalsIgnoreCase(userid)){
					recommendFriendsArray.get(position).checked = true;
					check.setChecked(false);
					check.setClickable(false);
				}
				
				
				CircularImage auther_bg =(CircularImage)view.findViewById(R.id.avatar);
				auther_bg.setTag(avatarURL);
				// A non-null return is shown at once; on null the face placeholder stays until the
				// callback arrives.
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,avatarURL, new ImageLoader.ImageCallback()
				{
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl)
					{
						// The view is looked up by URL tag at callback time, so a row that now
						// shows another user is left untouched.
						ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
						Log.i("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
						if (imageViewByTag != null && imageDrawable!=null)
						{
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
				if (cachedImage == null)
				{
					auther_bg.setImageResource(R.drawable.face);
				}
				else
				{
					auther_bg.setImageDrawable(cachedImage);
				}
					
				auther_bg.setOnClickListener(new View.OnClickListener()
				{
						
					@Override
					public void onClick(View v){
						// Tapping an avatar does nothing for the logged-in user; for anyone else
						// it builds a UserProfileHandler with the userid in a Bundle.
						if (!HttpUtil.getInstance().isUserLoginId(userid)){
							Bundle b = new Bundle();
							b.putString("userid", userid);
							new UserProfileHandler(context, b, userid);
						}
					}
				});
				
				
			}

			
			return view;
		}
		
		/**
		 * imageIndex is a child index among the ListView's current child views; size 1 clears
		 * image_view, size 2 clears image_view1 and image_view2, and any other size does nothing.
		 */
		public void recycle(ArrayList<String> arrayList, final int imageIndex) 
		{
			int size = arrayList.size();
			View view = listview.getChildAt(imageIndex);
			if (size == 1 && view != null)
			{
				RoundAngleImageView imageview = (RoundAngleImageView) view.findViewById(R.id.image_view);
				// A bitmap is cleared only when the view holds a drawable whose bitmap exists and
				// is not yet recycled.
				if (imageview != null  &&  imageview.getDrawable() != null && ((BitmapDrawable) imageview.getDrawable()).getBitmap() != null && !((BitmapDrawable) imageview.getDrawable()).getBitmap().isRecycled() )
				{
					imageview.setImageBitmap(null);
				}
			}
			if (size == 2)
			{
				if (view != null)
				{
					RoundAngleImageView imageview1 = (RoundAngleImageView) view.findViewById(R.id.image_view1);
					RoundAngleImageView imageview2 =  (RoundAngleImageView) view.findViewById(R.id.image_view2);
					
					if (imageview1 != null && imageview1.getDrawable() != null && ((BitmapDrawable) imageview1.getDrawable()).getBitmap() != null && !((BitmapDrawable) imageview1.getDrawable()).getBitmap().isRecycled())
					{
						imageview1.setImageBitmap(null);
					}
					if (imageview2 != null && imageview2.getDrawable() != null && ((BitmapDrawable) imageview2.getDrawable()).getBitmap() != null && !((BitmapDrawable) imageview2.getDrawable()).getBitmap().isRecycled())
					{
						imageview2.setImageBitmap(null);
					}
				}
			}
		}
		
		public void recyclePart(final int startIndex, final int endIndex) 
		{
			
		}
	}
	

	public class Myhandle extends Handler{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Codes 0 and 1 mirror the first-page and later-page branches of
				// getRecommendFriendsData.
				case 0:
					recommendFriendsAdapter = new RecommendFriendsAdapter(RecommendFriendsActivity.this, recommendFriendsList, recommendFriendsData);
					recommendFriendsList.setAdapter(recommendFriendsAdapter);
					mPullDownView.enableAutoFetchMore(false, 1);
					mPullDownView.setHideFooter();
					mPullDownView.setHideHeader();
					break;
				case 1:
					recommendFriendsAdapter.notifyDataSetChanged();
					break;
				case WHAT_DID_REFRESH:
					// The adapter is null until page 1 arrives, so a refresh before then redraws
					// nothing.
					if (recommendFriendsAdapter != null)
					{
						recommendFriendsAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}
	

	class LoadRecommendFriends implements Runnable
	{
		@Override
		public void run()
		{
			// Fetches page 1 off the UI thread, since the counter starts at 0 and each fetch
			// raises it first.
			getRecommendFriendsData();	
		}
	}
	
}
