/*
 * Lists the current user's magazines in a grid that loads more pages on pull-up, lets the user
 * select some, and adds the selection to the album given by the "albumid" extra. onCreate reads
 * the user id and album id, builds the grid and requests the first page as INIT. Request callbacks
 * post REQUEST_MAGAZINE_DATA or REQUEST_ADD_MAGAZINE to handlerMessage. List replies go through
 * GetDataTask to doHandlerRequest. An add reply ends the screen, with RESULT_OK only on success.
 */
package com.bravilin.ui.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lz.social.data.MineUserVmook;
import com.lz.social.mine.handler.MineMagazineHandler;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.adapter.mycenter.AddMagazineAdapter;
import com.bravilin.ui.handler.AddMagazineHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *@desc 添加微杂志列表
 */
public class AddMagazineActivity extends BaseActivity {
	private PullToRefreshGridView mRefreshGridView;
	private AddMagazineAdapter mAdapter;
	private static final int REQUEST_MAGAZINE_DATA = 1; // 微杂志列表
	private static final int REQUEST_ADD_MAGAZINE = 2; // 添加微杂志
	/**
	 * Status values carried by each list request and read back with getStatus, to choose between
	 * replacing and appending.
	 */
	private static final int INIT = 3;
	private static final int MORE = 4;
	private static final int NOMORE_DATA = -1;
	private String mUid;
	private String m_albumId;
	private List<MineUserVmook> magazineList = new ArrayList<MineUserVmook>();
	/**
	 * Advanced only after a non-empty page, so a retry after an empty or failed reply asks for the
	 * same page.
	 */
	private int page = 1; // 当前页数
	private Button m_btn_cancel;
	private Button m_btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_magazine_view);
		getIntentData();
		initView();
		getMagazineData(INIT);
	}

	private void getIntentData() {
		// The user id comes from the shared USERINFO map and is sent as "userid" with every list
		// request.
		mUid = (String) HttpUtil.getInstance().USERINFO.get("uid");
		if (getIntent() != null) {
			m_albumId = getIntent().getExtras().getString("albumid");
		}
	}

	private void initView() {
		m_btn_cancel = (Button) findViewById(R.id.cancle);
		m_btn_ok = (Button) findViewById(R.id.queding);
		mRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.add_magazine_refresh_gridview);
		initPullRefreshGridView();
		m_btn_cancel.setOnClickListener(clickListener);
		m_btn_ok.setOnClickListener(clickListener);
	}

	/**
	 * 初始化gridview注标
	 */
	private void initGridViewIndicator() {
		ILoadingLayout endLabels = mRefreshGridView.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}

	/**
	 * 初始化下拉刷新
	 */
	private void initPullRefreshGridView() {
		initGridViewIndicator();
		// Only pull-up is active; the empty onPullDownToRefresh keeps the first page fixed once
		// loaded.
		mRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mAdapter = new AddMagazineAdapter(this, magazineList);
		mRefreshGridView.setAdapter(mAdapter);
		mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getMagazineData(MORE);
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.cancle:
				finish();
				break;
			case R.id.queding:
				String mids = mAdapter.getSelectMidList();
				// An empty selection string means nothing is selected, so no request is sent and
				// the user is asked to pick a magazine.
				if (mids.length() > 0) {
					addMagezineData(mids);
				} else {
					DialogUtils.showLongToast(AddMagazineActivity.this, "请选择要添加的微杂志");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 添加选中的微杂志
	 * 
	 * @param midList
	 */
	private void addMagezineData(String midList) {
		showProgress();
		Bundle data = new Bundle();
		// The add request carries the target album id and the selected ids exactly as the
		// adapter's getSelectMidList returns them.
		data.putString("albumid", m_albumId);
		data.putString("mids", midList);
		final AddMagazineHandler handler = new AddMagazineHandler();
		handler.request(this, data, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_ADD_MAGAZINE, handler));
			}
		});
	}

	/**
	 * 请求微杂志列表数据
	 * 
	 * @param status
	 *            刷新状态
	 */
	private void getMagazineData(int status) {
		if (status == INIT)
			showProgress();
		Bundle data = new Bundle();
		// Unlike the album id, the page goes in as an int.
		data.putInt("page", page);
		data.putString("userid", mUid);
		final MineMagazineHandler handler = new MineMagazineHandler();
		handler.request(this, data, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_MAGAZINE_DATA, handler));
			}
		}, status);
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Dismisses the progress dialog for every message, covering both the INIT load and the add
		// request.
		dismissDialog();
		MineMagazineHandler mmHandler = null;
		switch (msg.what) {
		case REQUEST_MAGAZINE_DATA:
			mmHandler = (MineMagazineHandler) msg.obj;
			if (StringUtils.isEmpty(mmHandler.getErrorMsg())) {
				new GetDataTask().execute(mmHandler);
			} else {
				DialogUtils.showLongToast(this, mmHandler.getErrorMsg());
				// Ends the pull indicator on error, since GetDataTask, which normally does so, is
				// skipped.
				mRefreshGridView.onRefreshComplete();
			}
			break;
		case REQUEST_ADD_MAGAZINE:
			AddMagazineHandler amHandler = (AddMagazineHandler) msg.obj;
			String amResult = amHandler.getResult();
			// Success needs both an empty error message and a result of "ok" in any letter case.
			if (StringUtils.isEmpty(amHandler.getErrorMsg()) && amResult.equalsIgnoreCase("ok")) {
				DialogUtils.showLongToast(this, "添加成功!");
				// RESULT_OK tells the caller the album changed; the failure path finishes without
				// a result, so the caller sees the default canceled result.
				setResult(RESULT_OK);
				finish();
			} else {
				DialogUtils.showLongToast(this, "添加失败!");
				finish();
			}
			break;
		case NOMORE_DATA:
			DialogUtils.showLongToast(this, "没有更多数据了!");
			break;
		default:
			break;
		}
	}

	private class GetDataTask extends AsyncTask<MineMagazineHandler, Void, MineMagazineHandler> {
		@Override
		protected MineMagazineHandler doInBackground(MineMagazineHandler... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(MineMagazineHandler result) {
			doHandlerRequest(result);
			mAdapter.notifyDataSetChanged();
			mRefreshGridView.onRefreshComplete();
		}
	}

	/**
	 * 解析数据，将解析好的数据添加至相关list
	 * 
	 * @param handler
	 */
	private void doHandlerRequest(MineMagazineHandler handler) {
		List<MineUserVmook> stList = handler.getMineVmookList();
		if (stList == null || stList.size() <= 0) {
			// An empty first page stays silent and leaves the grid empty; only an empty pull-up
			// reports that no more data exists.
			if (handler.getStatus() == MORE)
				getHandler().sendEmptyMessage(NOMORE_DATA);
		} else {
			page += 1;
			switch (handler.getStatus()) {
			case INIT:
				initProgress(stList);
				break;
			case MORE:
				moreProgress(stList);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 刷新获取到的服务器微杂志数据
	 * 
	 * @param stList
	 */
	private void initProgress(List<MineUserVmook> stList) {
		// Takes over the reply's list object, so later pages are appended to it in moreProgress.
		magazineList = stList;
		mAdapter.setDataChanged(magazineList);
	}

	/**
	 * 更多获取到的服务器微杂志数据
	 * 
	 * @param stList
	 */
	private void moreProgress(List<MineUserVmook> stList) {
		// Appends in place to the list that setDataChanged already holds, then passes it again so
		// the adapter sees the new size.
		magazineList.addAll(stList);
		mAdapter.setDataChanged(magazineList);
	}
}
