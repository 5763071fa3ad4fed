/*
 * Shows a paged list of new comment notifications, with pull-down to reload and pull-up to fetch
 * the next page. On creation it requests that the comment notification be cleared and loads page
 * 1. Each request's callback only posts its handler object to the activity's message handler.
 * handlerMessage then reads the result and merges it into commentList, which the inner adapter
 * shares. The adapter draws each comment with avatar, cover and, for replies, an inserted
 * @nickname. Its click targets lead to a profile, the article preview or the article's comment
 * page.
 */
package com.bravilin.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.bravilin.data.message.NoticeCommentModel;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.WebpageComments;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MeCommentHandler;
import com.bravilin.ui.handler.NotifyClearHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The what codes below tag messages posted to getHandler(); INIT and MORE also travel as the
 * request status and are read back to decide between replacing and appending.
 */
public class NotifyNewCommentActivity extends BaseActivity {
	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int MORE = 3;
	private static final int REQUEST_CLEAR_DATA = 4;

	private PullToRefreshListView mListView;
	private NewCommentAdapter mAdapter;
	private List<NoticeCommentModel> commentList;
	/**
	 * Next page to request. It starts at 1, is reset to 1 on pull-down, and advances only when a
	 * response returns at least one item, so an empty page is asked for again on the next pull-up.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.notify_list);
		initView();

		// 清除通知中心新的评论信息
		clearCommentNotify();

		getCommentData(INIT);

	}

	private void initView() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新的评论");
		findViewById(R.id.btn_back).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// The adapter is handed this same list object, so handlerMessage updates the screen by
		// filling it and calling notifyDataSetChanged; assigning a new list here later would
		// detach it from the adapter.
		commentList = new ArrayList<NoticeCommentModel>();
		mListView = (PullToRefreshListView) findViewById(R.id.message_notice_list);
		initIndicator();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 1 and loads with INIT, so the result replaces the list
				// instead of extending it.
				page = 1;
				getCommentData(INIT);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps the current page, which already points one past the last page
				// loaded.
				getCommentData(MORE);

			}
		});

		mAdapter = new NewCommentAdapter(this, commentList);
		mListView.setAdapter(mAdapter);
	}

	private void clearCommentNotify() {

		final NotifyClearHandler handler = new NotifyClearHandler();
		Bundle param = new Bundle();
		param.putString("function", "20");
		handler.request(this, param, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler()
						.sendMessage(
								getHandler().obtainMessage(REQUEST_CLEAR_DATA,
										handler));
			}
		});
	}

	private void initIndicator() {

		ILoadingLayout startLabels = mListView
				.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时
		startLabels.setRefreshingLabel("正在刷新...");// 正在刷新
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时
	}

	/**
	 * Sends the current page, and passes status through to the handler so the response can later
	 * be told apart as a reload or an append.
	 */
	private void getCommentData(final int status) {

		final MeCommentHandler handler = new MeCommentHandler();

		Bundle param = new Bundle();
		param.putInt("page", page);
		handler.request(this, param, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				// The callback only forwards the handler; every list change happens in
				// handlerMessage.
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));

			}
		}, status);

	}

	@Override
	public void handlerMessage(Message msg) {

		switch (msg.what) {
		case REQUEST_DATA:
			MeCommentHandler mchandler = (MeCommentHandler) msg.obj;
			int status = mchandler.getStatus();
			String notice = mchandler.getErrorMsg();
			// A non-empty error message is toasted and the list is left untouched; the refresh
			// indicator is stopped in both branches.
			if (!StringUtils.isEmpty(notice)) {
				DialogUtils.showLongToast(this, notice);
				mListView.onRefreshComplete();
			} else {
				List<NoticeCommentModel> list = mchandler.getCommentList();
				// Example: the first INIT load returns items, so page becomes 2. Pull-up then
				// requests page 2, gets 10 items, sets page to 3 and appends them. An INIT
				// response clears old rows first, but an empty response changes nothing, so a
				// reload that returns nothing keeps the old rows.
				if (list.size() > 0) {
					page++;
					if (status == INIT) {
						commentList.clear();
					}
					commentList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
			}
			break;
		case REQUEST_CLEAR_DATA:

			break;
		}

	}

	/**
	 * Holds the activity's commentList by reference. Images are cached in memory and on disk,
	 * sampled down, and decoded as RGB_565 to halve bitmap memory against ARGB_8888.
	 */
	class NewCommentAdapter extends BaseAdapter {
		private List<NoticeCommentModel> commentList;
		private Resources res;
		private LayoutInflater mInflater;
		private Context context;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public NewCommentAdapter(Context context,
				List<NoticeCommentModel> commentList) {
			res = context.getResources();
			this.context = context;
			this.commentList = commentList;
			this.mInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();

			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public NoticeCommentModel getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Holder pattern: subviews are looked up once per inflated row and reused through the
			// view's tag.
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_notify_comment,
						null);
				holder.auther_bg = (CircularImage) convertView
						.findViewById(R.id.auther_bg);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.comment_name = (TextView) convertView
						.findViewById(R.id.comment_name);
				holder.comment_str = (TextView) convertView
						.findViewById(R.id.comment_str);
				holder.create_time = (TextView) convertView
						.findViewById(R.id.create_time);
				holder.comment = (TextView) convertView
						.findViewById(R.id.comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(getItem(position).avatar,
					holder.auther_bg, options);

			imageLoader.displayImage(getItem(position).cover, holder.cover,
					options);
			holder.comment_name.setText(getItem(position).nick);

			// A non-empty atid marks a comment that mentions someone; the label uses
			// notify_comment_echostr when that person is the logged-in user and notify_comment_str
			// otherwise.
			String atid = getItem(position).atid;

			if (!StringUtils.isEmpty(atid)
					&& HttpUtil.getInstance().isUserLoginId(atid)) {
				holder.comment_str.setText(res
						.getString(R.string.notify_comment_echostr));

			} else {
				holder.comment_str.setText(res
						.getString(R.string.notify_comment_str));
			}

			holder.create_time.setText(getItem(position).create_time);

			// atpos is the character offset where "@" + atnick is inserted back into the comment,
			// and the span colours exactly that inserted run black. Example: comment "hi there",
			// atpos "3", atnick "Ann" gives "hi @Annthere", with offsets 3 to 7 coloured. atpos
			// must parse as an int between 0 and the comment length, or parseInt or insert throws.
			if (!StringUtils.isEmpty(atid)) {
				int index = Integer.parseInt(getItem(position).atpos);
				String comment = getItem(position).comment;
				String atnick = getItem(position).atnick;
				StringBuffer sb = new StringBuffer(comment);
				comment = sb.insert(index, "@" + atnick).toString();

				SpannableString spanStr = new SpannableString(comment);
				spanStr.setSpan(new ForegroundColorSpan(Color.BLACK), index,
						index + atnick.length() + 1, 33);
				holder.comment.setText(spanStr);
			} else {
				holder.comment.setText(getItem(position).comment);
			}

			// Avatar and name both open a profile, but only for someone other than the logged-in
			// user.
			final String uid = getItem(position).userid;
			holder.auther_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!HttpUtil.getInstance().isUserLoginId(uid)) {
						Bundle data = new Bundle();
						data.putString("userid", uid);
						new UserProfileHandler(context, data, uid);
					}
				}
			});

			holder.comment_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!HttpUtil.getInstance().isUserLoginId(uid)) {
						Bundle data = new Bundle();
						data.putString("userid", uid);
						new UserProfileHandler(context, data, uid);
					}
				}
			});

			// The cover opens the article preview for mid with its click path and a "from" value
			// of "4", then applies the slide-in-from-right transition.
			final String path = getItem(position).click;
			final String mid = getItem(position).mid;
			holder.cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WebpagePreview.class);
					Bundle data = new Bundle();
					data.putString("path", path);
					data.putString("mid", mid);
					data.putString("from", "4");
					i.putExtras(data);
					context.startActivity(i);
					AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			final String title = getItem(position).title;
			// The comment text opens the comment page for the same article, passing its mid and
			// title.
			holder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, WebpageComments.class);
					intent.putExtra("mid", mid);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Subviews of one notification row, filled once per inflated row.
		 */
		private class ViewHolder {
			CircularImage auther_bg;
			ImageView cover;
			TextView comment_name;
			TextView comment_str;
			TextView create_time;
			TextView comment;
		}

	}

}
