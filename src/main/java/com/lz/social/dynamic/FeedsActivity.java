/*
 * Shows the friends' work feed in a pull-to-refresh list and loads pages through FeedsHandler.
 * onCreate builds a hidden list and a progress bar, then requests with status INIT. The request
 * callback posts REQUEST_FEEDS to the BaseActivity handler, and handlerMessage merges the result
 * by status. The list is revealed and its refresh listeners are attached on the first INIT
 * response, whether it succeeds or fails. After a successful INIT or REFRESH it records the time
 * in preferences and zeroes MainActivity.foucscount.
 */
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
import com.lz.social.data.DynamicFeeds;
import com.lz.social.dynamic.adapter.FeedsAdapter;
import com.lz.social.dynamic.handler.FeedsHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedsActivity extends BaseActivity {

	/**
	 * Set at every request; GetDataTask compares against it to decide whether to delay the update.
	 */
	private long startTime;
	
	/**
	 * The status codes go to FeedsHandler and come back through getStatus, so the response knows
	 * which action started it.
	 */
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	private static final int REQUEST_FEEDS = 10003;

	/**
	 * Only cleared and refilled, never reassigned after initView, so the list given to
	 * FeedsAdapter stays the one being changed.
	 */
	private ArrayList<DynamicFeeds> messageData;
	private PullToRefreshListView mPullDownView;
	private FeedsAdapter listAdapter;
	/**
	 * Page for the next request. Example: INIT loads page 1 and page becomes 2. A pull-up asks for
	 * page 2 and page becomes 3 if data arrives. An empty result leaves page unchanged, so the
	 * next pull-up asks for the same page.
	 */
	private int page = 1;
	private LinearLayout progress_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_attention_view);
		initView();
		getFeedsList(INIT);
	}
	
	/**初始化屏幕控件**/
	private void initView() {
		messageData = new ArrayList<DynamicFeeds>();
		mPullDownView = (PullToRefreshListView) findViewById(R.id.attention_list);
		// The adapter gets the screen width and the stored uid, which is empty if none is saved.
		listAdapter = new FeedsAdapter(this, messageData, getWindowManager().getDefaultDisplay().getWidth(), getSharedPreferences("reginf", Context.MODE_PRIVATE).getString("uid", ""));
		mPullDownView.setAdapter(listAdapter);
		mPullDownView.setVisibility(View.GONE);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
	}

	/**获取好友作品动态列表
	 * @param status
	 */
	private void getFeedsList(int status) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		// Only the page goes in the request bundle; the status is passed separately and returned
		// with the response.
		bundle.putString("page", page + "");
		final FeedsHandler handler = new FeedsHandler();
		handler.request(getApplicationContext(), bundle, status, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_FEEDS, handler));
			}
		});
	}
	
	/**初始化下拉刷新接口**/
	private void initIndicator() {
		ILoadingLayout startLabels = mPullDownView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullDownView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}
	
	/**初始化ListView控件**/
	private void initListView() {
		progress_bar.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.VISIBLE);
		initIndicator();
		mPullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so a refresh fetches the first page; the response then
				// moves page to 2.
				page = 1;
				getFeedsList(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				getFeedsList(MORE);
			}
		});
	};

	@Override
	public void handlerMessage(Message msg) {
		
		switch(msg.what){
		case REQUEST_FEEDS:
			FeedsHandler handler = (FeedsHandler) msg.obj;
			int status = handler.getStatus();
			String error = handler.getErrorMsg();
			if (StringUtils.isEmpty(error)) {
				
				List<DynamicFeeds> stList = handler.getFeedsList();
				// A null or empty list keeps the current data and page, but updateAdataper still
				// runs so the refresh spinner ends.
				if (stList != null && stList.size() > 0) {
					page++;
					switch (status) {
					case INIT://初始化
						messageData.clear();
						messageData.addAll(stList);
						break;
					case REFRESH://下拉刷新
						messageData.clear();
						messageData.addAll(stList);
						break;
					case MORE://加载更多
						messageData.addAll(stList);
						break;
					}
				}
				updateAdataper(status);
			} else {
				DialogUtils.showLongToast(this,handler.getErrorMsg());
				// Even when INIT fails the list is revealed and listeners attached, so the user
				// can pull to retry.
				if (status == INIT) {
					initListView();
				}
				mPullDownView.onRefreshComplete();
			}
			break;
		}
		
	}

	/**更新Listadapter
	 * @param status
	 */
	private void updateAdataper(int status) {
		// initListView runs only for INIT, so the listeners and labels are set once.
		if(status == INIT){
			initListView();
		}
		new GetDataTask().execute(status);
		if(status == INIT||status == REFRESH){
			refreshFouceCount();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys go to the parent TabActivity when there is one; without a parent, every key is
		// consumed.
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return true;
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// For INIT and REFRESH, a response within 2 seconds of the request sleeps a full 2
			// seconds, not just the remainder. For example, a response at 500 ms is shown at about
			// 2500 ms. MORE updates at once.
			if (params[0] != MORE) {
				if ((System.currentTimeMillis() - startTime) < 2000) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the adapter and list can be touched here.
			listAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			mPullDownView.onRefreshComplete();
		}
	}
	
	/**刷新新更新作品数目**/
	private void refreshFouceCount() {
		SharedPreferences pre=this.getSharedPreferences("dynamiccount", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=pre.edit();
		String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The key "foucscount" stores the time of this refresh, not a count; the in-memory counter
		// is zeroed next.
		edit.putString("foucscount", time);
		edit.commit();
		MainActivity.foucscount=0;
		MainActivity.handler.sendEmptyMessage(4);
	}
}
