/*
 * Loads a user's magazine list page by page through MineMagazineHandler and shows it in a
 * pull-to-refresh list. A request starts in onAttach with status INIT, on pull-down with REFRESH
 * (page reset to 1) and on pull-up with MORE. Each response comes back as a REQUEST_DATA message;
 * handlerMessage either toasts the error or runs GetDataTask, which applies the result through
 * doHandlerRequest on the UI thread. INIT and REFRESH responses are cached in SharedPreferences
 * per uid, and the cache is shown first on INIT. Only instances built with a CenterFragment
 * register a touch listener with MainActivity, whose vertical scrolls post messages 4 or 5 to that
 * CenterFragment.
 */
package com.bravilin.ui.fragment.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.data.MineUserVmook;
import com.lz.social.mine.adapter.MineMagazineAdapter;
import com.lz.social.mine.handler.MineMagazineHandler;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineFragment extends BaseFragment implements GestureDetector.OnGestureListener {

	/**
	 * REQUEST_DATA and NOMORE_DATA are message codes for handlerMessage, while INIT, REFRESH and
	 * MORE are request statuses that the handler carries and doHandlerRequest reads back through
	 * getStatus().
	 */
	private final static int REQUEST_DATA = 1;
	private final static int INIT = 2;
	private final static int REFRESH = 3;
	private final static int MORE = 4;
	private final static int NOMORE_DATA = -1;

	private PullToRefreshListView mPullRefreshListView;
	private MineMagazineAdapter mAdapter;
	private List<MineUserVmook> mVmookList = new ArrayList<MineUserVmook>();
	private Activity mActivity;
	private View mView;

	private String uid;
	/**
	 * Next page to request: set back to 1 before each refresh and incremented after every response
	 * whose list is non-null, so after INIT loads page 1 the first MORE asks for page 2.
	 */
	private int page=1;
	private int fromWhere=1;
	/**
	 * Overwritten by every call to either factory, so it holds only the most recently created
	 * fragment.
	 */
	private static MagazineFragment instance;
	private CenterFragment cFragment;
	/**
	 * Static flag that another screen can set; the next onResume of a CenterFragment-built
	 * instance with fromWhere 1 clears it and reloads page 1, and onAttach also clears it.
	 */
	public static boolean refreshData=false;

	/**
	 * Keeps uid and fromWhere both in fields and in the arguments, so onAttach can restore them
	 * when the system recreates the fragment from its arguments.
	 */
	public static MagazineFragment getInstance(String uid, int fromWhere) {
		instance = new MagazineFragment();
		instance.uid = uid;
		instance.fromWhere = fromWhere;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putInt("fromWhere", fromWhere);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Sets no arguments, so uid is taken in onAttach from the logged-in user in HttpUtil; a
	 * non-null cFragment also turns on the cache display and gesture handling.
	 */
	public static MagazineFragment getInstance(CenterFragment cFragment) {
		instance = new MagazineFragment();
		instance.cFragment = cFragment;
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		if (getArguments() != null) {
			uid = getArguments().getString("uid");
			fromWhere = getArguments().getInt("fromWhere", 1);
		}
		refreshData=false;
		// When built for CenterFragment, the logged-in user's uid replaces any uid from the
		// arguments.
		if (cFragment != null && HttpUtil.getInstance().USERINFO != null) {
			uid = (String) HttpUtil.getInstance().USERINFO.get("uid");
		}
		// The first request is sent before any view exists; its result reaches the list only later
		// through the message handler.
		getData(INIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused on later onCreateView calls, but the list setup
		// below runs each time and builds a new adapter over the current mVmookList.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_hot_view, null);
		}
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.hot_pull_refresh_list);
		// The two true flags pause image loading while the list is scrolled and while it flings.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		initPullRefreshListView();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The detector is built only for CenterFragment instances, because onScroll reads
		// cFragment fields without a null check.
		if (cFragment != null) {
			// 触屏监听
			gestureDetector = new GestureDetector(mActivity, this);
			listener = new MainActivity.MyOntouchListener() {
				@Override
				public void onTouchEvent(MotionEvent event) {
					gestureDetector.onTouchEvent(event);
				}
			};
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the registration made in onResume, so the activity stops forwarding touches while
		// this fragment is paused.
		if (listener != null && cFragment != null && getActivity() != null) {
			((MainActivity) mActivity).unRegisterListener(listener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			if (listener != null && cFragment != null) {
				// 注册自定义触摸事件
				((MainActivity) mActivity).registerListener(listener);
			}
			if (refreshData && fromWhere == 1 && cFragment != null) {
				refreshData=false;
				page=1;
				getData(REFRESH);
			}
		}
	}

	/**
	 * A progress dialog is shown only for INIT; page and uid are read when the call is made, and
	 * status is passed to the handler so the response can be sorted in doHandlerRequest.
	 */
	private void getData(final int status) {
		if (status == INIT) {
			showProgress(mActivity);
			if (cFragment != null) {
				// Cached data fills the list at once while the network request is still running.
				showCache();
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putString("userid", uid);
		final MineMagazineHandler handler = new MineMagazineHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		}, status);
	}

	/**
	 * The cached text is parsed only if it is longer than 100 characters after trimming, the same
	 * threshold used when it is written; any parse or read error is swallowed and the cache is
	 * skipped.
	 */
	private void showCache() {
		try {
			SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
			if (sp != null) {
				String cache = sp.getString("cachedata_magazine_" + uid, null);
				if (cache != null && cache.trim().length() > 100) {
					List<MineUserVmook> mineUserVmookList = new ArrayList<MineUserVmook>();
					JSONObject json = new JSONObject(cache);
					JSONArray jsonArray = json.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsObj = jsonArray.getJSONObject(i);
							mineUserVmookList.add(new MineUserVmook().JsonToObject(jsObj));
						}
					}
					if (mineUserVmookList.size() > 0) {
						initProgress(mineUserVmookList);
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	private void initPullRefreshListView() {
		initIndicator();
		mAdapter = new MineMagazineAdapter(mActivity, mVmookList, fromWhere);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down starts again from page 1, whereas pull-up keeps the page already
				// advanced by the last successful response.
				page=1;
				getData(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(MORE);
			}
		});
	}

	/**
	 * 设置刷新指示器
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("加载更多中...");
		endLabels.setReleaseLabel("松开刷新...");
	}

	@Override
	public void handlerMessage(Message msg) {
		// Runs for every message, which closes the progress dialog opened for INIT.
		dismissDialog();
		switch (msg.what) {
		case NOMORE_DATA:
			DialogUtils.showLongToast(mActivity, "没有更多数据了!");
			break;
		case REQUEST_DATA:
			MineMagazineHandler handler = (MineMagazineHandler) msg.obj;
			if (!StringUtils.isEmpty(handler.getErrorMsg())) {
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
				// On error GetDataTask does not run, so the pull indicator has to be stopped here.
				mPullRefreshListView.onRefreshComplete();
			} else {
				new GetDataTask().execute(handler);
			}
			break;
		default:
			break;
		}
	}

	private class GetDataTask extends AsyncTask<MineMagazineHandler, Void, MineMagazineHandler> {
		@Override
		protected MineMagazineHandler doInBackground(MineMagazineHandler... params) {
			// The list, page and cache are updated in onPostExecute on the UI thread, right
			// before the list is notified.
			return params[0];
		}

		@Override
		protected void onPostExecute(MineMagazineHandler result) {
			doHandlerRequest(result);
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyMapRefresh();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * A non-null list advances page even when it is empty; a null list posts NOMORE_DATA only for
	 * MORE and changes nothing for INIT or REFRESH.
	 */
	private void doHandlerRequest(MineMagazineHandler handler) {
		List<MineUserVmook> stList = handler.getMineVmookList();
		if (stList != null) {
			page++;
			switch (handler.getStatus()) {
			case INIT:
				String json = handler.getJsontxt();
				// Responses of at most 100 trimmed characters are not cached; longer ones are
				// written under cachedata_magazine_ plus uid, and commit writes synchronously.
				if (json != null && json.trim().length() > 100) {
					SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
					if (sp != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("cachedata_magazine_" + uid, json);
						editor.commit();
					}
				}
				initProgress(stList);
				break;
			case MORE:
				if (stList.size() > 0) moreProgress(stList);
				break;
			case REFRESH:
				// The list is replaced first, then the raw JSON is cached under the same rule as
				// INIT.
				refreshProgress(stList);
				String json2 = handler.getJsontxt();
				if (json2 != null && json2.trim().length() > 100) {
					SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
					if (sp != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("cachedata_magazine_" + uid, json2);
						editor.commit();
					}
				}
				break;
			default:
				break;
			}
		} else if (handler.getStatus() == MORE) {
			getHandler().sendEmptyMessage(NOMORE_DATA);
		}
	}

	private void initProgress(List<MineUserVmook> stList) {
		// The list reference itself is replaced, so a later moreProgress appends into the list
		// object that the handler returned.
		mVmookList = stList;
		mAdapter.setDataChanged(mVmookList);
	}

	private void refreshProgress(List<MineUserVmook> stList) {
		mVmookList = stList;
		mAdapter.setDataChanged(mVmookList);
	}

	private void moreProgress(List<MineUserVmook> stList) {
		// Appends in place and hands the same list back to the adapter.
		mVmookList.addAll(stList);
		mAdapter.setDataChanged(mVmookList);
	}

	// ////////////////////////////// 滑动监听 ////////////////////////////////////////
	private GestureDetector gestureDetector; // 手势处理
	private MainActivity.MyOntouchListener listener; // 触屏事件回调

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// GestureDetector gives distanceY as the previous Y minus the current Y, so more than 20
		// is an upward finger move and less than -20 a downward one. Upward sends 4 only while the
		// header is not up; downward sends 5 only when it is up and the first list item is
		// visible. Both also need tabIndex 1 and no move in progress. isMoving is set before
		// sending so further scrolls post nothing while it stays true, and returning true consumes
		// the scroll.
		if (distanceY > 20 && !cFragment.isUP && !cFragment.isMoving && cFragment.tabIndex == 1) {
			cFragment.isMoving = true;
			cFragment.getHandler().sendEmptyMessage(4);
			return true;
		} else if (distanceY < -20 && cFragment.isUP && !cFragment.isMoving
				&& mPullRefreshListView.isFirstItemVisible() && cFragment.tabIndex == 1) {
			cFragment.isMoving = true;
			cFragment.getHandler().sendEmptyMessage(5);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
