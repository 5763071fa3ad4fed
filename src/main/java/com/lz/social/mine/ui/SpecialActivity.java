/*
 * Shows a paged, pull-to-refresh grid of album entries for one user, whose id comes from the
 * "userid" extra. Each request through MineSpecialHandler carries the page, the user id and a mode
 * code. The result comes back as a REQUEST_DATA message, which handlerMessage routes to the init,
 * refresh or more method to fill mineUserVmookAlbumList. The first result builds the adapter and
 * pull listeners; later results reuse them and notify the adapter. page is shared by all paths and
 * is reset to 1 by a pull-down or by a message to the static refreshHandler, which may also name
 * another user.
 */
package com.lz.social.mine.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lz.social.data.MineUserVmookAlbum;
import com.lz.social.mine.adapter.MineSpecialAdapter;
import com.lz.social.mine.handler.MineSpecialHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends BaseActivity{
	private static final int REQUEST_DATA = 0X01;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	/**
	 * User id from the intent; pull gestures always request with this value, even after
	 * refreshView has loaded another id.
	 */
	private String uid;
	/**
	 * Public and static so other screens can post a reload; every onCreate replaces it with a
	 * handler for the newest instance.
	 */
	public  static  RefreshHandle refreshHandler;
	private PullToRefreshGridView mPullRefreshGridView;
	private   MineSpecialAdapter mAdapter;
	
	private List<MineUserVmookAlbum>  mineUserVmookAlbumList = new ArrayList<MineUserVmookAlbum>();
	/**
	 * Next page to request, starting at 1; advanced after each non-null result and reset to 1
	 * before a REFRESH.
	 */
	private int page = 1;
	private boolean isfromcenter = false;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_view);
		refreshHandler = new RefreshHandle();
		getIntentData();
		initView();
		getData(INIT,uid);
	}	
	 @Override
	protected void onResume() {
		 // Redraws from the current list on return to the screen; before the first result mAdapter
		 // is null and nothing happens.
		 super.onResume();
		 if(mAdapter !=null)
			 mAdapter.notifyDataSetChanged();
	}
	private void getIntentData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			uid = bundle.getString("userid");
			isfromcenter = bundle.getBoolean("isfromcenter");
		}
	}
	private void initView() {
		mPullRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.special_list);
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	private long startTime;
	/**
	 * The uid argument is sent instead of the field, which lets refreshView load a different
	 * user's albums without changing the field.
	 */
	private void getData(final int po,String uid) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("userid", uid);
		final MineSpecialHandler handler = new MineSpecialHandler();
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
	private void initPullRefreshGridView() {
		initIndicator();
		// The last argument depends on isfromcenter: 3 when it is true, 6 otherwise.
		mAdapter = new MineSpecialAdapter(this, mineUserVmookAlbumList, uid, isfromcenter ? 3 : 6);
		mPullRefreshGridView.setAdapter(mAdapter);
		// Listeners are attached only here, so pulls have no effect until the first load succeeds.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so a pull-down fetches page 1, and its result replaces
				// the grid.
				page = 1;
				getData(REFRESH,uid);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Uses the page already advanced by the last result, so the next page is appended.
				getData(MORE,uid);
			}
		});
	}
	private void initIndicator()  {
		ILoadingLayout startLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA: {
			MineSpecialHandler handler = (MineSpecialHandler) msg.obj;
			// Success is an empty error message; on failure the message is shown as a long toast
			// and the indicator is stopped.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineUserVmookAlbum> vmooklist = handler.getMineVmookAlbumList();
				// Only null counts as no data here: an empty list still advances page and goes
				// through the mode method. Example: page 3 comes back empty, so page becomes 4,
				// and moreProgress appends nothing but still stops the indicator.
				if (vmooklist != null) {	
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
					mPullRefreshGridView.onRefreshComplete();
			} else {
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				mPullRefreshGridView.onRefreshComplete();
			}
			break;
		}
		}
	}
	private void initProgress(List<MineUserVmookAlbum> album) {
		// Clearing and refilling keeps the same list object for the adapter and stops a repeated
		// first load from duplicating entries.
		mineUserVmookAlbumList.clear();
		mineUserVmookAlbumList.addAll(album);	
		initPullRefreshGridView();
	}
	
	private void refreshProgress(List<MineUserVmookAlbum> album) {
		// Replaces the contents, matching the page 1 that a REFRESH always requests.
		mineUserVmookAlbumList.clear();
		mineUserVmookAlbumList.addAll(album);
		//下拉刷新数据
		new GetDataTask().execute();
	}
	
	private void moreProgress(List<MineUserVmookAlbum> album) {
		// Appends to the earlier pages.
		mineUserVmookAlbumList.addAll(album);
		//上拉加载更多
		new GetDataTask().execute();
		
	}
	public  class RefreshHandle extends Handler{
	
		@Override
		public void handleMessage(Message msg) {
			// msg.obj may carry a user id as a String; a message without one reloads the user from
			// the intent.
			String mUid = (String) msg.obj;
			if (mUid == null)
				mUid = uid;
			refreshView(mUid);
		}	
	}
	
	public void refreshView(String mUser){
		// Restarts at page 1 in REFRESH mode; refreshProgress then replaces the grid's contents
		// with mUser's first page.
		page = 1;
		getData(REFRESH,mUser);
	}
	
	/**
	 * Does no background work; it only moves notifyDataSetChanged and onRefreshComplete into
	 * onPostExecute on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Forwards keys to the parent activity when one exists; otherwise it returns true and
		// consumes every key, including Back.
		if(getParent()!=null)
			return getParent().onKeyDown(keyCode, event);
		else
			return true;
	}
}
