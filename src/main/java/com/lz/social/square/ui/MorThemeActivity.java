/*
 * Shows a pull-to-refresh grid of themes for the theme named in the launching intent, and loads
 * them page by page. Each load goes through getData, which sends the page number and theme to a
 * ThemeMoreHandler. Its callback posts a REQUEST_DATA message back, and handlerMessage routes the
 * result by the status the request was tagged with. The first INIT response builds the adapter and
 * attaches the pull listeners, so refresh and more requests can only start after it. Refresh and
 * more results change the shared list in place, and GetDataTask then redraws the grid and ends the
 * refresh animation.
 */
package com.lz.social.square.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lz.social.data.SquareTheme;
import com.lz.social.square.adapter.ThemeMoreAdapter;
import com.lz.social.square.handler.ThemeMoreHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.GobackView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐话题下面查看更多话题
 */
public class MorThemeActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshGridView mPullRefreshGridView;

	private ThemeMoreAdapter mAdapter;

	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the same list object.
	 */
	private List<SquareTheme> mSquareDataList = new ArrayList<SquareTheme>();

	private String mTheme = "";

	/**
	 * Set at the start of each request and read by GetDataTask to decide whether to hold the
	 * refresh indicator.
	 */
	private long startTime;
	/**
	 * INIT, REFRESH and MORE tag a request and come back through the handler's getStatus;
	 * REQUEST_DATA is the message code, a separate set of values.
	 */
	private static final int INIT = 2;

	/**
	 * Next page to ask for. It rises by one only when a response brings at least one item, so
	 * after an empty page the next pull-up asks for the same page again; pull-down resets it to 1,
	 * and a refreshed response with items moves it to 2.
	 */
	private int page = 1;

	private static final int REQUEST_DATA = 1;

	private static final int REFRESH = 3;

	private static final int MORE = 4;

	private GobackView mBtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_theme_view);
		getIntentData();
		initView();
		getData(INIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getIntentData() {
		if (getIntent() != null) {
			// The theme read here is sent with every request; it stays empty when there is no
			// intent.
			mTheme = getIntent().getExtras().getString("theme");
		}
	}

	private void getData(final int status) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("theme", mTheme);
		final ThemeMoreHandler handler = new ThemeMoreHandler();
		handler.request(getApplicationContext(), bundle,
				new BaseHandler.IRequestCallBack() {

					@Override
					public void doingCallBack() {
						// The result is forwarded as a message with the handler object attached,
						// so handlerMessage reads it through the activity's handler.
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_DATA,
										handler));
					}
				}, status);
	}

	private void initView() {
		mBtn_back = (GobackView) findViewById(R.id.pic_back);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_grid_theme_more);
		// Image loading is paused while the grid scrolls and while it flings.
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		mBtn_back.setOnClickListener(this);
	}

	/**
	 * Runs once the first INIT response arrives, whether it brings items, none or an error, so the
	 * grid always gets its adapter and refresh listeners.
	 */
	private void initPullRefreshGridView() {
		initIndicator();
		mAdapter = new ThemeMoreAdapter(this, mSquareDataList);
		mPullRefreshGridView.setAdapter(mAdapter);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 下拉刷新操作
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdateLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Restarts from the first page; REFRESH results replace the list rather
						// than append to it.
						page = 1;
						getData(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 上啦加载操作
						getData(MORE);
					}
				});
	}

	/**
	 * Sets the pull, refreshing and release labels on the loading layouts returned by the proxy.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshGridView.getLoadingLayoutProxy(
				false, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(
				false, false);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 加载时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示

	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			ThemeMoreHandler messHandler = (ThemeMoreHandler) msg.obj;
			if (StringUtils.isEmpty(messHandler.getErrorMsg())) {
				List<SquareTheme> stList = messHandler.getThemeList();
				// An empty list is not treated as an error: the grid is still set up if needed and
				// the spinner stopped, but page does not advance.
				if (stList != null && stList.size() > 0) {
					page++;
					switch (messHandler.getStatus()) {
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
				} else {
					// The adapter is null only before the first response is handled, so this sets
					// up the grid just once; REFRESH and MORE requests come from listeners that
					// exist only after it.
					if (mAdapter == null) {
						initPullRefreshGridView();
					}
					mPullRefreshGridView.onRefreshComplete();
				}

			} else {
				// On an error the message is shown and the list is left as it was.
				DialogUtils.showLongToast(this,
						messHandler.getErrorMsg());
				if (mAdapter == null) {
					initPullRefreshGridView();
				}
				mPullRefreshGridView.onRefreshComplete();
			}
			break;
		}
	}

	private void initProgress(List<SquareTheme> stList) {
		mSquareDataList.addAll(stList);
		// No GetDataTask here: the adapter is created over the already filled list, so no change
		// notice or delay is needed.
		initPullRefreshGridView();
	}

	private void refreshProgress(List<SquareTheme> stList) {
		// Clearing first makes a pull-down show only the first page instead of appending it to the
		// old items.
		mSquareDataList.clear();
		mSquareDataList.addAll(stList);
		new GetDataTask().execute();
	}

	private void moreProgress(List<SquareTheme> stList) {
		mSquareDataList.addAll(stList);
		new GetDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_back:
			// The transition is set right after finish so that it applies to this exit.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Keeps the refresh indicator visible when the request returned quickly.
			long endTime = System.currentTimeMillis();
			long inteval = endTime - startTime;
			// The full two seconds are slept, not the remainder: a reply after 1.5 s finishes
			// after about 3.5 s in all, while one after 2.5 s finishes at once.
			if (inteval < 2 * 1000) {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the wait, so the adapter change and the end of the
			// refresh happen together.
			mAdapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshGridView.onRefreshComplete();
		}
	}

}
