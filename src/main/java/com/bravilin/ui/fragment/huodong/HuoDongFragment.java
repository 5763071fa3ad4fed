/*
 * The activity-list tab: a pull-to-refresh list backed by SearchActivityAdapter over mActivityList
 * and filled by SearchHandler requests. getData sends the page number together with a status of
 * INIT, REFRESH or MORE. The handler's callback posts itself back as a REQUEST_DATA message, and
 * handlerMessage then replaces or extends the list. page advances only when a reply has items.
 */
package com.bravilin.ui.fragment.huodong;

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
import com.lz.social.data.ActivityData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.adapter.SearchActivityAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.SearchHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动（主界面第二个标签）：所有活动的列表，点击进入活动详情。
 * The list is the activity search with an empty search key, page by page.
 */
public class HuoDongFragment extends BaseFragment {

	private View mView;
	/**
	 * Saved in onAttach and used as the Context for the adapter, dialogs, toasts and requests.
	 */
	private Activity mActivity;

	private PullToRefreshListView mPullRefreshListView;
	private SearchActivityAdapter mAdapter;
	/**
	 * Shared with mAdapter by reference; handlerMessage edits it in place.
	 */
	private List<ActivityData> mActivityList = new ArrayList<ActivityData>();

	/**
	 * Next page to request: reset to 1 on pull-down and advanced after each non-empty reply.
	 */
	private int page = 1;
	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	/** 活动搜索 */
	private static final int SEARCH_ACTIVITY = 4;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and the first load are made once; MainActivity only hides and shows this tab.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_huodong, container, false);
			mPullRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.huodong_list);
			// Pauses image loading both while the list scrolls and while it flings, which is what
			// the two true flags select.
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
			initPullRefreshListView();
			getData(INIT);
		}
		return mView;
	}

	private void initPullRefreshListView() {
		initIndicator();

		mAdapter = new SearchActivityAdapter(mActivity, mActivityList);
		mPullRefreshListView.setAdapter(mAdapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull-down header's last-updated line shows the current date and time
						// in abbreviated form.
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Reset before the request, so the refresh asks for page 1.
						page = 1;
						getData(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for the current page, which is one past the last page that returned
						// items.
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

	private void getData(final int status) {
		if (status == INIT) {
			// Only the first load shows a progress dialog; refresh and more rely on the pull
			// indicator.
			showProgress(mActivity);
		}
		Bundle bundle = new Bundle();
		// An empty search key, together with the page number, is what SearchHandler receives to
		// return the full list.
		bundle.putString("searchkey", "");
		bundle.putInt("page", page);
		final SearchHandler handler = new SearchHandler(SEARCH_ACTIVITY);
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			// Dismissed for every reply, whatever its status.
			dismissDialog();
			SearchHandler handler = (SearchHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<ActivityData> aList = handler.getResultList();
				// An empty page leaves the list and the page number as they are.
				if (aList.size() > 0) {
					// For example, when page 1 returns items, page becomes 2, ready for the next
					// pull-up.
					page++;
					switch (handler.getStatus()) {
					case INIT:
					case REFRESH:
						mActivityList.clear();
						mActivityList.addAll(aList);
						break;
					case MORE:
						mActivityList.addAll(aList);
						break;
					}
					mAdapter.notifyDataSetChanged();
				} else if (handler.getStatus() == MORE) {
					DialogUtils.showLongToast(mActivity, BaseHandler.TOAST_NOMORE_DATA);
				}
			} else {
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
			}
			// Always called, whether the reply succeeded, came back empty or failed, so the pull
			// indicator stops refreshing.
			mPullRefreshListView.onRefreshComplete();
			break;
		}
	}

}
