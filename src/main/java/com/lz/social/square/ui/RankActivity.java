/*
 * Shows the square's ranking list. The first row combines the expert list with the top-ranked
 * entry, and the rows after it hold the remaining rankings two at a time. getData sends a
 * SquareRankHandler request and, except when paging, a SquareDarenHandler request; each callback
 * posts its handler to getHandler(). handlerMessage merges each reply into mRankList or
 * mDarenList. Once rankOk and darenOk are both set, it rebuilds rankDatas and starts GetDataTask,
 * which may wait, then notifies the adapter and ends the refresh. The page counter moves on every
 * non-empty ranking reply and goes back to 1 on pull-down.
 */
package com.lz.social.square.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.RankData;
import com.lz.social.data.SquareDaren;
import com.lz.social.data.SquareRanking;
import com.lz.social.square.adapter.SquareRankAdapter;
import com.lz.social.square.handler.SquareDarenHandler;
import com.lz.social.square.handler.SquareRankHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场排行
 * 
 */
public class RankActivity extends BaseActivity {

	/**
	 * msg.what codes that tell the ranking reply from the expert-list reply in handlerMessage.
	 */
	private static final int REQUEST_RANK = 10001;
	private static final int REQUEST_DAREN = 10002;

	/**
	 * Load status sent with each request and read back through getStatus(); INIT is used only for
	 * the first load from onCreate.
	 */
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;

	// 排行列表
	private PullToRefreshListView mRankListView;
	private LinearLayout progress_bar;

	/**
	 * Time of the latest getData call, which GetDataTask uses to decide whether to wait.
	 */
	private long startTime;

	private SquareRankAdapter rankAdapter;

	/**
	 * Read from the "reginf" preferences in initView; it is an empty string when no uid is stored.
	 */
	public String uid;

	private ArrayList<SquareRanking> mRankList = new ArrayList<SquareRanking>();
	private ArrayList<SquareDaren> mDarenList = new ArrayList<SquareDaren>();
	/**
	 * Backing list given to the adapter in initView; updateRankAdataper clears and refills this
	 * same object, so the adapter sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<RankData> rankDatas = new ArrayList<RankData>();

	private int page = 1;
	/**
	 * Set on the first successful reply of each kind and never cleared here, so once both are true
	 * every later reply rebuilds the rows.
	 */
	private boolean rankOk = false;
	private boolean darenOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_rank);
		initView();
		getData(INIT);
	}

	/**
	 * 后台获取数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			// Only INIT and REFRESH may wait; paging finishes at once.
			if (params[0] != MORE) {
				long diff = System.currentTimeMillis() - startTime;
				if (diff < 2000) {
					try {
						// Waits a full 2000 ms, not the remainder. A reply after 500 ms therefore
						// completes about 2500 ms after getData.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					};
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			rankAdapter.notifyDataSetChanged();

			mRankListView.onRefreshComplete();
		}
	}

	private void getData(final int status) {
		startTime = System.currentTimeMillis();
		
		// 获取排行榜信息
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);

		final SquareRankHandler rankHandler = new SquareRankHandler();
		rankHandler.request(getApplicationContext(), bundle, status,
				new BaseHandler.IRequestCallBack() {

					@Override
					public void doingCallBack() {
						getHandler().sendMessage(
								getHandler().obtainMessage(REQUEST_RANK,
										rankHandler));
					}
				});

		// Paging requests only rankings; the expert list from the last INIT or REFRESH stays in
		// mDarenList.
		if (status != MORE) {
			// 获取排行榜达人信息
			final SquareDarenHandler darenHandler = new SquareDarenHandler();
			Bundle darenBundle = new Bundle();

			darenHandler.request(getApplicationContext(), darenBundle, status,
					new BaseHandler.IRequestCallBack() {

						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(REQUEST_DAREN,
											darenHandler));
						}
					});
		}
	}

	private void initView() {
		// 图片列表
		mRankListView = (PullToRefreshListView) findViewById(R.id.rank_list);

		// 监听去滚动时不加载图片
		mRankListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		rankAdapter = new SquareRankAdapter(this, rankDatas);
		mRankListView.setAdapter(rankAdapter);

		// The list stays hidden behind the progress bar until initListView runs on the first INIT
		// result.
		mRankListView.setVisibility(View.GONE);

		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);

		uid = getSharedPreferences("reginf", 0).getString("uid", "");
	}

	/**
	 * Runs for INIT both on success (through updateRankAdataper) and on a failed INIT reply, so
	 * the list and its refresh listener appear even when the first load fails.
	 */
	@SuppressWarnings("unchecked")
	private void initListView() {

		progress_bar.setVisibility(View.GONE);
		mRankListView.setVisibility(View.VISIBLE);
		
		initIndicator();

		mRankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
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

	/**
	 * 初始化下拉指示
	 */
	private void initIndicator() {

		ILoadingLayout startLabels = mRankListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mRankListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void handlerMessage(Message msg) {

		// Stays -1 if msg.what matches neither case; the finally block can then still rebuild
		// rows, but without calling initListView.
		int status = -1;
		try {
			switch (msg.what) {
			case REQUEST_RANK:
				SquareRankHandler rankHandler = (SquareRankHandler) msg.obj;
				status = rankHandler.getStatus();
				if (StringUtils.isEmpty(rankHandler.getErrorMsg())) {
					List<SquareRanking> stList = rankHandler.getRankingList();
					// An empty ranking reply keeps the page counter and the list unchanged. INIT
					// and REFRESH replace the list, and MORE appends to it.
					if (stList != null && stList.size() > 0) {
						page++;
						switch (status) {
						case INIT:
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
					}
					rankOk = true;
				} else {
					DialogUtils.showLongToast(this, rankHandler.getErrorMsg());
					if (status == INIT) {
						initListView();
					}
				}
				break;
			case REQUEST_DAREN:
				SquareDarenHandler darenHandelr = (SquareDarenHandler) msg.obj;
				status = darenHandelr.getStatus();
				if (StringUtils.isEmpty(darenHandelr.getErrorMsg())) {

					// The expert list is replaced only when the reply has entries; an empty reply
					// keeps the old ones.
					if (darenHandelr.getDarenList().size() > 0) {
						mDarenList.clear();
						mDarenList.addAll(darenHandelr.getDarenList());
					}
					darenOk = true;

				} else {
					DialogUtils.showLongToast(this, darenHandelr.getErrorMsg());
					if (status == INIT) {
						initListView();
					}
				}
				break;
			}
		} finally {
			// Runs after every handled message, so on the first load the rows are built by
			// whichever of the two INIT replies arrives second.
			if (darenOk && rankOk) {
				updateRankAdataper(status);
			}
		}
	}

	/**
	 * 更新排行适配器
	 * 
	 * @param status
	 */
	private void updateRankAdataper(int status) {

		if (status == INIT) {
			initListView();
		}
		rankDatas.clear();
		// The first row always carries the expert list. If there are rankings, its pair holds the
		// top one in slot 0 and leaves slot 1 null.
		RankData rankData = new RankData();
		rankData.setDarenList(mDarenList);
		if (mRankList.size() > 0) {
			SquareRanking rankings[] = new SquareRanking[2];
			rankings[0] = mRankList.get(0);
			rankData.setRanking(rankings);
		}
		rankDatas.add(rankData);
		if (mRankList.size() > 1) {
			// Pairs the remaining rankings from index 1. For example, with 6 rankings the rows are
			// [r0], [r1,r2], [r3,r4] and [r5,null], so the list has 4 rows.
			for (int i = 1; i < mRankList.size(); i += 2) {
				SquareRanking rankings[] = new SquareRanking[2];
				rankings[0] = mRankList.get(i);
				if (mRankList.size() > i + 1) {
					rankings[1] = mRankList.get(i + 1);
				}
				RankData rankTemp = new RankData();
				rankTemp.setRanking(rankings);
				rankDatas.add(rankTemp);
			}
		}

		new GetDataTask().execute(status);
	}
}
