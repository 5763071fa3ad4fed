/*
 * Reads the start index, media type and source flag from the launching intent, copies the chosen
 * static list once, then builds a black vertical layout of a title line over a ViewPager. The
 * pager's adapter makes one ImageView per page when it is needed. Photos load through the shared
 * ImageLoader; videos show a play picture whose tap hands the file to OpenFileChooser. Every page
 * change writes the static itemIndex and redraws the title, so both always follow the page on
 * screen.
 */
package com.lz.imageview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.beauty.MeituFolderSelectActivity;
import com.lz.imageview.download.LocalFile;
import com.lz.imageview.share.OpenFileChooser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.util.ArrayList;

/**
 * Full-screen pager over local pictures. The list is LocalFolderActive.fileList (flag 0) or
 * MeituFolderSelectActivity.fileList (flag 1); type 0 shows photos, type 1 videos, which play
 * through OpenFileChooser when tapped. It opens at itemIndex and keeps the page shown last in the
 * static itemIndex for the caller to read back. The views are built in code.
 */
public class LocalImageView extends Activity {

	/**
	 * Static, so it outlives the activity; onCreate always overwrites it from the intent, so a
	 * value left by an earlier viewer is never used as the start.
	 */
	public static int itemIndex = 0;

	private ArrayList<LocalFile> files = new ArrayList<LocalFile>();
	/**
	 * 0 图片 1 视频
	 */
	private int type = 0;
	private ViewPager pager;
	private TextView title;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemIndex = getIntent().getIntExtra("itemIndex", 0);
		type = getIntent().getIntExtra("type", 0);
		int flag = getIntent().getIntExtra("flag", 0);
		// A copy, so the caller rebuilding its list does not change the pages under the pager.
		if (flag == 1) {
			files.addAll(MeituFolderSelectActivity.fileList);
		} else {
			files.addAll(LocalFolderActive.fileList);
		}
		// An index past the end falls back to the first page; with an empty list any index becomes
		// 0 and the pager simply has no pages.
		if (itemIndex >= files.size()) {
			itemIndex = 0;
		}

		// Decoded pictures stay in memory, so paging back does not decode again; a file that fails
		// to load shows loading_failed.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.showImageOnFail(R.drawable.loading_failed).build();
		imageLoader = ImageLoader.getInstance();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		// 8 dp in pixels: on a density of 2.0 this is 16 px, used on all four sides.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		title.setPadding(padding, padding, padding, padding);
		layout.addView(title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pager = new ViewPager(this);
		// Height 0 with weight 1, so the pager takes all the height left under the title.
		layout.addView(pager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		// The adapter is set before setCurrentItem, so the start page exists when it is selected.
		pager.setAdapter(new LocalPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				itemIndex = position;
				showTitle(position);
			}
		});
		pager.setCurrentItem(itemIndex);
		// Selecting page 0 while it is already current does not call onPageSelected, so the title
		// is set directly here as well.
		showTitle(itemIndex);
	}

	private void showTitle(int position) {
		// A null entry leaves the previous title in place. Example: the third of ten files, named
		// a.jpg, shows "a.jpg  (3/10)".
		if (position < files.size() && files.get(position) != null) {
			title.setText(files.get(position).getName() + "  (" + (position + 1) + "/"
					+ files.size() + ")");
		}
	}

	class LocalPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page is built anew; destroyItem removes the view again, so nothing is reused
			// between pages.
			final LocalFile localFile = files.get(position);
			ImageView image = new ImageView(LocalImageView.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (localFile != null) {
				if (type == 1) {
					// As in the album grid, a video shows the play picture; a tap plays it.
					image.setImageResource(R.drawable.local_avplay_thumb);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The MIME type comes from the file name alone, and the title view is
							// passed on to initSharedImage.
							String mime = AppUtil.getFileMIMEType(localFile.getName());
							OpenFileChooser ofc = new OpenFileChooser(LocalImageView.this,
									localFile.getFile().getPath(), mime);
							ofc.initSharedImage(title);
						}
					});
				} else {
					imageLoader.displayImage("file://" + localFile.getFile().getPath(), image, options);
				}
			}
			container.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
