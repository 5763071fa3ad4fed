/*
 * Shows a pull-to-refresh list of "hot" items laid out in rows, loaded page by page from
 * HotHandler and cached as raw JSON in SharedPreferences. The first load shows any cached list at
 * once and then requests page 1. The handler's callback posts REQUEST_DATA to this fragment's
 * message handler. handlerMessage caches the JSON, and GetDataTask then groups items into rows and
 * replaces or appends them. A GestureDetector fed by MainActivity's touch listener turns vertical
 * drags into messages to the parent HomeFragment.
 */
package com.bravilin.ui.fragment.home;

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
import com.lz.social.data.SquareHot;
import com.lz.social.square.handler.HotHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.adapter.HotViewAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotFragment extends BaseFragment implements GestureDetector.OnGestureListener{
	
	/**
	 * Overwritten by every getInstance call, so it holds only the most recently created fragment.
	 */
	private static HotFragment instance;
	private Activity mActivity;
	private View mView;
	private PullToRefreshListView mPullRefreshListView;
	private HotViewAdapter mAdapter;
	/**
	 * Each inner list is one adapter row of one or two items, built by progressDataList. INIT and
	 * REFRESH replace the outer list, while MORE appends to it, and the adapter is pointed at the
	 * result through setDataChanged each time.
	 */
	private ArrayList<ArrayList<SquareHot>> mSquareHotList = new ArrayList<ArrayList<SquareHot>>();

	private static final int REQUEST_DATA = 1;
	private static final int NOMORE_DATA = -1;
	private static final int INIT = 2;
	private static final int REFRESH = 3;
	private static final int MORE = 4;
	/**
	 * The next page to request. It goes up by one only when a response brings a non-empty list,
	 * and a pull-down resets it to 1.
	 */
	private int page = 1;

	/**
	 * Each call builds a new fragment and wires in the parent whose header flags and handler
	 * onScroll uses.
	 */
	public static HotFragment getInstance(HomeFragment sFragment) {
		instance = new HotFragment();
		instance.sFragment = sFragment;
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener is created in onActivityCreated, so the null check skips registration until
		// that has run. onPause unregisters the same object, keeping touch forwarding limited to
		// the resumed state.
		if(getActivity() != null && listener != null)
			((MainActivity) mActivity).registerListener(listener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The detector and listener are built before super runs, so they exist by the time
		// onResume tries to register the listener.
		gestureDetector = new GestureDetector(mActivity, this); 
		listener = new MainActivity.MyOntouchListener() {

			@Override
			public void onTouchEvent(MotionEvent event) {
				gestureDetector.onTouchEvent(event);
			}
		};
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (listener != null && getActivity() != null)
			((MainActivity) mActivity).unRegisterListener(listener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and reused when the view is created again. The list, its
		// indicator and a new adapter over the retained rows are still rebuilt on every call.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_hot_view, container, false);
		}
		
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.hot_pull_refresh_list);	
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		initPullRefreshListView();
		
		// If rows survived from an earlier view, only a redraw is needed; otherwise this is a
		// first load.
		if(mSquareHotList.size() <= 0)
			getData(INIT);
		else
			mAdapter.notifyDataSetChanged();
		
		return mView;
	}

	/**
	 * Only INIT paints the cache first. The current page and the status go to HotHandler, and its
	 * callback posts the handler itself as the message object, so handlerMessage can read the
	 * result and the status from it.
	 */
	private void getData(int status) {
		if (status == INIT) {
			showCache();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		HotHandler handler = new HotHandler();
		handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));

			}
		}, status);
	}

	/**
	 * 在进行请求之前调用缓存的数据
	 */
	private void showCache() {
		// Any parse failure, such as a missing "list" array, is swallowed, so the list just stays
		// empty until the network result arrives.
		try {
			SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
			if (sp != null) {
				String cache = sp.getString("cachedata_hot", null);
				// This uses the same over-100-characters rule that handlerMessage applies before
				// writing the cache.
				if (cache != null && cache.trim().length() > 100) {
					List<SquareHot> squareHotList = new ArrayList<SquareHot>();
					JSONObject obj = new JSONObject(cache);
					JSONArray jsonArray = obj.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject tempObj = null;
						for (int i = 0; i < jsonArray.length(); i ++) {
							tempObj = jsonArray.getJSONObject(i);
							squareHotList.add(new SquareHot().JsonToObject(tempObj));
						}
					}

					if (squareHotList.size() > 0) {
						initProgress(squareHotList);
					}
				}
			}
		} catch (Throwable e) {
			
		}
	}

	private void initPullRefreshListView() {
		
		initIndicator();
		
		mAdapter = new HotViewAdapter(mActivity, mSquareHotList);
		mPullRefreshListView.setAdapter(mAdapter);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Page must be reset before getData so that the refresh asks for page 1. The
				// pull-up path leaves page unchanged and requests the next one.
				page = 1;
				getData(REFRESH);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(MORE);
			}
		});
	}
	
		
	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示
		
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}
	
	@Override
	public void handlerMessage(Message msg) {
		// An empty error message means success. On failure GetDataTask does not run, so this
		// branch has to end the pull animation itself.
		dismissDialog();
		switch (msg.what) {
		case REQUEST_DATA:
			HotHandler handler = (HotHandler) msg.obj;
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				setErrorBackground(mView, false);
				
				// 缓存请求的文字信息
				if (handler.getStatus() != MORE) {
					// Only INIT and REFRESH responses are cached, so the cache always holds a
					// first page and never an appended one.
					String json = handler.getJsontxt();
					if (json != null && json.trim().length() > 100) {
						SharedPreferences sp = mActivity.getSharedPreferences("cachedata", Context.MODE_PRIVATE);
						if (sp != null) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("cachedata_hot", json);
							editor.commit();
						}
					}
				}
				
				// Row grouping and list updates run on the main thread in onPostExecute, which then
				// redraws and ends the pull animation.
				new GetDataTask().execute(handler);
			} else {
				// 处理异常逻辑
				if (handler.getStatus() == INIT) {
					// The error background is shown only on the first load, where there is no list
					// to fall back on.
					setErrorBackground(mView, true);
				}
				
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		case NOMORE_DATA:
			DialogUtils.showLongToast(mActivity, "没有更多数据了!");
			break;
		default:
			break;
		}
	}
	
	private class GetDataTask extends AsyncTask<HotHandler, Void, HotHandler> {

		protected HotHandler doInBackground(HotHandler... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(HotHandler result) {
			doHandlerRequest(result);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	private void doHandlerRequest(HotHandler handler) {
		List<SquareHot> stList = handler.getSquareHotList();
		// An empty or null list leaves page unchanged. For MORE it posts NOMORE_DATA, which shows
		// a toast; for INIT or REFRESH nothing changes.
		if (stList != null && stList.size() > 0) {
			page++;
			switch (handler.getStatus()) {
			case INIT:
				initProgress(stList);
				break;
			case REFRESH:
				refreshProgress(stList);
				break;
			case MORE:
				moreProgress(stList);
				break;
			}
		} else {
			if(handler.getStatus() == MORE)
				getHandler().sendEmptyMessage(NOMORE_DATA);
		}
	}
	
	private void initProgress(List<SquareHot> stList) {
		// This is also called by showCache, so a later INIT network result replaces the cached
		// rows instead of adding to them.
		mSquareHotList = progressDataList(stList);
		mAdapter.setDataChanged(mSquareHotList);
	}

	private void refreshProgress(List<SquareHot> stList) {
		mSquareHotList = progressDataList(stList);
		mAdapter.setDataChanged(mSquareHotList);
	}

	private void moreProgress(List<SquareHot> stList) {
		// This appends new rows only. A single unpaired item left at the end of the earlier page
		// stays alone, because pairing restarts for each batch.
		mSquareHotList.addAll(progressDataList(stList));
		mAdapter.setDataChanged(mSquareHotList);
	}
	
	/**
	 * 把数据分成行：type 为 10 的单独一行，其余每两个一行
	 * 
	 * @param stList
	 *            数据列表
	 * @return
	 */
	private ArrayList<ArrayList<SquareHot>> progressDataList(List<SquareHot> stList) {
		// rowId points at a row holding one non-10 item that is waiting for a partner, and -1
		// means no row is open. Example: types [10, a, b, c, 10, d] give rows [10], [a, b], [c,
		// d], [10]. The open row for c survives the type-10 item, and d is added to it afterwards.
		ArrayList<ArrayList<SquareHot>> dataList = new ArrayList<ArrayList<SquareHot>>();

		int rowId = -1;
		ArrayList<SquareHot> rowList = null;
		for (SquareHot hot : stList) {
			if (hot.type == 10) {
				rowList = new ArrayList<SquareHot>();
				rowList.add(hot);
				dataList.add(rowList);
			} else {
				if (rowId >= 0) {
					dataList.get(rowId).add(hot);
					rowId = -1;
				} else {
					rowList = new ArrayList<SquareHot>();
					rowList.add(hot);
					dataList.add(rowList);
					// After the add this is the index of the new last row.
					rowId = dataList.indexOf(rowList);
				}
			}
		}

		return dataList;
	}
	
	/**  --------------- 以下为手势控制头部的显示和隐藏   ---------------**/
	private GestureDetector gestureDetector;
	private HomeFragment sFragment; //父Fragment
	private MainActivity.MyOntouchListener listener;
	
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceY from GestureDetector is the previous Y minus the current Y, so a positive
		// value means the finger moved up. Both branches act only when the parent's tabIndex is 1
		// and its isMoving flag is clear.
		if(sFragment == null || sFragment.isDetached()) return false;
		
		if(distanceY > 20 && !sFragment.isUP && !sFragment.isMoving && sFragment.tabIndex == 1){ // 手势隐藏头部
			// Setting isMoving first stops later scroll events from sending the message again
			// while it stays true.
			sFragment.isMoving = true;
			sFragment.getHandler().sendEmptyMessage(2);
			return true;
		}else if(distanceY < - 20 && sFragment.isUP && !sFragment.isMoving 
				&& mPullRefreshListView.isFirstItemVisible() && sFragment.tabIndex == 1){   // 手势显示头部
			sFragment.isMoving = true;
			sFragment.getHandler().sendEmptyMessage(3);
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
