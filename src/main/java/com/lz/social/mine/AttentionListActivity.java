/*
 * Shows a paged list of the users an account follows, with a follow or unfollow button and a
 * tappable avatar on each row. onCreate reads the intent extras and starts a LoadSquare thread,
 * which calls getdata to fetch one page. getdata appends the results on the UI thread to
 * attentionData, the same list object the adapter reads. A button tap records the row in
 * currpostion, and addfocus or deletefocus then sends the request on a worker thread. That thread
 * writes the new status into attentionData and posts a message to Myhandle, which shows a toast
 * and relabels the matching button.
 */
package com.lz.social.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.magazine.GobackView;
import com.lz.social.BaseActivity;
import com.lz.social.data.FansAndAttention;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.CircularImage;
import com.lz.social.square.PullDownView;
import com.lz.social.square.handler.UserProfileHandler;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AttentionListActivity extends BaseActivity implements
		PullDownView.OnPullDownListener {
	PullDownView down_view;
	ListView listview;
	ListViewAdapter listadapter;
	String uid = "";
	GobackView pic_back;
	TextView title;
	Myhandle myhandle;
	/**
	 * Number of the last page that loaded. getdata raises it before each request and lowers it
	 * again on an empty result or an error, so the next request asks for the same page. Example:
	 * with pages 1 and 2 loaded it is 2, onMore raises it to 3, and an empty page 3 sets it back
	 * to 2.
	 */
	int pagcount = 0;
	/**
	 * Passed by reference to the adapter, so rows appended here appear once notifyDataSetChanged
	 * runs; request threads also write row status fields here.
	 */
	ArrayList<FansAndAttention> attentionData = new ArrayList<FansAndAttention>();
	/**
	 * Row index of the last tapped status button; addfocus and deletefocus copy it into pos when
	 * they are called.
	 */
	int currpostion = 0;
	/**
	 * When true, getdata sends no userid parameter, only the page number.
	 */
	private boolean isfromcenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_fans_list);
		myhandle = new Myhandle();
		pic_back = (GobackView) findViewById(R.id.pic_back);
		pic_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("全部关注");
		down_view = (PullDownView) findViewById(R.id.down_view);
		listview = down_view.getListView();
		listview.setDividerHeight(0);
		// Only the intent is null-checked; getExtras is used as if extras are always present.
		if (getIntent() != null) {
			uid = this.getIntent().getExtras().getString("userid");
			isfromcenter = this.getIntent().getExtras()
					.getBoolean("isfromcenter");
		}
		down_view.setOnPullDownListener(this);

		// The first page is fetched on a background thread because getAttentionList performs a
		// network request.
		new Thread(new LoadSquare()).start();

	}

	class LoadSquare implements Runnable {

		@Override
		public void run() {
			getdata();
		}

	}

	public void getdata() {
		try {
			HttpRequest httpReq = new HttpRequest();
			// The counter is raised before the request so the page parameter names the next page.
			pagcount++;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("page", String.valueOf(pagcount));
			if(!isfromcenter){
				hashMap.put("userid", uid);
			}
			final ArrayList<FansAndAttention> fansAndAttention = httpReq
					.getAttentionList(hashMap, this);

			// A null or empty page is treated as the end of the list, and the counter is rolled
			// back in the else branch.
			if (fansAndAttention != null && fansAndAttention.size() != 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < fansAndAttention.size(); i++) {
							// Rows are appended on the UI thread, where the adapter reads the
							// same list.
							attentionData.add(fansAndAttention.get(i));
						}
						// Only the first successful page builds the adapter, turns off auto fetch,
						// shows the footer and hides the header; later pages only notify the
						// existing adapter.
						if (pagcount == 1) {
							listadapter = new ListViewAdapter(
									AttentionListActivity.this, listview,
									attentionData);
							listview.setAdapter(listadapter);
							down_view.enableAutoFetchMore(false, 1);
							down_view.setShowFooter();
							down_view.setHideHeader();
						} else {
							listadapter.notifyDataSetChanged();
						}

					}

				});
			} else {
				pagcount--;
			}

		} catch (IOException e) {
			// The check keeps the counter from going below zero when a request fails.
			if (pagcount > 0)
				pagcount--;
			e.printStackTrace();
		} catch (JSONException e) {
			if (pagcount > 0)
				pagcount--;
			e.printStackTrace();
		}
	}

	/**
	 * Pull-to-refresh does nothing here, so already loaded rows are never reloaded.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onMore() {
		// Waits two seconds, tells the PullDownView that the load-more is done from this worker
		// thread, then fetches the next page on the same thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				down_view.notifyDidMore();
				getdata();
			}
		}).start();
	}

	/**
	 * A result of "ok" marks the row "0" (not followed) and sends message 1 with the row index. A
	 * null or any other result sends message 0. IOException and JSONException are only printed, so
	 * no toast appears.
	 */
	public void deletefocus(final String userid) {
		final int pos = currpostion;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpRequest httpReq = new HttpRequest();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("userids", userid);
				try {
					MineUserAlbumVmook_OprRlt OprRlt = httpReq.deletefocus(
							hashMap, AttentionListActivity.this);
					if (OprRlt == null) {
						myhandle.sendEmptyMessage(0);
						return;
					} else if (OprRlt.result.equals("ok")) {
						// pos is the row whose button was tapped for this request, taken before
						// the thread started.
						attentionData.get(pos).status = "0";
						myhandle.obtainMessage(1, pos, 0).sendToTarget();
					} else {
						myhandle.sendEmptyMessage(0);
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
	 * On "ok", a txt_msg of "20" stores status "20" and sends message 4, and any other txt_msg
	 * stores "10" and sends message 3. A null or other result sends message 2. Exceptions are only
	 * printed.
	 */
	public void addfocus(final String userid) {
		final int pos = currpostion;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpRequest httpReq = new HttpRequest();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("userids", userid);
				try {
					MineUserAlbumVmook_OprRlt OprRlt = httpReq.addfocus(
							hashMap, AttentionListActivity.this);
					if (OprRlt == null) {
						myhandle.sendEmptyMessage(2);
						return;
					} else if (OprRlt.result.equals("ok")) {
						if (OprRlt.txt_msg.equals("20")) {
							attentionData.get(pos).status = "20";
							myhandle.obtainMessage(4, pos, 0).sendToTarget();
						} else {
							attentionData.get(pos).status = "10";
							myhandle.obtainMessage(3, pos, 0).sendToTarget();
						}
					} else {
						myhandle.sendEmptyMessage(2);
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
	 * getItem returns null and getItemId returns 0, so rows are read only through squarelist by
	 * position.
	 */
	class ListViewAdapter extends BaseAdapter {
		Context context;
		ArrayList<FansAndAttention> squarelist = null;
		ListView listView;
		ImageLoader asyncImageLoader;

		public ListViewAdapter(Context context, ListView listview,
				ArrayList<FansAndAttention> squarelist) {
			this.context = context;
			this.listView = listview;
			this.squarelist = squarelist;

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

		private class ViewHolder {
			RelativeLayout auther_item_layout;
			CircularImage auther_bg;
			TextView auther_name, attentionstatus, bravilin_id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// This local shadows the activity's uid field and holds the row user's id, which the
			// click listeners capture.
			final String uid = squarelist.get(position).userid;
			String nick = squarelist.get(position).nick;
			String avatarURL = squarelist.get(position).avatar;
			String status = squarelist.get(position).status;
			final ViewHolder itemHolder;
			if (convertView == null) {
				itemHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_item, null);
				itemHolder.auther_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.auther_item_layout);
				itemHolder.auther_bg = (CircularImage) convertView
						.findViewById(R.id.auther_bg);
				itemHolder.auther_name = (TextView) convertView
						.findViewById(R.id.auther_name);
				itemHolder.attentionstatus = (TextView) convertView
						.findViewById(R.id.attention_id);
				itemHolder.bravilin_id = (TextView) convertView
						.findViewById(R.id.bravilin_id);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			// The button is hidden for id "1000000" and for the logged-in user's own row, read
			// from HttpUtil.USERINFO under "uid".
			if (uid.equals("1000000")
					|| HttpUtil.USERINFO.get("uid").equals(uid)) {
				itemHolder.attentionstatus.setVisibility(View.GONE);
			} else {
				itemHolder.attentionstatus.setVisibility(View.VISIBLE);
				// The position string becomes the view tag that Myhandle searches for. For
				// example, row 5 is tagged "5", and a message with arg1 5 finds this button.
				itemHolder.attentionstatus.setTag(position + "");
				// "10" and "1" share the followed label and "20" means mutual. Any other value
				// leaves whatever text the recycled view last showed.
				if (status.equals("10")) {
					itemHolder.attentionstatus.setText("已关注");
				} else if (status.equals("20")) {
					itemHolder.attentionstatus.setText("互相关注");
				} else if (status.equals("1")) {
					itemHolder.attentionstatus.setText("已关注");
				} else if (status.equals("0")) {
					itemHolder.attentionstatus.setText("关注");
				}
				itemHolder.attentionstatus
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The action is chosen from the button's current text rather than
								// the stored status, so a label set by Myhandle decides the next
								// tap.
								currpostion = position;
								if (itemHolder.attentionstatus.getText()
										.toString().equals("已关注")
										|| itemHolder.attentionstatus.getText()
												.toString().equals("互相关注")) {
									deletefocus(uid);
								} else {
									addfocus(uid);
								}

							}
						});
			}

			itemHolder.auther_name.setText(nick);
			itemHolder.bravilin_id.setText("图朵号：" + uid);
			// Tagging the avatar with its URL lets the image callback find this view through
			// listView.findViewWithTag; the callback skips the update when no view carries that
			// tag.
			itemHolder.auther_bg.setTag(avatarURL);
			// 读取缓存
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,
					avatarURL, new ImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);

							Log.i("test",
									"Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}

						}
					});

			// A null return means the image is not cached yet, so the placeholder face shows until
			// imageLoaded replaces it.
			if (cachedImage == null) {
				itemHolder.auther_bg.setImageResource(R.drawable.face);
			} else {
				itemHolder.auther_bg.setImageDrawable(cachedImage);
			}
			itemHolder.auther_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own avatar opens MyCenterActivity with a slide animation; any
					// other user is handed to UserProfileHandler.
					if (HttpUtil.USERINFO.get("uid").equals(uid)) {
						Intent gintent = new Intent();
						gintent.setClass(AttentionListActivity.this,
								MyCenterActivity.class);
						gintent.putExtra("userid", uid);
						startActivity(gintent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("userid", uid);
						new UserProfileHandler(context, bundle, uid);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Created in onCreate on the main thread, so messages from the request threads are handled
	 * there. Codes 0 and 2 are unfollow and follow failures, 1 is unfollow success, and 3 and 4
	 * are follow success with the plain or mutual label.
	 */
	public class Myhandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			TextView statusView;
			switch (msg.what) {
			case 0:
				Toast.makeText(AttentionListActivity.this, "取消关注失败", 0).show();
				break;
			case 1:
				Toast.makeText(AttentionListActivity.this, "取消关注成功", 0).show();
				// The button is found by the position tag set in getView and passed in arg1.
				statusView = (TextView) listview.findViewWithTag(msg.arg1 + "");
				// the row may have scrolled out of view meanwhile
				if (statusView != null)
					statusView.setText("关注");
				break;
			case 2:
				Toast.makeText(AttentionListActivity.this, "添加关注失败", 0).show();
				break;
			case 3:
				Toast.makeText(AttentionListActivity.this, "添加关注成功", 0).show();
				statusView = (TextView) listview.findViewWithTag(msg.arg1 + "");
				// Same null guard as case 1, since the tapped row may no longer be on screen.
				if (statusView != null)
					statusView.setText("已关注");
				break;
			case 4:
				Toast.makeText(AttentionListActivity.this, "添加关注成功", 0).show();
				statusView = (TextView) listview.findViewWithTag(msg.arg1 + "");
				if (statusView != null)
					statusView.setText("互相关注");
				break;
			}
		}
	}
}
