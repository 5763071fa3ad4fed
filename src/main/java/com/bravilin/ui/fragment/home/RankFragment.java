/*
 * Builds a ranking list whose first row joins a single SquareDaren with the top ranking entry,
 * followed by the other rankings one per row. SquareRankHandler and SquareDarenHandler are
 * requested in parallel, and their callbacks post REQUEST_RANK and REQUEST_DAREN to
 * handlerMessage. That method stores each result and caches first-page JSON in SharedPreferences.
 * Once both the rankOk and darenOk flags are set, GetDataTask rebuilds rankDatas on the main
 * thread. It then creates the list and adapter for INIT or redraws for other statuses. showCache
 * can trigger the same path from cached JSON before the network replies.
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
import com.lz.social.data.RankData;
import com.lz.social.data.SquareDaren;
import com.lz.social.data.SquareRanking;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.adapter.home.SquareRankAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.SquareDarenHandler;
import com.bravilin.ui.handler.SquareRankHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 达人排行榜
 * 
 */
public class RankFragment extends BaseFragment {

	private static RankFragment instance;
	private Activity mActivity;
	private View mView;
	private LinearLayout progress_bar;
	private PullToRefreshListView mRankListView;
	private SquareRankAdapter rankAdapter;
	private SquareDaren mDaren;
	private ArrayList<SquareRanking> mRankList = new ArrayList<SquareRanking>();
	/**
	 * The rows given to the adapter. They are cleared and rebuilt in place by updateRankAdataper,
	 * so the adapter keeps the same list object.
	 */
	private ArrayList<RankData> rankDatas = new ArrayList<RankData>();
	
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	/**
	 * Incremented only when a ranking response is non-empty, and reset to 1 on pull-down.
	 */
	private int page = 1;

	private static final int REQUEST_RANK = 10001;
	private static final int REQUEST_DAREN = 10002;
	/**
	 * These flags are set on the first successful response of each kind and never cleared here.
	 * After that, every handled message runs GetDataTask again.
	 */
	private boolean rankOk = false;
	private boolean darenOk = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// There are three cases. With no adapter yet, this does a first load. With an adapter
			// but missing rankings or daren, it refreshes. With both present, it only redraws.
			// Both load cases also paint the cache while the requests are pending.
			boolean isChanged = true;
			if (rankAdapter == null) {
				getData(INIT);
				isChanged = false;
			} else if (mRankList.size() <= 0 || mDaren == null){
				getData(REFRESH);
				isChanged = false;
			}

			if (isChanged)
				rankAdapter.notifyDataSetChanged();
			else
				showCache();
		}
	}

	private void showCache() {
		// The list is filled only when both caches parse. Rankings need over 100 characters and a
		// "list" array, and the daren needs over 50 characters. A parse exception skips the rest
		// but the finally block still checks both flags.
		boolean flag_rank = false, flag_daren = false;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
			if (sp != null) {
				String cache_rank = sp.getString("cachedata_ranking", null);
				if (cache_rank != null
						&& cache_rank.trim().length() > 100) {
					List<SquareRanking> rankingList = new ArrayList<SquareRanking>();
					JSONObject obj = new JSONObject(cache_rank);
					JSONArray jsonArray = obj.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject tempObj = null;
						for (int i = 0; i < jsonArray.length(); i ++) {
							tempObj = jsonArray.getJSONObject(i);
							rankingList.add(new SquareRanking().JsonToObject(tempObj));
						}
					}
					if (rankingList.size() > 0) {
						mRankList.clear();
						mRankList.addAll(rankingList);
					}
					flag_rank = true;
				}
				
				String cache_daren = sp.getString("cachedata_daren", null);
				if (cache_daren != null
						&& cache_daren.trim().length() > 50) {
					mDaren = new SquareDaren().JsonToObject(new JSONObject(cache_daren));
					flag_daren = true;
				}
			}
		} catch (Throwable e) {
			
		} finally{
			// This always uses INIT, so the cached path also creates the adapter and list view. A
			// later INIT network result then builds them again.
			if (flag_rank && flag_daren){
				new GetDataTask().execute(INIT);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The progress bar and list are looked up only on first inflation. onResume, and so
		// getData, relies on them being set here.
		if (mView == null) {
			mView = inflater.inflate(R.layout.square_rank, container, false);
			progress_bar = (LinearLayout) mView.findViewById(R.id.progress_bar);
			mRankListView = (PullToRefreshListView) mView.findViewById(R.id.rank_list);
			mRankListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
		}
		return mView;
	}

	/**
	 * 请求数据
	 * 
	 * @param status
	 *            请求数据类型
	 */
	private void getData(int status) {
		// A spinner is shown only for INIT; pull gestures have their own indicator.
		if (status == INIT)
			progress_bar.setVisibility(View.VISIBLE);
		
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		SquareRankHandler rankHandler = new SquareRankHandler();
		rankHandler.request(mActivity, bundle, status,
				new BaseHandler.IRequestCallBack() {

					@Override
					public void doingCallBack() {
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_RANK, rankHandler));
					}
				});
		// Paging applies only to rankings, so MORE skips the daren request and the daren from
		// earlier stays in use.
		if (status != MORE) {
			SquareDarenHandler darenHandler = new SquareDarenHandler();
			darenHandler.request(mActivity, new Bundle(), status,
					new BaseHandler.IRequestCallBack() {

						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(REQUEST_DAREN, darenHandler));
						}
					});
		}
	}

	/**
	 * Called from GetDataTask for INIT only. It attaches a new adapter over rankDatas and shows
	 * the list, which the layout may have kept hidden behind the progress bar.
	 */
	private void initListView() {
		if(progress_bar.getVisibility() == View.VISIBLE)
			progress_bar.setVisibility(View.GONE);

		initIndicator();

		rankAdapter = new SquareRankAdapter(mActivity, rankDatas);
		mRankListView.setAdapter(rankAdapter);
		mRankListView.setVisibility(View.VISIBLE);

		mRankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// page must be 1 before getData so that REFRESH asks for the first page.
				page = 1;
				getData(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(MORE);
			}
		});
	}

	private void initIndicator() {

		ILoadingLayout startLabels = mRankListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mRankListView.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void handlerMessage(Message msg) {
		// This stays -1 for any other message. That value still reaches GetDataTask if both flags
		// are already set, and then goes down the non-INIT redraw path.
		int status = -1;
		try {
			switch (msg.what) {
			case REQUEST_RANK: {
				SquareRankHandler rankHandler = (SquareRankHandler) msg.obj;
				status = rankHandler.getStatus();
				if (StringUtils.isEmpty(rankHandler.getErrorMsg())) {
					List<SquareRanking> stList = rankHandler.getRankingList();
					// Every status replaces mRankList except MORE, which appends. Only INIT writes
					// the JSON cache.
					if (stList != null && stList.size() > 0) {
						page++;
						switch (status) {
						case INIT:
							// 缓存请求的文字信息
							String json = rankHandler.getJsontxt();
							if (json != null && json.trim().length() > 100) {
								SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
								if (sp != null) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("cachedata_ranking", json);
									editor.commit();
								}
							}
							mRankList.clear();
							mRankList.addAll(stList);
							break;
						case REFRESH:
							mRankList.clear();
							mRankList.addAll(stList);
							break;
						case MORE:
							mRankList.addAll(stList);
							break;
						}
					} else {	
						// This toast appears for an empty result of any status, not just MORE, and
						// rankOk is still set afterwards.
						DialogUtils.showLongToast(mActivity, "没有更多数据了!");
					}
					rankOk = true;
				} else {
					DialogUtils.showLongToast(mActivity, rankHandler.getErrorMsg());
				}
				break;
			}
			case REQUEST_DAREN:
				SquareDarenHandler darenHandler = (SquareDarenHandler) msg.obj;
				status = darenHandler.getStatus();
				if (StringUtils.isEmpty(darenHandler.getErrorMsg())) {
					// 缓存请求的文字信息
					String json = darenHandler.getJsontxt();
					// The daren JSON is written only for INIT and only when over 100 characters.
					// showCache accepts anything over 50.
					if (status == INIT) {
						if (json != null && json.trim().length() > 100) {
							SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
							if (sp != null) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("cachedata_daren", json);
								editor.commit();
							}
						}
					}
					mDaren = darenHandler.getDaren();
					darenOk = true;
				}else{
					DialogUtils.showLongToast(mActivity,
							darenHandler.getErrorMsg());
				}
				break;
			}
		}finally{
			// This runs after each message, success or not, so a failed request still redraws from
			// existing data once both flags have been set.
			if (darenOk && rankOk){
				new GetDataTask().execute(status);
			}
		}
	}
	
	private void updateRankAdataper(int status) {
		// The first row always exists and carries the daren, plus the top ranking if there is one.
		// For example, three rankings give rows [daren+r0], [r1], [r2], and zero rankings give one
		// daren-only row.
		rankDatas.clear();
		RankData rankData = new RankData();
		rankData.setDaren(mDaren);
		if (mRankList.size() > 0)
			rankData.setRanking(mRankList.get(0));
		rankDatas.add(rankData);

		if (mRankList.size() > 1)
			for (int i = 1; i < mRankList.size(); i++) {
				RankData rankTemp = new RankData();
				rankTemp.setRanking(mRankList.get(i));
				rankDatas.add(rankTemp);
			}
	}
	
	private class GetDataTask extends AsyncTask<Integer, Void, Void> {
		private int status;

		protected Void doInBackground(Integer... params) {
			// doInBackground only carries the status over; AsyncTask makes it visible to
			// onPostExecute, where all list work runs on the main thread.
			status = (int)params[0];
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateRankAdataper(status);
			// Only INIT creates the adapter. Any other status needs rankAdapter to exist already,
			// which is the case when an INIT pass has run first.
			if (status == INIT)
				initListView();
			else
				rankAdapter.notifyDataSetChanged();
			
			mRankListView.onRefreshComplete();
		}
	}

}
