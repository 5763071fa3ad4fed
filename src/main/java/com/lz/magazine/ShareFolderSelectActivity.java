/*
 * Lets the user browse device photo albums, pick photos into a capped strip along the bottom, and
 * send the chosen file paths to another screen. onCreate builds the album list through
 * ImageManager, shows the folders in a grid one third of the screen wide, and shows the current
 * album's images in a list. The selection is kept in three places that must stay index-aligned:
 * sharefiles, sharefilesName, and the children of displayList. The public add, remove and query
 * methods, and message 0 on the static handler, are how other classes change or read that
 * selection. The "next" button saves the last folder and starts an editor with the selected paths.
 */
package com.lz.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.beauty.Bucket;
import com.lz.beauty.FoldGridViewAdapter;
import com.lz.beauty.GridViewAdapter;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.beauty.ImgGridViewAdapter;
import com.lz.beauty.ParentActivity;
import com.lz.ezshare.ExhibitionPreview;
import com.lz.imageview.download.SyncImageLoader;
import com.lz.magazine.opengl.TemplateGalleryActivity;
import com.bravilin.R;
import com.bravilin.view.GobackView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 图片浏览控制类
 */
public class ShareFolderSelectActivity extends ParentActivity {

	 private static int RESULT_LOAD_IMAGE = 1001;

	GobackView back;

	private GridViewAdapter gridViewAdapter;

	/**
	 * Set by setWidth to one third of the display width and used as the folder grid's width; it is
	 * static, so each onCreate overwrites it.
	 */
	public static int columnWidth = 0;

	// 文件夹
	private GridView foldGrdiView;
	private FoldGridViewAdapter foldAdapter;
	/**
	 * Visible range of the folder grid recorded at the last idle scroll; passed to recyclePart.
	 */
	private int foldStartPosition;
	private int foldEndPosition;

	// 图片
	private LinearLayout gridViewLinear;
	private ListView imgGridView;
	private ImgGridViewAdapter imgGridViewAdapter;
	/**
	 * Compared with the image list's current visible range when scrolling stops; an equal range
	 * returns early with no recycle and no redraw.
	 */
	private int imgStartPosition;
	private int imgEndPosition;

	/**
	 * Parallel to sharefilesName and to displayList's children: index i in all three refers to the
	 * same photo, so every add and remove touches all three at the same index.
	 */
	ArrayList<ShareImageView> sharefiles = new ArrayList<ShareImageView>();
	Vector<String> sharefilesName = new Vector<String>();

	Bucket bucket = null;// 相册

	TextView selectedNum;// 选中照片数量
	LinearLayout displayList;// 照片列表
	HorizontalScrollView horizontalList;// 照片列表的滑动窗口
	Button theme_share_button;// 专辑分享按键
	Button share_button;// 公告分享按键
	Button page_share_button;// 写日记

	LinearLayout next_ll;
	TextView next;
	ImageView next_view;

	/**
	 * Side length in pixels of each square thumbnail in the strip, copied from displayList's
	 * layout height in onCreate; it must be set before any ShareImageView is built.
	 */
	int imgWidth = 0;

	RelativeLayout bottomBar;

	/**
	 * Replaced with a new instance in each onCreate, so posting message 0 clears the selection of
	 * the most recently created screen.
	 */
	public static MyHandler handler;
	private boolean bottomVisible = false;
	private int currentFoldPosition = 0;// 当前查看的文件夹位置
	String selectText = "";
	/**
	 * Read from the "entry" extra, default 0; 0 turns the share buttons on and off by count, and
	 * other values blank two button labels.
	 */
	int entryType = 0;// 进入相册的来源

	/**
	 * Set on back press so that the next idle event from the folder grid is ignored once instead
	 * of refreshing the adapter while closing.
	 */
	boolean finishActivity = false;

	private String activityId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_folder_select);

		// Created before any view setup, so code that posts to the static handler finds this
		// instance.
		handler = new MyHandler();

		FOLDDOWLODING = true;
		IMGDOWLODING = true;

		// Extras are read first because entryType decides how the buttons are set up at the end of
		// onCreate.
		if (getIntent() != null) {
			entryType = getIntent().getIntExtra("entry", 0);
			activityId = getIntent().getStringExtra("aid");
		}

		back = (GobackView) findViewById(R.id.pic_back);
		back.setOnClickListener(click);

		// Must run before imgGridViewAdapter is built, because that adapter is given this bucket's
		// image list.
		bucket = setBucket(EZApplication.fileDir);// 初始化 图片相册

		// columnWidth must be computed before it is applied to the folder grid's layout params
		// below.
		setWidth();

		foldGrdiView = (GridView) findViewById(R.id.fold_gridview);
		foldGrdiView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth,
				LayoutParams.FILL_PARENT));
		foldAdapter = new FoldGridViewAdapter(this, foldGrdiView, true);
		foldGrdiView.setAdapter(foldAdapter);
		// Starts with the range 0..0 until the first idle scroll records the real visible range.
		setFoldPosition(0, 0);
		foldGrdiView.setOnItemClickListener(listListener);

		foldGrdiView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:

					// The flag is cleared here, so only one idle event is skipped per back press.
					if (finishActivity) {
						finishActivity = false;
						return;
					}
					// Records the new visible range, lets the adapter recycle by it, asks for a
					// GC, then redraws so the visible items can load again.
					setFoldPosition(foldGrdiView.getFirstVisiblePosition(),
							foldGrdiView.getLastVisiblePosition());

					foldAdapter.recyclePart(foldStartPosition, foldEndPosition);

					System.gc();

					FOLDDOWLODING = true;
					foldAdapter.notifyDataSetChanged();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					FOLDDOWLODING = true;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					// The flag is cleared only during a fling; touch scrolling and idle set it
					// again.
					FOLDDOWLODING = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		gridViewLinear = (LinearLayout) findViewById(R.id.pic_gridview_linearlayout);

		imgGridView = (ListView) findViewById(R.id.img_gridview);
		imgGridView.setDivider(null);
		imgGridView.setSelector(android.R.color.transparent);
		imgGridViewAdapter = new ImgGridViewAdapter(this,
				bucket.getImages(), imgGridView);
		imgGridView.setAdapter(imgGridViewAdapter);
		imgGridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:

					// Skips the refresh when the same rows are still on screen.
					if (imgStartPosition == imgGridView
							.getFirstVisiblePosition()
							&& imgEndPosition == imgGridView
									.getLastVisiblePosition()) {
						return;
					}
					imgGridViewAdapter.recyclePart(
							imgGridView.getFirstVisiblePosition(),
							imgGridView.getLastVisiblePosition());
					System.gc();
					// State 1 is set when the list is at rest and state 0 while it moves;
					// notifyDataSetChanged then redraws the rows in the new state.
					imgGridViewAdapter.setState(1);
					imgGridViewAdapter.notifyDataSetChanged();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imgGridViewAdapter.setState(0);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imgGridViewAdapter.setState(0);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		selectedNum = (TextView) findViewById(R.id.test_middle);
		selectText = getResources().getString(R.string.album_current_select);
		// The label shows count over cap, filled into selectText's placeholder: "0/30" in the
		// Chinese locale, "0/9" otherwise, which matches the caps in addShareImageView.
		if(EZApplication.isZh)
			selectedNum.setText(String.format(selectText, "0/30"));
		else
			selectedNum.setText(String.format(selectText, "0/9"));
		displayList = (LinearLayout) findViewById(R.id.selected_layout);
		horizontalList = (HorizontalScrollView) findViewById(R.id.img_horizontalList);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		// Uses the height declared in the layout, which is available before measuring; thumbnails
		// use it for both width and height.
		imgWidth =  displayList.getLayoutParams().height;
		setBottomVisible(true);
		share_button = (Button) findViewById(R.id.share_button);

		theme_share_button = (Button) findViewById(R.id.theme_share_button);
		page_share_button = (Button) findViewById(R.id.page_share_button);

		share_button.setOnClickListener(click);
		theme_share_button.setOnClickListener(click);
		page_share_button.setOnClickListener(click);
		
		next_ll = (LinearLayout) findViewById(R.id.next_ll);
		next_ll.setVisibility(View.VISIBLE);
		next = (TextView) findViewById(R.id.next);
		next_view = (ImageView) findViewById(R.id.next_view);
		next_ll.setOnClickListener(click);

		// Only recolors the button on press and release; returning false lets the same touch still
		// reach the click listener.
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 更改为按下时的背景图片
					next.setTextColor(Color.parseColor("#c11924"));
					next_view.setImageResource(R.drawable.next_bg_click);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 改为抬起时的图片
					next.setTextColor(Color.parseColor("#666666"));
					next_view.setImageResource(R.drawable.next_bg);
				}
				return false;
			}
		};

		next_ll.setOnTouchListener(touchListener);
		

		// All three share buttons start disabled in both branches; they are turned on only when
		// photos are added. Outside the Chinese locale, entry 0 also hides the page share layout.
		if (entryType == 0) {
			share_button.setEnabled(false);
			theme_share_button.setEnabled(false);
			page_share_button.setEnabled(false);
			if (!EZApplication.isZh) {
				LinearLayout page_share_button_layout = (LinearLayout) findViewById(R.id.page_share_button_layout);
				page_share_button_layout.setVisibility(View.GONE);
			}
		} else {
			share_button.setText("");
			page_share_button.setText("");
			share_button.setEnabled(false);
			page_share_button.setEnabled(false);
			theme_share_button.setEnabled(false);
		}

	}

	// 初始化底部
	public void setBottomVisible(boolean visible) {
		// Shows or hides the bar and the strip together and records the state, which
		// getBottomVisible reports.
		if (visible) {
			bottomBar.setVisibility(View.VISIBLE);
			horizontalList.setVisibility(View.VISIBLE);
			setIsBottomVisible(true);
		} else {
			bottomBar.setVisibility(View.GONE);
			horizontalList.setVisibility(View.GONE);
			setIsBottomVisible(false);
		}

	}

	// 设置底部是否可见
	public void setIsBottomVisible(boolean visible) {
		bottomVisible = visible;
	}

	public boolean getBottomVisible() {
		return bottomVisible;
	}

	public int getCurrentFoldPosition() {
		return currentFoldPosition;
	}

	/**
	 * Sets both flags and redraws both adapters, so visible items load again after returning from
	 * another screen.
	 */
	protected void onResume() {
		FOLDDOWLODING = true;
		IMGDOWLODING = true;

		if (foldAdapter != null)
			foldAdapter.notifyDataSetChanged();

		if (imgGridViewAdapter != null)
			imgGridViewAdapter.notifyDataSetChanged();

		super.onResume();
	};

	/**
	 * 计算初始化界面item宽度
	 */
	private void setWidth() {
		// Integer division: on a 1080-pixel-wide display each folder column is 360 pixels; any
		// remainder is dropped.
		columnWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
	}

	/**
	 * 初始化 默认显示 item
	 * 
	 * @param file
	 *            文件夹位置
	 * @return item 文件夹
	 */
	private Bucket setBucket(File file) {
		// Reuses ImageManager's static bucketList when it already holds albums; otherwise it
		// scans, stores the result there, and takes the first album. The field currentFoldPath is
		// not set here, so it starts null.
		Bucket bucket = null;
		if (ImageManager.bucketList != null
				&& ImageManager.bucketList.size() > 0) {
			currentFoldPosition = 0;
			bucket = ImageManager.bucketList.get(0);

		} else {
			ImageManager.bucketList = ImageManager.loadAllBucketList(this);
			// An empty scan result gives an empty album.
			bucket = ImageManager.bucketList.isEmpty() ? new Bucket(null, null)
					: ImageManager.bucketList.get(0);
		}

		return bucket;

	}

	/**
	 * 选择的文件夹item事件
	 */
	private OnItemClickListener listListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Because currentFoldPath starts null and equals(null) is false, the first tap on any
			// folder reloads the list, even the folder already shown. Later taps on the current
			// folder do nothing.
			if (!ImageManager.bucketList.get(position).getPath()
					.equals(currentFoldPath)) {
				bucket = ImageManager.bucketList.get(position);
				currentFoldPosition = position;
				currentFoldPath = bucket.getPath();
				// The adapter is cleared before it gets the new list, then the list scrolls back
				// to the top and the folder grid redraws for the new currentFoldPosition.
				imgGridViewAdapter.imageClear();
				imgGridViewAdapter.setImageList(bucket.getImages());
				imgGridViewAdapter.notifyDataSetChanged();
				imgGridView.setSelectionFromTop(0, 0);
				foldAdapter.notifyDataSetChanged();
			}
		}
	};

	private String currentFoldPath;

	/**
	 * 点击事件
	 */
	private OnClickListener click = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			// Saves the current album path under "lastfolder" in "ezshare_select". With a
			// selection, it opens TemplateGalleryActivity with the paths under "share_list"; with
			// none, it opens VmookRecordHost with no extras. This screen stays open in both cases.
			case R.id.page_share_button:
				SharedPreferences preferences = getSharedPreferences(
						"ezshare_select", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putString("lastfolder", bucket.getPath());
				editor.commit();

				ArrayList<File> files2 = new ArrayList<File>();
				for (int i = 0; i < sharefiles.size(); i++) {
					files2.add(sharefiles.get(i).file);
				}

				Intent sndintent = new Intent();

				if (files2.size() > 0) {

					ArrayList<String> filespath2 = new ArrayList<String>();
					for (int i = 0; i < sharefiles.size(); i++) {
						filespath2.add(sharefiles.get(i).file.getPath());
					}
					sndintent.setClass(ShareFolderSelectActivity.this,
							TemplateGalleryActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("share_list", filespath2);
					sndintent.putExtras(bundle2);
				} else {
					sndintent.setClass(ShareFolderSelectActivity.this,
							VmookRecordHost.class);
				}

				startActivity(sndintent);

				break;

			case R.id.pic_back:
				// Set before finishing, so a late idle event from the folder grid is ignored.
				finishActivity = true;
				back();
				break;


			// Saves the last folder the same way, then needs at least one photo. The "position"
			// extra picks the editor: 0 opens WebpageEditActivity, any other value opens
			// WebpageTemplateEditActivity. The paths, the position and, if present, "aid" are
			// passed on.
			case R.id.next_ll:
			case R.id.next:
			
				SharedPreferences pre = getSharedPreferences(
						"ezshare_select", Context.MODE_PRIVATE);
				Editor ed = pre.edit();
				ed.putString("lastfolder", bucket.getPath());
				ed.commit();

				ArrayList<File> files3 = new ArrayList<File>();
				for (int i = 0; i < sharefiles.size(); i++) {
					files3.add(sharefiles.get(i).file);
				}

				Intent intent3 = new Intent();

				if (files3.size() > 0) {

					ArrayList<String> filespath3 = new ArrayList<String>();
					for (int i = 0; i < sharefiles.size(); i++) {
						filespath3.add(sharefiles.get(i).file.getPath());
					}
					int position = 0;
					// With no extras at all, position stays 0 and the plain page editor is chosen.
					if (getIntent().getExtras() != null) {
						position = getIntent().getIntExtra("position",
								0);
					}

					if (position == 0) {
						intent3.setClass(ShareFolderSelectActivity.this,
								WebpageEditActivity.class);
					} else {
						intent3.setClass(ShareFolderSelectActivity.this,
								WebpageTemplateEditActivity.class);
					}
					Bundle bundle3 = new Bundle();
					bundle3.putSerializable("share_list", filespath3);
					bundle3.putInt("position", position);
					if (activityId != null)
						bundle3.putString("aid", activityId);
					intent3.putExtras(bundle3);
					startActivity(intent3);
					// Finishing after the start means back from the editor does not return to this
					// picker; the slide animation plays after finish.
					finish();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);

				} else {
					Toast.makeText(ShareFolderSelectActivity.this, "请选择图片",
							Toast.LENGTH_LONG).show();
				}

				break;
			}
		}

	};

	/**
	 * Closes with the left/right slide, the reverse of the transition used when moving forward
	 * from "next".
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}

	/**
	 * The back key finishes with the same slide and returns false; other keys are passed to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听手机上的返回键
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			bRet = super.onKeyDown(keyCode, event);
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * 初始化文件夹滚动条更新状态监听数据
	 * 
	 * @param start
	 *            当前可见Item position
	 * @param end
	 */
	private void setFoldPosition(int start, int end) {
		foldStartPosition = start;
		foldEndPosition = end;
	}

	/**
	 * 初始化图片滚动条更新状态监听数据
	 * 
	 * @param start
	 *            当前可见Item position
	 * @param end
	 */
	private void setImgPosition(int start, int end) {
		imgStartPosition = start;
		imgEndPosition = end;
	}

	/**
	 * Only what == 0 is handled: it empties the selection and resets the label and buttons. With
	 * entryType 0 all three buttons are turned off; otherwise only theme_share_button is.
	 */
	public class MyHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				int index = 0;
				// index stays 0, so each pass removes the head from all three collections until
				// sharefiles is empty, which keeps them aligned. Each thumbnail's bitmap is
				// recycled before its view is removed.
				while (sharefiles.size() > 0) {
					ShareImageView shareView = sharefiles.get(index);
					shareView.recycle();
					sharefiles.remove(index);
					sharefilesName.remove(index);
					displayList.removeViewAt(index);
					index--;
					index++;
				}

				if(EZApplication.isZh)
					selectedNum.setText(String.format(selectText, sharefiles.size()
							+ "/30"));
				else
					selectedNum.setText(String.format(selectText, sharefiles.size()
							+ "/9"));

				if (entryType == 0) {
					page_share_button.setEnabled(false);
					theme_share_button.setEnabled(false);
					share_button.setEnabled(false);
				} else {
					theme_share_button.setEnabled(false);
				}

				break;
			}

		}
	}

	/**
	 * 向照片列表中 添加图片
	 */
	public void addShareImageView(Images image) {

		// The cap is 30 in the Chinese locale and 9 otherwise; at the cap the call does nothing.
		// There is no duplicate check here; isContainImage provides that test.
		if (EZApplication.isZh) {
			if (sharefiles.size() < 30) {
				File file = new File(image.get_data());

				ShareImageView shareView = new ShareImageView(file);
				sharefiles.add(shareView);
				sharefilesName.add(image.get_data());

				displayList.addView(shareView.layout);
				selectedNum.setText(String.format(selectText, sharefiles.size()
						+ "/30"));

				// For entry 0, one photo enables all three buttons, 2–9 keeps share on and turns
				// theme off, and 10–30 turns both off. For example, adding the 10th photo disables
				// share_button, while page_share_button keeps the state set at one photo.
				if (entryType == 0) {
					if (sharefiles.size() == 1) {
						theme_share_button.setEnabled(true);
						share_button.setEnabled(true);
						page_share_button.setEnabled(true);
					} else if ((sharefiles.size() > 1)
							&& (sharefiles.size() < 10)) {
						theme_share_button.setEnabled(false);
						share_button.setEnabled(true);
					} else if (sharefiles.size() > 9) {
						theme_share_button.setEnabled(false);
						share_button.setEnabled(false);
					}
				} else {
					if (sharefiles.size() == 1)
						theme_share_button.setEnabled(true);
				}

			}
		}else{
			if (sharefiles.size() < 9) {
				File file = new File(image.get_data());

				ShareImageView shareView = new ShareImageView(file);
				sharefiles.add(shareView);
				sharefilesName.add(image.get_data());

				displayList.addView(shareView.layout);
				selectedNum.setText(String.format(selectText, sharefiles.size()
						+ "/9"));

				// Outside the Chinese locale the count never passes 9, so only the one-photo and
				// 2–9 rules can apply, and page_share_button is never enabled here.
				if (sharefiles.size() == 1) {
					theme_share_button.setEnabled(true);
					share_button.setEnabled(true);
				} else if ((sharefiles.size() > 1)
						&& (sharefiles.size() < 10)) {
					theme_share_button.setEnabled(false);
					share_button.setEnabled(true);
				}
			}
		}
	}

	/**
	 * 从照片列表中检查已选中图片
	 * 
	 * @param imgpath
	 *            图片路径
	 * @return true 已选中 false 未选中
	 */
	public boolean isContainImage(String imgpath) {
		// Exact string match on the path from get_data, the same string stored by
		// addShareImageView.
		return sharefilesName.contains(imgpath);
	}

	/**
	 * 从照片列表中删除 图片
	 */
	public void removeShareImage(Images image) {
		// Finds the index by path and hands the removal to that item's removeImage, which updates
		// all three collections and the buttons; if no path matches, nothing happens.
		int removePosition = -1;
		if (sharefilesName != null && sharefilesName.size() > 0) {
			for (int i = 0; i < sharefilesName.size(); i++) {
				if (sharefilesName.get(i).equals(image.get_data())) {
					removePosition = i;
					break;
				}
			}
		}
		if (removePosition != -1) {
			ShareImageView shareview = sharefiles.get(removePosition);
			shareview.removeImage();
		}
	}

	/**
	 * 获取选中图片路径列表
	 */
	public Vector<String> getSharefilesName() {
		// Returns the field itself, so callers see later changes and must not modify it out of
		// step with sharefiles.
		return sharefilesName;
	}

	/**
	 * item class
	 */
	class ShareImageView {
		ImageView imgView;
		RelativeLayout layout;
		File file;
		Bitmap HVBitmap;
		long currentTime;
		Bitmap bitmap;

		public ShareImageView(File f) {
			file = f;
			currentTime = System.currentTimeMillis();
			addViews();
		}

		/**
		 * 初始化 item 数据
		 */
		private void addViews() {
			layout = new RelativeLayout(ShareFolderSelectActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					imgWidth, imgWidth);
			layout.setLayoutParams(params);
			layout.setPadding(0, 0, 0, 0);

			imgView = new ImageView(ShareFolderSelectActivity.this);
			RelativeLayout.LayoutParams imgviewparams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imgviewparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imgviewparams.setMargins(0, 5, 5, 0);
			imgView.setLayoutParams(imgviewparams);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// createBitmap leaves bitmap null if loading fails, and the thumbnail then shows
			// nothing.
			createBitmap();
			imgView.setImageBitmap(bitmap);

			imgView.invalidate();

			// The fixed ids 101 and 102 let the shared listener tell the thumbnail tap from the
			// delete tap.
			imgView.setId(101);
			imgView.setOnClickListener(listener);

			ImageView delete = new ImageView(ShareFolderSelectActivity.this);
			// The badge is one fifth of the tile height; for a 100-pixel tile it is 20×20.
			int imageWidth = (int) (layout.getLayoutParams().height / 5f);
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
					imageWidth, imageWidth);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.setMargins(0, 2, 2, 0);

			delete.setLayoutParams(deleteParams);

			delete.setId(102);
			delete.setOnClickListener(listener);
			delete.setBackgroundResource(R.drawable.image_delete);

			ImageView HVImageView = new ImageView(ShareFolderSelectActivity.this);
			RelativeLayout.LayoutParams HVparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			HVparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			HVparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			HVImageView.setLayoutParams(HVparams);
			HVparams.setMargins(10, 0, 0, 10);

			BitmapFactory.Options opt = new BitmapFactory.Options();

			/**
			 * 最关键在此，把options.inJustDecodeBounds = true; 这里再decodeFile()，返回的bitmap为空
			 * ，但此时调用options.outHeight时，已经包含了图片的高了
			 */
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the dimensions are read. A square image counts as
			// horizontal. If decoding fails, both sizes are -1, which also picks the horizontal
			// icon.
			BitmapFactory.decodeFile(file.getAbsolutePath(), opt);

			int bmpWdh = opt.outWidth;
			int bmpHgt = opt.outHeight;

			if (bmpWdh >= bmpHgt)
				HVImageView.setImageResource(R.drawable.icon_horizontal);
			else
				HVImageView.setImageResource(R.drawable.icon_vertival);

			layout.addView(imgView);
			layout.addView(delete);
			layout.addView(HVImageView);

			// Posted so the scroll happens after the new tile has been laid out, leaving the
			// newest photo visible at the right end.
			horizontalList.post(new Runnable() {
				@Override
				public void run() {
					horizontalList.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}

		/**
		 * 从照片列表中删除 图片
		 */
		public void removeImage() {
			// The bitmap is recycled first, then the item is found by identity and removed at the
			// same index from both lists and the strip. Buttons are recomputed: for entry 0, 0
			// photos turns all off, 1 turns all on, 2–9 turns theme off and share on, and more
			// than 9 turns both off.
			recycle();
			int removePosition = -1;
			for (int i = 0; i < sharefiles.size(); i++) {
				if (sharefiles.get(i) == this) {
					removePosition = i;
					break;
				}
			}

			if (removePosition != -1) {
				sharefiles.remove(removePosition);
				sharefilesName.remove(removePosition);
				if(EZApplication.isZh)
					selectedNum.setText(String.format(selectText, sharefiles
							.size() + "/30"));
				else
					selectedNum.setText(String.format(selectText, sharefiles
							.size() + "/9"));
				displayList.removeViewAt(removePosition);

				if (entryType == 0) {
					if (sharefiles.size() == 0) {
						page_share_button.setEnabled(false);
						theme_share_button.setEnabled(false);
						share_button.setEnabled(false);
					} else if (sharefiles.size() == 1) {
						theme_share_button.setEnabled(true);
						share_button.setEnabled(true);
						page_share_button.setEnabled(true);
					} else if ((sharefiles.size() > 1)
							&& (sharefiles.size() < 10)) {
						theme_share_button.setEnabled(false);
						share_button.setEnabled(true);
					} else if (sharefiles.size() > 9) {
						theme_share_button.setEnabled(false);
						share_button.setEnabled(false);
					}
				} else {
					if (sharefiles.size() == 0)
						theme_share_button.setEnabled(false);
				}

				// Redraws the album list so its rows can reflect that this path is no longer
				// selected.
				imgGridViewAdapter.notifyDataSetChanged();

			}
		}

		/**
		 * 创建bitmap 对象
		 */
		private void createBitmap() {
			// Loads the image scaled to imgWidth on both sides. Catching Error as well means an
			// OutOfMemoryError leaves bitmap null instead of ending the app.
			SyncImageLoader syncImageLoader = new SyncImageLoader();
			try {

				bitmap = syncImageLoader.loadImageFromUrl(file.getPath(),
						imgWidth, imgWidth);

			} catch (Exception e) {
				e.printStackTrace();

			} catch (Error e) {
				e.printStackTrace();
			}
		}
		
		

		/**
		 * 回收 bitmap 对象内存
		 */
		void recycle() {
			// The view's reference is dropped before recycling, so it never draws a recycled
			// bitmap.
			imgView.setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		private OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View clickedView) {

				switch (clickedView.getId()) {
				// Opens the preview with every selected file and the tapped item's index, with
				// type 2. itemIndex falls back to 0 if no match is found.
				case 101:
					ArrayList<File> filelist = new ArrayList<File>();
					for (int i = 0; i < sharefiles.size(); i++) {
						File f = sharefiles.get(i).file;
						filelist.add(f);
					}
					int itemIndex = 0;
					for (int i = 0; i < sharefiles.size(); i++) {

						// Items created in the same millisecond share currentTime, and the first
						// match wins.
						if (sharefiles.get(i).currentTime == currentTime) {
							itemIndex = i;
							break;
						}
					}
					Intent i = new Intent(ShareFolderSelectActivity.this,
							ExhibitionPreview.class);
					Bundle bundle = new Bundle();
					bundle.putInt("itemIndex", itemIndex);
					bundle.putInt("type", 2);
					bundle.putSerializable("filelist", filelist);
					i.putExtras(bundle);
					startActivity(i);

					break;
				case 102:
					removeImage();
					imgGridViewAdapter.notifyDataSetChanged();

					break;
				}

			}

		};

	}

	/**
	 * Returns the fixed value 30 whatever the locale.
	 */
	public int getMaxImageCounts() {
		return 30;
	}

	/**
	 * Releases the adapter's bitmaps and every selected thumbnail's bitmap before the superclass
	 * tears down the activity.
	 */
	public void onDestroy() {
		if (imgGridViewAdapter != null) {
			imgGridViewAdapter.recycleAll();
		}
		for (int i = 0; i < sharefiles.size(); i++) {
			ShareImageView shareview = sharefiles.get(i);
			shareview.recycle();
		}
		super.onDestroy();
	}

	

}
