/*
 * Shows a pull-to-refresh list of news messages that are fetched page by page. getPublicNews
 * starts a PublicNewsHandler request tagged INIT, REFRESH or MORE. Its callback posts the handler
 * back as a REQUEST_NEWS message, and handlerMessage merges the returned list into messageData,
 * which the adapter displays. updateRankAdataper then swaps the progress bar for the list on the
 * first reply and runs GetDataTask, which ends the refresh animation.
 */
package com.lz.social.news;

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
import com.lz.social.data.BravilinMessage;
import com.lz.social.news.adapter.PublicNewsAdapter;
import com.lz.social.news.handler.PublicNewsHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class NewMessageActivity extends BaseActivity {
	private final static int REQUEST_NEWS = 10002;
	private PublicNewsAdapter messageAdapter;
	private ArrayList<BravilinMessage> messageData;
	private PullToRefreshListView mPullDownView;
	private LinearLayout progress_bar;
	/**
	 * Next page to request, starting at 1. Each non-empty reply adds one, and a pull-down resets
	 * it to 1. For example, the initial load asks for page 1 and leaves 2, a pull-up asks for 2
	 * and leaves 3, and a pull-down asks for 1 again and leaves 2.
	 */
	private int page = 1;
	/**
	 * Request modes are stored in the handler and read back in handlerMessage: INIT and REFRESH
	 * replace the list, and MORE appends to it.
	 */
	private final static int INIT = 2;
	private final static int REFRESH = 3;
	private final static int MORE = 4;
	/**
	 * Time the latest request began; GetDataTask compares it with the clock to decide whether to
	 * hold the refresh indicator.
	 */
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_message_view);
		initView();
		// The list stays hidden behind progress_bar until the first reply arrives.
		getPublicNews(INIT);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the top bar of MainActivity through its static field each time this screen
		// resumes.
		MainActivity.main_top.setVisibility(View.GONE);
	}

	private void initView() {
		messageData = new ArrayList<BravilinMessage>();
		mPullDownView = (PullToRefreshListView) findViewById(R.id.message_list);
		// The adapter reads messageData directly, so later changes go into that list and are
		// followed by notifyDataSetChanged.
		messageAdapter = new PublicNewsAdapter(this, messageData);
		mPullDownView.setAdapter(messageAdapter);
		mPullDownView.setVisibility(View.GONE);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
	}

	private void getPublicNews(int status) {
		startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		bundle.putString("page", page + "");
		// A new handler is made per call, so its status and result list belong to that one
		// request.
		final PublicNewsHandler handler = new PublicNewsHandler();
		handler.request(getApplicationContext(), bundle, status,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						// Hands the finished handler over as a message instead of touching views
						// here, leaving all list changes to handlerMessage.
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_NEWS,
										handler));
					}
				});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullDownView.getLoadingLayoutProxy(false,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = mPullDownView.getLoadingLayoutProxy(false,
				false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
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
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Restarts paging so that the reply replaces the list from the first page.
						page = 1;
						getPublicNews(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getPublicNews(MORE);

					}
				});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_NEWS:
			PublicNewsHandler handler = (PublicNewsHandler) msg.obj;
			int status = handler.getStatus();
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<BravilinMessage> stList = handler.getNewsList();
				// An empty or missing list leaves messageData and page unchanged, but the
				// indicator is still finished below.
				if (stList != null && stList.size() > 0) {
					page = page + 1;
					switch (status) {
					case INIT:
						messageData.clear();
						messageData.addAll(stList);
						break;
					case REFRESH:
						messageData.clear();
						messageData.addAll(stList);
						break;
					case MORE:
						messageData.addAll(stList);
						break;
					}
					messageAdapter.notifyDataSetChanged();
				}
				// Runs on both success and error, so the first reply always reveals the list and
				// the indicator always stops.
				updateRankAdataper(status);
			} else {
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				updateRankAdataper(status);
			}
			break;

		default:
			break;
		}
	}

	private void updateRankAdataper(int status) {
		if (status == INIT) {
			// Only the INIT reply shows the list and installs the pull listener, so pulling works
			// only after the first reply, whether it failed or not.
			initListView();
		}
		new GetDataTask().execute(status);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// When hosted inside a parent activity, key handling goes to the parent; standalone, every
    	// key is consumed by returning true.
    	if (getParent()!=null)
    		return getParent().onKeyDown(keyCode, event);
    	else
    		return true;
    }
	private class GetDataTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// For INIT and REFRESH, a reply that arrives within 2000 ms of the request holds the
			// indicator for another full 2000 ms. A reply after 300 ms therefore stops the
			// indicator at about 2300 ms. MORE skips this wait.
			if (params[0] != MORE) {
				if (System.currentTimeMillis() - startTime < 2000) {
					// 休眠2秒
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
			messageAdapter.notifyDataSetChanged();
			// Runs on the UI thread after the wait and stops the pull indicator.
			mPullDownView.onRefreshComplete();
		}
	}
}
