/*
 * Lists the user's recent conversations page by page and keeps that list in step with the server.
 * Each request goes through a new RecentMessageHandler. Its reply arrives by doingCallBack and is
 * posted to the fragment's own handler, with the request status in arg1, and handlerMessage then
 * applies it to sessionList. The adapter was handed sessionList, so the list is only changed in
 * place and then notified. A delete starts in the adapter, comes back through clearSession, and
 * ends in clearIcon. clearIcon works out the global unread flag again and tells the other screens.
 */
package com.bravilin.ui.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.EZApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.Constants;
import com.bravilin.R;
import com.bravilin.data.message.ChatSessionModel;
import com.bravilin.ui.activity.message.MessageActivity;
import com.bravilin.ui.adapter.message.RecentMessageAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.RecentMessageHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信：最近的对话（每个对方一行），点击进入对话，长按删除对话
 */
public class RecentChatFragment extends BaseFragment {

	private View mView;
	private Activity mActivity;

	private PullToRefreshListView mPullRefreshListView;
	private RecentMessageAdapter mAdapter;
	/**
	 * The adapter received this very list, so it is only cleared and refilled, never replaced by a
	 * new one.
	 */
	private ArrayList<ChatSessionModel> sessionList = new ArrayList<ChatSessionModel>();

	/**
	 * The next page to ask for. It goes back to 1 before a refresh and is raised only when a reply
	 * brings rows. After the first page arrives it is 2, so the next pull-up asks for page 2.
	 */
	private int page = 1;
	/**
	 * The message code for a reply. INIT, REFRESH and MORE are the request statuses that ride in
	 * arg1; CLEAR_SESSION is the message code for a delete reply.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	private static final int CLEAR_SESSION = 5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_hot_view, container, false);
			mPullRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.hot_pull_refresh_list);
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
			initPullRefreshListView();
			// The first load runs only when the view is created; after that, loads come from pulls
			// and from onResume.
			getData(INIT);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a chat: the latest message of each conversation may have changed.
		if (sessionList.size() > 0) {
			page = 1;
			getData(REFRESH);
		}
	}

	private void initPullRefreshListView() {
		initIndicator();

		mAdapter = new RecentMessageAdapter(mPullRefreshListView, this, sessionList);
		mPullRefreshListView.setAdapter(mAdapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}

	/**
	 * The handler does not keep the status, so it travels in arg1 of the reply message.
	 */
	private void getData(final int status) {
		if (status == INIT) {
			// The blocking progress dialog shows only on the first load, because pulls have their
			// own indicator. Every reply dismisses it, error or not.
			showProgress(mActivity);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		final RecentMessageHandler handler = new RecentMessageHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// The reply is moved onto the fragment's handler, with the status in arg1 and the
				// request object, which holds the data, in obj.
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, status, 0, handler));
			}
		}, status);
	}

	/**
	 * Called by the adapter from the reply of the delete request (off the UI thread): the row goes
	 * away only when the server deleted the conversation.
	 */
	public void clearSession(int position, BaseHandler handler) {
		getHandler().sendMessage(
				getHandler().obtainMessage(CLEAR_SESSION, position, 0, handler));
	}

	/**
	 * Looks again for unread conversations, updates the unread flag and tells the screens that show
	 * the unread dots.
	 */
	public void clearIcon() {
		boolean unread = false;
		for (ChatSessionModel item : sessionList) {
			// A conversation counts as unread when its last message was received and flag_receive
			// is "0". One match is enough to stop the loop.
			if ("receive".equalsIgnoreCase(item.type)
					&& "0".equalsIgnoreCase(item.flag_receive)) {
				unread = true;
				break;
			}
		}
		EZApplication.instance.has_msg = unread;
		// Only a MessageActivity host is told directly; other screens learn of it from the
		// broadcast below.
		if (mActivity instanceof MessageActivity) {
			((MessageActivity) mActivity).showChatUnread();
		}
		mActivity.sendBroadcast(new Intent(Constants.BROADCASTRECEIVER_NOTIFY));
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			dismissDialog();
			RecentMessageHandler handler = (RecentMessageHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<ChatSessionModel> list = handler.getRecentMessageList();
				// An empty page is treated by status. After MORE it only means there is no more,
				// so the list stays. After INIT or REFRESH it means there are no conversations, so
				// the list is emptied. In neither case does page go up.
				if (list.size() > 0) {
					page++;
					switch (msg.arg1) {
					case INIT:
					case REFRESH:
						sessionList.clear();
						sessionList.addAll(list);
						break;
					case MORE:
						sessionList.addAll(list);
						break;
					}
				} else if (msg.arg1 == MORE) {
					DialogUtils.showLongToast(mActivity, BaseHandler.TOAST_NOMORE_DATA);
				} else {
					sessionList.clear();
				}
				// The adapter is notified after every successful reply, including one that left
				// the list unchanged.
				mAdapter.notifyDataSetChanged();
			} else {
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
			}
			// The pull indicator is stopped on success and on error alike, or it would keep
			// spinning.
			mPullRefreshListView.onRefreshComplete();
			break;
		case CLEAR_SESSION:
			BaseHandler clearHandler = (BaseHandler) msg.obj;
			if (StringUtils.isEmpty(clearHandler.getErrorMsg())) {
				// The index comes from the adapter when the delete was asked for. One that is now
				// past the end of the list removes nothing, but the list is still redrawn and the
				// unread state worked out again.
				if (msg.arg1 < sessionList.size()) {
					sessionList.remove(msg.arg1);
				}
				mAdapter.notifyDataSetChanged();
				clearIcon();
			} else {
				DialogUtils.showLongToast(mActivity, clearHandler.getErrorMsg());
			}
			break;
		}
	}

}
