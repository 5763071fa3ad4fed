/*
 * Lets the user pick between min_counts and max_counts images from the device's image folders and
 * then hands their paths to another screen. A narrow grid on the left lists the folders from
 * ImageManager.bucketList, and a list shows the images of the chosen folder. The two adapters call
 * back into addShareImageView, removeShareImage, isContainImage and the visibility getters. The
 * selection lives in sharefiles, sharefilesName and the child views of displayList, which are
 * added to and removed from together so that one index refers to the same image in all three. The
 * next button saves the current folder path and routes the chosen paths according to the "from"
 * extra; message 0 sent to the static handler clears the whole selection.
 */
package com.bravilin.ui.activity.magazine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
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
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.beauty.ImgGridViewAdapter;
import com.lz.beauty.ParentActivity;
import com.lz.ezshare.ExhibitionPreview;
import com.lz.imageview.download.SyncImageLoader;
import com.bravilin.R;
import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.activity.magazine.dynamic.MultPictureActivity;
import com.bravilin.view.GobackView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class PictureSelectActivity extends ParentActivity{
    public static final String TAG = "ezshare_select";
    public static final String FOLDERKEY = "lastfolder";

	GobackView back;
	private String currentFoldPath;
	/**
	 * Set by setWidth to one third of the display width (1080 px gives 360) and used as the width
	 * of the folder grid.
	 */
	public static int columnWidth;
	private ImgGridViewAdapter imgGridViewAdapter;
	private FoldGridViewAdapter foldAdapter;
	LinearLayout displayList;
	/**
	 * Parallel to sharefilesName and to displayList's children: entry i in each describes the same
	 * selected image.
	 */
	ArrayList<ShareImageView> sharefiles = new ArrayList<ShareImageView>();
	Vector<String> sharefilesName = new Vector<String>();
	Bucket bucket = null;
	/**
	 * Replaced by a new instance on every onCreate; message what 0 empties the selection.
	 */
	public static MyHandler handler;
	/**
	 * Copied from the height of displayList's layout params in onCreate, before any tile can be
	 * built; it is the side of each square tile and the target size for decoding its thumbnail.
	 */
	int imgWidth = 0;
	HorizontalScrollView horizontalList;
	private ListView imgGridView;
	private GridView foldGrdiView;
	private int foldStartPosition;
	private int foldEndPosition;
	private int imgStartPosition;
	private int imgEndPosition;
	RelativeLayout bottomBar;
	private boolean bottomVisible = false;
	private int currentFoldPosition = 0;
	TextView selectedNum;
	String selectText = "";
	int entryType = 0;
	/**
	 * Set when the back button is pressed so that the folder grid's next idle scroll event is
	 * skipped once instead of recycling and redrawing.
	 */
	boolean finishActivity = false;
    LinearLayout next_ll;
    TextView next;
    ImageView next_view;

	/**
	 * These defaults apply when the starting intent carries no such extras; "from" picks where the
	 * next button sends the selection.
	 */
	private int min_counts = 2;
	private int max_counts = 30;
	MultiPageData multiPage;
	private int from = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_folder_select);
		handler = new MyHandler();
		// Both flags start true; the folder grid's scroll listener clears the folder flag during a
		// fling and sets it again when touch scrolling starts or the grid comes to rest.
		FOLDDOWLODING = true;
		IMGDOWLODING = true;
		if (getIntent() != null) {
			entryType = getIntent().getIntExtra("entry", 0);
			min_counts = getIntent().getIntExtra("min_counts", 2);
			max_counts = getIntent().getIntExtra("max_counts", 30);
			// May be null when the extra is absent; it is only forwarded when from is 20.
			multiPage=(MultiPageData) getIntent().getSerializableExtra("multipage");
			from = getIntent().getIntExtra("from", 10);
		}
		back = (GobackView) findViewById(R.id.pic_back);
		back.setOnClickListener(click);
		// Starts on the first folder of the bucket list, or on an empty Bucket when the device has
		// no image folders.
		bucket = setBucket(EZApplication.fileDir);
		// Must run before the folder grid's layout params are built on the next lines, which read
		// columnWidth.
		setWidth();
		foldGrdiView = (GridView) findViewById(R.id.fold_gridview);
		foldGrdiView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		foldAdapter = new FoldGridViewAdapter(this, foldGrdiView, true);
		foldGrdiView.setAdapter(foldAdapter);
		// The recorded visible range stays 0..0 until the first time the folder grid comes to
		// rest.
		setFoldPosition(0, 0);
		foldGrdiView.setOnItemClickListener(listListener);
		foldGrdiView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING: // 滑动过程中
					FOLDDOWLODING = false;
					break;

				case OnScrollListener.SCROLL_STATE_IDLE: // 滑动结束
					if(finishActivity){
						finishActivity = false;
						break;
					}
					// Records the visible range, passes it to the adapter's recyclePart, asks for
					// garbage collection and then lets loading resume with a redraw.
					setFoldPosition(foldGrdiView.getFirstVisiblePosition(), foldGrdiView.getLastVisiblePosition());
					foldAdapter.recyclePart(foldStartPosition, foldEndPosition);
					System.gc();
					FOLDDOWLODING = true;
					foldAdapter.notifyDataSetChanged();
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 开始滑动动作(按下屏幕滑动)
					FOLDDOWLODING = true;
					break;
				}	
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		imgGridView = (ListView) findViewById(R.id.img_gridview);
		imgGridView.setDivider(null);
		imgGridView.setSelector(android.R.color.transparent);
		imgGridViewAdapter = new ImgGridViewAdapter(this, bucket.getImages(), imgGridView);
		imgGridView.setAdapter(imgGridViewAdapter);
		imgGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING: // 滑动过程中
					// The image adapter gets state 0 while the list flings or is dragged and state
					// 1 once it is idle.
					imgGridViewAdapter.setState(0);
					break;

				case OnScrollListener.SCROLL_STATE_IDLE: // 滑动结束
					// Recycling and redrawing are skipped when the visible range matches the
					// recorded image range.
					if (imgStartPosition == imgGridView.getFirstVisiblePosition()
							&& imgEndPosition == imgGridView.getLastVisiblePosition()) {
						break;
					}
					imgGridViewAdapter.recyclePart(imgGridView.getFirstVisiblePosition(), imgGridView.getLastVisiblePosition());
					System.gc();
					imgGridViewAdapter.setState(1);
					imgGridViewAdapter.notifyDataSetChanged();
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 开始滑动动作(按下屏幕滑动)
					imgGridViewAdapter.setState(0);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		selectedNum = (TextView) findViewById(R.id.test_middle);
		selectText = getResources().getString(R.string.album_current_select);
		// selectText is a format string that takes the "count/max" text; with the default maximum
		// it starts as "0/30".
		selectedNum.setText(String.format(selectText, "0/" + max_counts));
		displayList = (LinearLayout) findViewById(R.id.selected_layout);
		horizontalList = (HorizontalScrollView) findViewById(R.id.img_horizontalList);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		// Read here, before any tile exists, because ShareImageView sizes its layout and decodes
		// its bitmap from imgWidth.
		imgWidth = displayList.getLayoutParams().height;
		setBottomVisible(true);
        next_ll=(LinearLayout) findViewById(R.id.next_ll);
        next_ll.setVisibility(View.VISIBLE);
        next=(TextView) findViewById(R.id.next);
        next_view=(ImageView) findViewById(R.id.next_view);
        next_ll.setOnClickListener(click);
        // Switches the colour and arrow image on press and release; returning false leaves the
        // event unconsumed, so the click listener still fires.
        next_ll.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    next.setTextColor(Color.parseColor("#c11924"));
                    next_view.setImageResource(R.drawable.next_bg_click);
                }
                else if(event.getAction()==MotionEvent.ACTION_UP){
                    next.setTextColor(Color.parseColor("#666666"));
                    next_view.setImageResource(R.drawable.next_bg);
                }
                return false;
            }
            
        });
	}

	/**
	 * Shows or hides the bottom bar and the selected-image strip together and records the state
	 * returned by getBottomVisible.
	 */
	public void setBottomVisible(boolean isVisible) {
		if (isVisible) {
			bottomBar.setVisibility(View.VISIBLE);
			horizontalList.setVisibility(View.VISIBLE);
			setIsBottomVisible(true);
		} else {
			bottomBar.setVisibility(View.GONE);
			horizontalList.setVisibility(View.GONE);
			setIsBottomVisible(false);
		}
	}

	public void setIsBottomVisible(boolean isVisible) {
		bottomVisible = isVisible;
	}

	@Override
	public boolean getBottomVisible() {
		return bottomVisible;
	}

	@Override
	public int getCurrentFoldPosition() {
		return currentFoldPosition;
	}

	private void setWidth() {
		Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
		columnWidth = width/3;
	}

	private Bucket setBucket(File file) {
		Bucket bucket;
		// Loads the bucket list only once and reuses it afterwards. A device with no image folders
		// gets an empty album.
		if (ImageManager.bucketList != null && ImageManager.bucketList.size() > 0) {
			currentFoldPosition = 0;
			bucket = ImageManager.bucketList.get(0);
		} else {
			ImageManager.bucketList = ImageManager.loadAllBucketList(this);
			bucket = ImageManager.bucketList.isEmpty() ? new Bucket(null, null)
					: ImageManager.bucketList.get(0);
		}
		return bucket;
	}

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// currentFoldPath starts as null, so the first tap reloads even the folder already
			// shown; later taps on the current folder change nothing.
			if (!ImageManager.bucketList.get(position).getPath().equals(currentFoldPath)) {
				bucket = ImageManager.bucketList.get(position);
				currentFoldPosition = position;
				currentFoldPath = bucket.getPath();
				imgGridViewAdapter.imageClear();
				imgGridViewAdapter.setImageList(bucket.getImages());
				imgGridViewAdapter.notifyDataSetChanged();
				imgGridView.setSelectionFromTop(0, 0);
				// Redraws the folder grid because currentFoldPosition has just changed.
				foldAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void addShareImageView(Images imageInfo) {
		// Once max_counts is reached, further adds are dropped without notice: with a maximum of
		// 30 the 30th image is accepted and the 31st is not.
		if (sharefiles.size() < max_counts) {
			File f = new File(imageInfo.get_data());
			ShareImageView data = new ShareImageView(f);
			sharefiles.add(data);
			sharefilesName.add(imageInfo.get_data());
			displayList.addView(data.layout);
			selectedNum.setText(String.format(selectText, sharefiles.size() + "/" + max_counts));
		}
	}

	/**
	 * for gridViewAdapter to get shareImage(camera and share folder)
	 */
	@Override
	public boolean isContainImage(String fileName) {
		// A linear search of the paths that are selected now, matched by string equality.
		return sharefilesName.contains(fileName);
	}

	@Override
	public void removeShareImage(Images imageInfo) {
		// Looks for the first selected entry whose path equals the image's path; if none matches,
		// nothing happens.
		int index = -1;
		if (sharefilesName != null && sharefilesName.size() > 0) {
			for (int i = 0; i < sharefilesName.size(); i++) {
				if (sharefilesName.get(i).equals(imageInfo.get_data())) {
					index = i;
					break;
				}
			}
		}
		if (index != -1) {
			// removeImage() works out its own index by identity and does not use this
			// one.
			sharefiles.get(index).removeImage();
		}
	}

	@Override
	public Vector<String> getSharefilesName() {
		return sharefilesName;
	}

	@Override
	public int getMaxImageCounts() {
		return max_counts;
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pic_back:
				finishActivity = true;
				back();
				break;
			case R.id.next_ll:
			case R.id.next:
				// The current folder path is saved before the count check, so it is stored even
				// when too few images are selected; commit writes it synchronously.
				SharedPreferences.Editor editor = getSharedPreferences(TAG, MODE_PRIVATE).edit();
				editor.putString(FOLDERKEY, bucket.getPath());
				editor.commit();
				ArrayList<File> files = new ArrayList<File>();
				for (int i = 0; i < sharefiles.size(); i++) {
					files.add(sharefiles.get(i).file);
				}
				Intent intent=new Intent();;
				// With min_counts 2 and one image selected, only the toast appears and the screen
				// stays open.
				if (files.size() < min_counts) {
					Toast.makeText(PictureSelectActivity.this, "请至少选择" + min_counts + "张图片", Toast.LENGTH_LONG).show();
					return;
				} else {
					ArrayList<String> filespath = new ArrayList<String>();
					for (int i = 0; i < sharefiles.size(); i++) {
						filespath.add(sharefiles.get(i).file.getPath());
					}
					Bundle bundle=new Bundle();
					bundle.putSerializable("share_list", filespath);
					// Codes 20 and 10 open an edit screen and finish; 30, 40 and 50 return the
					// list to the caller through onActivityResult, where the component set on the
					// intent travels only as data; any other value does nothing and leaves the
					// screen open.
					if(from == 20){
					    intent.setClass(PictureSelectActivity.this, MagazineEditActivity.class);
                        bundle.putString("from", "multipage");
                        bundle.putSerializable("multipage", multiPage);
						intent.putExtras(bundle);
					    startActivity(intent);
                        PictureSelectActivity.this.finish();
                        PictureSelectActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else if(from == 10){
					    intent.setClass(PictureSelectActivity.this, WebpageEditActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
                        PictureSelectActivity.this.finish();
                        PictureSelectActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else if(from == 30){
					    intent.setClass(PictureSelectActivity.this, MagazineEditActivity.class);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						PictureSelectActivity.this.finish();
					}else if(from == 40){
					    intent.setClass(PictureSelectActivity.this, WebpageShare.class);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						PictureSelectActivity.this.finish();
					}else if(from == 50){
					    intent.setClass(PictureSelectActivity.this, MultPictureActivity.class);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						PictureSelectActivity.this.finish();
					}
				}
				break;
			}
		}
	};

	private void back() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key finishes with the same slide-back animation as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				ret = false;
		}
		else {
			super.onKeyDown(keyCode, event);
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void setFoldPosition(int start, int end) {
		foldStartPosition = start;
		foldEndPosition = end;
	}

	private void setImgPosition(int start, int end) {
		imgStartPosition = start;
		imgEndPosition = end;
	}

	@Override
	protected void onResume() {
		// Re-enables loading and redraws both adapters whenever the screen comes back into view,
		// such as on returning from the preview screen.
		FOLDDOWLODING = true;
		IMGDOWLODING = true;
		if (foldAdapter != null) {
			foldAdapter.notifyDataSetChanged();
		}
		if (imgGridViewAdapter != null) {
			imgGridViewAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases the bitmaps held by the image adapter and the thumbnail of every selected tile
		// before the activity goes away.
		if (imgGridViewAdapter != null) {
			imgGridViewAdapter.recycleAll();
		}
		for (int i = 0; i < sharefiles.size(); i++) {
			sharefiles.get(i).recycle();
		}
		super.onDestroy();
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ShareImageView shareImageView = null;
			switch (msg.what) {
			case 0:
				// always removes the first entry until the list is empty
				for (int i = 0; sharefiles.size() > 0; i++, i--) {
					shareImageView = sharefiles.get(i);
					shareImageView.recycle();
					sharefiles.remove(i);
					sharefilesName.remove(i);
					displayList.removeViewAt(i);
				}
				// After the loop the counter shows "0/max".
				selectedNum.setText(String.format(selectText, sharefiles.size() + "/" + max_counts));
				break;
			}
		}
	}

	/**
	 * One selected image in the bottom strip: a square tile holding the thumbnail, a delete button
	 * and a badge that marks the picture as landscape or portrait. Tapping the thumbnail opens a
	 * preview and tapping the delete button removes the image.
	 */
	class ShareImageView {
		RelativeLayout layout;
		Bitmap HVBitmap;
		Bitmap bitmap;
		ImageView imgView;
		File file;
		long currentTime;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Opens the preview with every selected file, starting at this tile's position,
				// which is found by matching creation timestamps; when two tiles share a
				// millisecond, the first of them is used.
				case 101:
					ArrayList<File> fileList = new ArrayList<File>();
					for (int i = 0; i < sharefiles.size(); i++) {
						File temp = sharefiles.get(i).file;
						fileList.add(temp);
					}
					int itemIndex = 0;
					for (int i = 0; i < sharefiles.size(); i++) {
						if (sharefiles.get(i).currentTime == currentTime) {
							itemIndex = i;
							break;
						}
					}
					Intent intent = new Intent(PictureSelectActivity.this, ExhibitionPreview.class);
					Bundle bundle = new Bundle();
					bundle.putInt("itemIndex", itemIndex);
					bundle.putInt("type", 2);
					bundle.putSerializable("filelist", fileList);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				// The delete button removes this tile, then the image list is redrawn so its
				// checked marks follow.
				case 102:
					removeImage();
					imgGridViewAdapter.notifyDataSetChanged();
					break;
				}
			}
		};

		public ShareImageView(File file) {
			this.file = file;
			// Creation time in milliseconds; the preview handler uses it to find this tile's
			// position.
			currentTime = System.currentTimeMillis();
			addViews();
		}

		private void addViews() {
			layout = new RelativeLayout(PictureSelectActivity.this);
			// The tile is imgWidth square, so it fits the strip's height.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
			layout.setLayoutParams(layoutParams);
			layout.setPadding(0, 0, 0, 0);
			imgView = new ImageView(PictureSelectActivity.this);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Top and right margins of 5 px leave room around the delete button in the corner.
			imgParams.setMargins(0, 5, 5, 0);
			imgView.setLayoutParams(imgParams);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
			createBitmap();
			imgView.setImageBitmap(bitmap);
			imgView.invalidate();
			imgView.setId(101);
			imgView.setOnClickListener(listener);
			ImageView delete = new ImageView(PictureSelectActivity.this);
			// The delete button is a fifth of the tile's height: a 100 px tile gives a 20 px
			// button.
			int width =(int) (layout.getLayoutParams().height/5.0f);
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(width,width);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.setMargins(0, 2, 2, 0);
			delete.setLayoutParams(deleteParams);
			delete.setId(102);
			delete.setOnClickListener(listener);
			delete.setBackgroundResource(R.drawable.image_delete);
			ImageView HVImageView = new ImageView(PictureSelectActivity.this);
			RelativeLayout.LayoutParams HVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			HVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			HVParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			HVImageView.setLayoutParams(HVParams);
			HVParams.setMargins(10, 0, 0, 10);
			// A bounds-only decode reads the dimensions without allocating pixels. Width equal to
			// height counts as landscape, and an unreadable file (both sizes reported as -1) also
			// gets the landscape badge.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
			int bmpWdh = opt.outWidth;
			int bmpHgt = opt.outHeight;
			if (bmpWdh >= bmpHgt) {
				HVImageView.setImageResource(R.drawable.icon_horizontal);
			} else {
				HVImageView.setImageResource(R.drawable.icon_vertival);
			}
			layout.addView(imgView);
			layout.addView(delete);
			layout.addView(HVImageView);
			// Posted so that the scroll happens after layout has measured the new tile, which
			// brings the newest selection into view at the right end.
			horizontalList.post(new Runnable() {
				@Override
				public void run() {
					horizontalList.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}

		/**
		 * Recycles this entry's bitmap, then removes this entry from the selection, found by
		 * identity in the list.
		 */
		public void removeImage() {
			recycle();
			int index = -1;
			for (int i = 0; i < sharefiles.size(); i++) {
				if (sharefiles.get(i) == this) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				sharefiles.remove(index);
				sharefilesName.remove(index);
				selectedNum.setText(String.format(selectText, sharefiles.size() + "/" + max_counts));
				// The tile's view is removed at the same index, which keeps displayList aligned
				// with the two lists.
				displayList.removeViewAt(index);
				imgGridViewAdapter.notifyDataSetChanged();
			}
		}

		private void createBitmap() {
			SyncImageLoader imageLoader = new SyncImageLoader();
			try {
				// Decodes the file at the tile's size; any failure is caught and bitmap stays
				// null, so the tile shows no image.
				bitmap = imageLoader.loadImageFromUrl(file.getPath(),imgWidth,imgWidth);
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		}

		void recycle() {
			// Detaches the bitmap from the view before recycling so that the view never draws a
			// recycled bitmap; a second call does nothing because bitmap is then null.
			imgView.setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

}
