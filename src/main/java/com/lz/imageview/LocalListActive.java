/*
 * Shows the regular files of an ezShare/files folder under the first storage path as a
 * pull-to-refresh list with thumbnails, sorting, multi-select sharing and deletion. getFileList
 * lists the folder on a worker thread, then on the UI thread it fills listData, sorts it by the
 * stored sort code and rebuilds the adapter's bitmap slots. The adapter's notifyDataSetChanged
 * then starts loadImage, which decodes thumbnails in the background for rows near the visible
 * range. listData, the selection flags in status and the adapter's bitmapList are read by position
 * and must stay index-aligned. Static flags and the static handler let other code ask for a resort
 * or a reload.
 */
package com.lz.imageview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.ezshare.MyFunctionButton;
import com.lz.imageview.download.LocalFile;
import com.lz.imageview.download.SyncImageLoader;
import com.lz.imageview.share.ImageExifInfo;
import com.lz.imageview.share.OpenFileChooser;
import com.lz.imageview.share.ShareImage;
import com.lz.imageview.util.NameComparator;
import com.lz.imageview.util.SizeComparator;
import com.lz.imageview.util.TimeComparator;
import com.lz.imageview.util.TypeComparator;
import com.lz.share.EZShare;
import com.solrebex.pull.lib.PullToRefreshBase;
import com.solrebex.pull.lib.PullToRefreshListView;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalListActive extends BaseActivity {

	private EZShare ezShare = EZApplication.ezShare;
	private PullToRefreshListView mPullDownView;
	private LocalFileAdapter adapter;
	private ListView listView;
	private LinearLayout progress_bar;
	/**
	 * onResume reads and clears this only after the first sort; when set, the sort code is re-read
	 * from the filesort preferences and the list is resorted if the code changed.
	 */
	public static boolean sortTypeChanged = false;
	private ArrayList<File> listData;

	Button btn_share, btn_select;
	RelativeLayout localAction;
	MyFunctionButton localdelete;
	TextView txt_title, newNote;
	String currentFolder;
	File baseFolder;
	LinearLayout main_tab_group;
	/**
	 * True while multi-select mode is on; status then holds one flag per listData row, and
	 * selectedNum counts the true flags.
	 */
	boolean selectedStatus = false;
	private ArrayList<Boolean> status;
	int selectedNum = 0;
	/**
	 * -1 means not loaded yet; sortList fills it from preferences, defaulting to 3 (time order
	 * with upsort false).
	 */
	int sortType = -1;
	ProgressDialog loadingDialog;
	/**
	 * Message what 0 sent here reloads currentFolder.
	 */
	public static Handler handler = null;
	/**
	 * When set, onResume reloads the folder instead of only redrawing, and skips the resort
	 * because getFileList sorts anyway.
	 */
	public static boolean deleteFile = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_folder_view);

		// initView must run first so listData, the adapter and the views exist before the listing
		// posts results to them. When storagelist is null or empty, no folder is listed.
		initView();
		if (EZApplication.storagelist != null && EZApplication.storagelist.size() > 0) {
			baseFolder = new File(new File(EZApplication.storagelist.get(0), "ezShare"), "files");

			if (!baseFolder.exists()) {
				baseFolder.mkdirs();
			}

			getFileList(baseFolder);
		}

		txt_title.setText("");

		// Shared tab bar of the host; tabClickable hides it during selection.
		main_tab_group = PhotoHostActive.main_tab_group;
		sortTypeChanged = false;
		handler = new MyHanlder();

	}

	/**
	 * Builds the views and listeners. listView must be assigned before the adapter is created,
	 * because the adapter constructor installs its scroll listener on it.
	 */
	private void initView() {

		listData = new ArrayList<File>();
		btn_share = (Button) findViewById(R.id.btn_back);
		btn_share.setText(R.string.image_share);
		btn_select = (Button) findViewById(R.id.btn_choose);
		txt_title = (TextView) findViewById(R.id.txt_title);

		btn_share.setOnClickListener(clickListener);
		btn_select.setOnClickListener(clickListener);

		localAction = (RelativeLayout) findViewById(R.id.local_action);

		localdelete = (MyFunctionButton) findViewById(R.id.local_delete);
		localdelete.setOnClickListener(clickListener);

		mPullDownView = (PullToRefreshListView) findViewById(R.id.ez_folder_list);
		listView = mPullDownView.getRefreshableView();
		adapter = new LocalFileAdapter(this);
		listView.setAdapter(adapter);

		mPullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				getFileList(new File(currentFolder));
			}
		});

		listView.setOnItemClickListener(itemClickListener);

		// Dialogs use the parent activity's context because this activity runs embedded in a
		// parent.
		loadingDialog = new ProgressDialog(getParent());
		loadingDialog.setMessage(getResources().getString(R.string.save_setting_waiting));
		loadingDialog.setCancelable(false);

		PhotoHostActive host = (PhotoHostActive) this.getParent().getParent();
		// Host's "new" marker, hidden after every completed listing.
		newNote = PhotoHostActive.localNew;
	}

	/**
	 * Does nothing until the first sort has set sortType. Example: the preference changes from 3
	 * to 0, so sortType becomes 0, the list is re-sorted by name and the thumbnail slots are
	 * rebuilt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sortType > -1) {
			if (sortTypeChanged) {
				int st = getSharedPreferences("filesort", Context.MODE_PRIVATE).getInt("type", 3);
				if (st != sortType) {
					sortType = st;
					if (!deleteFile) {
						sortList();
						adapter.recycleAll();
						adapter.setBitmapList();
					}
				}
				sortTypeChanged = false;
			}

			if (deleteFile) {
				getFileList(new File(currentFolder));
				deleteFile = false;
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Frees bitmaps far from the visible rows while the screen is hidden.
		adapter.recycleMount();
	}

	/**
	 * Outside selection mode, a tap opens the file. In selection mode it toggles the row's check
	 * mark and the count. Share is enabled only for 1 to 9 selected files, so picking a tenth file
	 * disables it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = listData.get(position);
			if (!selectedStatus) {
				if (file.isFile()) {
					openFile(file);
				}
			} else {
				if (file.isFile()) {
					ImageView img_selected = (ImageView) view.findViewById(R.id.card_file_checked);
					if (status.get(position)) {
						img_selected.setVisibility(View.INVISIBLE);
						selectedNum--;
					} else {
						img_selected.setVisibility(View.VISIBLE);
						selectedNum++;
					}
					if (selectedNum > 0 && selectedNum < 10) {
						btn_share.setEnabled(true);
					} else {
						btn_share.setEnabled(false);
					}
					// The flag is flipped after the count changes, since the branch above read its
					// old value.
					status.set(position, !status.get(position));
					txt_title.setText(selectedNum + " / " + listData.size());
				}
			}
		}
	};
	Object lock = new Object();

	/**
	 * The MIME type comes from the file name; the share button is passed to the chooser.
	 */
	private void openFile(File file) {
		String type = AppUtil.getFileMIMEType(file.getName());
		OpenFileChooser ofc = new OpenFileChooser(LocalListActive.this, file.getPath(), type);
		ofc.initSharedImage(btn_share);
	}

	public void openWps(String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("ThirdPackage", "com.lz");
		bundle.putString("OpenMode", "Normal");
		bundle.putBoolean("SendCloseBroad", false);
		bundle.putBoolean("SendSaveBroad", false);
		bundle.putBoolean("ClearBuffer", true);
		bundle.putBoolean("CleanCopy", false);

		intent.addFlags(1);
		intent.setAction("android.intent.action.VIEW");
		intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");

		Uri imageUri = null;
		if (url.startsWith("file://")) {
			imageUri = Uri.parse(url);
		} else {
			imageUri = Uri.parse("file://" + url);
		}
		intent.setData(imageUri);
		intent.putExtras(bundle);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listing runs on a worker thread. The list is filled, sorted and the adapter refreshed
	 * afterwards on the UI thread, where recycleAll and setBitmapList rebuild the bitmap slots to
	 * match the new row count.
	 */
	private void getFileList(final File folder) {
		showProcessNote(true);
		// The lock is held only while the thread starts, so two listings can still overlap.
		synchronized (lock) {
			new Thread(new Runnable() {
				public void run() {
					final List<File> pageItems = new ArrayList<File>();
					// listFiles returns null for a non-directory or an I/O error; an empty array
					// then gives an empty list.
					File[] files = folder.listFiles();
					if (files == null) {
						files = new File[0];
					}

					// Only regular files are kept, and names ending in ".tmp" are dropped, so
					// subfolders never appear.
					for (File f : files) {
						if (f != null && f.isFile()) {
							if (!f.getName().endsWith(".tmp")) {
								pageItems.add(f);
							}
						}
					}
					// Set before the UI post; pull-refresh, onResume and the handler reload from
					// this path.
					currentFolder = folder.getPath();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listData.clear();
							if (pageItems != null) {
								listData.addAll(pageItems);
							}
							sortList();
							if (adapter != null) {
								// recycleAll empties the slots, then setBitmapList adds one null
								// per row, so bitmapList.size() equals listData.size(), as
								// loadImage's bitmapList.get(i) requires.
								adapter.recycleAll();
								adapter.setBitmapList();
								adapter.notifyDataSetChanged();
							}
							mPullDownView.onRefreshComplete();
							showProcessNote(false);
							newNote.setVisibility(View.GONE);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Even codes sort with upsort true and odd codes with false: 0/1 by name, 2/3 by time, 4/5 by
	 * size, 6/7 by type. Any other code leaves the order as it is.
	 */
	private void sortList() {
		if (sortType < 0) {
			sortType = getSharedPreferences("filesort", Context.MODE_PRIVATE).getInt("type", 3);
		}
		switch (sortType) {
		case 0:
			sortAsName(true);
			break;
		case 1:
			sortAsName(false);
			break;
		case 2:
			sortAsTime(true);
			break;
		case 3:
			sortAsTime(false);
			break;
		case 4:
			sortAsSize(true);
			break;
		case 5:
			sortAsSize(false);
			break;
		case 6:
			sortAsType(true);
			break;
		case 7:
			sortAsType(false);
			break;
		}
	}

	private void sortAsTime(boolean upsort) {
		TimeComparator tc = new TimeComparator(upsort);
		Collections.sort(listData, tc);
	}

	private void sortAsName(boolean upsort) {
		NameComparator nc = new NameComparator(upsort);
		Collections.sort(listData, nc);
	}

	private void sortAsSize(boolean upsort) {
		SizeComparator sc = new SizeComparator(upsort);
		Collections.sort(listData, sc);
	}

	/**
	 * Sorts by name first, then by type. Collections.sort is stable, so files of equal type keep
	 * their name order, which the grouping below then keeps.
	 */
	private void sortAsType(boolean upsort) {
		sortAsName(upsort);
		TypeComparator tc = new TypeComparator(upsort);
		Collections.sort(listData, tc);

		// Group files by extension, folders under "..", keeping first-seen order
		List<String> extList = new ArrayList<String>();
		List<List<File>> groupList = new ArrayList<List<File>>();
		String ext;

		for (int i = 0; i < listData.size(); i++) {
			File file = listData.get(i);
			int index;

			if (file.isFile()) {
				// The extension is the text after the last dot, so "a.tar.gz" gives "gz", and a
				// name with no dot gives "", which forms its own group.
				String[] nameParts = file.getName().split("\\.");

				ext = "";
				if (nameParts.length > 1) {
					ext = nameParts[nameParts.length - 1];
				}

				index = extList.indexOf(ext);
				if (index > -1) {
					groupList.get(index).add(file);
				} else {
					extList.add(ext);
					groupList.add(new ArrayList<File>());
					groupList.get(extList.size() - 1).add(file);
				}
			} else {
				index = extList.indexOf("..");
				if (index > -1) {
					groupList.get(index).add(file);
				} else {
					if (upsort) {
						extList.add(0, "..");
					} else {
						extList.add("..");
					}
					groupList.add(new ArrayList<File>());
					index = extList.indexOf("..");
					groupList.get(index).add(file);
				}
			}
		}

		ArrayList<File> temp = new ArrayList<File>();
		for (int i = 0; i < groupList.size(); i++) {
			temp.addAll(groupList.get(i));
		}
		listData.clear();
		// The field now refers to a new list; the adapter reads listData on every call, so it sees
		// the new one.
		listData = temp;
	}

	/**
	 * btn_back acts as the share button and does something only in selection mode. btn_choose
	 * enters selection mode (zero count, one false flag per row, tabs hidden, pull-refresh off) or
	 * leaves it. The redraw shows or hides the check marks.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if (selectedStatus) {
					shareFiles();
					selectedNum = 0;
					txt_title.setText("0 / " + listData.size());
				}
				break;
			case R.id.btn_choose:
				if (!selectedStatus) {
					btn_select.setText(R.string.cancel);
					btn_share.setEnabled(false);
					btn_share.setVisibility(View.VISIBLE);
					txt_title.setText("0 / " + listData.size());
					tabClickable(false);
					selectedNum = 0;
					status = new ArrayList<Boolean>();
					for (int i = 0; i < listData.size(); i++) {
						status.add(false);
					}
					localAction.setVisibility(View.VISIBLE);
				} else {
					btn_select.setText(R.string.select_multi);
					btn_share.setVisibility(View.GONE);
					txt_title.setText("");
					tabClickable(true);
					localAction.setVisibility(View.GONE);
				}
				selectedStatus = !selectedStatus;
				adapter.notifyDataSetChanged();
				break;
			case R.id.local_delete:
				deleteFiles();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Collects the selected files in list order and clears their flags. The MIME type comes from
	 * the first selected file; for flags [false,true,true], rows 1 and 2 are shared with row 1's
	 * type. If nothing is selected, only the redraw runs.
	 */
	private void shareFiles() {

		int index = status.indexOf(true);
		if (index != -1) {
			ArrayList<File> files = new ArrayList<File>();
			for (int i = 0; i < status.size(); i++) {
				if (status.get(i)) {
					status.set(i, false);
					files.add(listData.get(i));
				}
			}
			ShareImage shareImage = new ShareImage(this, files, AppUtil.getFileMIMEType(listData.get(index).getName()), 0);
			shareImage.initSharedImage(btn_share);
		}
		adapter.notifyDataSetChanged();
		btn_share.setEnabled(false);
	}

	private void deleteFiles() {

		// Asks for confirmation first. Files are deleted on a worker thread; the rows are then
		// removed on the UI thread.
		if (status.contains(true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent())
					.setTitle(R.string.save_setting_hint)
					.setMessage(R.string.conform_delete)
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProcessNote(true);
							loadingDialog.show();
							new Thread(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < status.size(); i++) {
										if (status.get(i)) {
											listData.get(i).delete();
										}
									}
									selectedNum = 0;
									runOnUiThread(new Runnable() {
										public void run() {
											for (int i = 0; i < status.size(); i++) {
												if (status.get(i)) {
													// Removing shifts later entries down, so listData,
													// status and the bitmap slots are all removed at the
													// same index and i is stepped back to recheck that
													// slot. The three lists must stay index-aligned for
													// this to hold.
													listData.remove(i);
													status.remove(i);
													adapter.recycle(i);
													i--;
												}
											}
											adapter.notifyDataSetChanged();
											btn_share.setEnabled(false);
											loadingDialog.dismiss();
											showProcessNote(false);
											txt_title.setText("0 / " + listData.size());
										}
									});
								}
							}).start();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		} else {
			DialogUtils.showShortToast(this, getString(R.string.please_select));
		}
	}

	/**
	 * Besides the tab bar and pull-refresh, it tells the host through message what 2 with a
	 * "clickable" boolean, if the host handler exists.
	 */
	private void tabClickable(boolean clickable) {
		if (clickable) {
			main_tab_group.setVisibility(View.VISIBLE);
		} else {
			main_tab_group.setVisibility(View.GONE);
		}
		mPullDownView.setPullToRefreshEnabled(clickable);
		Message message = new Message();
		message.what = 2;
		Bundle data = new Bundle();
		data.putBoolean("clickable", clickable);
		message.setData(data);
		if (PhotoHostActive.handler != null) {
			PhotoHostActive.handler.sendMessage(message);
		}
	}

	/**
	 * Shows the spinner and blocks list scrolling while work runs.
	 */
	private void showProcessNote(boolean isShow) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
		pb.setVisibility(isShow ? View.VISIBLE : View.GONE);

		if (isShow) {
			mPullDownView.setAllowScroll(false);
		} else {
			mPullDownView.setAllowScroll(true);
		}
	}

	/**
	 * startPosition and endPosition bound the rows loadImage decodes; canLoad lets the loading
	 * loop stop early. bitmapList holds one thumbnail slot per row, null until decoded.
	 */
	class LocalFileAdapter extends BaseAdapter {
		int screenWidth;

		Context mContext;
		ItemView itemView = null;
		private EZShare ezShare = EZApplication.ezShare;
		int startPosition = 0;
		int endPosition = 20;
		boolean canLoad = true;
		SyncImageLoader syncImageLoader;
		private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		private boolean allowLoading = true;

		public LocalFileAdapter(Context mContext) {
			this.mContext = mContext;

			syncImageLoader = new SyncImageLoader();

			listView.setOnScrollListener(scrollListener);

			// At construction listData is still empty, so no slots are added here.
			setBitmapList();
		}

		/**
		 * Appends one null slot per current row without clearing, so callers run recycleAll first
		 * or slots pile up.
		 */
		public void setBitmapList() {
			for (int i = 0; i < listData.size(); i++) {
				bitmapList.add(0, null);
			}
		}

		public int getCount() {
			return listData.size();
		}

		public File getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row is tagged with its position so loadImage and the recycle methods can find it
		 * with findViewWithTag. A jpg, jpeg or RAW file shows its slot's bitmap only while that
		 * bitmap is live; otherwise the row shows its file-type icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			File item = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.card_folder_item, null);
			}
			itemView = new ItemView();
			itemView.image_thumb = (ImageView) convertView.findViewById(R.id.card_file_type);
			itemView.txt_name = (TextView) convertView.findViewById(R.id.card_file_name);
			itemView.txt_num = (TextView) convertView.findViewById(R.id.card_file_info);
			itemView.img_enter = (ImageView) convertView.findViewById(R.id.card_folder_enter);
			itemView.img_selected = (ImageView) convertView.findViewById(R.id.card_file_checked);
			itemView.lly_cover = (LinearLayout) convertView.findViewById(R.id.card_folder_cover);

			convertView.setTag(position);

			if (item.exists() && !item.isFile()) {
				itemView.image_thumb.setImageResource(R.drawable.folder_icon);
				if (selectedStatus) {
					itemView.img_enter.setVisibility(View.GONE);
					itemView.lly_cover.setVisibility(View.VISIBLE);
				} else {
					itemView.img_enter.setVisibility(View.VISIBLE);
					itemView.lly_cover.setVisibility(View.GONE);
				}

				itemView.txt_num.setText(AppUtil.ParseDateToString(new Date(item.lastModified())));
			} else {
				String name = item.getName();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || ezShare.isRAW(name)) {
					if (bitmapList.size() > position && bitmapList.get(position) != null
							&& !bitmapList.get(position).isRecycled()) {
						itemView.image_thumb.setImageBitmap(bitmapList.get(position));
					} else {
						itemView.image_thumb.setImageResource(AppUtil.getFileSource(item.getName()));
					}
				} else {
					itemView.image_thumb.setImageResource(AppUtil.getFileSource(item.getName()));
				}
				itemView.img_enter.setVisibility(View.GONE);
				itemView.lly_cover.setVisibility(View.GONE);
				ImageExifInfo imageInfo = new ImageExifInfo();
				itemView.txt_num
						.setText(ImageExifInfo.getFileSize(item.length()) + " | " + AppUtil.ParseDateToString(new Date(item.lastModified())));

				// status is read only in selection mode, where it has been built.
				if (selectedStatus && status.get(position)) {
					itemView.img_selected.setVisibility(View.VISIBLE);
				} else {
					itemView.img_selected.setVisibility(View.INVISIBLE);
				}
			}
			itemView.txt_name.setText(abbrText(item.getName()));

			return convertView;
		}

		/**
		 * A base name before the first dot longer than 11 characters keeps its first and last
		 * five, plus the last extension: "holiday_photo_big.png" becomes "holid...o_big.png".
		 * Shorter names come back unchanged.
		 */
		private String abbrText(String text) {
			String[] parts = text.split("\\.");

			if (parts[0].length() > 11) {
				String abbr = parts[0].substring(0, 5) + "..." + parts[0].substring(parts[0].length() - 5, parts[0].length());
				text = abbr + "." + parts[parts.length - 1];
			}
			return text;
		}

		/**
		 * Each refresh also starts a new thumbnail pass.
		 */
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			loadImage();
		}

		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					startPosition = listView.getFirstVisiblePosition();
					endPosition = listView.getLastVisiblePosition();
					if (startPosition != 0 && endPosition != getCount() - 1) {
						allowLoading = false;
					} else {
						allowLoading = true;
					}
				}
					break;
				// When scrolling stops, thumbnails near the visible rows are loaded and distant
				// ones are released.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					allowLoading = true;
					loadImage();
					recycleMount();
				}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		};

		/**
		 * Removes the slot as well as recycling it, so bitmapList shifts in step with listData and
		 * status.
		 */
		public void recycle(int position) {
			if (bitmapList.get(position) != null && !bitmapList.get(position).isRecycled()) {
				bitmapList.get(position).recycle();
			}
			bitmapList.remove(position);
		}

		// Releases bitmaps lying far outside the visible rows
		public void recycleMount() {
			// The kept window is the visible rows plus 16 on each side. With rows 40 to 50
			// visible, slots below 24 and above 66 are freed. Any row view still showing a bitmap
			// is cleared first, so a recycled bitmap is never drawn.
			int startPos = listView.getFirstVisiblePosition();
			int endPos = listView.getLastVisiblePosition();
			for (int i = 0; i < bitmapList.size(); i++) {
				if (i < startPos - 16 || i > endPos + 16) {
					if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
						View view = listView.findViewWithTag(i);
						if (view != null) {
							ImageView imageview = (ImageView) view.findViewById(R.id.card_file_type);
							imageview.setImageBitmap(null);
						}

						bitmapList.get(i).recycle();
						bitmapList.set(i, null);
					}
				}
			}

			System.gc();
		}

		/**
		 * Leaves bitmapList empty, so setBitmapList must run before the next loadImage.
		 */
		public void recycleAll() {
			for (int i = 0; i < bitmapList.size(); i++) {
				if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
					View view = listView.findViewWithTag(i);
					if (view != null) {
						ImageView imageview = (ImageView) view.findViewById(R.id.card_file_type);
						imageview.setImageBitmap(null);
					}

					bitmapList.get(i).recycle();
					bitmapList.set(i, null);
				}
			}
			bitmapList.clear();
			System.gc();
		}

		/**
		 * The range is the visible rows, clamped to the last row and then raised to at least 20,
		 * plus two rows on each side. With rows 0 to 4 visible out of 100, rows 0 to 22 are
		 * processed. Only ".jpg" and RAW names are decoded.
		 */
		private void loadImage() {
			canLoad = true;
			startPosition = listView.getFirstVisiblePosition();
			endPosition = listView.getLastVisiblePosition();
			if (endPosition >= getCount()) {
				endPosition = getCount() - 1;
			}
			if (endPosition < 20) {
				endPosition = 20;
			}
			System.gc();
			new Thread(new Runnable() {
				public synchronized void run() {
					try {
						for (int i = 0; i < getCount() && canLoad; i++) {
							if (i >= startPosition - 2 && i <= endPosition + 2) {
								File file = listData.get(i);
								Bitmap bitmap = bitmapList.get(i);
								if (file.getName().endsWith(".jpg") || ezShare.isRAW(file.getName())) {
									if (bitmap == null || bitmap.isRecycled()) {
										LocalFile localFile = new LocalFile();
										localFile.setFile(file);

										int columnWidth = EZApplication.columnWidth;
										bitmap = syncImageLoader.loadImageBitmap(LocalListActive.this, 0, localFile, EZApplication.columnWidth);
										System.out.println("bitmap ======== " + bitmap);
										if (bitmap != null && !bitmap.isRecycled()) {
											final Bitmap decoded = bitmap;
											final int slot = i;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Stores on the UI thread, and only if the slot
													// still exists and is empty, since the list may have
													// been rebuilt during the decode.
													if (slot < bitmapList.size()
															&& (bitmapList.get(slot) == null || bitmapList.get(slot).isRecycled())) {
														bitmapList.set(slot, decoded);
													}
												}
											});
										}
										if (!canLoad) {
											return;
										}
									}
								}
								final int position = i;
								// Posted after the store above, so the UI queue runs the store
								// first and this sees the new bitmap.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Bitmap bit = bitmapList.get(position);
										View view = listView.findViewWithTag(position);
										if (view != null) {
											ImageView imageview = (ImageView) view.findViewById(R.id.card_file_type);
											if (bit != null && !bit.isRecycled()) {
												imageview.setImageBitmap(bit);
											}
										}
									}
								});
							}
						}
					} catch (Exception ex) {

					} catch (OutOfMemoryError er) {

					}
				}

			}).start();
		}

		private class ItemView {
			ImageView image_thumb, img_enter, img_selected;
			TextView txt_name, txt_num;
			LinearLayout lly_cover;
		}
	}

	/**
	 * Only what 0 (reload currentFolder) is handled; other codes are ignored.
	 */
	class MyHanlder extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				getFileList(new File(currentFolder));
				break;
			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Frees every thumbnail bitmap when the activity ends.
		adapter.recycleAll();
	}
}
