/*
 * Browses the folders of a remote share and lets the user open single files or queue several for
 * download. Listings are fetched off the UI thread by getFileList, filtered and sorted by the
 * saved "filesort" preference, then copied into the adapter on the UI thread. folderDir acts as a
 * navigation stack whose entry 0 is the current folder: item clicks push onto it, and the back
 * button or back key pop it. Multi-select mode turns the back button into a download button,
 * tracks picks in status, and hides the host's tab bar until the mode ends.
 */
package com.lz.imageview;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.share.ImageExifInfo;
import com.lz.imageview.share.OpenFileChooser;
import com.lz.imageview.util.EZNameComparator;
import com.lz.imageview.util.EZSizeComparator;
import com.lz.imageview.util.EZTimeComparator;
import com.lz.imageview.util.EZTypeComparator;
import com.lz.share.EZFile;
import com.lz.share.EZShare;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrebex.pull.lib.PullToRefreshBase;
import com.solrebex.pull.lib.PullToRefreshListView;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.lz.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListActive extends BaseActivity {
	
	/**
	 * Request code that showFileChooser passes to startActivityForResult.
	 */
	protected static final int FILE_SELECT_CODE = 1001;

	private static final int INIT = 0x00000002;
	private static final int REFRESH = INIT + 1;
	private static final int MORE = INIT + 2;
	
	private ArrayList<EZFile> listData;
	/**
	 * Navigation stack with the current folder at index 0. It starts with one placeholder entry
	 * for the root, so a size of 1 means the root is shown; the back button, the back key and the
	 * root-only config-file filter all test this size.
	 */
	private ArrayList<EZFile> folderDir = new ArrayList<EZFile>();
	private PullToRefreshListView mPullDownView;
	private ListView listView;
	private EZFileAdapter adapter;
	private int page = 1;
	private LinearLayout progress_bar;
	private EZShare ezShare = EZApplication.ezShare;
	/**
	 * True while multi-select mode is on; it changes how clicks, the back button and the rows
	 * behave.
	 */
	boolean selectedStatus = false;
	/**
	 * Count of picked rows. The download button is enabled only while it is above zero.
	 */
	int selectedNum = 0;
	private long startTime;
	/**
	 * One flag per row of listData, rebuilt each time multi-select mode starts, so row positions
	 * must not change while the mode is on.
	 */
	private ArrayList<Boolean> status;
	
	ProgressDialog loadingDialog;
	ImageView img_upload;
	
	TextView txt_title;
	Button btn_back;
	Button btn_select;
	/**
	 * Current sort code from 0 to 7; -1 means the preference has not been read yet, and sortList
	 * reads it on first use.
	 */
	int sortType = -1;
	
	File baseFolder;
	
	private static final int REQUEST_DATA = 10003;
	/**
	 * Static flag raised from outside this class; onResume re-sorts only when it is set and the
	 * stored sort code differs.
	 */
	public static boolean sortTypeChanged = false;
	
	LinearLayout main_tab_group;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_folder_view);
		initView();
		// The root placeholder must be pushed before the first fetch, because the fetch thread
		// checks folderDir's size to hide the root config file.
		folderDir.add(new EZFile());
		getFileList("");

        // Local folder for downloads; a file here whose length equals the remote size counts as
        // already saved.
        baseFolder = new File(new File(EZApplication.storagelist.get(0), "ezShare"),"files");
		
		sortTypeChanged = false;
		
		main_tab_group = PhotoHostActive.main_tab_group;

	}

	@SuppressWarnings("deprecation")
	private void initView(){
		
		listData = new ArrayList<EZFile>();
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_select = (Button) findViewById(R.id.btn_choose);
		txt_title = (TextView) findViewById(R.id.txt_title);

		btn_back.setOnClickListener(clickListener);
		btn_select.setOnClickListener(clickListener);

		
		mPullDownView = (PullToRefreshListView) this
				.findViewById(R.id.ez_folder_list);
		listView = mPullDownView.getRefreshableView();

		adapter = new EZFileAdapter(this, listData);
		listView.setAdapter(adapter);
		
		mPullDownView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getFileList(folderDir.get(0).getImgURL());
					}
				});

		listView.setOnItemClickListener(itemClickListener);

		// Built on the parent activity because this screen runs inside a host activity.
		loadingDialog = new ProgressDialog(getParent());
		loadingDialog.setMessage(getResources().getString(
				R.string.save_setting_waiting));
		loadingDialog.setCancelable(false);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();

		// Skipped until sortType has been set by a first sort. The flag is cleared whether or not
		// the order changed.
		if(sortType > -1 && sortTypeChanged )
		{
			int st = getSharedPreferences("filesort", 0).getInt("type",3);
			if(st != sortType)
			{
				sortType = st;
				sortList();
				adapter.setListData(listData);
				adapter.notifyDataSetChanged();
			}
			
			sortTypeChanged = false;
		}
		
	}
	
	/**
	 * Fetches the listing for folder on a new thread, drops "." and "..", sorts it, then pushes it
	 * to the adapter and ends the pull-to-refresh on the UI thread. An empty string requests the
	 * root.
	 */
	private void getFileList(final String folder) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<EZFile> pageItems = ezShare.shareFileList(folder);
				// Cleared before the null check, so a failed fetch shows an empty list.
				listData.clear();
				if (pageItems != null) {
					for (int i = 0; i < pageItems.size(); i++) {
						
						// skip "." and "..", and hide the device config file in the root folder
						if(!pageItems.get(i).getName().equals(".") && !pageItems.get(i).getName().equals("..")
								&& !(folderDir.size()<2 && pageItems.get(i).getName().equals("ezshare.cfg")))
							listData.add(pageItems.get(i));
					}
					sortList();
				}
				
				// Adapter and view updates must run on the UI thread; the adapter copies listData,
				// so later changes to the field do not reach the rows until the next setListData.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						adapter.setListData(listData);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						mPullDownView.onRefreshComplete();
						showProcessNote(false);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Codes map to field and direction in pairs: 0/1 name, 2/3 time, 4/5 size, 6/7 type. The first
	 * value of each pair passes true to the comparator. Codes outside 0 to 7 leave the order
	 * unchanged.
	 */
	private void sortList()
	{
		if(sortType < 0)
			sortType = getSharedPreferences("filesort", 0).getInt("type",3);
		switch(sortType)
		{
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
	
	private void sortAsName(boolean upsort)
	{
		EZNameComparator nc = new EZNameComparator(upsort);
		Collections.sort(listData, nc);

	}
	
	private void sortAsSize(boolean upsort)
	{
		EZSizeComparator sc = new EZSizeComparator(upsort);
		Collections.sort(listData, sc);

	}
	
	private void sortAsTime(boolean upsort)
	{
		
		EZTimeComparator tc = new EZTimeComparator(upsort);
		Collections.sort(listData, tc);
	}
	
	/**
	 * Sorts by name, then by type, then regroups by extension in order of first appearance, so
	 * names keep their order inside each group. All folders (type 3) form one group keyed "..".
	 */
	private void sortAsType(boolean upsort)
	{
		sortAsName(upsort);
		
		EZTypeComparator tc = new EZTypeComparator(upsort);
		Collections.sort(listData, tc);
		
		// group files by extension; folders are grouped under ".."
		List<String> extList = new ArrayList<String>();
		List<List<EZFile>> groupList = new ArrayList<List<EZFile>>();
		for(int i=0;i<listData.size();i++)
		{
			EZFile file = listData.get(i);
			// The extension is the text after the last dot: "a.tar.gz" gives "gz", and a name with
			// no dot gives "", so such files share one group.
			if(file.getType()!=3)
			{
				String ext = "";
				String[] parts = file.getName().split("\\.");
				if(parts.length > 1)
				{
					ext = parts[parts.length-1];
				}
				
				int index = extList.indexOf(ext);
				if(index>-1)
				{
					groupList.get(index).add(file);
				}
				else
				{
					extList.add(ext);
					groupList.add(new ArrayList<EZFile>());
					groupList.get(extList.size() - 1).add(file);
				}
				
			}
			else
			{
				int index = extList.indexOf("..");
				if(index>-1)
				{
					groupList.get(index).add(file);
				}
				else
				{
					// With upsort the folder group goes first; otherwise it is appended after
					// whatever groups exist when the first folder is met.
					if(upsort)
						extList.add(0,"..");
					else
						extList.add("..");
					groupList.add(new ArrayList<EZFile>());
					int nindex = extList.indexOf("..");
					groupList.get(nindex).add(file);
				}
			}
		}

		ArrayList<EZFile> temp = new ArrayList<EZFile>();
		for(int i=0;i<groupList.size();i++)
		{
			temp.addAll(groupList.get(i));
		}
		listData.clear();
		// The field now points to a new list, so any earlier reference to the old list sees it
		// empty.
		listData = temp;
	}
	
	/**
	 * Asks any app that can pick an openable file of any type; without one, a toast is shown.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*******************************************************/
	class EZFileAdapter extends BaseAdapter {
		private EZShare ezShare = EZApplication.ezShare;
		/**
		 * Holds its own copy of the rows, so it changes only through setListData.
		 */
		ArrayList<EZFile> listData = new ArrayList<EZFile>();
		Context mContext;

		ItemView itemView = null;
		int screenWidth ;
		ImageLoader imageLoader;

		public EZFileAdapter(Context mContext, ArrayList<EZFile> listData) {
			super();
			this.mContext = mContext;
			this.listData.addAll(listData);

			imageLoader = ImageLoader.getInstance();
		}

		/**
		 * Replaces the rows with a copy; callers must still call notifyDataSetChanged to redraw.
		 */
		public void setListData(ArrayList<EZFile> listData) {
			this.listData.clear();
			this.listData.addAll(listData);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public EZFile getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and its cached ItemView when given one, so every branch below must
		 * set each view's visibility and text again.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			EZFile item = getItem(index);
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.card_folder_item, null);
				itemView.image_thumb = (ImageView) convertView
						.findViewById(R.id.card_file_type);
				itemView.txt_name = (TextView) convertView
						.findViewById(R.id.card_file_name);
				itemView.txt_num = (TextView) convertView
						.findViewById(R.id.card_file_info);
				itemView.img_enter = (ImageView) convertView
						.findViewById(R.id.card_folder_enter);
				itemView.img_selected = (ImageView) convertView
						.findViewById(R.id.card_file_checked);
				itemView.lly_cover = (LinearLayout) convertView
						.findViewById(R.id.card_folder_cover);

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			int i = screenWidth
					- ((int) (AppUtil.dip2px(mContext, 5) * 2));
			
			// Folders show an enter arrow outside select mode and a cover inside it, and never a
			// check mark; other files show size and date, and a check mark when picked.
			if (item.getType()==3) {
				itemView.image_thumb.setImageResource(R.drawable.folder_icon);
				if (selectedStatus) {
					itemView.img_enter.setVisibility(View.GONE);
					itemView.lly_cover.setVisibility(View.VISIBLE);
				} else {
					itemView.img_enter.setVisibility(View.VISIBLE);
					itemView.lly_cover.setVisibility(View.GONE);
				}
				itemView.img_selected.setVisibility(View.INVISIBLE);
				itemView.txt_num.setText(ezShare.getDate(Long.valueOf(item
						.getCreateTime())));
			} else {
				itemView.image_thumb.setImageResource(AppUtil.getFileSource(item.getName()));
				itemView.img_enter.setVisibility(View.GONE);
				itemView.lly_cover.setVisibility(View.GONE);

				ImageExifInfo imageExifInfo = new ImageExifInfo();
				itemView.txt_num.setText(imageExifInfo.getFileSize(item
						.getSize()) + " | " + ezShare.getDate(Long.valueOf(item.getCreateTime())));
				// status is only read in select mode, where it was sized to the list when the mode
				// started.
				if (selectedStatus && status.get(index)) {
					itemView.img_selected.setVisibility(View.VISIBLE);
				} else {
					itemView.img_selected.setVisibility(View.INVISIBLE);
				}

			}
			itemView.txt_name.setText(abbrText(item.getName()));

			return convertView;

		}
		/**
		 * Shortens long names for display: when the part before the first dot has more than 11
		 * characters, it keeps the first and last 5 of it, e.g. "holiday_picture01.jpg" becomes
		 * "holid...ure01.jpg".
		 */
		private String abbrText(String text)
		{
			String[] parts = text.split("\\.");
			if(parts[0].length()>11)
			{
				String str = parts[0].substring(0, 5) + "..." + parts[0].substring(parts[0].length()-5, parts[0].length());
				text = str + "." + parts[parts.length-1];
			}
			return text;
		}

		private class ItemView {
			ImageView image_thumb;
			TextView txt_name;
			TextView txt_num;
			ImageView img_enter;
			ImageView img_selected;
			LinearLayout lly_cover;
		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Outside select mode a folder is pushed and fetched and any other item is opened;
			// inside it, only items of type 4 toggle their check mark.
			EZFile ezFile = listData.get(position);
			if (!selectedStatus) {
				if (ezFile.getType() == 3) {
					folderDir.add(0, ezFile);
					txt_title.setText(ezFile.getName());
					getFileList(ezFile.getImgURL());
					btn_back.setVisibility(View.VISIBLE);
				} else {
					// The warning does not stop openFile from running.
					if (!EZApplication.ezShare.isShare())
						DialogUtils.showShortToast(FileListActive.this,getString(R.string.net_error_connect_ezshare));
					
					openFile(ezFile);
				}
			} else {
				// The check mark is flipped on the clicked row directly, then the flag, count and
				// "picked / total" title are updated to match.
				if (ezFile.getType() == 4)
				{
					final ImageView img_selected = (ImageView) view.findViewById(R.id.card_file_checked);
					if (status.get(position)) 
					{
						img_selected.setVisibility(View.INVISIBLE);
						selectedNum--;
					} 
					else 
					{
						img_selected.setVisibility(View.VISIBLE);
						selectedNum++;
					}
					if (selectedNum > 0) {
						btn_back.setEnabled(true);
					} else {
						btn_back.setEnabled(false);
					}
					status.set(position, !status.get(position));
					txt_title.setText(selectedNum + " / " + listData.size());
				}
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The same button means back outside select mode and download inside it.
				case R.id.btn_back:
					if (!selectedStatus) 
					{
						folderDir.remove(0);
						EZFile curr = folderDir.get(0);
						if(folderDir.size()==1)
						{
							btn_back.setVisibility(View.GONE);
						}
			
						txt_title.setText(curr.getName());
						
						getFileList(curr.getImgURL());
					} 
					else 
					{
						previewDownloadList();
					}
					break;
				// Starting select mode resets the count and flags, disables download until a pick,
				// and hides the tabs; leaving restores the folder title and back button.
				case R.id.btn_choose:
					if (!selectedStatus) {
						btn_select.setText(R.string.cancel);
						btn_back.setText(R.string.download);
						
						btn_back.setEnabled(false);
						
						btn_back.setVisibility(View.VISIBLE);
						txt_title.setText("0 / " + listData.size());
						tabClickable(false);
						selectedNum = 0;
						// Built after the list is shown, so it matches the current row count.
						status = new ArrayList<Boolean>();
						for (int i = 0; i < listData.size(); i++) {
							status.add(false);
						}
					}
					else
					{
						btn_select.setText(R.string.select_multi);
						btn_back.setText(R.string.back);
						if(folderDir.size()==1)
						{
							btn_back.setVisibility(View.GONE);
						}
						else
							btn_back.setVisibility(View.VISIBLE);
						
						btn_back.setEnabled(true);
						
						txt_title.setText(folderDir.get(0).getName());
						tabClickable(true);
					}
					
					selectedStatus = !selectedStatus;
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	private void openFile(EZFile ezFile) {
		// JPEG and RAW files open in the image pager, video and audio go to an external player
		// chooser by MIME type, and anything else is queued for download.
		if (ezFile.getName().toLowerCase().endsWith(".jpg") || ezShare.isRAW(ezFile.getName())) 
		{
			Intent intent = new Intent();
			intent.setClass(this, ImageViewPager.class);
			Bundle folder = new Bundle();
			folder.putInt("selectIndex", 0);
			folder.putInt("type", 0);
			folder.putSerializable("ezFile", ezFile);
			intent.putExtras(folder);
			startActivity(intent);
		} 
		else if (ezShare.isVideo(ezFile.getName()) 
				|| AppUtil.isAudio(ezFile.getName())) 
		{
			String type = AppUtil.getFileMIMEType(ezFile.getName());
			
			OpenFileChooser ofc = new OpenFileChooser(this, ezFile.getImgURL(),type);
			ofc.initSharedImage(btn_back);			
			
		} 
		else 
		{
			previewDownload(ezFile);
		}
	}
	
	/**
	 * Skips the download when a local copy of equal length exists; otherwise it tags the file with
	 * the device MAC, queues it and sends message 0 to the download service.
	 */
	private void previewDownload(EZFile ezFile)
	{
		File file = new File(baseFolder,ezFile.getName());
		if(file.exists() && file.length() == ezFile.getSize())
		{
			DialogUtils.showShortToast(this, getString(R.string.file_had_saved));
			
		}
		else
		{
			ezFile.setMac(EZApplication.ezShare.deviceMac());
			DownloadService.newTaskList.add(ezFile);
			Message message = new Message();
            message.what = 0;
            DownloadService.handler.sendMessage(message);
		}
	}
	
	/**
	 * Queues every picked row that lacks a matching local copy, then ends select mode the same way
	 * the cancel button does.
	 */
	private void previewDownloadList()
	{
		for(int i=0;i<status.size();i++)
		{
			if(status.get(i))
			{
				EZFile ezFile = listData.get(i);
				File file = new File(baseFolder,ezFile.getName());
				if(!(file.exists() && file.length() == ezFile.getSize()))
				{
					ezFile.setMac(EZApplication.ezShare.deviceMac());
					DownloadService.newTaskList.add(ezFile);
				}
			}
		}

		// One message is sent after queueing, even when nothing was added.
		Message message = new Message();
        message.what = 0;
        DownloadService.handler.sendMessage(message);
        
        btn_select.setText(R.string.select_multi);
		btn_back.setText(R.string.back);
		if(folderDir.size()==1)
		{
			btn_back.setVisibility(View.GONE);
		}
		else
			btn_back.setVisibility(View.VISIBLE);
		
		txt_title.setText(folderDir.get(0).getName());
		tabClickable(true);
		
		selectedStatus = !selectedStatus;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows or hides the host tab bar, turns pull-to-refresh on or off, and sends message 2 with a
	 * "clickable" flag to the host handler when one exists.
	 */
	private void tabClickable(boolean clickable){
		if(clickable)
			main_tab_group.setVisibility(View.VISIBLE);
		else
			main_tab_group.setVisibility(View.GONE);
		mPullDownView.setPullToRefreshEnabled(clickable);
		Message message = new Message();
        message.what = 2;
        Bundle data = new Bundle();
        data.putBoolean("clickable", clickable);
        message.setData(data);
        if(PhotoHostActive.handler!=null)
        	PhotoHostActive.handler.sendMessage(message);
	}
	
	/**
	 * While the spinner shows, scrolling the list is blocked.
	 */
	private void showProcessNote(boolean isShow) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
		pb.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if(isShow)
			mPullDownView.setAllowScroll(false);
		else
			mPullDownView.setAllowScroll(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside select mode the back key climbs one folder until the root, where it falls
		// through to the default handling, as it does in select mode.
		if (!selectedStatus && keyCode == KeyEvent.KEYCODE_BACK) {
			if (folderDir.size() == 1) {
				return super.onKeyDown(keyCode, event);
			} else {
				folderDir.remove(0);
				EZFile curr = folderDir.get(0);
				if (folderDir.size() == 1) {
					btn_back.setVisibility(View.GONE);
				}
				txt_title.setText(curr.getName());
				getFileList(curr.getImgURL());
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
