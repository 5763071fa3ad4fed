/*
 * Shows a paged, pull-to-refresh list of magazine drafts and opens a tapped draft in the matching
 * editor. getData sends a MagazineDraftHandler request whose callback posts REQUEST_DATA with the
 * handler to the fragment's handler. handlerMessage passes it to GetDataTask, whose onPostExecute
 * merges the result into draftList according to the status (INIT, REFRESH or MORE) carried by that
 * handler. page is shared by all loads: it is reset to 1 for init and refresh, and advanced after
 * each non-empty page. A tap requests the draft's details by mid, and the reply starts the dynamic
 * or classic edit activity.
 */
package com.bravilin.ui.fragment.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.ezshare.AnimCommon;
import com.lz.imageview.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.data.magazine.DraftData;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.adapter.mycenter.MagazineDraftAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.ClassicDetailHandler;
import com.bravilin.ui.handler.DynamicDetailHandler;
import com.bravilin.ui.handler.MagazineDraftHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 */
public class DraftFragment extends BaseFragment {

	/**
	 * Holds the fragment most recently built by getInstance; each call replaces it.
	 */
	private static DraftFragment instance;
	private CenterFragment cFragment;
	private Activity mActivity;
	private View mView;
	private MagazineDraftAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The list the adapter shows; init and refresh replace it with the server's list, so the
	 * adapter is always handed the new reference through setDataChanged.
	 */
	private List<DraftData> draftList = new ArrayList<DraftData>();
	private String mid;

	/**
	 * Next page to request: a first load returning items moves it from 1 to 2, so the next pull-up
	 * asks for page 2.
	 */
	private int page = 1;
	/**
	 * These two codes are Message.what values for the detail replies, kept apart from the list
	 * codes below.
	 */
	private static final int REQUEST_DYNAMIC_DETAIL = 10;
	private static final int REQUEST_CLASSIC_DETAIL = 20;

	/**
	 * INIT, REFRESH and MORE are also the status passed into each list request and read back from
	 * handler.getStatus() when the reply arrives.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	private static final int NOMORE_DATA = -1;

	/**
	 * Creates a new fragment on every call and stores the given CenterFragment in it.
	 */
	public static DraftFragment getInstance(CenterFragment fragment) {
		instance = new DraftFragment();
		instance.cFragment = fragment;
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. The list setup and the INIT load
		// still run on every call, so every view rebuild loads from the first page again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_hot_view, null);
			mView.setPadding(36, 9, 36, 9);
		}

		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.hot_pull_refresh_list);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		initPullRefreshListView();
		// Reset before the INIT load so the first page is fetched again.
		page = 1;
		getData(INIT);
		
		return mView;
	}

	/**
	 * Only INIT shows a progress dialog; handlerMessage dismisses it first thing for any message.
	 */
	private void getData(final int status) {
		if (status == INIT) {
			showProgress(mActivity);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		final MagazineDraftHandler handler = new MagazineDraftHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// The handler itself travels as msg.obj, so handlerMessage reads results and
				// errors from it.
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	private void initPullRefreshListView() {
		initIndicator();

		mAdapter = new MagazineDraftAdapter(mActivity, draftList);
		mPullRefreshListView.setAdapter(mAdapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Page 1 is refetched and the result replaces the list.
						page = 1;
						getData(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Uses the current page, which already points one past the last non-empty
						// page loaded.
						getData(MORE);
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes draftList directly; the mid's text picks the request: one
				// containing "dynamic" asks for dynamic details, else one containing "classic"
				// asks for classic details.
				mid = draftList.get(position).mid;
				mAdapter.showProgress();

				Bundle bundle = new Bundle();
				bundle.putString("mid", mid);
				if (mid.indexOf("dynamic") != -1) {
					final DynamicDetailHandler handler = new DynamicDetailHandler();
					handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(
											REQUEST_DYNAMIC_DETAIL, handler));
						}
					});
				} else if (mid.indexOf("classic") != -1) {
					final ClassicDetailHandler handler = new ClassicDetailHandler();
					handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(
											REQUEST_CLASSIC_DETAIL, handler));
						}
					});
				}
			};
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

	@Override
	public void handlerMessage(Message msg) {
		// Closes the INIT progress dialog whichever message arrives.
		dismissDialog();
		switch (msg.what) {
		// Posted by doHandlerRequest when a MORE load returns a null list.
		case NOMORE_DATA:
			DialogUtils.showLongToast(mActivity, "没有更多数据了!");
			break;
		case REQUEST_DATA:
			MagazineDraftHandler handler = (MagazineDraftHandler) msg.obj;
			// An empty error message means success; the list is applied through GetDataTask, while
			// on error only the refresh indicator is stopped.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				new GetDataTask().execute(handler);
			} else {
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		case REQUEST_DYNAMIC_DETAIL:
			// Closes the progress the adapter showed when the item was tapped.
			mAdapter.dismissDialog();
			DynamicDetailHandler dynamicHandler = (DynamicDetailHandler) msg.obj;
			if (StringUtils.isEmpty(dynamicHandler.getErrorMsg())
					&& dynamicHandler.getMagazine() != null) {
				Intent intent = new Intent(mActivity, MagazineEditActivity.class);
				Bundle bundle = new Bundle();
				// The editor gets the magazine plus a "from" extra of "draft".
				bundle.putString("from", "draft");
				bundle.putSerializable("magazine", dynamicHandler.getMagazine());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				DialogUtils.showLongToast(mActivity,
						dynamicHandler.getErrorMsg());
			}
			break;
		case REQUEST_CLASSIC_DETAIL:
			// Unlike the dynamic branch, a failed classic request shows no toast.
			mAdapter.dismissDialog();
			ClassicDetailHandler classicHandler = (ClassicDetailHandler) msg.obj;
			if (StringUtils.isEmpty(classicHandler.getErrorMsg())
					&& classicHandler.getMagazine() != null) {
				Intent intent = new Intent(mActivity,
						WebpageEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isdraft", true);
				bundle.putSerializable("magazine", classicHandler.getMagazine());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
	}

	private class GetDataTask extends
			AsyncTask<MagazineDraftHandler, Void, MagazineDraftHandler> {

		/**
		 * Passes the handler straight through, so all list work happens in onPostExecute.
		 */
		protected MagazineDraftHandler doInBackground(MagazineDraftHandler... params) {
			// draftList is updated in onPostExecute, on the main thread, just before the adapter
			// is notified.
			return params[0];
		}
		/**
		 * Order: merge the data, notify the adapter, then stop the refresh indicator.
		 */
		protected void onPostExecute(MagazineDraftHandler handler) {
			doHandlerRequest(handler);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void doHandlerRequest(MagazineDraftHandler handler) {
		// A null list and an empty list differ: an empty one still runs the status switch, so INIT
		// or REFRESH clears the display, while a null one only reports no more data for MORE and
		// leaves the list as it is.
		List<DraftData> stList = handler.getDraftList();
		if (stList != null) {
			if (stList.size() > 0) {
				page++;
			}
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
	 * Replaces the shown list with the first page.
	 */
	private void initProgress(List<DraftData> stList) {
		draftList = stList;
		mAdapter.setDataChanged(draftList);
	}

	private void refreshProgress(List<DraftData> stList) {
		draftList = stList;
		mAdapter.setDataChanged(draftList);
	}

	/**
	 * Merges the extra page by date, then hands the adapter the result.
	 */
	private void moreProgress(List<DraftData> stList) {
		addDraftMore(stList);
		mAdapter.setDataChanged(draftList);
	}

	/**
	 * 时间顺序 最新--->最旧
	 */
	private void addDraftMore(List<DraftData> stList) {
		// An empty current list simply adopts the new one; otherwise each new item is inserted
		// before the first existing item with an older date, keeping newest-first order. Inserted
		// items are removed from stList and i is stepped back to recheck the shifted slot; the
		// rest, older than everything, are appended in received order. Example: existing dates
		// [10, 5], new [7, 3]: 7 goes before 5 giving [10, 7, 5], then 3 beats none and is
		// appended, giving [10, 7, 5, 3]. stList is modified in place.
		if (draftList == null || draftList.size() == 0) {
			draftList = stList;
		} else {
			for (int i = 0; i < stList.size(); i++) {
				DraftData sd = stList.get(i);
				long ntime = AppUtil.ParseDate(sd.date).getTime();
				for (int j = 0; j < draftList.size(); j++) {
					DraftData od = draftList.get(j);
					long stime = AppUtil.ParseDate(od.date).getTime();
					if (ntime > stime) {
						draftList.add(j, sd);
						stList.remove(i);
						i--;
						break;
					}
				}
			}
			draftList.addAll(stList);
		}
	}
}
