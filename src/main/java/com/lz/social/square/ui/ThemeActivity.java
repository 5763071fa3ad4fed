/*
 * Loads pages of square themes through ThemeHandler. Each finished request comes back to
 * handlerMessage as a REQUEST_DATA message. handlerMessage routes the list by the status the
 * request was started with: INIT, REFRESH or MORE. Each page is split into per-theme groups by
 * progressDataList and put into mSquareThemeList, the list the adapter reads. For refresh and
 * paging, GetDataTask holds back the adapter update and the end of the pull indicator, using
 * startTime set by getData.
 */
package com.lz.social.square.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.SquareTheme;
import com.lz.social.square.adapter.ThemeAdapter;
import com.lz.social.square.handler.ThemeHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists square themes grouped by theme name, with pull-down refresh and pull-up paging. The list
 * view gets its adapter and refresh listeners when the view is set up.
 */
public class ThemeActivity extends BaseActivity {
	
	/**
	 * Message code for a finished request. The other three are statuses passed to ThemeHandler and
	 * read back with getStatus() to pick the branch.
	 */
	private final static int REQUEST_DATA = 1;
	private final static int INIT = 2;
	private final static int REFRESH = 3;
	private final static int MORE = 4;
	
    private PullToRefreshListView mPullRefreshListView;
    private ThemeAdapter mAdapter;
    /**
     * One inner list per theme group. This is the same object given to ThemeAdapter, so it is
     * changed in place and never replaced.
     */
    private ArrayList<ArrayList<SquareTheme>> mSquareThemeList = new ArrayList<ArrayList<SquareTheme>>();
    private long startTime;

	/**
	 * Next page to request. It starts at 1, is reset to 1 on pull-down, and goes up by one after
	 * each non-empty reply.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_view);
		initView();
		getData(INIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		initPullRefreshListView();
	}
	
	private void getData(final int status){
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		final ThemeHandler handler = new ThemeHandler();
		handler.request(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// Hands the ThemeHandler itself to handlerMessage through the activity's handler,
				// so the reply is read from that message.
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	private void initPullRefreshListView() {
        initIndicator();
        mAdapter = new ThemeAdapter(this, mSquareThemeList);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                getData(REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// page is not changed here, since the last non-empty reply already advanced it.
            	getData(MORE);
            }
        });
    }
	
    private void initIndicator() {
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新...");

        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("加载更多中...");
        endLabels.setReleaseLabel("松开刷新...");
    }

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			ThemeHandler handler = (ThemeHandler) msg.obj;
			// A non-empty error message takes precedence over any list: the toast is shown and the
			// pull indicator is closed.
			if (!StringUtils.isEmpty(handler.getErrorMsg())) {
				// 错误信息
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			} else {
				List<SquareTheme> stList = handler.getThemeList();
				if (stList != null && stList.size() > 0) {
					// Raised only when the reply has at least one item, so an empty page leaves
					// page as it was and the next pull-up asks for the same page again.
					page++;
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
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			}
			break;
		}
	}
	
	private void initProgress(List<SquareTheme> stList) {
		// Groups are built only from the first page. They are added to the list the adapter was
		// built on.
		mSquareThemeList.addAll(progressDataList(stList));
		mAdapter.notifyDataSetChanged();
	}
	
	private void refreshProgress(List<SquareTheme> stList) {
		// This refills the list the adapter was built on.
		mSquareThemeList.clear();
		mSquareThemeList.addAll(progressDataList(stList));
		new GetDataTask().execute();
	}
	
	private void moreProgress(List<SquareTheme> stList) {
		// A new page's groups are appended, not merged. If page 1 ended with theme A and page 2
		// starts with A, A shows as two groups.
		mSquareThemeList.addAll(progressDataList(stList));
		new GetDataTask().execute();
	}
	
	// 按主题分组，保持主题首次出现的顺序
	private ArrayList<ArrayList<SquareTheme>> progressDataList(List<SquareTheme> stList){
		ArrayList<ArrayList<SquareTheme>> dataList = new ArrayList<ArrayList<SquareTheme>>();
		List<String> tagList = new ArrayList<String>();
		
		for (SquareTheme sTheme : stList) {
			String theme = sTheme.theme;
			// contains and indexOf compare with equals, so each group's index matches the order
			// its theme was first seen. For themes A, B, A the result is [[A, A], [B]].
			if(tagList.contains(theme)){
				dataList.get(tagList.indexOf(theme)).add(sTheme);
			}else{
				ArrayList<SquareTheme> dataArray = new ArrayList<SquareTheme>();
				dataArray.add(sTheme);
				dataList.add(dataArray);
				tagList.add(theme);
			}
		}
		
		return dataList;
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sleeps a fixed 2000 ms when the request began under 2000 ms ago, so the list update
			// comes at least 2 seconds after the pull. An interrupt just ends the wait early.
			if (System.currentTimeMillis() - startTime < 2000) {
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
