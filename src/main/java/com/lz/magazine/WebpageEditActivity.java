/*
 * Edits a picture-magazine page: a vertical list of up to 30 images, each with a caption that can
 * carry per-character bold, plus a title, author, closing text, background music and an optional
 * animated background. Each image is an ImageItem whose row lives in colorpageLayout. Bitmaps are
 * decoded on worker threads serialized by one lock, cached as downscaled JPEGs named (index+1).jpg
 * in a per-session cache folder, and recycled when scrolled away. Scrolling posts message 0 to
 * WPEditHandler, which waits for the scroll offset to settle before refresh() reloads visible
 * rows. Preview runs CompleteContent in the background to write an HTML page, then message 1 opens
 * WebpagePreview; back() saves or updates a draft that loadDraft() restores.
 */
package com.lz.magazine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravilin.ui.activity.magazine.classic.AddMusicDialog;
import com.bravilin.ui.activity.magazine.classic.ClassicalBackground;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.common.utils.StringUtils;
import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.beauty.MeituFolderSelectActivity;
import com.lz.imageview.AppUtil;
import com.bravilin.BaseActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.DrawEditView;
import com.bravilin.network.HttpUtil;
import com.bravilin.util.FileUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.view.GobackView;
import com.bravilin.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebpageEditActivity extends BaseActivity {
	/**
	 * Dialog id passed to showDialog when external storage is not mounted at the moment the photo
	 * editor would be launched.
	 */
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

	/**
	 * Main-thread handler for three messages: 0 waits for scrolling to stop, 1 opens the preview
	 * after CompleteContent has written the page, and 2 drops the open draft and closes the
	 * screen.
	 */
	public class WPEditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				View scroller = (View) msg.obj;
				// Message 0 carries the scroll view; if its offset equals the one stored 500 ms
				// ago, the scroll has settled and visible images are reloaded, otherwise the new
				// offset is stored and the check is posted again. Example: 800 then 800 triggers
				// refresh(); 800 then 950 stores 950 and retries.
				if (distance == scroller.getScrollY()) {
					refresh();
				} else {
					distance = scroller.getScrollY();
					handler.sendMessageDelayed(handler.obtainMessage(0, scroller), 500);
				}
				moveListen = true;
				break;
			case 1:
				// CompleteContent posts this message 2 seconds after it finishes, so webpageFile,
				// imagePath and bodyContent are already filled in when the bundle is built.
				progress.dismiss();
				Intent intent = new Intent(WebpageEditActivity.this, WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", webpageFile.getPath());
				bundle.putString("title", title.getText().toString());
				bundle.putString("content", content);
				bundle.putInt("type", 0);
				bundle.putString("position", String.valueOf(position));
				bundle.putStringArray("imagePath", imagePath);
				bundle.putStringArray("bodyContent", bodyContent);
				bundle.putString("bgMusic", bgMusic);
				bundle.putString("end", endView.getText().toString());
				bundle.putString("nickName", editorView.getText().toString());
				if (isDraft && draftItem != null) {
					bundle.putBoolean("isdraft", true);
					bundle.putString("drafttime", draftItem.time);
				}
				if (activityId != null) {
					bundle.putString("aid", activityId);
				}
				// The preview receives the server-side background addresses (serviceUrl, unitUrl),
				// while the HTML written by CompleteContent uses the local ones (largeUrl,
				// localUnitUrl).
				JSONObject bgClassic = new JSONObject();
				try {
					bgClassic.put("topImg", serviceUrl);
					bgClassic.put("fallImg", unitUrl);
					bgClassic.put("speed", speed);
					bgClassic.put("size", size);
					bgClassic.put("number", number);
					bgClassic.put("degree", degree);
					bgClassic.put("direction", direction);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bundle.putString("classicalBackground", bgClassic.toString());

				intent.putExtras(bundle);
				WebpageEditActivity.this.startActivity(intent);
				WebpageEditActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case 2:
				// Message 2 deletes the draft being edited, if any, before finishing with the
				// backward slide animation.
				if (isDraft) {
					EZApplication.fileService.deleteDraftItem(draftItem.time);
				}
				WebpageEditActivity.this.finish();
				WebpageEditActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Full-screen background image shown once a classical background is chosen; it is looked up on
	 * first use in onActivityResult.
	 */
	ImageView backgroundImageView;
	/**
	 * Static so other screens can post to whichever editor instance was created last; every
	 * onCreate replaces it.
	 */
	public static WPEditHandler handler;
	GobackView back;
	EditText title, editorView, endView;
	LinearLayout colorpageLayout;
	RelativeLayout share_webpage_add_flash_rl, share_webpage_add_music_rl, share_webpage_review_rl;
	ImageView share_webpage_cover, addPic;
	ProgressDialog progress;
	/**
	 * Image rows in page order: list position equals each item's index, the cover is item 0, and
	 * the add button is hidden once the list reaches 30.
	 */
	ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * cacheFile is the session folder holding cached JPEGs, copied music and the generated page;
	 * webpageFile is the page inside it that the preview opens.
	 */
	File cacheFile, webpageFile;
	ScrollView scrollView;
	/**
	 * distance is the last recorded scroll offset and serves as the top of the visible window in
	 * isVisiable; height is that window's size and width the space an image may fill when its view
	 * height is computed.
	 */
	float distance = 0, height = 0, width = 0;
	boolean moveListen = false;
	/**
	 * Set true before launching pickers or the editor so the next onResume skips refresh; onResume
	 * clears it every time. Its initial true value also skips a refresh on the first resume.
	 */
	boolean noRefresh = true;
	private String content = "";

	/**
	 * Monitor held by every LoadImageThread, so only one image decodes at a time across all rows.
	 */
	Object lock;

	boolean isActive = true;

	/**
	 * Set to 1 when the cover's replace button starts the picker, so the result replaces item 0;
	 * it stays 0 when the empty cover is tapped, so the result adds the first item.
	 */
	int firstreplace = 0;// 替换封面图的标志

	/**
	 * Draft being edited, received as "draft_item"; back() also reuses it to hold the snapshot
	 * that gets saved.
	 */
	WebpageDraft.DraftItem draftItem = null;
	boolean isDraft = false;

	/**
	 * Right padding of the cover image, copied to each later row's image so it leaves room for the
	 * button column; it is set when item 0 is built.
	 */
	int rightWidth = 0;

	/**
	 * Stays true until the first loader thread for an item past index 3 runs; until then rows 0 to
	 * 3 decode without a visibility check.
	 */
	boolean imgFirstLoad = true;

	TextView textView;
	LinearLayout linear2;
	/**
	 * Local path or http address of the background music; empty means none.
	 */
	String bgMusic = "";

	AddMusicDialog mdialog;

	/**
	 * Position extra from the launching screen, forwarded to the preview as a string.
	 */
	int position;

	/**
	 * Output path given to the photo editor for the most recent edit.
	 */
	String mOutputFilePath;

	private String mApiKey;

	/**
	 * Hash of the launch time and API key, set each time the editor is started and passed to it as
	 * the hi-res session id.
	 */
	public static String mSessionId;

	private static final String API_SECRET = "YOUR_API_SECRET";

	private static final String FOLDER_NAME = "aviary";

	/**
	 * Folder for edited photos, created in onCreate when absent; getNextFileName returns null when
	 * it is missing.
	 */
	private File mGalleryFolder;

	/**
	 * Bitmap behind backgroundImageView; recycled before being replaced and in onDestroy.
	 */
	private Bitmap backgroundBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webpage_layout);
		// The old share screen closed this editor through WebpageShare.claasicEdit; the current
		// WebpageShare keeps that field for the current classic editor, so nothing publishes this one.

		back = (GobackView) findViewById(R.id.btn_share_back);
		back.setOnClickListener(listener);
		colorpageLayout = (LinearLayout) findViewById(R.id.webpage_colorpage_layout);
		title = (EditText) findViewById(R.id.share_webpage_title);
		title.getPaint().setFakeBoldText(true);
		editorView = (EditText) findViewById(R.id.share_webpage_editor);
		// The author line is display-only; back() and CompleteContent take the nickname from the
		// user info instead of reading this field.
		editorView.setEnabled(false);
		if (getIntent() != null) {
			activityId = getIntent().getStringExtra("aid");
		}
		if (HttpUtil.ISLOGIN) {
			editorView.setText("作者：" + (String) HttpUtil.getUserInfo().get("nick"));
		}
		endView = (EditText) findViewById(R.id.share_webpage_end);
		endView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// After every edit, bold spans are stripped from the closing text, so it stays
				// plain in drafts and in the page.
				Spannable str = endView.getText();

				StyleSpan[] styleSpans = str.getSpans(0, endView.getText().toString().length(), StyleSpan.class);

				for (int i = 0; i < styleSpans.length; i++) {
					if (styleSpans[i].getStyle() == Typeface.BOLD) {
						str.removeSpan(styleSpans[i]);
					}
				}
			}

		});
		addPic = (ImageView) findViewById(R.id.share_webpage_add);
		addPic.setOnClickListener(listener);
		scrollView = (ScrollView) findViewById(R.id.share_webpage_scroll);
		scrollView.setOnTouchListener(touchListener);
		// Screen size is measured only once and kept in MainUtils for later screens.
		if (MainUtils.wHeight == 0 || MainUtils.wWidth == 0) {
			MainUtils.wWidth = getWindowManager().getDefaultDisplay().getWidth();
			MainUtils.wHeight = getWindowManager().getDefaultDisplay().getHeight();
		}

		// Example: a 1280-pixel-high screen gives a 1220-pixel visible window; a 720-wide screen
		// with 20 px left padding gives an image width of 680.
		height = MainUtils.wHeight - 60;
		width = MainUtils.wWidth - scrollView.getPaddingLeft() * 2;
		File parent = StorageUtils.getWebpageCacheDirectory(this);
		// When the webpage cache directory already holds entries they are handed to
		// AppUtil.deleteFolderExpPanrent, then a new session folder named after the current time
		// is created under it.
		if (parent.list().length > 0) {
			AppUtil.deleteFolderExpPanrent(parent);
		}
		cacheFile = new File(StorageUtils.getWebpageCacheDirectory(this), "" + System.currentTimeMillis());

		cacheFile.mkdirs();

		share_webpage_cover = (ImageView) findViewById(R.id.share_webpage_cover);
		share_webpage_cover.setOnClickListener(listener);

		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.save_setting_waiting));
		// lock must exist before loadViews, because every ImageItem constructor starts a loader
		// thread that synchronizes on it.
		handler = new WPEditHandler();
		lock = new Object();

		mGalleryFolder = AppUtil.getEditFolder();
		if (!mGalleryFolder.exists())
			mGalleryFolder.mkdirs();
		// Starts the photo editor's content service and reads its API key off the main thread;
		// mApiKey is set only when ApiKeyReader completes.
		final Intent cdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(),API_SECRET, null); 
		startService(cdsIntent);
		new ApiKeyReader().execute();
		try {
			// A malformed draft content string aborts loadViews here, and the error is only
			// printed.
			loadViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the starting items from a draft or from the "share_list" paths the caller passed. For
	 * drafts the path list is assembled but the items come from loadDraft, which rereads the same
	 * JSON with captions and bold marks; a new page gets one empty-caption item per path. Each
	 * item is placed just before colorpageLayout's last child, and the first binds to the cover
	 * views.
	 */
	private void loadViews() throws JSONException {

		ArrayList<File> filelist = new ArrayList<File>();
		ArrayList<String> filepathlist = new ArrayList<String>();
		if (getIntent() != null) {
			isDraft = getIntent().getBooleanExtra("isdraft", false);
			if (isDraft) {
				draftItem = (WebpageDraft.DraftItem) getIntent().getSerializableExtra("draft_item");
				filepathlist.add(draftItem.coverPath);
				String contentString = draftItem.content;
				JSONArray contentJsonArray = new JSONArray(contentString);
				if (contentJsonArray != null && contentJsonArray.length() > 0) {
					for (int i = 0; i < contentJsonArray.length(); i++) {
						String contentPath = contentJsonArray.getJSONObject(i).getString("path");
						filepathlist.add(contentPath);
					}
				}
			} else {
				position = getIntent().getIntExtra("position", 0);
				filepathlist = (ArrayList<String>) getIntent().getSerializableExtra("share_list");
			}
			for (int i = 0; i < filepathlist.size(); i++) {
				filelist.add(new File(filepathlist.get(i)));
			}
		}

		textView = (TextView) findViewById(R.id.share_webpage_cover_text);
		if (isDraft) {
			colorpageLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.webpage_add_layout);
			loadDraft();
			// A draft that already holds 30 images hides the add button.
			if (imageItems.size() >= 30) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
		} else {
			// With no images the cover area is hidden and the prompt text shown; tapping the cover
			// then opens the picker.
			if (filelist.size() < 1) {
				colorpageLayout.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			} else {
				colorpageLayout.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				LinearLayout layout = (LinearLayout) findViewById(R.id.webpage_add_layout);
				if (filelist.size() >= 30) {
					layout.setVisibility(View.GONE);
				} else {
					layout.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < filelist.size(); i++) {
					ImageItem item = new ImageItem(filelist.get(i), i, "", null, colorpageLayout.getChildCount() - 1);
					imageItems.add(item);
				}
			}
		}
	}

	/**
	 * Restores texts and items from the draft; content is a JSON array of objects with "path",
	 * "content" and "boldsvalue", the format back() writes. Any failure is only printed and keeps
	 * whatever items were restored before it.
	 */
	private void loadDraft() {
		try {
			title.setText(draftItem.title);
			editorView.setText(draftItem.author);

			SharedPreferences usepreferences;
			usepreferences = this.getSharedPreferences("ezshare_sdk_setting_UserInfor", 0);
			String getnick = usepreferences.getString("usernick_data", "0");
			if (getnick.equals(draftItem.author)) {
				editorView.setEnabled(false);
			}
			endView.setText(draftItem.summary);
			JSONArray jsonArray = new JSONArray(draftItem.content);
			int index = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				File file = new File(object.getString("path"));
				ImageItem item = new ImageItem(file, index, object.getString("content"), object.getString("boldsvalue"), colorpageLayout.getChildCount() - 1);
				imageItems.add(item);
				index++;
			}
			bgMusic = draftItem.bgmusic;
			String plus = draftItem.index;
			char[] chars = plus.toCharArray();
			ArrayList<String> strs = new ArrayList<String>();
			for (int j = 0; j < chars.length; j++) {
				strs.add(String.valueOf(chars[j]));
			}
			// The falling-animation choice is not restored from a draft, so it starts empty.
			currentflash = "";

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies results from the picker, the photo editor, the music chooser and the background
	 * chooser to the matching item or page setting.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constant.SHARE_REPLACE_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int positon = bundle.getInt("position");
				File file = new File(bundle.getString(Constant.REPLACE_INTENT_KEY));
				// Position 0 has two meanings: the empty-cover tap sends no position (read as 0)
				// and leaves firstreplace at 0, so the image is appended as the first item; the
				// cover's replace button sets firstreplace to 1, so item 0 is replaced and the
				// flag reset.
				if (positon == 0) {
					if (firstreplace == 0) {

						ImageItem item = new ImageItem(file, imageItems.size(), "", null, 0);
						imageItems.add(item);
					} else {
						(imageItems.get(positon)).replace(file);
						firstreplace = 0;
					}
				} else {
					// Positions outside the list are ignored.
					if (positon < imageItems.size()) {
						(imageItems.get(positon)).replace(file);
					}
				}
			}
		} else if (requestCode == Constant.SHARE_INSERT_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int positon = bundle.getInt("position");
				File file = new File(bundle.getString(Constant.REPLACE_INTENT_KEY));
				// A position inside the list inserts before that item, since the insert button
				// sends its own index; the add button sends the list size, which takes the append
				// branch. Example: with 4 items, add sends 4 and appends, while insert on item 2
				// sends 2 and shifts items 2 and 3 down.
				if (positon < imageItems.size()) {
					insert(positon, file);
				} else {
					ImageItem item = new ImageItem(file, imageItems.size(), "", null, colorpageLayout.getChildCount() - 1);
					imageItems.add(item);
					if (imageItems.size() >= 30) {
						((LinearLayout) findViewById(R.id.webpage_add_layout)).setVisibility(View.GONE);
					}
				}

			}
		} else if (requestCode == Constant.SHARE_BEAUTY_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The result carries the position the editor was started with and the path of the
				// edited image, which becomes the item's new source.
				int positon = bundle.getInt("position");
				File file = new File(bundle.getString(Constant.BEAUTY_INTENT_KEY));
				(imageItems.get(positon)).replace(file);
			}
		} else if (requestCode == 201 && data != null) {
			// Only handled while a music dialog exists; the picked path is handed to that dialog.
			if (mdialog != null) {
				Uri result = data == null ? null : data.getData();

				if (result != null) {
					String mPath = "";
					if (result.toString().startsWith("content")) {
						if (result.toString().startsWith("content://com")) {
							String[] split = result.toString().split("/");
							for (int i = 3; i < split.length; i++) {
								mPath += "/" + split[i];
							}
						} else {
							mPath = AppUtil.getPath(this, result, "audio");

						}
					} else {
						mPath = result.getPath();
					}
					// Only .mp3 files, in any letter case, below 5 MB (5 × 1024 × 1024 = 5,242,880
					// bytes) reach the dialog; anything else shows a toast.
					if (mPath.toLowerCase().endsWith(".mp3")) {
						long filesize = FileUtils.getFileSize(mPath);
						if (filesize >= 1024 * 1024 * 5) {
							EZApplication.ezToast.setText("文件大小不能超过5M（当前" + new DecimalFormat("0.0").format(filesize / (1024 * 1024)) + "M)");
							EZApplication.ezToast.show();
						} else {
							mdialog.setText(mPath);
						}
					} else {
						EZApplication.ezToast.setText(R.string.only_mp3_supported);
						EZApplication.ezToast.show();
					}
				}
			}
		}
		else if (requestCode == Constant.CLASSICAL_BACKGROUND && data != null) {

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Nothing changes when the same background comes back.
				if (!current.equals(bundle.getString("background_current"))) {

					current = bundle.getString("background_current");
					normalUrl = bundle.getString("background_normalUrl");
					largeUrl = bundle.getString("background_largeUrl");
					localUnitUrl = bundle.getString("background_localUnitUrl");
					serviceUrl = bundle.getString("background_serviceUrl");
					unitUrl = bundle.getString("background_unitUrl");

					speed = bundle.getFloat("speed");
					size = bundle.getInt("size");
					number = bundle.getInt("number");
					degree = bundle.getInt("degree");
					direction = bundle.getString("direction");

					// "defaults" means no background: the image view is hidden and currentflash
					// cleared.
					if (!current.equalsIgnoreCase("defaults")) {
						// The preview decodes as RGB_565, two bytes per pixel instead of four; the
						// old bitmap is recycled only after the new one has been decoded.
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inInputShareable = true;
						opt.inPurgeable = true;
						Bitmap tempbitmap = null;
						try {
							InputStream is = new FileInputStream(normalUrl);

							tempbitmap = BitmapFactory.decodeStream(is, null, opt);

							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (backgroundBitmap != null) {
							backgroundBitmap.recycle();
							backgroundBitmap = null;
						}
						backgroundBitmap = tempbitmap;
						if (backgroundImageView == null) {
							backgroundImageView = (ImageView) findViewById(R.id.share_webpage_background);
						}
						backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						backgroundImageView.setImageBitmap(backgroundBitmap);
						backgroundImageView.setVisibility(View.VISIBLE);
						currentflash = largeUrl;
					} else {
						backgroundImageView.setVisibility(View.GONE);
						currentflash = "";
					}

				}
			}

		}
	}

	/**
	 * Handles the activity-level controls: back, preview, the empty cover and the add button.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_share_back:
				back();
				break;
			case R.id.share_webpage_review_rl:
				if (TextUtils.isEmpty(title.getText().toString().trim())) {
					EZApplication.ezToast.setText(R.string.share_title_null);
					EZApplication.ezToast.show();
				} else if (imageItems.size() < 1) {
					EZApplication.ezToast.setText(R.string.share_image_null);
					EZApplication.ezToast.show();
				} else {
					// The progress dialog cannot be cancelled while the page is built; each item
					// is marked isSave and its bitmap recycled to free memory, and a loader
					// finishing meanwhile recycles its bitmap instead of showing it.
					progress.setCancelable(false);
					progress.show();
					for (int i = 0; i < imageItems.size(); i++) {
						imageItems.get(i).isSave = true;
						imageItems.get(i).recycle();
					}
					Thread thread = new Thread(new CompleteContent());
					thread.start();
				}
				break;
			case R.id.share_webpage_cover:

				// Only acts while there is no image; the result returns under SHARE_REPLACE_CODE
				// without a position, so onActivityResult appends it as the cover.
				if (imageItems.size() == 0) {
					share_webpage_cover.setFocusable(true);
					share_webpage_cover.setFocusableInTouchMode(true);
					share_webpage_cover.requestFocus();
					Intent addintent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);

					Bundle addbundle = new Bundle();
					addbundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
					addbundle.putInt("intentFlag", 0);
					addintent.putExtras(addbundle);
					startActivityForResult(addintent, Constant.SHARE_REPLACE_CODE);
					noRefresh = true;
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			case R.id.share_webpage_add:
				addPic.setFocusable(true);
				addPic.setFocusableInTouchMode(true);
				addPic.requestFocus();
				Intent intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
				// Passing the list size makes the insert result append at the end.
				bundle.putInt("position", imageItems.size());
				bundle.putInt("intentFlag", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.SHARE_INSERT_CODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				noRefresh = true;
				break;
			}
		}
	};

	/**
	 * Stores the music path chosen in the dialog; CompleteContent later copies a local file into
	 * the page folder.
	 */
	AddMusicDialog.MusicCallBack mCallBack = new AddMusicDialog.MusicCallBack() {

		@Override
		public void callBack(String path) {
			bgMusic = path;
		}
	};
	/**
	 * Per-image local paths and HTML captions, filled by CompleteContent and read by handler
	 * message 1.
	 */
	private String[] bodyContent;
	private String[] imagePath;

	/**
	 * Frees every item bitmap and the background bitmap and deletes the session folder with its
	 * cached JPEGs and generated page.
	 */
	@Override
	protected void onDestroy() {
		for (int i = 0; i < imageItems.size(); i++) {
			(imageItems.get(i)).recycle();
		}
		AppUtil.deleteFolder(cacheFile, true);
		isActive = false;
		isDraft = false;
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard on return, then reloads visible images unless the return comes from
	 * a launch that set noRefresh.
	 */
	@Override
	protected void onResume() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {

		}
		if (!noRefresh) {
			refresh();
		}
		noRefresh = false;
		super.onResume();
	}

	/**
	 * Snapshots the page into a DraftItem and decides how to leave: an open draft is saved again
	 * only when it differs from the stored one, and a new page asks whether to save.
	 */
	private void back() {
		if (draftItem == null) {
			draftItem = new WebpageDraft.DraftItem();
		}

		WebpageDraft.DraftItem tmp = new WebpageDraft.DraftItem();
		try {
			if (title.getText().toString() != null) {
				tmp.title = title.getText().toString();
			}
			if (editorView.getText().toString() != null) {
				// The author is taken from the user info's "nick", not from the editor field.
				tmp.author = (String) HttpUtil.getUserInfo(WebpageEditActivity.this).get("nick");
			}
			if (endView.getText().toString() != null) {
				tmp.summary = endView.getText().toString();
			}
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < imageItems.size(); i++) {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("path", imageItems.get(i).file.getPath());

				jsonObject.put("content", imageItems.get(i).content.getText().toString());

				final String text = (imageItems.get(i)).content.getText().toString();

				// Bold is saved as one digit per caption character: the covering StyleSpan's style
				// number, or "0" where none applies. Example: "abc" with only "b" bold gives
				// "010", and an empty caption gives "". The ImageItem constructor reads it back
				// and bolds every non-zero position.
				int bolds[];
				bolds = new int[text.length()];
				String boldvalue = "";
				if (!AppUtil.isStrEmpty(text)) {
					for (int a = 0; a < bolds.length; a++) {
						StyleSpan[] styleSpan = (imageItems.get(i)).content.getText().getSpans(a, a + 1, StyleSpan.class);
						if (styleSpan.length > 0) {
							bolds[a] = styleSpan[styleSpan.length - 1].getStyle();
							boldvalue += (String.valueOf(bolds[a]));
						} else {
							bolds[a] = -1;
							boldvalue += ("0");
						}
					}
				}
				jsonObject.put("boldsvalue", boldvalue);

				jsonArray.put(jsonObject);
				// Item 0's file doubles as the draft's cover.
				if (i == 0) {
					tmp.coverPath = (imageItems.get(i)).file.getPath();
				}

			}

			tmp.content = jsonArray.toString();
			tmp.date = AppUtil.getCurrentDate();
			tmp.index = String.valueOf(currentflash);
			tmp.position = "0";
			tmp.bgmusic = bgMusic;
			tmp.flashchose = currentflash;
			tmp.backchose = currentback;
		} catch (Exception e) {
		}
		// The stored draft's index is split into characters; when there are exactly two, the
		// second is parsed and compared with currentback, otherwise the comparison uses 0.
		if (isDraft) {
			String plus = draftItem.index;
			char[] chars = plus.toCharArray();
			ArrayList<String> strs = new ArrayList<String>();
			for (int j = 0; j < chars.length; j++) {
				strs.add(String.valueOf(chars[j]));
			}
			int b = 0;
			if (strs.size() == 2) {
				Integer.valueOf(strs.get(0));
				b = Integer.valueOf(strs.get(1));
			}
			// An unchanged draft just closes; otherwise the old entry is deleted and the snapshot
			// stored under a new timestamp.
			if (tmp.title.equals(draftItem.title) && tmp.author.equals(draftItem.author) && tmp.summary.equals(draftItem.summary) && tmp.content.equals(draftItem.content) && tmp.bgmusic.equals(draftItem.bgmusic) && tmp.flashchose == "" && tmp.backchose == b) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				EZApplication.fileService.deleteDraftItem(draftItem.time);
				draftItem = tmp;
				draftItem.time = "" + System.currentTimeMillis();
				EZApplication.fileService.saveDraftItems(draftItem);

				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		} else {
			draftItem = tmp;
			// New page: Save stores the snapshot with a timestamp and sends message 0 to
			// ShareFolderSelectActivity's handler when one is set; Don't save closes; Cancel stays
			// on the screen.
			new AlertDialog.Builder(this).setTitle(R.string.save_setting_hint).setMessage(R.string.vmook_save_draft_classic).setPositiveButton(R.string.vmook_save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						draftItem.time = "" + System.currentTimeMillis();
						EZApplication.fileService.saveDraftItems(draftItem);
						if (ShareFolderSelectActivity.handler != null) {
							ShareFolderSelectActivity.handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
					}

					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}).setNeutralButton(R.string.vmook_not_save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}).setNegativeButton(R.string.cancel, null).create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * Lifting the finger posts message 0 with the scroll view after 500 ms, and WPEditHandler
	 * keeps polling until the offset settles. Returning false leaves the scrolling itself to the
	 * ScrollView.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveListen = false;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				moveListen = true;
				handler.sendMessageDelayed(handler.obtainMessage(0, view), 500);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Offscreen bitmaps are recycled and a collection requested before visible rows load, so
	 * memory is freed before new decodes start.
	 */
	private void refresh() {
		for (int i = 0; i < imageItems.size(); i++) {
			if (!imageItems.get(i).isVisiable()) {
				(imageItems.get(i)).recycle();
			}
		}
		System.gc();
		for (int i = 0; i < imageItems.size(); i++) {
			if (imageItems.get(i).isVisiable()) {
				(imageItems.get(i)).loadImage();
			}
		}
	}

	/**
	 * Items from the end back to index shift their index and cached file up by one first, so every
	 * rename targets a name already vacated. Example: inserting at 2 with items 2 and 3 moves
	 * 4.jpg to 5.jpg, then 3.jpg to 4.jpg; the new item takes index 2 and caches as 3.jpg.
	 */
	private void insert(int index, File file) {
		for (int i = imageItems.size() - 1; i >= index; i--) {
			(imageItems.get(i)).insert();
		}
		// The new row goes in front of the row of the item now at index: rows are added before
		// colorpageLayout's last child, so that row lies size + 1 − index places from the end.
		// Example: 4 items and index 2 give childCount − 3.
		ImageItem item = new ImageItem(file, index, "", null, colorpageLayout.getChildCount() - (imageItems.size() + 1 - index));
		imageItems.add(index, item);

		if (imageItems.size() >= 30) {
			((LinearLayout) findViewById(R.id.webpage_add_layout)).setVisibility(View.GONE);
		}
	}

	/**
	 * Removes an item and moves its caption into the next item, or into the closing text for the
	 * last item, adding a newline when the target already has text. Example: removing "A" before
	 * an item reading "B" leaves "A\nB".
	 */
	private void remove(int index) {
		ImageItem item = (imageItems.get(index));

		String itemText = (imageItems.get(index)).content.getText().toString();
		if (!TextUtils.isEmpty(itemText)) {
			try {
				if (index < imageItems.size() - 1) {
					String txt = (imageItems.get(index + 1)).content.getText().toString();
					if (!TextUtils.isEmpty(txt))
						itemText += "\n";
					(imageItems.get(index + 1)).content.setText(itemText + txt);
				} else {
					String txt = endView.getText().toString();
					if (!TextUtils.isEmpty(txt))
						itemText += "\n";
					endView.setText(itemText + txt);
				}
			} catch (Exception e) {
			}
		}

		// thisRemove deletes the item's cached file before later items shift down, so each
		// othersRemove rename lands on a name just freed and indices match list positions again.
		item.thisRemove();
		for (int i = index + 1; i < imageItems.size(); i++) {
			(imageItems.get(i)).othersRemove();
		}
		imageItems.remove(index);
		// Falling from 30 to 29 shows the add button again.
		if (imageItems.size() == 29) {
			((LinearLayout) findViewById(R.id.webpage_add_layout)).setVisibility(View.VISIBLE);
		}
		refresh();
	}

	/**
	 * One image row: source file, list position, caption editor, image view and a downscaled JPEG
	 * cache (tmpFile) named index+1 in cacheFile. isloading is true while its decode runs, isSave
	 * while a preview is being built, and delayed makes the first load of a row inserted mid-list
	 * wait 500 ms.
	 */
	class ImageItem {
		File file;
		int index;
		ImageView imageView;
		DrawEditView content;
		LinearLayout layout;
		ImageView deleteView, insertView, replaceView, rotateView, editView, bold, addMusic;
		ImageView share_webpage_add_flash;
		ImageButton no_flash, snow, rain, fallen_leaves, background1, background2, background3, background0;
		ImageView share_webpage_review, share_webpage_add_background;
		ImageView set_cover_bold, set_end_bold;
		LinearLayout flash_layout, background_layout;
		View view;
		Bitmap mBitmap = null;
		File tmpFile;
		boolean visiable;

		boolean isloading = false, isSave = false, delayed = false;

		/**
		 * Item 0 binds to the cover views in the layout and also gives the bottom bar and
		 * background panels their listeners, so those controls respond only once the first item
		 * exists; later items build their own row and add it at pos. The image load then starts,
		 * and the caption and bold marks are restored.
		 */
		public ImageItem(File file, int index, String discription, String boldvalue, int pos) {
			this.file = file;
			this.index = index;
			if (index == 0) {
				layout = (LinearLayout) findViewById(R.id.webpage_cover_layout);
				imageView = (ImageView) findViewById(R.id.share_webpage_cover);
				content = (DrawEditView) findViewById(R.id.share_webpage_cover_descrip);
				colorpageLayout.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				replaceView = (ImageView) findViewById(R.id.share_webpage_replace);
				replaceView.setOnClickListener(listener);
				rotateView = (ImageView) findViewById(R.id.share_webpage_rotate);
				rotateView.setOnClickListener(listener);
				editView = (ImageView) findViewById(R.id.share_webpage_edit);
				editView.setOnClickListener(listener);

				share_webpage_add_background = (ImageView) findViewById(R.id.share_webpage_add_background);
				share_webpage_add_background.setOnClickListener(listener);
				flash_layout = (LinearLayout) findViewById(R.id.flash_layout);
				background_layout = (LinearLayout) findViewById(R.id.background_layout);
				snow = (ImageButton) findViewById(R.id.snow);
				snow.setOnClickListener(listener);
				rain = (ImageButton) findViewById(R.id.rain);
				rain.setOnClickListener(listener);
				fallen_leaves = (ImageButton) findViewById(R.id.fallen_leaves);
				fallen_leaves.setOnClickListener(listener);

				background1 = (ImageButton) findViewById(R.id.background1);
				background1.setOnClickListener(listener);
				background2 = (ImageButton) findViewById(R.id.background2);
				background2.setOnClickListener(listener);
				background3 = (ImageButton) findViewById(R.id.background3);
				background3.setOnClickListener(listener);
				no_flash = (ImageButton) findViewById(R.id.no_flash);
				no_flash.setOnClickListener(listener);
				background0 = (ImageButton) findViewById(R.id.background0);
				background0.setOnClickListener(listener);

				rightWidth = imageView.getPaddingRight();
				set_cover_bold = (ImageView) findViewById(R.id.set_cover_bold);
				set_cover_bold.setOnClickListener(listener);
				set_end_bold = (ImageView) findViewById(R.id.set_end_bold);
				set_end_bold.setOnClickListener(listener);

				linear2 = (LinearLayout) findViewById(R.id.linear2);
				linear2.setOnClickListener(listener);
				view = findViewById(R.id.view);

				share_webpage_add_flash_rl = (RelativeLayout) findViewById(R.id.share_webpage_add_flash_rl);
				share_webpage_add_music_rl = (RelativeLayout) findViewById(R.id.share_webpage_add_music_rl);
				share_webpage_review_rl = (RelativeLayout) findViewById(R.id.share_webpage_review_rl);

				share_webpage_add_flash_rl.setOnTouchListener(touchlistener);
				share_webpage_add_music_rl.setOnTouchListener(touchlistener);
				share_webpage_review_rl.setOnTouchListener(touchlistener);

				share_webpage_add_flash_rl.setOnClickListener(listener);
				share_webpage_add_music_rl.setOnClickListener(listener);
				share_webpage_review_rl.setOnClickListener(listener);

				addMusic = (ImageView) findViewById(R.id.share_webpage_add_music);
				share_webpage_add_flash = (ImageView) findViewById(R.id.share_webpage_add_flash);
				share_webpage_review = (ImageView) findViewById(R.id.share_webpage_review);

				add_flash_text = (TextView) findViewById(R.id.add_flash_text);
				add_music_text = (TextView) findViewById(R.id.add_music_text);
				share_webpage_review_text = (TextView) findViewById(R.id.share_webpage_review_text);

			} else {
				// A row placed before existing rows is marked delayed, so its loader sleeps 500 ms
				// before checking visibility.
				if (pos < colorpageLayout.getChildCount() - 1) {
					delayed = true;
				}
				createItem();
				colorpageLayout.addView(layout, pos);

				// The current scroll offset becomes the window top used by this row's visibility
				// check.
				distance = scrollView.getScrollY();
			}
			loadImage();

			if (discription != null && !TextUtils.isEmpty(discription)) {
				content.setText(discription);
			}

			// The marks must match the caption: each character has to be a digit, and a string
			// longer than the caption makes setSpan throw.
			if (!AppUtil.isStrEmpty(boldvalue)) {
				char[] chars = boldvalue.toCharArray();
				int bolds[];
				bolds = new int[chars.length];
				Spannable str = content.getText();
				for (int j = 0; j < chars.length; j++) {
					bolds[j] = Integer.valueOf(String.valueOf(chars[j]));
					if (bolds[j] != 0) {
						str.setSpan(new StyleSpan(Typeface.BOLD), j, j + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
			}

		}

		private TextView add_flash_text;
		private TextView share_webpage_review_text;
		private TextView add_music_text;

		/**
		 * Builds a row in code: a caption editor left of a bold toggle (id 607) on top, and below
		 * it a framed image with a column of edit (606), replace (603), hidden rotate (605),
		 * insert (602) and delete (604) buttons at the right. Every row reuses these ids, but each
		 * row's buttons call only that row's listener.
		 */
		private void createItem() {

			int padding = editorView.getPaddingLeft();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			layout = new LinearLayout(WebpageEditActivity.this);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding / 2, padding, padding / 2);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) AppUtil.dip2px(WebpageEditActivity.this, 28), LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, padding / 2, 0, padding / 2);

			RelativeLayout rl = new RelativeLayout(WebpageEditActivity.this);
			rl.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams lylp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lylp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lylp.addRule(RelativeLayout.CENTER_VERTICAL);

			bold = new ImageView(WebpageEditActivity.this);
			bold.setLayoutParams(lylp);
			bold.setId(607);
			bold.setImageResource(R.drawable.vmook_image_bold);
			bold.setBackgroundColor(Color.parseColor("#fcfcfc"));
			bold.setOnClickListener(listener);

			content = new DrawEditView(WebpageEditActivity.this);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// LEFT_OF 607 resolves only against a sibling, which is why the toggle and the caption
			// editor share rl.
			layoutParams1.addRule(RelativeLayout.LEFT_OF, 607);
			content.setLayoutParams(layoutParams1);
			content.setTextColor(editorView.getTextColors());
			content.getPaint().setTextSize(editorView.getTextSize());
			content.setHint(R.string.input_webpage_content);
			content.setHintTextColor(editorView.getHintTextColors());
			content.setPadding(padding, padding, padding, padding);

			rl.addView(bold);
			rl.addView(content);

			RelativeLayout rly = new RelativeLayout(WebpageEditActivity.this);
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rly.setLayoutParams(rlp);
			rly.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
			rly.setBackgroundResource(R.drawable.webpage_edit_frame);

			imageView = new ImageView(WebpageEditActivity.this);
			RelativeLayout.LayoutParams imgrlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(imgrlp);
			imageView.setImageResource(R.drawable.progress_rotate);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setMinimumWidth((int) AppUtil.dip2px(WebpageEditActivity.this, 60));
			imageView.setMaxWidth((int) AppUtil.dip2px(WebpageEditActivity.this, 60));
			imageView.setPadding(0, 0, rightWidth, 0);

			LinearLayout lly = new LinearLayout(WebpageEditActivity.this);

			RelativeLayout.LayoutParams lyrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lyrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lyrlp.addRule(RelativeLayout.CENTER_VERTICAL);
			lly.setLayoutParams(lyrlp);
			lly.setOrientation(LinearLayout.VERTICAL);
			lly.setGravity(Gravity.CENTER);

			editView = new ImageView(WebpageEditActivity.this);
			editView.setLayoutParams(llp);
			editView.setId(606);
			editView.setImageResource(R.drawable.vmook_image_edit);
			editView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			editView.setOnClickListener(listener);

			replaceView = new ImageView(WebpageEditActivity.this);
			replaceView.setLayoutParams(llp);
			replaceView.setId(603);
			replaceView.setImageResource(R.drawable.vmook_image_replace);
			replaceView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			replaceView.setOnClickListener(listener);

			rotateView = new ImageView(WebpageEditActivity.this);
			rotateView.setLayoutParams(llp);
			rotateView.setId(605);
			rotateView.setImageResource(R.drawable.vmook_image_rotate);
			rotateView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			rotateView.setOnClickListener(listener);
			rotateView.setVisibility(View.GONE);

			insertView = new ImageView(WebpageEditActivity.this);
			insertView.setLayoutParams(llp);
			insertView.setId(602);
			insertView.setImageResource(R.drawable.vmook_image_insert);
			insertView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			insertView.setOnClickListener(listener);

			deleteView = new ImageView(WebpageEditActivity.this);
			deleteView.setLayoutParams(llp);
			deleteView.setId(604);
			deleteView.setImageResource(R.drawable.vmook_image_delete);
			deleteView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			deleteView.setOnClickListener(listener);

			lly.addView(editView);
			lly.addView(replaceView);
			lly.addView(rotateView);
			lly.addView(insertView);
			lly.addView(deleteView);

			rly.addView(lly);

			rly.addView(imageView);

			layout.addView(rl);
			layout.addView(rly);
		}

		/**
		 * A row counts as visible when its top or bottom edge lies strictly inside the window from
		 * distance to distance + height; rows other than the cover add colorpageLayout's top
		 * because their positions are relative to it. Example: distance 400 and height 1220 make a
		 * row spanning 300 to 900 visible through its bottom edge. Any exception counts as hidden.
		 */
		boolean isVisiable() {
			try {
				visiable = false;
				float parentY = 0;
				if (index != 0) {
					parentY = colorpageLayout.getTop();
				}
				float startY = parentY + layout.getTop();
				float endY = parentY + layout.getBottom();

				float distanceY = distance + height;
				if ((startY > distance && startY < distanceY) || (endY < distanceY && endY > distance)) {
					visiable = true;
				}
			} catch (Exception e) {
				visiable = false;
			}
			return visiable;
		}

		/**
		 * Frees the bitmap, deletes the cached file and detaches the row from the page.
		 */
		void thisRemove() {
			recycle();
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}

			layout.removeAllViews();
			colorpageLayout.removeView(layout);
			colorpageLayout.invalidate();
		}

		/**
		 * Moves this item up one place and renames its cached file to match, e.g. index 3 with
		 * 4.jpg becomes index 2 with 3.jpg; tmpFile takes the new name even when no file existed,
		 * so the next cache write uses it.
		 */
		void othersRemove() {
			index--;

			File f = new File(cacheFile, (index + 1) + ".jpg");
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.renameTo(f);
			}
			tmpFile = f;
		}

		/**
		 * Moves this item down one place and renames its cached file to match, e.g. index 2 with
		 * 3.jpg becomes index 3 with 4.jpg.
		 */
		void insert() {
			index++;

			File f = new File(cacheFile, (index + 1) + ".jpg");
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.renameTo(f);
			}
			tmpFile = f;
		}

		/**
		 * Dropping the bitmap and the cached file makes the next load decode the new source.
		 */
		void replace(File file) {
			recycle();
			this.file = file;

			if (tmpFile != null) {
				tmpFile.delete();
			}
			loadImage();
		}

		/**
		 * The placeholder is set first so the view never draws a recycled bitmap.
		 */
		void recycle() {
			if (mBitmap != null) {
				imageView.setImageResource(R.drawable.progress_rotate);
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		/**
		 * Shows the not-found image for a missing source, starts a loader thread when no usable
		 * bitmap is held, or reattaches the held one.
		 */
		void loadImage() {
			if (!file.exists()) {
				imageView.setImageResource(R.drawable.vmook_not_exist);
			} else if (mBitmap == null || mBitmap.isRecycled()) {
				Thread thread = new Thread(new LoadImageThread());
				thread.start();
			} else {
				imageView.setImageBitmap(mBitmap);
			}
		}

		/**
		 * The cached copy is already scaled and rotated, so it is decoded as is.
		 */
		void createFromTemp() throws Exception, Error {
			mBitmap = BitmapFactory.decodeFile(tmpFile.getPath());
		}

		/**
		 * Decodes the source to at most 1000 px per side, applies EXIF rotation and writes the
		 * result to tmpFile as a JPEG at quality 85. half adds 2 to the sample size for the retry
		 * after a decode Error; callers must catch both Exception and Error.
		 */
		void createFromSource(boolean half) throws Exception, Error {
			int side = 1000;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = true;
			// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
			mBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inJustDecodeBounds = false;

			int width_tmp = opts.outWidth, height_tmp = opts.outHeight;

			if (width_tmp <= side && height_tmp <= side) {
				mBitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				// Example: 3000×2000 gives be = max(3, 2) = 3, lowered to the even 2; decoding
				// yields 1500×1000, and the scale min(1000/1500, 1000/1000) ≈ 0.67 brings it to
				// 1000×667. With half, be is 4 and the 750×500 result needs no scaling.
				int be = Math.max(width_tmp / side, height_tmp / side);
				if (be != 1 && be % 2 != 0) {
					be = be - 1;
				}

				if (be > 2 && width_tmp / be < side && height_tmp / be < side) {
					be = be - 2;
				}

				if (half) {
					be = be + 2;
				}

				opts.inSampleSize = be;
				mBitmap = BitmapFactory.decodeFile(file.getPath(), opts);

				float scale = Math.min((float) side / (float) mBitmap.getWidth(), (float) side / (float) mBitmap.getHeight());
				if (scale < 1) {
					Matrix m = new Matrix();
					m.postScale(scale, scale);
					Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
					mBitmap.recycle();
					mBitmap = b;
				}
			}

			try {
				ExifInterface exifReader = new ExifInterface(file.getPath());
				// EXIF orientations 6, 3 and 8 become 90°, 180° and 270° clockwise; other values,
				// or a tag that cannot be read, leave the bitmap unrotated.
				int orc = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				int degree = 0;
				if (orc == 6) {
					degree = 90;
				} else if (orc == 3) {
					degree = 180;
				} else if (orc == 8) {
					degree = 270;
				}

				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
					// createBitmap may return the same bitmap, which must not be recycled.
					if (mBitmap != b) {
						mBitmap.recycle();
					}
					mBitmap = b;
				}
			} catch (Exception e) {
			}

			// An existing tmpFile name is kept, so shifted items write under their updated name; a
			// new (index+1).jpg name first clears any stale file.
			if (tmpFile == null) {
				tmpFile = new File(cacheFile, (index + 1) + ".jpg");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
			tmpFile.createNewFile();

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				fos = new FileOutputStream(tmpFile);
				bos = new BufferedOutputStream(fos);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
				bos.flush();
				bos.close();
				fos.close();
			} catch (Exception E) {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		}

		/**
		 * Opens the photo editor on the source file; the edited image goes to a new mt_<time>.jpg
		 * in the edit folder, and the result returns under SHARE_BEAUTY_CODE with this item's
		 * index.
		 */
		private void imgEdit() {
			Uri mImageUri;
			mImageUri = Uri.parse(file.getPath());

			if (null != mImageUri) {
				if (!isExternalStorageAvilable()) {
					showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
				} else {
					File file = getNextFileName();

					if (null != file) {
						// 设置文件
						mOutputFilePath = file.getAbsolutePath();
						final Intent newIntent = new Intent(WebpageEditActivity.this, FeatherActivity.class);
						newIntent.setData(mImageUri);
						Bundle bundle2 = new Bundle();
						bundle2.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_EDIT);
						bundle2.putInt("position", index);
						bundle2.putString(Constant.BEAUTY_INTENT_KEY, file.getPath());
						newIntent.putExtras(bundle2);
						newIntent.putExtra("path", file.getPath());

						newIntent.putExtra("extra-api-key-secret", API_SECRET);
						newIntent.putExtra("output", Uri.parse("file://" + mOutputFilePath));
						newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
						newIntent.putExtra("output-quality", 90);
						// 不显示水印
						newIntent.putExtra("white-label", true);
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						// The editor's size cap is the longer screen side divided by 1.2 and
						// truncated to int: 1920 gives 1600.
						int max_size = Math.max(metrics.widthPixels, metrics.heightPixels);
						max_size /= 1.2f;
						newIntent.putExtra("max-image-size", max_size);
						mSessionId = StringUtils.getSha256(System.currentTimeMillis() + mApiKey);

						newIntent.putExtra("output-hires-session-id", mSessionId);

						newIntent.putExtra("save-on-no-changes", true);

						startActivityForResult(newIntent, Constant.SHARE_BEAUTY_CODE);
						noRefresh = true;
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					} else {
						new AlertDialog.Builder(WebpageEditActivity.this).setTitle(android.R.string.dialog_alert_title).setMessage("Failed to create a new File").show();
					}
				}
			}
		}

		private boolean isExternalStorageAvilable() {
			String state = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(state);
		}

		/**
		 * Named by the current time in milliseconds so successive edits get separate files; null
		 * when the folder is missing.
		 */
		private File getNextFileName() {
			if (mGalleryFolder != null && mGalleryFolder.exists()) {
				File file = new File(mGalleryFolder, "mt_" + System.currentTimeMillis() + ".jpg");
				return file;
			}
			return null;
		}

		/**
		 * Runs under lock and returns early when this item is already loading or holds a usable
		 * bitmap; the decoded bitmap is applied on the UI thread.
		 */
		class LoadImageThread implements Runnable {

			@Override
			public void run() {
				synchronized (lock) {
					if (isloading || !(mBitmap == null || mBitmap.isRecycled()))
						return;
					if (delayed) {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
					}
					delayed = false;
					isloading = true;
					try {
						try {

							boolean load = true;
							// On the first pass items 0 to 3 load without a visibility check; the
							// first item past index 3 skips its load and ends that pass, after
							// which only visible rows decode.
							if (imgFirstLoad) {
								if (index > 3) {
									load = false;
									imgFirstLoad = false;
								}
							} else if (!isVisiable()) {
								load = false;
							}

							if (load) {
								// A non-empty cached file is preferred; otherwise the source is
								// decoded, retrying with a coarser sample after an Error such as
								// running out of memory.
								if (tmpFile != null && tmpFile.length() >= 1) {
									createFromTemp();
								} else {
									try {
										createFromSource(false);
									} catch (Error e) {
										createFromSource(true);
									}
								}

								if (mBitmap != null) {
									System.out.println(index + " pos  ====== " + mBitmap.toString());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mBitmap == null || mBitmap.isRecycled()) {
												return;
											} else {
												// While a preview is being built, the freshly loaded
												// bitmap is recycled instead of shown and the flag
												// cleared.
												if (isSave) {
													mBitmap.recycle();
													isSave = false;
												} else {
													imageView.setImageBitmap(mBitmap);
													int h;

													// The view height follows the bitmap scaled to the
													// available width. Example: width 680 and a 1000×667
													// bitmap give a scale of 0.68 and a height of 453.
													if (width >= mBitmap.getWidth()) {
														h = mBitmap.getHeight();
													} else {
														float scale = (float) width / (float) mBitmap.getWidth();
														h = (int) (mBitmap.getHeight() * scale);
													}
													imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, h));
												}
											}
										}
									});
								}
							}
						} catch (Exception e) {

						}
					} catch (Error e) {

					}
					// Any Exception or Error during decoding is swallowed and isloading reset, so
					// a later refresh can try again.
					isloading = false;
				}
			}
		}

		/**
		 * Per-row click handler; clicks are ignored while this row's image is loading.
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isloading) {
					return;
				}
				switch (v.getId()) {
				case 602:
					// 30 images is the page limit; otherwise the picker result is inserted before
					// this row.
					if (imageItems.size() == 30) {
						String selectText = getResources().getString(R.string.webpage_edit_insert_max);
						EZApplication.ezToast.setText(selectText);
						EZApplication.ezToast.show();
					} else {
						Intent intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
						bundle.putInt("position", index);
						bundle.putInt("intentFlag", 0);
						intent.putExtras(bundle);
						startActivityForResult(intent, Constant.SHARE_INSERT_CODE);
						noRefresh = true;
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					break;
				case 603:
				case R.id.share_webpage_replace: // 替换
					// On the cover, firstreplace tells onActivityResult to replace item 0 instead
					// of appending.
					if (index == 0) {
						firstreplace = 1;
					}
					Intent intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(Constant.ACTIVITY_INTENT_KEY, Constant.WEBPAGE_ACTIVITY);
					bundle.putInt("position", index);
					bundle.putInt("intentFlag", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, Constant.SHARE_REPLACE_CODE);
					noRefresh = true;
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					break;
				case 604:
					remove(index);
					break;
				case 605:
				case R.id.share_webpage_rotate:// 旋转
					try {
						try {
							// Rotates 90° clockwise and rewrites the cached JPEG, so the rotation
							// survives reloads and the preview, both of which read the cache
							// first. Without a bitmap the caught exception leaves everything
							// unchanged.
							Matrix m = new Matrix();
							m.postRotate(90);
							Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
							imageView.setImageBitmap(b);
							mBitmap.recycle();
							mBitmap = b;
							if (tmpFile == null) {
								tmpFile = new File(cacheFile, (index + 1) + ".jpg");
								if (tmpFile.exists()) {
									tmpFile.delete();
								}
							} else {
								if (tmpFile.exists()) {
									tmpFile.delete();
								}
							}
							tmpFile.createNewFile();
							FileOutputStream fos = null;
							BufferedOutputStream bos = null;
							try {
								fos = new FileOutputStream(tmpFile);
								bos = new BufferedOutputStream(fos);
								mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
								bos.flush();
								bos.close();
								fos.close();
							} catch (Exception E) {
								if (bos != null) {
									bos.flush();
									bos.close();
								}
								if (fos != null) {
									fos.close();
								}
							}
						} catch (Exception e) {

						}
					} catch (Error e) {

					}
					break;
				case 606: // 编辑
				case R.id.share_webpage_edit:
					imgEdit();
					break;
				case 607:
					// The toggle's selected state is flipped before the button is handed to the
					// caption editor.
					if (bold.isSelected()) {
						bold.setSelected(false);
					} else {
						bold.setSelected(true);
					}
					content.setBoldToggleButton(bold);
					break;
				case R.id.share_webpage_add_flash_rl:
					// Opens the background chooser with the current selection; its result returns
					// under CLASSICAL_BACKGROUND.
					Intent backgroundintent = new Intent();
					backgroundintent.setClass(WebpageEditActivity.this, ClassicalBackground.class);
					Bundle backgroundbundle = new Bundle();
					backgroundbundle.putString("current", current);
					backgroundintent.putExtras(backgroundbundle);
					startActivityForResult(backgroundintent, Constant.CLASSICAL_BACKGROUND);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case R.id.share_webpage_add_music_rl:
					// A new dialog is made each time, preloaded with the current music; its
					// callback updates bgMusic, and onActivityResult passes a picked file (request
					// 201) to it while it exists.
					mdialog = new AddMusicDialog(WebpageEditActivity.this, bgMusic);
					mdialog.setCallBack(mCallBack);
					mdialog.show();
					break;
				case R.id.share_webpage_add_background:
					// Toggles the background panel and its overlay, then marks the button matching
					// currentback (0 for none, 1 to 3) as pressed.
					linear2.setVisibility(View.VISIBLE);
					flash_layout.setVisibility(View.GONE);
					if (background_layout.getVisibility() == View.GONE) {
						background_layout.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
					} else {
						background_layout.setVisibility(View.GONE);
						view.setVisibility(View.GONE);
					}

					if (currentback == 0) {
						background0.setPressed(true);
						background1.setPressed(false);
						background2.setPressed(false);
						background3.setPressed(false);
					}
					if (currentback == 1) {
						background0.setPressed(false);
						background1.setPressed(true);
						background2.setPressed(false);
						background3.setPressed(false);
					}
					if (currentback == 2) {
						background0.setPressed(false);
						background1.setPressed(false);
						background2.setPressed(true);
						background3.setPressed(false);
					}
					if (currentback == 3) {
						background0.setPressed(false);
						background1.setPressed(false);
						background2.setPressed(false);
						background3.setPressed(true);
					}

					break;
				case R.id.set_cover_bold:
					if (set_cover_bold.isSelected()) {
						set_cover_bold.setSelected(false);
					} else {
						set_cover_bold.setSelected(true);
					}
					content.setBoldToggleButton(set_cover_bold);
					break;
				case R.id.background0:
					// The choice is recorded in currentback, saved in drafts as backchose, and the
					// panel closes.
					currentback = 0;
					background_layout.setVisibility(View.GONE);
					linear2.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					break;
				case R.id.background1:
					currentback = 1;
					background_layout.setVisibility(View.GONE);
					linear2.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					break;
				case R.id.background2:
					currentback = 2;
					background_layout.setVisibility(View.GONE);
					linear2.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					break;
				case R.id.background3:
					currentback = 3;
					background_layout.setVisibility(View.GONE);
					linear2.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					break;
				case R.id.share_webpage_review_rl:
					// Same preview path as the activity-level listener.
					if (TextUtils.isEmpty(title.getText().toString().trim())) {
						EZApplication.ezToast.setText(R.string.share_title_null);
						EZApplication.ezToast.show();
					} else if (imageItems.size() < 1) {
						EZApplication.ezToast.setText(R.string.share_image_null);
						EZApplication.ezToast.show();
					} else {
						progress.setCancelable(false);
						progress.show();
						for (int i = 0; i < imageItems.size(); i++) {
							imageItems.get(i).isSave = true;
							imageItems.get(i).recycle();
						}
						Thread thread = new Thread(new CompleteContent());
						thread.start();
					}
					break;
				case R.id.linear2:
					// Tapping the overlay closes both panels.
					linear2.setVisibility(View.GONE);
					flash_layout.setVisibility(View.GONE);
					background_layout.setVisibility(View.GONE);
					view.setVisibility(View.GONE);

					break;
				}
			}
		};

		/**
		 * Press feedback for the three bottom-bar buttons: highlight on ACTION_DOWN, restore on
		 * ACTION_UP; returning false lets the click listener still fire.
		 */
		View.OnTouchListener touchlistener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (v.getId() == R.id.share_webpage_add_flash_rl) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						share_webpage_add_flash.setImageResource(R.drawable.change_bg_click);
						add_flash_text.setTextColor(Color.parseColor("#c11924"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						share_webpage_add_flash.setImageResource(R.drawable.change_bg);

						add_flash_text.setTextColor(Color.parseColor("#666666"));
					}

				} else if (v.getId() == R.id.share_webpage_add_music_rl) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						addMusic.setImageResource(R.drawable.change_bgmusic_click);
						add_music_text.setTextColor(Color.parseColor("#c11924"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						addMusic.setImageResource(R.drawable.change_bgmusic);
						add_music_text.setTextColor(Color.parseColor("#666666"));
					}
				} else if (v.getId() == R.id.share_webpage_review_rl) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						share_webpage_review.setImageResource(R.drawable.edit_review_click);
						share_webpage_review_text.setTextColor(Color.parseColor("#c11924"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						share_webpage_review.setImageResource(R.drawable.edit_review);
						share_webpage_review_text.setTextColor(Color.parseColor("#666666"));
					}
				}
				return false;
			}
		};

		private class WTextWatcher implements TextWatcher {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Spannable str = content.getText();

				StyleSpan[] styleSpans = str.getSpans(0, content.getText().toString().length(), StyleSpan.class);

				for (int i = 0; i < styleSpans.length; i++) {
					if (styleSpans[i].getStyle() == Typeface.BOLD) {
						str.removeSpan(styleSpans[i]);
					}
				}
			}
		}
	}

	/**
	 * Builds the preview page on a worker thread: moves the session folder to a new timestamped
	 * name, makes sure every image has a cached JPEG, turns captions into HTML, copies music and
	 * avatar, unpacks the animation resources and writes vmook.html, then posts message 1 after 2
	 * seconds.
	 */
	class CompleteContent implements Runnable {

		@Override
		public void run() {
			// Renaming the folder carries the cached files along, so each item's tmpFile is
			// repointed to (i+1).jpg inside the new folder.
			File newFile = new File(cacheFile.getParentFile(), "" + System.currentTimeMillis());
			cacheFile.renameTo(newFile);
			cacheFile = newFile;
			ArrayList<WebpageUtil.WContentItem> items = new ArrayList<WebpageUtil.WContentItem>();
			for (int i = 0; i < imageItems.size(); i++) {
				ImageItem imageItem = imageItems.get(i);
				imageItem.tmpFile = new File(cacheFile, (i + 1) + ".jpg");
				// An item still loading gets 2 seconds before its cached file is checked.
				if (imageItem.isloading) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {

					}
				}
				// Items without a cached file decode their source only to write that file; the
				// bitmap is recycled at once.
				if (imageItem.tmpFile == null || imageItem.tmpFile.length() < 1) {
					try {
						imageItem.createFromSource(false);
					} catch (Exception e) {
					} catch (Error e) {
						try {
							imageItem.createFromSource(true);
						} catch (Exception | Error e1) {
						}
					}
					if (imageItem.mBitmap != null) {
						imageItem.mBitmap.recycle();
						imageItem.mBitmap = null;
					}
				}
				imageItem.isSave = false;

				WebpageUtil.WContentItem wItem = new WebpageUtil.WContentItem();
				wItem.name = (i + 1) + ".jpg";
				String htmlText = "";
				String text = imageItem.content.getText().toString();
				if (!AppUtil.isStrEmpty(text)) {
					int bolds[];
					bolds = new int[text.length()];
					for (int a = 0; a < bolds.length; a++) {
						StyleSpan[] styleSpan = imageItem.content.getText().getSpans(a, a + 1, StyleSpan.class);
						if (styleSpan.length > 0) {
							bolds[a] = styleSpan[styleSpan.length - 1].getStyle();
						} else {
							bolds[a] = -1;
						}
					}
					// Captions become HTML by splitting them into runs of equal style and wrapping
					// bold runs in <b>. Example: "Hi there" with "there" bold gives styles
					// −1,−1,−1,1,1,1,1,1 and the text "Hi <b>there</b>".
					int start = 0;
					for (int end = 1; end <= bolds.length; end++) {
						if (end == bolds.length || bolds[end - 1] != bolds[end]) {
							int bs = start;
							String boldText = "";
							for (int be = start + 1; be <= end; be++) {
								if (be == end || bolds[be - 1] != bolds[be]) {
									String string = text.substring(bs, be);
									if (!AppUtil.isStrEmpty(string)) {
										if (bolds[be - 1] == Typeface.BOLD) {
											boldText += ("<b>" + string + "</b>");
										} else {
											boldText += (string);
										}
									}
									bs = be;
								}
							}
							htmlText += (boldText);
							start = end;
						}
					}
				}
				wItem.content = AppUtil.replaceEnter(htmlText, "<br/>");
				items.add(wItem);
			}

			String bgPath = bgMusic;
			// A local music file is copied into the folder as bgMusic.mp3 and referenced by that
			// name; http addresses pass through unchanged, and an empty or missing local file
			// leaves no music.
			if (!bgMusic.startsWith("http")) {
				File bgFile = new File(bgMusic);
				File bgCache = new File(cacheFile, "bgMusic.mp3");
				if (bgFile.length() > 0) {
					bgCache.delete();
					if (bgCache.length() <= 0) {

						AppUtil.copyFile(WebpageEditActivity.this, bgFile, bgCache);
					}
					bgPath = bgCache.getName();
				} else {
					bgPath = "";
				}
			}

			int len = items.size();
			imagePath = new String[len];
			bodyContent = new String[len];
			for (int i = 0; i < items.size(); i++) {
				imagePath[i] = cacheFile.getAbsolutePath() + File.separator + items.get(i).name;
				bodyContent[i] = items.get(i).content;
			}
			try {
				String t = title.getText().toString();
				String editor = (String) HttpUtil.getUserInfo(WebpageEditActivity.this).get("nick");
				String end = endView.getText().toString();

				// The page gets an avatar.jpg: the bundled face image when logged out or without
				// an icon, otherwise the user's icon bitmap when that file is not there yet.
				if (!HttpUtil.ISLOGIN) {
					WebpageEditActivity.this.write(R.drawable.face, new File(cacheFile, "avator.jpg"));
				} else {
					if (HttpUtil.USERINFO.contains("icon")) {
						Bitmap avator = (Bitmap) HttpUtil.USERINFO.get("icon");
						File avatorFile = new File(cacheFile, "avator.jpg");
						if (avator != null && !avatorFile.exists()) {
							saveMyBitmap(avator, avatorFile);
						}
					} else {
						WebpageEditActivity.this.write(R.drawable.face, new File(cacheFile, "avator.jpg"));
					}
				}

				String bgImage = "";
				// The page's background uses the local paths; "defaults" leaves it empty.
				if (!current.equals("defaults")) {
					JSONObject bgLocalClassic = new JSONObject();
					try {
						bgLocalClassic.put("topImg", largeUrl);
						bgLocalClassic.put("fallImg", localUnitUrl);
						bgLocalClassic.put("speed", speed);
						bgLocalClassic.put("size", size);
						bgLocalClassic.put("number", number);
						bgLocalClassic.put("degree", degree);
						bgLocalClassic.put("direction", direction);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bgImage = bgLocalClassic.toString();
				}
				// The animation resources are written and unpacked only when the zip is not yet in
				// the folder.
				File sourceFile = new File(cacheFile, "anim_classical_res.zip");
				if (!sourceFile.exists()) {
					AppUtil.write(WebpageEditActivity.this, R.raw.anim_classical_res, sourceFile);
					try {
						ZipUtil.upZipFile(sourceFile, sourceFile.getParent() + "/");
					} catch (Exception e) {
					}
				}
				webpageFile = new File(cacheFile, "vmook.html");
				// vmook_classic.html in the folder is the base given to WebpageUtil, and
				// vmook.html is the page it writes.
				File baseFile = new File(cacheFile, "vmook_classic.html");
				WebpageUtil util = new WebpageUtil(WebpageEditActivity.this, baseFile);
				util.createHtml(webpageFile, t, editor, items, end, bgPath, bgImage);

			} catch (Exception e) {
			} catch (Error e) {
			}
			// Posted even when building failed, so the progress dialog is still dismissed and the
			// preview opened.
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/**
	 * Copies a raw resource into file unless the file exists, reading the whole resource in one
	 * call sized by available(); any failure is swallowed.
	 */
	private void write(int sourceId, File file) {
		if (!file.exists()) {
			InputStream in = null;
			try {
				in = getResources().openRawResource(sourceId);
				int size = in.available();
				byte[] buf = new byte[size];
				in.read(buf);
				in.close();
				FileOutputStream out = new FileOutputStream(file);
				out.write(buf);
				out.close();
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG; when the file cannot be opened nothing is written.
	 */
	private void saveMyBitmap(Bitmap mBitmap, File file) {
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录背景图片的效果
	 */
	String current = "defaults";
	/**
	 * 背景效果选项
	 */
	String normalUrl = ""; // 用于预览的背景的路径
	String largeUrl = ""; // 飘落形状
	String localUnitUrl = ""; // 本地的飘落道具资源
	String serviceUrl = ""; // 用于上传服务器的飘落形状地址
	String unitUrl = ""; // 用于上传到服务器的飘落道具的路径
	/**
	 * 飘落动画的配置信息
	 */
	private float speed;
	/**
	 * These animation settings come with speed from the background chooser's result and go both
	 * into the preview bundle and into the page's background JSON.
	 */
	private int size;
	private int number;

	private int degree;
	private String direction;

	/**
	 * 飘落效果
	 */
	String currentflash = "";
	/**
	 * 背景效果
	 */
	int currentback = 0; // 0 表示没有背景

	/**
	 * Id from the "aid" extra; it is forwarded to the preview only when set.
	 */
	private String activityId = null;

	/**
	 * Reads the editor API key off the main thread and stores it through setApiKey on the UI
	 * thread.
	 */
	class ApiKeyReader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return SDKUtils.getApiKey(getBaseContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setApiKey(result);
		}
	}

	/**
	 * @param value
	 *            the mApiKey to set
	 */
	private void setApiKey(String value) {
		// A missing key only shows an alert; the screen stays usable and mApiKey stays null.
		mApiKey = value;

		if (null == value) {
			String message = "API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> "
					+ "inside the <application /> tag of your AndroidManifest.xml file?";

			new AlertDialog.Builder(WebpageEditActivity.this).setTitle("API-KEY Missing!").setMessage(message).show();
		}
	}

}
