/*
 * Shows the MineUserVmook items loaded for uid two per row so the user can pick some and add their
 * mids to album albumid. getdata fetches pages on worker threads and appends them to squareData on
 * the UI thread. Tapping a cover toggles its decorated cover URL in checklist. On confirm, checked
 * items are matched back by URL and sent as a comma-joined mids string. After an ok result the
 * matched items go back to the caller as the midlist extra and the screen finishes.
 */
package com.lz.social.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.social.BaseActivity;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.data.MineUserVmook;
import com.lz.social.network.HttpRequest;
import com.lz.social.square.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AddMagazineActivity extends BaseActivity implements
		PullDownView.OnPullDownListener {

	ListView listView;
	private PullDownView mPullDownView;
	/**
	 * Last page requested: getdata increments it before fetching and undoes that when the page is
	 * empty or fails, so a value of 1 means the first page is showing.
	 */
	int pagcount = 0;
	int screenWidth, screenHeight;
	/**
	 * Every loaded item in display order; adapter row r shows indices 2r and 2r+1.
	 */
	ArrayList<MineUserVmook> squareData = new ArrayList<MineUserVmook>();
	/**
	 * Items matched at confirm; after an ok result they are returned to the caller as midlist.
	 */
	ArrayList<MineUserVmook> tempdata = new ArrayList<MineUserVmook>();
	/**
	 * Selection is kept as decorated cover URLs, not mids, so items that share a cover URL count
	 * as selected together.
	 */
	ArrayList<String> checklist = new ArrayList<String>();
	ListViewAdapter listViewAdapter;
	String uid, albumid;
	Button cancle, queding;
	Myhandle myhandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_magazine_view);
		if (getIntent() != null) {
			uid = getIntent().getExtras().getString("uid");
			albumid = getIntent().getExtras().getString("albumid");
		}
		myhandle = new Myhandle();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The width sets each cover to half the screen in both directions, which gives two square
		// covers per row.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mPullDownView = (PullDownView) findViewById(R.id.hottest_list);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setDividerHeight(0);

		// The first page loads off the UI thread, and the adapter is created only when that page
		// arrives in getdata.
		new Thread(new LoadSquare()).start();

		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(click);

		queding = (Button) findViewById(R.id.queding);
		queding.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.queding:
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < squareData.size(); i++) {
					// Builds the same suffixed URL the adapter put into checklist, so a match
					// depends on both places using an identical suffix.
					if (checklist.contains(squareData.get(i).coverURL
							+ "?imageView2/3/w/180/h/180")) {
						list.add(squareData.get(i).mid);
						tempdata.add(squareData.get(i));
					}
				}
				// With no selection nothing is sent and the screen stays open.
				if (list.size() != 0)
					addmagazine(list);
				break;
			case R.id.cancle:
				finish();
				break;
			default:
				break;
			}
		}
	};

	public void addmagazine(final ArrayList<String> list) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpRequest httpReq = new HttpRequest();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("albumid", albumid);
				// Puts commas only between ids: a, b, c becomes a,b,c.
				String mids = "";
				for (int i = 0; i < list.size(); i++) {
					if (i > 0)
						mids = mids + "," + list.get(i);
					else
						mids = mids + list.get(i);
				}
				map.put("mids", mids);

				try {
					MineUserAlbumVmook_OprRlt OprRlt = httpReq
							.addMineAlbumVmookToURL(map, AddMagazineActivity.this);
					// Message 0 covers a null or non-ok result; IO and JSON exceptions send no
					// message at all, so the screen stays open.
					if (OprRlt == null) {
						myhandle.sendEmptyMessage(0);
					} else {
						if (OprRlt.result.equals("ok")) {
							myhandle.sendEmptyMessage(1);

						} else {
							myhandle.sendEmptyMessage(0);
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

	/**
	 * Built with no Looper argument in onCreate, so it runs on the UI thread and can show toasts
	 * and finish the activity when worker threads post results.
	 */
	public class Myhandle extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(AddMagazineActivity.this, "添加失败",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 1:
				Toast.makeText(AddMagazineActivity.this, "添加成功",
						Toast.LENGTH_LONG).show();
				Bundle bundle = new Bundle();
				bundle.putSerializable("midlist", tempdata);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}
	}

	class LoadSquare implements Runnable {
		public void run() {
			getdata();
		}
	}

	/**
	 * Pull-to-refresh has no effect; only loading more pages does anything.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits two seconds, ends the footer's loading state, then fetches the next
					// page on this worker thread.
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				getdata();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread and fetches page pagcount+1 for uid. On the UI thread, page 1
	 * creates and attaches the adapter and turns off auto-fetch, while later pages only notify it.
	 * An empty or null page, or an IO or JSON failure, undoes the increment, so the next call asks
	 * for the same page again.
	 */
	public void getdata() {
		try {
			HttpRequest httpReq = new HttpRequest();
			pagcount++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(pagcount));
			map.put("userid", uid);
			final ArrayList<MineUserVmook> UserVmookList = httpReq
					.getMineVmookFromURL(map, AddMagazineActivity.this);
			if (UserVmookList != null && UserVmookList.size() != 0) {
				AddMagazineActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < UserVmookList.size(); i++) {
							squareData.add(UserVmookList.get(i));
						}
						if (pagcount == 1) {
							listViewAdapter = new ListViewAdapter(
									AddMagazineActivity.this, listView,
									squareData);
							listView.setAdapter(listViewAdapter);
							mPullDownView.enableAutoFetchMore(false, 1);// 关闭自动加载更多
							mPullDownView.setShowFooter();
							mPullDownView.setHideHeader();
						} else {
							listViewAdapter.notifyDataSetChanged();
						}
					}
				});
			} else
				pagcount--;
		} catch (IOException e) {
			if (pagcount > 0)
				pagcount--;
			e.printStackTrace();
		} catch (JSONException e) {
			if (pagcount > 0)
				pagcount--;
			e.printStackTrace();
		}
	}

	class ListViewAdapter extends BaseAdapter {
		ListView listView;
		ArrayList<MineUserVmook> squarelist;
		Context context;

		public ListViewAdapter(Context context, ListView listView,
				ArrayList<MineUserVmook> squarelist) {
			this.listView = listView;
			this.squarelist = squarelist;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Two items per row, rounded up: 5 items give 3 rows, and the last row holds one item.
			return squarelist.size() % 2 == 0 ? squarelist.size() / 2
					: squarelist.size() / 2 + 1;
		}

		@Override
		public Object getItem(int si) {
			return squarelist.get(si);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Shared fields overwritten by each getView call, so they only hold the last row built.
		 */
		RelativeLayout rl, rl1;
		TextView titletx, titletx1;
		ImageView image_view, image_view1;

		public View getView(int si, View v, ViewGroup parent) {
			// Inflates a new row on every call and ignores the recycled view, so a row's selection
			// state comes only from checklist.
			v = LayoutInflater.from(context).inflate(R.layout.add_magazine_item,
					null);
			final String url = squarelist.get(si * 2).coverURL
					+ "?imageView2/3/w/180/h/180";
			String title = squarelist.get(si * 2).title;
			titletx = (TextView) v.findViewById(R.id.title);
			titletx.setText(squarelist.get(si * 2).title);
			final ImageView change = (ImageView) v.findViewById(R.id.change);
			change.setTag(squarelist.get(si * 2).mid);
			// The tick is read from checklist, so a selection survives scrolling and paging.
			if (checklist.contains(url))
				change.setVisibility(View.VISIBLE);
			else
				change.setVisibility(View.GONE);
			image_view = (ImageView) v.findViewById(R.id.image_view);
			image_view.setLayoutParams(new RelativeLayout.LayoutParams(
					screenWidth / 2, screenWidth / 2));
			image_view.setPadding(3, 4, 3, 4);
			image_view.setTag(url);
			ImageLoader.getInstance().displayImage(url, image_view);
			image_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Toggles the tick and the URL in checklist together, using the tick's
					// visibility as the current state.
					if (change.getVisibility() == View.GONE) {
						change.setVisibility(View.VISIBLE);
						checklist.add(url);
					} else {
						change.setVisibility(View.GONE);
						checklist.remove(url);
					}

				}
			});

			// With an odd count the last row has only one item, so its right half is hidden.
			if (si * 2 + 1 < squarelist.size()) {
				final String url1 = squarelist.get(si * 2 + 1).coverURL
						+ "?imageView2/3/w/180/h/180";
				String murl = squarelist.get(si * 2 + 1).murl;
				String title1 = squarelist.get(si * 2 + 1).title;
				final String mid = squarelist.get(si * 2 + 1).mid;
				titletx1 = (TextView) v.findViewById(R.id.title1);
				titletx1.setText(squarelist.get(si * 2 + 1).title);
				final ImageView change1 = (ImageView) v
						.findViewById(R.id.change1);
				change1.setTag(squarelist.get(si * 2 + 1).mid);
				if (checklist.contains(url1))
					change1.setVisibility(View.VISIBLE);
				else
					change1.setVisibility(View.GONE);
				image_view1 = (ImageView) v.findViewById(R.id.image_view1);
				image_view1.setLayoutParams(new RelativeLayout.LayoutParams(
						screenWidth / 2, screenWidth / 2));
				image_view1.setTag(url1);
				ImageLoader.getInstance().displayImage(url1, image_view1);
				image_view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (change1.getVisibility() == View.GONE) {
							change1.setVisibility(View.VISIBLE);
							checklist.add(url1);
						} else {
							change1.setVisibility(View.GONE);
							checklist.remove(url1);
						}
					}
				});
			} else {
				rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
				rl1.setVisibility(View.GONE);
			}

			return v;
		}

	}
}
