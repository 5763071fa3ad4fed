/*
 * Searches authors by the text in the search box and shows matches in a pull-up-paged list. Typing
 * shows a row offering to search the current text; tapping it hides the keyboard, resets paging,
 * clears the list and requests the first page. Each SearchHandler request posts REQUEST_GET_DATA
 * back to handlerMessage, which on success passes the handler through GetDataTask; its
 * onPostExecute merges the page via doHandlerRequest and refreshes the list. Pulling up requests
 * the next page through the same path.
 */
package com.bravilin.ui.activity.mine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.SearchAuthor;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.SearchAuthorAdapter;
import com.bravilin.ui.handler.AddFocusHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.SearchHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseActivity {

	TextView search_return;
	ImageView clear_input;
	EditText search_txt;
	ListView defaut_list;
	ListView result_list;
	TextView search_detail;
	LinearLayout search_detail_layout;
	LinearLayout search_detail_layout_null;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * NOMORE_DATA, REQUEST_GET_DATA and REQUEST_FOCUS are message codes for handlerMessage; INIT
	 * and MORE are load modes passed to the request and compared against getStatus later.
	 */
	private static final int NOMORE_DATA = -1;
	private static final int REQUEST_GET_DATA = 101;
	private static final int REQUEST_FOCUS = 102;
	private static final int INIT = 103;
	private static final int MORE = 104;
	private SearchAuthorAdapter adapter;
	int screenWidth;
	int screenHeight;
	/**
	 * Next page to request; reset to 1 for each new search and advanced only when a page comes
	 * back non-empty.
	 */
	int pagcount = 1;
	private List<SearchAuthor> authorList = new ArrayList<SearchAuthor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_search_view);
		initView();
	}

	private void initView() {
			
		 search_return = (TextView) findViewById(R.id.search_return);
		 clear_input = (ImageView) findViewById(R.id.clear_input);
		 search_detail_layout_null = (LinearLayout) findViewById(R.id.search_detail_layout_null);
		 search_detail_layout = (LinearLayout) findViewById(R.id.search_detail_layout);
		 search_detail = (TextView) findViewById(R.id.search_detail);
		 search_txt = (EditText) findViewById(R.id.search_input);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.recommendfriends_list);

		search_return.setOnClickListener(click);
		clear_input.setOnClickListener(click);
		search_detail.setOnClickListener(click);
		search_txt.setOnClickListener(click);
		search_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides the search row; any other text hides search_detail_layout_null
				// and shows the row with the text quoted, e.g. typing ab gives 搜索“ab”相关作者.
				if (s.length() == 0) {
					
					search_detail_layout.setVisibility(View.GONE);
				}   
				else {  
					search_detail_layout_null.setVisibility(View.GONE);
					
					search_detail_layout.setVisibility(View.VISIBLE);
					search_detail.setText("搜索“" + s + "”相关作者");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		initPullRefreshListView();
		

	}


	private void initPullRefreshListView(){
		initIndicator();
		// Only pull-up is enabled, so onPullDownToRefresh stays empty and each pull asks for the
		// next page with status MORE.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new SearchAuthorAdapter(this,authorList,1);
		mPullRefreshListView.setAdapter(adapter);
		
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

	/**
	 * The key is read from the box on every call, so a pull-up sends whatever text is there now
	 * together with pagcount; unlike a first load elsewhere, no progress dialog is shown.
	 */
	private void getData(final int status) {
		
		Bundle bundle = new Bundle();
		bundle.putString("searchkey", search_txt.getText().toString());
		bundle.putInt("page", pagcount);
		final SearchHandler handler = new SearchHandler(2);

		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_GET_DATA, handler));
			}
		}, status);
	}

	@Override
	protected void handlerMessage(Message msg) {
		//获取搜索返回数据	
		dismissDialog();
		switch (msg.what) {
		case NOMORE_DATA:
			DialogUtils.showLongToast(SearchUserActivity.this, "没有更多数据了!");
			break;
		case REQUEST_GET_DATA:
			final SearchHandler handler = (SearchHandler) msg.obj;
			// An empty error message counts as success; the rows are not touched here but only in
			// GetDataTask's onPostExecute.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				setErrorBackground(mPullRefreshListView, false);
				new GetDataTask().execute(handler);
			} else {
				// Only a failed first page shows the error background, so a failed pull-up keeps
				// the current rows; the refresh is closed in both cases.
				if (handler.getStatus() == INIT)
					setErrorBackground(mPullRefreshListView, true);
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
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
	 * Example: pagcount is 1 and 15 authors arrive with status INIT, so the list becomes those 15
	 * and pagcount becomes 2; a MORE reply appends. A null or empty reply posts NOMORE_DATA, whose
	 * toast shows after onPostExecute ends, and leaves pagcount unchanged.
	 */
	private void doHandlerRequest(SearchHandler handler) {
		List<SearchAuthor> fList = handler.getResultList();
		
		if (fList != null && fList.size() > 0) {
		pagcount++;
		switch (handler.getStatus()) {
		case INIT:
			// INIT swaps the list reference, so the adapter is handed the new list, and the clear
			// in the search click later empties this new list.
			authorList = fList;
			adapter.setDataSetChanged(authorList);
			break;
		case MORE:
			authorList.addAll(fList);
			adapter.setDataSetChanged(authorList);
			break;
		}
	} else {
		getHandler().sendEmptyMessage(NOMORE_DATA);
	}
	}
	
	private class GetDataTask extends AsyncTask<SearchHandler, Void, SearchHandler> {
		@Override
		protected SearchHandler doInBackground(SearchHandler... params) {
			// Returns the handler unchanged; no work is done off the UI thread.
			return params[0];
		}

		@Override
		protected void onPostExecute(SearchHandler result) {
			// Runs on the UI thread, where the results are merged into the list.
			doHandlerRequest(result);
			adapter.notifyDataSetChanged(); 
			mPullRefreshListView.onRefreshComplete();
		}
	}
	// 点击事件
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.search_return:

				doCancelBack();

				break;
			case R.id.clear_input:

				// Setting empty text also fires onTextChanged with length 0, which hides the row
				// as well.
				search_txt.setText("");
				search_detail_layout.setVisibility(View.GONE);
				break;
				
			case R.id.search_detail:
				
				//隐藏软键盘
                if (search_txt != null) {
                	
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
                }
                
				// A new search restarts at page 1 with an emptied list, so the new first page is
				// not mixed with rows of the previous query.
				pagcount = 1;
				search_detail_layout.setVisibility(View.GONE);
				authorList.clear();
				getData(INIT);
				
				break;
			}
		}
	};
	
	// 处理返回回退事件
		private void doCancelBack() {
           //隐藏软键盘
            if (search_txt != null) {
            	
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
            }
			finish();
		}
}
