/*
 * Shows themes as a pull-to-refresh list, grouped by their theme string. onResume starts the first
 * load. getData draws the cached JSON and sends a paged request, and the reply comes back as a
 * REQUEST_DATA message to handlerMessage, which caches it and passes it to GetDataTask.
 * doHandlerRequest then replaces or extends the flat list mThemeSrcList according to the request
 * status, and progressDataList regroups the whole list for the adapter. All three request kinds
 * share the page counter: a pull-down resets it to 1 and each non-empty reply advances it.
 */
package com.bravilin.ui.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.SquareTheme;
import com.lz.social.square.adapter.ThemeAdapter;
import com.lz.social.square.handler.ThemeHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeFragment extends BaseFragment {

	/**
	 * Message code posted when a request finishes. INIT, REFRESH and MORE are request statuses
	 * handed to ThemeHandler and read back through getStatus, while NOMORE_DATA is a second
	 * message code.
	 */
	private static final int REQUEST_DATA = 1; // 请求数据
	private static final int INIT = 2; // 初始数据
	private static final int REFRESH = 3; // 刷新数据
	private static final int MORE = 4; // 加载更多数据
	private static final int NOMORE_DATA = -1; // 没有更多数据

	private static ThemeFragment instance = null;

	private Activity mActivity;

	private View mView; // 当前视图
	private ThemeAdapter mAdapter; // 适配器
	/**
	 * Flat list of every theme loaded so far. onResume treats an empty list as nothing loaded yet
	 * and starts an INIT request.
	 */
	private List<SquareTheme> mThemeSrcList = new ArrayList<SquareTheme>(); // 当前Theme对象集合
	/**
	 * Grouped list given to the adapter when it is built. Later grouped data reaches the adapter
	 * through setDataChanged, not through this field.
	 */
	private ArrayList<ArrayList<SquareTheme>> mSquareThemeList = new ArrayList<ArrayList<SquareTheme>>();

	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout progress_bar;

	/**
	 * Page number sent with the next request. Example: INIT sends 1 and a non-empty reply makes it
	 * 2; a pull-up then sends 2 and moves it to 3; a pull-down resets it to 1 first.
	 */
	private int page = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Skips loading while detached. mAdapter is non-null here because onCreateView runs before
		// onResume.
		if (getActivity() != null) {
			if (mThemeSrcList.size() <= 0) {
				getData(INIT);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused when the view is recreated, so the progress bar is
		// shown only on the first inflate. The list setup below still reruns and attaches a new
		// adapter each time.
		if (mView == null) {
			mView = inflater.inflate(R.layout.theme_view, container, false);

			progress_bar = (LinearLayout) mView.findViewById(R.id.progress_bar);
			progress_bar.setVisibility(View.VISIBLE);
		}

		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		// Pauses image loading while the list is scrolling and while it is flinging.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		initPullRefreshListView();

		return mView;
	}

	private void getData(int status) {
		// The cached list is drawn before each request, so the screen has content while the
		// network call is pending. This also happens on refresh, but not on load-more.
		if (status != MORE) {
			showCache();
		}

		Bundle bundle = new Bundle();
		// Sends the current page counter as it stands; callers adjust it beforehand, as pull-down
		// does by resetting it to 1.
		bundle.putInt("page", page);

		final ThemeHandler handler = new ThemeHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			// Runs when the request finishes. The handler object itself travels as the message
			// payload, so handlerMessage can read its result, error and status.
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	private void showCache() {
		// Any read or parse failure below is swallowed, leaving the current list unchanged.
		try {
			SharedPreferences sp = mActivity.getSharedPreferences("cachedata",
					Context.MODE_PRIVATE);
			if (sp != null) {
				String cache = sp.getString("cachedata_theme", null);
				// Cached text of 100 characters or fewer is ignored, the same threshold
				// handlerMessage uses before writing the cache.
				if (cache != null && cache.trim().length() > 100) {
					List<SquareTheme> squareThemeList = new ArrayList<SquareTheme>();

					JSONObject json = new JSONObject(cache);
					JSONArray jsonArray = json.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject newsObject = jsonArray.getJSONObject(i);
							SquareTheme square = new SquareTheme()
									.JsonToObject(newsObject);
							squareThemeList.add(square);
						}
					}

					if (squareThemeList.size() > 0) {
						// initProgress replaces the flat list with the cached items, so the INIT
						// or REFRESH reply that follows replaces them again.
						initProgress(squareThemeList);
					}
				}
			}
		} catch (Throwable ex) {
		}
	}

	private void initPullRefreshListView() {
		initIndicator(); // 初始化下拉或者上拉时显示的信息
		mAdapter = new ThemeAdapter(mActivity, mSquareThemeList); // 初始化adapter实体类
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull-down header with the current date and time as the last
						// update.
						String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						
						// Pull-down restarts from page 1, and the REFRESH reply replaces the whole
						// list.
						page = 1;
						getData(REFRESH);
					}
					
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps the page counter, so it asks for the page after the last
						// non-empty reply.
						getData(MORE);
					}
				});

	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, false);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case NOMORE_DATA:
			DialogUtils.showLongToast(mActivity, "没有更多数据了!");
			break;
		case REQUEST_DATA:
			// The progress bar is hidden on the first reply, whether it succeeded or failed.
			if (progress_bar.getVisibility() == View.VISIBLE) {
				progress_bar.setVisibility(View.GONE);
			}

			ThemeHandler th = (ThemeHandler) msg.obj;
			// An empty error message means the request succeeded.
			if (StringUtils.isEmpty(th.getErrorMsg())) {
				setErrorBackground(mView, false);

				// 缓存通信数据
				if (th.getStatus() != MORE) {
					// Only INIT and REFRESH replies are cached, because a MORE reply holds just
					// one extra page. The stored text is what showCache reads back.
					String json = th.getJsontxt();
					if (json != null && json.trim().length() > 100) {
						SharedPreferences sp = mActivity.getSharedPreferences(
								"cachedata", Context.MODE_PRIVATE);
						if (sp != null) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("cachedata_theme", json);
							editor.commit();
						}
					}
				}

				// On success, the pull indicator is stopped later, in GetDataTask, after the data
				// is merged.
				new GetDataTask().execute(th);
			} else {
				// Only a failed first load shows the error background. A failed refresh or
				// load-more keeps the current list on screen.
				if (th.getStatus() == INIT) {
					setErrorBackground(mView, true);
				}

				DialogUtils.showLongToast(mActivity, th.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		}
	}

	/**
	 * Merging and grouping run on the UI thread, then the list is redrawn and the pull indicator
	 * is stopped on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<ThemeHandler, Void, ThemeHandler> {

		@Override
		protected ThemeHandler doInBackground(ThemeHandler... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(ThemeHandler result) {
			doHandlerRequest(result); // 更新数据

			mAdapter.notifyDataSetChanged();

			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Advances page only when the reply has items, then merges according to the status the request
	 * was sent with. An empty reply changes nothing; only for MORE does it post NOMORE_DATA, which
	 * shows the no-more-data toast.
	 */
	private void doHandlerRequest(ThemeHandler handler) {
		List<SquareTheme> stList = handler.getThemeList();
		if (stList != null && stList.size() > 0) {
			page += 1;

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
		} else {
			if (handler.getStatus() == MORE) {
				getHandler().sendEmptyMessage(NOMORE_DATA);
			}
		}
	}

	/**
	 * Keeps the reply's list object itself as mThemeSrcList, so a later moreProgress appends into
	 * that same list.
	 */
	private void initProgress(List<SquareTheme> stList) {
		mThemeSrcList = stList;
		mAdapter.setDataChanged(progressDataList(mThemeSrcList));
	}

	/**
	 * Same as initProgress: a refresh replaces everything loaded so far.
	 */
	private void refreshProgress(List<SquareTheme> stList) {
		mThemeSrcList = stList;
		mAdapter.setDataChanged(progressDataList(mThemeSrcList));
	}

	/**
	 * Appends the new page and regroups the whole flat list, so items of one theme from different
	 * pages land in one group.
	 */
	private void moreProgress(List<SquareTheme> stList) {
		mThemeSrcList.addAll(stList);
		mAdapter.setDataChanged(progressDataList(mThemeSrcList));
	}

	// 按主题分组
	private ArrayList<ArrayList<SquareTheme>> progressDataList(List<SquareTheme> stList) {
		// Groups keep the order in which each theme first appears, and items keep their order
		// within a group. tagList holds each group's theme at the same index. Example: themes A,
		// B, A, C give [[A, A], [B], [C]].
		ArrayList<ArrayList<SquareTheme>> dataList = new ArrayList<ArrayList<SquareTheme>>();
		
		List<String> tagList = new ArrayList<String>();
		for (SquareTheme sTheme : stList) {
			String theme = sTheme.theme;
			if (tagList.contains(theme)) {
				int index = tagList.indexOf(theme);
				dataList.get(index).add(sTheme);
			} else {
				ArrayList<SquareTheme> dataArray = new ArrayList<SquareTheme>();
				dataArray.add(sTheme);
				dataList.add(dataArray);
				tagList.add(theme);
			}
		}
		
		return dataList;
	}
}
