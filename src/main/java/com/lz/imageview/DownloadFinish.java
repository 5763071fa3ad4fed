/*
 * Shows finished downloads grouped by folder in an expandable list and keeps that list, the stored
 * download records and the media bucket cache in step when entries are added or deleted. onCreate
 * loads the folders and the per-folder task lists from TaskUtil into two parallel lists that the
 * ExFinishAdapter displays. Other code queues finished tasks in the static newFinish list and
 * sends message 0 to the static mHandler. A worker thread then merges them through addNewTasks,
 * and message 1 refreshes the adapter. Long-pressing a child row opens a popup whose delete, clear
 * and details choices run through downView. When the dialog's checkbox is ticked, delete also
 * removes the image file, its media DB entry, any RAW thumbnail and its entry in
 * ImageManager.bucketList.
 */
package com.lz.imageview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.beauty.Bucket;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.imageview.download.DownloadTask;
import com.lz.imageview.download.ExFinishAdapter;
import com.lz.imageview.download.FileService;
import com.lz.imageview.download.LocalFile;
import com.lz.imageview.download.TaskUtil;
import com.lz.imageview.share.ImageExifInfo;
import com.lz.share.EZShare;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFinish extends BaseActivity {

	/**
	 * Set to the current activity in onCreate and returned by getInstance.
	 */
	public static DownloadFinish instance;
	
	private ExpandableListView exdown;
	
	/**
	 * Created in onCreate on the UI thread, so both of its messages are handled on that thread's
	 * looper.
	 */
	public static DownloadHandler mHandler; 
	
	private ExFinishAdapter mAdapter;
	
	FileService fileService;
	
	/**
	 * Parallel to finishlists: the folder at index i owns the task list at index i, so every
	 * insert or remove here is made at the same index there.
	 */
	ArrayList<File> finishgroups;
	List<List<DownloadTask>> finishlists;
	/**
	 * Task under the last long-pressed child row, read by downView when a popup item is chosen.
	 */
	private DownloadTask popuSelect;
	/**
	 * Packed-position type of the last long-pressed row; downView acts only when it is a child.
	 */
	int type;	
	/**
	 * Bound to the checkbox built by addDialogView and reset to false before each dialog, so an
	 * unticked box keeps the files on disk.
	 */
	private boolean delLocalFile = false;
	private EZShare ezShare = EZApplication.ezShare;
	/**
	 * Cleared when a drain thread starts and set again when it ends, so message 0 does not start a
	 * second drain while one is running.
	 */
	volatile boolean addTaskOk = true;
	private ProgressDialog progress = null;
	
	/**
	 * Group of the last long-pressed row, used by the delete path to find and remove the entry.
	 */
	int groupId = 0;
	/**
	 * Set by addNewTasks when it inserts a folder group, and cleared by message 1 after it calls
	 * recycleAll.
	 */
	boolean newFolder = false;
	
	/**
	 * Queue of finished tasks waiting to be merged, consumed from the head by the drain thread in
	 * DownloadHandler.
	 */
	public static ArrayList<DownloadTask> newFinish = new ArrayList<DownloadTask>();
	/**
	 * Set once onCreate has run; no code here resets it.
	 */
	public static boolean isStart = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_download_finish);
		instance = this;
		fileService = EZApplication.fileService;
        TaskUtil taskUtil = new TaskUtil();
        finishlists = new ArrayList<List<DownloadTask>>();
        // The task lists loaded here and the folders loaded just below are paired index for index
        // by the adapter.
        finishlists.addAll(taskUtil.getDownloadingList(fileService, false));
        finishgroups = new ArrayList<File>();
        finishgroups.addAll(taskUtil.getDownloadingDir());
		exdown = (ExpandableListView)findViewById(R.id.download_finish);
		mAdapter = new ExFinishAdapter(this,finishgroups,finishlists,exdown);
		
		exdown.setAdapter(mAdapter);	
		mHandler = new DownloadHandler();
		exdown.setOnCreateContextMenuListener(contextMenuListener);
		isStart = true;
		// Opens the first group only when there is one; with no groups there is nothing to expand.
		if(finishlists.size() > 0){
			exdown.expandGroup(0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Refreshes on every resume so entries merged while the screen was hidden are drawn.
		mAdapter.notifyDataSetChanged();
		super.onResume();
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
	}

	public static DownloadFinish getInstance() {
		return instance;
	}

	/**
	 * Puts the task at the head of its folder's list. It creates the folder group at index 0 when
	 * it is absent and drops an older entry with the same name and create time. For example, with
	 * groups [A, B], a task in C inserts C at index 0 and sets newFolder, while a task in B lands
	 * at the head of index 1. When there are no groups at all, the folder is appended without
	 * setting newFolder.
	 */
	private void addNewTasks(DownloadTask ezFile){
		if(finishlists.size() == 0){
			finishgroups.add(ezFile.getFiledir());
		    finishlists.add(new ArrayList<DownloadTask>());
		}
		int index = finishgroups.indexOf(ezFile.getFiledir());
		if(index == -1){
			newFolder = true;
			finishgroups.add(0, ezFile.getFiledir());
			finishlists.add(0, new ArrayList<DownloadTask>());
			index = 0;
		}

		for(int i = 0 ; i < finishlists.get(index).size() ; i++){
			if(ezFile.getName().equals(finishlists.get(index).get(i).getName())
					&& ezFile.getCreateTime().equals(finishlists.get(index).get(i).getCreateTime())){
				// The stored record is deleted before the list entry is removed, so the store and
				// the list drop the same duplicate and the re-downloaded file appears only once.
				fileService.deleteDownFinish(finishlists.get(index).get(i).getImgURL(), finishlists.get(index).get(i).getName(), finishlists.get(index).get(i).getFiledir());
				finishlists.get(index).remove(i);
				break;
			}
		}
		finishlists.get(index).add(0, ezFile);
	}
	
	/**
	 * Acts only when at least one group exists. The dialog is built on the parent activity, as are
	 * the other dialogs here.
	 */
	public void cleanList(){
        if (finishlists.size() >= 1) {
        	delLocalFile = false;
        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	        builder.setTitle(R.string.save_setting_hint);
	        builder.setView(addDialogView());
	        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Synchronizes on ImageManager.bucketList, the same monitor used by the
					// single-entry delete in downView.
					synchronized (ImageManager.bucketList) {
						if(delLocalFile){
							progress = new ProgressDialog(getParent());
							progress.setMessage(getResources().getString(R.string.save_setting_waiting));
							progress.show();
							// File deletion runs off the UI thread while the progress dialog
							// shows. A file is deleted only when its length on disk equals the
							// recorded size.
							new Thread(new Runnable() {
								public void run() {
									for(int n = 0 ; n < finishlists.size() ; n++){
										for(int i = 0 ; i < finishlists.get(n).size() ; i++){
											File file = new File(finishlists.get(n).get(i).getFiledir(),finishlists.get(n).get(i).getName());
											if(file.exists() && file.length() == finishlists.get(n).get(i).getSize()){
												// RAW files also lose their cached thumbnail, named
												// after the text before the first dot: "IMG_1.CR2"
												// maps to "IMG_1.thumb.jpg" in the RAW cache
												// directory.
												if(ezShare.isRAW(file.getName())){
													File cacheDir = StorageUtils.getRawCacheDirectory(DownloadFinish.this);
													String[] sp = file.getName().split("\\.");
													File chacheFile = new File(cacheDir,sp[0]+".thumb.jpg");
													if(chacheFile.exists()){
														chacheFile.delete();
													}
												}
												LocalFile localFile = new LocalFile();
												localFile.setFile(file);
												// The media DB entry is removed before the file
												// itself is deleted.
												AppUtil.deleteFromMediaDB(DownloadFinish.this, localFile);
												file.delete();
												// 更新后台媒体文件列表
												boolean find = false;
												// A bucket matches when its path equals the file's
												// parent folder. A slash is appended when the bucket
												// path ends in one: parent "/sdcard/DCIM" becomes
												// "/sdcard/DCIM/" to match that bucket.
												String fileFolder = localFile.getFile().getParent();
												String filepath = localFile.getPath();
												for (int index = 0; index < ImageManager.bucketList.size(); index++) {
													Bucket bucket = ImageManager.bucketList.get(index);
													if (bucket.getPath().endsWith("/")) {
														if (!fileFolder.endsWith("/")) {
															fileFolder = fileFolder + "/";
														}
													}
		
													if (fileFolder.equals(bucket.getPath())) {
														for (int num = 0; num < bucket.getImageCount(); num++) {
															Images img = bucket.getImages().get(num);
															String data = img.get_data();
															// Images are matched by their data path against the
															// full file path. The count is then reset from the
															// list size so the two stay equal.
															if (data.equals(filepath)) {
																bucket.getImages().remove(num);
																bucket.setImageCount(bucket.getImages().size());
																find = true;
																break;
															}
														}
														if (find) {
															break;
														}
													}
												}
												if(finishlists.size() == 0){
													break;
												}
											}
										}
									}
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
									}
									LocalListActive.deleteFile = true;
									LocalFolderActive.deletePic = true;
									// The lists are cleared on the UI thread because the adapter
									// reads them while drawing; the progress dialog is dismissed
									// afterwards.
									DownloadFinish.this.runOnUiThread(new Runnable() {
										public void run() {
											mAdapter.recycleAll();
											finishlists.clear();
											finishgroups.clear();
											fileService.clearDownFinish();
									        mAdapter.notifyDataSetChanged();
									        if (progress != null
													&& progress.isShowing()) {
												progress.dismiss();
											}
											progress = null;
										}
									});
								}
							}).start();
						}else{
							// Without local deletion, only the records and the displayed lists are
							// cleared; the files stay on disk.
							mAdapter.recycleAll();
							finishlists.clear();
							finishgroups.clear();
							fileService.clearDownFinish();
					        mAdapter.notifyDataSetChanged();
						}
					}
				}
	        });
	        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
	        builder.create().show();
        }
	}
	
	/**
	 * popuNum is the popup grid position: 0 deletes the selected entry, 1 clears everything
	 * through cleanList, and 2 shows details. This matches the title order set in the context-menu
	 * listener.
	 */
	private void downView(int popuNum){		
		delLocalFile = false;
		// 提示信息框
		if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			switch(popuNum){
			case 0:
				final File dfile = new File(popuSelect.getFiledir(),popuSelect.getName());
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(R.string.save_setting_hint);
				builder.setView(addDialogView());
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						synchronized (ImageManager.bucketList) {
							// The task is looked up again when OK is pressed because the lists may
							// have changed since the menu opened; if it is gone, nothing happens.
							int index = finishlists.get(groupId).indexOf(popuSelect);
							if(index >= 0){
								if(delLocalFile && dfile.exists() 
										&& dfile.length() == popuSelect.getSize()){
									if(ezShare.isRAW(dfile.getName())){
										File cacheDir = StorageUtils.getRawCacheDirectory(DownloadFinish.this);
										String[] sp = dfile.getName().split("\\.");
										File chacheFile = new File(cacheDir,sp[0]+".thumb.jpg");
										if(chacheFile.exists()){
											chacheFile.delete();
										}
									}
									LocalFile localFile = new LocalFile();
									localFile.setFile(dfile);
									AppUtil.deleteFromMediaDB(DownloadFinish.this, localFile);
									dfile.delete();
									LocalFolderActive.deletePic = true;
									// LocalListActive.deleteFile is raised only when the file's
									// parent path ends in "files".
									if(dfile.getParent().endsWith("files")){
										LocalListActive.deleteFile = true;
									}
									// 更新后台媒体文件列表
									boolean find = false;
									String fileFolder = localFile.getFile().getParent();
									String filepath = localFile.getPath();
									for (int bucketIndex = 0; bucketIndex < ImageManager.bucketList.size(); bucketIndex++) {
										Bucket bucket = ImageManager.bucketList.get(bucketIndex);
										if (bucket.getPath().endsWith("/")) {
											if (!fileFolder.endsWith("/")) {
												fileFolder = fileFolder + "/";
											}
										}

										if (fileFolder.equals(bucket.getPath())) {
											for (int num = 0; num < bucket.getImageCount(); num++) {
												Images img = bucket.getImages().get(num);
												String data = img.get_data();
												if (data.equals(filepath)) {
													bucket.getImages().remove(num);
													bucket.setImageCount(bucket.getImages().size());
													find = true;
													break;
												}
											}
											if (find) {
												break;
											}
										}
									}
								}
								
								// The adapter's resources for the row are recycled and the stored
								// record is deleted while the entry is still in the list. Only
								// then is the entry removed.
								mAdapter.recycle(index);
								fileService.deleteDownFinish(finishlists.get(groupId).get(index).getImgURL(), finishlists.get(groupId).get(index).getName(), finishlists.get(groupId).get(index).getFiledir());
								finishlists.get(groupId).remove(index);
								//删除图片文件夹
								if(finishlists.get(groupId).size() < 1){
									finishlists.remove(groupId);
									finishgroups.remove(groupId);
								}
								mAdapter.notifyDataSetChanged();
							}
						}	
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				builder.create().show();
				break;
			case 1:
				cleanList();
				break;
			case 2:
				// Details dialog built from the selected task's name, its size formatted by
				// ImageExifInfo and its download URL; sizeinfo is cleared when OK is pressed.
				sizeinfo = new ImageExifInfo();
				AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getParent());
				infoBuilder.setMessage(getResources().getString(R.string.filename) 
						+ popuSelect.getName()
						+ "\n" + getResources().getString(R.string.filesize)
						+ ImageExifInfo.getFileSize(popuSelect.getSize())
						+ "\n" + getResources().getString(R.string.create_time)
						+ getResources().getString(R.string.download_url)
						+ popuSelect.getImgURL());
				infoBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sizeinfo = null;
					}
				});
				infoBuilder.create().show();
				break;
			}
		}
	}
	
	/**
	 * Builds the confirmation message and the "delete local file" checkbox. Each call makes a new
	 * checkbox whose listener writes delLocalFile, so the value reflects only the dialog currently
	 * shown.
	 */
	private LinearLayout addDialogView(){
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView msgText = new TextView(this);
		msgText.setLayoutParams(params);
		msgText.setTextColor(Color.WHITE);
		msgText.setTextSize(20);
		msgText.setText(R.string.conform_delete);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setLayoutParams(params);
		checkBox.setText(R.string.delete_local_file);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				delLocalFile = isChecked;
			}
		});
		layout.addView(msgText);
		layout.addView(checkBox);
		return layout;
	}
	//  长按菜单点击监听
	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
				
		// Decodes the long-pressed packed position into the type, groupId and popuSelect fields
		// that downView reads later. Group rows open no popup.
		public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			type = ExpandableListView.getPackedPositionType(info.packedPosition);
			groupId = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childId = ExpandableListView.getPackedPositionChild(info.packedPosition);
			
			if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
				popuSelect = finishlists.get(groupId).get(childId);
				DownloadPopuWindow dw = new DownloadPopuWindow(v);
				dw.title = new String[]{getResources().getString(R.string.pop_delete),
					getResources().getString(R.string.pop_clear),
					getResources().getString(R.string.pop_details)};
		        // Icons are paired with the titles by index, so the two arrays need the same
		        // length.
		        dw.images = new int[]{R.drawable.file_delete_1,R.drawable.file_delete_1,R.drawable.exif_info_1};
		        dw.onCreate();
		        dw.showInCenter(0, 0);
			}
		}
	};
	/**
	 * Popup showing the menu choices as a grid. title and images must be assigned before onCreate,
	 * because the adapter is filled from them there.
	 */
	class DownloadPopuWindow extends BetterPopupWindow {
        
        GridView gridView;
        
        public String[] title = null;
        public int[] images = null;
        
        public DownloadPopuWindow(View anchor) {
                super(anchor);
        }
 
        @Override
        public void onCreate() {
                // inflate layout
                LayoutInflater inflater =
                    (LayoutInflater) anchor.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
                ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_ex_popuwindow, null);
 
                setContentView(root);
 
                gridView = (GridView) root.findViewById(R.id.ex_popu);
                PopuAdapter adapter = new PopuAdapter(title,images,anchor.getContext());
                gridView.setAdapter(adapter);
                //监听器 
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                        	// Exceptions from downView are swallowed, and the popup is dismissed
                        	// either way.
                        	try {
                        		downView(position);
							} catch (Exception e) {
							}
                        	DownloadPopuWindow.this.dismiss();
                        }
                });
        }
 
        /**
         * Builds one Picture per title using the icon at the same index; a shorter icon array
         * throws during construction.
         */
        class PopuAdapter extends BaseAdapter {
            
                private List<Picture> pictures = new ArrayList<Picture>();
 
                private LayoutInflater inflater;
 
                public PopuAdapter(String[] title, int[] imgs, Context context) {
                        inflater = LayoutInflater.from(context);
                        for (int i = 0; i < title.length; i++) {
                                Picture picture = new Picture(title[i], imgs[i]);
                                pictures.add(picture);
                        }
                }
                public int getCount() {
                        return pictures.size();
                }
                public Object getItem(int position) {
                        return pictures.get(position);
                }
                public long getItemId(int position) {
                        return position;
                }
                /**
                 * Reuses convertView when one is given and inflates the item layout only when it
                 * is null.
                 */
                public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.card_ex_popuwindow_item, null);
                        }
                        TextView title = (TextView) convertView
                                        .findViewById(R.id.pop_title);
                        ImageView image = (ImageView) convertView
                                        .findViewById(R.id.pop_img);
                        Picture pic = pictures.get(position);
                        title.setText(pic.getTitle());
                        image.setImageResource(pic.getImageId());
                        return convertView;
                }
        }
 
        /**
         * Title and drawable resource id for one popup grid cell.
         */
        class Picture {
            
                // 图片标题
                private String title;
                // 图片ID
                private int imageId;
 
                public Picture() {
                        super();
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
	
	ImageExifInfo sizeinfo;
	/**
	 * Message 0 starts a worker thread, unless one is running, that merges every queued task
	 * through addNewTasks and then sends message 1. Message 1 calls recycleAll if a folder group
	 * was added, then refreshes the list. Exceptions from either case are swallowed.
	 */
	public class DownloadHandler extends Handler {		
		@Override
		public synchronized void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					if(addTaskOk){
						addTaskOk = false;
						new Thread(new Runnable(){
							public synchronized void run(){
								addTaskOk = false;
								while(newFinish.size() > 0){
									try{
										// The head is removed before addNewTasks runs. If
										// addNewTasks throws, that task is dropped and the loop
										// moves on to the next one.
										addNewTasks(newFinish.remove(0));
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								// Cleared before message 1 is sent, so a message 0 that arrives
								// afterwards starts a new drain for any tasks queued since.
								addTaskOk = true;
								DownloadHandler.this.sendMessage(DownloadHandler.this.obtainMessage(1));
							}
						}).start();
					}
					break;
				case 1:
					if(newFolder){
						mAdapter.recycleAll();
						newFolder = false;
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
			}
		}
	}
}
