/*
 * Shows a user's magazine list in a pull-to-refresh list, paging results from MineMagazineHandler
 * into MineMagazineAdapter. Loading starts from onResume while no adapter exists, or from the
 * static refreshHandler, which switches the user and reloads. Each response comes back as a
 * REQUEST_DATA message, and a non-empty one advances page and builds, replaces or extends the list
 * according to its status. Every touch is also fed to a GestureDetector. When the screen is opened
 * with isfromcenter set, vertical scrolls post message 1 or 2 to MyCenterActivity.myhandler
 * depending on guest_info's visibility, and MyCenterActivity.isMoving keeps the messages from
 * repeating.
 */
package com.lz.social.mine.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.MineUserVmook;
import com.lz.social.mine.MyCenterActivity;
import com.lz.social.mine.adapter.MineMagazineAdapter;
import com.lz.social.mine.handler.MineMagazineHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class MagazineActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	/**
	 * Static so that other code can reach it; it is reassigned in each onCreate, so it refers to
	 * the most recently created instance.
	 */
	public static RefreshHandle refreshHandler;
	private List<MineUserVmook> mVmookList = new ArrayList<MineUserVmook>();
	private PullToRefreshListView mPullRefreshListView;
	private MineMagazineAdapter mAdapter;
	private long startTime;
	private final static int REQUEST_DATA = 0x01;
	private final static int INIT = 0x02;
	private final static int REFRESH = 0x03;
	private final static int MORE = 0x04;
	/**
	 * Next page to request: it rises by one after each non-empty successful response and is reset
	 * to 1 by pull-down and by RefreshHandle's refresh path.
	 */
	private int page = 1;
	private String uid;
	private boolean isfromcenter;
	private GestureDetector detector; // 声明检测手势的对像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_view);
		refreshHandler = new RefreshHandle();
		initView();
		getIntentData();
		
		detector = new GestureDetector(this); // 创建检测手势的对像

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mAdapter stays null until an INIT response with items arrives, so each resume before
		// then retries the first load.
		if(mAdapter == null){
			getData(INIT,uid);
		}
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
	 * The user id is an argument so that RefreshHandle can pass the id it received; uid is kept
	 * equal to it so that later pulls ask for the same user.
	 */
	private void getData(int status,String userid) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("userid", userid);
		final MineMagazineHandler handler = new MineMagazineHandler();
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
	 * Reached only through initProgress, so the adapter and pull listeners are created after the
	 * first non-empty INIT response.
	 */
	private void initPullRefreshListView() {
		initIndicator();
		mAdapter = new MineMagazineAdapter(this,
				mVmookList,1,isfromcenter);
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
						getData(REFRESH,uid);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(MORE,uid);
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
			MineMagazineHandler handler = (MineMagazineHandler) msg.obj;
			// An empty error message counts as success; an empty list only closes the indicator,
			// leaving page and the shown list as they were.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineUserVmook> vmookList = handler.getMineVmookList();
				if (vmookList != null && vmookList.size() > 0) {
					page++;
					switch (handler.getStatus()) {
					case INIT:
						initProgress(vmookList);
						break;
					case REFRESH:
						refreshProgress(vmookList);
						break;
					case MORE:
						moreProgress(vmookList);
						break;
					default:
						break;
					}
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			} else {
				// Page is not advanced on error, so the next pull-up requests the same page.
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	private void initProgress(List<MineUserVmook> vmookList) {
		mVmookList.clear();
		mVmookList.addAll(vmookList);
		initPullRefreshListView();
	}

	private void refreshProgress(List<MineUserVmook> vmookList) {
		mVmookList.clear();
		mVmookList.addAll(vmookList);
		new GetDataTask().execute();
	}

	private void moreProgress(List<MineUserVmook> vmookList) {
		mVmookList.addAll(vmookList);
		new GetDataTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the parent activity when there is one; otherwise each key is reported as
		// consumed.
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	/**
	 * No background work is done; the task only runs the adapter updates and closes the indicator
	 * in onPostExecute.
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
	
	/**
	 * Reloads for the user id in msg.obj. With an adapter already built, it resets page and runs
	 * REFRESH, which replaces the list. Otherwise it runs the first INIT load. uid is updated in
	 * both cases so that later pulls use the new user.
	 */
	public class RefreshHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(mAdapter != null){
				page = 1;
				String mUid = (String) msg.obj;
				uid = mUid;
				getData(REFRESH,mUid);
			}else{
				String mUid = (String) msg.obj;
				uid = mUid;
				getData(INIT,mUid);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Acts only when isfromcenter is set. distanceY is the previous y minus the current y, so a
	 * finger moving up 20 px gives 20 (more than 10) and may send 1. A finger moving down gives a
	 * negative value and may send 2, but only while the list's first item is visible. Moves of 10
	 * px or less in either direction are ignored.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(isfromcenter) {
			if(distanceY>10){
				if(MyCenterActivity.guest_info.getVisibility()==View.VISIBLE){
					// Checking and then setting isMoving lets only one message go out until
					// isMoving is false again; isHotUp records which direction sent it.
					if (!MyCenterActivity.isMoving) {
						MyCenterActivity.isMoving = true;
						MyCenterActivity.isHotUp = true;
						MyCenterActivity.myhandler.sendEmptyMessage(1);
					}
				}
			}
			if(distanceY<-10){
				if(mPullRefreshListView.isFirstItemVisible()){
					if(MyCenterActivity.guest_info.getVisibility()!=View.VISIBLE){
						if (!MyCenterActivity.isMoving) {
							MyCenterActivity.isMoving = true;
							MyCenterActivity.isHotUp = false;
							MyCenterActivity.myhandler.sendEmptyMessage(2);
						}
					}
				}
			}
		}
		// Returning false leaves the touch to normal dispatch.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // 重载dispatchTouchEvent方法执行触屏事件
		// The detector sees each touch first, and the event is still dispatched as usual, so the
		// list keeps scrolling while scroll gestures are tracked.
		this.detector.onTouchEvent(ev); // 交给手势检测器处理
		return super.dispatchTouchEvent(ev); // 执行Activity的dispatchTouchEvent方法
	}
}
