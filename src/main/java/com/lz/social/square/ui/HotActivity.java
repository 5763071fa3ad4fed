/*
 * Shows a pull-to-refresh list of hot square items, laid out two per row. Each load sends a
 * HotHandler request with the current page and a mode (INIT, REFRESH or MORE). Its callback posts
 * REQUEST_DATA, and handlerMessage then either shows the error or passes the handler through
 * GetDataTask, whose onPostExecute merges the items into mSquareHotList and updates the list.
 * Scroll gestures also set static flags and send messages on SquareActivity.
 */
package com.lz.social.square.ui;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lz.social.data.SquareHot;
import com.lz.social.square.SquareActivity;
import com.lz.social.square.adapter.HotViewAdapter;
import com.lz.social.square.handler.HotHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class HotActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<ArrayList<SquareHot>> mSquareHotList = new ArrayList<ArrayList<SquareHot>>();
	private HotViewAdapter mAdapter;
	/**
	 * Next page to request. It starts at 1, pull-down resets it to 1, and doHandlerRequest
	 * increments it only when a page returns items, so after an empty page the next pull-up asks
	 * for that same page again.
	 */
	private int page = 1;

	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	private GestureDetector detector;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot_view);

		initView();
		// The first load uses INIT, so the adapter and refresh listeners are installed only when
		// this response arrives, whether it succeeds or fails.
		getData(INIT);

		detector = new GestureDetector(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_pull_refresh_list);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void getData(int status) {
		startTime = System.currentTimeMillis();
		Bundle args = new Bundle();
		args.putInt("page", page);
		HotHandler handler = new HotHandler();
		handler.request(getApplicationContext(), args, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				// Posts the finished HotHandler to the activity's handler as REQUEST_DATA, so
				// handlerMessage processes the result.
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	private void initPullRefreshListView() {
		initIndicator();
		mAdapter = new HotViewAdapter(HotActivity.this, mSquareHotList);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts from the first page, and REFRESH makes doHandlerRequest
				// replace the list instead of appending to it.
				page = 1;
				getData(REFRESH);
			}

			// Pull-up requests the current page with MORE, which appends rows; page is not
			// advanced here, because doHandlerRequest has already advanced it after the last
			// non-empty load.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				getData(MORE);
			}
		});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			HotHandler handler = (HotHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				new GetDataTask().execute(handler);
			} else {
				DialogUtils.showLongToast(HotActivity.this, handler.getErrorMsg());
				// If the first load fails, the adapter and listeners are still installed so the
				// user can pull to retry; onRefreshComplete stops any running refresh indicator.
				if (handler.getStatus() == INIT) {
					initPullRefreshListView();
				}
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * No work happens off the UI thread: doInBackground only records the handler and its status,
	 * and onPostExecute does the merge and the view update.
	 */
	private class GetDataTask extends AsyncTask<HotHandler, Void, Void> {

		private int status;
		private HotHandler hotHandler;

		@Override
		protected Void doInBackground(HotHandler... params) {
			status = params[0].getStatus();
			hotHandler = params[0];
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			doHandlerRequest(hotHandler);
			if (status == INIT) {
				initPullRefreshListView();
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void doHandlerRequest(HotHandler handler) {
		List<SquareHot> stList = handler.getSquareHotList();
		if (stList != null && stList.size() > 0) {
			page++;
			// This runs in onPostExecute, so mSquareHotList is changed on the UI thread before
			// notifyDataSetChanged is called.
			switch (handler.getStatus()) {
			case INIT:
				initProgress(stList);
				break;
			case REFRESH:
				refreshProgress(stList);
				break;
			case MORE:
				moreProgress(stList);
				break;
			}
		}
	}

	private void initProgress(List<SquareHot> stList) {
		mSquareHotList.clear();
		mSquareHotList.addAll(progressDataList(stList));
	}

	private void refreshProgress(List<SquareHot> stList) {
		mSquareHotList.clear();
		mSquareHotList.addAll(progressDataList(stList));
	}

	private void moreProgress(List<SquareHot> stList) {
		mSquareHotList.addAll(progressDataList(stList));
	}

	// Groups items into rows of two; items of type 10 always take a row of their own.
	private ArrayList<ArrayList<SquareHot>> progressDataList(List<SquareHot> stList) {
		ArrayList<ArrayList<SquareHot>> dataList = new ArrayList<ArrayList<SquareHot>>();
		// rowId is the index of a row that holds one item not of type 10 and waits for a second,
		// or -1 when no such row is open. A type-10 item leaves an open row open, so with A and B
		// not of type 10 and C of type 10, [A, C, B] gives rows [A, B] and [C], and [A, B, C, D]
		// gives [A, B], [C], [D].
		int rowId = -1;
		for (SquareHot hb : stList) {
			if (hb.type == 10) {
				ArrayList<SquareHot> rowList = new ArrayList<SquareHot>();
				rowList.add(hb);
				dataList.add(rowList);
			} else if (rowId >= 0) {
				dataList.get(rowId).add(hb);
				rowId = -1;
			} else if (dataList.size() == 0) {
				ArrayList<SquareHot> rowList = new ArrayList<SquareHot>();
				rowList.add(hb);
				dataList.add(rowList);
				rowId = dataList.indexOf(rowList);
			} else {
				ArrayList<SquareHot> rowList = new ArrayList<SquareHot>();
				rowList.add(hb);
				dataList.add(rowList);
				rowId = dataList.indexOf(rowList);
			}
		}
		return dataList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a parent activity, key handling goes to the parent; otherwise every key is
		// consumed here and does nothing.
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// An upward finger drag (positive distanceY) of more than 10 pixels while
		// SquareActivity.frame is visible sets isHotUp and sends message 1. While isMoving is
		// true, no further message is sent.
		if (distanceY > 10 && SquareActivity.frame.getVisibility() == View.VISIBLE && SquareActivity.isMoving == false) {
			SquareActivity.isMoving = true;
			SquareActivity.isHotUp = true;
			SquareActivity.myhandle.sendEmptyMessage(1);
		}
		// A downward drag of more than 10 pixels, with the list's first item showing and the frame
		// not visible, clears isHotUp and sends message 0.
		if (distanceY < -10 && mPullRefreshListView.isFirstItemVisible() && SquareActivity.frame.getVisibility() != View.VISIBLE
				&& SquareActivity.isMoving == false) {
			SquareActivity.isMoving = true;
			SquareActivity.isHotUp = false;
			SquareActivity.myhandle.sendEmptyMessage(0);
		}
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to the gesture detector for the scroll checks and then through normal
		// dispatch, so the list still scrolls and refreshes.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
