/*
 * Drives an editor for a "classic" magazine made of a cover image, image pages with editable
 * captions, a title and closing text. Each picture is an ImageItem kept in imageItems in display
 * order, with its index field kept equal to its list position. Pictures arrive through
 * onActivityResult from the folder picker, the image editor and the background picker. On preview
 * or save, prepare and batchUpload push every local image to Qiniu on a worker thread and rewrite
 * its URL into the magazine. publishDraft then sends the magazine as JSON, and handlerMessage
 * either finishes the activity or opens the preview.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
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

import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.google.gson.Gson;
import com.lz.beauty.Constant;
import com.lz.beauty.MeituFolderSelectActivity;
import com.lz.imageview.AppUtil;
import com.lz.view.PopupMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.magazine.classic.BackgroundImage;
import com.bravilin.data.magazine.classic.MagazineClassic;
import com.bravilin.data.magazine.classic.MagazineCover;
import com.bravilin.data.magazine.classic.MagazineCoverImage;
import com.bravilin.data.magazine.classic.MagazinePage;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.WebpageShare;
import com.bravilin.ui.fragment.mycenter.MagazineFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineMusicHandler;
import com.bravilin.ui.handler.PublishClassicHandler;
import com.bravilin.ui.popup.AddMusicPopup;
import com.bravilin.ui.popup.MagazineMenuPopup;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.util.UploadUtils;
import com.bravilin.view.GobackView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WebpageEditActivity extends BaseActivity {
	/**
	 * Assigned at the end of onCreate so other screens can reach the running editor.
	 */
	public static WebpageEditActivity instance;
	GobackView back;
	EditText title;
	EditText editorView;
	EditText endView;
	ImageView backgroundImageView;
	ImageView addPic;
	ScrollView scrollView;
	LinearLayout colorpageLayout;
	private File mGalleryFolder;
	private AddMusicPopup musicPopup;
	ImageView share_webpage_cover;
	TextView textView;
	MagazineClassic magazine;
	/**
	 * Position 0 is the cover and later positions are pages. insert and remove shift each item's
	 * index so it keeps matching its list position.
	 */
	ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	/** 底部导航 */
	RelativeLayout share_webpage_review_rl, share_webpage_add_music_rl, share_webpage_add_flash_rl;
	/** Aviary API 密钥 */
	private static final String API_SECRET = "YOUR_AVIARY_API_SECRET";
	/** 扫描刷新事件标识 */
	private static final int EVENT_REFRESH = 10000;
	/** 上传进度刷新事件标识 */
	private static final int EVENT_UPLOADNOTIFY = 20000;

	/**
	 * Handler message id for the publish result that publishDraft posts.
	 */
	private static final int REQUEST_CLASSIC = 30000;

	/** 排版编辑参数 */
	private static final int insertView_id = 602, replaceView_id = 603, deleteView_id = 604, rotateView_id = 605,
			editView_id = 606, bold_id = 607;
	/** 滑动距离 */
	float distance = 0;

	/** 滑动监听 */
	boolean moveListen = false;
	/** 可视区域高度与宽度 */
	float height = 0, width = 0;
	/**
	 * Handler message id posted by initMusicData once the online music list request returns.
	 */
	private static final int RESULT_MUSIC_DATA = 1050;

	/** 右侧按钮到右边距 */
	int rightWidth = 0;

	/** 封面控件 */
	LinearLayout linear2;

	/**
	 * Holds one picture's views, file path and caption. Index 0 binds to the cover views already
	 * in the layout and also wires the shared bottom bar and background panel, because those
	 * fields live only on this item. Other indexes build their views in code. In the constructor,
	 * a non-empty boldvalue bolds the whole caption, boldPos 1 selects the cover bold toggle, and
	 * boldPos 2 selects this item's own bold toggle.
	 */
	class ImageItem {
		LinearLayout layout;
		ImageView imageView;
		DrawEditView content;
		ImageView replaceView, rotateView, insertView, deleteView, editView, bold;
		int index;
		String imagefile;
		boolean visiable;
		/** 按钮供选参数 */
		boolean isloading = false;

		/** 构造函数 */
		public ImageItem(String file, int index, String discription, String boldvalue, int pos, int boldPos) {
			imagefile = file;
			this.index = index;
			// The cover must be built first: page items read rightWidth, which is captured from
			// the cover image padding below.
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

				// 初始化更换背景按钮
				share_webpage_add_background = (ImageView) findViewById(R.id.share_webpage_add_background);
				share_webpage_add_background.setOnClickListener(listener);
				// 初始化LinerLayout
				flash_layout = (LinearLayout) findViewById(R.id.flash_layout);
				background_layout = (LinearLayout) findViewById(R.id.background_layout);
				// 初始化各按钮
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

				// Page images later use this right padding so they leave the same room for their
				// button column as the cover does.
				rightWidth = imageView.getPaddingRight();

				set_cover_bold = (ImageView) findViewById(R.id.set_cover_bold);
				set_cover_bold.setOnClickListener(listener);
				set_end_bold = (ImageView) findViewById(R.id.set_end_bold);
				set_end_bold.setOnClickListener(listener);
				linear2 = (LinearLayout) findViewById(R.id.linear2);
				linear2.setOnClickListener(listener);
				// 初始化点击更换背景后的背景界面
				view = (View) findViewById(R.id.view);
				// 初始化底部更换背景，预览音乐，发布
				share_webpage_add_flash_rl = (RelativeLayout) findViewById(R.id.share_webpage_add_flash_rl);
				share_webpage_add_music_rl = (RelativeLayout) findViewById(R.id.share_webpage_add_music_rl);
				share_webpage_review_rl = (RelativeLayout) findViewById(R.id.share_webpage_review_rl);
				// 设置touch样式
				share_webpage_add_flash_rl.setOnTouchListener(touchlistener);
				share_webpage_add_music_rl.setOnTouchListener(touchlistener);
				share_webpage_review_rl.setOnTouchListener(touchlistener);
				// 设置点击事件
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
				// delayed records that the item was placed ahead of the layout's final child
				// rather than appended.
				if (pos < colorpageLayout.getChildCount() - 1) {
					delayed = true;
				}

				createItem();
				// Callers pass getChildCount() - 1 to append just before the final child of
				// colorpageLayout. insert passes a smaller value to place the item earlier.
				colorpageLayout.addView(layout, pos);
				// Syncs the stored scroll offset, so isVisiable measures against where the user is
				// now.
				distance = scrollView.getScrollY();
			}

			loadImage();
			if (discription != null && !TextUtils.isEmpty(discription)) {
				content.setText(discription);
			}
			// SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of a fully bold caption stay
			// bold.
			if (!AppUtil.isStrEmpty(boldvalue)) {
				Spannable str = content.getText();
				str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			// Only the cover owns set_cover_bold, and only page items own bold, so loadDraft
			// passes 1 for the cover and 2 for pages.
			if (boldPos == 1) {
				set_cover_bold.setSelected(true);
			} else if (boldPos == 2) {
				bold.setSelected(true);
			}

		}

		public String getImageFile() {
			return imagefile;
		}

		boolean delayed = false;

		/** 构造view */
		private void createItem() {
			// Spacing derives from the author line's left padding, so page blocks line up with it.
			// Action buttons are 28dp wide.
			int padding = editorView.getPaddingLeft();
			/** 最外层布局 */
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout = new LinearLayout(WebpageEditActivity.this);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding / 2, padding, padding / 2);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			/** 按钮尺寸 */
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					(int) AppUtil.dip2px(WebpageEditActivity.this, 28), LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, padding / 2, 0, padding / 2);

			/** 内容区域 */
			RelativeLayout rl = new RelativeLayout(WebpageEditActivity.this);
			rl.setLayoutParams(layoutParams);

			/** 加粗按钮 */
			RelativeLayout.LayoutParams lylp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lylp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lylp.addRule(RelativeLayout.CENTER_VERTICAL);
			// The bold toggle sits at the right of the caption row. Its fixed id lets the caption
			// use LEFT_OF, and RelativeLayout resolves ids only among siblings, so every item can
			// reuse the same id.
			bold = new ImageView(WebpageEditActivity.this);
			bold.setLayoutParams(lylp);
			bold.setId(bold_id);
			bold.setImageResource(R.drawable.vmook_image_bold);
			bold.setBackgroundColor(Color.parseColor("#fcfcfc"));
			bold.setOnClickListener(listener);

			/** 内容输入框 */
			content = new DrawEditView(WebpageEditActivity.this);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.setMargins(0, 20, 0, 0);
			layoutParams1.addRule(RelativeLayout.LEFT_OF, bold_id);
			content.setLayoutParams(layoutParams1);
			content.setTextColor(editorView.getTextColors());
			content.getPaint().setTextSize(editorView.getTextSize());
			content.setHint(R.string.input_webpage_content);
			content.setHintTextColor(editorView.getHintTextColors());
			content.setPadding(padding, padding, padding, padding);
			rl.addView(bold);
			rl.addView(content);

			/** 图片布局 */
			RelativeLayout rly = new RelativeLayout(WebpageEditActivity.this);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rly.setLayoutParams(layoutParams);
			rly.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
			rly.setBackgroundResource(R.drawable.webpage_edit_frame);

			/** 图片 */
			imageView = new ImageView(WebpageEditActivity.this);
			lylp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(lylp);
			// The progress drawable shows until ImageLoader replaces it with the real picture in
			// loadImage.
			imageView.setImageResource(R.drawable.progress_rotate);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The right padding keeps the picture clear of the vertical button column, which is
			// aligned to the right over it.
			imageView.setPadding(5, 5, rightWidth, 5);
			imageView.setAdjustViewBounds(true);

			/** 按钮区域 */
			LinearLayout lly = new LinearLayout(WebpageEditActivity.this);
			lylp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lylp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lylp.addRule(RelativeLayout.CENTER_VERTICAL);
			lly.setLayoutParams(lylp);
			lly.setOrientation(LinearLayout.VERTICAL);
			lly.setGravity(Gravity.CENTER);

			/** 编辑按钮 */
			editView = new ImageView(WebpageEditActivity.this);
			editView.setLayoutParams(llp);
			editView.setId(editView_id);
			editView.setImageResource(R.drawable.vmook_image_edit);
			editView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			editView.setOnClickListener(listener);

			/** 替换按钮 */
			replaceView = new ImageView(WebpageEditActivity.this);
			replaceView.setLayoutParams(llp);
			replaceView.setId(replaceView_id);
			replaceView.setImageResource(R.drawable.vmook_image_replace);
			replaceView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			replaceView.setOnClickListener(listener);

			/** 旋转按钮 */
			rotateView = new ImageView(WebpageEditActivity.this);
			rotateView.setLayoutParams(llp);
			rotateView.setId(rotateView_id);
			rotateView.setImageResource(R.drawable.vmook_image_rotate);
			rotateView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			rotateView.setOnClickListener(listener);
			// Rotation stays hidden on page items; only the cover's rotate button from the layout
			// is shown.
			rotateView.setVisibility(View.GONE);

			/** 插入按钮 */
			insertView = new ImageView(WebpageEditActivity.this);
			insertView.setLayoutParams(llp);
			insertView.setId(insertView_id);
			insertView.setImageResource(R.drawable.vmook_image_insert);
			insertView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			insertView.setOnClickListener(listener);

			/** 删除按钮 */
			deleteView = new ImageView(WebpageEditActivity.this);
			deleteView.setLayoutParams(llp);
			deleteView.setId(deleteView_id);
			deleteView.setImageResource(R.drawable.vmook_image_delete);
			deleteView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
			deleteView.setOnClickListener(listener);

			// Button column order from top to bottom: edit, replace, rotate (hidden), insert,
			// delete.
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
		 * Casts the current drawable, so it throws while a non-bitmap drawable such as the
		 * placeholder is shown. Both callers catch the exception.
		 */
		private Bitmap getBitmapFromImageView() {
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			return bd.getBitmap();
		}

		/** 判断该View是否可见 */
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
			}
			return visiable;
		}

		/**
		 * Only detaches the views. The caller remove() updates imageItems and the other indexes.
		 */
		void thisRemove() {
			layout.removeAllViews();
			colorpageLayout.removeView(layout);
			colorpageLayout.invalidate();
		}

		/**
		 * Called for each item after a removed one, so indexes stay equal to list positions.
		 */
		void othersRemove() {
			index--;
		}

		/**
		 * Called for each item at or after an insert point before the new item is added.
		 */
		void insert() {
			++index;
		}

		void replace(String file) {
			imagefile = file;
			loadImage();
		}

		void loadImage() {
			try {
				if (!imagefile.startsWith("file://") && !imagefile.startsWith("http")) {
					imagefile = "file://" + imagefile;
				}
				ImageLoader.getInstance().displayImage(imagefile, imageView);
			} catch (Exception e) {
				DialogUtils.showShortToast(WebpageEditActivity.this,
						"图片加载失败（" + e.getMessage() + ")");
			}
		}

		/** 启动图片编辑 */
		private void imgEdit() {

			Uri mImageUri = Uri.parse(imagefile);
			if (mImageUri != null) {

				if (isExternalStorageAvilable()) {
					File file = getNextFileName();
					if (null != file) {
						mOutputFilePath = file.getAbsolutePath();

						Intent newIntent = new Intent(WebpageEditActivity.this, FeatherActivity.class);

						newIntent.setData(mImageUri);
						position = index;
						newIntent.putExtra("path", file.getPath());
						newIntent.putExtra("extra-api-key-secret", API_SECRET);

						newIntent.putExtra("output", Uri.parse("file://" + mOutputFilePath));
						newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
						newIntent.putExtra("output-quality", 90);
						newIntent.putExtra("white-label", true);

						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);

						// The output is capped at the larger screen side divided by 1.2; a
						// 1920-pixel side gives 1600.
						int max_size = Math.max(metrics.widthPixels, metrics.heightPixels);

						max_size = (int) (max_size / 1.2F);

						newIntent.putExtra("max-image-size", max_size);
						newIntent.putExtra("save-on-no-changes", true);
						startActivityForResult(newIntent, Constant.SHARE_BEAUTY_CODE);
						// Returning from the editor then skips the onResume refresh.
						noRefresh = true;
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						new AlertDialog.Builder(WebpageEditActivity.this).setTitle(android.R.string.dialog_alert_title)
								.setMessage("Failed to create a new File").show();
					}
				} else {
					// Shown when external storage is not mounted.
					showDialog(1);
				}
			}
		}

		boolean isSave = false;

		/** 点击事件监听 */
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				// Clicks are ignored while isloading is set.
				if (isloading)
					return;
				Intent intent = null;
				Bundle bundle = null;
				switch (view.getId()) {
				case R.id.share_webpage_replace:
				case replaceView_id:
					// For the cover, firstreplace = 1 makes a position-0 result replace the cover.
					// When it is left at 0, the result is appended as a new item instead.
					if (index == 0) {
						firstreplace = 1;
					}
					intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
					bundle = new Bundle();
					bundle.putString(Constant.ACTIVITY_INTENT_KEY,
							Constant.WEBPAGE_ACTIVITY);
					bundle.putInt("position", index);
					bundle.putInt("intentFlag", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, Constant.SHARE_REPLACE_CODE);
					noRefresh = true;
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case R.id.share_webpage_rotate:
				case rotateView_id:
					// Rotation is throttled to once every 2000 ms using the roate timestamp.
					if (System.currentTimeMillis() - roate < 2000) {
						break;
					}
					roate = System.currentTimeMillis();
					try {
						Matrix m = new Matrix();
						m.postRotate(90);
						Bitmap mBitmap = getBitmapFromImageView();
						// Rotates the shown bitmap 90° and saves it to the loader disk cache under
						// a timestamp name. imagefile is pointed at that file, so a later upload
						// sends the rotated picture.
						Bitmap newpic = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m,
								true);
						String filename = System.currentTimeMillis() + ".jpg";
						ImageLoader.getInstance().getDiskCache().save(filename, newpic);
						imagefile = "file://" + ImageLoader.getInstance().getDiskCache().get(filename).getAbsolutePath();
						ImageLoader.getInstance().displayImage(imagefile, imageView);
						newpic.recycle();
					} catch (Exception e) {
						DialogUtils.showShortToast(WebpageEditActivity.this,
								"操作异常(" + e.getMessage() + ")");
					} catch (Error e) {
						DialogUtils.showShortToast(WebpageEditActivity.this,
								"错误异常(" + e.getMessage() + ")");
					}
					break;
				case insertView_id:
					// Inserting stops at 30 items, the same limit at which the add layout is
					// hidden.
					if (imageItems.size() == 30) {
						DialogUtils.showShortToast(WebpageEditActivity.this,
								getString(R.string.webpage_edit_insert_max));
					} else {
						intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
						bundle = new Bundle();
						bundle.putString(Constant.ACTIVITY_INTENT_KEY,
								Constant.WEBPAGE_ACTIVITY);
						bundle.putInt("position", index);
						bundle.putInt("intentFlag", 0);
						intent.putExtras(bundle);
						startActivityForResult(intent, Constant.SHARE_INSERT_CODE);
						noRefresh = true;
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}

					break;
				case deleteView_id:
					// The caption text is not lost on delete; remove merges it into the next
					// caption or the end text.
					remove(index);
					break;
				case editView_id:
				case R.id.share_webpage_edit:
					imgEdit();
					break;
				case bold_id:
					// The toggle state is flipped first and the button is then handed to the
					// caption view.
					if (bold.isSelected()) {
						bold.setSelected(false);
					} else {
						bold.setSelected(true);
					}
					content.setBoldToggleButton(bold);
					break;

				case R.id.share_webpage_add_flash_rl:
					Intent backgroundintent = new Intent();
					backgroundintent.setClass(WebpageEditActivity.this, ClassicalBackground.class);
					Bundle backgroundbundle = new Bundle();
					// The picker gets the current background key; onActivityResult applies the
					// result only when the returned key differs from it.
					backgroundbundle.putString("current", current);
					backgroundintent.putExtras(backgroundbundle);
					startActivityForResult(backgroundintent, Constant.CLASSICAL_BACKGROUND);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case R.id.share_webpage_add_music_rl:
					// The popup is built once. On completion, an empty base means a local file,
					// which is uploaded with a progress dialog. A base with a relative URL gets
					// the base prefixed. Otherwise the URL is used as is.
					if (musicPopup == null) {
						musicPopup = new AddMusicPopup(WebpageEditActivity.this, magazine.getBgMusic());
						musicPopup.setWidth(MainUtils.wWidth);
						musicPopup.setHeight(MainUtils.wHeight);
						musicPopup.setCompleteListener(new MagazineMenuPopup.MyCompleteListener() {
							@Override
							public void onComplete(Object result) {
								String bgMusic = ((Bundle) result).getString("url");
								String base = ((Bundle) result).getString("base");
								if (StringUtils.isEmpty(base)) {
									showProgress();
									uploadMusic(bgMusic);
								} else if (!StringUtils.isEmpty(base) && !bgMusic.startsWith("http")) {
									bgMusic = base + bgMusic;
									magazine.setBgMusic(bgMusic);
								} else {
									magazine.setBgMusic(bgMusic);
								}
							}
						});
					}
					// The first opening fetches the online list through initMusicData; the popup
					// is filled when RESULT_MUSIC_DATA arrives.
					if (!musicPopup.isLoadComplete()) {// 没有加载过音乐列表
						initMusicData();
					} else {
						musicPopup.setMusicUrl();
					}
					musicPopup.setAnimationStyle(R.style.popup_fade_style);
					musicPopup.showAtLocation(share_webpage_add_music_rl, Gravity.TOP | Gravity.LEFT, 0, 0);
					break;
				case R.id.share_webpage_review_rl:
					// Preview needs a non-blank title and at least two items, the cover plus one
					// page.
					if (TextUtils.isEmpty(title.getText().toString().trim())) {
						DialogUtils.showShortToast(WebpageEditActivity.this,
								getResources().getString(R.string.share_title_null));
						return;
					}
					if (imageItems.size() < 2) {
						DialogUtils.showShortToast(WebpageEditActivity.this,
								getResources().getString(R.string.share_image_null));
						return;
					}
					for (int i = 0; i < imageItems.size(); i++) {
						imageItems.get(i).isSave = true;
					}
					// quit = false makes the REQUEST_CLASSIC result open the preview instead of
					// finishing.
					quit = false;
					prepare();
					break;

				// Toggles the background panel and its overlay, and marks the button for
				// currentback (0 to 3) as pressed.
				case R.id.share_webpage_add_background:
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
				// Picking a background records currentback and closes the panel and overlay.
				case R.id.background0:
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
				// Tapping the dimmed area closes every open panel.
				case R.id.linear2:
					linear2.setVisibility(View.GONE);
					flash_layout.setVisibility(View.GONE);
					background_layout.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					break;
				case R.id.set_cover_bold:
					if (set_cover_bold.isSelected()) {
						set_cover_bold.setSelected(false);
					} else {
						set_cover_bold.setSelected(true);
					}
					content.setBoldToggleButton(set_cover_bold);
					break;
				default:
					break;
				}
			}
		};

		/** 底部控件 */
		ImageView share_webpage_add_background, set_end_bold;

		/** 背景色设置 */
		LinearLayout background_layout, flash_layout;
		ImageButton no_flash, fallen_leaves, snow, rain;
		ImageButton background0, background1, background2, background3;
		ImageView addMusic, share_webpage_add_flash, share_webpage_review, set_cover_bold;
		TextView add_music_text, share_webpage_review_text, add_flash_text;

		View view;

		/** 监听触摸事件 */
		View.OnTouchListener touchlistener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == share_webpage_add_flash_rl.getId()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						share_webpage_add_flash.setImageResource(R.drawable.change_bg_click);
						add_flash_text.setTextColor(Color.parseColor("#c11924"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						share_webpage_add_flash.setImageResource(R.drawable.change_bg);
						add_flash_text.setTextColor(Color.parseColor("#666666"));
					}
				} else if (v.getId() == share_webpage_add_music_rl.getId()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						addMusic.setImageResource(R.drawable.change_bgmusic_click);
						add_music_text.setTextColor(Color.parseColor("#c11924"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						addMusic.setImageResource(R.drawable.change_bgmusic);
						add_music_text.setTextColor(Color.parseColor("#666666"));
					}
				} else if (v.getId() == share_webpage_review_rl.getId()) {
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

	}

	/** 原图地址 */
	String mOutputFilePath;

	/* 创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webpage_layout);
		// Gives WebpageShare a static reference to this editor.
		WebpageShare.claasicEdit = this;
		back = ((GobackView) findViewById(R.id.btn_share_back));
		back.setTextId(R.string.back_and_save);
		back.setOnClickListener(listener1);
		colorpageLayout = (LinearLayout) findViewById(R.id.webpage_colorpage_layout);
		title = (EditText) findViewById(R.id.share_webpage_title);
		title.getPaint().setFakeBoldText(true);
		editorView = (EditText) findViewById(R.id.share_webpage_editor);
		// The author line is display only and shows the logged-in user's nick when user info
		// exists.
		editorView.setEnabled(false);
		if (HttpUtil.getInstance().ISLOGIN && HttpUtil.getInstance().getUserInfo(this)!= null) {
			editorView.setText("作者：" + HttpUtil.getInstance().getUserInfo(this).get("nick"));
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
				Spannable str = endView.getText();
				StyleSpan[] styleSpans = str.getSpans(0, endView.getText().toString().length(), StyleSpan.class);
				for (int i = 0; i < styleSpans.length; i++) {
					if (styleSpans[i].getStyle() == Typeface.BOLD) {
						str.removeSpan(styleSpans[i]);
					}
				}
			}

		});
		backgroundImageView = (ImageView) findViewById(R.id.share_webpage_background);
		addPic = (ImageView) findViewById(R.id.share_webpage_add);
		addPic.setOnClickListener(listener1);
		scrollView = (ScrollView) findViewById(R.id.share_webpage_scroll);
		scrollView.setOnTouchListener(touchListener);
		if (MainUtils.wHeight == 0 || MainUtils.wWidth == 0) {
			MainUtils.wWidth = getWindowManager().getDefaultDisplay().getWidth();
			MainUtils.wHeight = getWindowManager().getDefaultDisplay().getHeight();
		}
		// height is the window height minus 60, used by isVisiable as the visible window. width
		// excludes the scroll view's padding on both sides.
		height = MainUtils.wHeight - 60;
		width = MainUtils.wWidth - scrollView.getPaddingLeft() * 2;

		/** 清空编辑缓存 */
		File parent = StorageUtils.getWebpageCacheDirectory(this);
		// Clears the edit cache directory left by earlier sessions before any new files are
		// written.
		if (parent.list().length > 0) {
			AppUtil.deleteFolderExpPanrent(parent);
		}


		/** 初始化封面 */

		share_webpage_cover = (ImageView) findViewById(R.id.share_webpage_cover);
		share_webpage_cover.setOnClickListener(listener1);

		mGalleryFolder = AppUtil.getEditFolder();
		if (!mGalleryFolder.exists()) {
			mGalleryFolder.mkdirs();
		}

		// Starts the Aviary content service and checks asynchronously that an API key is
		// configured.
		Intent cdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), API_SECRET, null);
		startService(cdsIntent);
		new ApiKeyReader().execute();

		try {
			loadViews();
		} catch (JSONException e) {
			DialogUtils.showLongToast(this, "页面加载异常(" + e.getMessage() + ")");
		}
		instance = this;
	}

	/**
	 * 加载页面
	 * 
	 * @throws JSONException
	 */
	private void loadViews() throws JSONException {
		// A serialized magazine in the intent is treated as a draft and rebuilt through loadDraft.
		// Otherwise the "share_list" paths become items in order, with the first one as the cover.
		// The add layout is hidden once 30 or more items exist.
		ArrayList<String> filelist = new ArrayList<String>();
		ArrayList<String> filepathlist = new ArrayList<String>();
		if (getIntent() != null) {

			from = getIntent().getStringExtra("from");
			magazine = (MagazineClassic) getIntent().getSerializableExtra("magazine");
			if (magazine != null) {
				filepathlist.add(magazine.getCover().getImg().getUrl());
				if (magazine.getPages() != null && magazine.getPages().size() > 0) {
					List<MagazinePage> pages = magazine.getPages();
					for (int i = 0; i < pages.size(); i++) {
						filepathlist.add(pages.get(i).getUrl());
					}
				}
			} else {
				// Overwritten later by imgEdit when an item is sent to the editor.
				position = getIntent().getIntExtra("position", 0);
				filepathlist = (ArrayList<String>) getIntent().getSerializableExtra("share_list");
			}
			for (int i = 0; i < filepathlist.size(); i++) {
				filelist.add(filepathlist.get(i));
			}
		}

		textView = (TextView) findViewById(R.id.share_webpage_cover_text);
		if (magazine != null) {// 说明是草稿

			colorpageLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.webpage_add_layout);

			loadDraft();

			if (imageItems.size() >= 30) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
		} else {
			magazine = new MagazineClassic();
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
					ImageItem item = new ImageItem(filelist.get(i), i, "", null, colorpageLayout.getChildCount() - 1,
							-1);
					imageItems.add(item);
				}
			}
		}

	}


	/** 加载草稿 */
	private void loadDraft() {
		// Stored descriptions are HTML: they are converted to text, checked for both <b> and </b>,
		// and stripped of those tags. If any bold was found, the whole caption is restored bold;
		// per-run bold is not kept. Any failure shows a toast.
		try {
			title.setText(magazine.getTitle());
			editorView.setText("作者：" + HttpUtil.getInstance().getUserInfo(this).get("nick"));
			endView.setText(magazine.getEnd());

			List<MagazinePage> pages = magazine.getPages();
			String coverText = textFormat(magazine.getCover().getImg().getDescription());
			boolean isCoverTextBold = isBoldText(coverText);
			coverText = formatBoldText(coverText);
			imageItems.add(new ImageItem(magazine.getCover().getImg().getUrl(), 0, coverText,
					isCoverTextBold ? coverText : null, colorpageLayout.getChildCount() - 1, isCoverTextBold ? 1 : -1));
			for (int i = 0; i < pages.size(); i++) {
				String pageText = textFormat(pages.get(i).getDescription());
				boolean isPageBold = isBoldText(pageText);
				pageText = formatBoldText(pageText);
				ImageItem item = new ImageItem(pages.get(i).getUrl(), (i + 1), pageText, isPageBold ? pageText : null,
						colorpageLayout.getChildCount() - 1, isPageBold ? 2 : -1);
				imageItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtils.showLongToast(this, "初始化失败（" + e.getMessage() + ("）"));
		}
	}

	/**
	 * Replace at position 0 with firstreplace 0 appends a new item; with an empty list that item
	 * becomes the cover. Insert below the list size places the picture before the item at that
	 * position; otherwise it is appended. An edit is applied only when "bitmap-changed" is true.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int positon;
		String imagefile;
		Bundle bundle;
		if (requestCode == Constant.SHARE_REPLACE_CODE && data != null) {
			bundle = data.getExtras();
			if (bundle != null) {
				positon = bundle.getInt("position");
				imagefile = bundle.getString(Constant.REPLACE_INTENT_KEY);
				if (positon == 0) {
					if (firstreplace == 0) {
						ImageItem item = new ImageItem(imagefile, imageItems.size(), "", null, 0, -1);
						imageItems.add(item);
					} else {
						imageItems.get(positon).replace(imagefile);
						firstreplace = 0;
					}
				} else if (positon < imageItems.size()) {
					imageItems.get(positon).replace(imagefile);
				}
			}
		} else if (requestCode == Constant.SHARE_INSERT_CODE && data != null) {
			bundle = data.getExtras();
			if (bundle != null) {
				positon = bundle.getInt("position");
				imagefile = bundle.getString(Constant.REPLACE_INTENT_KEY);
				if (positon < imageItems.size()) {
					insert(positon,imagefile);
				} else {
					ImageItem item = new ImageItem(imagefile, imageItems.size(), "", null,
							colorpageLayout.getChildCount() - 1, -1);
					imageItems.add(item);
					if (imageItems.size() >= 30) {
						LinearLayout layout = (LinearLayout) findViewById(R.id.webpage_add_layout);
						layout.setVisibility(View.GONE);
					}
				}
			}
		} else if (requestCode == Constant.SHARE_BEAUTY_CODE && data != null) {
			if (data != null) {
				Bundle extra = data.getExtras();
				if (extra != null && extra.getBoolean("bitmap-changed")) {
					 imageItems.get(position).replace(mOutputFilePath);
				}
			}
		} else if (requestCode == 1001 && data != null) {
			Uri uri = data == null ? null : data.getData();
			// 获取本地音乐的音频信息  
			if (uri != null) {
				try {
					musicPopup.localMusicSelected(uri);
				} catch (Exception e) {
					DialogUtils.showShortToast(this, "音乐添加失败（" + e.getMessage() + ")");
				}
			}
		} else if (requestCode == Constant.CLASSICAL_BACKGROUND && data != null) {
			Bundle mbundle = data.getExtras();
			// Builds the falling-effect background settings from the result. The "defaults" key
			// hides the background image view, and any other key loads its normal image behind the
			// page.
			if (mbundle != null && !current.equals(mbundle.getString("background_current"))) {
				BackgroundImage bgImage = new BackgroundImage();
				bgImage.setTopImg(mbundle.getString("background_serviceUrl"));
				bgImage.setFallImg(mbundle.getString("background_unitUrl"));
				bgImage.setSpeed(mbundle.getFloat("speed"));
				bgImage.setSize(mbundle.getInt("size"));
				bgImage.setNumber(mbundle.getInt("number"));
				bgImage.setDegree(mbundle.getInt("degree"));
				bgImage.setDirection(mbundle.getString("direction"));

				magazine.setBgClassic(bgImage);
				current = mbundle.getString("background_current");
				if (!current.equalsIgnoreCase("defaults")) {
					ImageLoader.getInstance().displayImage(mbundle.getString("background_normalUrl"), backgroundImageView);
					backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					backgroundImageView.setVisibility(View.VISIBLE);
				}else{
					backgroundImageView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Set before launching child screens so the next onResume skips refresh. Every resume resets
	 * it, and its initial true skips the first resume.
	 */
	boolean noRefresh = true;
	/** 是否销毁 */
	boolean isActive = true;

	/** 滑动监听 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				moveListen = false;
			} else if (action == MotionEvent.ACTION_MOVE) {

			} else if (action == MotionEvent.ACTION_UP) {
				moveListen = true;
				getHandler().sendMessageDelayed(getHandler().obtainMessage(EVENT_REFRESH, v), 500);
			}
			return false;
		}
	};


	@Override
	protected void onDestroy() {
		isActive = false;
		isDraft = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		try {
			// Hides any soft keyboard left open when returning to this screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			LogUtils.e(null, "on resume failed", e);
		}
		if (!noRefresh) {
			refresh();
		}
		noRefresh = false;
		super.onResume();
	}

	View.OnClickListener listener1 = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent = null;
			Bundle bundle = null;
			switch (view.getId()) {
			case R.id.btn_share_back:
				back();
				break;
			case R.id.share_webpage_add:
				addPic.setFocusable(true);
				addPic.setFocusableInTouchMode(true);
				addPic.requestFocus();
				intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
				bundle = new Bundle();
				bundle.putString(Constant.ACTIVITY_INTENT_KEY,
						Constant.WEBPAGE_ACTIVITY);
				// Position equals the list size, so the result is appended at the end.
				bundle.putInt("position", imageItems.size());
				bundle.putInt("intentFlag", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.SHARE_INSERT_CODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				noRefresh = true;
				break;
			case R.id.share_webpage_cover:
				// The cover can be picked this way only while the list is empty. No position is
				// sent, so the result reads position 0 and appends it as the cover.
				if (imageItems.size() == 0) {
					share_webpage_cover.setFocusable(true);
					share_webpage_cover.setFocusableInTouchMode(true);
					share_webpage_cover.requestFocus();
					intent = new Intent(WebpageEditActivity.this, MeituFolderSelectActivity.class);
					bundle = new Bundle();
					bundle.putString(Constant.ACTIVITY_INTENT_KEY,
							Constant.WEBPAGE_ACTIVITY);
					bundle.putInt("intentFlag", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, Constant.SHARE_REPLACE_CODE);
					noRefresh = true;
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * current is the chosen background key, and currentback is the background button index, 0 to
	 * 3.
	 */
	String current = "defaults";
	int currentback = 0;
	int firstreplace = 0;
	long roate = 0;
	MyProgressDialog pBar = null;
	/**
	 * upstatus and upkey are shared between the upload thread and the Qiniu completion callback,
	 * and both sides change them under a lock on the activity.
	 */
	volatile String upstatus = "";
	volatile String upkey = null;
	boolean isDraft = false;
	/**
	 * 在线上传参数
	 */
	UploadUtils.UploadToken upload_token = null;
	/** 上传失败的图片索引 */
	List<String> upfailed = new ArrayList<String>();

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REFRESH:
			View scroller = (View) msg.obj;
			if (distance == scroller.getScrollY()) {
				refresh();
			} else {
				distance = scroller.getScrollY();
				getHandler().sendMessageDelayed(getHandler().obtainMessage(EVENT_REFRESH, scroller), 500);
			}
			moveListen = true;
			break;
		case EVENT_UPLOADNOTIFY:
			int message = (Integer) msg.obj;
			if (pBar != null) {
				pBar.setProgress(message);
			}
			break;
		// Posted when a music upload succeeds or fails, to dismiss the progress dialog.
		case 10010:
			dismissDialog();
			break;
		case RESULT_MUSIC_DATA:
			MagazineMusicHandler mmhandler = (MagazineMusicHandler) msg.obj;
			if (StringUtils.isEmpty(mmhandler.getErrorMsg())) {
				try {
					musicPopup.initData(mmhandler.getMsg());
					musicPopup.setMusicUrl();
				} catch (Exception e) {
					DialogUtils.showShortToast(this,
							"音乐操作失败(" + e.getMessage() + ")");
				}
			} else {
				DialogUtils.showLongToast(this, "在线音乐列表获取失败!");
			}
			break;
		// On error, shows the message. After a save from the back menu (quit), finishes. Otherwise
		// stores the returned mid and opens the preview with the published path.
		case REQUEST_CLASSIC:
			hideStatus();
			PublishClassicHandler handler = (PublishClassicHandler) msg.obj;

			if (!StringUtils.isEmpty(handler.getErrorMsg())) {
				DialogUtils.showShortToast(this, handler.getErrorMsg());
			} else if (quit) {
				finish();
			} else {
				magazine.setMid(handler.getMid());
				Intent intent = new Intent(WebpageEditActivity.this, WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "1");
				bundle.putSerializable("magazine", magazine);
				bundle.putString("path", handler.getUrl());
				bundle.putString("mid", magazine.getMid());
				bundle.putString("title", magazine.getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
	}

	/**
	 * Requests the online music list and hands the handler to the UI thread as RESULT_MUSIC_DATA.
	 */
	private void initMusicData() {
		final MagazineMusicHandler mmhandler = new MagazineMusicHandler();
		mmhandler.request(this, new Bundle(), new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(RESULT_MUSIC_DATA, mmhandler));
			}
		});
	}

	/** 上传图片 */
	private void batchUpload() {
		final Map<String, String> pictureList = getPictureList(magazine);
		if (pictureList == null || pictureList.size() == 0) {
			publishDraft();
			return;
		}
		try {
			upload_token = UploadUtils.getUploadToken(this, "picture");
		} catch (Exception e) {
		}
		if (upload_token == null) {
			DialogUtils.showShortToast(this, "令牌获取失败，请稍后再试");
			return;
		}
		// The progress bar is skipped only when previewing an existing magazine from "mine",
		// because publishDraft then asks for confirmation first.
		if (quit || !"mine".equalsIgnoreCase(from)) {
			showStatus();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				upfailed.clear();
				// Each image gets an equal share of 100 and one share is left for publishing. With
				// 3 images, speed is 25, progress goes 25, 50, 75, and publishDraft sets 100.
				int speed = 100 / (pictureList.size() + 1);// 进度条速度
				int i = 0;
				// Keys are item indexes as strings. HashMap iteration follows no index order, but
				// each key carries its own index.
				for (String key : pictureList.keySet()) {
					long start = System.currentTimeMillis();
					UploadManager uploadManager = new UploadManager();
					// A fresh random name per image; upkey lets a late callback from an earlier,
					// timed-out upload be ignored.
					final String filename = UUID.randomUUID().toString().trim().replaceAll("-", "") + ".jpg";
					synchronized (WebpageEditActivity.this) {
						upstatus = null;
						upkey = filename;
					}
					// Images are scaled so that neither side exceeds 1000 pixels before upload.
					byte[] image = getImageBytes(Integer.parseInt(key), 1000);
					if (image != null) {
						if (cancel) {
							hideStatus();
							refresh();
							return;
						}
						uploadManager.put(image, filename, upload_token.getToken(), new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								synchronized (WebpageEditActivity.this) {
									if (!filename.equals(upkey)) {
										return;
									}
									if (info.isOK()) {
										upstatus = "success";
									} else {
										upstatus = "failed";
									}
								}
							}
						}, null);
						// Waits in 50 ms steps for up to 10 seconds for the callback; no answer
						// leaves upstatus null, which counts as failure.
						while (System.currentTimeMillis() - start < 10 * 1000 && upstatus == null) {
							try {
								Thread.sleep(50);
							} catch (Exception e) {
							}
						}
					} else {
						upstatus = "failed";
					}
					// Failed uploads are recorded and skipped, and the progress counter i does not
					// advance for them.
					if (!"success".equalsIgnoreCase(upstatus)) {
						upfailed.add(key);
						continue;
					} else {
						int index = Integer.parseInt(key);
						String urlpath = upload_token.getBase() + filename;
						if (index == 0) {
							magazine.getCover().getImg().setUrl(urlpath);
						} else {
							magazine.getPages().get(index - 1).setUrl(urlpath);
						}
						// Writes the remote URL back to the item, so a later save skips
						// re-uploading it.
						imageItems.get(index).imagefile = urlpath;
						// 上传进度设置
						getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOADNOTIFY, (i + 1) * speed));
					}
					System.gc();
					i++;
				}
				// Any failure stops before publishing and reports how many images failed.
				if (upfailed.size() > 0) {
					hideStatus();
					DialogUtils.showLongToast(WebpageEditActivity.this,
							upfailed.size() + "张图片上传失败，请稍后再次预览上传");
				} else {
					publishDraft();
				}
			}
		}).start();
	}

	/**
	 * Sends the magazine as JSON with flag "0" and includes mid when one exists. The callback
	 * posts REQUEST_CLASSIC after 500 ms.
	 */
	private void publishDraft() {
		if (quit || !"mine".equalsIgnoreCase(from)) {
			final PublishClassicHandler handler = new PublishClassicHandler();
			Bundle bundle = new Bundle();
			if (!StringUtils.isEmpty(magazine.getMid())) {
				bundle.putString("mid", magazine.getMid());
			}
			bundle.putString("flag", "0");
			bundle.putString("magazine", new Gson().toJson(magazine));
			handler.request(WebpageEditActivity.this, bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					if (pBar != null) {
						pBar.setProgress(100);
						getHandler().sendMessageDelayed(getHandler().obtainMessage(REQUEST_CLASSIC, handler), 500);
					} else {
						getHandler().sendMessageDelayed(getHandler().obtainMessage(REQUEST_CLASSIC, handler), 500);
					}
				}
			});
		} else {
			// Runs on the UI thread because batchUpload calls this from its worker thread.
			// Previewing a "mine" magazine first needs confirmation, since publishing overwrites
			// the original.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showDialogAlert(WebpageEditActivity.this, "提示",
							"预览后，可发布修改完成的微杂志。（发布后，原微杂志内容会被覆盖。）\n如取消发布，原微杂志会变为草稿状态。重新发布后，会恢复为正常发布状态。",
							"确定", "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showStatus();
									final PublishClassicHandler handler = new PublishClassicHandler();
									Bundle bundle = new Bundle();
									if (!StringUtils.isEmpty(magazine.getMid())) {
										bundle.putString("mid", magazine.getMid());
									}
									bundle.putString("flag", "0");
									bundle.putString("magazine", new Gson().toJson(magazine));
									handler.request(WebpageEditActivity.this, bundle, new BaseHandler.IRequestCallBack() {
										@Override
										public void doingCallBack() {
											if (pBar != null) {
												pBar.setProgress(100);
												getHandler().sendMessageDelayed(getHandler().obtainMessage(REQUEST_CLASSIC, handler), 500);
											} else {
												getHandler().sendMessageDelayed(getHandler().obtainMessage(REQUEST_CLASSIC, handler), 500);
											}
											MagazineFragment.refreshData = true;// 返回时刷新微杂志列表数据
										}
									});
								}
							}, null);
				}
			});
		}
	}

	/** 获取需要上传的图片 */
	private byte[] getImageBytes(int index, int max) {
		byte[] image = null;
		try {
			Bitmap bitmap = imageItems.get(index).getBitmapFromImageView();
			image = bitmap2Bytes(bitmap, max);
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "图片处理失败");
		}
		return image;
	}

	/**
	 * 按指定大小缩放图片
	 * 
	 * @param mBitmap
	 * @param div 最大边长
	 * @return
	 */
	private byte[] bitmap2Bytes(Bitmap mBitmap, int div) {
		float scale = Math.min(((float) div) / mBitmap.getWidth(), ((float) div) / mBitmap.getHeight());
		byte[] image;
		// 判断图片宽高是否大于指定分辨率，如果大于，则按指定比例进行缩放处理
		if (scale < 1) {
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap small = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
			small.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			small.recycle();
			System.gc();
			image = baos.toByteArray();
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			image = baos.toByteArray();
		}
		return image;
	}

	private Map<String, String> getPictureList(MagazineClassic magazine) {
		Map<String, String> pictures = new HashMap<String, String>();
		List<MagazinePage> pages = new ArrayList<MagazinePage>();
		MagazinePage page;
		for (int i = 0; i < imageItems.size(); i++) {
			if (i == 0) {
				MagazineCover cover = new MagazineCover();
				MagazineCoverImage image = new MagazineCoverImage();
				image.setUrl(imageItems.get(i).getImageFile());
				image.setDescription(htmlFormat(imageItems.get(i).content));
				cover.setImg(image);
				magazine.setCover(cover);
			} else {
				page = new MagazinePage();
				page.setDescription(htmlFormat(imageItems.get(i).content));
				page.setUrl(imageItems.get(i).getImageFile());
				pages.add(page);
			}
			if (!imageItems.get(i).getImageFile().startsWith("http")) {
				pictures.put(i + "", imageItems.get(i).getImageFile());
			}
		}
		magazine.setPages(pages);
		return pictures;
	}

	/**
	 * quit is true when a save started from the back menu, so a successful publish finishes the
	 * activity. from "mine" means an existing own magazine is being edited.
	 */
	boolean quit = false;
	String from = "";

	/**
	 * Offers save draft or leave. For "mine", saving first asks for confirmation because it
	 * overwrites the original. Choice 1 finishes without saving.
	 */
	private void back() {
		quit = true;
		String items[];
		if ("mine".equalsIgnoreCase(from)) {
			items = new String[] { "保存草稿", "不修改" };
		} else {
			items = new String[] { "保存草稿", "不保存" };
		}
		ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
		for (int i = 0; i < items.length; i++) {
			PopupMenu.ItemBean item = new PopupMenu.ItemBean();
			item.setValue(items[i]);
			item.setId(i);
			list.add(item);
		}
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = new PopupMenu(this);
		mPopup.setData(back, list);
		mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
			@Override
			public void onClick(View v, PopupMenu.ItemBean obj) {
				if (obj.getId() == 0) {
					if ("mine".equalsIgnoreCase(from)) {
						DialogUtils.showDialogAlert(WebpageEditActivity.this, "提示",
								"原微杂志内容会被覆盖，并且会变为草稿状态。重新发布后，可恢复为正常发布状态。", "确定", "取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogUtils.showShortToast(WebpageEditActivity.this,
												"微杂志草稿保存中...");
										MagazineFragment.refreshData = true;// 返回时刷新微杂志列表数据
										prepare();
									}
								}, null);
					} else {
						DialogUtils.showShortToast(WebpageEditActivity.this,
								"微杂志草稿保存中...");
						prepare();
					}
				} else if (obj.getId() == 1) {
					finish();
				}
			}
		});
	}

	PopupMenu mPopup = null;

	/**
	 * The back key opens the same save menu instead of leaving directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by the progress dialog's cancel button; the upload thread checks it before each image
	 * upload.
	 */
	boolean cancel = false;

	/**
	 * The dialog is non-cancelable, so its cancel button is the only way to stop an upload.
	 */
	private void showStatus() {
		cancel = false;
		pBar = new MyProgressDialog(this);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setMessage("草稿上传中请稍候...");
		pBar.setCancelable(false);
		pBar.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.cancel).toString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						cancel = true;
					}
				});
		pBar.setMax(100);
		pBar.show();
	}

	private void hideStatus() {
		if (pBar != null) {
			pBar.dismiss();
			pBar.cancel();
			pBar = null;
		}
	}

	/**
	 * Hides the keyboard and copies title and end text into the magazine before batchUpload
	 * rebuilds the cover and pages.
	 */
	private void prepare() {
		try {
			if (this.getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			ArrayList<MagazinePage> items = new ArrayList<MagazinePage>();
			ImageItem imageItem = null;
			MagazinePage page;
			for (int i = 0; i < imageItems.size(); i++) {
				page = new MagazinePage();
				imageItem = imageItems.get(i);
				page.setDescription(htmlFormat(imageItem.content));
				page.setUrl(imageItem.getImageFile());
				items.add(page);
			}
			magazine.setTitle(title.getText().toString());
			magazine.setEnd(endView.getText().toString());

			batchUpload();
		} catch (Exception e) {
			DialogUtils.showLongToast(this, "预览失败(" + e.getMessage() + ")");
		}
	}

	/** HTML格式化文本 */
	private String textFormat(String html) {
		return AppUtil.HtmlToText(html);
	}

	/** HTML结构化文本 */
	private String htmlFormat(DrawEditView content) {
		String desc;
		if (content == null) {
			desc = "";
		} else {
			String htmlText = "";
			String text = content.getText().toString();
			int[] bolds = new int[text.length()];
			for (int a = 0; a < bolds.length; a++) {
				StyleSpan[] styleSpan = content.getText().getSpans(a, a + 1, StyleSpan.class);
				if (styleSpan.length > 0) {
					bolds[a] = styleSpan[styleSpan.length - 1].getStyle();
				} else {
					bolds[a] = -1;
				}
			}
			int start = 0;
			for (int end = 1; end <= bolds.length; end++) {
				if (end == bolds.length || bolds[end - 1] != bolds[end]) {
					int bs = start;
					String boldText = "";
					for (int be = (start + 1); be <= end; be++) {
						if (be == end || bolds[be - 1] != bolds[be]) {
							String string2 = text.substring(bs, be);
							if (!AppUtil.isStrEmpty(string2)) {
								if (bolds[be - 1] == Typeface.BOLD) {
									boldText += "<b>" + string2 + "</b>";
								} else {
									boldText += string2;
								}
							}
							bs = be;
						}
					}
					htmlText += boldText;
					start = end;
				}
			}
			desc = (AppUtil.replaceEnter(htmlText, "<br/>"));
			desc.replaceAll(" ", "&nbsp;");
		}
		return desc;
	}

	/** 刷新图片可见区域 */
	private void refresh() {
		System.gc();
		for (int i = 0; i < imageItems.size(); i++) {
			if (imageItems.get(i).isVisiable()) {
				imageItems.get(i).loadImage();
			}
		}
	}

	/** 插入图片 */
	private void insert(int index,String file) {
		for (int i = imageItems.size() - 1; i >= index; i--) {
			imageItems.get(i).insert();
		}

		ImageItem item = new ImageItem(file, index, "", null,
				colorpageLayout.getChildCount() - (imageItems.size() + 1 - index), -1);
		imageItems.add(index, item);
		if (imageItems.size() >= 30) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.webpage_add_layout);
			layout.setVisibility(View.GONE);
		}
	}


	/** 删除图片 */
	private void remove(int index) {
		ImageItem item = imageItems.get(index);
		String itemText = imageItems.get(index).content.getText().toString();
		if (!TextUtils.isEmpty(itemText)) {
			try {
				if (index < imageItems.size() - 1) {
					String txt = imageItems.get((index + 1)).content.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						itemText = itemText + "\n";
					}
					imageItems.get((index + 1)).content.setText(itemText + txt);
				} else {
					String txt = endView.getText().toString();
					if (!TextUtils.isEmpty(txt)) {
						itemText = itemText + "\n";
					}
					endView.setText(itemText + txt);
				}
			} catch (Exception e) {
			}
		}
		item.thisRemove();
		for (int i = (index + 1); i < imageItems.size(); i++) {
			imageItems.get(i).othersRemove();
		}
		imageItems.remove(index);
		if (imageItems.size() == 29) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.webpage_add_layout);
			layout.setVisibility(View.VISIBLE);
		}

		refresh();

	}

	/**
	 * Index of the item sent to the image editor.
	 */
	int position;

	/**
	 * On success, stores the uploaded URL as background music. Both success and error post 10010
	 * to close the progress dialog.
	 */
	private void uploadMusic(String path) {
		UploadPic2QiNiu.getInstance().uploadImage(path, new UploadPic2QiNiu.QiniuUploadUitlsListener() {
			@Override
			public void onSucess(String fileUrl) {
				magazine.setBgMusic(fileUrl);
				getHandler().sendEmptyMessage(10010);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int errorCode, String msg) {
				getHandler().sendEmptyMessage(10010);
			}
		});

	}
	
	
	/**
	 * Reads the Aviary API key off the UI thread and warns in a dialog when it is missing.
	 */
	class ApiKeyReader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return SDKUtils.getApiKey(WebpageEditActivity.this.getBaseContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setApiKey(result);
		}
	}

	private void setApiKey(String value) {
		if (value == null) {
			String message = "API-KEY is missing. " + "Did you forget to add the <meta-data "
					+ "android:name='com.aviary.android.feather.v1.API_KEY' "
					+ "android:value='your-api-key' /> inside the "
					+ "<application /> tag of your AndroidManifest.xml file?";

			new AlertDialog.Builder(WebpageEditActivity.this).setTitle("API-KEY Missing!").setMessage(message).show();
		}
	}

	/**
	 * 获得SD卡状态.
	 * 
	 * @return
	 */
	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/** 自动获取建立图片 */
	private File getNextFileName() {
		if (mGalleryFolder != null && mGalleryFolder.exists()) {
			File file = new File(mGalleryFolder, "mt_" + System.currentTimeMillis() + ".jpg");
			return file;
		}
		return null;
	}

	/**
	 * True when both tags occur anywhere in the text, whatever their order.
	 */
	private boolean isBoldText(String text) {
		return text.indexOf("<b>") > -1 && text.indexOf("</b>") > -1;
	}

	/**
	 * Removes every bold tag and keeps the text between them.
	 */
	private String formatBoldText(String text) {
		return text.replaceAll("<b>", "").replaceAll("</b>", "");
	}
}
