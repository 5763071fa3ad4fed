/*
 * Shows the detail page for one activity whose id comes from the launching intent: header text and
 * images, plus a grid of magazines split into a hottest tab and a newest tab inside a
 * pull-to-refresh scroll view. Network requests finish through callbacks that post messages to
 * this activity's handler, and handlerMessage routes them: the detail result goes to showData, and
 * paging results go to GetDataTask, which merges them on the UI thread. hotestSelected decides
 * which list and which page counter getMagazineList, getPageData and doHandlerRequest use, so
 * every paging step depends on it. Pull-to-refresh listeners are only installed once the detail
 * has loaded and filled both lists.
 */
package com.bravilin.ui.activity.huodong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lz.EZApplication;
import com.lz.ezshare.AnimCommon;
import com.lz.social.data.ActivityDetail;
import com.lz.social.data.ActivityMagazine;
import com.lz.social.square.MGridView;
import com.lz.social.square.handler.ActivityMoreHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.mine.BusinessActivity;
import com.bravilin.ui.activity.setting.SimpleWebView;
import com.bravilin.ui.adapter.huodong.HuoDongAdapter;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.HuoDongHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class HuoDongDetailActivity extends BaseActivity {

	/**
	 * Status codes handed to the paging request and read back through getStatus() in
	 * doHandlerRequest: REFRESH replaces the tab's list, MORE appends to it.
	 */
	private final static int MORE = 4;
	private final static int REFRESH = 3;
	
	/**
	 * Message codes for handlerMessage, chained so they stay distinct: 10001, 10002 and 10003.
	 */
	private final static int REQUEST_MAGAZINE = 10001;
	private final static int REQUEST_DATA = REQUEST_MAGAZINE + 1;
	private final static int MOVE_HEADER = REQUEST_DATA + 1;
	
	private String activityid;

	private TextView name, subject, date, partake, awards, total;
	private RelativeLayout hottest;
	private RelativeLayout newest;
	private RoundAngleImageView image_view_logo;
	private ImageView image_view;
	private Button join;
	
	private MGridView mGridView;
	private HuoDongAdapter mAdapter;
	private DisplayImageOptions options;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Next page number to request for each tab. Both start at 1, showData raises them to 2, and
	 * every non-empty page raises the requesting tab's counter by one.
	 */
	private int hotPage = 1, newPage = 1;
	/**
	 * True while the hottest tab is shown, which is the default, so the grid starts bound to
	 * hotMagazine.
	 */
	private boolean hotestSelected = true;
	
	/**
	 * Strips under the two tabs. The click handler colours the selected tab's strip and paints the
	 * other one white.
	 */
	private View view1, view2;
	private List<ActivityMagazine> hotMagazine = new ArrayList<ActivityMagazine>();
	private List<ActivityMagazine> newMagazine = new ArrayList<ActivityMagazine>();
	private ActivityDetail activityDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_huodong_detail);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// With no extras, no views are looked up and no request is made; the activity shows a
		// toast and finishes.
		if(getIntent() != null && getIntent().getExtras() != null) {
			activityid = getIntent().getExtras().getString("activityid");
			
			findViewById(R.id.btn_back).setOnClickListener(click);
			join = (Button)findViewById(R.id.join);
			join.setOnClickListener(click);
			image_view_logo = (RoundAngleImageView)findViewById(R.id.image_logo);
			image_view = (ImageView)findViewById(R.id.image_view);
			
			name = (TextView)findViewById(R.id.name);
			subject = (TextView)findViewById(R.id.subject);
			date = (TextView)findViewById(R.id.date);
			partake = (TextView)findViewById(R.id.partake);
			awards = (TextView)findViewById(R.id.awards);
			total = (TextView)findViewById(R.id.total);
			hottest = (RelativeLayout)findViewById(R.id.rl_hottest);
			hottest.setOnClickListener(click);
			newest = (RelativeLayout)findViewById(R.id.rl_newest);
			newest.setOnClickListener(click);
		
			mGridView = (MGridView)findViewById(R.id.magazine_list);
			mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.activity_scrollview);
			
			view1 = findViewById(R.id.view1);
			view2 = findViewById(R.id.view2);
			
			// hotestSelected is still true here, so the adapter starts with the empty hotMagazine
			// list until showData supplies the real lists.
			List<ActivityMagazine> magazineList = getMagazineList();
			mAdapter = new HuoDongAdapter(this, magazineList);
			mGridView.setAdapter(mAdapter);
			
			// Loads the detail asynchronously. The result comes back as a REQUEST_DATA message.
			getData();
		}
		else {
			DialogUtils.showShortToast(this, "没有必须参数");
			this.finish();
		}
		
	}

	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;

			case R.id.join:  //参加活动
				// Taps are ignored until the detail has loaded. Users who are not logged in are
				// sent to login instead.
				if(activityDetail != null) {
					if (!HttpUtil.getInstance().ISLOGIN) {
						moveToLogin();
						return;
					}
					if(activityDetail != null && !StringUtils.isEmpty(activityDetail.weburl)) {
						Intent intent = new Intent(HuoDongDetailActivity.this, SimpleWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("weburl", getWebURL(activityDetail.weburl));
						bundle.putString("title", activityDetail.subject);
						intent.putExtras(bundle);
						startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					}
					else {
						// With no web URL, the activity id is stored on the application object, a
						// message is posted to MainActivity's handler, and this screen closes.
						EZApplication.aid = activityid;
						MainActivity.instance.getHandler().sendMessage(MainActivity.instance.getHandler().obtainMessage(10, 3, -1));
						finish();
					}
				}
				
				break;

			// Switching tabs only rebinds the adapter to that tab's list and does not request
			// anything. A later pull acts on the newly selected tab.
			case R.id.rl_hottest: //最热杂志
				hotestSelected = true;
				hottest.setSelected(true);
				newest.setSelected(false);
				view1.setBackgroundColor(Color.parseColor("#fd2144"));
				view2.setBackgroundColor(Color.parseColor("#ffffff"));
				mAdapter.updateMagazineList(hotMagazine);
				mAdapter.notifyDataSetChanged();
				break;

			case R.id.rl_newest: //最新杂志
				hotestSelected = false;
				hottest.setSelected(false);
				newest.setSelected(true);
				view1.setBackgroundColor(Color.parseColor("#ffffff"));
				view2.setBackgroundColor(Color.parseColor("#fd2144"));
				mAdapter.updateMagazineList(newMagazine);
				mAdapter.notifyDataSetChanged();
				break;
				
			case R.id.image_logo:  //获取商家信息
				Intent gintent = new Intent();
				gintent.setClass(HuoDongDetailActivity.this, BusinessActivity.class);
				gintent.putExtra("attentionUid", activityDetail.qiyeid );
				startActivity(gintent); 
				break;
				
			case R.id.image_view:
				Intent prvintent = new Intent(HuoDongDetailActivity.this, WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", activityDetail.mid);
				bundle.putInt("type", 1);
				prvintent.putExtras(bundle);
				startActivity(prvintent);
				break;
			}
		}
	};
	/**
	 * Adds uid, aid and device to the URL, using "&" if the URL already has a "?" after position 0
	 * and "?" otherwise. For example, "a/b?x=1" becomes "a/b?x=1&uid=…&aid=…&device=30".
	 */
	private String getWebURL(String weburl) {
		return (weburl.indexOf("?") > 0) ? (weburl + "&uid=" + HttpUtil.getInstance().getLoginUserId() + 
								"&aid=" + activityid + "&device=30") : ((weburl + "?uid=" + 
								HttpUtil.getInstance().getLoginUserId() + "&aid=" + activityid + "&device=30"));
	}
	
	/**
	 * Closes the screen with a slide-back animation. Both the back button and the hardware back
	 * key use it.
	 */
	private void back() {
		this.finish();
		overridePendingTransition(com.bravilin.R.anim.in_from_left, com.bravilin.R.anim.out_to_right);
	}
	
	private void getData() {
		Bundle bundle = new Bundle();
		bundle.putString("activityid", activityid);
		final HuoDongHandler handler = new HuoDongHandler();
		handler.request(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// Hands the finished handler to the UI-thread message loop as REQUEST_DATA, where
				// its error message is checked before the detail is read.
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		});
	}
	
	/**
	 * Requests the selected tab's page number from the hot or new endpoint, depending on the
	 * selected tab. The status comes back through the handler to choose between replace and
	 * append.
	 */
	private void getPageData(int status) {
		Bundle bundle = new Bundle();
		bundle.putInt("page", hotestSelected ? hotPage : newPage);
		bundle.putString("activityid", activityid);
		final ActivityMoreHandler handler = new ActivityMoreHandler();
		// The tab is passed as arg1 (1 for hot, 0 for new), so the response is merged into the
		// list that made the request even if the user switches tabs while it is in flight.
		final int tab = hotestSelected ? 1 : 0;
		if(hotestSelected) {
			handler.requestHotest(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					getHandler().sendMessage(getHandler().obtainMessage(REQUEST_MAGAZINE, tab, 0, handler));
				}
			}, status);
		}
		else {
			handler.requestNewest(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					getHandler().sendMessage(getHandler().obtainMessage(REQUEST_MAGAZINE, tab, 0, handler));
				}
			}, status);
		}
		
	}
	
	/**
	 * Runs once, from showData, so pulling does nothing before the detail has loaded.
	 */
	private void initPullRefreshScrollView() {
		initIndicator();
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				if (hotestSelected) hotPage = 1; else newPage = 1;
				// After the reset, a non-empty reply replaces the list and doHandlerRequest moves
				// the page to 2.
				getPageData(REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Asks for the tab's current page counter. If that page comes back empty, the
				// counter stays the same.
				getPageData(MORE);
			}
			
		});

		mAdapter.notifyDataSetChanged();
	}
	
	private void initIndicator() {

		// Sets the labels shown while pulling down, while refreshing and when release will trigger
		// a refresh.
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		// A second set of labels for pull-up and loading more, taken from the same proxy call.
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, false);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
		
	}
	
	/**
	 * Runs the paging result through a background thread, then rebinds the adapter on the UI
	 * thread. onPostExecute merges into the list of the tab that made the request, then shows the
	 * list of the tab selected now.
	 */
	private class GetDataTask extends AsyncTask<ActivityMoreHandler, Void, ActivityMoreHandler> {
		private final boolean requestHot;

		GetDataTask(boolean requestHot) {
			this.requestHot = requestHot;
		}

		@Override
		protected ActivityMoreHandler doInBackground(ActivityMoreHandler... params) {
			// No work is done off the UI thread here. The task only defers the merge in
			// onPostExecute to a later point on the UI thread.
			return params[0];
		}

		@Override
		protected void onPostExecute(ActivityMoreHandler result) {
			// doHandlerRequest and getMagazineList read hotestSelected, so it is switched to the
			// requesting tab for the merge and then restored. This way the page counter and list
			// of the right tab change, and the visible list stays on the current tab.
			boolean selected = hotestSelected;
			hotestSelected = requestHot;
			doHandlerRequest(result);
			hotestSelected = selected;
			// Rebinds to the tab selected now, which may differ from the tab that was just
			// updated.
			List<ActivityMagazine> masList = getMagazineList();
			mAdapter.updateMagazineList(masList);
			mAdapter.notifyDataSetChanged();
			// Ends the pull animation whether or not the page added anything.
			mPullRefreshScrollView.onRefreshComplete();
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_MAGAZINE:
			ActivityMoreHandler moreHandler = (ActivityMoreHandler) msg.obj;
			// An empty error message means success. On failure a toast is shown and the pull
			// indicator is stopped here, because no GetDataTask runs.
			if (StringUtils.isEmpty(moreHandler.getErrorMsg())) {
				new GetDataTask(msg.arg1 == 1).execute(moreHandler);
			} else {
				DialogUtils.showLongToast(this, moreHandler.getErrorMsg());
				mPullRefreshScrollView.onRefreshComplete();
			}
			// Each response, successful or not, scrolls the view back to the top.
			getHandler().sendEmptyMessage(MOVE_HEADER);
			break;
			
		case REQUEST_DATA:
			HuoDongHandler dataHandler = (HuoDongHandler) msg.obj;
			if (StringUtils.isEmpty(dataHandler.getErrorMsg())) {
				// A null detail is handled inside showData, which closes the screen.
				activityDetail = dataHandler.getActivityDetail();
				showData();
			}
			else {
				DialogUtils.showLongToast(this, dataHandler.getErrorMsg());
			}
			getHandler().sendEmptyMessage(MOVE_HEADER);
			break;

		case MOVE_HEADER:
			mPullRefreshScrollView.scrollTo(0, 0);
			break;
		}
	}
	
	/**
	 * Merges one page into the list currently selected by getMagazineList(). An empty or null page
	 * leaves the list and its page untouched, so pulling up again asks for the same page number.
	 */
	private void doHandlerRequest(ActivityMoreHandler handler) {
		List<ActivityMagazine> stList = handler.getMagazineList();
		if (stList == null || stList.size() <= 0) {
			return;
		}
		 
		// The counter is raised before the switch, so any non-empty page advances it, including a
		// status that matches neither case.
		if (hotestSelected) hotPage++; else newPage++;
		switch (handler.getStatus()) {
		case REFRESH:
			refreshProgress(stList);
			break;
			
		case MORE:
			moreProgress(stList);
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Fills the header views and both tab lists from activityDetail, then turns on pulling. It is
	 * reached only after a successful REQUEST_DATA.
	 */
	private void showData() {
		if(activityDetail == null) {
			DialogUtils.showShortToast(this, "数据获取异常");
			finish();
		}
		else {
			name.setText(activityDetail.qiye);
			
			String subtx = String.format("活动主题: %1$s", activityDetail.subject);
			SpannableStringBuilder style = new SpannableStringBuilder(subtx);  
			// Characters 0 to 5 are the four-character label plus its colon. They are set bold,
			// and the value after the space keeps the normal style.
			style.setSpan(new StyleSpan(Typeface.BOLD), 0,5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			subject.setText(style);  
			
			String datecom = String.format("活动时间: %1$s", activityDetail.date);
			SpannableStringBuilder style1 = new SpannableStringBuilder(datecom);  
			style1.setSpan(new StyleSpan(Typeface.BOLD), 0,5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			date.setText(style1);  
			
			String partakecom = String.format("参与方式: %1$s", activityDetail.partake);
			SpannableStringBuilder style2 = new SpannableStringBuilder(partakecom);  
			style2.setSpan(new StyleSpan(Typeface.BOLD), 0,5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Colours the first occurrence of tag in red. If tag is not found, the span is empty
			// at index 0, so nothing changes colour.
			int index_part = partakecom.indexOf(activityDetail.tag);
			if(index_part == -1) {
				index_part = 0;
				style2.setSpan(new ForegroundColorSpan(Color.RED), index_part, index_part, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			}
			else {
				style2.setSpan(new ForegroundColorSpan(Color.RED), index_part, index_part + activityDetail.tag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			}
			partake.setText(style2);
			
			String awardscom = String.format("奖项设置: %1$s", activityDetail.awards);
			SpannableStringBuilder style3 = new SpannableStringBuilder(awardscom);  
			style3.setSpan(new StyleSpan(Typeface.BOLD), 0,5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			awards.setText(style3);  
			
			String totalcom = String.format("已有%1$s人参与, 今日新增%2$s人", activityDetail.total, activityDetail.today);
			// index[1] searches for the two-character prefix plus today's count, so today's digits
			// are not matched inside total; adding 2 skips that prefix. For total "12" and today
			// "3", "12" spans 2–4 and "3" spans 13–14.
			int[] index ={totalcom.indexOf(activityDetail.total), totalcom.indexOf("新增" + activityDetail.today)};
							
			SpannableStringBuilder style4 = new SpannableStringBuilder(totalcom);  
			style4.setSpan(new ForegroundColorSpan(Color.RED), index[0], index[0] + activityDetail.total.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			style4.setSpan(new ForegroundColorSpan(Color.RED), (index[1] + 2), (index[1] + 2 + activityDetail.today.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			total.setText(style4);
			
			//这里开始是顶部图像处理
			ImageLoader.getInstance().displayImage(activityDetail.background, image_view, options);
			// Click listeners for the images are attached only here, after activityDetail is set,
			// so the click handler can read its fields.
			image_view.setOnClickListener(click);
			
			ImageLoader.getInstance().displayImage(activityDetail.cover, image_view_logo, options);
			image_view_logo.setOnClickListener(click);
			
			// From here on, the tab lists are the detail's own list objects. Refresh and more then
			// change these objects in place.
			hotMagazine = activityDetail.hot;
			newMagazine = activityDetail.last;
			mAdapter.updateMagazineList(hotMagazine);
			mAdapter.notifyDataSetChanged();
			// The detail response already carries the first page of both lists, so the next paged
			// request of each tab starts at 2. Pull-down resets that tab's page to 1.
			hotPage++;
			newPage++;
			initProgress();
			// Scrolls back to the top after a 4 s delay, giving the images time to load and change
			// the layout.
			getHandler().sendEmptyMessageDelayed(MOVE_HEADER, 4000);
		}
	}
	private void initProgress() {
		initPullRefreshScrollView();
	}
	

	/**
	 * Clears and refills the current tab's list in place, so the list object held by the field
	 * stays the same.
	 */
	private void refreshProgress(List<ActivityMagazine> stList) {
		getMagazineList().clear();
		getMagazineList().addAll(stList);
	}
	
	/**
	 * Appends to the current tab's list without checking for duplicates.
	 */
	private void moreProgress(List<ActivityMagazine> stList) {
		getMagazineList().addAll(stList);
	}
	
	/**
	 * Every list change goes through this method, so the caller must set hotestSelected to the
	 * intended tab first.
	 */
	private List<ActivityMagazine> getMagazineList() {
		return hotestSelected ? hotMagazine : newMagazine;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same exit path as the on-screen back button, with its animation, and returns
		// true so the default back handling does not run as well.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	


}
