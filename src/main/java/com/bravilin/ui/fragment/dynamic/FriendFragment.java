/*
 * Shows a paged friend feed in a pull-to-refresh list. Each request goes through
 * DynamicFriendHandler with the current page and a status of INIT, REFRESH or MORE. The handler's
 * callback posts the handler itself as a REQUEST_DATA message, so results are merged in
 * handlerMessage on the fragment's handler. There, listData is replaced or extended according to
 * the status, and page advances when items arrive. GetDataTask then holds back quick INIT and
 * REFRESH results before it notifies the adapter and closes the refresh indicator. One instance is
 * shared through getInstance until it is destroyed.
 */
package com.bravilin.ui.fragment.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.EZApplication;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.data.vo.DynamicFriend;
import com.bravilin.data.vo.User;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.dynamic.FriendsAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.DynamicFriendHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends BaseFragment {
	private Activity mContext;
	private DynamicFragment cFragment;
	private View mView;
	private LinearLayout progress_bar;
	private PullToRefreshListView mPullDownView;
	private FriendsAdapter listAdapter;
	private ArrayList<DynamicFriend> listData;
	/**
	 * Start time of the latest request, compared in GetDataTask with the time the response is
	 * processed.
	 */
	private long startTime;
	/**
	 * Next page to ask for, sent as a string. It starts at 1, a pull-down resets it to 1, and it
	 * grows only when a response carries at least one item.
	 */
	private int page = 1;

	/**
	 * Status codes passed to the handler and read back with getStatus to decide how a result is
	 * merged.
	 */
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;

	/**
	 * Message code the request callback posts; handlerMessage reacts only to this code.
	 */
	private static final int REQUEST_DATA = 10003;

	/**
	 * Single shared instance until it is destroyed; its fields, including mView and page, are
	 * kept for as long as it lives.
	 */
	private static FriendFragment instance;

	public static FriendFragment getInstance() {
		if (instance == null) {
			instance = new FriendFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static only while it still points here, so a newer instance already handed
		// out is kept.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and the INIT load happen once per instance; later calls return the cached view
		// and do not reload.
		if (mView == null) {
			mView = inflater.inflate(R.layout.dynamic_view, container, false);
			initView();
			getFriendList(INIT);
		}
		return mView;
	}

	private void initView() {
		listData = new ArrayList<DynamicFriend>();

		mPullDownView = (PullToRefreshListView) mView
				.findViewById(R.id.dynamic_list);

		SharedPreferences sp = mContext.getSharedPreferences("reginf",
				Context.MODE_PRIVATE);
		User user = new User();
		if (sp != null) {
			user.uid = sp.getString("uid", null);
			user.nick = sp.getString("nick", null);
			user.avatar = sp.getString("avatar", null);
		}
		// The adapter shares listData and receives the display width in pixels and the stored uid,
		// with an empty default when none is saved.
		listAdapter = new FriendsAdapter(mContext, listData, mContext
				.getWindowManager().getDefaultDisplay().getWidth(),
				mContext.getSharedPreferences("reginf", Context.MODE_PRIVATE)
						.getString("uid", ""));
		mPullDownView.setAdapter(listAdapter);
		// The list stays hidden behind the progress bar until an INIT response reaches
		// initListView.
		mPullDownView.setVisibility(View.GONE);
		progress_bar = (LinearLayout) mView.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
	}

	private void getFriendList(final int status) {
		// Each request overwrites startTime, so when requests overlap the delay is measured from
		// the latest one.
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putString("page", page + "");

		final DynamicFriendHandler handler = new DynamicFriendHandler();
		// The callback only posts a message, which moves merging and view updates into
		// handlerMessage.
		handler.request(mContext, bundle, status,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_DATA,
										handler));
					}
				});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullDownView.getLoadingLayoutProxy(false,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullDownView.getLoadingLayoutProxy(false,
				false);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示

	}

	/**
	 * Runs only on an INIT success, so pull listeners and labels exist only after the first load
	 * has succeeded.
	 */
	private void initListView() {
		progress_bar.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.VISIBLE);
		initIndicator();
		mPullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The current date and time, abbreviated, are shown as the last-updated label when
				// the pull starts.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting before the request makes a refresh fetch page 1, while MORE keeps the
				// current page.
				page = 1;
				getFriendList(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getFriendList(MORE);
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			DynamicFriendHandler handler = (DynamicFriendHandler) msg.obj;
			int status = handler.getStatus();
			// An empty error message counts as success.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				// Any successful load clears the application's feeds flag and asks MainActivity to
				// redraw its unread markers.
				EZApplication.instance.has_feeds = false;
				MainActivity.instance.showUnread();
				List<DynamicFriend> stList = handler.getDataList();
				// Example: INIT returns 10 items, so listData holds those 10 and page becomes 2. A
				// MORE with 10 more appends them and page becomes 3. A null or empty list leaves
				// listData and page unchanged, but the adapter is still updated.
				if (stList != null && stList.size() > 0) {
					page++;
					switch (status) {
					case INIT:
						listData.clear();
						listData.addAll(stList);
						break;
					case REFRESH:
						listData.clear();
						listData.addAll(stList);
						break;
					case MORE:
						listData.addAll(stList);
						break;
					}
				}
				updateAdataper(status);
			} else {
				// On failure only a toast appears and the indicator closes; updateAdataper is
				// skipped, so a failed INIT leaves the progress bar showing.
				DialogUtils.showLongToast(mContext, handler.getErrorMsg());
				mPullDownView.onRefreshComplete();
			}
			break;
		}
	}

	/**
	 * INIT first reveals the list, and every status then passes through GetDataTask so the adapter
	 * is notified in onPostExecute on the main thread.
	 */
	private void updateAdataper(int status) {
		if (status == INIT) {
			initListView();
		}
		new GetDataTask().execute(status);
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// For INIT and REFRESH, a response within 2000 ms of the request makes the worker
			// sleep a full 2000 ms rather than the remainder. For example, a 300 ms response is
			// shown about 2300 ms after the request. MORE is never delayed.
			if (params[0] != MORE) {
				if ((System.currentTimeMillis() - startTime) < 2000) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {

					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// listData was already changed in handlerMessage; this only tells the list to redraw
			// and closes the pull indicator.
			listAdapter.notifyDataSetChanged();
			mPullDownView.onRefreshComplete();
		}
	}
}
