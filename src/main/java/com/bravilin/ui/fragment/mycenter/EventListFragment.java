/*
 * Shows a paged, pull-to-refresh list of events, either for the logged-in user or for another user
 * whose id arrives as an intent extra. onAttach reads that id, and onCreateView builds the list
 * once, then either refreshes data already held or starts an INIT load. getData sends an
 * EventListHandler request carrying page and, when set, userid; its callback posts REQUEST_DATA
 * with the handler. handlerMessage replaces the list for INIT and REFRESH, appends for MORE, and
 * advances page after each non-empty reply.
 */
package com.bravilin.ui.fragment.mycenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.MineEnterPriceData;
import com.lz.social.mine.adapter.EventListAdapter;
import com.lz.social.mine.handler.EventListHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * （我的）我的活动
 */
public class EventListFragment extends BaseFragment {

	private View mView;
	private Activity mActivity;

	private PullToRefreshListView mPullRefreshListView;
	private EventListAdapter mAdapter;
	/**
	 * Outlives view rebuilds, so onCreateView uses its size to choose between refreshing and a
	 * first load.
	 */
	private List<MineEnterPriceData> mEventList = new ArrayList<MineEnterPriceData>();
	private String uid;

	/**
	 * Next page to request; reset to 1 on pull-down, advanced only after a non-empty reply.
	 */
	private int page = 1;
	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// getIntentData reads the activity's intent, so it must run after mActivity is set.
		getIntentData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and list are found only once; the adapter and listeners are rebuilt on every
		// call.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_hot_view, container, false);
			mPullRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.hot_pull_refresh_list);
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
		}
		
		initPullRefreshListView();
		// With events already held, the adapter shows them at once and the list is put into the
		// refreshing state instead of sending an INIT request.
		if(mEventList.size() > 0){
			setRefreshLabel();
			mPullRefreshListView.setRefreshing();
		}else{
			getData(INIT);
		}
		return mView;
	}

	/**
	 * The user's page (BusinessActivity) is opened with "attentionUid". uid stays null on the
	 * logged-in user's own page (MainActivity); the request then goes without userid.
	 */
	private void getIntentData() {
		if (!(mActivity instanceof MainActivity) && mActivity.getIntent() != null
				&& mActivity.getIntent().getExtras() != null) {
			// The intent and its extras are both null-checked before reading.
			Bundle bundle = mActivity.getIntent().getExtras();
			uid = bundle.getString("attentionUid");
		}
	}

	private void initPullRefreshListView() {
		initIndicator();

		mAdapter = new EventListAdapter(mActivity, mEventList);
		mPullRefreshListView.setAdapter(mAdapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setRefreshLabel();
						// Page 1 is refetched and the result replaces the list.
						page = 1;
						getData(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Uses the current page, which points one past the last non-empty page.
						getData(MORE);
					}
				});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}
	
	/**
	 * Stamps the pull-down header with the current date and time.
	 */
	private void setRefreshLabel() {
		String label = DateUtils.formatDateTime(mActivity,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	/**
	 * status is passed into the request and read back through getStatus() so the reply knows
	 * whether to replace or append.
	 */
	private void getData(final int status) {
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		if (uid != null) {
			bundle.putString("userid", uid);
		}
		final EventListHandler handler = new EventListHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			EventListHandler handler = (EventListHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineEnterPriceData> eList = handler.getEventList();
				// A null or empty reply only stops the indicator: no toast, page stays put and the
				// list is unchanged, so a later pull-up asks for the same page again.
				if (eList != null && eList.size() > 0) {
					page = page + 1;
				}else{
					mPullRefreshListView.onRefreshComplete();
					return;
				}

				switch (handler.getStatus()) {
				case INIT:
				case REFRESH:
					// Replaces the reference; after a first page of 10 events page is 2 and the
					// list holds those 10.
					mEventList = eList;
					mAdapter.setDataChanged(mEventList);
					break;
				case MORE:
					// Appends in place to the list the adapter already holds.
					mEventList.addAll(eList);
					mAdapter.setDataChanged(mEventList);
					break;
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				// On error the list and page stay as they were.
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		}
	}

}
