/*
 * Shows the photos or videos kept in "ezShare" folders on each storage root as a pull-to-refresh
 * grid with two levels: level 0 has one cell per folder, using its newest file as the cover, and
 * level 1 lists the files of one folder, newest first. The model is a set of index-aligned lists:
 * fileList holds the cells, bits holds one thumbnail or null per cell, status holds one checked
 * flag per cell in multi-select, and folderList caches each folder with its files. Most rebuilds
 * are posted as numbered messages to LocalHandler, so they run in order on the UI thread.
 * LocalFolderAdapter.loadImage decodes thumbnails on a background thread around the visible range,
 * and DeleteThread removes checked files from disk and posts message 4 when done. In multi-select
 * the user can delete, share, or open a single photo in the image editor activity.
 */
package com.lz.imageview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.lz.EZApplication;
import com.lz.beauty.Bucket;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.ezshare.MyFunctionButton;
import com.lz.imageview.download.AlphabetComparator;
import com.lz.imageview.download.LocalFile;
import com.lz.imageview.download.SyncImageLoader;
import com.lz.imageview.share.ShareImage;
import com.lz.share.EZShare;
import com.solrebex.pull.lib.PullToRefreshBase;
import com.solrebex.pull.lib.PullToRefreshGridView;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;
import com.bravilin.util.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs embedded under a parent activity: dialogs are built on getParent(), and it reads
 * PhotoHostActive.main_tab_group and localNew and posts message 2 to PhotoHostActive.handler.
 */
public class LocalFolderActive extends BaseActivity
{

	/**
	 * localAction is the bottom action bar, shown while at least one cell is checked. localEditrl
	 * and localSharerl wrap the edit and share buttons inside it, and the checkbox click handler
	 * toggles them on their own.
	 */
	RelativeLayout localEditrl, localSharerl, localAction, localdeleterl;
	Button filetype, choose;
	MyFunctionButton localEdit, localShare, localdelete;
	/**
	 * Side length in pixels of each square cell, taken from EZApplication.columnWidth. It is also
	 * passed to syncImageLoader as the thumbnail target size.
	 */
	int columnWidth;
	/**
	 * One checked flag per fileList entry. It is rebuilt as all false when multi-select starts,
	 * and every insert or removal in fileList must be mirrored here so an index means the same
	 * item in both lists.
	 */
	private ArrayList<Boolean> status = new ArrayList<Boolean>();
	/**
	 * Thumbnail cache parallel to fileList: index i holds the decoded bitmap for cell i, or null
	 * when it is not loaded yet or has been freed. Bitmaps are recycled explicitly to release
	 * memory, so every reader checks isRecycled before drawing.
	 */
	private ArrayList<Bitmap> bits = new ArrayList<Bitmap>();
	/**
	 * Folder opened at level 1. Its files are what fileList holds while level is 1.
	 */
	private File fileDir = EZApplication.fileDir;
	/**
	 * Save folder as last seen here. onResume compares it with EZApplication.fileDir to notice
	 * that the save folder changed while the screen was away.
	 */
	private File currentDir = EZApplication.fileDir;
	/**
	 * Decides which names listFiles keeps and how cells are drawn. The filetype button switches it
	 * and then forces a full rescan with message 3.
	 */
	private int type = 0;// 0 image 1 video
	/**
	 * True while multi-select mode is on. getView shows the checkboxes only then.
	 */
	private boolean isVilibale = false;
	private EZShare ezShare = EZApplication.ezShare;
	/**
	 * Cells currently in the grid. At level 0 this is one cover file per folder, or null for an
	 * empty save folder. At level 1 it is the files of fileDir. It is static and public, so it is
	 * not tied to one instance, and onDestroy empties it.
	 */
	public static ArrayList<LocalFile> fileList = new ArrayList<LocalFile>();
	/**
	 * Files flagged as new. Inside this class it is only read, merged into the model by message 5,
	 * and cleared.
	 */
	public static ArrayList<File> newFileList = new ArrayList<File>();
	/**
	 * When set while isActive, the next onResume rebuilds every folder from disk with message 8
	 * and then clears the flag.
	 */
	public static boolean deletePic = false;
	/**
	 * Becomes true once the first listing has been built. onResume uses it to choose between a
	 * rebuild and a plain thumbnail reload.
	 */
	public static boolean isActive = false;
	/**
	 * Gate that the loader thread checks before each item. It is cleared while the user drags the
	 * grid, on pause, and during type or level changes, so background decoding stops early.
	 */
	private boolean allowLoading = true;
	SyncImageLoader syncImageLoader;
	GridView localFolder;
	LinearLayout main_tab_group;
	TextView showtype;
	/**
	 * Range of positions treated as visible. loadImage decodes these first, and the recycling
	 * passes keep bitmaps within a margin of this range. 0..20 is the default until the grid
	 * reports real positions.
	 */
	int startPosition = 0;
	int endPosition = 20;
	boolean deleteSuccess = true;
	/**
	 * Set when the share sheet is opened. onPause then leaves multi-select if it is still active.
	 */
	boolean isSharePic = false;
	/**
	 * Number of checked cells, kept by the checkbox click handler. It decides which action buttons
	 * appear and whether edit may run.
	 */
	private int num = 0;
	ArrayList<Folders> folderList = new ArrayList<Folders>();
	/**
	 * 0 shows the folder grid; 1 shows the files of fileDir.
	 */
	private int level = 0;
	/**
	 * Decoded empty-state background. Message 1 and onDestroy recycle it before it is replaced or
	 * dropped.
	 */
	Bitmap resourceBitmap = null;
	/**
	 * Debounce flag. While it is above 0 the button listener returns at once, and file taps do not
	 * open the viewer, so a second tap cannot start another action before the current one sets it
	 * back to 0.
	 */
	int clicktimes = 0;

	public static final String LOG_TAG = "aviary";

	// billing public key
	private static final String BILLING_API = null;

	private static final String API_SECRET = "YOUR_API_SECRET";

	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

	/**
	 * Output folder for edited images. onCreate creates it if missing, and getNextFileName names
	 * new files inside it.
	 */
	private File mGalleryFolder;

	/**
	 * Output file handed to the editor, set on each startFeather call.
	 */
	String mOutputFilePath;

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * Wires views and listeners, then shows the spinner and blocks scrolling until the first
	 * listing is ready. With storage mounted, message 0 builds that listing after 500 ms. Without
	 * storage, an empty adapter is installed and message 1 shows the empty background. The editor
	 * SDK's content service is also started, and its API key is read in the background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_localfolder);
		syncImageLoader = new SyncImageLoader();
		localEditrl = (RelativeLayout) findViewById(R.id.local_edit_rl);
		localdeleterl = (RelativeLayout) findViewById(R.id.local_delete_rl);
		localSharerl = (RelativeLayout) findViewById(R.id.local_share_rl);
		localAction = (RelativeLayout) findViewById(R.id.local_action);
		choose = (Button) findViewById(R.id.local_choose);
		choose.setOnClickListener(listener);
		localdelete = (MyFunctionButton) findViewById(R.id.local_delete);
		localdelete.setOnClickListener(listener);
		localShare = (MyFunctionButton) findViewById(R.id.local_share);
		localShare.setOnClickListener(listener);
		filetype = (Button) findViewById(R.id.filetype);
		filetype.setOnClickListener(listener);
		// The type button stays disabled until message 0 or the unmounted branch below enables it,
		// so a type switch cannot start during the first scan.
		buttonEnable(filetype, false);
		showtype = (TextView) findViewById(R.id.local_showtype);
		localEdit = (MyFunctionButton) findViewById(R.id.local_edit);
		localEdit.setOnClickListener(listener);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.local_pull_refresh_grid);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
				{

					@Override
					public void onRefresh()
					{
						refreshContent();
					}

				});
		localFolder = mPullRefreshGridView.getRefreshableView();
		localFolder.setOnItemClickListener(itemClickListener);
		// horizontal spacing
		localFolder.setHorizontalSpacing(1);
		// vertical spacing
		localFolder.setVerticalSpacing(1);
		localFolder.setPadding(4, 3, 4, 0);
		columnWidth = EZApplication.columnWidth;
		localFolder.setColumnWidth(columnWidth);
		// The handler is created before any message is posted below. It is stored in the static
		// field, so onDestroy's reset affects every poster.
		handler = new LocalHandler();
		// Spinner on and grid scrolling off until message 1 turns them back.
		showProcessNote(true);
		// Built on the parent activity. It is shown while deleteFiles runs and dismissed by
		// message 4.
		loadingDialog = new ProgressDialog(getParent());
		loadingDialog.setMessage(getResources().getString(
				R.string.save_setting_waiting));
		loadingDialog.setCancelable(false);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			DialogUtils.showShortToast(this, getString(R.string.check_sdcard));
			// No storage: free everything, attach an adapter over the now empty lists, and let
			// message 1 show the empty background. isActive is still set, so onResume follows its
			// normal path.
			clearItems();
			adapter = new LocalFolderAdapter(LocalFolderActive.this,
					localFolder);
			localFolder.setAdapter(adapter);
			handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
			isActive = true;
			mPullRefreshGridView.onRefreshComplete();
			buttonEnable(filetype, true);
		}
		else
		{
			// The folder scan in message 0 runs on the UI thread after a short delay, so onCreate
			// returns first.
			handler.sendMessageDelayed(handler.obtainMessage(0), 500);
		}

		// Initializes the Aviary CDS service.
		Intent cdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(),
				API_SECRET, BILLING_API);
		startService(cdsIntent);
		// Loads the api-key from the AndroidManifest.
		new ApiKeyReader().execute();
		// Created here so getNextFileName finds it when the editor is opened.
		mGalleryFolder = AppUtil.getEditFolder();
		if (!mGalleryFolder.exists())
		{
			mGalleryFolder.mkdirs();
		}
		// The host's tab bar. It is hidden while multi-select is on and shown again when it ends.
		main_tab_group = PhotoHostActive.main_tab_group;
	}

	/**
	 * Entry point for pull-to-refresh and the end of onResume. If storage is gone, or the state
	 * check throws, it empties the grid and stops the refresh spinner. Otherwise it disables the
	 * buttons and schedules a full rescan one second later with message 3, which enables them
	 * again.
	 */
	private void refreshContent()
	{
		try
		{
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				DialogUtils.showShortToast(LocalFolderActive.this,
						getString(R.string.check_sdcard));
				clearItems();
				adapter.notifyDataSetChanged();
				handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
				mPullRefreshGridView.onRefreshComplete();
				return;
			}
		}
		catch (Exception e)
		{
			DialogUtils.showShortToast(LocalFolderActive.this,
					getString(R.string.check_sdcard));
			clearItems();
			adapter.notifyDataSetChanged();
			handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
			mPullRefreshGridView.onRefreshComplete();
			return;
		}
		buttonEnable(filetype, false);
		buttonEnable(choose, false);
		// With a folder open and the new-files marker visible, pending new files are merged at
		// once with message 5 before the rescan. In the other case they are dropped, because the
		// rescan reads the disk anyway.
		if (level == 1 && PhotoHostActive.localNew.getVisibility() == View.VISIBLE)
		{
			PhotoHostActive.localNew.setVisibility(View.INVISIBLE);
			handler.sendMessage(handler.obtainMessage(5));
			handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
		}
		else
		{
			newFileList.clear();
			PhotoHostActive.localNew.setVisibility(View.INVISIBLE);
			handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Measures the top of the visible window frame only while EZApplication.contentTop is
		// still 0, so the value is taken once on the first focus change and then reused.
		if (EZApplication.contentTop == 0)
		{
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			EZApplication.contentTop = frame.top;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Recycles every cached thumbnail and empties bits, folderList and fileList; status is left as
	 * it was. An exception while recycling is swallowed, so the lists are cleared regardless.
	 */
	private void clearItems()
	{
		try
		{
			for (int i = 0; i < bits.size(); i++)
			{
				if (bits.get(i) != null && !bits.get(i).isRecycled())
					bits.get(i).recycle();
			}
		}
		catch (Exception e)
		{
		}
		System.gc();
		bits.clear();
		folderList.clear();
		fileList.clear();
	}

	/**
	 * Collects the checked items into deFiles and removes them from the in-memory lists on the UI
	 * thread. It then leaves multi-select and hands the disk work to DeleteThread. fileList,
	 * status and bits are removed at the same index, and i is stepped back so the item that slides
	 * into i is not skipped. Example at level 1 with five files where positions 1 and 2 are
	 * checked: i=1 removes one, i drops to 0 and the loop visits 1 again, which now holds the old
	 * item 2 and is removed as well, leaving three files.
	 */
	private void deleteFiles()
	{
		ArrayList<LocalFile> deFiles = new ArrayList<LocalFile>();
		for (int i = 0; i < fileList.size(); i++)
		{
			if (status.get(i))
			{
				// At folder level each checked cell stands for a whole folder, so all of its files
				// are queued. The save folder stays as an empty cell with a null cover, while any
				// other folder is dropped from all four lists.
				if (level == 0)
				{
					deFiles.addAll(folderList.get(i).fileList);
					if (bits.get(i) != null && !bits.get(i).isRecycled())
					{
						bits.get(i).recycle();
						bits.set(i, null);
					}
					if (!folderList.get(i).folder.equals(EZApplication.fileDir))
					{
						folderList.remove(i);
						fileList.remove(i);
						status.remove(i);
						bits.remove(i);
						i--;
					}
					else
					{
						fileList.set(i, null);
						folderList.get(i).fileList.clear();
					}
				}
				else
				{
					deFiles.add(fileList.get(i));
					fileList.remove(i);
					status.remove(i);
					if (bits.get(i) != null && !bits.get(i).isRecycled())
					{
						bits.get(i).recycle();
					}
					bits.remove(i);
					i--;
				}

			}
		}
		// If the opened folder is now empty and it is not the remembered save folder, its
		// folderList entry is removed so the folder grid no longer shows it.
		if (level == 1 && fileList.size() <= 0)
		{
			for (int j = 0; j < folderList.size(); j++)
			{
				if (folderList.get(j).folder.equals(fileDir)
						&& !fileDir.equals(currentDir))
				{
					folderList.remove(j);
					break;
				}
			}
		}
		// Copies the remaining files back into the opened folder's entry, so its count and cover
		// are correct when the user goes back to the folder grid.
		if (level == 1)
		{
			for (int i = 0; i < folderList.size(); i++)
			{
				if (fileDir.equals(folderList.get(i).folder))
				{
					folderList.get(i).fileList.clear();
					folderList.get(i).fileList.addAll(fileList);
					break;
				}
			}
		}
		isVilibale = false;
		tabClickable(true);
		showView();
		choose.setText(R.string.select_multi);
		filetype.setVisibility(View.VISIBLE);
		localAction.setVisibility(View.GONE);
		main_tab_group.setVisibility(View.VISIBLE);
		deleteSuccess = true;
		allowLoading = true;
		clicktimes = 0;
		// Removals shifted the indexes, so thumbnails are reloaded for whatever range is now on
		// screen.
		startPosition = mPullRefreshGridView.getRefreshableView()
				.getFirstVisiblePosition();
		endPosition = mPullRefreshGridView.getRefreshableView()
				.getLastVisiblePosition();
		adapter.notifyDataSetChanged();
		adapter.loadImage();
		// Message 1 hides the spinner and switches to the empty background if nothing is left.
		handler.sendMessage(handler.obtainMessage(1));
		// The filesystem work runs off the UI thread. The constructor copies deFiles and then
		// clears it.
		new DeleteThread(deFiles).start();
	}

	/**
	 * Rebuilds the lists from disk. At level 1 it rescans fileDir, replaces that folder's cached
	 * files, clears its new mark, and sets the title to the name with a count, or to the selection
	 * prompt while multi-select is on. At level 0 it rescans every folder and keeps those that
	 * have files plus the save folder, using each folder's newest file as the cover. Both paths
	 * then reset the range to 0..20 and start thumbnail loading. At level 1, listFiles itself
	 * refills bits with one null per file.
	 */
	private void refresh()
	{
		if (level != 0)
		{

			fileList.clear();
			fileList.addAll(listFiles(fileDir));
			for (int i = 0; i < folderList.size(); i++)
			{
				if (fileDir.equals(folderList.get(i).folder))
				{
					folderList.get(i).fileList.clear();
					folderList.get(i).fileList.addAll(fileList);
					folderList.get(i).haveNew = false;
					break;
				}
			}
			if (choose.getText().equals(
					getResources().getString(R.string.select_multi)))
			{
				String folderName = fileDir.getName();
				// Names over 10 characters are cut to their first 8 plus "...". A 12-character
				// name therefore shows 8 characters and the ellipsis, while a 10-character name is
				// shown whole.
				if (folderName.length() > 10)
				{
					folderName = folderName.substring(0, 8) + "...";
				}
				if (level == 1)
				{
					showtype.setText(folderName + " (" + fileList.size() + ")");
				}
				else
				{
					showtype.setText("");
				}
			}
			else
			{
				if (type == 0)
					showtype.setText(R.string.photo_select);
				else
					showtype.setText(R.string.video_selete);
			}

		}
		else
		{
			folderList.clear();
			fileList.clear();
			ArrayList<File> folders = listFolders();
			for (int i = 0; i < folders.size(); i++)
			{
				Folders folder = new Folders();
				if (folders.get(i).exists())
				{
					folder.folder = folders.get(i);
					folder.fileList.addAll(listFiles(folders.get(i)));
					// An empty save folder is still listed, with a null cover and a null thumbnail
					// slot, so the current destination is always visible.
					if (folder.fileList.size() > 0
							|| folders.get(i).equals(EZApplication.fileDir))
					{
						if (folder.fileList.size() > 0)
							fileList.add(folder.fileList.get(0));
						else
							fileList.add(null);
						folderList.add(folder);
						bits.add(null);
					}
				}

			}
			showtype.setText("");
		}
		mPullRefreshGridView.onRefreshComplete();
		tabClickable(true);
		allowLoading = true;
		startPosition = 0;
		endPosition = 20;
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			adapter.loadImage();
		}

		buttonEnable(filetype, true);
		buttonEnable(choose, true);
	}

	/**
	 * Candidate folders are the "ezShare" folder on each storage root; on API 19 and above with
	 * more than one root, also the "ezShare" folder under the external SD cache dir; and every
	 * direct subfolder of those. The save folder is created and added if it is not already among
	 * them. The result is ordered by folder name using AlphabetComparator.
	 */
	private ArrayList<File> listFolders()
	{
		ArrayList<File> folders = new ArrayList<File>();
		ArrayList<File> savedirs = new ArrayList<File>();
		for (int i = 0; i < EZApplication.storagelist.size(); i++)
		{
			File file = new File(EZApplication.storagelist.get(i), "ezShare");
			savedirs.add(file);
			folders.add(file);
		}
		if (EZApplication.apiVersion >= 19
				&& EZApplication.storagelist.size() > 1)
		{
			File file = new File(StorageUtils.getExtSDCacheDir(this),
					"ezShare");
			savedirs.add(file);
			folders.add(file);
		}
		for (int i = 0; i < savedirs.size(); i++)
		{
			File file = savedirs.get(i);
			if (file != null)
			{
				// listFiles returns null for a missing or unreadable folder, so such roots add
				// nothing.
				File[] files = file.listFiles();
				if (files != null)
				{
					for (File f : files)
					{
						if (f != null && f.isDirectory())
							folders.add(f);
					}
				}
			}
		}
		if (!folders.contains(currentDir))
		{
			currentDir.mkdirs();
			folders.add(currentDir);
		}
		List<String> pathString = new ArrayList<String>();
		for (int i = 0; i < folders.size(); i++)
		{
			pathString.add(folders.get(i).getName());
		}
		AlphabetComparator cfc = new AlphabetComparator();
		Collections.sort(pathString, cfc);
		ArrayList<File> tmpFolders = new ArrayList<File>();
		// Maps the sorted names back to File objects. Each matched File is removed from folders,
		// so when two folders on different roots share a name, each occurrence of the name picks a
		// different one and both are kept.
		for (int j = 0; j < pathString.size(); j++)
		{
			for (int k = 0; k < folders.size(); k++)
			{
				if (pathString.get(j).equals(folders.get(k).getName()))
				{
					tmpFolders.add(folders.get(k));
					folders.remove(k);
					break;
				}
			}
		}
		return tmpFolders;
	}

	/**
	 * Returns the matching files of one folder, newest first. In photo mode it keeps names ending
	 * in .jpg in any case, plus names isRAW accepts, and records whether a cached thumbnail
	 * already exists. In video mode it keeps names isVideo accepts. Zero-length files are skipped.
	 * As side effects it hides the edit and share wrappers and, at level 1, resets bits to one
	 * null per returned file, which keeps bits aligned when the result becomes fileList.
	 */
	private ArrayList<LocalFile> listFiles(File file)
	{
		ArrayList<LocalFile> localFiles = new ArrayList<LocalFile>();
		if (level == 1)
			bits.clear();
		localEditrl.setVisibility(View.GONE);
		localSharerl.setVisibility(View.GONE);
		if (file != null)
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (File f : files)
				{
					if (f != null)
					{
						String filename = f.getName();
						if (type == 0)
						{
							if (filename.toLowerCase().endsWith(".jpg")
									|| ezShare.isRAW(filename))
								if (f.length() != 0)
								{
									LocalFile localFile = new LocalFile();
									localFile.setType(0);
									localFile.setFile(f);
									File cacheFile = AppUtil.getCatchDir(this,
											localFile.getIndexId(),
											localFile.getLastModifyTime(),
											false);
									localFile.setHasCacheImage(cacheFile
											.exists());
									localFiles.add(localFile);
								}
						}
						else
						{
							if (ezShare.isVideo(filename))
								if (f.length() != 0)
								{
									LocalFile localFile = new LocalFile();
									localFile.setType(1);
									localFile.setFile(f);
									localFiles.add(localFile);
								}
						}
					}
				}
				// Exchange sort on modification time, descending: for each i from the end, any
				// earlier j whose time is not greater is swapped with i. Times {5, 9, 7}: i=2, j=0
				// swaps to {7, 9, 5}; i=2, j=1 keeps it; i=1, j=0 swaps to {9, 7, 5}. Equal times
				// are swapped too, so their order is not kept.
				long[] time = new long[localFiles.size()];
				for (int i = 0; i < localFiles.size(); i++)
				{
					time[i] = localFiles.get(i).getLastModifyTime();
					if (level == 1)
						bits.add(null);
				}
				// newest first
				for (int i = localFiles.size() - 1; i > 0; i--)
				{
					for (int j = 0; j < i; j++)
					{
						if (time[i] >= time[j])
						{
							long timetmp = time[j];
							time[j] = time[i];
							time[i] = timetmp;
							LocalFile temp = localFiles.get(j);
							localFiles.set(j, localFiles.get(i));
							localFiles.set(i, temp);
						}
					}
				}
			}
		}
		return localFiles;
	}

	private void buttonEnable(Button button, boolean isEnable)
	{
		button.setEnabled(isEnable);
	}

	/**
	 * Shows or hides the loading spinner, and blocks grid scrolling for as long as it is shown.
	 */
	private void showProcessNote(boolean isShow)
	{
		ProgressBar pb = (ProgressBar) findViewById(R.id.local_loading_progress);
		pb.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (isShow)
		{
			mPullRefreshGridView.setAllowScroll(false);
		}
		else
		{
			mPullRefreshGridView.setAllowScroll(true);
		}
	}

	/**
	 * Stops background decoding and leaves multi-select if the user left to share. A background
	 * thread then recycles every thumbnail more than 3 positions outside the visible range and
	 * posts -1 so the grid redraws without the freed bitmaps.
	 */
	@Override
	protected void onPause()
	{
		allowLoading = false;
		if (isSharePic
				&& choose.getText().equals(
						getResources().getString(R.string.cancel)))
		{
			isVilibale = false;
			tabClickable(true);
			choose.setText(R.string.select_multi);
			filetype.setVisibility(View.VISIBLE);
			localAction.setVisibility(View.GONE);
			showView();
			adapter.notifyDataSetChanged();
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				// The kept range is at least 0..18. With endPosition 10, it becomes 15, so cells 0
				// to 18 survive when startPosition is 0.
				if (endPosition < 15)
				{
					endPosition = 15;
				}
				for (int i = 0; i < bits.size(); i++)
				{
					if (i < startPosition - 3 || i > endPosition + 3)
					{
						if (bits.get(i) != null && !bits.get(i).isRecycled())
						{
							bits.get(i).recycle();
							bits.set(i, null);
						}
					}
				}

				System.gc();
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(-1));

			}
		}).start();
		super.onPause();
		MobclickAgent.onPageEnd("LocalFolderActivePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * If storage is gone, it shows the empty state and returns. If the save folder changed while
	 * away, it switches to file level, drops the old folder's entry if that folder no longer
	 * exists, points currentDir and fileDir at the new folder, and posts 7. It then rebuilds an
	 * empty folder list with 3, handles a set deletePic flag with 8, or otherwise reloads
	 * thumbnails for the current range. It always ends with refreshContent and resets the click
	 * debounce, so the viewer can be opened again after returning from it.
	 */
	@Override
	protected void onResume()
	{
		buttonEnable(filetype, true);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			DialogUtils.showShortToast(LocalFolderActive.this,
					getString(R.string.check_sdcard));
			clearItems();
			adapter.notifyDataSetChanged();
			handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
			mPullRefreshGridView.onRefreshComplete();
			super.onResume();
			return;
		}
		allowLoading = true;
		if (!currentDir.equals(EZApplication.fileDir))
		{
			level = 1;
			fileList.clear();
			adapter.notifyDataSetChanged();
			if (!currentDir.exists())
			{
				for (int i = 0; i < folderList.size(); i++)
				{
					if (folderList.get(i).folder.equals(currentDir))
					{
						folderList.remove(i);
						break;
					}
				}
			}
			currentDir = EZApplication.fileDir;
			fileDir = EZApplication.fileDir;
			showProcessNote(true);
			handler.sendMessage(handler.obtainMessage(7));
		}
		if (isActive && folderList.size() < 1)
		{
			handler.sendMessage(handler.obtainMessage(3));
		}
		else if (isActive && deletePic)
		{
			fileList.clear();
			newFileList.clear();
			adapter.notifyDataSetChanged();
			showProcessNote(true);
			deletePic = false;
			handler.sendMessage(handler.obtainMessage(8));
		}
		if (isActive)
		{
			startPosition = localFolder.getFirstVisiblePosition();
			endPosition = localFolder.getLastVisiblePosition();
			if (adapter != null)
				adapter.loadImage();
		}
		isSharePic = false;
		clicktimes = 0;
		super.onResume();
		MobclickAgent.onPageStart("LocalFolderActivePage");
		MobclickAgent.onResume(this);
		refreshContent();
	}

	/**
	 * Title outside multi-select: blank at folder level, otherwise the shortened folder name with
	 * its file count.
	 */
	private void showView()
	{
		if (level == 0)
			showtype.setText("");
		else
		{
			String folderName = fileDir.getName();
			if (folderName.length() > 10)
			{
				folderName = folderName.substring(0, 8) + "...";
			}
			showtype.setText(folderName + " (" + fileList.size() + ")");
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Frees every bitmap and resets the static state, because statics outlive this instance.
	 * Setting handler to null also means the pause thread and DeleteThread, which both check it,
	 * post nothing afterwards.
	 */
	@Override
	public void onDestroy()
	{

		if (resourceBitmap != null && !resourceBitmap.isRecycled())
		{
			resourceBitmap.recycle();
			resourceBitmap = null;
		}
		for (int i = 0; i < bits.size(); i++)
		{
			if (bits.get(i) != null && !bits.get(i).isRecycled())
			{
				bits.get(i).recycle();
				bits.set(i, null);
			}
		}
		bits.clear();
		System.gc();
		isActive = false;
		deletePic = false;
		fileList.clear();
		newFileList.clear();
		folderList.clear();
		handler = null;
		super.onDestroy();
	}

	/**
	 * Builds the share list from the checked cells and passes it to ShareImage, which attaches to
	 * the share button. A renamed file is written back into its LocalFile, so later code sees the
	 * lower-case name.
	 */
	private void shareImg()
	{
		ArrayList<File> sharefiles = new ArrayList<File>();
		for (int i = 0; i < fileList.size(); i++)
		{
			if (status.get(i).equals(true))
			{
				File file = fileList.get(i).getFile();
				// Files with an upper-case "JPG" ending are renamed on disk to a lower-case ".jpg"
				// before sharing. RAW files without a cached thumbnail are left out of the share.
				if (file.getName().endsWith("JPG"))
				{
					String newName = file.getName().substring(0, file.getName().length() - 3) + "jpg";
					File newFile = new File(file.getParentFile(), newName);
					file.renameTo(newFile);
					file = newFile;
					fileList.get(i).setFile(file);
					sharefiles.add(file);
				}
				else if (ezShare.isRAW(file.getName()))
				{
					File cacheDir = StorageUtils
							.getRawCacheDirectory(LocalFolderActive.this);
					// The preview name uses the part before the first dot, so a RAW file named
					// IMG_1.xyz maps to IMG_1.thumb.jpg in the RAW cache folder.
					String[] sp = file.getName().split("\\.");
					File cacheFile = new File(cacheDir, sp[0] + ".thumb.jpg");
					if (cacheFile.exists())
					{
						file = cacheFile;
						sharefiles.add(file);
					}
				}
				else
				{
					sharefiles.add(file);
				}
			}
		}
		// onPause reads this flag to close multi-select once the share sheet takes over.
		isSharePic = true;
		clicktimes = 0;
		ShareImage shareImage = new ShareImage(this, sharefiles, 0);
		shareImage.initSharedImage(localShare);

	}

	private LocalFolderAdapter adapter;

	/**
	 * Grid adapter over fileList. Each cell takes its bitmap from bits at the same position, and
	 * level decides whether the cell shows a folder or a file. It also owns the scroll listener
	 * that drives loadImage.
	 */
	class LocalFolderAdapter extends BaseAdapter
	{
		private Context context;
		GridView gridview;

		public LocalFolderAdapter(Context context, GridView gridview)
		{
			this.context = context;
			this.gridview = gridview;
			// Installing the scroll listener here means every new adapter takes over idle-time
			// loading for the grid.
			this.gridview.setOnScrollListener(onScrollListener);
		}

		@Override
		public int getCount()
		{
			return fileList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Cells are reused. The position tag is rewritten on each bind, so the loader can find
			// a cell with findViewWithTag(pos), and a reused cell no longer answers to its old
			// position.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.card_localfolder_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						columnWidth, columnWidth));
			}
			convertView.setTag(position);
			final ImageView imageview = (ImageView) convertView
					.findViewById(R.id.local_image);
			final CheckBox check = (CheckBox) convertView
					.findViewById(R.id.local_checked);
			final ImageView checkSign = (ImageView) convertView
					.findViewById(R.id.local_checked_sign);
			ImageView videoImg = (ImageView) convertView
					.findViewById(R.id.local_item_video);
			final TextView videoName = (TextView) convertView
					.findViewById(R.id.local_video_name);
			ImageView currentImg = (ImageView) convertView
					.findViewById(R.id.local_current_folder);
			// The current-folder marker is hidden by default and shown only on the save folder's
			// cell.
			currentImg.setVisibility(View.GONE);
			try
			{

				if (type == 0)
				{
					if (level == 0)
					{
						videoName.setVisibility(View.VISIBLE);
						Folders folder = folderList.get(position);
						// With more than one storage root, folders inside the first root's
						// "ezShare" folder, or directly under the first root, get a white label,
						// and every other folder gets a light blue one, so folders on other roots
						// stand out by colour.
						if (EZApplication.storagelist.size() > 1)
						{
							if (folder.folder.getParentFile().equals(
									new File(EZApplication.storagelist.get(0),
											"ezShare")))
							{
								videoName.setBackgroundColor(Color.argb(180,
										255, 255, 255));
							}
							else if (folder.folder.getParentFile().equals(
									(EZApplication.storagelist.get(0))))
							{
								videoName.setBackgroundColor(Color.argb(180,
										255, 255, 255));
							}
							else
							{
								videoName.setBackgroundColor(Color.argb(180,
										200, 200, 255));
							}
						}
						else
						{
							videoName.setBackgroundColor(Color.argb(180, 255,
									255, 255));
						}
						String folderName = folder.folder.getName();
						if (folder.folder.equals(EZApplication.fileDir))
							currentImg.setVisibility(View.VISIBLE);
						if (folderName.length() > 10)
						{
							folderName = folderName.substring(0, 8) + "...";
						}
						videoName.setText(folderName + " (" + folder.fileList.size() + ")");
						// A folder with unseen new files has its label drawn in red until it is
						// opened or rescanned.
						if (folder.haveNew)
							videoName.setTextColor(Color.RED);
						else
							videoName.setTextColor(Color.BLACK);
					}
					else
					{
						videoName.setVisibility(View.GONE);
					}
					videoImg.setVisibility(View.GONE);
					// A missing or recycled photo thumbnail leaves the cell blank until the loader
					// fills it. Video cells below fall back to the play placeholder instead.
					Bitmap bitmap = bits.get(position);
					if (bitmap != null && bitmap.isRecycled())
						bitmap = null;
					imageview.setImageBitmap(bitmap);
				}
				else if (type == 1)
				{
					videoName.setVisibility(View.VISIBLE);
					if (level == 0)
					{
						videoImg.setVisibility(View.GONE);
						Folders folder = folderList.get(position);
						if (EZApplication.storagelist.size() > 1)
						{
							if (folder.folder.getParentFile().equals(
									new File(EZApplication.storagelist.get(0),
											"ezShare")))
							{
								videoName.setBackgroundColor(Color.argb(180,
										255, 255, 255));
							}
							else if (folder.folder.getParentFile().equals(
									(EZApplication.storagelist.get(0))))
							{
								videoName.setBackgroundColor(Color.argb(180,
										255, 255, 255));
							}
							else
							{
								videoName.setBackgroundColor(Color.argb(180,
										200, 200, 255));
							}
						}
						else
						{
							videoName.setBackgroundColor(Color.argb(180, 255,
									255, 255));
						}
						String folderName = folder.folder.getName();
						if (folder.folder.equals(EZApplication.fileDir))
							currentImg.setVisibility(View.VISIBLE);
						if (folderName.length() > 10)
						{
							folderName = folderName.substring(0, 8) + "...";
						}
						videoName.setText(folderName + " (" + folder.fileList.size() + ")");
						if (folder.haveNew)
							videoName.setTextColor(Color.RED);
						else
							videoName.setTextColor(Color.BLACK);
					}
					else
					{
						videoImg.setVisibility(View.VISIBLE);
						videoName.setBackgroundColor(Color.argb(180, 255, 255,
								255));
						videoName.setTextColor(Color.BLACK);
						videoName.setText(fileList.get(position).getName());
					}
					Bitmap bitmap = bits.get(position);
					if (bitmap != null && !bitmap.isRecycled())
						imageview.setImageBitmap(bitmap);
					else
					{
						imageview.setImageResource(R.drawable.img_avplay_thumb);
					}

				}

				// Listeners are set again on every bind because the view may now stand for another
				// position. pos captures this bind's index.
				if (isVilibale)
				{
					check.setVisibility(View.VISIBLE);
					final int pos = position;
					check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
						{
							if (isChecked)
							{
								checkSign.setVisibility(View.VISIBLE);
							}
							else
							{
								checkSign.setVisibility(View.GONE);
							}
						}
					});
					// Reacts to user taps only, not to setChecked below. It updates status and num
					// and shows the action bar while anything is checked.
					check.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							CheckBox cb = (CheckBox) v;
							status.set(pos, cb.isChecked());
							if (cb.isChecked())
							{
								num++;
							}
							else
							{
								num--;
							}
							if (num == 0)
								localAction.setVisibility(View.GONE);
							else
								localAction.setVisibility(View.VISIBLE);
							if (num == 1 && level == 1
									&& status.indexOf(true) >= 0 && type == 0
									&& ezShare.isRAW(fileList.get(pos).getName()))
							{
								File cacheDir = StorageUtils
										.getRawCacheDirectory(LocalFolderActive.this);
								String[] sp = fileList.get(pos).getName()
										.split("\\.");
								File cacheFile = new File(cacheDir, sp[0]
										+ ".thumb.jpg");
								if (cacheFile.exists())
									localEditrl.setVisibility(View.VISIBLE);
							}
							// Share appears for 1 to 9 checked photos at file level; video and
							// folder selections only offer delete.
							if (num > 0 && num < 10 && level == 1 && type == 0)
								localSharerl.setVisibility(View.VISIBLE);
							else
								localSharerl.setVisibility(View.GONE);
							// Edit appears only when exactly one photo is checked at file level.
							if (num == 1 && level == 1 && type == 0)
								localEditrl.setVisibility(View.VISIBLE);
							else
								localEditrl.setVisibility(View.GONE);
							if (num == 0)
							{
								if (type == 0)
									showtype.setText(R.string.photo_select);
								else
									showtype.setText(R.string.video_selete);
							}
							else
							{
								// Shows checked over total, for example 3/12.
								showtype.setText(num + "/" + fileList.size());
							}
						}
					});
					// Restores the stored flag. Only the checked-change listener can fire from
					// this, so the check sign follows status while num stays unchanged.
					check.setChecked(status.get(position));
				}
				else
				{
					// Outside multi-select the box is cleared and made INVISIBLE, which keeps its
					// layout space.
					check.setChecked(false);
					check.setVisibility(View.INVISIBLE);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Decoding pauses while a finger drags the grid. On idle, the visible range is recorded
		 * and loading restarts. A fling leaves allowLoading unchanged.
		 */
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					allowLoading = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					allowLoading = true;
					startPosition = gridview.getFirstVisiblePosition();
					endPosition = gridview.getLastVisiblePosition();
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

			}
		};

		/**
		 * Clamps endPosition to the last item, recycles thumbnails more than 180 positions outside
		 * the visible range, then starts a thread. That thread decodes the visible cells first,
		 * then photo cells up to 80 positions either side, and posts each result to the UI thread.
		 * Every call starts a new thread, and clearing allowLoading is what stops running passes.
		 */
		public void loadImage()
		{
			// With an empty list endPosition becomes -1, so the visible loop below does nothing.
			if (endPosition >= fileList.size())
			{
				endPosition = fileList.size() - 1;
			}
			for (int i = 0; i < bits.size(); i++)
			{
				if (i < startPosition - 180 || i > endPosition + 180)
				{
					if (bits.get(i) != null && !bits.get(i).isRecycled())
					{
						bits.get(i).recycle();
						bits.set(i, null);
					}
				}
			}
			System.gc();
			new Thread(new Runnable()
			{

				@Override
				public synchronized void run()
				{
					try
					{
						// visible items first
						for (int i = startPosition; i <= endPosition; i++)
						{
							// Checked before each item, so a scroll, pause or type switch ends the
							// pass early; the list may also have shrunk.
							if (!allowLoading || i >= fileList.size())
								return;
							final int pos = i;
							if (bits.get(i) == null)
							{
								final LocalFile localFile = fileList.get(i);
								// A null entry is the cover of an empty save folder and has no
								// thumbnail to load.
								if (localFile == null)
									continue;
								final Bitmap bitmap = syncImageLoader
										.loadImageBitmap(context, type,
												localFile, columnWidth);
								// The list can change while a decode runs, so the bitmap is stored
								// only if the same LocalFile is still at that index.
								if (i < fileList.size() && fileList.get(i) == localFile
										&& bitmap != null && !bitmap.isRecycled())
									bits.set(i, bitmap);
							}
							// Posted even when the bitmap was already cached, so a rebound cell
							// gets its image again.
							LocalFolderActive.this.runOnUiThread(new Runnable()
							{
								@Override
								public synchronized void run()
								{
									try
									{
										// Checked again on the UI thread, since the list or the
										// gate may have changed after the post.
										if (allowLoading && pos < getCount())
										{
											View view = localFolder
													.findViewWithTag(pos);
											if (view != null)
											{
												ImageView imageview = (ImageView) view
														.findViewById(R.id.local_image);
												if (bits.get(pos) != null
														&& !bits.get(pos)
																.isRecycled())
												{
													imageview
															.setImageBitmap(bits
																	.get(pos));
												}
												else
												{
													if (type == 1)
														imageview
																.setImageResource(R.drawable.img_avplay_thumb);
												}
											}
										}
									}
									catch (Exception e)
									{
									}
								}
							});

						}
						// then preload up to 80 items around the visible range
						int start = (startPosition - 80 < 0) ? 0
								: (startPosition - 80);
						// Example: visible 10..25 with 200 items gives start 0 (clamped) and end
						// 105.
						int end = (endPosition + 80 >= getCount()) ? getCount() - 1
								: (endPosition + 80);
						for (int i = start; i <= end; i++)
						{
							if (!allowLoading || i >= getCount())
								return;
							if ((i >= (startPosition - 80) && i < startPosition)
									|| (i > startPosition && i <= (endPosition + 80)))
							{
								// Only photo thumbnails are preloaded. Video cells get theirs only
								// when they become visible.
								if (type == 0)
								{
									if (bits.get(i) == null)
									{
										final LocalFile localFile = fileList
												.get(i);
										if (localFile == null)
											continue;
										final int pos = i;
										final Bitmap bitmap = syncImageLoader
												.loadImageBitmap(context, type,
														localFile, columnWidth);
										// Same staleness check as in the visible pass: a result
										// for an item that has moved is dropped.
										if (i >= fileList.size() || fileList.get(i) != localFile)
											continue;
										if (bitmap != null)
										{
											bits.set(i, bitmap);
											View view = (View) localFolder
													.findViewWithTag(i);

											if (view != null)
											{
												final ImageView imageview = (ImageView) view
														.findViewById(R.id.local_image);
												LocalFolderActive.this
														.runOnUiThread(new Runnable()
														{
															@Override
															public synchronized void run()
															{
																try
																{
																	if (allowLoading
																			&& pos < getCount())
																	{
																		if (bits.get(pos) != null
																				&& !bits.get(
																						pos)
																						.isRecycled())
																		{
																			imageview
																					.setImageBitmap(bits
																							.get(pos));
																		}
																		else
																		{
																			if (type == 1)
																				imageview
																						.setImageResource(R.drawable.img_avplay_thumb);
																		}
																	}
																}
																catch (Exception e)
																{

																}
															}
														});
											}
										}
									}
								}
							}
						}
					}
					catch (Exception e)
					{
					}
					catch (OutOfMemoryError oe)
					{
						recycleBitmaps();
					}
				}
			}).start();

		}

		/**
		 * Frees every thumbnail outside the visible range widened by 20 on each side.
		 */
		private void recycleBitmaps()
		{
			for (int i = 0; i < bits.size(); i++)
			{
				if (i < startPosition - 20 || i > endPosition + 20)
				{
					if (bits.get(i) != null && !bits.get(i).isRecycled())
					{
						bits.get(i).recycle();
						bits.set(i, null);
					}
				}
			}
		}

		public boolean isStatus(int position)
		{
			return status.get(position);
		}
	}

	/**
	 * Deletes files off the UI thread while holding the lock on ImageManager.bucketList, so any
	 * code that locks the same list never sees it mid-change. For each file it removes its cache
	 * copies, its RAW preview if one exists, its media database entry and the file itself, then
	 * takes its path out of the matching bucket. An exception ends the loop early, but message 4
	 * is still posted.
	 */
	class DeleteThread extends Thread
	{
		ArrayList<LocalFile> files = new ArrayList<LocalFile>();

		/**
		 * Copies the caller's list and then empties it, so the thread owns its own list.
		 */
		public DeleteThread(ArrayList<LocalFile> filelists)
		{
			files.addAll(filelists);
			filelists.clear();
		}

		@Override
		public synchronized void run()
		{
			synchronized (ImageManager.bucketList)
			{
				try
				{
					int size = files.size();
					for (int i = 0; i < size; i++)
					{
						// Both cache variants are removed, once with the flag true and once with
						// it false, plus the share cache copy.
						AppUtil.deleteCacheFile(LocalFolderActive.this,
								files.get(i).getIndexId(), files.get(i)
										.getLastModifyTime(), true);
						AppUtil.deleteCacheFile(LocalFolderActive.this,
								files.get(i).getIndexId(), files.get(i)
										.getLastModifyTime(), false);
						AppUtil.deleteShareCacheFile(LocalFolderActive.this,
								files.get(i).getIndexId(), files.get(i)
										.getLastModifyTime(), false);
						if (ezShare.isRAW(files.get(i).getName()))
						{
							File cacheDir = StorageUtils
									.getRawCacheDirectory(LocalFolderActive.this);
							String[] sp = files.get(i).getName().split("\\.");
							File cacheFile = new File(cacheDir, sp[0]
									+ ".thumb.jpg");
							if (cacheFile.exists())
							{
								cacheFile.delete();
							}
						}
						AppUtil.deleteFromMediaDB(LocalFolderActive.this,
								files.get(i));
						files.get(i).delete();
						boolean find = false;
						String folder = files.get(i).getFile().getParent();
						String current = files.get(i).getPath();
						for (int a = 0; a < ImageManager.bucketList.size(); a++)
						{
							Bucket bucket = ImageManager.bucketList.get(a);
							// Bucket paths may end with "/", so a slash is added to the parent
							// path before comparing. The added slash stays on for later buckets,
							// which the endsWith check allows for.
							if (bucket.getPath().endsWith("/")
									&& !folder.endsWith("/"))
							{
								folder += "/";
							}
							if (folder.equals(bucket.getPath()))
							{

								// Removes the first image whose stored path equals the deleted
								// file's path and updates the count. find stops the outer loop
								// once a match is found.
								for (int b = 0; b < bucket.getImageCount(); b++)
								{
									String path = ((Images) bucket.getImages()
											.get(b)).get_data();
									if (path.equals(current))
									{
										bucket.getImages().remove(b);
										bucket.setImageCount(bucket.getImages()
												.size());
										find = true;
										break;
									}
								}
								if (find)
									break;
							}
						}

					}
				}
				catch (Exception e)
				{
				}
				files.clear();
				// handler is copied once, because onDestroy may set the field to null at any
				// moment.
				Handler h = handler;
				if (h != null)
					h.sendMessage(h.obtainMessage(4));
			}
		}
	}

	/**
	 * Turns pull-to-refresh on or off and sends message 2 with a "clickable" flag to the host. If
	 * the host handler is null, only the local part happens.
	 */
	private void tabClickable(boolean clickable)
	{
		mPullRefreshGridView.setPullToRefreshEnabled(clickable);
		Message message = new Message();
		message.what = 2;
		Bundle data = new Bundle();
		data.putBoolean("clickable", clickable);
		message.setData(data);
		if (PhotoHostActive.handler != null)
			PhotoHostActive.handler.sendMessage(message);
	}

	/**
	 * Public and static, so it can be reached without an instance. onDestroy sets it to null, so
	 * background code checks it before posting.
	 */
	public static Handler handler;
	ProgressDialog loadingDialog;

	/**
	 * Runs the list rebuilds on the UI thread, in posting order. Several cases post message 1 a
	 * second later to hide the spinner and decide between the grid and the empty background.
	 */
	class LocalHandler extends Handler
	{
		public LocalHandler()
		{
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -1:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case -2:
				DialogUtils.showShortToast(LocalFolderActive.this,
						getString(R.string.add_task_manager));
				break;
			// Save folder changed: finds its entry and drops empty folders, stepping a back after
			// each removal so the next entry is not skipped. If there is no entry for the new save
			// folder, one is built from a fresh scan and the list is re-sorted by name. Message 3
			// then shows the new folder at file level.
			case 7:
			{
				int position = -1;
				for (int a = 0; a < folderList.size(); a++)
				{
					if (folderList.get(a).folder.equals(EZApplication.fileDir))
						position = a;
					if (folderList.get(a).fileList.size() == 0)
					{
						folderList.remove(a);
						a--;
					}
				}
				if (position == -1)
				{
					Folders folder = new Folders();
					folder.folder = EZApplication.fileDir;
					folder.fileList = listFiles(EZApplication.fileDir);
					folder.haveNew = false;
					folderList.add(folder);
					List<String> pathString = new ArrayList<String>();
					for (int i = 0; i < folderList.size(); i++)
					{
						pathString.add(folderList.get(i).folder.getName());
					}
					AlphabetComparator cfc = new AlphabetComparator();
					Collections.sort(pathString, cfc);
					ArrayList<Folders> tmpFolders = new ArrayList<Folders>();
					for (int i = 0; i < pathString.size(); i++)
					{
						for (int k = 0; k < folderList.size(); k++)
						{
							if (pathString.get(i).equals(
									folderList.get(k).folder.getName()))
							{
								tmpFolders.add(folderList.get(k));
								folderList.remove(k);
								break;
							}
						}
					}
					folderList.clear();
					folderList.addAll(tmpFolders);
					tmpFolders.clear();
				}
				filetype.setText(R.string.back);
				sendMessage(obtainMessage(3));
			}
				break;
			// Rebuilds folderList from disk, keeping folders that have files plus the save folder,
			// then lets message 3 rebuild fileList and bits through refresh.
			case 8:
			{
				folderList.clear();
				fileList.clear();
				ArrayList<File> tmpfolders = listFolders();
				for (int i = 0; i < tmpfolders.size(); i++)
				{
					Folders folder = new Folders();
					if (tmpfolders.get(i).exists())
					{
						folder.folder = tmpfolders.get(i);
						folder.fileList.addAll(listFiles(tmpfolders.get(i)));
						if (folder.fileList.size() > 0
								|| tmpfolders.get(i).equals(
										EZApplication.fileDir))
							folderList.add(folder);
					}
				}
				sendMessage(obtainMessage(3));
				break;
			}
			// First load. Builds folderList, then opens the save folder directly at file level.
			// index is that folder's slot, recorded before the add, and stays 0 if the folder is
			// not found. The adapter created here installs the scroll listener, and thumbnail
			// loading starts at once.
			case 0:
				ArrayList<File> folders = listFolders();
				fileList.clear();
				int index = 0;
				for (int i = 0; i < folders.size(); i++)
				{
					Folders folder = new Folders();
					if (folders.get(i).exists())
					{
						folder.folder = folders.get(i);
						folder.fileList.addAll(listFiles(folders.get(i)));
						if (folder.fileList.size() > 0
								|| folders.get(i).equals(EZApplication.fileDir))
						{
							if (folders.get(i).equals(EZApplication.fileDir))
								index = folderList.size();
							folderList.add(folder);
						}
					}
				}

				filetype.setText(R.string.back);
				level = 1;
				// One empty thumbnail slot per file, keeping bits aligned with fileList.
				bits.clear();
				fileList.clear();
				fileList.addAll(folderList.get(index).fileList);
				for (int i = 0; i < fileList.size(); i++)
					bits.add(null);
				String name = currentDir.getName();
				if (name.length() > 10)
				{
					name = name.substring(0, 8) + "...";
				}
				showtype.setText(name + " (" + fileList.size() + ")");
				isActive = true;
				adapter = new LocalFolderAdapter(LocalFolderActive.this,
						localFolder);
				localFolder.setAdapter(adapter);
				buttonEnable(filetype, true);
				adapter.loadImage();
				sendMessageDelayed(obtainMessage(1), 1000);
				break;
			// End of loading. The old empty-state image is freed first. The grid is then shown,
			// or, when fileList is empty, multi-select is left, the grid is hidden and the
			// no-photo or no-video background is decoded.
			case 1:
				showProcessNote(false);
				mPullRefreshGridView.onRefreshComplete();
				ImageView bg = (ImageView) findViewById(R.id.local_album_bg);
				if (resourceBitmap != null && !resourceBitmap.isRecycled())
				{
					bg.setImageBitmap(null);
					resourceBitmap.recycle();
					resourceBitmap = null;
				}
				if (fileList.size() < 1)
				{
					buttonEnable(choose, false);
					isVilibale = false;
					tabClickable(true);
					choose.setText(R.string.select_multi);
					filetype.setVisibility(View.VISIBLE);
					localAction.setVisibility(View.GONE);
					mPullRefreshGridView.setVisibility(View.GONE);
					bg.setVisibility(View.VISIBLE);
					showView();
					if (type == 0)
					{
						resourceBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg_noimage);
						bg.setImageBitmap(resourceBitmap);
					}
					else
					{
						resourceBitmap = (BitmapFactory.decodeResource(
								getResources(), R.drawable.bg_novideo));
						bg.setImageBitmap(resourceBitmap);
					}
				}
				else
				{
					buttonEnable(choose, true);
					mPullRefreshGridView.setVisibility(View.VISIBLE);
					bg.setVisibility(View.GONE);

				}
				break;
			// Spinner first, then the merge of new files in message 5.
			case 2:
				showProcessNote(true);
				sendMessage(obtainMessage(5));
				break;
			// Full rescan. Frees all thumbnails, resets the range to 0..20 and calls refresh,
			// which refills fileList and bits. Message 1 a second later hides the spinner.
			case 3:
				int i = 0;
				try
				{
					for (; i < bits.size(); i++)
					{
						if (bits.get(i) != null && !bits.get(i).isRecycled())
							bits.get(i).recycle();
					}
				}
				catch (Exception e)
				{
				}
				System.gc();
				bits.clear();
				startPosition = 0;
				endPosition = 20;
				refresh();
				clicktimes = 0;
				sendMessageDelayed(obtainMessage(1), 1000);
				break;
			// Posted by DeleteThread when the disk work ends: closes the progress dialog and
			// confirms the delete.
			case 4:
				loadingDialog.dismiss();
				DialogUtils.showShortToast(LocalFolderActive.this,
						getString(R.string.delete_file_ok));
				sendMessageDelayed(obtainMessage(1), 1000);
				break;
			// Merges newFileList into the model. Each new file that still exists and matches the
			// current type is added at the top of its folder's cached list. At level 0 it becomes
			// that folder's cover; at level 1 it is inserted at the top of the grid if it belongs
			// to the open folder. A file in an unknown folder creates a new folder entry, and the
			// list is re-sorted by name.
			case 5:
			{
				// With 20 or fewer cells the range is reset to the first 21 positions, which
				// covers them all.
				if (fileList.size() < 21)
				{
					startPosition = 0;
					endPosition = 20;
				}
				if (newFileList.size() > 0)
				{
					// Every branch removes entry i_new and steps it back, and the increment at the
					// end returns it to 0. The loop therefore always works on the first entry and
					// ends when the list is empty.
					for (int i_new = 0; newFileList.size() > 0;)
					{
						if (!newFileList.get(i_new).exists())
						{
							newFileList.remove(i_new);
							i_new--;
						}
						else if ((type == 0 && !ezShare.isVideo(newFileList
								.get(i_new).getName()))
								|| (type == 1 && ezShare.isVideo(newFileList
										.get(i_new).getName())))
						{
							LocalFile localFile = new LocalFile();
							localFile.setType(type);
							localFile.setFile(newFileList.get(i_new));
							boolean fileExist = false;
							for (int j = 0; j < folderList.size(); j++)
							{
								Folders folder = folderList.get(j);
								// Folders are matched by comparing the new file's parent path
								// string with the folder's path.
								if (newFileList.get(i_new).getParent()
										.equals(folder.folder.getPath()))
								{
									fileExist = true;
									// At folder level the new file replaces the cover, and the old
									// cover bitmap is freed so the next load decodes the new one.
									if (level == 0)
									{
										folderList.get(j).haveNew = true;
										fileList.set(j, localFile);
										if (bits.get(j) != null
												&& !bits.get(j).isRecycled())
											bits.get(j).recycle();
										bits.set(j, null);
									}
									else if (level == 1
											&& newFileList
													.get(i_new)
													.getParentFile()
													.equals(LocalFolderActive.this.fileDir))
									{
										// Inserted at index 0 in fileList and bits, and in status
										// while multi-select is on, so all three stay aligned.
										fileList.add(0, localFile);
										bits.add(0, null);
										if (isVilibale)
											status.add(0, false);
									}
									else
									{
										folderList.get(j).haveNew = true;
									}
									ArrayList<LocalFile> flist = new ArrayList<LocalFile>();
									flist.addAll(folderList.get(j).fileList);
									flist.add(0, localFile);
									folderList.get(j).fileList.clear();
									folderList.get(j).fileList.addAll(flist);
									flist.clear();
									break;
								}
							}
							if (!fileExist)
							{
								Folders folder = new Folders();
								folder.haveNew = true;
								folder.folder = newFileList.get(i_new)
										.getParentFile();
								folder.fileList.add(0, localFile);
								folderList.add(folder);
								List<String> pathString = new ArrayList<String>();
								for (int a = 0; a < folderList.size(); a++)
								{
									pathString.add(folderList.get(a).folder
											.getName());
								}
								AlphabetComparator cfc = new AlphabetComparator();
								Collections.sort(pathString, cfc);
								ArrayList<Folders> tmpFolders = new ArrayList<Folders>();
								for (int a = 0; a < pathString.size(); a++)
								{
									for (int b = 0; b < folderList.size(); b++)
									{
										if (pathString.get(a).equals(
												folderList.get(b).folder
														.getName()))
										{
											tmpFolders.add(folderList.get(b));
											folderList.remove(b);
											break;
										}
									}
								}
								folderList.clear();
								folderList.addAll(tmpFolders);
								tmpFolders.clear();
								// At folder level a cover and an empty thumbnail slot are inserted
								// at the new folder's sorted index, or appended if that index is
								// past the end.
								if (level == 0)
								{
									for (int a = 0; a < folderList.size(); a++)
									{
										if (folderList.get(a).folder
												.equals(folder.folder))
										{
											if (a >= fileList.size())
											{
												fileList.add(localFile);
												bits.add(null);
											}
											else
											{
												fileList.add(a, localFile);
												bits.add(a, null);
											}
											break;
										}
									}
								}
							}

							newFileList.remove(i_new);
							i_new--;
						}
						else
						{
							newFileList.remove(i_new);
							i_new--;
						}
						i_new++;
					}
					newFileList.clear();

				}
				if (choose.getText().equals(
						getResources().getString(R.string.select_multi)))
					showView();
				else
				{
					int num = 0;
					for (int j = 0; j < status.size(); j++)
					{
						if (status.get(j))
							num++;
					}
					if (num == 0)
					{
						if (type == 0)
							showtype.setText(R.string.photo_select);
						else
							showtype.setText(R.string.video_selete);
					}
					else
					{
						showtype.setText(num + "/" + fileList.size());
					}
				}
				// The title ends as the folder name with its count at file level and blank at
				// folder level.
				if (level == 1)
				{
					String folderName = fileDir.getName();
					if (folderName.length() > 10)
					{
						folderName = folderName.substring(0, 8) + "...";
					}
					showtype.setText(folderName + " (" + fileList.size() + ")");
				}
				else
				{
					showtype.setText("");
				}
				allowLoading = true;
				adapter.notifyDataSetChanged();
				adapter.loadImage();
				buttonEnable(filetype, true);
				buttonEnable(choose, true);
				sendMessageDelayed(obtainMessage(1), 1000);
			}
				break;
			// Back to folder level without a disk scan. Frees all thumbnails, then rebuilds
			// fileList from the cached folderList with one cover per folder (null for an empty
			// save folder), dropping any other empty folder.
			case 6:
			{
				for (int a = 0; a < bits.size(); a++)
				{
					if (bits.get(a) != null && !bits.get(a).isRecycled())
						bits.get(a).recycle();
				}
				System.gc();
				bits.clear();
				startPosition = 0;
				endPosition = 20;
				fileList.clear();
				for (int b = 0; b < folderList.size(); b++)
				{
					Folders folder = folderList.get(b);
					if (folder.fileList.size() > 0
							|| folder.folder.equals(EZApplication.fileDir))
					{
						if (folder.fileList.size() > 0)
							fileList.add(folder.fileList.get(0));
						else
							fileList.add(null);
						bits.add(null);
					}
					else
					{
						folderList.remove(b);
						b--;
					}
				}
				showtype.setText("");
				tabClickable(true);
				allowLoading = true;
				clicktimes = 0;
				buttonEnable(filetype, true);
				buttonEnable(choose, true);
				adapter.notifyDataSetChanged();
				adapter.loadImage();
				sendMessageDelayed(obtainMessage(1), 1000);
			}
				break;
			}
		}
	}

	/**
	 * Logs whether the editor SDK key was found, and shows a dialog when it is null or equals the
	 * literal checked below.
	 */
	private void setApiKey(String value)
	{
		Log.i(LOG_TAG, "api-key: " + (null == value ? "missing" : "present"));
		if (null == value)
		{
			String message = "API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> inside the <application /> tag of your AndroidManifest.xml file?";
			new AlertDialog.Builder(getParent())
					.setTitle("API-KEY Missing!").setMessage(message).show();
		}
		else if (value.equals("enter your aviary api key here"))
		{
			Log.w(LOG_TAG,
					"You did not set your Aviary API Key in the AndroidManifest!");
			new AlertDialog.Builder(getParent())
					.setTitle("Set your API key!")
					.setMessage(
							"You did not set your Aviary API key in your AndroidManifest.")
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	/**
	 * At folder level a tap opens that folder from the cache, with no disk scan: fileDir, title
	 * and lists switch to its files, and its new mark is cleared. At file level a tap opens
	 * LocalImageView with the index, type and flag 0. This happens only outside multi-select and
	 * only once until clicktimes is reset, which onResume does.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			if (level == 0)
			{
				level = 1;
				fileDir = folderList.get(position).folder;
				filetype.setText(R.string.back);
				folderList.get(position).haveNew = false;
				bits.clear();
				fileList.clear();
				fileList.addAll(folderList.get(position).fileList);
				for (int i = 0; i < fileList.size(); i++)
					bits.add(null);
				String folderName = fileDir.getName();
				if (folderName.length() > 10)
				{
					folderName = folderName.substring(0, 8) + "...";
				}
				showtype.setText(folderName + " (" + fileList.size() + ")");
				allowLoading = true;
				startPosition = 0;
				endPosition = 20;
				adapter.notifyDataSetChanged();
				adapter.loadImage();
				handler.sendMessage(handler.obtainMessage(1));
			}
			else
			{
				if (clicktimes == 0
						&& choose
								.getText()
								.equals(getResources().getString(
										R.string.select_multi)))
				{
					clicktimes = 1;
					buttonEnable(filetype, false);
					Intent intent = new Intent(LocalFolderActive.this,
							LocalImageView.class);
					Bundle bundle = new Bundle();
					bundle.putInt("itemIndex", position);
					bundle.putInt("type", type);
					bundle.putInt("flag", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		}
	};

	/**
	 * Shared handler for the choose, delete, filetype, share and edit buttons. clicktimes blocks
	 * re-entry, and every path must set it back to 0. Delete does so through its dialog buttons,
	 * its cancel listener or deleteFiles, and filetype through messages 3 or 6.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (clicktimes > 0)
				return;
			clicktimes = 1;
			switch (v.getId())
			{
			// Toggles multi-select. With no cells it forces normal mode and disables the button
			// instead.
			case R.id.local_choose:
				if (fileList.size() < 1)
				{
					tabClickable(true);
					buttonEnable(choose, false);
					isVilibale = false;
					clicktimes = 0;
					choose.setText(R.string.select_multi);
					filetype.setVisibility(View.VISIBLE);
					localAction.setVisibility(View.GONE);
					showView();
					return;
				}
				else
				{
					buttonEnable(choose, true);
				}
				if (choose.getText().equals(
						getResources().getString(R.string.select_multi)))
				{
					localEditrl.setVisibility(View.GONE);
					localSharerl.setVisibility(View.GONE);
					tabClickable(false);
					choose.setText(R.string.cancel);
					num = 0;
					status.clear();
					// One false flag per cell; num restarts at 0.
					for (int i = 0; i < fileList.size(); i++)
					{
						status.add(false);
					}
					isVilibale = true;
					filetype.setVisibility(View.INVISIBLE);
					localAction.setVisibility(View.GONE);
					if (type == 0)
						showtype.setText(R.string.photo_select);
					else
						showtype.setText(R.string.video_selete);
					main_tab_group.setVisibility(View.GONE);
				}
				else
				{
					tabClickable(true);
					isVilibale = false;
					choose.setText(R.string.select_multi);
					filetype.setVisibility(View.VISIBLE);
					localAction.setVisibility(View.GONE);
					main_tab_group.setVisibility(View.VISIBLE);
					showView();
				}
				adapter.notifyDataSetChanged();
				clicktimes = 0;
				break;

			// Asks for confirmation only when something is checked. On OK the spinner and dialog
			// are shown, loading is stopped, and deleteFiles runs.
			case R.id.local_delete:
				if (status.contains(true))
				{
					new AlertDialog.Builder(getParent())
							.setTitle(R.string.save_setting_hint)
							.setMessage(R.string.conform_delete)
							.setOnCancelListener(cancelListener)
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											showProcessNote(true);
											deleteSuccess = false;
											allowLoading = false;
											loadingDialog.show();
											deleteFiles();

										}
									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											clicktimes = 0;
										}
									}).create().show();
				}
				else
				{
					clicktimes = 0;
					DialogUtils.showShortToast(LocalFolderActive.this,
							getString(R.string.please_select));
				}
				break;
			// The button label holds the state. On the video-gallery label it switches to videos,
			// on the photo-gallery label back to photos, each time with a full rescan at folder
			// level. Any other label, which is the back label inside a folder, leaves the folder
			// through levelChange.
			case R.id.filetype:
				buttonEnable(filetype, false);
				level = 0;
				if (filetype
						.getText()
						.equals(getResources().getString(R.string.video_gallery)))
				{
					newFileList.clear();
					PhotoHostActive.localNew.setVisibility(View.INVISIBLE);
					allowLoading = false;
					filetype.setText(R.string.photo_gallery);
					type = 1;
					showProcessNote(true);
					handler.sendMessage(handler.obtainMessage(3));
				}
				else if (filetype
						.getText()
						.equals(getResources()
								.getString(R.string.photo_gallery)))
				{
					newFileList.clear();
					PhotoHostActive.localNew.setVisibility(View.INVISIBLE);
					allowLoading = false;
					filetype.setText(R.string.video_gallery);
					type = 0;
					showProcessNote(true);
					handler.sendMessage(handler.obtainMessage(3));
				}
				else
				{
					levelChange();
				}
				break;
			case R.id.local_share:
				if (status.contains(true))
				{
					shareImg();
				}
				clicktimes = 0;
				break;
			// Exactly one checked photo: opens it in the editor. A RAW file uses its cached
			// preview, and a toast appears if the preview does not exist. path is the public
			// static field.
			case R.id.local_edit:
				if (num == 1)
				{
					int index = status.indexOf(true);
					if (index > -1)
					{
						path = fileList.get(index).getPath();
						if (ezShare.isRAW(fileList.get(index).getName()))
						{
							File cacheDir = StorageUtils
									.getRawCacheDirectory(LocalFolderActive.this);
							String[] sp = fileList.get(index).getName()
									.split("\\.");
							File cacheFile = new File(cacheDir, sp[0]
									+ ".thumb.jpg");
							if (cacheFile.exists())
								path = cacheFile.getPath();
							else
							{
								DialogUtils.showShortToast(
										LocalFolderActive.this,
										getString(R.string.pic_not_decode));
								clicktimes = 0;
								return;
							}
						}
						Uri mImageUri = Uri.parse(path);
						if (mImageUri != null)
						{
							startFeather(mImageUri);
						}
					}
				}
				else if (2 <= num && num <= 4)
				{
				}
				clicktimes = 0;
				break;
			}
		}
	};

	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			clicktimes = 0;
		}
	};

	public static String path;

	/**
	 * One folder's entry: its directory, its files newest first, and whether new files arrived
	 * since it was last opened, which draws the label in red.
	 */
	class Folders
	{
		File folder;
		ArrayList<LocalFile> fileList = new ArrayList<LocalFile>();
		boolean haveNew = false;
	}

	/**
	 * Reads the SDK key off the UI thread and hands the result to setApiKey on the UI thread.
	 */
	class ApiKeyReader extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params)
		{
			return SDKUtils.getApiKey(getBaseContext());
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			setApiKey(result);
		}
	}

	private boolean isExternalStorageAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Names the output after the current time in milliseconds, as mt_<millis>.jpg. Returns null
	 * when the edit folder is missing.
	 */
	private File getNextFileName()
	{
		if (mGalleryFolder != null && mGalleryFolder.exists())
		{
			return new File(mGalleryFolder, "mt_" + System.currentTimeMillis()
					+ ".jpg");
		}
		return null;
	}

	/**
	 * Opens the editor on the given image with output to a fresh file: JPEG at quality 90,
	 * high-resolution output of 5 megapixels, and saving even when nothing changed. Without
	 * storage it shows the dialog with id EXTERNAL_STORAGE_UNAVAILABLE instead.
	 */
	private void startFeather(Uri uri)
	{
		Log.d(LOG_TAG, "uri: " + uri);

		if (!isExternalStorageAvailable())
		{
			showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
		}
		else
		{
			File file = getNextFileName();
			if (null != file)
			{
				mOutputFilePath = file.getAbsolutePath();

				Intent newIntent = new Intent(LocalFolderActive.this,
						FeatherActivity.class);
				newIntent.setData(uri);
				newIntent.putExtra("extra-api-key-secret", API_SECRET);
				newIntent.putExtra("extra-billing-public-key", BILLING_API);
				newIntent.putExtra("output",
						Uri.parse("file://" + mOutputFilePath));
				newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
				newIntent.putExtra("output-quality", 90);
				newIntent.putExtra("white-label", true);
				newIntent.putExtra("output-hires-megapixels",
						MegaPixels.Mp5.ordinal());
				newIntent.putExtra("save-on-no-changes", true);
				startActivity(newIntent);
			}
			else
			{
				new AlertDialog.Builder(getParent())
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage("Failed to create a new File").show();
			}
		}

	}

	/**
	 * Back while a click is still pending only resets the debounce and shows the tab bar, then
	 * runs the default handling. Back inside a folder returns to the folder grid and consumes the
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && clicktimes > 0)
		{
			clicktimes = 0;
			if (main_tab_group.getVisibility() == View.GONE)
				main_tab_group.setVisibility(View.VISIBLE);
			return super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK
				&& filetype.getText().equals(
						getResources().getString(R.string.back)))
		{
			level = 0;
			levelChange();
			if (main_tab_group.getVisibility() == View.GONE)
				main_tab_group.setVisibility(View.VISIBLE);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves multi-select if it is on, restores the type button label for the current type, stops
	 * loading, and posts 6 to show the folders. Both callers set level to 0 first.
	 */
	private void levelChange()
	{
		if (!choose.getText().equals(
				getResources().getString(R.string.select_multi)))
		{
			isVilibale = false;
			choose.setText(R.string.select_multi);
			filetype.setVisibility(View.VISIBLE);
			localAction.setVisibility(View.GONE);
		}
		showProcessNote(true);
		allowLoading = false;
		if (type == 0)
			filetype.setText(R.string.video_gallery);
		else
			filetype.setText(R.string.photo_gallery);
		handler.sendMessage(handler.obtainMessage(6));
	}
}
