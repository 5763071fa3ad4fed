/*
 * Shows a user's event list in a pull-to-refresh list, paging results from EventListHandler.
 * onCreate reads the user id from the intent and starts an INIT load. Each request's callback
 * posts a REQUEST_DATA message that carries the request object, and handlerMessage reads its
 * error, list and status from it. A non-empty result advances page and then builds the adapter
 * (INIT), replaces the list (REFRESH) or appends to it (MORE).
 */
package com.lz.social.mine.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.MineEnterPriceData;
import com.lz.social.mine.adapter.EventListAdapter;
import com.lz.social.mine.handler.EventListHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class EventListActivity extends BaseActivity {

	private List<MineEnterPriceData> mEventList = new ArrayList<MineEnterPriceData>();
	private PullToRefreshListView mPullRefreshListView;
	private EventListAdapter mAdapter;
	/**
	 * Start time of the latest request, compared with the current time in GetDataTask.
	 */
	private long startTime;
	/**
	 * REQUEST_DATA is the message code; INIT, REFRESH and MORE are the load modes passed to
	 * request and read back through getStatus().
	 */
	private final static int REQUEST_DATA = 0x01;
	private final static int INIT = 0x02;
	private final static int REFRESH = 0x03;
	private final static int MORE = 0x04;
	/**
	 * Next page to request: it starts at 1, rises by one after each non-empty successful response
	 * and is reset to 1 on pull-down. Example: INIT fetches page 1 and leaves 2, then a pull-up
	 * fetches page 2 and leaves 3.
	 */
	private int page = 1;
	private String uid;
	private boolean isfromcenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_view);
		initView();
		getIntentData();
		getData(INIT);
	}
	
	private void initView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_pull_refresh_list);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}
	
	private void getIntentData(){
		if(getIntent() != null){
			uid = getIntent().getExtras().getString("userid");
			isfromcenter = getIntent().getExtras().getBoolean("isfromcenter");
		}
	}
	
	/**
	 * The status travels with the request so that handlerMessage can pick the matching list update
	 * once the callback posts REQUEST_DATA.
	 */
	private void getData(int status) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("userid", uid);
		final EventListHandler handler = new EventListHandler();
		handler.request(getApplicationContext(), bundle,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						getHandler()
								.sendMessage(
										getHandler().obtainMessage(
												REQUEST_DATA, handler));
					}
				}, status);
	}

	/**
	 * Called only from initProgress, so the adapter and pull listeners exist only after an INIT
	 * response that has at least one item.
	 */
	private void initPullRefreshListView() {
		initIndicator();
		mAdapter = new EventListAdapter(this,
				mEventList);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView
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
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						page = 1;
						getData(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(MORE);
					}
				});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			EventListHandler handler = (EventListHandler) msg.obj;
			// An empty error message counts as success; an empty or null list still closes the
			// refresh indicator but leaves page and the shown list unchanged.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineEnterPriceData> eventList = handler.getEventList();
				if (eventList != null && eventList.size() > 0) {
					page++;
					switch (handler.getStatus()) {
					case INIT:
						initProgress(eventList);
						break;
					case REFRESH:
						refreshProgress(eventList);
						break;
					case MORE:
						moreProgress(eventList);
						break;
					default:
						break;
					}
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			} else {
				// On error, page is not advanced, so a later pull-up asks for the same page again.
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	private void initProgress(List<MineEnterPriceData> eventList) {
		mEventList.clear();
		mEventList.addAll(eventList);
		initPullRefreshListView();
	}

	private void refreshProgress(List<MineEnterPriceData> eventList) {
		mEventList.clear();
		mEventList.addAll(eventList);
		new GetDataTask().execute();
	}

	private void moreProgress(List<MineEnterPriceData> eventList) {
		mEventList.addAll(eventList);
		new GetDataTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted in a parent activity, keys are handed to it; otherwise every key is reported
		// as consumed.
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	/**
	 * Holds the redraw back: if less than 2000 ms have passed since startTime, it sleeps a full
	 * 2000 ms, so a request that took 500 ms finishes at about 2500 ms. onPostExecute then updates
	 * the adapter and closes the indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			long usedTime = System.currentTimeMillis() - startTime;
			if (usedTime < 2000) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}
