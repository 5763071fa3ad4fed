/*
 * The message center screen. Three badge rows open the comment, like and new-fan notice lists, and
 * two tabs switch between the recent-chat fragment and a pull-to-refresh notice list. Each request
 * runs through a handler object whose callback posts a Message carrying that handler back to
 * handlerMessage, which reads the results. The unread counts are fetched on every onResume,
 * written to the shared EZApplication flags and broadcast. The notice list is paged by noticePage,
 * which advances only when a page brings items.
 */
package com.bravilin.ui.activity.message;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.EZApplication;
import com.lz.ezshare.AnimCommon;
import com.bravilin.BaseActivity;
import com.bravilin.Constants;
import com.bravilin.R;
import com.bravilin.data.message.MessageNoticeModel;
import com.bravilin.ui.adapter.message.MessageNoticeAdapter;
import com.bravilin.ui.fragment.message.RecentChatFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MessageNoticeHandler;
import com.bravilin.ui.handler.NotifyCountHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：新的评论、赞、新粉丝（各自的未读数），私信（最近对话）和通知两个标签。
 */
public class MessageActivity extends BaseActivity {

	/**
	 * REQUEST_* are Message.what codes for handlerMessage. INIT, REFRESH and MORE are request
	 * statuses passed to the handler and read back with getStatus, so the two groups are compared
	 * in different places.
	 */
	private static final int REQUEST_COUNTS = 1;
	private static final int REQUEST_NOTICE = 2;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;

	private static final int TAB_CHAT = 1;
	private static final int TAB_NOTICE = 2;

	private Resources res;
	private TextView m_comment_count;
	private TextView m_like_count;
	private TextView m_fans_count;
	private Button m_btn_chat;
	private Button m_btn_notice;
	private View m_line_chat;
	private View m_line_notice;
	private View m_chat_unread;
	private View m_message_content;

	private RecentChatFragment chatFragment;

	private PullToRefreshListView mNoticeListView;
	private MessageNoticeAdapter mNoticeAdapter;
	/**
	 * The same list object is given to MessageNoticeAdapter, so handlerMessage changes it in place
	 * and then notifies the adapter.
	 */
	private ArrayList<MessageNoticeModel> noticeList = new ArrayList<MessageNoticeModel>();
	/**
	 * Next page to request: it starts at 1, is reset to 1 by pull-down and advances after each
	 * non-empty reply.
	 */
	private int noticePage = 1;
	/**
	 * Set when the notice tab is first opened, so later tab switches do not reload the list.
	 */
	private boolean noticeLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		res = getResources();
		// initView must run first, because setTabSelection colors the views it looks up.
		initView();
		setTabSelection(TAB_CHAT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The notice screens clear their counts on the server, so the counts are asked again on
		// every return.
		getCounts();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.scr_message_title);
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.layout_comment).setOnClickListener(clickListener);
		findViewById(R.id.layout_like).setOnClickListener(clickListener);
		findViewById(R.id.layout_fans).setOnClickListener(clickListener);

		m_comment_count = (TextView) findViewById(R.id.comment_count);
		m_like_count = (TextView) findViewById(R.id.like_count);
		m_fans_count = (TextView) findViewById(R.id.fans_count);

		m_btn_chat = (Button) findViewById(R.id.btn_chat);
		m_btn_notice = (Button) findViewById(R.id.btn_notice);
		m_line_chat = findViewById(R.id.line_chat);
		m_line_notice = findViewById(R.id.line_notice);
		m_chat_unread = findViewById(R.id.chat_unread);
		m_message_content = findViewById(R.id.message_content);
		m_btn_chat.setOnClickListener(clickListener);
		m_btn_notice.setOnClickListener(clickListener);

		mNoticeListView = (PullToRefreshListView) findViewById(R.id.message_notice_list);
		initNoticeList();
		// Shows the chat dot from the app-wide flag before fresh counts arrive.
		showChatUnread();
	}

	private void initNoticeList() {
		ILoadingLayout startLabels = mNoticeListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = mNoticeListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");

		mNoticeAdapter = new MessageNoticeAdapter(this, noticeList);
		mNoticeListView.setAdapter(mNoticeAdapter);
		mNoticeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts again from page 1, and the reply then replaces the list.
				noticePage = 1;
				getNotices(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for noticePage as it stands, which is one past the last page that
				// returned items.
				getNotices(MORE);
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.layout_comment:
				startNotifyList(NotifyNewCommentActivity.class);
				break;
			case R.id.layout_like:
				startNotifyList(NotifyNewLikeActivity.class);
				break;
			case R.id.layout_fans:
				startNotifyList(NotifyNewFriendActivity.class);
				break;
			case R.id.btn_chat:
				setTabSelection(TAB_CHAT);
				break;
			case R.id.btn_notice:
				setTabSelection(TAB_NOTICE);
				break;
			}
		}
	};

	private void startNotifyList(Class<?> notifyActivity) {
		startActivity(new Intent(this, notifyActivity));
		// Passes the in-from-right and out-to-left animations to AnimCommon right after the screen
		// is started.
		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * The chat tab holds RecentChatFragment, made on first use; the notice tab loads its list on
	 * first use.
	 */
	private void setTabSelection(int index) {
		// Both tabs are reset to the unselected colors first, then the chosen one is highlighted.
		m_btn_chat.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_btn_notice.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_line_chat.setBackgroundColor(res.getColor(R.color.white));
		m_line_notice.setBackgroundColor(res.getColor(R.color.white));
		switch (index) {
		case TAB_CHAT:
			m_btn_chat.setTextColor(res.getColor(R.color.square_tab_selected));
			m_line_chat.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			mNoticeListView.setVisibility(View.GONE);
			m_message_content.setVisibility(View.VISIBLE);
			// The fragment is added only once and never removed; later visits only make its
			// container visible again.
			if (chatFragment == null) {
				chatFragment = new RecentChatFragment();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.message_content, chatFragment).commit();
			}
			break;
		case TAB_NOTICE:
			m_btn_notice.setTextColor(res.getColor(R.color.square_tab_selected));
			m_line_notice.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			m_message_content.setVisibility(View.GONE);
			mNoticeListView.setVisibility(View.VISIBLE);
			if (!noticeLoaded) {
				// Flagged before the request, so a second tap does not start another load, even if
				// this one fails.
				noticeLoaded = true;
				getNotices(INIT);
			}
			break;
		}
	}

	/**
	 * Shows the dot on the chat tab while there are unread private messages.
	 */
	public void showChatUnread() {
		// Reads has_msg, which handlerMessage sets from the private-message count.
		m_chat_unread.setVisibility(EZApplication.instance.has_msg ? View.VISIBLE : View.GONE);
	}

	private void getCounts() {
		final NotifyCountHandler handler = new NotifyCountHandler();
		handler.request(this, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// Carries the handler itself as msg.obj so handlerMessage can read its counts.
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_COUNTS, handler));
			}
		});
	}

	private void getNotices(int status) {
		// Only the first load shows the progress dialog; refresh and more rely on the pull
		// indicator.
		if (status == INIT) {
			showProgress();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", noticePage);
		final MessageNoticeHandler handler = new MessageNoticeHandler();
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_NOTICE, handler));
			}
		}, status);
	}

	private void showCount(TextView view, int count) {
		// A zero or negative count hides the badge instead of showing it.
		if (count > 0) {
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_COUNTS: {
			NotifyCountHandler handler = (NotifyCountHandler) msg.obj;
			// An error leaves the badges, flags and chat dot as they were.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				showCount(m_comment_count, handler.getCommentsCount());
				showCount(m_like_count, handler.getLikesCount());
				showCount(m_fans_count, handler.getFansCount());
				EZApplication.instance.has_msg = handler.getMessagesCount() > 0;
				// True when any of the three counts is positive; for example, 0 comments, 2 likes
				// and 0 fans give true.
				EZApplication.instance.has_notify = handler.getCommentsCount()
						+ handler.getLikesCount() + handler.getFansCount() > 0;
				showChatUnread();
				// 通知主界面更新未读标记
				sendBroadcast(new Intent(Constants.BROADCASTRECEIVER_NOTIFY));
			}
			break;
		}
		case REQUEST_NOTICE: {
			// Called for every status, not only INIT.
			dismissDialog();
			MessageNoticeHandler handler = (MessageNoticeHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MessageNoticeModel> list = handler.getMessageNoticeModelList();
				if (list.size() > 0) {
					// The page advances only on a non-empty reply. For example, when page 1 loads,
					// noticePage becomes 2; if page 2 comes back empty, it stays 2 and the next
					// pull-up asks for 2 again.
					noticePage++;
					// INIT and REFRESH replace the list; MORE appends to it.
					if (handler.getStatus() != MORE) {
						noticeList.clear();
					}
					noticeList.addAll(list);
					mNoticeAdapter.notifyDataSetChanged();
				} else if (handler.getStatus() == MORE) {
					DialogUtils.showLongToast(this, BaseHandler.TOAST_NOMORE_DATA);
				}
			} else {
				DialogUtils.showLongToast(this, handler.getErrorMsg());
			}
			// Always called, whether the reply succeeded, came back empty or failed, so the pull
			// header or footer stops its refreshing state.
			mNoticeListView.onRefreshComplete();
			break;
		}
		}
	}
}
