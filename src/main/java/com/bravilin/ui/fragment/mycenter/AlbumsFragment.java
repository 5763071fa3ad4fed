/*
 * Shows a user's albums in a two-column grid that loads page by page. In onAttach the fragment
 * decides whether the uid belongs to the logged-in user. That choice sets the adapter's mode, and
 * for the user's own albums it registers with MainActivity to receive activity results. Replies to
 * requests are posted to the fragment's handler, and handlerMessage reads the request status back
 * from the handler object itself. A return from an album's screen reloads the first page through
 * onActivityResult.
 */
package com.bravilin.ui.fragment.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lz.social.data.MineUserVmookAlbum;
import com.lz.social.mine.adapter.MineSpecialAdapter;
import com.lz.social.mine.handler.MineSpecialHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑：一个用户的专辑，两列。自己的专辑（我的页面）可以新建、删除，点开后可改名、增删杂志。
 */
public class AlbumsFragment extends BaseFragment {

	private static final int REQUEST_DATA = 1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	/**
	 * fromWhere of MineSpecialAdapter: 3 = own albums (add cell, delete), otherwise read only.
	 */
	private static final int FROM_CENTER = 3;
	private static final int FROM_GUEST = 6;
	/**
	 * MineSpecialAdapter opens an album with request code 33, which MainActivity hands to the
	 * fragment registered under TAG_ALBUMS.
	 */
	private static final int REQUEST_ALBUM_DIALOG = 33;

	private Activity mActivity;
	private View mView;
	private PullToRefreshGridView mPullRefreshGridView;
	private MineSpecialAdapter mAdapter;
	/**
	 * Handed to the adapter at creation and only changed in place afterwards, so the grid always
	 * shows this list.
	 */
	private List<MineUserVmookAlbum> albumList = new ArrayList<MineUserVmookAlbum>();

	private String uid;
	private int page = 1;
	private boolean isFromCenter = false;
	private boolean isRegistered = false;

	/**
	 * The uid is stored both on the field and in the arguments, because after the fragment is
	 * recreated only the arguments are left, and onAttach reads them back.
	 */
	public static AlbumsFragment getInstance(String uid) {
		AlbumsFragment fragment = new AlbumsFragment();
		fragment.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		if (getArguments() != null) {
			uid = getArguments().getString("uid");
		}
		// The uid is compared with the logged-in user's id, so a guest page never gets the add
		// cell or delete.
		isFromCenter = HttpUtil.getInstance().isUserLoginId(uid);
		// Only own albums inside MainActivity register for results. isRegistered remembers that,
		// so onDetach unregisters exactly once, and its MainActivity cast only runs when that
		// registration happened.
		if (isFromCenter && activity instanceof MainActivity) {
			((MainActivity) activity).registerFragmentResult(MainActivity.TAG_ALBUMS, this);
			isRegistered = true;
		}
	}

	@Override
	public void onDetach() {
		if (isRegistered) {
			((MainActivity) mActivity).unregisterFragmentResult(MainActivity.TAG_ALBUMS);
			isRegistered = false;
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.special_view, container, false);
			mPullRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.special_list);
			mPullRefreshGridView.getRefreshableView().setNumColumns(2);
			mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
			initPullRefreshGridView();
			getData(INIT);
		}
		return mView;
	}

	private void initPullRefreshGridView() {
		initIndicator();
		mAdapter = new MineSpecialAdapter(mActivity, albumList, uid,
				isFromCenter ? FROM_CENTER : FROM_GUEST);
		mPullRefreshGridView.setAdapter(mAdapter);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				getData(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData(MORE);
			}
		});
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}

	private void getData(int status) {
		if (status == INIT) {
			showProgress(mActivity);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("userid", uid);
		final MineSpecialHandler handler = new MineSpecialHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// Unlike RecentChatFragment, no status is put in the message: handlerMessage reads
				// it back from handler.getStatus().
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_DATA:
			dismissDialog();
			MineSpecialHandler handler = (MineSpecialHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				List<MineUserVmookAlbum> list = handler.getMineVmookAlbumList();
				// page goes up only for a non-empty reply. An empty MORE brings the no-more toast;
				// an empty INIT or REFRESH still clears the grid below through clear() and addAll
				// of nothing.
				if (list.size() > 0) {
					page++;
				} else if (handler.getStatus() == MORE) {
					DialogUtils.showLongToast(mActivity, BaseHandler.TOAST_NOMORE_DATA);
				}
				switch (handler.getStatus()) {
				case INIT:
				case REFRESH:
					albumList.clear();
					albumList.addAll(list);
					// notifyMapRefresh is called only when the list is replaced, not when a page
					// is appended.
					mAdapter.notifyMapRefresh();
					break;
				case MORE:
					albumList.addAll(list);
					break;
				}
				// Rebuilds the adapter's table of the default album names in use.
				mAdapter.setDataChanged(albumList);
				mAdapter.notifyDataSetChanged();
			} else {
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
			}
			// The pull indicator is stopped on success and on error alike.
			mPullRefreshGridView.onRefreshComplete();
			break;
		}
	}

	/**
	 * Back from an album (renamed, magazines added or removed): the albums are loaded again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a view there is no grid or adapter yet, and onCreateView will load the first
		// page anyway, so the result is ignored.
		if (requestCode == REQUEST_ALBUM_DIALOG && mView != null) {
			page = 1;
			getData(REFRESH);
		}
	}
}
