/*
 * Shows the people who sent flowers to one item, identified by the "mid" extra, and lets the
 * viewer follow or unfollow each one or open their page. onCreate starts a worker thread that
 * fetches page one, stores the response string in likeInfo and sends a code to LikeHandler. On the
 * main thread, LikeHandler builds the rows through initView (code 0) or appends a later page
 * through addMoreLike (code 1). Scrolling to the bottom of BorderScrollView asks for the next page
 * while isNeedRefesh is set and isLoading is clear. pageNum, likeVector and the trailing addMore
 * footer are shared by these steps and must stay in step.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.imageview.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.GobackView;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送花的人
 */
public class WebpageFavor extends BaseActivity implements View.OnClickListener{

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Bundle bundle;
	private BorderScrollView like_scroll;//派生于scrollView的，自定义动态加载的view
	private GobackView btn_favor_back;

	private LinearLayout like_layout;//自定义view的子view，存放列表项

	private File iconFolder;
	private ProgressDialog addTaskDialog;

	private final static String FOCUSED = "1";
	private final static String NOT_FOCUSED = "0";

	private int iconWidth;//加载图片宽高

	private TextView addMore;//列表底部的“显示更多”

	/**
	 * Next page to request. It starts at 1 and goes up only after a page has been laid out, so a
	 * page that fails to parse is asked for again on the next bottom scroll.
	 */
	private int pageNum = 1;


	// 服务器返回的送花的人的数据
	private String likeInfo;
	/**
	 * Item id read from the intent extras in onCreate and sent with every list request.
	 */
	private String mid;
	/**
	 * Rows parsed so far, across all pages. Each builder records the size before appending, so the
	 * entries from that index on are the ones that still need views.
	 */
	private Vector<JSONObject> likeVector;//对服务器返回的数据解析------存放(uid、nick、avatar、focused)
	private Vector<CircularImage> likeImageView;

	private boolean isNeedRefesh;//滑到底部时是否加载下一页

	private boolean isLoading;//下一页是否正在加载


	private String moreLikes;

	private LikeHandler likeHandler;

	class LikeHandler extends Handler {

		/**
		 * Runs on the main thread, because the handler is created in onCreate without a looper
		 * argument and so binds to that thread's looper. Worker threads only post the code; the
		 * views are changed here.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (addTaskDialog.isShowing()) {
					addTaskDialog.dismiss();
				}
				// 加载列表
				if (likeInfo != null) {
					initView();
				}
				break;
			case 1:
				// Cleared first so that the next bottom scroll can request again, even when this
				// response is null or fails to parse.
				isLoading = false;
				// 加载更多列表
				if (likeInfo != null) {
					addMoreLike();
				} else {
					// A null response keeps the footer in place and only swaps its loading text
					// back to the idle text.
					addMore.setText("显示更多");
				}
				break;
			default:
				break;
			}
		}
	};

	// 加载更多列表
	private void addMoreLike() {
		try {
			int startSize = likeVector.size();
			JSONObject tempJSON = new JSONObject(likeInfo);
			// 页数
			String pageSize = tempJSON.getString("page");
			JSONArray arry = tempJSON.getJSONArray("list");

			// 如果没有更多内容，清除footView
			if ((arry == null) || (arry.length() == 0)) {
				isNeedRefesh = false;
				like_layout.removeViewAt(like_layout.getChildCount() - 1);
				return;
			}

			// 去掉列表尾部的“显示更多”
			like_layout.removeViewAt(like_layout.getChildCount() - 1);
			
			// 将更多的列表信息存在likeVector中
			for (int i = 0; i < arry.length(); i++) {
				likeVector.add(arry.getJSONObject(i));
			}

			// 生成更多列表
			for (int index = startSize; index < likeVector.size(); index++) {
				JSONObject recommendObj = likeVector.get(index);
				String uid = recommendObj.getString("uid");
				String nick = recommendObj.getString("nick");
				String avatar = recommendObj.getString("avatar");
				String focused = recommendObj.getString("focused");

				// Inflated without a parent, so the row height comes from the LayoutParams given
				// to addView below.
				RelativeLayout rela = (RelativeLayout) LayoutInflater.from(WebpageFavor.this).inflate(R.layout.magazine_favor_unit, null);

				Button btn_attention = (Button) rela.findViewById(R.id.btn_attention);
				if (focused.equals(FOCUSED)) 
				{
					btn_attention.setText("已关注");
					btn_attention.setSelected(true);
				} else {
					btn_attention.setText("关注");
					btn_attention.setSelected(false);
				}
				btn_attention.setTag(uid);
				btn_attention.setOnClickListener(this);

				if (HttpUtil.getInstance().isUserLoginId(uid)) 
				{// 自己不关注自己
					btn_attention.setVisibility(View.GONE);
				} else {
					btn_attention.setVisibility(View.VISIBLE);
				}

				CircularImage authorImageView = (CircularImage) rela.findViewById(R.id.author_icon);
				authorImageView.getLayoutParams().width = iconWidth;// 添加自己定义头像的长宽以及偏移量
				authorImageView.getLayoutParams().height = iconWidth;
				// With iconWidth 72 px (a 720 px screen), leftRightPadding is 18, so layout is
				// called with 9 and 36.
				int leftRightPadding = iconWidth / 4;
				authorImageView.layout(leftRightPadding / 2, leftRightPadding * 2,leftRightPadding / 2, leftRightPadding * 2);
				authorImageView.setTag(uid);
				authorImageView.setOnClickListener(this);
				likeImageView.add(authorImageView);
				TextView author_name = (TextView) rela.findViewById(R.id.author_name);
				author_name.setText(nick);

				like_layout.addView(rela, new LayoutParams(LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(WebpageFavor.this, 50)));
				// ImageLoader loads the avatar asynchronously and shows the placeholder from
				// options until the image arrives or fails.
				imageLoader.displayImage(avatar, authorImageView, options);
			}

			int oneFavorHeight = (int) AppUtil.dip2px(this, 50);// 设置一个item的长度为50dp
			// Compares all rows at 50 dp each with the visible height of the layout's parent. At
			// density 2 one row is 100 px, so 12 rows (1200 px) in a 1000 px view put the footer
			// back.
			if (oneFavorHeight * likeVector.size() > ((View) like_layout.getParent()).getHeight()) {
				// 更新文字
				addMore.setText("显示更多");
				like_layout.addView(addMore);
			}
			pageNum++;
		} catch (Exception e) {
			// Any failure, such as a missing key in one entry, ends the loop there and is logged,
			// and pageNum is not advanced.
			e.printStackTrace();
			DefaultExceptionHandler.writeErrorLog(e);
		}

	}

	// 初始化送花信息
	private void initView() {
		// Created on first use.
		if (likeVector == null) {
			likeVector = new Vector<JSONObject>();
		}
		try {
			JSONObject likeObject = new JSONObject(likeInfo);
			int nextPage = Integer.parseInt(likeObject.getString("page"));
			JSONArray arry = likeObject.getJSONArray("list");

			int startSize = likeVector.size();
			// 将列表信息存在likeVector中
			if (arry != null && arry.length() > 0) {
				for (int i = 0; i < arry.length(); i++) {
					likeVector.add(arry.getJSONObject(i));
				}
				
				for( int i = startSize; i<likeVector.size(); i++)
				{
					JSONObject recommendObj = likeVector.get(i);
					String uid = recommendObj.getString("uid");
					String nick = recommendObj.getString("nick");
					String avatar = recommendObj.getString("avatar");
					String focused = recommendObj.getString("focused");

					RelativeLayout rela = (RelativeLayout) LayoutInflater.from(WebpageFavor.this).inflate(R.layout.magazine_favor_unit, null);

					Button btn_attention = (Button) rela.findViewById(R.id.btn_attention);
					if (focused.equals(FOCUSED)) 
					{
						btn_attention.setText("已关注");
						btn_attention.setSelected(true);
					} else {
						btn_attention.setText("关注");
						btn_attention.setSelected(false);
					}
					btn_attention.setTag(uid);
					btn_attention.setOnClickListener(this);

					if (HttpUtil.getInstance().isUserLoginId(uid)) 
					{// 自己不关注自己
						btn_attention.setVisibility(View.GONE);
					} else {
						btn_attention.setVisibility(View.VISIBLE);
					}

					CircularImage authorImageView = (CircularImage) rela.findViewById(R.id.author_icon);
					authorImageView.getLayoutParams().width = iconWidth;// 添加自己定义头像的长宽以及偏移量
					authorImageView.getLayoutParams().height = iconWidth;
					int leftRightPadding = iconWidth / 4;
					authorImageView.layout(leftRightPadding / 2, leftRightPadding * 2,leftRightPadding / 2, leftRightPadding * 2);
					authorImageView.setTag(uid);
					authorImageView.setOnClickListener(this);
					likeImageView.add(authorImageView );
					TextView author_name = (TextView) rela.findViewById(R.id.author_name);
					author_name.setText(nick);


					like_layout.addView(rela, new LayoutParams(LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(WebpageFavor.this, 50)));
					imageLoader.displayImage(avatar, authorImageView, options);
				}
				
			}
			
			// 如果超过一屏，提供可扩展性
			int oneFavorHeight = (int) AppUtil.dip2px(this, 50);// 设置一个item的长度为50dp
			if (oneFavorHeight * likeVector.size() > ((View) like_layout.getParent()).getHeight()) {
				// Paging is turned on only here, so later pages are fetched only when page one
				// already fills the view.
				isNeedRefesh = true;
				like_layout.addView(addMore);// 列表底部的“显示更多”提示
			}
			pageNum++;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 创建列表底部的“显示更多”
	private void initAddMore() {
		// Built once and reused. The same TextView is removed from like_layout and added back as
		// its last child, and its text switches between the idle and loading labels.
		addMore = new TextView(this);
		addMore.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) AppUtil.dip2px(this, 50)));
		addMore.setBackgroundColor(0xF5F5F5);
		addMore.setGravity(Gravity.CENTER);
		addMore.setText("显示更多");
	}

	// 请求当前页的数据
	private void requestLikeList(int megID) {
		// Runs on a worker thread, so it only stores the response and posts megID; LikeHandler
		// uses the result later. The page sent is the current pageNum.
		String url = "like/more.json";
		String params = "mid=" + mid + "&page=" + pageNum;
		likeInfo = HttpUtil.getInstance().magazineGetInfo(url, params, this);
		// A null response is posted too, so the handler always runs for that request.
		likeHandler.sendEmptyMessage(megID);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_favor_layout);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default2_loadimg)
		.showImageForEmptyUri(R.drawable.default2_loadimg)
		.showImageOnFail(R.drawable.default2_loadimg).cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Avatar side is a tenth of the screen width held in MainUtils, e.g. 72 px on a 720 px
		// wide screen.
		iconWidth = (int) (((float)MainUtils.wWidth)/10) ;
		bundle = getIntent().getExtras();

		// 头像的存放位置
		iconFolder = new File(StorageUtils.getCacheDirectory(this).getAbsolutePath() + File.separator + "userIconCahch");
		// Creates the avatar cache folder under the app cache directory when it is missing; mkdir
		// makes only this last level.
		if( !(iconFolder.exists()&&iconFolder.isDirectory()) )
		{
			iconFolder.mkdir();
		}

		likeImageView = new Vector<CircularImage>();
		
		mid = bundle.getString("mid");
		btn_favor_back = (GobackView) findViewById(R.id.btn_favor_back);
		btn_favor_back.setOnClickListener(this);
		
		
		initAddMore();
		
		
		// 滑到底部时加载下一页
		like_scroll = (BorderScrollView) findViewById(R.id.like_scroll);
		like_scroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {


			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// isLoading keeps repeated bottom events from starting more requests for the same
				// page while one is still running.
				if( isNeedRefesh && !isLoading )
				{
					isLoading = true;
					addMore.setText("正在加载...");
					Thread thread = new Thread(new Runnable() {
						public void run() {
							
							requestLikeList(1);// 获取下一页的数据
						}
					});
					thread.start();	//开启子线程
				}
				
			}
		});
		
		like_layout = (LinearLayout) findViewById(R.id.like_layout);

		likeHandler = new LikeHandler();
		addTaskDialog = new ProgressDialog(WebpageFavor.this);
		addTaskDialog.setMessage("请稍后，正在加载送花列表...");
		// The dialog stays up until LikeHandler gets code 0, which dismisses it even when the
		// response is null.
		addTaskDialog.show();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				
				requestLikeList(0);
			}
		});
		thread.start();	//开启子线程

	}

	@Override
	public void onClick(View v) {
		// Avatars and follow buttons share this listener, and both carry the row's user id in
		// their tag.
		if (v instanceof CircularImage) {
			String tempUid = (String) v.getTag();
			// Tapping one's own avatar does nothing.
			if ( !HttpUtil.getInstance().USERINFO.get("uid").equals(tempUid) )
			{// 点击的不是自己的头像
				// 访问用户的活动页
				Intent intent = new Intent();
				intent.setClass(this, GuestActivity.class);
				intent.putExtra("attentionUid", tempUid);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			} 
		} else if (v instanceof Button) {
			final String userid = (String) v.getTag();
			final Button attentionButton = (Button) v;
			// 该用户是否已关注
			final boolean isAttention = attentionButton.isSelected();
			Thread thread = new Thread(new Runnable() {
				public void run() {
					String url;
					if (isAttention)
					{ // 取消关注
						url = "focus/delete.json";
					} 
					else 
					{ // 关注
						url = "focus/add.json";
					}
					String params = "userids=" + userid;
					// The post counts as failed only when the server answers with the text false,
					// in any letter case; any other answer counts as success.
					boolean focusSucc = !HttpUtil.getInstance().magazinePost(url, params, WebpageFavor.this).equalsIgnoreCase("false");
					if (focusSucc) 
					{
						// The toast and button must change on the main thread, so the update is
						// posted there. On failure the button stays as it was.
						WebpageFavor.this.runOnUiThread(new Runnable() 
						{
							public void run() {
								Toast toast = Toast.makeText(WebpageFavor.this, isAttention ? "取消关注成功" : "关注成功",Toast.LENGTH_SHORT);
								toast.show();
								attentionButton.setSelected(!isAttention);
								if (attentionButton.isSelected()) {
									attentionButton.setText("已关注");
								} else {
									attentionButton.setText("关注");
								}
							}
						});
					}
				}
			});
			thread.start();
		} else if( v.getId() == R.id.btn_favor_back	)
		{
			this.finish();
		}
	}

}
