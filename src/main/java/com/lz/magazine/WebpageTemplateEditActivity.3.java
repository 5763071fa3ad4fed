package com.lz.magazine;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bravilin.ui.activity.magazine.classic.AddMusicDialog;
import com.lz.ezshare.MainActivity;
import com.lz.social.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.io.File;
import java.util.ArrayList;

public class WebpageTemplateEditActivity extends BaseActivity {
	RelativeLayout coverSelect;
	LinearLayout contentLayout;
	LinearLayout frontLayout;
	int coverIndex = 10;// 10 为默认封面
	private PuzzleView puzzleview;
	private DefaultCoverView defaultCoverView;
	private DefaultCoverHorizontalView defaultCoverHorizontalView;
	private HorizontalDefinitionCover horizontalDefinitionCover;
	private ImageView tuduo_logo;
	private boolean isDefaultTemplate = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ImageView cover_view;
	int position;
	// 封面点击事件
	View.OnClickListener coverClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Clicking the cover already shown does nothing, so the layouts are not torn down and
			// rebuilt needlessly.
			if (coverIndex != id) {

				coverIndex = id;
				setCurrentID(id);

				// Id 10 selects the default cover layout; every other id is handed to puzzleView
				// and shown through the puzzle/horizontal path. An id is matched by the view id of
				// the clicked cover button.
				if (id == 10) {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 设置点击编辑框不遮挡布局
					isDefaultTemplate = true;

					tuduo_logo.setVisibility(View.VISIBLE);
					contentLayout.removeAllViews();
					frontLayout.removeAllViews();

					// When position is 1 the cover is portrait: the first file is loaded as the
					// background and the default cover view fills the page on top. Any other value
					// uses the horizontal view.
					if (position == 1) {
						contentLayout.addView(cover_view);
						// Throws if filelist is empty, since index 0 is read before any check.
						imageLoader.displayImage("file://"
								+ String.valueOf(filelist.get(0)), cover_view,
								options, simp);
						frontLayout.addView(defaultCoverView,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
					} else {
						frontLayout.setGravity(android.view.Gravity.CENTER);
						frontLayout
								.addView(
										defaultCoverHorizontalView,
										new LinearLayout.LayoutParams(
												MainActivity.displayWidth,
												(int) (MainActivity.displayWidth / 1.575)));
					}

				} else {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					isDefaultTemplate = false;

					tuduo_logo.setVisibility(View.GONE);
					// Runs before the layouts are cleared, so the puzzle view for this id is
					// prepared before it is attached.
					puzzleView(id);
					contentLayout.removeAllViews();
					frontLayout.removeAllViews();

					if (position == 1)
						contentLayout.addView(puzzleview);
					else {

						contentLayout.setGravity(android.view.Gravity.CENTER);

						contentLayout
								.addView(
										horizontalDefinitionCover,
										new LinearLayout.LayoutParams(
												MainActivity.displayWidth,
												(int) (MainActivity.displayWidth / 1.575)));
					}
				}

				// The cover picker is hidden only after a new cover has been applied.
				coverSelect.setVisibility(View.GONE);
				setTitleString();
			}
		}
	};
	AddMusicDialog.MusicCallBack mCallBack = new AddMusicDialog.MusicCallBack() {

		@Override
		public void callBack(String path) {
			bgMusic = path;
		}
	}; 
	
	
	SimpleImageLoadingListener simp = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// 加载失败时不做处理
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	};
	DisplayImageOptions options;

	ArrayList<File> filelist = new ArrayList<File>();
	/**
	 * Holds the path chosen through mCallBack; empty means no background music has been picked.
	 */
	String bgMusic = "";

}
