/*
 * Shows one activity's details, picked by the "activityid" extra, and lets the user page through
 * its two magazine lists, hottest and newest, with pull-to-refresh. onCreate binds the views and
 * calls getData. HuoDongHandler's callback posts REQUEST_DATA to getHandler(). handlerMessage then
 * stores the detail, and showData fills the text, seeds both lists from the detail and builds the
 * adapter and refresh listener. Each pull calls getPageData, whose ActivityMoreHandler callback
 * posts REQUEST_MAGAZINE, and GetDataTask applies the reply in onPostExecute. hotestSelected
 * decides which list and which page counter every one of these steps reads and writes.
 */
package com.lz.social.square.ui;

import android.content.Intent;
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
import com.lz.magazine.WebpagePreview;
import com.lz.magazine.opengl.TemplateGalleryActivity;
import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.ActivityDetail;
import com.lz.social.data.ActivityMagazine;
import com.lz.social.mine.EnterprizeActivity;
import com.lz.social.square.MGridView;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.adapter.HuoDongAdapter;
import com.lz.social.square.handler.ActivityMoreHandler;
import com.lz.social.square.handler.HuoDongHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 * 
 */
public class HuoDongDetailActivity extends BaseActivity {

	/**
	 * msg.what codes that handlerMessage switches on to tell the detail reply from a paging reply.
	 */
	private static final int REQUEST_DATA = 10002;
	private static final int REQUEST_MAGAZINE = 10001;

	/**
	 * Status passed into ActivityMoreHandler and read back through getStatus() in
	 * doHandlerRequest, to choose between replacing the list and appending to it.
	 */
	private static final int REFRESH = 3;
	private static final int MORE = 4;

	private ImageView image_view;
	private TextView name;
	private TextView subject;
	private TextView date;
	private TextView partake;
	private TextView awards;
	private TextView total;
	private RelativeLayout hottest;
	private RelativeLayout newest;
	private Button join;
	private HuoDongAdapter mAdapter;

	private MGridView mGridView;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private RoundAngleImageView image_view_logo;

	// 活动ID
	private String activityid;

	// 最火分页
	private int page = 1;

	// 最新分页
	private int newestPage = 1;

	// 是否选中最火
	private boolean hotestSelected = true;

	/**
	 * Underline bars under the two tabs; the selected one is drawn in the accent color and the
	 * other in white.
	 */
	private View view1;
	private View view2;
	
	/**
	 * Both lists start empty and are replaced in showData by the detail's hot and last lists;
	 * getMagazineList hands out these same list objects.
	 */
	private ActivityDetail activityDetail;
	private List<ActivityMagazine> hotMagazine = new ArrayList<ActivityMagazine>();
	private List<ActivityMagazine> newMagazine = new ArrayList<ActivityMagazine>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_huodong_detail);

		// Without extras no view is bound and no request is made; the activity shows a toast and
		// closes.
		if (getIntent() != null && getIntent().getExtras() != null) {
			activityid = getIntent().getExtras().getString("activityid");

			findViewById(R.id.btn_back).setOnClickListener(click);
			
			join = (Button) findViewById(R.id.join);
			join.setOnClickListener(click);
			
			// 头像
			image_view_logo = (RoundAngleImageView) findViewById(R.id.image_logo);
			// 图像
			image_view = (ImageView) findViewById(R.id.image_view);

			name = (TextView) findViewById(R.id.name);
			subject = (TextView) findViewById(R.id.subject);
			date = (TextView) findViewById(R.id.date);
			partake = (TextView) findViewById(R.id.partake);
			awards = (TextView) findViewById(R.id.awards);
			total = (TextView) findViewById(R.id.total);

			// 最火
			hottest = (RelativeLayout) findViewById(R.id.rl_hottest);
			hottest.setOnClickListener(click);
			// 最新
			newest = (RelativeLayout) findViewById(R.id.rl_newest);
			newest.setOnClickListener(click);

			// MGridView
			mGridView = (MGridView) findViewById(R.id.magazine_list);

			// PullToRefreshScrollView
			mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_scrollview);

			view1 = (View) findViewById(R.id.view1);
			view2 = (View) findViewById(R.id.view2);

			getData();
		} else {
			DialogUtils.showShortToast(this, "没有必须参数");
			finish();
		}
	}

	/**
	 * Shared by the back button and the hardware back key, so both leave with the same slide-out
	 * animation.
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	// 点击事件
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			// Opens the template gallery and passes this activity's id under the key "aid".
			case R.id.join:
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("aid", activityid);
				intent.putExtras(bundle);
				intent.setClass(HuoDongDetailActivity.this, TemplateGalleryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			// Switching tabs only swaps which cached list the adapter shows; no request is made,
			// and each tab keeps its own page.
			case R.id.rl_hottest:
				hotestSelected = true;
				hottest.setSelected(true);
				newest.setSelected(false);
				view1.setBackgroundColor(Color.parseColor("#fd2144"));
				view2.setBackgroundColor(Color.parseColor("#ffffff"));
				// mAdapter is null until showData has run, so a tab click before the detail
				// arrives only changes the selection and the underline.
				if (mAdapter != null) {
					mAdapter.updateMagazineList(hotMagazine);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.rl_newest:
				hotestSelected = false;
				hottest.setSelected(false);
				newest.setSelected(true);
				view1.setBackgroundColor(Color.parseColor("#ffffff"));
				view2.setBackgroundColor(Color.parseColor("#fd2144"));
				if (mAdapter != null) {
					mAdapter.updateMagazineList(newMagazine);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// This listener is attached only in showData after activityDetail is known to be
			// non-null, so the dereference here cannot run before the detail has loaded.
			case R.id.image_logo:
				Intent gintent = new Intent();
				gintent.setClass(HuoDongDetailActivity.this, EnterprizeActivity.class);
				gintent.putExtra("attentionUid", activityDetail.qiyeid);
				startActivity(gintent);
				break;
			// Opens WebpagePreview with the detail's mid as "path" and type 1.
			case R.id.image_view:
				Intent prvintent=new Intent(HuoDongDetailActivity.this, WebpagePreview.class);
				Bundle pbundle = new Bundle();
				pbundle.putString("path", activityDetail.mid);		
				pbundle.putInt("type", 1);
				prvintent.putExtras(pbundle);
				startActivity(prvintent);
				break;
			}
		}
	};

	/**
	 * Requests the activity detail; the callback passes the handler itself as msg.obj, so its
	 * result and error message are read later in handlerMessage.
	 */
	private void getData() {
		Bundle bundle = new Bundle();
		bundle.putString("activityid", activityid);

		final HuoDongHandler handler = new HuoDongHandler();
		handler.request(getApplicationContext(), bundle, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DATA, handler));
			}
		});
	}

	/**
	 * Requests the next page for the tab that is selected now, and tags the reply with arg1 1 for
	 * hottest and 0 for newest. For example, right after showData both counters are 2, so the
	 * first pull-up asks for page 2.
	 */
	private void getPageData(final int status) {
		Bundle bundle = new Bundle();
		bundle.putInt("page", hotestSelected ? page : newestPage);
		bundle.putString("activityid", activityid);

		final ActivityMoreHandler handler = new ActivityMoreHandler();

		if (hotestSelected) {
			handler.requestHotest(getApplicationContext(), bundle,
					new BaseHandler.IRequestCallBack() {

						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(REQUEST_MAGAZINE,
											1, 0, handler));
						}
					}, status);
		} else {
			handler.requestNewest(getApplicationContext(), bundle,
					new BaseHandler.IRequestCallBack() {

						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(REQUEST_MAGAZINE,
											0, 0, handler));
						}
					}, status);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initPullRefreshScrollView() {

		// Called from showData after each successful detail load, which creates a new adapter over
		// the selected tab's list.
		initIndicator();

		List<ActivityMagazine> magazineList = getMagazineList();

		mAdapter = new HuoDongAdapter(this, magazineList);

		mGridView.setAdapter(mAdapter);

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-down resets only the selected tab's counter. The REFRESH request
						// then asks for page 1, and a non-empty reply moves the counter back to 2.
						if (hotestSelected) {
							page = 1;
						} else {
							newestPage = 1;
						}
						getPageData(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getPageData(MORE);
					}

				});

		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化下拉指示
	 */
	private void initIndicator() {

		// (true, false) selects the pull-down header labels, and (false, true) below selects the
		// pull-up footer labels.
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载更多中...");// 刷新时
		endLabels.setReleaseLabel("松开刷新...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void handlerMessage(Message msg) {

		switch (msg.what) {
		case REQUEST_MAGAZINE:
			ActivityMoreHandler moreHandler = (ActivityMoreHandler) msg.obj;
			// An empty error message means success; only then is the reply handed to GetDataTask,
			// together with the tab it was requested for.
			if (StringUtils.isEmpty(moreHandler.getErrorMsg())) {
				new GetDataTask(msg.arg1 == 1).execute(moreHandler);
			} else {
				DialogUtils.showLongToast(this, moreHandler.getErrorMsg());
				// On failure the refresh indicator is stopped and neither the lists nor the page
				// counters change.
				mPullRefreshScrollView.onRefreshComplete();
			}
			break;
		case REQUEST_DATA:
			HuoDongHandler dataHandler = (HuoDongHandler) msg.obj;
			if (StringUtils.isEmpty(dataHandler.getErrorMsg())) {
				activityDetail = dataHandler.getActivityDetail();
				showData();
			} else {
				// On failure only a toast is shown; the views stay empty and no adapter or refresh
				// listener is installed.
				DialogUtils.showLongToast(this, dataHandler.getErrorMsg());
			}
			break;
		}
	}

	/**
	 * Runs in GetDataTask.onPostExecute, so the list changes happen on the UI thread. An empty
	 * or null reply leaves page and the list unchanged.
	 */
	private void doHandlerRequest(ActivityMoreHandler handler) {
		List<ActivityMagazine> stList = handler.getMagazineList();
		if (stList != null && stList.size() > 0) {
			if (hotestSelected) {
				// Only the selected tab's counter moves. GetDataTask calls this only when the
				// reply's tab matches the selection, so this is also the tab the request was made
				// for.
				page++;
			} else {
				newestPage++;
			}
			// Statuses other than REFRESH and MORE move only the page counter and leave the list
			// as it is.
			switch (handler.getStatus()) {
			case REFRESH:
				refreshProgress(stList);
				break;
			case MORE:
				moreProgress(stList);
				break;
			}
		}
	}

	private void showData() {
		// 异常
		if (activityDetail == null) {
			DialogUtils.showShortToast(this, "数据获取异常");
			finish();
		} 
		// 正常
		else {
			name.setText(activityDetail.qiye);

			String subtx = String.format("活动主题: %1$s", activityDetail.subject);
			SpannableStringBuilder style = new SpannableStringBuilder(subtx);
			// Characters 0 to 4 are the four-character label and its colon, so only the label is
			// bold and the value after the space is not.
			style.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			subject.setText(style);

			String datecom = String.format("活动时间: %1$s", activityDetail.date);
			SpannableStringBuilder style1 = new SpannableStringBuilder(datecom);
			style1.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			date.setText(style1);

			String partakecom = String.format("参与方式: %1$s", activityDetail.partake);
			SpannableStringBuilder style2 = new SpannableStringBuilder(
					partakecom);
			style2.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// Colors the tag inside the participation text. For example, with partake "发布#abc" and
			// tag "#abc", the tag starts at index 8 (6 label characters plus "发布"), so characters
			// 8 to 11 turn red. If the tag is not found, the span has zero length at 0 and colors
			// nothing.
			int index_part = partakecom.indexOf(activityDetail.tag);
			if (index_part == -1) {
				index_part = 0;
				style2.setSpan(new ForegroundColorSpan(Color.RED), index_part,
						index_part,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				style2.setSpan(new ForegroundColorSpan(Color.RED), index_part,
						index_part + activityDetail.tag.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			partake.setText(style2);

			String awardscom = String.format("奖项设置: %1$s", activityDetail.awards);
			SpannableStringBuilder style3 = new SpannableStringBuilder(
					awardscom);
			style3.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			awards.setText(style3);

			String totalcom = String.format("已有%1$s人参与, 今日新增%2$s人",
					activityDetail.total, activityDetail.today);
			int[] index = new int[2];
			// The first match of total is its own slot. For example, total "15" and today "3" give
			// "已有15人参与, 今日新增3人": total is found at 2, so characters 2 to 3 turn red.
			index[0] = totalcom.indexOf(activityDetail.total);
			// today is searched with the "新增" prefix so that it is not matched inside the total.
			// In the same example, "新增3" is found at 11, and +2 skips the two prefix characters,
			// so only index 13 (the "3") turns red.
			index[1] = totalcom.indexOf("新增" + activityDetail.today);
			SpannableStringBuilder style4 = new SpannableStringBuilder(totalcom);
			style4.setSpan(new ForegroundColorSpan(Color.RED), index[0],
					index[0] + activityDetail.total.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style4.setSpan(new ForegroundColorSpan(Color.RED), index[1] + 2,
					index[1] + 2 + activityDetail.today.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			total.setText(style4);

			ImageLoader.getInstance().displayImage(activityDetail.background,
					image_view);
			// Image click listeners are attached only here, after the detail is known to exist.
			image_view.setOnClickListener(click);

			ImageLoader.getInstance().displayImage(activityDetail.cover,
					image_view_logo);
			image_view_logo.setOnClickListener(click);
			
			// The detail already carries the first page of both lists, so both page counters move
			// from 1 to 2 before any paging request.
			hotMagazine = activityDetail.hot;
			newMagazine = activityDetail.last;

			page++;
			newestPage++;
			initProgress();
		}
	}

	private void initProgress() {
		// 初始化PullRefreshScrollView
		initPullRefreshScrollView();
	}

	/**
	 * Replaces the selected tab's list in place, so the adapter and the field keep pointing to the
	 * same list object.
	 */
	private void refreshProgress(List<ActivityMagazine> stList) {
		getMagazineList().clear();
		getMagazineList().addAll(stList);
	}

	private void moreProgress(List<ActivityMagazine> stList) {
		getMagazineList().addAll(stList);
	}

	/**
	 * Returns the live list of the selected tab, so callers that change it change the field
	 * itself.
	 */
	private List<ActivityMagazine> getMagazineList() {
		return hotestSelected?hotMagazine:newMagazine;
	}

	/**
	 * 后台获取数据
	 * 
	 */
	private class GetDataTask extends
			AsyncTask<ActivityMoreHandler, Void, ActivityMoreHandler> {

		// Tab the reply was requested for.
		private final boolean hotest;

		GetDataTask(boolean hotest) {
			this.hotest = hotest;
		}

		@Override
		protected ActivityMoreHandler doInBackground(ActivityMoreHandler... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(ActivityMoreHandler result) {

			// A reply for a tab that is no longer selected is not applied.
			if (hotest == hotestSelected) {
				doHandlerRequest(result);
			}

			// Whether or not the reply was applied, the adapter is pointed at the selected tab's
			// list and the refresh indicator is stopped.
			List<ActivityMagazine> magazineList = getMagazineList();

			mAdapter.updateMagazineList(magazineList);

			mAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that back() plays the exit animation in place of the default
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
