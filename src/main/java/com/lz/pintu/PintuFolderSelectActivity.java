/*
 * Builds the layout in code, then loads the album buckets. loadBuckets fills the spinner, and both
 * the spinner's selection and loadBuckets itself call showBucket. showBucket swaps one bucket's
 * photos into images and refreshes the grid. Grid taps toggle files in selected, which is kept
 * across folder changes. showSelection then recomputes the title count and which of the three
 * buttons are enabled. Each button passes a copy of selected to its screen. Only the template and
 * stitch screens are started for a result, and their reply clears the selection and reloads the
 * buckets.
 */
package com.lz.pintu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lz.beauty.Bucket;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the collage feature, opened from the card settings. The user picks up to four photos
 * from the album folders, then makes a template collage (MubanActivity, 2 to 4 photos), a
 * stitched picture (PinjieActivity, 2 to 4) or a poster (PosterModel, 1 to 4). When a collage
 * screen returns, the selection is cleared and the folders are read again, so a saved collage
 * shows up. The views are built in code.
 */
public class PintuFolderSelectActivity extends Activity {

	/** 最多可选的照片数，模板和海报最多4张 */
	private static final int MAX_SELECT = 4;
	/**
	 * Request codes for startActivityForResult; onActivityResult does not compare them but checks
	 * the reply's extras instead.
	 */
	private static final int REQUEST_MUBAN = 1;
	private static final int REQUEST_PINJIE = 2;

	/**
	 * Mirrors the spinner entries one to one: spinner index i is bucket i, which showBucket relies
	 * on.
	 */
	private List<Bucket> buckets = new ArrayList<Bucket>();
	/**
	 * Photos of the bucket shown now; PhotoAdapter reads this list directly, so every change is
	 * followed by notifyDataSetChanged.
	 */
	private List<Images> images = new ArrayList<Images>();
	/**
	 * Chosen photos in tap order, kept across folder changes and matched by File equality on the
	 * image path, so the same path is never added twice.
	 */
	private ArrayList<File> selected = new ArrayList<File>();

	private TextView title;
	private Spinner folders;
	private ArrayAdapter<String> folderAdapter;
	private PhotoAdapter photoAdapter;
	private Button muban, pinjie, poster;
	/**
	 * Side of a grid cell in pixels, a third of the screen width (for example 1080 / 3 = 360),
	 * used for both the grid column and each ImageView.
	 */
	private int columnWidth;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// One option set for every cell, asking only for memory caching.
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		columnWidth = getResources().getDisplayMetrics().widthPixels / 3;
		// The views must exist before loadBuckets, which reads the spinner position and writes to
		// both adapters.
		setContentView(buildViews());
		loadBuckets();
	}

	private View buildViews() {
		// 8 dp converted to pixels, for example 8 × 2.0 = 16 px on a density-2 screen.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		title = new TextView(this);
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding, padding, padding);
		layout.addView(title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		folders = new Spinner(this);
		folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new ArrayList<String>());
		folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		folders.setAdapter(folderAdapter);
		folders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android also fires this on the first layout and on setSelection, so showBucket
				// can run more than once for one bucket; it rebuilds images from scratch each
				// time.
				showBucket(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layout.addView(folders, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setColumnWidth(columnWidth);
		// NO_STRETCH keeps columns at exactly columnWidth, matching the square cells built in
		// getView.
		grid.setStretchMode(GridView.NO_STRETCH);
		photoAdapter = new PhotoAdapter();
		grid.setAdapter(photoAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = new File(images.get(position).get_data());
				// A tap toggles the photo: a chosen photo is removed, and an unchosen one is added
				// only while fewer than MAX_SELECT are chosen, so a fifth tap does nothing.
				if (selected.contains(file)) {
					selected.remove(file);
				} else if (selected.size() < MAX_SELECT) {
					selected.add(file);
				}
				// Redraws the selection frames first, then refreshes the count and the buttons.
				photoAdapter.notifyDataSetChanged();
				showSelection();
			}
		});
		// Height 0 with weight 1 gives the grid all the space left between the spinner and the
		// button row.
		layout.addView(grid, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		muban = addButton(buttons, R.string.puzzle_module_title);
		pinjie = addButton(buttons, R.string.puzzle_join_title);
		poster = addButton(buttons, R.string.puzzle_poster);
		layout.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * Adds an equal-width button (width 0, weight 1) bound to the shared click listener, which
	 * tells the buttons apart by identity.
	 */
	private Button addButton(LinearLayout parent, int text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(click);
		parent.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * 读取相册文件夹，保留当前选中的文件夹
	 */
	private void loadBuckets() {
		// Read before the adapter is cleared, so a reload keeps the user on the same folder; it is
		// -1 while nothing is selected.
		int position = folders.getSelectedItemPosition();
		buckets.clear();
		buckets.addAll(ImageManager.loadAllBucketList(this));
		folderAdapter.clear();
		for (Bucket bucket : buckets) {
			// The entry is the folder's last path segment plus its photo count, so
			// /sdcard/DCIM/Camera with 42 photos becomes "Camera (42)".
			folderAdapter.add(new File(bucket.getPath()).getName() + " (" + bucket.getImageCount() + ")");
		}
		folderAdapter.notifyDataSetChanged();
		// Falls back to the first folder when the old index is gone, for example position 5 after
		// a reload that found 3 buckets.
		if (position < 0 || position >= buckets.size()) {
			position = 0;
		}
		if (buckets.size() > 0) {
			folders.setSelection(position);
		}
		// Called directly because setSelection on the position already selected does not fire
		// onItemSelected. With no buckets, position 0 is past the end and the grid is emptied.
		showBucket(position);
	}

	private void showBucket(int position) {
		images.clear();
		// Covers the no-bucket case; the index is never negative here, because loadBuckets maps -1
		// to 0.
		if (position < buckets.size()) {
			images.addAll(buckets.get(position).getImages());
		}
		photoAdapter.notifyDataSetChanged();
		showSelection();
	}

	private void showSelection() {
		// The count is formatted as selected/max, so two chosen photos give "2/4" inside
		// album_current_select.
		title.setText(getString(R.string.photo_select) + "  "
				+ String.format(getString(R.string.album_current_select), selected.size() + "/" + MAX_SELECT));
		int count = selected.size();
		// Template and stitch need 2 to 4 photos, the poster 1 to 4. The upper bound always holds,
		// because a grid tap never adds past MAX_SELECT.
		muban.setEnabled(count >= 2 && count <= MAX_SELECT);
		pinjie.setEnabled(count >= 2 && count <= MAX_SELECT);
		poster.setEnabled(count >= 1 && count <= MAX_SELECT);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// A copy, so the collage screens keep their list when the selection is cleared.
			ArrayList<File> files = new ArrayList<File>(selected);
			// Each screen reads the list under its own extra key.
			if (v == muban) {
				intent.setClass(PintuFolderSelectActivity.this, MubanActivity.class);
				intent.putExtra("muban_pintu_list", files);
				startActivityForResult(intent, REQUEST_MUBAN);
			} else if (v == pinjie) {
				intent.setClass(PintuFolderSelectActivity.this, PinjieActivity.class);
				intent.putExtra("pinjie_pintu_list", files);
				startActivityForResult(intent, REQUEST_PINJIE);
			} else if (v == poster) {
				intent.setClass(PintuFolderSelectActivity.this, PosterModel.class);
				intent.putExtra("poster_list", files);
				// Started without a result, so coming back from the poster keeps the selection and
				// the folders as they were.
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The template screen answers "moban", the stitch screen "pinjie"; either may have saved
		// a new picture, so the folders are read again.
		if (data != null && (data.hasExtra("moban") || data.hasExtra("pinjie"))) {
			// Cleared before loadBuckets, so the showSelection at its end shows 0/4 and disables
			// all buttons.
			selected.clear();
			loadBuckets();
		}
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the live images list, which showBucket replaces before each
			// notifyDataSetChanged.
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			if (convertView == null) {
				image = new ImageView(PintuFolderSelectActivity.this);
				// AbsListView.LayoutParams, as GridView children require: square cells of
				// columnWidth.
				image.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The 4 dp padding leaves a ring of background around the photo, and the selection
				// colour shows in that ring.
				int padding = (int) (4 * getResources().getDisplayMetrics().density);
				image.setPadding(padding, padding, padding, padding);
			} else {
				// A recycled cell keeps its old background, so the colour below is set again for
				// every position.
				image = (ImageView) convertView;
			}
			String path = images.get(position).get_data();
			// A chosen photo is framed in the selection colour.
			image.setBackgroundColor(selected.contains(new File(path)) ? Color.rgb(255, 120, 0) : Color.TRANSPARENT);
			imageLoader.displayImage("file://" + path, image, options);
			return image;
		}
	}
}
