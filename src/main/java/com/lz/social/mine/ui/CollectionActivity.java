/*
 * Shows a paged, pull-to-refresh list of the user's favorites. getData sends a page request
 * through UserFavoriteHandler with a mode code (INIT, REFRESH or MORE). The callback hands the
 * finished handler back as a REQUEST_DATA message. handlerMessage then routes its items to the
 * method for that mode, which fills mFavoriteList and, on the first load, builds the adapter and
 * pull listeners. The page field is shared by every path: it advances after each non-empty result
 * and drops back to 1 on a pull-down or on a message to the static refreshHandler.
 */
package com.lz.social.mine.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.MineUserVmook;
import com.lz.social.mine.adapter.MineMagazineAdapter;
import com.lz.social.mine.handler.UserFavoriteHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity{
	private static final int REQUEST_DATA = 0X01;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	/**
	 * Public and static so other screens can trigger a reload; each onCreate replaces it with a
	 * handler bound to the newest instance.
	 */
	public  static  RefreshHandle refreshHandler;
	private PullToRefreshListView mPullRefreshListView;
	private   MineMagazineAdapter mAdapter;
	
	/**
	 * Only cleared and refilled, never reassigned, so the list object given to the adapter stays
	 * the one being changed.
	 */
	private List<MineUserVmook>  mFavoriteList = new ArrayList<MineUserVmook>();
	/**
	 * Next page to request, starting at 1. Example: the first load asks for page 1 and moves it to
	 * 2; a pull-up then asks for 2 and moves it to 3; a pull-down sets it to 1 again.
	 */
	private int page = 1;
	private boolean isfromcenter = false;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_view);
		refreshHandler = new RefreshHandle();
		getIntentData();
		initView();
		// Only the first load is started here; the adapter and pull listeners are not set until
		// its result arrives.
		getData(INIT);
	}	
	private void getIntentData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			isfromcenter = bundle.getBoolean("isfromcenter");
		}
	}
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.hot_pull_refresh_list);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	private long startTime;
	/**
	 * po is the mode code handed to request; handlerMessage later compares getStatus against the
	 * same codes to pick initProgress, refreshProgress or moreProgress.
	 */
	private void getData(final int po) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		// page is not advanced here but only after a non-empty response, so the next call after a
		// failed or empty request asks for the same page again.
		bundle.putInt("page", page);
		
		final UserFavoriteHandler handler = new UserFavoriteHandler();
		handler.request(this.getApplicationContext(), bundle,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_DATA, handler));
					}
				}, po);
	}
	//初始化列表
	private void initPullRefreshListView() {
		// Reached only from initProgress, so an empty or failed first load leaves the list with no
		// adapter and no pull listeners.
		initIndicator();
		mAdapter = new MineMagazineAdapter(this, mFavoriteList, 2);
		mPullRefreshListView.setAdapter(mAdapter);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so the pull-down fetches the first page, whose result
				// replaces the list.
				page = 1;
				getData(REFRESH);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the page that the last non-empty response already advanced, so the next
				// page is appended.
				getData(MORE);
			}
		});
	}
	private void initIndicator()  {
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA: {
			UserFavoriteHandler handler = (UserFavoriteHandler) msg.obj;
			// An empty error message means success; otherwise the message is shown as a long toast
			// and the pull indicator is stopped.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineUserVmook> vmooklist = handler.getMineFavoriteList();
				// A null or empty list only stops the pull indicator; page stays the same, so
				// pulling up again asks for the same page.
				if (vmooklist != null&&vmooklist.size()>0) {	
					page++;
					int status = handler.getStatus();
					switch (status) {
	            		case INIT:
	            			initProgress(vmooklist);
	            			break;
	            		case REFRESH:
	            			refreshProgress(vmooklist);
	            			break;
	            		case MORE:
	            			moreProgress(vmooklist);
	            			break;
	            		default:
	            			break;
					}
				}else
					mPullRefreshListView.onRefreshComplete();
			} else {
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		}
		}
	}
	private void initProgress(List<MineUserVmook> favoritelist) {
		// Clearing first stops a repeated first load from duplicating entries.
		mFavoriteList.clear();
		mFavoriteList.addAll(favoritelist);	
		initPullRefreshListView();
	}
	
	private void refreshProgress(List<MineUserVmook> favoritelist) {
		// Replaces the contents, since a REFRESH always requests page 1.
		mFavoriteList.clear();
		mFavoriteList.addAll(favoritelist);
		//下拉刷新数据
		new GetDataTask().execute();
	}
	
	private void moreProgress(List<MineUserVmook> favoritelist) {
		// Appends, keeping the earlier pages.
		mFavoriteList.addAll(favoritelist);
		//上拉加载更多
		new GetDataTask().execute();
		
	}
	/**
	 * Ignores the message contents: any message resets page to 1 and reloads in REFRESH mode.
	 */
	public  class RefreshHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			page = 1;
			getData(REFRESH);
			
		}
	}
	/**
	 * Does no background work; it only moves the adapter notifications and onRefreshComplete into
	 * onPostExecute, so they run on the UI thread in a later message.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyMapRefresh();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Forwards keys to the parent activity when there is one; with no parent it returns true
		// and consumes every key, including Back.
		if(getParent()!=null)
			return getParent().onKeyDown(keyCode, event);
		else
			return true;
	}
}
