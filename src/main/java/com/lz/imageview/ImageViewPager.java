/*
 * onCreate fills files from the extras, repairs the start index, builds the title-pager-button
 * layout and sets a pager adapter that creates one ImageView per page. Page changes update the
 * title. The button acts on the pager's current item, checks the storage root for an existing
 * copy, asks for confirmation for videos, and hands the file to a worker thread that queues it
 * with DownloadService.
 */
package com.lz.imageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.share.OpenFileChooser;
import com.lz.share.EZFile;
import com.lz.share.EZShare;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import com.lz.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over pictures on the card, opened from the thumbnail grid (road 1: the list
 * is ThumbGridActive.items, type 0 photos or 1 videos) or from the file list (one EZFile under
 * "ezFile"). It starts at selectIndex, shows each photo from its imgURL (a RAW file from its
 * thumbURL), plays a video through OpenFileChooser when tapped, and queues the shown file for
 * download. The views are built in code.
 */
public class ImageViewPager extends Activity {

	/**
	 * Fixed after onCreate; the adapter, title and download all index into it by pager position.
	 */
	private List<EZFile> files = new ArrayList<EZFile>();
	/**
	 * 0 图片 1 视频
	 */
	private int type = 0;
	private ViewPager pager;
	private TextView title;
	private Button download;
	/**
	 * Read from EZApplication once, when the activity is constructed.
	 */
	private EZShare ezShare = EZApplication.ezShare;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Missing extras count as empty, so every key takes its default.
		if (extras == null) {
			extras = new Bundle();
		}
		int selectIndex = extras.getInt("selectIndex", 0);
		type = extras.getInt("type", 0);
		EZFile ezFile = (EZFile) extras.getSerializable("ezFile");
		if (ezFile != null) {
			files.add(ezFile);
		} else if (extras.getInt("road") == 1 && ThumbGridActive.items != null) {
			// A copy, because the grid clears its list when it is destroyed.
			files.addAll(ThumbGridActive.items);
		}
		// The list may have been reloaded since the tap, so the tapped photo is found again by
		// its name.
		String photoName = extras.getString("photoName");
		// Example: selectIndex 5 with three files and photoName found at 1 moves to 1; a name not
		// found leaves 5, which the check below resets to 0.
		if (photoName != null && (selectIndex >= files.size()
				|| !photoName.equals(files.get(selectIndex).getName()))) {
			for (int i = 0; i < files.size(); i++) {
				if (photoName.equals(files.get(i).getName())) {
					selectIndex = i;
					break;
				}
			}
		}
		if (selectIndex >= files.size()) {
			selectIndex = 0;
		}

		// Pages are cached in memory and on disk; a failed load shows loading_failed.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showImageOnFail(R.drawable.loading_failed).build();
		imageLoader = ImageLoader.getInstance();

		setContentView(buildViews());

		pager.setAdapter(new CardPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// showTitle is called directly because onPageSelected does not fire when the start page is
		// already current, as with index 0.
		pager.setCurrentItem(selectIndex);
		showTitle(selectIndex);
		// With no files, the button stays disabled and the title stays empty.
		download.setEnabled(files.size() > 0);
	}

	private View buildViews() {
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding, padding, padding);
		layout.addView(title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		pager = new ViewPager(this);
		// Height 0 with weight 1 gives the pager all the height left between the title and the
		// button.
		layout.addView(pager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		download = new Button(this);
		download.setText(R.string.download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadCurrent();
			}
		});
		layout.addView(download, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private void showTitle(int position) {
		if (files.size() > 0) {
			// E.g. "a.jpg  (2/5)" for the second of five files.
			title.setText(files.get(position).getName() + "  (" + (position + 1) + "/"
					+ files.size() + ")");
		}
	}

	/**
	 * 下载当前显示的文件；视频先确认
	 */
	private void downloadCurrent() {
		if (files.size() == 0) {
			return;
		}
		final EZFile ezFile = files.get(pager.getCurrentItem());
		// Only the storage root is checked, not its subfolders.
		File file = new File(EZApplication.fileDir, ezFile.getName());
		// A local file with the same name and length counts as already downloaded.
		if (file.exists() && file.length() == ezFile.getSize()) {
			DialogUtils.showShortToast(this, getString(R.string.file_had_saved));
			return;
		}
		// A video needs confirmation, judged by type 1 or by its name, just as pages decide on the
		// play picture.
		if (type == 1 || ezShare.isVideo(ezFile.getName())) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.download_video)
					.setMessage(R.string.download_video_content)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addTask(ezFile);
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
		} else {
			addTask(ezFile);
		}
	}

	/**
	 * The card's mac is read off the UI thread; the file is then handed to the download service
	 * through its task list and message 0, as the grid and the file list do.
	 */
	private void addTask(final EZFile ezFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String mac = ezShare.deviceMac();
				if (mac == null || DownloadService.handler == null) {
					// Toasts go back through runOnUiThread because this runs on the worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.showShortToast(ImageViewPager.this,
									getString(R.string.add_task_to_process_failed));
						}
					});
					return;
				}
				// The mac is set before the file enters newTaskList, so it is present when the
				// service takes the task; message 0 then signals the new entry.
				ezFile.setMac(mac);
				DownloadService.newTaskList.add(ezFile);
				DownloadService.handler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.showShortToast(ImageViewPager.this,
								getString(R.string.add_task_manager));
					}
				});
			}
		}).start();
	}

	class CardPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built fresh whenever the pager asks for them; views are not reused.
			final EZFile ezFile = files.get(position);
			boolean video = type == 1 || ezShare.isVideo(ezFile.getName());
			ImageView image = new ImageView(ImageViewPager.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (video) {
				// As in the grid, a video shows the play picture; a tap plays it from the card.
				image.setImageResource(R.drawable.img_avplay_thumb);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String mime = AppUtil.getFileMIMEType(ezFile.getName());
						OpenFileChooser ofc = new OpenFileChooser(ImageViewPager.this,
								ezFile.getImgURL(), mime);
						ofc.initSharedImage(download);
					}
				});
			} else {
				// BitmapFactory cannot decode most RAW files, so those show their thumbnail.
				String url = ezShare.isRAW(ezFile.getName()) ? ezFile.getThumbURL() : ezFile.getImgURL();
				// An empty or missing address leaves the page blank instead of calling the loader.
				if (url != null && url.length() > 0) {
					imageLoader.displayImage(url, image, options);
				}
			}
			container.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the picture stays in the loader's caches.
			container.removeView((View) object);
		}
	}
}
