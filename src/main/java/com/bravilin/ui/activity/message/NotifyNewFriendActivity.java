/*
 * Shows new-friend notices in a pull-to-refresh list and lets the user follow or unfollow each
 * sender from their row. On creation it sends a request to clear the friend notices and a request
 * for page 1. Each request callback posts its handler as a Message to the activity's Handler, and
 * handlerMessage merges REQUEST_DATA results into friendList, which the adapter shares by
 * reference. Follow buttons start background threads whose results return through the adapter's
 * Myhandle. Myhandle shows a toast and, if the row is still on screen, updates its label.
 */
package com.bravilin.ui.activity.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.FansAndAttention;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MeNewFriendHandler;
import com.bravilin.ui.handler.NotifyClearHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NotifyNewFriendActivity extends BaseActivity{

	private PullToRefreshListView mListView;
	private newFriendAdapter mAdapter;
	/**
	 * INIT and MORE go into each data request as its status and are read back in handlerMessage to
	 * choose between replacing and appending rows; REQUEST_DATA and REQUEST_CLEAR_DATA are the
	 * message codes the two callbacks post.
	 */
	private static final int INIT = 0x02;
	private static final int MORE = 0x03;
	private static final int REQUEST_DATA = 0x01;
	private static final int REQUEST_CLEAR_DATA = 0x04;
	/**
	 * The adapter keeps this same instance, so clearing or adding here is what the list shows
	 * after notifyDataSetChanged.
	 */
	private List<FansAndAttention> friendList;
	/**
	 * Next page to request. It rises only when a reply holds at least one item, so an empty page
	 * is asked for again on the next pull-up. For example, after page 1 returns 15 items, page is
	 * 2 and a pull-up asks for page 2; if that reply is empty, page stays 2.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.notify_list);
		initView();
		// The clear request and the first data request are sent back to back; neither waits for
		// the other.
		clearFriendNotify();
		getFriendData(INIT);
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新的朋友");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		
		// Must exist before the adapter is built below, since the adapter holds this instance
		// rather than a copy.
		friendList = new ArrayList<FansAndAttention>();
		mListView = (PullToRefreshListView) findViewById(R.id.message_notice_list);
		initIndicator();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before the request so a pull-down always fetches page 1; the old rows stay
				// visible until the reply arrives and INIT clears them.
				page = 1;
				getFriendData(INIT);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getFriendData(MORE);
			}
		});

		// The inner ListView is passed so Myhandle can find follow buttons by their position tag
		// after a request finishes.
		mAdapter = new newFriendAdapter(this, mListView.getRefreshableView(), friendList);
		mListView.setAdapter(mAdapter);
	}
	
	private void clearFriendNotify(){
		final NotifyClearHandler handler = new NotifyClearHandler();
		Bundle data = new Bundle();
		// This screen sends "10"; the like screen sends "30" through the same handler class.
		data.putString("function", "10");
		handler.request(NotifyNewFriendActivity.this, data, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
				// The callback only forwards the handler to the activity's Handler, so its results
				// are read in handlerMessage rather than here.
				Message message = getHandler().obtainMessage(REQUEST_CLEAR_DATA, handler);
				getHandler().sendMessage(message);
			}
		});
	}


	private void initIndicator() {
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
	}

	private void getFriendData(int status) {
		
		final MeNewFriendHandler handler = new MeNewFriendHandler();
		Bundle data = new Bundle();
		// The current page is copied into the request, so a later change to page does not alter a
		// request already sent.
		data.putInt("page", page);
		handler.request(NotifyNewFriendActivity.this, data, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
				Message message = getHandler().obtainMessage(REQUEST_DATA, handler);
				getHandler().sendMessage(message);
			}
		}, status);

	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		
			case REQUEST_DATA:
				MeNewFriendHandler handler = (MeNewFriendHandler) msg.obj;
				int status = handler.getStatus();
				// An empty error message means success; both branches call onRefreshComplete so
				// the pull indicator stops.
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					List<FansAndAttention> list = handler.getFriendList();
					// An empty reply changes nothing, even for INIT, so a pull-down that returns
					// no items keeps the old rows on screen.
					if (list.size() > 0) {
						page++;
						if (status == INIT) {
							friendList.clear();
						}
						friendList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					mListView.onRefreshComplete();
				} else {
					DialogUtils.showLongToast(this, handler.getErrorMsg());
					mListView.onRefreshComplete();
				}
				break;
		}
	}
	
	class newFriendAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		/**
		 * Same object as the activity's friendList; the follow threads write the status field of
		 * its items.
		 */
		private List<FansAndAttention> friendList;
		private Context context;
		private ListView listview;
		/**
		 * Position of the last tapped follow button. Each request captures it when it starts, so a
		 * second tap made before the first reply returns does not change which row it updates.
		 */
		private int currpostion;

		public newFriendAdapter(Context context, ListView listview, List<FansAndAttention> friendList) {
			this.context = context;
			this.listview = listview;
			this.friendList = friendList;
			this.mInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			// The face drawable covers loading, empty URL and failure alike; RGB_565 stores two
			// bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.face).showImageForEmptyUri(R.drawable.face).showImageOnFail(R.drawable.face).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
			// The adapter is built during onCreate, so this no-argument Handler binds to the main
			// thread's Looper and its handleMessage may change views.
			myhandle = new Myhandle();
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public FansAndAttention getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_notify_newfriend, null);
				holder.auther_bg = (CircularImage) convertView.findViewById(R.id.auther_bg);
				holder.auther_name = (TextView) convertView.findViewById(R.id.auther_name);
				holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
				holder.attention = (TextView) convertView.findViewById(R.id.attention_id);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Values are read on every bind because convertView may be a recycled row that last
			// showed another item.
			final String userid = getItem(position).userid;
			String nick = getItem(position).nick;
			String avatar = getItem(position).avatar;
			String create_time = getItem(position).create_time;
			String status = getItem(position).status;

			imageLoader.displayImage(avatar, holder.auther_bg, options);
			holder.auther_name.setText(nick);
			holder.create_time.setText(create_time);

			// Status "10" shows 关注 and any other value shows 互相关注; the follow threads write "10"
			// after an unfollow and "20" after a follow.
			if (status.equals("10")) {
				holder.attention.setText("关注");
			} else {
				holder.attention.setText("互相关注");
			}
			// The position tag lets Myhandle find this button again once the request returns
			holder.attention.setTag(position+"");
			holder.attention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currpostion=position;
					// The call is chosen from the label now on screen, not from the item's status
					// field.
					if (((TextView) v).getText().toString().equals("互相关注")) {
						deletefocus(userid);
					} else {
						addfocus(userid);
					}
				}
			});
			
			
			holder.auther_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No profile is opened from the logged-in user's own row. The handler sits in
					// an unused local, so whatever it does happens inside its constructor.
					if (!HttpUtil.getInstance().isUserLoginId(userid)) {
						Bundle bundle = new Bundle();
						bundle.putString("userid", userid);
						@SuppressWarnings("unused")
						UserProfileHandler handler = new UserProfileHandler(context, bundle, userid);
					}
				}
			});

			holder.auther_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!HttpUtil.getInstance().isUserLoginId(userid)) {
						Bundle bundle = new Bundle();
						bundle.putString("userid", userid);
						@SuppressWarnings("unused")
						UserProfileHandler handler = new UserProfileHandler(context, bundle, userid);
					}
				}
			});
			
		
			return convertView;
		}

		private class ViewHolder {
			CircularImage auther_bg;
			TextView auther_name;
			TextView create_time;
			TextView attention;
		}
		
		public void deletefocus(final String userid) {
			final int pos = currpostion;
			new Thread(new Runnable() {

				@Override
				public void run() {

					HttpRequest httpReq = new HttpRequest();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("userids", userid);
					try {
						MineUserAlbumVmook_OprRlt OprRlt = httpReq.deletefocus(hashMap, context);
						// A null result or any result other than "ok" posts failure code 0; an
						// IOException or JSONException is only printed, so no toast appears and
						// the label stays as it was.
						if (OprRlt == null) {
							myhandle.sendEmptyMessage(0);
						} else if (OprRlt.result.equals("ok")) {
							// The item is updated before the message is sent, so a row rebound
							// later by getView shows 关注 even when the visible button is not found.
							friendList.get(pos).status = "10";
							// arg1 carries the row position to Myhandle, which turns it back into
							// the tag string.
							myhandle.sendMessage(myhandle.obtainMessage(1, pos, 0));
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
		
		public void addfocus(final String userid) {
			final int pos = currpostion;
			new Thread(new Runnable() {

				@Override
				public void run() {

					HttpRequest httpReq = new HttpRequest();
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("userids", userid);
					try {
						MineUserAlbumVmook_OprRlt OprRlt = httpReq.addfocus(hashMap, context);
						// Same scheme as deletefocus, with failure code 2, success code 4 and "20"
						// as the new status.
						if (OprRlt == null) {
							myhandle.sendEmptyMessage(2);
						} else if (OprRlt.result.equals("ok")) {
							friendList.get(pos).status = "20";
							myhandle.sendMessage(myhandle.obtainMessage(4, pos, 0));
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
		
		Myhandle myhandle;

		public class Myhandle extends Handler {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
					// Only a button currently in the list carries a matching tag. A row scrolled
					// away is skipped and picks up the new label from its data on its next bind.
					if (listview.findViewWithTag(msg.arg1+"") != null)
						((TextView) listview.findViewWithTag(msg.arg1+"")).setText("关注");
					break;
				case 2:
					Toast.makeText(context, "添加关注失败", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(context, "添加关注成功", Toast.LENGTH_SHORT).show();
					if (listview.findViewWithTag(msg.arg1+"") != null)
						((TextView) listview.findViewWithTag(msg.arg1+"")).setText("互相关注");
					break;
				}

			}
		}
	}
}
