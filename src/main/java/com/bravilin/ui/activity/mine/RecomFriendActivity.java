/*
 * Shows a pull-up-paged list of recommended users and lets the user follow every ticked one with
 * one button. Each load sends a RecomFriendHandler request with the current page, and its callback
 * posts REQUEST_GET_DATA back to handlerMessage. On success, doHandlerRequest replaces or extends
 * recomFriendList, and GetDataTask then refreshes the adapter and ends the pull. The follow button
 * sends the checked ids through AddFocusHandler; on success the main activity is told to switch
 * tab and this screen closes.
 */
package com.bravilin.ui.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.MineUserRecommendFirends;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.common.RecomFriendAdapter;
import com.bravilin.ui.handler.AddFocusHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.RecomFriendHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐朋友
 */

public class RecomFriendActivity extends BaseActivity {

	/**
	 * REQUEST_GET_DATA, REQUEST_FOCUS and NOMORE_DATA are message codes for handlerMessage; INIT
	 * and MORE are load modes passed to the request and compared against getStatus later.
	 */
	private static final int REQUEST_GET_DATA = 1;
	private static final int REQUEST_FOCUS = 2;
	private static final int INIT = 3;
	private static final int MORE = 4;
	private static final int NOMORE_DATA = -1;
	
	private PullToRefreshListView mPullRefreshListView;
	private Button m_btn_next; // 关注已选用户
	private RecomFriendAdapter mAdapter;
	private List<MineUserRecommendFirends> recomFriendList = new ArrayList<MineUserRecommendFirends>();
	/**
	 * Next page to request; it starts at 1 and advances only when a page comes back non-empty, so
	 * an empty reply leaves it unchanged.
	 */
	private int page =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_recommendfriends_view);
		initView();
	}

	@Override  
	protected void onResume() {
		super.onResume();
		// An empty list means no page has loaded yet, either because the screen is new or because
		// the first load failed or returned nothing, so the first page is fetched; otherwise the
		// rows are redrawn.
		if(recomFriendList.size()<=0){
			getData(INIT);
		}else{
			mAdapter.notifyDataSetInvalidated();
		}
	}
	
	private void initView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.recommendfriends_list);
		m_btn_next = (Button) findViewById(R.id.next);
		initPullRefreshListView();
		
		m_btn_next.setOnClickListener(clickListener);
	}
	
	private void initPullRefreshListView(){
		initIndicator();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mAdapter = new RecomFriendAdapter(this,recomFriendList);
		mPullRefreshListView.setAdapter(mAdapter);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(MORE);
			}
		});
	}
	
	private void initIndicator() {
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false,
				false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}
	
	private void getData(final int status){
		// Only the first load shows a progress dialog; handlerMessage dismisses it for whichever
		// message arrives next.
		if (status == INIT)
			showProgress();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
			final RecomFriendHandler handler = new RecomFriendHandler();
			handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					getHandler().sendMessage(getHandler().obtainMessage(REQUEST_GET_DATA, handler));
				}
			}, status);
			
	}

	@Override
	protected void handlerMessage(Message msg) {
		dismissDialog();
		switch (msg.what) {
			case REQUEST_GET_DATA:
				RecomFriendHandler handler = (RecomFriendHandler) msg.obj;
				// An empty error message counts as success: rows are merged here, before
				// GetDataTask notifies the adapter and closes the refresh.
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					setErrorBackground(mPullRefreshListView, false);	
					doHandlerRequest(handler);
					new GetDataTask().execute(handler);
				} else {
					// The error background appears only when the first page fails, so a failed
					// pull-up keeps the rows already shown; the refresh is closed either way.
					if(handler.getStatus() == INIT)
						setErrorBackground(mPullRefreshListView, true);
					DialogUtils.showLongToast(this, handler.getErrorMsg());
					mPullRefreshListView.onRefreshComplete();
				}
				break;
			case NOMORE_DATA:
				DialogUtils.showLongToast(RecomFriendActivity.this,"没有更多数据了!");
				break;
			case REQUEST_FOCUS:
				AddFocusHandler focusHandler = (AddFocusHandler) msg.obj;
				if (StringUtils.isEmpty(focusHandler.getErrorMsg())) {
					MainActivity.instance.getHandler().sendEmptyMessage(MainActivity.SET_TO_TAB);
					finish();
				} else {
					DialogUtils.showLongToast(this, focusHandler.getErrorMsg());
				}
				break;
		}
	}
	
	/**
	 * Example: page is 1 and 20 users arrive with status INIT, so the list becomes those 20 and
	 * page becomes 2; a later MORE reply appends to them. A null or empty reply posts NOMORE_DATA
	 * and changes nothing.
	 */
	private void doHandlerRequest(RecomFriendHandler handler){
		List<MineUserRecommendFirends> rfList = handler.getrecommendFriendList();
		if (rfList != null && rfList.size() > 0) {
			page++;
			switch (handler.getStatus()) {
			case INIT:
				// INIT swaps the list reference, so the adapter is given the new list and
				// getAllFocusIds reads from it.
				recomFriendList = rfList;
				mAdapter.setDataChanged(recomFriendList);
				break;
				
			case MORE:
				recomFriendList.addAll(rfList);
				mAdapter.setDataChanged(recomFriendList);
				break;
			}	
		}else{
			getHandler().sendEmptyMessage(NOMORE_DATA);
		}
	}
	
	/**
	 * doInBackground does nothing; onPostExecute notifies the adapter and ends the pull after the
	 * merge.
	 */
	private class GetDataTask extends AsyncTask<RecomFriendHandler, Void, Void> {
		@Override
		protected Void doInBackground(RecomFriendHandler... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {	
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			setFocus();
		}
	};
	
	private void setFocus(){
		showProgress();
		Bundle bundle = new Bundle();
		bundle.putString("userids", getAllFocusIds());
		final AddFocusHandler handler = new AddFocusHandler();
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_FOCUS, handler));
			}
		});
	}
	
	/**
	 * Joins the userid of each checked item with commas in list order, e.g. checked ids 5 and 9
	 * give "5,9"; with nothing checked it returns an empty string.
	 */
	private String getAllFocusIds(){
		String result = "";
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<recomFriendList.size();i++){
			MineUserRecommendFirends item = recomFriendList.get(i);
			if(item.checked == true){
				if(sb.length()>0)
					sb.append(",");
				sb.append(item.userid);
			}
		}
		result = sb.toString();
		return result;
	}
	
}
