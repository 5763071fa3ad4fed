package com.lz.magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravilin.ui.activity.magazine.classic.AddMusicDialog;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.common.utils.StringUtils;
import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.social.BaseActivity;
import com.lz.social.Constants;
import com.bravilin.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebpageTemplateEditActivity extends BaseActivity {

	private File mGalleryFolder;
	private String mApiKey;
	String mOutputFilePath;
	public static String mSessionId;

	ArrayList<File> filelist = new ArrayList<File>();

	int currposotion = 0;

	int ADD_PIC_BACK = 1;// 多图添加

	ArrayList<View> views;

	View view2, view3;

	String bgMusic = "";

	ViewPager viewpage;
	int index = 0;
	WebpageDraft.DraftItem draftItem = null;
	JSONArray jsonArray;
	// 是否是草稿
	boolean isDraft = false;

	int position;
	LayoutInflater inflater;

	ImageView cover_view;
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 图片缓存
	DisplayImageOptions options;
	public static int displayheight;
	int currentpos = -1;

	LinearLayout frontLayout, contentLayout;
	String animation = "default";

	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的界面以及页卡的数据
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position));// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Every page the pager makes primary updates the activity's current position.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {

			setPosition(position);
		}
	}

	AddMusicDialog mdialog;
	// 前封面
	private FirstView absoluteLayout;
	private FrontView absoluteLayout1;

	private DefaultCoverView defaultCoverView;
	private DefaultCoverHorizontalView defaultCoverHorizontalView;

	// 是否为系统默认封面进入
	private boolean isDefaultTemplate = true;
	private EditText[] editTexts;

	public void getdata() {
		String title, coaver;

		if (!isDefaultTemplate) {
			title = editTexts[0].getText().toString();
			coaver = editTexts[3].getText().toString();
		} else {
			if (position == 1) {

				title = defaultCoverView.titleEdit.getText().toString();
				coaver = defaultCoverView.avatorString;
			} else {

				title = defaultCoverHorizontalView.titleEdit.getText()
						.toString();
				coaver = defaultCoverHorizontalView.avatorString;
			}
		}

		if (draftItem == null) {
			draftItem = new WebpageDraft.DraftItem();
		}
		WebpageDraft.DraftItem tmp = new WebpageDraft.DraftItem();
		if (title != null) {

			tmp.title = title;
		}
		if (coaver != null) {

			tmp.author = coaver;
		}

		tmp.summary = "";

		tmp.date = AppUtil.getCurrentDate();
		tmp.position = String.valueOf(position);
		tmp.index = String.valueOf(index);
		tmp.bgmusic = bgMusic;
		try {
			JSONArray jsonArray = new JSONArray();
			int viewsize;
			// At 30 images the add-page placeholder (view3) is no longer in views, so every page
			// is saved; below that the last view is the placeholder and is skipped. Assumes
			// filelist and views line up one to one for the saved pages.
			if (filelist.size() == 30) {
				viewsize = views.size();
			} else {
				viewsize = views.size() - 1;
			}
			for (int i = 0; i < viewsize; i++) {
				JSONObject jsonObject = new JSONObject();
				if (i == 0) {

					tmp.coverPath = filelist.get(i).getPath();
					jsonObject.put("path", filelist.get(i).getPath());
					jsonObject.put("content", "");
				} else {
					jsonObject.put("path", filelist.get(i).getPath());
					DrawEditView useredit = (DrawEditView) views.get(i)
							.findViewById(R.id.useredit);
					String str = useredit.getText().toString();
					jsonObject.put("content", str);
				}
				jsonArray.put(jsonObject);
			}
			tmp.content = jsonArray.toString();
		} catch (Exception ex) {

		}
		if (isDraft) {
			if (draftItem.title == null)
				draftItem.title = "";
			// An unchanged draft is left as is and the screen just closes; any difference replaces
			// the old draft under a new timestamp key. tmp.author and tmp.content must be non-null
			// here, so a null cover text or a JSON failure above would throw.
			if (tmp.title.equals(draftItem.title)
					&& tmp.author.equals(draftItem.author)
					&& tmp.summary.equals(draftItem.summary)
					&& tmp.content.equals(draftItem.content)
					&& tmp.bgmusic.equals(draftItem.bgmusic)
					&& tmp.index.equals(draftItem.index)
					&& tmp.position.equals(draftItem.position)) {

				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			} else {
				// 覆盖原有草稿
				EZApplication.fileService.deleteDraftItem(draftItem.time);// 删除原来草稿
				draftItem = tmp;
				// The millisecond timestamp doubles as the draft's key, used later by
				// deleteDraftItem.
				draftItem.time = (System.currentTimeMillis() + "");
				EZApplication.fileService.saveDraftItems(draftItem);// 保存现在草稿
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		} else {
			draftItem = tmp;
			draftItem.time = (System.currentTimeMillis() + "");
			EZApplication.fileService.saveDraftItems(draftItem);
			if (ShareFolderSelectActivity.handler != null) {
				ShareFolderSelectActivity.handler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		int positon = currposotion;

		if (requestCode == ADD_PIC_BACK) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.REPLACE_INTENT_KEY));
			filelist.add(file);
			// The add-page placeholder is removed so the new page lands before it, then re-added
			// only while fewer than 30 pages exist.
			views.remove(view3);
			try {
				addview2(file, positon);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (views.size() < 30) {
				views.add(view3);
			}
			recyclebitmap(positon);

			ImageView imageview = getMyImageView(positon);

			imageLoader.displayImage("file://" + (file.getPath()), imageview,
					options, simp);
			// A new adapter is set because views was changed in place; the offscreen limit keeps
			// every page alive so their edit texts and images are not destroyed.
			viewpage.setAdapter(new MyViewPagerAdapter(views));
			viewpage.setCurrentItem(positon);
			viewpage.setOffscreenPageLimit(views.size() - 1);
		} else if (requestCode == Constant.SHARE_REPLACE_CODE) {
			if (intent == null)
				return;

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.REPLACE_INTENT_KEY));
			// Page 0 is the cover, rebuilt in both layouts instead of loaded into a pager image
			// view.
			if (positon == 0) {
				filelist.set(0, file);

				absoluteLayout.changepic(filelist);
				contentLayout.removeAllViews();
				frontLayout.removeAllViews();

				frontLayout.addView(absoluteLayout1);
				contentLayout.addView(absoluteLayout);
			} else {
				ImageView imageview = getMyImageView(positon);

				imageLoader.displayImage("file://" + file.getPath(), imageview,
						options, simp);
				// Message 4 is only sent when currentpos points at a content page, never the
				// cover.
				if (currentpos > 0 && currentpos < filelist.size())
					myhandle.sendEmptyMessage(4);
				// The list entry is replaced after the display request, so the old file stays
				// listed until then.
				filelist.set(positon, file);

			}

		} else if (requestCode == Constant.SHARE_BEAUTY_CODE) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.BEAUTY_INTENT_KEY));
			if (positon == 0) {
				filelist.set(0, file);
				if (position == 1) {
					imageLoader.displayImage(
							"file://" + filelist.get(0), cover_view,
							options, simp);
				} else {

					DefaultCoverHorizontalView oldView = (DefaultCoverHorizontalView) frontLayout
							.getChildAt(0);
					oldView.recycleDefaultBitmap();
					frontLayout.removeAllViews();
					defaultCoverHorizontalView = new DefaultCoverHorizontalView(
							this, this, filelist.get(0).getAbsolutePath());
					frontLayout.addView(defaultCoverHorizontalView,
							new LinearLayout.LayoutParams(MainActivity.displayWidth,
							(int) (MainActivity.displayWidth / 1.575)));

				}
			} else {
				ImageView imageview = getMyImageView(positon);

				imageLoader.displayImage("file://" + file.getPath(), imageview,
						options, simp);
				if (currentpos > 0 && currentpos < filelist.size())
					myhandle.sendEmptyMessage(4);
				filelist.set(positon, file);
			}

		} else if (requestCode == 201) {
			if (intent == null) {
				return;
			}

			if (mdialog == null)
				return;
			Uri uri = intent == null ? null : intent.getData();
			String mPath = "";
			if (uri != null) {
				if (uri.toString().startsWith("content")) {
					if (uri.toString().startsWith("content://com")) {
						String[] split0 = uri.toString().split("/");
						System.out.println("split0=" + split0);
						for (int i = 3, length = split0.length; i < length; i++) {
							mPath += split0[i] + "/";
						}
					} else {
						mPath = AppUtil.getPath(this, uri,
								"audio");
					}
				} else {
					mPath = uri.getPath();
				}

				if (mPath.toLowerCase().endsWith(".mp3")) {
					long filesize = FileUtils.getFileSize(mPath);
					// Limit is 5 MiB (5,242,880 bytes); the toast shows the size in MB to one
					// decimal, e.g. 6,291,456 bytes shows 6.0.
					if (filesize >= 5 * 1024 * 1024L) {

						EZApplication.ezToast.setText("文件大小不能超过5M"
								+ "（当前"
								+ new DecimalFormat("0.0").format(filesize / 1024.0 / 1024) + "M"
								+ ")");
						EZApplication.ezToast.show();
						return;
					}
					mdialog.setText(mPath);
				} else {
					EZApplication.ezToast.setText(R.string.only_mp3_supported);
					EZApplication.ezToast.show();
				}
			}
		} else if (requestCode == 2) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			int pos = bundle.getInt("position", position);
			// A returned position of 0 or less keeps the current template position.
			if (pos > 0) {
				this.position = pos;
			}
			contentLayout.removeAllViews();
			frontLayout.removeAllViews();
			initView(position);

		} else if (requestCode == 202) {
			if (intent == null)
				return;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			File file = new File(
					bundle.getString(Constant.REPLACE_INTENT_KEY));

			// Inserting shifts every later file and view up by one index, so positions held
			// elsewhere move too.
			filelist.add(positon, file);
			views.remove(view3);
			view2 = inflater.inflate(R.layout.show2, null);
			EditText descri = (EditText) view2.findViewById(R.id.drawEdit);
			descri.setMaxHeight((int) (displayheight * 0.4f));
			DrawEditView useredit = (DrawEditView) view2
					.findViewById(R.id.useredit);
			int size = (int) useredit.getTextSize();
			// 设置粘贴的默认大小
			useredit.seteditsize(size);
			views.add(positon, view2);
			if (views.size() < 30) {
				views.add(view3);
			}
			// Frees the bitmap two pages after the inserted one to limit memory while the pager is
			// rebuilt.
			if (positon + 1 < filelist.size() - 1) {
				ImageView imageview3 = getMyImageView(positon + 2);
				imageLoader.cancelDisplayTask(imageview3);
				if (imageview3.getDrawable() != null)
					if (((BitmapDrawable) imageview3.getDrawable()).getBitmap() != null) {
						if (!((BitmapDrawable) imageview3.getDrawable())
								.getBitmap().isRecycled()) {
							((BitmapDrawable) imageview3.getDrawable())
									.getBitmap().recycle();
							imageview3.setImageBitmap(null);
						}
					}
			}

			ImageView imageview = getMyImageView(positon);
			imageLoader.displayImage("file://" + file.getPath(), imageview,
					options, simp);
			// Delayed so the image load started above has time to finish before message 4 is
			// handled.
			myhandle.sendEmptyMessageDelayed(4, 1500);
			viewpage.setAdapter(new MyViewPagerAdapter(views));
			viewpage.setCurrentItem(positon);
			viewpage.setOffscreenPageLimit(views.size() - 1);
		} else if (requestCode == Constant.ANIMATION_SELECTED) {
			if (intent == null || intent.getExtras() == null)
				return;
			animation = intent.getExtras().getString("animation");
		}
	}

	public ImageView getMyImageView(int imageViewPosition) {
		ImageView tempImageView;
		// Template position 1 uses a plain image view; every other position takes the first child
		// of imageviewLayout.
		if (position == 1) {
			tempImageView = (ImageView) views.get(imageViewPosition)
					.findViewById(R.id.imageview1);
		} else {
			tempImageView = (HorizontalVmookImageView) ((LinearLayout) views
					.get(imageViewPosition).findViewById(R.id.imageviewLayout))
					.getChildAt(0);
		}
		// The tag carries the page index as a string for whoever reads it later.
		tempImageView.setTag(imageViewPosition + "");
		return tempImageView;
	}

	public void addMusic() {
		mdialog = new AddMusicDialog(this, bgMusic);
		mdialog.setCallBack(mCallBack);
		mdialog.show();
	}

	AddMusicDialog.MusicCallBack mCallBack = new AddMusicDialog.MusicCallBack() {
		@Override
		public void callBack(String path) {
			bgMusic = path;
		}
	};

	public static Myhandle myhandle;

	public void recyclebitmap(int pos) {
		// Only with more than 3 files; frees pages 1 through pos-2, never the cover or the two
		// pages just before pos.
		if (filelist.size() > 3)
			for (int i = 1; i < pos - 1; i++) {
				ImageView imageview3 = getMyImageView(i);
				if (imageview3.getDrawable() != null)
					if (((BitmapDrawable) imageview3.getDrawable()).getBitmap() != null) {
						if (!((BitmapDrawable) imageview3.getDrawable())
								.getBitmap().isRecycled()) {
							((BitmapDrawable) imageview3.getDrawable())
									.getBitmap().recycle();
							imageview3.setImageBitmap(null);
						}
					}
			}
	}

	File cacheFile;

	/**
	 * Counts halvings until wh drops below sq, starting from 1. Example: wh=2500, sq=1000 halves
	 * to 1250 then 625, giving 3.
	 */
	private int calcSamleSize(int wh, int sq) {
		int size = 1;
		while (wh >= sq) {
			wh /= 2;
			size++;
		}
		return size;
	}

	private Bitmap loadbitmap(int position, File file, boolean save)
			throws IOException {
		Bitmap bitmap = null;
		try {
			int side_tmp = 1000;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int width_tmp = opts.outWidth;
			int height_tmp = opts.outHeight;
			// Images within 1000px on both sides are decoded at full size without sampling.
			if (width_tmp <= side_tmp && height_tmp <= side_tmp) {

				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				// Scale factor is the larger integer ratio to 1000px, forced even unless it is 1,
				// then lowered by 2 when that still keeps both sides under 1000. Example:
				// 4000x3000 gives max(4,3)=4; 4000/4=1000 is not under 1000, so 4 stays. A 5000px
				// side gives 5, made even to 4; 5000/4=1250, so 4 stays.
				int be = Math.max((int) (width_tmp / side_tmp),
						(int) (height_tmp / side_tmp));// 压缩倍数
				if (be != 1)
					if (be % 2 != 0) {
						be -= 1;
					}
				if (be > 2 && width_tmp / be < side_tmp
						&& height_tmp / be < side_tmp) {
					be -= 2;
				}
				opts.inSampleSize = be;
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Constants.bitmapConfig;
				bitmap = BitmapFactory
						.decodeFile(file.getPath(), opts);
			}

			try {
				ExifInterface exifInterface = new ExifInterface(file.getPath());

				int orc = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				int degree = 0;
				if (orc == ExifInterface.ORIENTATION_ROTATE_90) {

					degree = 90;
				} else if (orc == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orc == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				}
				if (degree != 0) {
					Matrix m = new Matrix();
					m.postRotate(degree);
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					// Integer division here, so a 1000x600 bitmap scales by 1, not 1.67; any
					// non-square image with a ratio of at least 2 is enlarged on the second
					// createBitmap.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						m.setScale(bitmap.getWidth() / bitmap.getHeight(),
								bitmap.getWidth() / bitmap.getHeight());
					} else {
						m.setScale(bitmap.getHeight() / bitmap.getWidth(),
								bitmap.getHeight() / bitmap.getWidth());
					}
					// createBitmap may return the same object; recycling it then would destroy the
					// result.
					if (bitmap != b) {
						bitmap.recycle();
					}
					bitmap = b;
					b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), m, true);
					if (bitmap != b) {
						bitmap.recycle();
					}
					bitmap = b;
				}
				if (!save) {
					return bitmap;
				}
				// The cover (position 0) is never written to the cache folder.
				if (position == 0) {
					return bitmap;
				}

				// Cache files are named by page position, so saving a page overwrites the previous
				// file for that position.
				File tmpFile = new File(cacheFile, position + ".jpg");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				tmpFile.createNewFile();

				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(tmpFile);
					bos = new BufferedOutputStream(fos);
					bitmap.compress(Bitmap.CompressFormat.JPEG,
							85, bos);
					bos.flush();

					bos.close();

					fos.close();
					return bitmap;
				} catch (Exception ex) {

					try {
						if (bos != null) {
							bos.flush();

							bos.close();
						}

						if (fos != null) {

							fos.close();
						}
						return bitmap;
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Reached when writing the cache file fails and the stream cleanup also fails, or when
			// EXIF reading or rotation throws.
			return null;
		} catch (Exception ex) {
			return null;
		}
	}

	private void setApiKey(String apiKeyString) {
		this.mApiKey = apiKeyString;
		if (null == apiKeyString) {
			String msg = "API-KEY is missing. Did you forget to add the "
					+ "<meta-data android:name='com.aviary.android.feather.v1.API_KEY' "
					+ "android:value='your-api-key' />" + " inside the "
					+ "<application /> tag of your AndroidManifest.xml file?";
			new AlertDialog.Builder(this).setTitle("API-KEY Missing!")
					.setMessage(msg).show();
		}
	}

	private void imgEdit(File mfile) {
		Uri mImageUri = Uri.parse(mfile.getPath());
		if (null != mImageUri) {

			if (!isExternalStorageAvilable()) {
				showDialog(1);
			} else {
				File file = getNextFileName();
				if (null != file) {

					mOutputFilePath = file.getAbsolutePath();

					Intent newIntent = new Intent(this, FeatherActivity.class);
					newIntent.setData(mImageUri);

					Bundle bundle = new Bundle();
					bundle.putString(Constant.ACTIVITY_INTENT_KEY,
							Constant.WEBPAGE_EDIT);
					bundle.putInt("position",
							currposotion);
					bundle.putString(
							Constant.BEAUTY_INTENT_KEY,
							file.getPath());
					newIntent.putExtras(bundle);
					newIntent.putExtra("path", file.getPath());
					newIntent.putExtra("extra-api-key-secret",
							"YOUR_API_KEY_SECRET");
					newIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.parse("file://" + mOutputFilePath));
					newIntent.putExtra("output-format",
							Bitmap.CompressFormat.JPEG.name());
					newIntent.putExtra("output-quality", 90);
					newIntent.putExtra("white-label", true);

					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							metrics);

					int maxSize = Math.max(metrics.widthPixels,
							metrics.heightPixels);

					// Limits the editor output to the longer screen side divided by 1.2, e.g. 1920
					// gives 1600.
					maxSize = (int) (maxSize / 1.2f);
					newIntent.putExtra("max-image-size", maxSize);
					// Session id is a SHA-256 of the current time joined with the key, so each
					// launch gets a new id.
					mSessionId = StringUtils.getSha256(System
							.currentTimeMillis()
							+ mApiKey);
					newIntent.putExtra("output-hires-session-id",
							mSessionId);
					newIntent.putExtra("save-on-no-changes", true);

					startActivityForResult(newIntent,
							Constant.SHARE_BEAUTY_CODE);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {

					new AlertDialog.Builder(this)
							.setTitle(android.R.string.dialog_alert_title)
							.setMessage("Failed to create a new File").show();
				}
			}
		}
	}

	/**
	 * Are external storage available.
	 * 
	 * @return a boolean.
	 */
	private boolean isExternalStorageAvilable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Gets the next file name.
	 * 
	 * @return the next file name
	 */
	private File getNextFileName() {
		// Returns null when the gallery folder is unset or missing; the caller shows an error
		// dialog for that.
		return mGalleryFolder != null && mGalleryFolder.exists() ? new File(
				mGalleryFolder,
				"mt_" + System.currentTimeMillis() + ".jpg") : null;
	}

	public static void hideSoftInput(Activity mContext, View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hiding is skipped when the input method reports no active input.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
