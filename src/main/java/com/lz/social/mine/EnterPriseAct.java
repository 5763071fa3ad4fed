/*
 * Lists a user's activity entries from the server in a pull-down list. It loads one page per
 * request on a worker thread and appends each page to a single list that the adapter reads
 * directly. onCreate reads the user id from the Intent and starts the first load, and onMore waits
 * two seconds and then loads the next page. getdata raises the page counter before requesting and
 * rolls it back on an empty or failed reply, so the same page is asked for again next time.
 * Tapping an image opens the detail screen for that entry's activityid.
 */
package com.lz.social.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.MineEnterPriceData;
import com.lz.social.square.PullDownView;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpRequest;
import com.bravilin.network.ImageLoader;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.view.RoundAngleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class EnterPriseAct extends BaseActivity implements PullDownView.OnPullDownListener {
	ListView act_list;
	PullDownView mPullDownView;
	int screenWidth;
	int screenHeight;
	ListAdapter listAdapter;
	/**
	 * Number of the last page asked for that succeeded. 0 means nothing has loaded yet, and 1
	 * marks the load that must create the adapter.
	 */
	int pagcount = 0;
	String uid;
	boolean isfromcenter=false;
	
	/**
	 * Backing list shared with the adapter by reference. It is appended to inside runOnUiThread,
	 * and notifyDataSetChanged then refreshes the view.
	 */
	ArrayList<MineEnterPriceData> EnterPriceDataList=new ArrayList<MineEnterPriceData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_view);
		mPullDownView=(PullDownView) findViewById(R.id.hot_list);
		act_list=mPullDownView.getListView();		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Screen width sets each row's size: rows are width by width*9/16, so a 720-pixel width
		// gives a 405-pixel height.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		act_list.setDividerHeight(0);
		mPullDownView.setOnPullDownListener(this);
		
		// Reads "userid" from the extras for every page request.
		if(getIntent()!=null){
			uid=getIntent().getExtras().getString("userid");
			isfromcenter=getIntent().getExtras().getBoolean("isfromcenter");
		}
		
		new Thread(new LoadSquare()).start();
	}

	class LoadSquare implements Runnable {
		public LoadSquare() {
		}

		public void run() {
			getdata();
		}
	};

	public void onRefresh() {
	}

	/**
	 * Runs on a new thread: after a two-second pause it tells the pull-down view the load-more
	 * step is done, then fetches the next page on that same thread.
	 */
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mPullDownView.notifyDidMore();
				getdata();
			}
		}).start();
	}

	/**
	 * Must run off the UI thread because the request is synchronous; only the list update is
	 * posted back with runOnUiThread.
	 */
	public void getdata() {
		try {
			HttpRequest httpReq = new HttpRequest();
			// Incremented first so the request asks for the next page. From 0, the first call
			// requests page 1, and an empty or failed reply puts the counter back to 0.
			pagcount++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(pagcount));
			map.put("userid", uid);
			final ArrayList<MineEnterPriceData> dataList =httpReq.getMineEnterPriceData(map,this);
			
			// A null or empty page means no data; the rollback makes the next onMore ask for the
			// same page again.
			if (dataList == null || dataList.size() == 0) {
				pagcount--;
			} else {

				EnterPriseAct.this.runOnUiThread(new Runnable() {
					public void run() {
						for (int i = 0; i < dataList.size(); i++) {
							EnterPriseAct.this.EnterPriceDataList.add(dataList.get(i));
						}
						// The first successful page creates and attaches the adapter and sets up
						// the pull-down view's footer and header. Later pages only notify the
						// existing adapter.
						if (pagcount == 1) {
							listAdapter = new ListAdapter(EnterPriseAct.this,
									act_list, EnterPriceDataList);
							act_list.setAdapter(listAdapter);
							mPullDownView.enableAutoFetchMore(false, 1);
							mPullDownView.setShowFooter();
							mPullDownView.setHideHeader();
						} else {
							listAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		} catch (IOException e) {
			// The guard keeps the counter from dropping below 0 when an exception arrives.
			if (pagcount > 0) {
				pagcount--;
			}
			e.printStackTrace();
		} catch (JSONException e) {
			if (pagcount > 0) {
				pagcount--;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the shared list. The view fields hold whichever row was built last and serve
	 * only as scratch space during getView.
	 */
	class ListAdapter extends BaseAdapter {
		ImageLoader asyncImageLoader;
		Context context;
		ListView listview;
		ArrayList<MineEnterPriceData> data;
		RoundAngleImageView image_view;
		TextView subject;
		TextView total;
		TextView status;
		

		public ListAdapter(Context context, ListView listview,
				ArrayList<MineEnterPriceData> data) {
			this.context = context;
			this.listview = listview;
			this.data = data;
			asyncImageLoader = new ImageLoader();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call, ignoring convertView, sizes it to 16:9 of the screen
		 * width, and binds the cover, subject, participant count and status.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String url = data.get(position).cover;
			final String activityid=data.get(position).activityid;
			String statustx=data.get(position).status;
			String subjecttx=data.get(position).subject;
			// This local int shadows the total TextView field, which is why the view is set
			// through this.total below.
			int total=data.get(position).total;
			
			
			convertView = LayoutInflater.from(context).inflate(R.layout.act_item, null);
			AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(screenWidth, screenWidth * 9 / 16);
			convertView.setLayoutParams(params2);
			convertView.setPadding(16, 9, 16, 9);
			
			image_view = (RoundAngleImageView) convertView.findViewById(R.id.image_view);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
			image_view.setLayoutParams(params);
			// Tagging the view with its url lets the async callback find the view by that url, and
			// it skips the image if no view in the list carries the tag.
			image_view.setTag(url); 
			Drawable cachedImage = asyncImageLoader.loadDrawable(context, url,new ImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
					Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
					if (imageViewByTag != null && imageDrawable!=null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A null return means the image is not cached yet, so a placeholder shows until the
			// callback sets the loaded drawable.
			if (cachedImage == null) {
				image_view.setImageResource(R.drawable.default_loadimg);
			} else {
				image_view.setImageDrawable(cachedImage);
			}
			
			image_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i=new Intent();
					i.setClass(EnterPriseAct.this, HuoDongDetailActivity.class);
					i.putExtra("activityid", activityid);
					startActivity(i);
				}
			});
			
			subject=(TextView) convertView.findViewById(R.id.subject);
			subject.setText(subjecttx);
			
			this.total=(TextView) convertView.findViewById(R.id.total);
			// Shows the count followed by a fixed suffix, so 35 becomes "35人参与".
			this.total.setText(total+"人参与");
			
			status=(TextView) convertView.findViewById(R.id.status);
			status.setText(statustx);
			
			return convertView;
		}
	}
}
