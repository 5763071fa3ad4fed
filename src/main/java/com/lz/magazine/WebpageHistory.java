/*
 * Shows the saved webpage history as a list of rows with title, date and a cover thumbnail, filled
 * from EZApplication.fileService. The adapter keeps one ViewHolder per item, matched to items by
 * index, caching that item's bitmap and a loading flag; getView starts a background decode only
 * while ALLOWLODING is set, which scrolling clears and the idle state sets again. When scrolling
 * stops, bitmaps more than 20 rows outside the visible range are recycled; onPause and onDestroy
 * recycle all of them, and every onResume after the first reloads items and holders. Tapping a row
 * opens WebpagePreview with that item's fields when the network is reachable.
 */
package com.lz.magazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.share.NetworkChecked;
import com.bravilin.BaseActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 网页历史主界面
 * 
 */
public class WebpageHistory extends BaseActivity {
	ListView historyList;
	HistoryAdapter adapter;
	ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
	// 首次onResume不重新加载列表
	boolean firstLoad = true;
	/**
	 * Visible range captured when scrolling stops, passed to recyclePart.
	 */
	private int startPosition;
	private int endPosition;
	/**
	 * Gates the starting of new cover loads in getView; cleared during touch scrolling and fling
	 * so rows flying past do not each spawn a thread.
	 */
	private boolean ALLOWLODING = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webpage_history);
		historyList = (ListView) findViewById(R.id.share_history_list);
		// Items must be filled before the adapter is built, because the HistoryAdapter constructor
		// creates one ViewHolder per item present at that moment.
		items.addAll(EZApplication.fileService.getWebpageItems());
		historyList.setOnItemClickListener(itemClickListener);
		adapter = new HistoryAdapter();
		historyList.setAdapter(adapter);
		historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:// 停止移动
					// Order matters here: old bitmaps are freed first, then loading is re-enabled
					// and notifyDataSetChanged makes visible rows with no bitmap start their
					// loads.
					startPosition = historyList.getFirstVisiblePosition();
					endPosition = historyList.getLastVisiblePosition();
					//等待加载时回收释放内存
					adapter.recyclePart(startPosition, endPosition);
					System.gc();
					ALLOWLODING = true;
					adapter.notifyDataSetChanged();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动开始
					ALLOWLODING = false;
					break;
				case OnScrollListener.SCROLL_STATE_FLING: // 滚动中
					ALLOWLODING = false;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		network = new NetworkChecked(this);
	}

	NetworkChecked network;
	/**
	 * Guards the delete button click; it is set when a click gets past the guard and reset to
	 * false only when the network check fails.
	 */
	boolean isInit = false;


	/**
	 * The positive button calls connectWiFi(false) and opens the general settings screen; the
	 * neutral button calls connectWiFi(true) and opens the Wi-Fi settings screen.
	 */
	private void showWifiDialog() {
		Dialog dialog = new AlertDialog.Builder(WebpageHistory.this)
				.setMessage(R.string.setting_share_wifi_connection)
				.setPositiveButton(
						getResources().getString(R.string.setting_gprs),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								network.connectWiFi(false);
								Intent intent = new Intent(
										"android.settings.SETTINGS");
								startActivity(intent);
							}
						})
				.setNeutralButton(
						getResources().getString(R.string.setting_wifi),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								network.connectWiFi(true);
								Intent intent = new Intent(
										"android.settings.WIFI_SETTINGS");
								startActivity(intent);
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has just loaded the list, so the first onResume skips reloading; later resumes
		// pick up history that changed while the activity was paused.
		if (!firstLoad) {
			ALLOWLODING = true;
			adapter.restItems();
			adapter.notifyDataSetChanged();
		} else {
			firstLoad = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// recycleAll also clears each isLoading flag, so covers can be loaded again after the
		// activity returns.
		adapter.recycleAll();  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.recycleAll();  
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 应用无法联网
            if (!network.internetEnable()) {
            	EZApplication.ezToast.setText(R.string.check_wifi_unconnected);
				EZApplication.ezToast.show();
                return;
            }else{
            	// Position indexes items directly, since the list has no header rows.
            	HistoryItem item = items.get(position);
            	Intent intent = new Intent(WebpageHistory.this,
        				WebpagePreview.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("path", item.url);
        		bundle.putString("title", item.title);
        		bundle.putString("content", item.content);
        		bundle.putByteArray("cbyte", item.cover);
        		bundle.putInt("type", 1);
        		intent.putExtras(bundle);
        		startActivity(intent);
            }
		}
	};

	/**
	 * Holders and items are parallel lists; whenever items changes, holders must be rebuilt to the
	 * same size, as restItems does, or holders.get(i) in getView goes out of bounds.
	 */
	class HistoryAdapter extends BaseAdapter {
		ArrayList<ViewHolder> holders = new ArrayList<HistoryAdapter.ViewHolder>();

		public HistoryAdapter() {
			for (int i = 0; i < items.size(); i++) {
				holders.add(new ViewHolder());
			}
		}

		public void restItems() {
			if (items != null) {
				// Recycling runs before items is cleared, because recycleAll loops up to
				// getCount(), which reads items.size().
				recycleAll();
				items.clear();
				items.addAll(EZApplication.fileService.getWebpageItems());

				if (holders != null) {
					holders.clear();
				} else {
					holders = new ArrayList<HistoryAdapter.ViewHolder>();
				}

				for (int i = 0; i < items.size(); i++) {
					holders.add(new ViewHolder());
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// The holder is chosen by position, not by the reused row view, so a cached bitmap
			// belongs to the item index.
			final ViewHolder holder = holders.get(i);
			if (view == null) {
				view = LayoutInflater.from(WebpageHistory.this).inflate(
						R.layout.webpage_history, null);
			}
			// The position tag lets recyclePart, recycleAll and getImage find the row view
			// currently showing a given index with findViewWithTag.
			view.setTag(i);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.webpage_history_cover);
			Button button = (Button) view
					.findViewById(R.id.webpage_history_delete);
			// Hides the delete button on the last four rows: with 10 items, i > 5 holds for rows 6
			// to 9.
			if(i > items.size()-5){
				button.setVisibility(View.INVISIBLE);
			}else{
				button.setVisibility(View.VISIBLE);
			}
			TextView title = (TextView) view
					.findViewById(R.id.webpage_history_title);
			TextView date = (TextView) view
					.findViewById(R.id.webpage_history_date);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(isInit==false){
						isInit = true;
						if (!network.internetEnable()) {
							isInit = false;
							EZApplication.ezToast.setText(R.string.check_wifi_unconnected);
							EZApplication.ezToast.show();
						}else{
							show(i);
						}
					}
				}
			});

			title.setText(items.get(i).title);
			date.setText(items.get(i).date);

			// 有bitmap，直接加载，没有开启线程去网络请求加bitmap
			if (null != holder.bitmap) {
				imageView.setImageBitmap(holder.bitmap);
			}else{
				// Clears the image so a reused row view does not keep showing another item's cover
				// while this one loads.
				imageView.setImageBitmap(null);
				if (ALLOWLODING && !holder.isLoading) {
					// The flag is set before the thread starts, so further getView calls for the
					// same index do not start a second load.
					holder.isLoading = true;
					final HistoryItem item = items.get(i);
					new Thread(new Runnable() {
						@Override
						public synchronized void run() {
							getImage(item, i);
						}
					}).start();
				}
			}

			return view;
		}
		

		private void show(int position){
			
		}
		
        /**
         * Issues a GET with a 5-second connect timeout and returns true only on HTTP 200; any
         * exception yields false. It does network I/O on the calling thread, so it must not run on
         * the UI thread.
         */
        public boolean deleteFromServer(String path) {
            try {
                URL u = new URL(path);
                HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                if (200 == conn.getResponseCode()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

		/**
		 * Keeps bitmaps within 20 rows of the visible range and recycles the rest. Example:
		 * visible 30 to 37 with 50 items keeps 10 to 49 (37 + 20 passes the end, so it clamps to
		 * 49) and recycles 0 to 9. isLoading is left as is, so a load already running still
		 * delivers its bitmap.
		 */
		public void recyclePart(int startPosition, int endPosition) {
			int firstVisibleItem = startPosition;
			int lastVisibleItem = endPosition;
			try {
				if ((firstVisibleItem - 20) < 0) {
					firstVisibleItem = 0;
				} else {
					firstVisibleItem = firstVisibleItem - 20;
				}
				if ((lastVisibleItem + 20) >= getCount()) {
					lastVisibleItem = (getCount() - 1);
				} else {
					lastVisibleItem = lastVisibleItem + 20;
				}

				for (int i = 0; i < getCount(); i++) {
					if (i < firstVisibleItem || i > lastVisibleItem) {
						View v = historyList.findViewWithTag(i);
						if (v != null) {
							ImageView iv = (ImageView) v
									.findViewById(R.id.webpage_history_cover);
							// The ImageView is detached before the bitmap is recycled so it never
							// draws a recycled bitmap.
							iv.setImageBitmap(null);
						}
						Bitmap bmp = holders.get(i).bitmap;
						if (bmp != null) {
							bmp.recycle();
						}
						holders.get(i).bitmap = null;
				}
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void recycleAll() {
			try {
				for (int i = 0; i < getCount(); i++) {
					View v = historyList.findViewWithTag(i);
					if (v != null) {
						ImageView iv = (ImageView) v
								.findViewById(R.id.webpage_history_cover);
							iv.setImageBitmap(null);
					}
					Bitmap bmp = holders.get(i).bitmap;
					if (bmp != null) {
						bmp.recycle();
					}
					holders.get(i).bitmap = null;
					holders.get(i).isLoading = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on a worker thread. Embedded cover bytes are decoded directly; otherwise the cover
		 * URL is made by replacing "magazine.html" with "cover.png" in item.url and the image is
		 * downloaded twice, first for its size only and then sampled down. Results are applied on
		 * the UI thread.
		 */
		private void getImage(final HistoryItem item, final int position) {
			byte[] array = item.cover;
			if (array != null && array.length != 0) {
				final Bitmap bmpout = BitmapFactory.decodeByteArray(array, 0,
						array.length);
				if (bmpout != null && !bmpout.isRecycled()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The list may have been reloaded meanwhile; skip a row that no longer holds this item.
							if (position >= items.size() || items.get(position) != item) {
								return;
							}
							holders.get(position).bitmap = bmpout;
							View view = historyList.findViewWithTag(position);
							if (view != null) {
								ImageView imageView = (ImageView) view
										.findViewById(R.id.webpage_history_cover);
								imageView.setImageBitmap(holders
										.get(position).bitmap);
								
							}
							holders.get(position).isLoading = false;
						}
					});
				}
			} else {
				if (item.url != null) {
					String urlpath = item.url.replace("magazine.html", "cover.png");
					InputStream inputstream = null;
					HttpURLConnection con = null;
					Bitmap tmpBitmap = null;
					try {
						con = (HttpURLConnection) new URL(urlpath).openConnection();
						inputstream = con.getInputStream();
						BitmapFactory.Options moptions = new BitmapFactory.Options();
						moptions.inJustDecodeBounds = true;//只取图片规格
						tmpBitmap = BitmapFactory.decodeStream(inputstream, null, moptions);
						moptions.inJustDecodeBounds = false;
						if (inputstream != null) {
							inputstream.close();
						}
						inputstream = null;
						
			            // Example: at density 2, dip2px(45) is 90.5, cast to 90; a 400x300 cover
			            // gives 4 and 3, so scaleToUse is 4 and the decoded bitmap is about
			            // 100x75.
			            int scaleToUseX = moptions.outWidth/ (int)dip2px(45);   //45是预览图大小
					    int scaleToUseY = moptions.outHeight/ (int)dip2px(45);
					    int scaleToUse = Math.max(scaleToUseX, scaleToUseY);
					    if(scaleToUse<1){
					    	scaleToUse = 1;
					    }
						moptions.inSampleSize = scaleToUse;
						// A fresh connection is opened because the bounds-only pass consumed and
						// closed the first stream.
						con = (HttpURLConnection) new URL(urlpath).openConnection();
						inputstream = con.getInputStream();
						tmpBitmap = BitmapFactory.decodeStream(inputstream, null, moptions);
					} catch (Exception | Error e) {
					} 
					// The catch above swallows every Exception and Error, so tmpBitmap may be null
					// here; the stream and connection are closed in either case.
					if (inputstream != null) {
						try {
							inputstream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (con != null) {
						con.disconnect();
					}
					
					if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
						final Bitmap loaded = tmpBitmap;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The list may have been reloaded meanwhile; skip a row that no longer holds this item.
								if (position >= items.size() || items.get(position) != item) {
									return;
								}
								holders.get(position).bitmap = loaded;
								View view = historyList.findViewWithTag(position);
								if (view != null) {
									ImageView imageView = (ImageView) view
											.findViewById(R.id.webpage_history_cover);
									imageView.setImageBitmap(holders
											.get(position).bitmap);
									
								}
								holders.get(position).isLoading = false;
							}
						});
					}else{
						// On failure only the loading flag is cleared, so a later getView for the
						// same item can try again.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (position < items.size() && items.get(position) == item) {
									holders.get(position).isLoading = false;
								}
							}
						});
					}
				}
			}
		}

		/**
		 * Converts dp to pixels using the screen density; the added 0.5 makes the caller's int
		 * cast round to nearest.
		 */
		private float dip2px(float dpValue) {
			final float scale = getResources().getDisplayMetrics().density;
			return dpValue * scale + 0.5f;
		}

		/**
		 * One per item, not per row view; a null bitmap means the cover is not loaded yet or has
		 * been recycled.
		 */
		class ViewHolder {
			Bitmap bitmap;
			boolean isLoading = false;
		}
	}

	/**
	 * Plain record read from the file service; string fields default to empty, and a null or empty
	 * cover makes getImage fetch the image from url instead.
	 */
	public static class HistoryItem {
		public String title = "";
		public String content = "";
		public String url = "";
		public String date = "";
		public byte[] cover;
	}
}
