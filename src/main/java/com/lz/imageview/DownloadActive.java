/*
 * Activity listing downloads in an expandable list grouped by folder, backed by three parallel
 * static lists of DownloadService: groups (folders), downlists (tasks per folder) and downloads
 * (one FileDownloader per task at the same indices). One progress listener is attached to each
 * downloader and feeds ExAdapter. In mode 0 a child click pauses or finishes a download; in mode 1
 * it toggles a checkbox. A long press on a child opens a popup whose entries run downView, which
 * edits all three lists together to keep their indices aligned.
 */
package com.lz.imageview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.download.DownloadProgressListener;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.download.DownloadTask;
import com.lz.imageview.download.ExAdapter;
import com.lz.imageview.download.FileDownloader;
import com.lz.imageview.download.FileService;
import com.lz.imageview.share.ImageExifInfo;
import com.lz.share.EZShare;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActive extends BaseActivity {

	public static DownloadActive instance;
	private ExpandableListView exdown;
	private int mode;
	private EZShare ezShare = EZApplication.ezShare;

	/**
	 * Set in onCreate; onDestroy sets mAdapter back to null, which is why onDownloadSize checks
	 * it.
	 */
	public static Handler mHandler;
	public static ExAdapter mAdapter;

	List<File> groups;
	List<List<DownloadTask>> downlists;  
	List<List<FileDownloader>> downloads;
	FileService fileService;
	public static boolean isStart = false;

	/**
	 * Packed position type and group of the item last long-pressed, saved by the context menu
	 * listener for downView.
	 */
	int type;
	int groupId;
	/**
	 * Task under the last long press; downView looks it up again with indexOf because indices may
	 * shift before a dialog is confirmed.
	 */
	private DownloadTask popuSelect;
	ImageExifInfo sizeinfo;

	DownloadProgressListener progressListener = new DownloadProgressListener() {

		@Override
		public void onStatusChanged(FileDownloader download, int status) {
			// Only status codes 0, 5 and 8 redraw the whole list; size updates arrive through
			// onDownloadSize instead.
			switch (status) {
				case 0:
				case 5:
				case 8:
					mAdapter.notifyDataSetChanged();
					break;
			}
		}

		@Override
		public void onDownloadSize(FileDownloader download, int size) {

			// Looks for this downloader's task in each group's task list; the bound comes from
			// downloads but indexes downlists, so both must have one entry per group. A task at
			// index 2 of group 1 gives updateProgress(1, 2, size).
			for (int i = 0; i < downloads.size(); i++) {
				int position = downlists.get(i).indexOf(download.getDownInfo());
				if (position > -1) {
					if (mAdapter != null)
						mAdapter.updateProgress(i, position, size);
				}
			}
		}
	};

	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Edit mode: a click only flips this row's checkbox and redraws.
			if (mode == 1) {
				if (mAdapter.isChildChecked(groupPosition, childPosition)) {
					mAdapter.removeChildChecked(groupPosition, childPosition);
				} else {
					mAdapter.setChildChecked(groupPosition, childPosition);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// The clicked position is checked against the downloader lists before use; an
				// out-of-range click does nothing.
				if (groupPosition < downloads.size() && childPosition < downloads.get(groupPosition).size()) {
					FileDownloader downer = downloads.get(groupPosition).get(childPosition);
					// Status 0 with a live thread: stop the thread, pause, and store the "pause"
					// state keyed by the task's URL, name and folder.
					if (downer.getStatus() == 0 && downer.isThreadRun()) {
						downer.setThreadRun(false);
						downer.pause();
						//更新暂停下载信息
						fileService.updateDownloadingStatus(downlists.get(groupPosition).get(childPosition).getImgURL(),
								downlists.get(groupPosition).get(childPosition).getName(), "pause",
								downlists.get(groupPosition).get(childPosition).getFiledir());
						mAdapter.notifyDataSetChanged();
					} else if (downer.getStatus() != 0) {
						if ((downer.getStatus() == 1 && downer.isThreadRun()) || downer.getStatus() == 4) {
							downer.setThreadRun(false);
							downer.setStatus(2);
							//更新完成下载信息
							fileService.updateDownloadingStatus(downlists.get(groupPosition).get(childPosition).getImgURL(),
									downlists.get(groupPosition).get(childPosition).getName(),
									"complete", downlists.get(groupPosition).get(childPosition).getFiledir());
						}

						// Final status: when sharing, 7 if the task's MAC and the device MAC are
						// both present and differ, otherwise 2; when not sharing, 6. A task with
						// no stored MAC while sharing ends as 2.
						if (ezShare.isShare()) {
							String share_mac = ezShare.deviceMac();
							if (share_mac != null&& downlists.get(groupPosition).get(childPosition).getMac() != null ) {
								if (downlists.get(groupPosition).get(childPosition).getMac().equals(ezShare.deviceMac())) {
									downer.setStatus(2);
								} else {
									downer.setStatus(7);
								}
							} else {
								downer.setStatus(2);
							}
						} else {
							downer.setStatus(6);
						}
						mAdapter.notifyDataSetChanged();
					}

				}
			}
			return false;
		}
	};

	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
		                                ContextMenu.ContextMenuInfo menuInfo) {

			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			type = ExpandableListView.getPackedPositionType(info.packedPosition);
			groupId = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childId = ExpandableListView.getPackedPositionChild(info.packedPosition);
			// Only child rows get the popup; the title order must match downView's cases 0 delete,
			// 1 clear all, 2 details, since the grid position is passed straight in.
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				popuSelect = downlists.get(groupId).get(childId);
				DownloadPopuWindow dw = new DownloadPopuWindow(v);
				dw.title = new String[]{getResources().getString(R.string.pop_delete), getResources().getString(R.string.pop_clear),
						getResources().getString(R.string.pop_details)};
				dw.images = new int[]{R.drawable.file_delete_1, R.drawable.file_delete_1, R.drawable.exif_info_1};
				dw.onCreate();
				dw.showInCenter(0, 0);
			}

		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_downloadlist);
		instance = this;
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		fileService = EZApplication.fileService;
		// These are references to the service's own lists, so removals in downView also change
		// what DownloadService sees.
		groups = DownloadService.dirLists;
		downlists = DownloadService.tasklists;
		downloads = DownloadService.downloads;
		exdown = (ExpandableListView) findViewById(R.id.ex_downfile);
		mAdapter = ExAdapter.getInstance(this, groups, downlists, exdown, mode);
		exdown.setAdapter(mAdapter);
		// Downloaders that already exist get the listener here; ones added later get it through
		// message 1 of DownHandler.
		for (int i = 0; i < downloads.size(); i++) {
			for (int j = 0; j < downloads.get(i).size(); j++) {
				downloads.get(i).get(j).setProgressListener(progressListener);
			}
		}


		mHandler = new DownHandler();
		exdown.setOnChildClickListener(childClickListener);
		exdown.setOnCreateContextMenuListener(contextMenuListener);
		if (groups.size() > 0) {
			exdown.expandGroup(0);
		}

		isStart = true;
	}

	public static DownloadActive getInstance() {
		return instance;
	}

	/**
	 * Mode 1 makes child clicks toggle checkboxes; exitEditMode returns to mode 0. Both redraw at
	 * once.
	 */
	public void setToEditMode() {
		mode = 1;
		mAdapter.setMode(mode);
		mAdapter.notifyDataSetChanged();
	}

	public void exitEditMode() {
		mode = 0;
		mAdapter.setMode(mode);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// When the group at index 1 is open, the adapter is told to stop loading and recycle
		// before the screen leaves.
		if (exdown.isGroupExpanded(1)){
			mAdapter.stopLoad();
			mAdapter.recycleMount();
		}
		super.onPause();
		MobclickAgent.onPageEnd("LocalFolderActivePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the mode and rebuilds the checked positions from the current folder list,
		// which may have changed while paused.
		mAdapter.setMode(mode);
		mAdapter.changeCheckPosList(DownloadService.dirLists);
		mAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("LocalFolderActivePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter = null;
	}

	/**
	 * The parameter is the popup item index, while DownloadActive.this.type is the packed position
	 * type stored by the context menu; only a child selection acts.
	 */
	private void downView(int type) {

		if (DownloadActive.this.type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			switch (type) {
				case 0://删除
					final File file = new File(popuSelect.getFiledir(), popuSelect.getName() + ".tmp");
					AlertDialog.Builder b = new AlertDialog.Builder(getParent());
					b.setTitle(R.string.save_setting_hint);
					b.setMessage(R.string.conform_delete);
					b.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
								                    int which) {

									// Group and position are checked again on confirm because the
									// lists may have changed while the dialog was open.
									if (groupId >= 0 && downlists.size() > 0 && groupId < downlists.size()) {
										int position = downlists.get(groupId).indexOf(popuSelect);
										if (position >= 0) {
											// Order matters: the downloader is cancelled and
											// dropped, the service handler gets message 3 after
											// 500 ms, then the .tmp file and the stored record go.
											// The record is deleted using the task still at
											// position, so downlists is trimmed only after that.
											FileDownloader download = downloads.get(groupId).get(position);
											download.cancle();
											downloads.get(groupId).remove(position);
											DownloadService.handler.sendMessageDelayed(DownloadService.handler.obtainMessage(3), 500);

											if (file.exists()) {
												file.delete();
											}

											fileService.deleteDownloading(
													downlists.get(groupId).get(position).getImgURL(),
													downlists.get(groupId).get(position).getName(),
													downlists.get(groupId).get(position).getFiledir());
											downlists.get(groupId).remove(position);
											// An empty folder is removed from all three lists at
											// the same index to keep them aligned; deleting the
											// only task of group 0 turns the former group 1 into
											// group 0.
											if (downlists.get(groupId).size() < 1) {
												downlists.remove(groupId);
												groups.remove(groupId);
												downloads.remove(groupId);
											}
											mAdapter.notifyDataSetChanged();

										}
									}
								}
							});
					b.setNegativeButton(getResources().getString(R.string.cancel), null);
					b.create().show();

					break;
				case 1://全部清除
					AlertDialog.Builder b2 = new AlertDialog.Builder(getParent());
					b2.setTitle(R.string.save_setting_hint);
					b2.setMessage(R.string.conform_delete);
					b2.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Clear all cancels every downloader, deletes every task's
									// .tmp file, empties the three shared lists and the stored
									// records, then redraws.
									for (int i = 0; i < downloads.size(); i++) {
										for (int j = 0; j < downloads.get(i).size(); j++) {
											FileDownloader downer = downloads.get(i).get(j);
											downer.cancle();
										}
									}
									downloads.clear();
									for (int i = 0; i < downlists.size(); i++) {
										for (int j = 0; j < downlists.get(i).size(); j++) {
											File deleteFile = new File(downlists.get(i).get(j).getFiledir(),
													downlists.get(i).get(j).getName()
															+ ".tmp"
											);
											if (deleteFile.exists()) {
												deleteFile.delete();
											}
										}
									}
									downlists.clear();
									groups.clear();
									fileService.clearDownloading();
									mAdapter.notifyDataSetChanged();

								}
							});
					b2.setNegativeButton(getResources().getString(R.string.cancel), null);
					b2.create().show();
					break;
				case 2://详情
					// Shows name, total size, downloaded size from the downloader at the task's
					// index, MAC and URL, with sizes formatted by getFileSize.
					sizeinfo = new ImageExifInfo();
					int downPosition = downlists.get(groupId).indexOf(popuSelect);
					if (downPosition >= 0) {
						AlertDialog.Builder b3 = new AlertDialog.Builder(getParent());
						b3.setMessage(
								getResources().getString(R.string.filename) + popuSelect.getName() + "\n"
										+ getResources().getString(R.string.filesize) + sizeinfo.getFileSize(popuSelect.getSize()) + "\n"
										+ getResources().getString(R.string.local_download_size)+ sizeinfo.getFileSize(downloads.get(groupId).get(downPosition).getDownsize()) + "\nMAC: "
										+popuSelect.getMac() + "\n"
										+ getResources().getString(R.string.download_url)+popuSelect.getImgURL());
						b3.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										sizeinfo = null;
									}
								});
						b3.create().show();
					}
					break;
			}
		}
	}


	/**
	 * Popup for a long-pressed row; title and images must be set before onCreate, which builds a
	 * grid whose item position goes to downView.
	 */
	class DownloadPopuWindow extends BetterPopupWindow {

		public String[] title = null;
		public int[] images = null;
		GridView gridView;

		public DownloadPopuWindow(View anchor) {
			super(anchor);
		}

		@Override
		public void onCreate() {

			ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_ex_popuwindow, null);
			this.setContentView(root);
			gridView = (GridView) root.findViewById(R.id.ex_popu);
			PopuAdapter adapter = new PopuAdapter(title, images, anchor.getContext());

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				                        int position, long id) {
					// Exceptions from downView are caught so that the popup is still dismissed.
					try{
						downView(position);//执行
					}catch (Exception e){
					}
					dismiss();
				}
			});

		}

		class PopuAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			private List<Picture> pictures = new ArrayList<Picture>();

			/**
			 * Pairs title[i] with image[i]; image needs at least as many entries as title.
			 */
			public PopuAdapter(String[] title, int[] image, Context context) {
				inflater = LayoutInflater.from(context);
				for (int i = 0; i < title.length; i++) {
					Picture p = new Picture(title[i], image[i]);
					pictures.add(p);
				}
			}

			@Override
			public int getCount() {

				return pictures.size();
			}

			@Override
			public Object getItem(int position) {

				return pictures.get(position);
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.card_ex_popuwindow_item, null);
				}
				TextView title = (TextView) convertView.findViewById(R.id.pop_title);
				ImageView img = (ImageView) convertView.findViewById(R.id.pop_img);
				Picture picture = pictures.get(position);
				title.setText(picture.getTitle());
				img.setImageResource(picture.getImageId());
				return convertView;
			}

		}

		class Picture {

			private String title;
			private int imageId;

			public Picture() {
			}

			public Picture(String title, int imageId) {
				super();
				this.title = title;
				this.imageId = imageId;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public int getImageId() {
				return imageId;
			}

			public void setImageId(int imageId) {
				this.imageId = imageId;
			}

		}

	}

	/**
	 * Handler bound to the thread that ran onCreate. Message 1 carries "group" and "index" in its
	 * data and attaches the progress listener to a downloader added later; messages 0 and -1
	 * redraw the list.
	 */
	class DownHandler extends Handler {

		@Override
		public synchronized void handleMessage(Message msg) {
			try{
				if (Thread.currentThread().isInterrupted()) {
				} else {
					switch (msg.what) {
						case 1:
							int group = msg.getData().getInt("group");
							int index = msg.getData().getInt("index");
							// An out-of-range group or index is ignored, since the lists may have
							// shrunk since the message was sent.
							if (group < downloads.size() && index < downloads.get(group).size()) {
								downloads.get(group).get(index).setProgressListener(progressListener);
							}
							break;
						case -1:
							mAdapter.notifyDataSetChanged();
							break;
						case 0:
							mAdapter.notifyDataSetChanged();
							break;
					}
				}
			}catch (Exception e){
			}catch (Error e){

			}

		}

	}

}
