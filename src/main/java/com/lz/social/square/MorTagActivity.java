/*
 * Shows a two-column scrolling list of works that match a tag taken from the launching intent,
 * fetched page by page over HTTP. onCreate reads the tag and the screen size, then starts a worker
 * that calls getdata. getdata advances the page counter, runs the request, and on the UI thread
 * appends the results to squareData, building the adapter on the first page and notifying it on
 * later ones. Pulling for more waits two seconds and then fetches the next page. The adapter maps
 * each row to two consecutive works, loads their covers asynchronously and opens a web preview on
 * tap.
 */
package com.lz.social.square;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.magazine.GobackView;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.BaseActivity;
import com.lz.social.data.SearchTagWorks;
import com.bravilin.network.HttpRequest;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.RoundAngleImageView;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class MorTagActivity extends BaseActivity implements
		PullDownView.OnPullDownListener {

	ListView listView;
	private PullDownView mPullDownView;
	GobackView pic_back;
	ListViewAdapter listViewAdapter;
	/**
	 * Number of pages appended so far: getdata raises it before a request and lowers it again when
	 * the page is empty or fails, e.g. after one good page it is 1, and a failing second request
	 * takes it 1 → 2 → 1.
	 */
	int pagcount = 0;
	/**
	 * Search key from the "tag" extra, also shown as the label under every cover.
	 */
	String tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmp_mortag_layout);
		pic_back=(GobackView)findViewById(R.id.pic_back);
		pic_back.setOnClickListener(click);
		mPullDownView = (PullDownView) findViewById(R.id.list_view);
		listView = mPullDownView.getListView();
		listView.setDividerHeight(0);

		// Without an intent the tag stays null and the request carries "searchkey=null" by string
		// concatenation.
		if(getIntent()!=null){
			Bundle b=getIntent().getExtras();
			tag=b.getString("tag");
		}
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Width sets each cover to a square of half the screen width, so two fit side by side in a
		// row.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The first page loads on a worker because the HTTP call blocks.
		new Thread(new LoadSquare()).start();
	}

	int screenWidth;
	int screenHeight;
	/**
	 * Every fetched work in page order; the adapter holds this same list, so new pages appear by
	 * appending here and notifying the adapter.
	 */
	ArrayList<SearchTagWorks> squareData=new ArrayList<SearchTagWorks>();
	@Override
	public void onRefresh() {
		 new Thread(new Runnable() {
			public void run() {

			}
		}).start();

	}
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Two-second pause before the next page is requested.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The footer's loading state ends before the fetch starts; the new rows arrive
				// later through getdata's UI-thread post.
				mPullDownView.notifyDidMore();
				getdata();
			}
		}).start();

	}

	class LoadSquare implements Runnable {
		@Override
		public void run() {
			getdata();
		}
	}
	/**
	 * This runs on a worker thread; the fetched works are added to squareData on the UI thread,
	 * where the adapter reads that list.
	 */
	public void getdata(){
		try {
			HttpRequest httpReq = new HttpRequest();
			// The counter advances first so the request asks for the next page.
			pagcount++;
			ArrayList<SearchTagWorks> SearchTagWorksArray=httpReq.getSearchTagWorksFromURL("http://api.squareapp.example:6060/tag/search.json",pagcount,"searchkey="+tag);	
			// A null or empty result means no new works; rolling the counter back makes the next
			// pull ask for the same page again.
			if(SearchTagWorksArray!=null&&SearchTagWorksArray.size()!=0){
				final ArrayList<SearchTagWorks> page=SearchTagWorksArray;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(int i=0;i<page.size();i++){
							squareData.add(page.get(i));
						}
						// Only the first successful page creates and attaches the adapter and sets
						// up the pull view's footer and header; later pages just notify the
						// existing adapter.
						if(pagcount==1){
							listViewAdapter = new ListViewAdapter(MorTagActivity.this,
									listView, squareData);
							listView.setAdapter(listViewAdapter);
							mPullDownView.enableAutoFetchMore(false, 1);
							mPullDownView.setShowFooter();
							mPullDownView.setHideHeader();
						}else{
							listViewAdapter.notifyDataSetChanged();
						}

					}
				});
			}else{
				pagcount--;
			}
		} catch (IOException e) {
			// The guard keeps the counter from dropping below zero.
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
	/**
	 * The back view closes the activity with a slide-out-to-the-right transition.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()){
			case R.id.pic_back:
				MorTagActivity.this.finish();
				MorTagActivity.this.overridePendingTransition(
						R.anim.in_from_left,
						R.anim.out_to_right);

				break;


			default:
				break;
			}
		}
	};

	/**
	 * Row p shows work 2p on the left and work 2p+1 on the right.
	 */
	class ListViewAdapter extends BaseAdapter {
		ArrayList<SearchTagWorks> squarelist;
		ListView listView;
		Context context;
		ImageLoader asyncImageLoader;

		public ListViewAdapter(Context context, ListView listView,ArrayList<SearchTagWorks> squarelist) {
			this.listView = listView;
			this.squarelist = squarelist;
			this.context = context;
			asyncImageLoader = new ImageLoader();
		}
		/**
		 * Row count is the size divided by two, rounded up: 4 works give 2 rows, 5 give 3 with one
		 * cover in the last, and an empty list gives 0.
		 */
		@Override
		public int getCount() {
			// Two works are shown per row
			if (squarelist.size() % 2 == 0) {
				return squarelist.size() / 2;
			} else {
				return squarelist.size() / 2 + 1;
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on each call; convertView is not used.
			View view = LayoutInflater.from(context).inflate(
					R.layout.mor_theme_layout, null);
			
			// The query suffix is appended to the cover URL, and the resulting string is both the
			// load key and the image view's tag.
			final String url = squarelist.get(position * 2).coverURL+"?imageView2/5/w/180/h/180";
			final String murl=squarelist.get(position * 2).murl;
			final String title=squarelist.get(position * 2).title;
			final String mid=squarelist.get(position * 2).mid;
			titletx=(TextView)view.findViewById(R.id.title);
			titletx.setText(squarelist.get(position * 2).title);
			biaoqian_text=(TextView)view.findViewById(R.id.biaoqian_text);
			biaoqian_text.setText(tag);
			image_view = (RoundAngleImageView) view.findViewById(R.id.image_view);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					screenWidth / 2 , screenWidth / 2 );
			image_view.setLayoutParams(param);
			image_view.setPadding(3, 4, 3, 4);
			// The callback finds its target through this tag, so an image whose row is no longer
			// in the list, with no view carrying that tag, is dropped.
			image_view.setTag(url);
			// A non-null return is shown at once; on null the placeholder is shown until the
			// callback sets the image.
			Drawable cachedImage = asyncImageLoader.loadDrawable(context, url,
					new ImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView
							.findViewWithTag(imageUrl);
					Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
					if (imageViewByTag != null && imageDrawable != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});

			if (cachedImage == null) {
				image_view.setImageResource(R.drawable.default2_loadimg);
			} else {
				image_view.setImageDrawable(cachedImage);
			}
	
			image_view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					// Tapping a cover opens WebpagePreview with the work's page URL, title and id,
					// type 1 and empty content, sliding in from the right.
					Intent i = new Intent(MorTagActivity.this,
							WebpagePreview.class);
					Bundle b = new Bundle();
					b.putString("path",murl);
					b.putInt("type", 1);
					b.putString("title", title);
					b.putString("mid", mid);
					b.putString("content", "");
					i.putExtras(b);
					MorTagActivity.this.startActivity(i);
					MorTagActivity.this.overridePendingTransition(
							R.anim.in_from_right,
							R.anim.out_to_left);
				
				}
			});

			// The right slot is filled only when work 2p+1 exists; otherwise its layout is hidden,
			// e.g. with 5 works row 2 shows work 4 alone.
			if (position * 2 + 1 < squarelist.size()) {

				final String url1 = squarelist.get(position* 2 + 1).coverURL+"?imageView2/3/w/180/h/180";
				final String murl1=squarelist.get(position * 2 + 1).murl;
				final String title1=squarelist.get(position * 2 + 1).title;
				final String mid1=squarelist.get(position * 2 + 1).mid;

				titletx1=(TextView)view.findViewById(R.id.title1);
				titletx1.setText(squarelist.get(position * 2 + 1).title);
				biaoqian_text1=(TextView)view.findViewById(R.id.biaoqian_text1);
				biaoqian_text1.setText(tag);
				image_view1 = (RoundAngleImageView) view.findViewById(R.id.image_view1);
				RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
						screenWidth / 2 , screenWidth / 2 );
				image_view1.setLayoutParams(param1);
				image_view1.setPadding(3, 4, 3, 4);
				image_view1.setTag(url1);
				Drawable cachedImage1 = asyncImageLoader.loadDrawable(context, url1,
						new ImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								Log.i("test","Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage1 == null) {
					image_view1.setImageResource(R.drawable.default2_loadimg);
				} else {
					image_view1.setImageDrawable(cachedImage1);
				}
				
	
				image_view1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						Intent i = new Intent(MorTagActivity.this,
								WebpagePreview.class);
						Bundle b = new Bundle();
						b.putString("path",murl1);
						b.putInt("type", 1);
						b.putString("title", title1);
						b.putString("mid", mid1);
						b.putString("content", "");
						i.putExtras(b);
						MorTagActivity.this.startActivity(i);
						MorTagActivity.this.overridePendingTransition(
								R.anim.in_from_right,
								R.anim.out_to_left);
					
					}
				});

			}else{
				rl1=(RelativeLayout)view.findViewById(R.id.rl1);
				rl1.setVisibility(View.GONE);

			}
			return view;
		}

		/**
		 * These hold the views of the row built most recently; each getView overwrites them, so
		 * they are not tied to any one row.
		 */
		RelativeLayout tag_layout,rl,tag_layout1,rl1;
		RoundAngleImageView image_view1,image_view;
		TextView biaoqian_text1,biaoqian_text,titletx,titletx1;

	}
}
