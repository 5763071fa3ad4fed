/*
 * Shows a two-pane picker for local images: a narrow column of album folders from
 * ImageManager.bucketList and a list of the chosen folder's images, and sends a picked image
 * either to the Aviary editor or, through MeituHandle, back to the caller or on to a full-screen
 * viewer. The current folder is held as bucket plus currentFoldPosition. onCreate picks the
 * starting folder: the remembered position, the first bucket, or the folder saved in preferences
 * when intentFlag is 0. Folder clicks switch it, onResume reloads every bucket and resyncs the
 * image adapter and the static fileList, and onDestroy saves the folder path for the next
 * intentFlag-0 visit.
 */
package com.lz.beauty;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.lz.EZApplication;
import com.lz.imageview.LocalImageView;
import com.lz.imageview.download.LocalFile;
import com.lz.imageview.download.SyncImageLoader;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;
import com.bravilin.view.GobackView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeituFolderSelectActivity extends ParentActivity {

	private static int RESULT_LOAD_IMAGE = 1001;
	/**
	 * Subfolder name that createFolders looks for or creates under the Pictures directory.
	 */
	private static final String FOLDER_NAME = "aviary";
	private static final String API_SECRET = "YOUR_AVIARY_API_SECRET";
	/**
	 * Preferences key for the last shown folder path, stored in the preferences file named by TAG.
	 */
	public final static String FOLDERKEY = "lastfolder";
	public final static String TAG = "ezshare_select";
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

	private ImgGridViewAdapter imgGridViewAdapter;

	private GridView foldGrdiView;
	private LinearLayout gridViewLinear;
	private ListView imgGridView;
	private FoldGridViewAdapter foldAdapter;
	private String currentFoldPath;
	private File mGalleryFolder;

	private int foldStartPosition, foldEndPosition;
	private int imgStartPosition, imgEndPosition;
	private String mApiKey;

	/**
	 * Extras of the intent that started the activity, kept in a static field and replaced on every
	 * onCreate.
	 */
	public static Bundle Meitudata;

	GobackView back;
	TextView selectedNum;
	/**
	 * Selected images with their thumbnail cells; addShareImageView caps this at four entries.
	 */
	ArrayList<ShareImageView> sharefiles = new ArrayList<ShareImageView>();
	Bucket bucket = null;
	int imgWidth = 0;
	private boolean bottomVisible = false;
	/**
	 * Static, and replaced with a new handler on every onCreate.
	 */
	public static MeituHandle meituHandler;
	private int currentFoldPosition = 0;

	boolean finishActivity = false;
	boolean create = true;
	/**
	 * One LocalFile of type 0 per image of the current bucket, in bucket order; rebuilt in
	 * onResume and before LocalImageView is opened.
	 */
	public static ArrayList<LocalFile> fileList = new ArrayList<LocalFile>();
	public static Boolean delete = false;
	/**
	 * Number of images the current folder gained since it was last loaded, or 0 when it shrank;
	 * set in onResume.
	 */
	public static int changesize = 0;
	String mOutputFilePath;
	public static String path;
	/**
	 * One third of the screen width, set by setWidth; this static field hides ParentActivity's
	 * instance field of the same name.
	 */
	public static int columnWidth;
	/**
	 * Stays -1 when the intent has no extras; 0 turns on restoring and saving the last folder.
	 */
	int intentFlag = -1;
	public static String mSessionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Meitudata = getIntent().getExtras();
		if (Meitudata != null) {
			// Bundle.getInt returns 0 for a missing key, so extras without "intentFlag" behave
			// like flag 0.
			intentFlag = Meitudata.getInt("intentFlag");
		}
		// The position saved by MeituHandle before it opens LocalImageView is reused only when it
		// is nonzero, extras exist and intentFlag is not 0.
		if (ImgGridViewAdapter.remFoldPosition != 0 && Meitudata != null
				&& intentFlag != 0) {
			currentFoldPosition = ImgGridViewAdapter.remFoldPosition;
		}
		// Both loading flags are set before any adapter is built so the first layout loads its
		// images.
		FOLDDOWLODING = true;
		IMGDOWLODING = true;
		setContentView(R.layout.folder_select);
		back = (GobackView) findViewById(R.id.pic_back);
		back.setOnClickListener(click);

		// Position 0 goes through setBucket, which loads the bucket list when it is empty.
		if (currentFoldPosition == 0) {
			bucket = setBucket(EZApplication.fileDir);
		} else {
			bucket = ImageManager.bucketList.get(currentFoldPosition);
		}
		meituHandler = new MeituHandle();
		setWidth();

		foldGrdiView = (GridView) findViewById(R.id.fold_gridview);
		// Needs columnWidth, so setWidth must run first; on a 1080 px wide screen the folder
		// column is 360 px.
		foldGrdiView.setLayoutParams(new LinearLayout.LayoutParams(
				columnWidth, LayoutParams.MATCH_PARENT));
		foldAdapter = new FoldGridViewAdapter(this, foldGrdiView, true);
		foldGrdiView.setAdapter(foldAdapter);
		setFoldPosition(0, 0);
		foldGrdiView.setOnItemClickListener(listListener);
		foldGrdiView.setOnScrollListener(new OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Touch scrolling allows folder loading and a fling suspends it; on idle
						// the visible range is stored, passed to recyclePart, and the grid is
						// redrawn.
						switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							FOLDDOWLODING = true;
							break;
						case OnScrollListener.SCROLL_STATE_IDLE:
							// An idle state that follows the back button skips the refresh,
							// because the activity is already finishing.
							if (finishActivity) {
								finishActivity = false;
								break;
							}
							setFoldPosition(
									foldGrdiView.getFirstVisiblePosition(),
									foldGrdiView.getLastVisiblePosition());
							foldAdapter.recyclePart(foldStartPosition,
									foldEndPosition);
							System.gc();
							FOLDDOWLODING = true;
							foldAdapter.notifyDataSetChanged();
							break;
						case OnScrollListener.SCROLL_STATE_FLING:
							FOLDDOWLODING = false;
							break;
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		gridViewLinear = (LinearLayout) findViewById(R.id.pic_gridview_linearlayout);
		imgGridView = (ListView) findViewById(R.id.img_gridview);
		imgGridView.setDivider(null);
		imgGridView
				.setSelector(android.R.color.transparent);
		imgGridViewAdapter = new ImgGridViewAdapter(this, 
				bucket.getImages(), imgGridView);
		imgGridView.setAdapter(imgGridViewAdapter);

		imgGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// The image list refreshes on idle only when the visible range differs from
					// the stored image range; setState(1) is used on idle and setState(0) while
					// scrolling.
					if (imgStartPosition != imgGridView
							.getFirstVisiblePosition()
							|| imgEndPosition != imgGridView
									.getLastVisiblePosition()) {
						imgGridViewAdapter.recyclePart(
								imgGridView.getFirstVisiblePosition(),
								imgGridView.getLastVisiblePosition());
						System.gc();
						imgGridViewAdapter.setState(1);
						imgGridViewAdapter.notifyDataSetChanged();
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					imgGridViewAdapter.setState(0);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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

		// init cds
		Intent cdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), API_SECRET, null);
		// Starts the Aviary content service with the API secret before any edit is started.
		startService(cdsIntent);
		
		// get our api-key
		new ApiKeyReader().execute();

		// Edited images go to ez_edit inside fileDir when that folder is named ezShare (any case),
		// otherwise to an ez_edit sibling of fileDir.
		if (EZApplication.fileDir.getName().equalsIgnoreCase("ezShare")) {
			mGalleryFolder = new File(EZApplication.fileDir, "ez_edit");
		} else {
			mGalleryFolder = new File(EZApplication.fileDir.getParentFile(),
					"ez_edit");
		}
		if (!mGalleryFolder.exists()) {
			mGalleryFolder.mkdirs();
		}

		// Restores the folder saved by onDestroy; an empty value means nothing was saved yet and
		// the first bucket stays shown.
		if (create && intentFlag == 0) {
			create = false;
			SharedPreferences sharedPref = getSharedPreferences(TAG, 0);
			String path = sharedPref.getString(FOLDERKEY, "");
			if (TextUtils.isEmpty(path)) {
				return;
			}

			// set the last visit folder bucket
			for (int i = 0; i < ImageManager.bucketList.size(); i++) {
				Bucket bucket = ImageManager.bucketList.get(i);
				// Matches trailing slashes: a saved "/sdcard/DCIM" becomes "/sdcard/DCIM/" when
				// bucket paths end in "/", and the change carries over to later iterations.
				if (bucket.getPath().endsWith("/") && !path.endsWith("/")) {
					path += "/";
				}

				if (bucket.getPath().equals(path)) {
					if (i == 0) { // 最新则直接返回，不需要更新
						return;
					}

					// this.bucket is needed because the loop's local variable shadows the field.
					this.bucket = bucket;
					currentFoldPosition = i;
					currentFoldPath = this.bucket.getPath();
					imgGridViewAdapter.imageClear();
					imgGridViewAdapter.setImageList(bucket.getImages());
					imgGridViewAdapter.notifyDataSetChanged();
					// 让左侧相册文件夹滚动到正确的位置
					foldGrdiView.setSelection(i);
					return;
				}
			}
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
		// Integer division, so a 1080 px wide display gives 360.
		columnWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
	}

	/**
	 * Always returns the bucket at index 0 and resets currentFoldPosition to 0, loading the bucket
	 * list first when it is null or empty.
	 */
	private Bucket setBucket(File defaultFile) {
		Bucket bucket = null;
		if (ImageManager.bucketList != null && ImageManager.bucketList.size() > 0) {
			currentFoldPosition = 0;
			bucket = ImageManager.bucketList.get(currentFoldPosition);
		} else {
			ImageManager.loadAllBucketList(this);
			bucket = ImageManager.bucketList.get(currentFoldPosition);
		}
		return bucket;
	}

	@Override
	public void addShareImageView(Images image) {
		// A fifth selection is ignored; the counter text shows the number of entries.
		if (sharefiles.size() < 4) {
			File file = new File(image.get_data());
			ShareImageView iv = new ShareImageView(file);
			sharefiles.add(iv);
			selectedNum.setText("" + sharefiles.size());
		}
	}

	@Override
	public void startFeather(Uri uri, final String path) {
		// The dialog is shown through the activity's managed dialog id when external storage is
		// not mounted.
		if (!isExternalStorageAvilable()) {
			showDialog(EXTERNAL_STORAGE_UNAVAILABLE);

		} else {
			// Null when the ez_edit folder does not exist, which leads to the error dialog below.
			File file = getNextFileName();
			if (file != null) {
				mOutputFilePath = file.getAbsolutePath();

				Intent newIntent = new Intent(this, FeatherActivity.class);
				newIntent.setData(uri);
				newIntent.putExtra("path", path);
				newIntent.putExtra("extra-api-key-secret", API_SECRET);
				// The editor writes its result to the file URI built from the generated name.
				newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.parse("file://" + mOutputFilePath));
				newIntent.putExtra(
						"output-format",
						Bitmap.CompressFormat.JPEG.name());
				newIntent.putExtra(
						"output-quality",
						90);
				newIntent.putExtra(
						"save-on-no-changes",
						true);

				// specify the image size show into Aviary
				// Feather
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// The compound division runs in float and truncates back to int: 1080x1920 gives
				// 1920 / 1.2 = 1600, and 1280 gives 1066.
				int max_size = Math.max(metrics.widthPixels,
						metrics.heightPixels);
				max_size /= 1.2f;
				newIntent
						.putExtra(
								"max-image-size",
								max_size);

				// 设置不显示水印
				newIntent.putExtra("white-label", true);
				startActivity(newIntent);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage("Failed to create a new File").show();
			}
		}
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pic_back:
				// Marks the finish so a pending idle scroll of the folder column skips its
				// refresh.
				finishActivity = true;
				back();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation and returns false; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return false;
		} else {
			super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);

	}

	private OnItemClickListener listListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// currentFoldPath starts null unless a saved folder was restored, so the first click
			// switches folders; clicking the folder already shown does nothing.
			if (!ImageManager.bucketList.get(position).getPath()
					.equals(currentFoldPath)) {
				bucket = ImageManager.bucketList.get(position);
				currentFoldPosition = position;
				currentFoldPath = bucket.getPath();
				imgGridViewAdapter.imageClear();
				imgGridViewAdapter.setImageList(bucket.getImages());
				imgGridViewAdapter.notifyDataSetChanged();
				// A new folder always starts at the top of the image list, and the folder column
				// is redrawn.
				imgGridView.setSelectionFromTop(0, 0);
				foldAdapter.notifyDataSetChanged();
			}
		}
	};

	private void setFoldPosition(int start, int end) {
		this.foldStartPosition = start;
		this.foldEndPosition = end;
	}

	private void setImgPosition(int start, int end) {
		this.imgStartPosition = start;
		this.imgEndPosition = end;
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and after each return, so images added while the activity was hidden
		// show up.
		ImageManager.bucketList = ImageManager.loadAllBucketList(this);
		FOLDDOWLODING = true;
		IMGDOWLODING = true;
		if (foldAdapter != null) {
			foldAdapter.notifyDataSetChanged();
		}
		if (imgGridViewAdapter != null) {
			// When the list shrank so the current position equals its size, the position steps
			// back one: 5 buckets at position 4 that become 4 buckets leave position 3.
			if (ImageManager.bucketList.size() == currentFoldPosition) {
				currentFoldPosition = currentFoldPosition - 1;
				bucket = ImageManager.bucketList.get(currentFoldPosition);
				imgGridViewAdapter.imageClear();
				imgGridViewAdapter.setImageList(bucket.getImages());
			}
			// Counts are compared with the reloaded bucket; going from 10 to 12 images sets
			// changesize to 2, and a drop sets it to 0.
			if (ImageManager.bucketList.get(currentFoldPosition).getImages()
					.size() != bucket.getImages().size()) {
				if (ImageManager.bucketList.get(currentFoldPosition)
						.getImages().size() > bucket.getImages().size()) {
					changesize = ImageManager.bucketList.get(
							currentFoldPosition).getImages().size()
							- bucket.getImages().size();
				} else {
					changesize = 0;
				}
				bucket = ImageManager.bucketList.get(currentFoldPosition);
				imgGridViewAdapter.imageClear();
				imgGridViewAdapter.setImageList(bucket.getImages());
			}
			imgGridViewAdapter.notifyDataSetChanged();
		}
		fileList.clear();
		// Rebuilds fileList from the current bucket in image order, replacing any earlier
		// contents.
		List<Images> imagesList = bucket.getImages();
		for (int i = 0; i < imagesList.size(); i++) {
			String url = imagesList.get(i).get_data();
			File file = new File(url);
			LocalFile localfile = new LocalFile();
			localfile.setType(0);
			localfile.setFile(file);
			fileList.add(i, localfile);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Saves the folder path that onCreate restores next time intentFlag is 0; commit writes
		// synchronously.
		if (intentFlag == 0) {
			SharedPreferences sharedPref = getSharedPreferences(TAG, 0);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(FOLDERKEY, bucket.getPath());
			editor.commit();
		}
		if (imgGridViewAdapter!=null) {
			imgGridViewAdapter.recycleAll();
		}
		super.onDestroy();
	}

	/**
	 * Uses the public Pictures directory on API 8 and later; if that is null or the aviary folder
	 * cannot be made, it falls back to the external storage root.
	 */
	private File createFolders() {
		File baseDir;
		if (Build.VERSION.SDK_INT < 8) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		if (baseDir == null)
			return Environment.getExternalStorageDirectory();

		File aviaryFolder = new File(baseDir, FOLDER_NAME);
		if (aviaryFolder.exists())
			return aviaryFolder;
		if (aviaryFolder.mkdirs())
			return aviaryFolder;
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * True only for MEDIA_MOUNTED, so storage mounted read-only counts as unavailable.
	 */
	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Names the output mt_<current millis>.jpg inside ez_edit, and returns null when that folder
	 * is missing.
	 */
	private File getNextFileName() {
		if (mGalleryFolder != null) {
			if (mGalleryFolder.exists()) {
				return new File(mGalleryFolder, "mt_"
						+ System.currentTimeMillis() + ".jpg");
			}
		}
		return null;
	}

	/**
	 * Only what 0 is handled, and it branches on ACTIVITY_INTENT_KEY of the starting intent, so
	 * that extra must be present: share finishes, webpage returns RESULT_OK with the message data,
	 * and album opens LocalImageView.
	 */
	public class MeituHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String name = getIntent().getExtras().getString(
						Constant.ACTIVITY_INTENT_KEY);
				if (name.equals(Constant.SHARE_ACTIVITY)) {
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else if (name.equals(Constant.WEBPAGE_ACTIVITY)) {
					Intent intent = new Intent(MeituFolderSelectActivity.this,
							WebpageEditActivity.class);
					intent.putExtras(msg.getData());
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else if (name.equals(Constant.ALBUM_ACTIVITY)) {
					Intent intent = new Intent(MeituFolderSelectActivity.this,
							LocalImageView.class);
					// Stored so that a new instance started with a nonzero intentFlag opens on
					// this folder.
					ImgGridViewAdapter.remFoldPosition = currentFoldPosition;
					fileList.clear();
					List<Images> imagesList = bucket.getImages();
					for (int i = 0; i < imagesList.size(); i++) {
						String url = imagesList.get(i).get_data();
						File file = new File(url);
						LocalFile localfile = new LocalFile();
						localfile.setType(0);
						localfile.setFile(file);
						fileList.add(i, localfile);
					}
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					bundle.putInt("flag", 1);
					// The viewer opens at the clicked image, with fileList already rebuilt in the
					// same order as the bucket.
					bundle.putInt("itemIndex", ImgGridViewAdapter.clickposition);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				break;
			}
		}
	}

	/**
	 * A square thumbnail cell of imgWidth with a delete button for one selected file; the layout
	 * is built here but not attached to any parent.
	 */
	class ShareImageView {
		File file;
		Bitmap bitmap;
		RelativeLayout layout;
		ImageView imgView;
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bitmap is recycled first, so the loop removes the first entry whose bitmap
				// is null; that is this entry unless an earlier entry's bitmap is also null.
				ShareImageView.this.recycle();
				int temp = -1;
				for (int i = 0; i < sharefiles.size(); i++) {
					if (sharefiles.get(i).bitmap == null) {
						temp = i;
						break;
					}
				}
				if (temp != -1) {
					sharefiles.remove(temp);
					selectedNum.setText("" + sharefiles.size());
				}
			}
		};

		public ShareImageView(File file) {
			this.file = file;
			addViews();
		}

		private void addViews() {
			layout = new RelativeLayout(MeituFolderSelectActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					imgWidth, imgWidth);
			layout.setLayoutParams(params);
			layout.setPadding(2, 2, 2, 2);

			imgView = new ImageView(MeituFolderSelectActivity.this);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Offsets the image 15 px from the top and right edges, where the delete icon is
			// aligned.
			params1.setMargins(0, 15, 15, 0);
			imgView.setLayoutParams(params1);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			createBitmap();
			imgView.setImageBitmap(bitmap);

			ImageView delete = new ImageView(MeituFolderSelectActivity.this);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			delete.setLayoutParams(params2);
			delete.setOnClickListener(listener);
			delete.setBackgroundResource(R.drawable.image_delete);

			layout.addView(imgView);
			layout.addView(delete);
		}

		private void createBitmap() {
			SyncImageLoader imageLoader = new SyncImageLoader();
			try {
				// On failure the exception is printed and bitmap stays null; recycle and the
				// delete listener both handle that case.
				bitmap = imageLoader.loadImageFromUrl(file.getPath(), imgWidth,
						imgWidth);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		void recycle() {
			// The view is cleared before recycle so it no longer draws the recycled bitmap.
			imgView.setImageBitmap(null);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	private void setApiKey(String key) {
		mApiKey = key;
		// A null key only produces a dialog; the activity keeps running.
		if (null == mApiKey) {
			String errorMessage = "API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> "
					+ "inside the <application /> tag of your AndroidManifest.xml file?";
			new AlertDialog.Builder(this).setTitle("API-KEY Missing!")
					.setMessage(errorMessage).show();
		}
	}

	class ApiKeyReader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return SDKUtils.getApiKey(getBaseContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so setApiKey can show its dialog.
			setApiKey(result);
		}
	}
}
