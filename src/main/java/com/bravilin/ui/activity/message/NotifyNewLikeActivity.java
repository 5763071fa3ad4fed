/*
 * Lists new-like notices in a pull-to-refresh list, each with the liker's avatar and name and the
 * cover of the liked item. onCreate asks the server to clear the like notices and requests page 1.
 * The request callbacks post Messages, and handlerMessage adds their results to likeList, the list
 * the adapter reads. Tapping a liker opens their profile unless it is the logged-in user, and
 * tapping a cover opens WebpagePreview for that item.
 */
package com.bravilin.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.ezshare.AnimCommon;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.message.NoticeLikeModel;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MeLikeHandler;
import com.bravilin.ui.handler.NotifyClearHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class NotifyNewLikeActivity extends BaseActivity{

	private PullToRefreshListView mListView;
	private NewLikeAdapter mAdapter;
	/**
	 * INIT and MORE travel with each data request and come back through getStatus to choose
	 * between replacing and appending; REQUEST_DATA and REQUEST_CLEAR_DATA are the message codes
	 * the callbacks post.
	 */
	private static final int INIT = 0x02;
	private static final int MORE = 0x03;
	private static final int REQUEST_DATA = 0x01;
	private static final int REQUEST_CLEAR_DATA = 0x04;
	private List<NoticeLikeModel> likeList;
	/**
	 * Advances only when a reply contains items. For example, page 3 returning nothing leaves page
	 * at 3 for the next pull-up, while a pull-down sets it back to 1.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.notify_list);
		initView();
		// The clear request and the first page request are both sent at once, without ordering
		// between their replies.
		clearLikeNotify();
		getLikeData(INIT);
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新的点赞");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		
		// Created before the adapter because the adapter keeps this same list and sees every
		// change made in handlerMessage.
		likeList = new ArrayList<NoticeLikeModel>();
		mListView = (PullToRefreshListView) findViewById(R.id.message_notice_list);
		initIndicator();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 is requested again, but existing rows remain until a non-empty INIT reply
				// clears them.
				page = 1;
				getLikeData(INIT);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getLikeData(MORE);
			}
		});

		mAdapter = new NewLikeAdapter(this, likeList);
		mListView.setAdapter(mAdapter);
	}
	
	private void clearLikeNotify(){
		final NotifyClearHandler handler = new NotifyClearHandler();
		Bundle data = new Bundle();
		// The function code tells NotifyClearHandler which notices to clear; this screen sends
		// "30".
		data.putString("function", "30");
		handler.request(NotifyNewLikeActivity.this, data, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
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

	private void getLikeData(int status) {
		
		final MeLikeHandler handler = new MeLikeHandler();
		Bundle data = new Bundle();
		// The page number is read into the Bundle now, so the request is unaffected if page
		// changes before the reply.
		data.putInt("page", page);
		handler.request(NotifyNewLikeActivity.this, data, new BaseHandler.IRequestCallBack() {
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
				MeLikeHandler handler = (MeLikeHandler) msg.obj;
				int status = handler.getStatus();
				// Success is an empty error message; either way onRefreshComplete ends the pull
				// indicator.
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					List<NoticeLikeModel> list = handler.getLikeList();
					// With no items nothing changes: page stays put and even an INIT reply does
					// not clear the old rows.
					if (list.size() > 0) {
						page++;
						if (status == INIT) {
							likeList.clear();
						}
						likeList.addAll(list);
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
	
	class NewLikeAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		/**
		 * Refers to the activity's likeList, not a copy, so notifyDataSetChanged shows whatever
		 * the activity last added.
		 */
		private List<NoticeLikeModel> likeList;
		private Context context;

		public NewLikeAdapter(Context context, List<NoticeLikeModel> likeList) {
			this.context = context;
			this.likeList = likeList;
			this.mInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			// One options object serves both the avatar and the cover: memory and disk caching,
			// integer downsampling and two-byte RGB_565 pixels, with no placeholder drawables.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return likeList.size();
		}

		@Override
		public NoticeLikeModel getItem(int position) {
			return likeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_notify_like, null);
				holder.auther_bg = (CircularImage) convertView.findViewById(R.id.auther_bg);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.auther_name = (TextView) convertView.findViewById(R.id.auther_name);
				holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Captured as finals because the click listeners below run later and must use the item
			// this row was bound to, not whatever position is current then.
			final String userid = getItem(position).userid;
			final String mid = getItem(position).mid;

			imageLoader.displayImage(getItem(position).avatar, holder.auther_bg, options);
			imageLoader.displayImage(getItem(position).cover, holder.cover, options);
			holder.auther_name.setText(getItem(position).nick);
			holder.create_time.setText(getItem(position).create_time);
			holder.auther_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping one's own avatar does nothing; for others the profile work happens
					// inside the UserProfileHandler constructor, as the handler itself is never
					// used.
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
			
			// The item's click value becomes the preview's path extra.
			final String path = getItem(position).click;
			holder.cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebpagePreview.class);

					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					bundle.putString("mid", mid);
					// The preview receives path, mid and a from code of "4"; after the launch
					// AnimCommon.set gets the in_from_right and out_to_left animations.
					bundle.putString("from", "4");

					intent.putExtras(bundle);
					context.startActivity(intent);
					AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			CircularImage auther_bg;
			ImageView cover;
			TextView auther_name;
			TextView create_time;
		}
	}
}
