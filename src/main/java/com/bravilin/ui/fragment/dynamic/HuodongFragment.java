/*
 * Shows a paged Huodong list in a pull-to-refresh view, fetching pages through
 * DynamicHuodongHandler. Requests carry the current page and a status of INIT, REFRESH or MORE.
 * The handler's callback posts the handler back as a REQUEST_DATA message. handlerMessage merges
 * the results into listData by status and advances page, then GetDataTask holds back quick INIT
 * and REFRESH results before notifying the adapter. Success and failure both end in
 * updateAdataper, so the refresh indicator closes either way. The first INIT response also swaps
 * the progress bar for the list.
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
import com.bravilin.data.vo.DynamicHuodong;
import com.bravilin.data.vo.User;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.dynamic.HuodongAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.DynamicHuodongHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HuodongFragment extends BaseFragment {
	private Activity mContext;
	private View mView;
	private LinearLayout progress_bar;
	private PullToRefreshListView mPullDownView;
	private HuodongAdapter listAdapter;
	private ArrayList<DynamicHuodong> listData;
	/**
	 * Start time of the most recent request, read by GetDataTask to decide whether to wait.
	 */
	private long startTime;
	/**
	 * Next page sent with a request, as a string. A pull-down resets it to 1, and it increases
	 * only when a response holds at least one item.
	 */
	private int page = 1;

	/**
	 * Status codes the handler carries back through getStatus to choose between replacing and
	 * appending.
	 */
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;

	/**
	 * Message code posted by the request callback and matched in handlerMessage.
	 */
	private static final int REQUEST_DATA = 10003;

	/**
	 * Single shared instance reused by DynamicFragment until it is destroyed, so its cached view and
	 * page number persist between uses.
	 */
	private static HuodongFragment instance;

	public static HuodongFragment getInstance() {
		if (instance == null) {
			instance = new HuodongFragment();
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
		// Clears the static only if it still refers to this object, leaving any newer instance in
		// place.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and the INIT load started once per instance, and the cached view is
		// returned on every later call.
		if (mView == null) {
			mView = inflater.inflate(R.layout.dynamic_view, container, false);
			initView();
			getHuodongList(INIT);
		}
		return mView;
	}

	private void initView() {
		listData = new ArrayList<DynamicHuodong>();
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
		// The adapter shares listData, so changes made in handlerMessage show after
		// notifyDataSetChanged. It also receives the display width in pixels and the stored uid,
		// with an empty default.
		listAdapter = new HuodongAdapter(mContext, listData, mContext
				.getWindowManager().getDefaultDisplay().getWidth(), mContext
				.getSharedPreferences("reginf", Context.MODE_PRIVATE)
				.getString("uid", ""));
		mPullDownView.setAdapter(listAdapter);
		// Hidden until the first INIT response shows the list and hides the progress
		// bar.
		mPullDownView.setVisibility(View.GONE);
		progress_bar = (LinearLayout) mView.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
	}

	private void getHuodongList(final int status) {
		// Overwritten by every request, so with overlapping requests only the latest start time
		// counts.
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putString("page", page + "");

		final DynamicHuodongHandler handler = new DynamicHuodongHandler();
		// The callback hands the handler object to the fragment's message handler instead of
		// touching views itself.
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
	 * Pull listeners and labels are set only here, so the list cannot be pulled until an INIT
	 * response arrives.
	 */
	private void initListView() {
		progress_bar.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.VISIBLE);
		initIndicator();
		mPullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The last-updated label gets the current date and time in abbreviated form when a
				// pull-down starts.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so a refresh always asks for page 1; pull-up keeps the
				// current page.
				page = 1;
				getHuodongList(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getHuodongList(MORE);
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			DynamicHuodongHandler handler = (DynamicHuodongHandler) msg.obj;
			int status = handler.getStatus();
			// An empty error message is treated as success.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				// Each successful load clears the application's activity flag and has MainActivity
				// redraw its unread markers.
				EZApplication.instance.has_activity = false;
				MainActivity.instance.showUnread();
				List<DynamicHuodong> stList = handler.getDataList();// 获取数据
				// Example: a REFRESH that returns 8 items replaces listData with those 8 and page
				// goes from 1 to 2. A MORE that returns nothing leaves listData and page
				// unchanged.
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
				// After the toast, the failure still goes through updateAdataper, so a failed INIT
				// shows the empty list and the indicator closes after the usual delay.
				DialogUtils.showLongToast(mContext, handler.getErrorMsg());
				updateAdataper(status);
			}
			break;
		}
	}

	private void updateAdataper(int status) {
		// The list becomes visible only after the first INIT response.
		if (status == INIT) {
			initListView();
		}
		// Each status passes through GetDataTask so the adapter is notified on the main thread in
		// onPostExecute.
		new GetDataTask().execute(status);
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// Only INIT and REFRESH are held back. A response within 2000 ms of startTime makes
			// the worker sleep a full 2000 ms, so a 500 ms response appears about 2500 ms after
			// the request.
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
			// The list data was already changed before this task ran; here the list is redrawn and
			// the pull indicator is closed.
			listAdapter.notifyDataSetChanged();
			mPullDownView.onRefreshComplete();
		}
	}

}
