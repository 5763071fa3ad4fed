/*
 * Shows paged search results for one category, fixed at creation by getInstance. onCreateView
 * picks a pull-to-refresh list (authors, tags) or grid (works, activities) and binds an adapter
 * over that category's list. onResume asks for the first page while that list is empty, and each
 * pull from the end asks for the next page. A SearchHandler request carries the key and page; its
 * callback posts REQUEST_DATA. handlerMessage then either toasts the error or runs GetDataTask,
 * whose onPostExecute stores or appends rows, advances page and posts NOTIFY_ADAPTER. An empty
 * page posts NOMORE_DATA: on the first load this shows the empty view, and on later loads a toast.
 */
package com.bravilin.ui.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.ActivityData;
import com.lz.social.data.SearchAuthor;
import com.lz.social.data.SearchTag;
import com.lz.social.data.SearchWorks;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.adapter.SearchActivityAdapter;
import com.bravilin.ui.adapter.SearchAuthorAdapter;
import com.bravilin.ui.adapter.SearchTagAdapter;
import com.bravilin.ui.adapter.SearchWorkAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.SearchHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment{
	
	/*主页搜索*/
	public static final int HOME_SEARCH = 1;
	/*动弹搜索回复*/
	public static final int ECHO_SEARCH = 2;
	
	/**
	 * INIT and MORE are also the request status given to SearchHandler; they come back through
	 * getStatus() and as arg1 of NOMORE_DATA.
	 */
	private static final int REQUEST_DATA = 0x01;
	private static final int INIT = 0x02;
	private static final int MORE = 0x03;
	private static final int NOTIFY_ADAPTER = 0x04;
	private static final int NOMORE_DATA = -0x01;
	/**
	 * Next page to ask for. It starts at 1 and rises only after a page with rows, so after an
	 * empty reply the next pull asks for the same page again.
	 */
	private int page = 1;
	private Activity mActivity;
	private View mView;
	/**
	 * Set only by getInstance; onResume throws NullPointerException when it is missing.
	 */
	private SearchBundle mBundle;
	private static SearchResultFragment instance;
	private LinearLayout m_null_result_layout;
	private PullToRefreshGridView mRefreshGridView;
	private PullToRefreshListView mRefreshListView;
	private SearchWorkAdapter mWorkAdapter;
	private SearchAuthorAdapter mAuthorAdapter;
	private SearchTagAdapter mTagAdapter;
	private SearchActivityAdapter mActivityAdapter;
	/**
	 * One list per category; only the one matching the search type is used. isDataInit reads its
	 * size. initProgress replaces the reference, so adapters are handed the new list through
	 * setDataSetChanged.
	 */
	private List<SearchWorks> mWorkList = new ArrayList<SearchWorks>();
	private List<SearchAuthor> mAuthorList = new ArrayList<SearchAuthor>();
	private List<SearchTag> mTagList = new ArrayList<SearchTag>();
	private List<ActivityData> mActivityList = new ArrayList<ActivityData>();
	
	/**
	 * Each call creates a new fragment and overwrites the static instance.
	 */
	public static SearchResultFragment getInstance(int type,int fromWhere,String searchText){
		instance = new SearchResultFragment();
		instance.mBundle = new SearchBundle(type, fromWhere, searchText);
		return instance;
	}
	
	/**
	 * Plain holder for the search type, caller code and key, not an Android Bundle.
	 */
	private static class SearchBundle{
		int searchType;
		int fromWhere;
		String searchText;
		public SearchBundle(int searchType,int fromWhere,String searchText){
			this.searchType = searchType;
			this.fromWhere = fromWhere;
			this.searchText = searchText;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mView == null){
			// Inflated with no parent, hence the lint suppression.
			mView = inflater.inflate(R.layout.new_search_result_layout, null);
			m_null_result_layout = (LinearLayout)mView.findViewById(R.id.search_detail_layout_null);
			mRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.search_detail_refresh_list);
			mRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.search_detail_refresh_gridview);
		}
		// Both views are looked up, but only the one for this type gets an adapter and is shown.
		initPullRefreshView(mBundle.searchType);
		showViewVisible(mBundle.searchType);
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped while detached, so no request is made without an activity.
		if(getActivity()!=null){
			if(mBundle == null){
				throw new NullPointerException("search bundle can not be null!");
			}
			//如果数据没有初始化，则需要进行初始化数据
			if(!isDataInit(mBundle.searchType)){
				getResultData(INIT);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Only INIT shows a progress dialog; MORE relies on the pull indicator. Each request uses a
	 * new SearchHandler with the search type; that handler comes back as msg.obj so handlerMessage
	 * can read its results and error.
	 */
	private void getResultData(int status){
		if(status == INIT){
			showProgress(mActivity);
		}
		Bundle bundle = new Bundle();
		bundle.putString("searchkey", mBundle.searchText);
		bundle.putInt("page", page);
		final SearchHandler handler = new SearchHandler(mBundle.searchType);
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack(){
			
			@Override
			public void doingCallBack() {
				// Posts instead of acting here, so the result is handled in handlerMessage.
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
			}}, status);
	}
	
	/**
	 * 初始化PullToRefresh刷新控件
	 * @param type
	 */
	private void initPullRefreshView(int type){
		// Authors and tags get the list; works, activities and any other value get the grid.
		switch (type) {
		case SearchFragment.INDEX_AUTHOR:
		case SearchFragment.INDEX_TAG:
			initPullRefreshListView(type);
			break;
		default:
			initPullRefreshGridView(type);
			break;
		}
	}
	
	/**
	 * Works and activities show the grid; every other value shows the list.
	 */
	private void showViewVisible(int type){
		switch(type){
		case SearchFragment.INDEX_WORK:
		case SearchFragment.INDEX_ACTIVITY:
			mRefreshGridView.setVisibility(View.VISIBLE);
			mRefreshListView.setVisibility(View.GONE);
			break;
		default:
			mRefreshListView.setVisibility(View.VISIBLE);
			mRefreshGridView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * @param type 当前显示的为哪种类型的搜索
	 * @return true，表示该界面已经获取过数据，false表示界面没有初始化过
	 */
	private boolean isDataInit(int type){
		// True only when the type's list already holds rows. If a first search returns nothing,
		// the list stays empty and each onResume sends INIT again.
		switch (type) {
		case SearchFragment.INDEX_WORK:
			if(mWorkList.size()>0)
				return true;
			break;
		case SearchFragment.INDEX_AUTHOR:
			if(mAuthorList.size()>0)
				return true;
			break;
		case SearchFragment.INDEX_TAG:
			if(mTagList.size()>0)
				return true;
			break;
		case SearchFragment.INDEX_ACTIVITY:
			if(mActivityList.size()>0)
				return true;
			break;	
		}
		return false;	
	}
	
	private void initPullRefreshListView(int type){
		initListViewIndicator();
		// PULL_FROM_END: only a pull past the end starts a refresh, so onPullUpToRefresh is the
		// only callback that does work.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		if(type == SearchFragment.INDEX_AUTHOR){
			mAuthorAdapter = new SearchAuthorAdapter(mActivity, mAuthorList,mBundle.fromWhere);
			mRefreshListView.setAdapter(mAuthorAdapter);
		}else{
			mTagAdapter = new SearchTagAdapter(mActivity, mTagList);
			mRefreshListView.setAdapter(mTagAdapter);
		}
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getResultData(MORE);
			}
		});
	}
	
	/**
	 * Grid counterpart of initPullRefreshListView: works get the work adapter, and any other type
	 * gets the activity adapter.
	 */
	private void initPullRefreshGridView(int type){
		initGridViewIndicator();
		mRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		if(type == SearchFragment.INDEX_WORK){
			mWorkAdapter = new SearchWorkAdapter(mActivity, mWorkList);
			mRefreshGridView.setAdapter(mWorkAdapter);
		}else{
			mActivityAdapter = new SearchActivityAdapter(mActivity, mActivityList);
			mRefreshGridView.setAdapter(mActivityAdapter);
		}
		mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getResultData(MORE);				
			}
		});
	}
	
	/**
	 * 设置ListView上拉加载的提示文字
	 */
	private void initListViewIndicator(){
		ILoadingLayout endLabels = mRefreshListView.getLoadingLayoutProxy(false,false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}
	
	private void initGridViewIndicator(){
		ILoadingLayout endLabels = mRefreshGridView.getLoadingLayoutProxy(false,false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch(msg.what){
		// arg1 holds the status of the request that came back empty.
		case NOMORE_DATA:
			if(msg.arg1 == INIT){
				showNoDataView();
			}else{
				DialogUtils.showLongToast(mActivity, "没有更多数据了!");
			}
			break;
		case REQUEST_DATA:
			// Closes the progress dialog on both success and error.
			dismissDialog();
			SearchHandler handler = (SearchHandler)msg.obj;
			if(StringUtils.isEmpty(handler.getErrorMsg())){
				// Result lists are applied on the UI thread when the task finishes. Adapter
				// refresh follows on the UI thread via NOTIFY_ADAPTER.
				new GetDataTask().execute(handler);
			}else{
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
				// The error path stops the pull animation here because no GetDataTask will run.
				refreshComplete();
			}
			break;
		case NOTIFY_ADAPTER:
			adapterNotifyDataSetChanged();
			break;
		}
	}
	
	private class GetDataTask extends AsyncTask<SearchHandler, Void, SearchHandler>{

		@Override
		protected SearchHandler doInBackground(SearchHandler... params) {
			// Runs on a worker thread: it only hands the handler on. The lists the adapters hold
			// are swapped or grown on the UI thread in onPostExecute.
			return params[0];
		}
		
		/**
		 * Data is applied first, then NOTIFY_ADAPTER is posted, then the pull animation stops.
		 */
		protected void onPostExecute(SearchHandler result) {
			doHandlerRequest(result);
			getHandler().sendEmptyMessage(NOTIFY_ADAPTER);
			refreshComplete();
		}
		
	}
	
	/**
	 * The type comes from the handler, not mBundle. For example, INIT returning 20 rows replaces
	 * the list and page goes from 1 to 2. A later MORE returning 0 rows posts NOMORE_DATA with
	 * arg1 MORE, which gives a toast, and page stays 2.
	 */
	private void doHandlerRequest(SearchHandler handler) {
		List stList = handler.getResultList();
		int type = handler.getSearchType();
		if(stList!=null && stList.size()>0){
			// Raised before the switch, so it rises for any status that brought rows.
			page++;
			switch (handler.getStatus()) {
			case INIT:
				initProgress(stList, type);
				break;
			case MORE:
				moreProgress(stList, type);
				break;
			}
		}else{
			Message msg = new Message();
			msg.what = NOMORE_DATA;
			msg.arg1 = handler.getStatus();
			getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Replaces the list with the raw result list, unchecked. The adapter is then given the new
	 * reference, since it would otherwise keep the old one.
	 */
	private void initProgress(List stList, int type){
		switch (type) {
		case SearchFragment.INDEX_WORK:
			mWorkList = stList;
			if(mWorkAdapter != null)
				mWorkAdapter.setDataSetChanged(mWorkList);
			break;
		case SearchFragment.INDEX_AUTHOR:
			mAuthorList = stList;
			if(mAuthorAdapter != null)
				mAuthorAdapter.setDataSetChanged(mAuthorList);
			break;
		case SearchFragment.INDEX_TAG:
			mTagList = stList;
			if(mTagAdapter != null)
				mTagAdapter.setDataSetChanged(mTagList);
			break;
		case SearchFragment.INDEX_ACTIVITY:
			mActivityList = stList;
			if(mActivityAdapter != null)
				mActivityAdapter.setDataSetChanged(mActivityList);
			break;
		}
	}
	
	/**
	 * Appends in place to the current list, so earlier pages stay in front.
	 */
	private void moreProgress(List stList,int type){
		switch (type) {
		case SearchFragment.INDEX_WORK:
			mWorkList.addAll(stList);
			if(mWorkAdapter != null)
				mWorkAdapter.setDataSetChanged(mWorkList);
			break;
		case SearchFragment.INDEX_AUTHOR:
			mAuthorList.addAll(stList);
			if(mAuthorAdapter != null)
				mAuthorAdapter.setDataSetChanged(mAuthorList);
			break;
		case SearchFragment.INDEX_TAG:
			mTagList.addAll(stList);
			if(mTagAdapter != null)
				mTagAdapter.setDataSetChanged(mTagList);
			break;
		case SearchFragment.INDEX_ACTIVITY:
			mActivityList.addAll(stList);
			if(mActivityAdapter != null)
				mActivityAdapter.setDataSetChanged(mActivityList);
			break;
		}
	}
	
	/**
	 * Stops only the visible view; after showNoDataView neither is visible, so this does nothing.
	 */
	private void refreshComplete(){
		if(mRefreshListView.getVisibility() == View.VISIBLE){
			mRefreshListView.onRefreshComplete();
		}else if(mRefreshGridView.getVisibility() == View.VISIBLE){
			mRefreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * Hides both result views for an empty first load; no code in this class shows them again.
	 */
	private void showNoDataView(){
		mRefreshListView.setVisibility(View.GONE);
		mRefreshGridView.setVisibility(View.GONE);
		m_null_result_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Keys on mBundle.searchType; a null adapter for that type is skipped.
	 */
	private void adapterNotifyDataSetChanged(){
		int type = mBundle.searchType;
		switch (type) {
		case SearchFragment.INDEX_WORK:
			if(mWorkAdapter != null)
				mWorkAdapter.notifyDataSetChanged();
			break;
		case SearchFragment.INDEX_AUTHOR:
			if(mAuthorAdapter != null)
				mAuthorAdapter.notifyDataSetChanged();
			break;
		case SearchFragment.INDEX_TAG:
			if(mTagAdapter != null)
				mTagAdapter.notifyDataSetChanged();
			break;
		case SearchFragment.INDEX_ACTIVITY:
			if(mActivityAdapter != null)
				mActivityAdapter.notifyDataSetChanged();
			break;
		}
	}

}
