/*
 * Shows a paged list of FansAndAttention users and offers ways to find more: a search screen, a
 * RecommendFriends2NextActivity screen, and invitations sent through QQ or Weixin by ShareManager.
 * Loading starts in onResume while the list is empty and continues on each pull-up. getData fires
 * a FocusHandler request whose callback posts REQUEST_GET_DATA to handlerMessage. A result with no
 * error passes through GetDataTask to doHandlerRequest, which advances page and replaces or
 * extends focusList, the list the adapter renders.
 */
package com.bravilin.ui.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.ezshare.AnimCommon;
import com.lz.social.data.FansAndAttention;
import com.lz.social.mine.RecommendFriends2NextActivity;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.mycenter.FocusListAdapter;
import com.bravilin.ui.handler.AddFocusHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.FocusHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StringUtils;
import com.bravilin.view.GobackView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AddFriendActivity extends BaseActivity {
	/**
	 * INIT and MORE are handed to the request as its status and read back with getStatus, so a
	 * reply tells whether it should replace or extend the list.
	 */
	private static final int INIT = 103;
	private static final int MORE = 104;
	/**
	 * Message code, not a request: doHandlerRequest posts it when a reply holds no entries.
	 */
	private static final int NOMORE_DATA = -1;
	// request
	private static final int REQUEST_GET_DATA = 101;
	private static final int REQUEST_FOCUS = 102;
	private PullToRefreshListView mPullRefreshListView;
	private FocusListAdapter mAdapter;
	GobackView pic_back;
	RelativeLayout search_sina_next;
	RelativeLayout search_qq_next;
	RelativeLayout search_weixin_next;
	EditText searchfriends;
	int screenWidth;
	int screenHeight;
	/**
	 * Next page number to request; it moves on only after a non-empty page, so a failed or empty
	 * pull-up asks for the same page again.
	 */
	private int page = 1;
	private List<FansAndAttention> focusList = new ArrayList<FansAndAttention>();
	int recommendFriendsPageCount = 0;
	int currpostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_recommendfriends_view2);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume with nothing loaded triggers INIT; coming back to a filled list
		// keeps its items and page.
		if (focusList.size() <= 0) {
			getData(INIT);
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		searchfriends = (EditText) findViewById(R.id.search_input);
		pic_back = (GobackView) findViewById(R.id.pic_back);
		search_sina_next = (RelativeLayout) findViewById(R.id.search_sina_next);
		search_qq_next = (RelativeLayout) findViewById(R.id.search_qq_next);
		search_weixin_next = (RelativeLayout) findViewById(R.id.search_weixin_next);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.recommendfriends_list);
		// The search field opens SearchUserActivity on click instead of taking input here.
		searchfriends.setOnClickListener(clickListener);
		pic_back.setOnClickListener(clickListener);
		search_sina_next.setOnClickListener(clickListener);
		search_qq_next.setOnClickListener(clickListener);
		search_weixin_next.setOnClickListener(clickListener);
		initPullRefreshListView();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.pic_back:
				finish();
				// Slides this screen out to the right, the reverse of the in_from_right entry used
				// when opening the other screens.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.search_input:
				Intent intent = new Intent(AddFriendActivity.this, SearchUserActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);// 讲对应的信息加入的intent里面
				startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.search_sina_next:
				Intent RecommendFriendsIntent = new Intent(AddFriendActivity.this, RecommendFriends2NextActivity.class);
				startActivity(RecommendFriendsIntent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.search_qq_next:
				String qqTitle = getResources().getString(R.string.bravilin_recommend_title);
				// The invitation text is a format string filled with the current user's "nick"
				// from HttpUtil's USERINFO map.
				String qqcontent = String.format(getResources().getString(R.string.bravilin_recommend_desc),
						HttpUtil.getInstance().USERINFO.get("nick"));
				String qqurl = "http://app.example/";
				ShareManager.getInstance().inviteToQQ(AddFriendActivity.this, qqTitle, qqcontent, qqurl, null, new ShareManager.ShareCallback() {

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode) {
						// Any status code other than 200 is reported as a failed invitation.
						if (stCode == 200) {
							DialogUtils.showShortToast(AddFriendActivity.this, "发送好友邀请成功");
						} else {
							DialogUtils.showShortToast(AddFriendActivity.this, "发送好友邀请失败");
						}
					}
				});

				break;
			case R.id.search_weixin_next:
				String wxTitle = getResources().getString(R.string.bravilin_recommend_title);
				String wxcontent = String.format(getResources().getString(R.string.bravilin_recommend_desc),
						HttpUtil.getInstance().USERINFO.get("nick"));
				String wxurl = "http://app.example/";

				ShareManager.getInstance().inviteToWeixin(AddFriendActivity.this, wxTitle, wxcontent, wxurl, null, new ShareManager.ShareCallback() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode) {
						if (stCode == 200) {
							DialogUtils.showShortToast(AddFriendActivity.this, "发送好友邀请成功");
						} else {
							DialogUtils.showShortToast(AddFriendActivity.this, "发送好友邀请失败");
						}
					}
				});

				break;
			default:
				break;
			}
		}
	};

	private void initPullRefreshListView() {
		initIndicator();
		// Only the bottom edge pulls, so onPullDownToRefresh is left empty and each pull-up
		// requests the next page as MORE.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只能上拉
		// The adapter starts with this focusList object; INIT later swaps the field for a new
		// list, which is why doHandlerRequest hands the list to setDataChanged again.
		mAdapter = new FocusListAdapter(this, mPullRefreshListView.getRefreshableView(), focusList);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(MORE);
			}
		});
	}

	/**
	 * 初始化Indicator
	 */
	private void initIndicator() {
		// Sets the pull, refreshing and release labels on the loading layout proxy.
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}

	/**
	 * 请求网络关注
	 * 
	 * @param status
	 *            INIT表示刷新 MORE表示更多
	 */
	private void getData(int status) {
		// Only the first load shows a progress dialog; pull-up loads rely on the list's own footer
		// indicator.
		if (status == INIT)
			showProgress();
		Bundle loadData = new Bundle();
		// The page goes into the bundle as a string, e.g. "1" for the first request.
		loadData.putString("page", page + "");
		final FocusHandler handler = new FocusHandler();
		handler.request(this, loadData, new BaseHandler.IRequestCallBack() {
			
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_GET_DATA, handler));
			}
		}, status, 2);
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Runs for every message, so the INIT progress dialog is closed whether the reply
		// succeeded or not.
		dismissDialog();
		FocusHandler handler = null;
		switch (msg.what) {
		case REQUEST_GET_DATA:
			handler = (FocusHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				setErrorBackground(mPullRefreshListView, false);
				new GetDataTask().execute(handler);
			} else {
				// The error background replaces the list only when the first load fails; a failed
				// pull-up keeps the loaded items and just shows the message.
				if (handler.getStatus() == INIT)
					setErrorBackground(mPullRefreshListView, true);
				DialogUtils.showLongToast(this, handler.getErrorMsg());
				// Ends the pull indicator here, because on error GetDataTask never runs to do it.
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		case REQUEST_FOCUS: {
			AddFocusHandler addFocusHandler = (AddFocusHandler) msg.obj;
			if (StringUtils.isEmpty(addFocusHandler.getErrorMsg())) {
				MainActivity.instance.getHandler().sendEmptyMessage(MainActivity.SET_TO_TAB);
				finish();
			} else {
				DialogUtils.showLongToast(this, addFocusHandler.getErrorMsg());
			}
			break;
		}
		case NOMORE_DATA:
			DialogUtils.showLongToast(this, "没有更多数据了!");
			break;

		default:
			break;
		}
	}

	/**
	 * Applies the parsed page to the list, refreshes the adapter and ends the pull indicator, all
	 * on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<FocusHandler, Void, FocusHandler> {
		@Override
		protected FocusHandler doInBackground(FocusHandler... params) {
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
		// An empty or null page posts NOMORE_DATA for both INIT and MORE, and page stays
		// unchanged.
		List<FansAndAttention> fList = handler.getFocusListList();
		if (fList == null || fList.size() <= 0) {
			getHandler().sendEmptyMessage(NOMORE_DATA);
		} else {
			// page moves on before the list is applied: after a first load from page 1 it becomes
			// 2, and the next pull-up asks for page 2.
			page += 1;
			switch (handler.getStatus()) {
			case INIT:// 已经请求将新数据填入原始列表.
				// INIT adopts the reply's list object itself, so later MORE pages are appended to
				// that same list.
				focusList = fList;
				mAdapter.setDataChanged(focusList);
				break;
			case MORE:
				focusList.addAll(fList);
				mAdapter.setDataChanged(focusList);
				break;
			default:
				break;
			}
		}
	}

}
