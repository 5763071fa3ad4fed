package com.lz.social.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.ezshare.MainActivity;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.DynamicTrends;
import com.lz.social.dynamic.adapter.TrendsAdapter;
import com.lz.social.dynamic.handler.TrendsHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen of activity trends. Loads pages from TrendsHandler into messageData, which the adapter
 * shares; INIT, REFRESH and MORE tell each reply how to merge.
 */
public class TrendsActivity extends BaseActivity {
	/**
	 * Next page to request. It only advances when a reply brings at least one item, so an empty
	 * page is asked for again on the next pull up.
	 */
	private int page = 1;
	private final static int INIT = 2;
	private final static int REFRESH = 3;
	private final static int MORE = 4;
	private final static int REQUEST_TRENDS = 10004;
	private ArrayList<DynamicTrends> messageData;
	private TrendsAdapter listAdapter;
	private PullToRefreshListView mPullDownView;
	private LinearLayout progress_bar;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_trends_view);
		initView();
		// The list stays hidden behind progress_bar until the first reply arrives and initListView
		// shows it.
		getTrendsList(INIT);
	}

	private void initView() {
		messageData = new ArrayList<DynamicTrends>();
		mPullDownView = (PullToRefreshListView) findViewById(R.id.trends_list);
		listAdapter = new TrendsAdapter(TrendsActivity.this, messageData,
				getWindowManager().getDefaultDisplay().getWidth(),
				getSharedPreferences("reginf", Context.MODE_PRIVATE).getString(
						"uid", ""));
		mPullDownView.setAdapter(listAdapter);
		mPullDownView.setVisibility(View.GONE);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
	}

	private void getTrendsList(int status) {
		// Read by GetDataTask to keep the refresh indicator up for a minimum time.
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putString("page", "" + page);
		TrendsHandler handler = new TrendsHandler();
		handler.request(getApplicationContext(), bundle, status,
				new BaseHandler.IRequestCallBack() {

					@Override
					public void doingCallBack() {
						// The callback may run off the UI thread, so the result is posted to the
						// activity handler and read in handlerMessage.
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_TRENDS,
										handler));
					}
				});
	}

	// 设置指示器属性
	private void initIndicator() {
		ILoadingLayout startLabels = mPullDownView.getLoadingLayoutProxy(false,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		// Both proxies are taken with the same arguments, so these labels are set on the same
		// layouts as the ones above and overwrite them.
		ILoadingLayout endLabels = mPullDownView.getLoadingLayoutProxy(false,
				false);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	private void initListView() {
		progress_bar.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.VISIBLE);
		initIndicator();
		mPullDownView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull down restarts from the first page; the REFRESH reply then
						// replaces the whole list.
						page = 1;
						getTrendsList(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getTrendsList(MORE);
					}
				});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_TRENDS:
			TrendsHandler handler = (TrendsHandler) msg.obj;
			int status = handler.getStatus();
			// An empty error message counts as success. An empty item list is still success: data
			// is left as is, but updateAdataper runs so the indicator stops.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<DynamicTrends> stList = handler.getTrendsList();
				if (stList != null && stList.size() > 0) {
					page++;
					switch (status) {
					case INIT: {
						// INIT and REFRESH replace the list; MORE appends to it.
						messageData.clear();
						messageData.addAll(stList);
					}
						break;
					case REFRESH: {
						messageData.clear();
						messageData.addAll(stList);
					}
						break;
					case MORE: {
						messageData.addAll(stList);
					}
						break;
					}
				}
				updateAdataper(status);
			} else {
				DialogUtils.showLongToast(TrendsActivity.this,
						handler.getErrorMsg());
			}
			break;
		}
	}

	private void updateAdataper(int status) {
		if (status == INIT) {
			// Only the first reply shows the list and attaches the pull listeners, so they are
			// never added twice.
			initListView();
		}
		new GetDataTask().execute(status);
		/*
		 * 无论是INIT还是REFRESH都需要去更新活动图标
		 */
		if (status == INIT || status == REFRESH) {
			refreshActivityCount();
		}
	}

	/**
	 * Delays notifyDataSetChanged and onRefreshComplete off the UI thread, then applies them on
	 * it.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// For INIT and REFRESH, if the reply came back within 2000 ms of the request, it waits
			// a further full 2000 ms. MORE never waits.
			if (params[0] != MORE && System.currentTimeMillis() - startTime < 2000) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 更新数据
			// 更新界面
			listAdapter.notifyDataSetChanged();
			mPullDownView.onRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pass the keyDown event back to the parent activity, if any
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		// With no parent activity the key is consumed, so Back does nothing here.
		return true;
	}

	private void refreshActivityCount() {
		SharedPreferences sp = getSharedPreferences("dynamiccount",
				MODE_PRIVATE);// 动态消息
		SharedPreferences.Editor editor = sp.edit();
		// "hh" is the 12-hour field with no AM/PM marker, so 09:00 and 21:00 both give "09:00:00".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		editor.putString("activitycount", str);
		editor.commit();
		// Clears the unseen count before telling the main screen to redraw its badge; message 5 is
		// what MainActivity.handler reads.
		MainActivity.activitycount = 0;
		// 通知主界面更新活动计数标签
		MainActivity.handler.sendEmptyMessage(5);
	}
}
