/*
 * Shows a paged list of users for the "userid" extra; the "type" extra (TYPE_FOCUS or TYPE_FANS)
 * sets the title and is passed on with each request. onResume starts the first load while the list
 * is empty, and each pull-up asks for the next page. getData sends a FocusHandler request whose
 * callback posts REQUEST_GET_DATA. handlerMessage shows errors or hands the reply to GetDataTask,
 * whose onPostExecute merges rows through doHandlerRequest and refreshes the adapter. The page
 * counter and focusList are shared by these steps and advance only when a reply brings rows.
 */
package com.bravilin.ui.activity.mine;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.FansAndAttention;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.mycenter.FocusListAdapter;
import com.bravilin.ui.handler.AddFocusHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.FocusHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.GobackView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FocusListActivity extends BaseActivity { 

	/**
	 * These are message codes handled in handlerMessage. INIT and MORE are also the flags passed
	 * to the request and matched against the reply's status, and NOMORE_DATA is -1 so it cannot
	 * collide with the request codes.
	 */
	private static final int REQUEST_GET_DATA = 101;
	private static final int REQUEST_FOCUS = 102;
	
	private static final int INIT = 103;
	private static final int MORE = 104;
	
	private static final int NOMORE_DATA = -1;
	
	public static final int TYPE_FOCUS = 0;
	public static final int TYPE_FANS = 1;
	
	/**
	 * Next page to request, starting at 1. Only doHandlerRequest bumps it, and only when a reply
	 * has rows: after a first load with rows the next pull asks for page 2, while an empty reply
	 * leaves the number unchanged for the next attempt.
	 */
	private int page = 1;
	
	private boolean isfromcenter;
	
	private FocusListAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;

	GobackView pic_back;
	TextView title;

	private List<FansAndAttention> focusList = new ArrayList<FansAndAttention>();

	String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_focus_view);
		
		if (getIntent() != null) {
			
			uid = getIntent().getExtras().getString("userid");
			
			isfromcenter = getIntent().getExtras().getBoolean("isfromcenter");
			
			// When the extra is absent, type defaults to 0, which matches TYPE_FOCUS.
			type = getIntent().getExtras().getInt("type", 0);
		}
		
		initView();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loads only while the list is empty, so coming back from another screen keeps the rows
		// and page already fetched.
		if (focusList.size()<=0) {
			getData(INIT);
		}
	}
	
	private void initView() {

		pic_back = (GobackView) findViewById(R.id.pic_back);
		title = (TextView) findViewById(R.id.title);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.recommendfriends_list);

		pic_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				FocusListActivity.this.finish();
			}
		});
		
		if (type == TYPE_FOCUS) {
			title.setText("全部关注");
		}else if(type == TYPE_FANS){
			title.setText("粉丝");
		}
		
		initPullRefreshListView();
	}

	private void initPullRefreshListView() {
		
		initIndicator();
		
		// Only pulling from the end is enabled, which is why the pull-down callback below is
		// empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mAdapter = new FocusListAdapter(FocusListActivity.this, mPullRefreshListView.getRefreshableView(), focusList);
		
		mPullRefreshListView.setAdapter(mAdapter);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				getData(MORE);
			}
		});
	}
	
	private void initIndicator() {
		
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, false);
		
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * INIT shows a progress dialog while MORE relies on the pull indicator. Both send the current
	 * page, and the flag and type travel with the request so the reply can be routed back.
	 */
	private void getData(int flag) {
		
		if (flag == INIT) {
			showProgress();
		}
		
		Bundle params = new Bundle();
		
		params.putInt("page", page);
		
		if (!HttpUtil.getInstance().isUserLoginId(uid)) {
			params.putString("userid", uid);
		}
		
		final FocusHandler handler = new FocusHandler();

		handler.request(this, params, new BaseHandler.IRequestCallBack() {

			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_GET_DATA, handler));
			}
		}, flag, type);
	}

	/**
	 * Every message first dismisses the progress dialog, NOMORE_DATA included. For
	 * REQUEST_GET_DATA, an empty error message counts as success and clears the error background.
	 */
	@Override
	protected void handlerMessage(Message msg) {

		dismissDialog();

		FocusHandler handler;
		AddFocusHandler focusHandler;

		switch (msg.what) {
		
		case REQUEST_GET_DATA:

			handler = (FocusHandler) msg.obj;

			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				
				setErrorBackground(mPullRefreshListView, false);
				
				new GetDataTask().execute(handler);
				
			} else {
				
				// The error background is shown only for a failed first load. A failed pull-up
				// just toasts and resets the pull indicator, so rows already shown stay.
				if (handler.getStatus() == INIT) {
					
					setErrorBackground(mPullRefreshListView, true);
				}
				
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				
				mPullRefreshListView.onRefreshComplete();
			}
			break;

		case REQUEST_FOCUS:

			focusHandler = (AddFocusHandler) msg.obj;

			if (StringUtils.isEmpty(focusHandler.getErrorMsg())) {
				
				MainActivity.instance.getHandler().sendEmptyMessage(MainActivity.SET_TO_TAB);
				
				finish();
				
			} else {
				DialogUtils.showLongToast(this, focusHandler.getErrorMsg());
			}

			break;
		
		case NOMORE_DATA:
			//没有更多数据了
			DialogUtils.showLongToast(this, "没有更多数据了!");
			break;
		}
	}

	/**
	 * Merges the reply in onPostExecute, on the UI thread, where the adapter is also notified and
	 * the pull indicator reset.
	 */
	private class GetDataTask extends AsyncTask<FocusHandler, Void, FocusHandler> {
		
		@Override
		protected FocusHandler doInBackground(FocusHandler... params) {
			
			// No work happens off the UI thread; the reply is only passed on to onPostExecute.
			return params[0];
		}

		@Override
		protected void onPostExecute(FocusHandler result) {

			doHandlerRequest(result);

			mAdapter.notifyDataSetChanged();

			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void doHandlerRequest(FocusHandler handler) {
		
		List<FansAndAttention> fList = handler.getFocusListList();
		
		// A null or empty list is treated as the end of the data: it posts NOMORE_DATA and leaves
		// both the list and the page unchanged.
		if (fList != null && fList.size()>0) {
			
			page ++;
			
			switch (handler.getStatus()) {
			
			case INIT:
				
				// INIT replaces the list reference with the reply's list, while MORE appends to
				// the current one. The adapter is handed the list either way, so it follows the
				// replacement.
				focusList = fList;
				mAdapter.setDataChanged(focusList);
				break;

			case MORE:
				
				focusList.addAll(fList);
				mAdapter.setDataChanged(focusList);
				break;
			}
			
		} else {
			// Posted through the handler so the toast is shown from handlerMessage.
			getHandler().sendEmptyMessage(NOMORE_DATA);
		}
	}

	private int type = 0;

}
