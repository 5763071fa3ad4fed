/*
 * Lets the user pick a writable folder under one of several storage roots as the download
 * directory, and create, rename, delete or inspect folders along the way. The dialog starts in the
 * stored directory. getChildFileDir and getParentFileDir rebuild the shared name list that backs
 * the rows, and goToChild maps a tapped position back to a File. The add-folder footer and
 * long-press actions exist only while the current folder is exactly a root. Above the roots, a
 * selector of labelled roots is shown under the marker path "/mnt/". Confirming writes the choice
 * to EZApplication.fileDir and persists it through AppUtil.updateStorage.
 */
package com.bravilin.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.imageview.download.AlphabetComparator;
import com.lz.imageview.download.FileAdapter;
import com.lz.imageview.share.ImageExifInfo;
import com.bravilin.R;
import com.lz.util.DialogUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileListDialog extends Dialog {
	Button back, ok,cancel;
	ListView list;
	FileAdapter adapter;
	TextView folderText;
	ImageView add_file_icon;
	View foot;
	/**
	 * Labels shown as rows, and row positions index into this list, so it must stay in the
	 * adapter's order. Inside a root it holds subfolder names; at the selector level it holds one
	 * label per root, in rootPath order.
	 */
	ArrayList<String> name = new ArrayList<String>();
	/**
	 * Storage roots the user may browse. File.equals compares paths, so contains() tests whether a
	 * folder is exactly one of these roots, not merely inside one.
	 */
	ArrayList<File> rootPath = new ArrayList<File>();
	/**
	 * Folder now shown. The path "/mnt/" is set as a marker for the root selector, and goToChild
	 * checks for it to index rootPath instead of name.
	 */
	File currentFolder = null;

	/**
	 * The initial labels are the roots' own names; onCreate replaces them by listing the stored
	 * directory.
	 */
	public FileListDialog(Context context,  ArrayList<File> rootPath) {
		super(context, R.style.ContentOverlay);
		this.rootPath = rootPath;
		for (int i = 0; i < rootPath.size(); i++) {
			name.add(rootPath.get(i).getName());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_file_list);

		back = (Button) findViewById(R.id.back_to_parent);
		back.setOnClickListener(listener);
		
		ok= (Button) findViewById(R.id.file_ok);
		ok.setOnClickListener(listener);
		
		cancel= (Button) findViewById(R.id.file_cancel);
		cancel.setOnClickListener(listener);
		
		folderText = (TextView) findViewById(R.id.current_folder);
		folderText.setText("");
		 
		// Browsing starts in the directory currently stored as the download location, created
		// first if missing.
		currentFolder = EZApplication.fileDir;
		//当前文件夹不存在时先创建.
		if(!currentFolder.exists()) {
			currentFolder.mkdirs();
		}
		list = (ListView) findViewById(R.id.file_list);
		// The footer row and its icon both open the create-folder dialog for the current root.
		foot = getLayoutInflater().inflate(R.layout.foot, null, false);
		add_file_icon= (ImageView) foot.findViewById(R.id.add_file_icon);
		add_file_icon.setOnClickListener(listener);
		// Tapping anywhere on the footer, not only its icon, opens the create-folder dialog.
		foot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFolderName(null);
			}
		});
		list.addFooterView(foot);
		list.setOnItemClickListener(itemClickListener);
		adapter = new FileAdapter(getContext(), name);
		list.setAdapter(adapter);
		getChildFileDir(currentFolder);

	}

	/**
	 * Makes f current, and only when f is exactly one of the roots fills name with its direct
	 * subdirectory names, sorted by AlphabetComparator; for any deeper folder the list is left
	 * empty. If f is missing or not writable, name and currentFolder keep their old values, but
	 * the footer and adapter are still refreshed.
	 */
	private void getChildFileDir(File f) {
		if (f.exists() && f.canWrite()) {
			name.clear();
			currentFolder = f;
			folderText.setText(currentFolder.getPath());
			if (rootPath.contains(currentFolder)) {	
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Plain files are skipped, so only folders appear and can be chosen.
					if (file.isDirectory()) {
						name.add(file.getName());
					}
				}
				if (name.size() > 0) {
					// 按字母顺序排序
					AlphabetComparator cfc = new AlphabetComparator();
					Collections.sort(name, cfc);
				}
			}

		}
		
        // Folder editing (footer and long press) is offered only while the current folder is
        // exactly a root. The footer count checks keep it from being added twice or removed when
        // absent.
        if (rootPath.contains(currentFolder)) {	
        	list.setOnItemLongClickListener(longClickListener);
        	if(list.getFooterViewsCount()==0){
        		list.addFooterView(foot);
        	}
        }else {
        	list.setOnItemLongClickListener(null);
        	if(list.getFooterViewsCount()>0){
        		list.removeFooterView(foot);
        	}
        }
		// A new adapter over the same name list is set after each change, so the rows and footer
		// reflect the new contents.
		adapter = new FileAdapter(getContext(), name);
		list.setAdapter(adapter);
	}

	/**
	 * Moves one level up from f. From a root it goes to the root selector: back and OK are
	 * disabled because the marker folder cannot be chosen, and name gets one label per root in
	 * rootPath order, so positions still match rootPath in goToChild. From below a root it lists
	 * the parent's subdirectories, sorted as in getChildFileDir.
	 */
	private void getParentFileDir(File f) {
		if (rootPath.contains(f)) {
			currentFolder = new File("/mnt/");
			name.clear();
			back.setEnabled(false);
			back.setTextColor(Color.GRAY);
			ok.setEnabled(false);
			folderText.setText("");
			// The first two roots get fixed labels; any further root is labelled with its parent
			// folder's name, e.g. a root /storage/usb1/App is shown with "usb1".
			for (int i = 0; i < rootPath.size(); i++) {
				if(i==0){
					name.add("ezShare (SDCrad)");
				}else if (i == 1) {
					name.add("ezShare (ExtSDCrad)");
				}else {
					name.add("ezShare ("+ rootPath.get(i).getParentFile().getName() +")");
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// Only an existing, writable parent is entered; otherwise name and currentFolder keep
			// their old values.
			File parenF = f.getParentFile();
			if (parenF.exists() && parenF.canWrite()) {
				name.clear();
				currentFolder = parenF;
				folderText.setText(currentFolder.getPath());
				File[] files = parenF.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()) {
						name.add(file.getName());
					}
				}
				if (name.size() > 0) {
					//按字母顺序排序
					AlphabetComparator cfc = new AlphabetComparator();
					Collections.sort(name, cfc);
				}
			}
		}  
		if (rootPath.contains(currentFolder)) {	
			list.setOnItemLongClickListener(longClickListener);
			if(list.getFooterViewsCount()==0){
				list.addFooterView(foot);
			}
        }else {
			list.setOnItemLongClickListener(null);   
			if(list.getFooterViewsCount()>0){
        		list.removeFooterView(foot);
        	}
        }
		adapter = new FileAdapter(getContext(), name);
		list.setAdapter(adapter);
	}

	/**
	 * Resolves the tapped row to a folder: at the selector level the position indexes rootPath,
	 * otherwise it names a child of currentFolder. A missing root is created here with a
	 * single-level mkdir. The folder is entered only if it is a writable directory, and entering
	 * it re-enables back and OK.
	 */
	private void goToChild(int position) {
		File file = null;
		if (currentFolder.equals(new File("/mnt/"))) {
			file = rootPath.get(position);
		}else {
			file = new File(currentFolder, name.get(position));
		}

		if (rootPath.contains(file) && !file.exists()) {
			file.mkdir();
		}

		if (file.canWrite() && file.isDirectory()) {
			back.setEnabled(true);
			back.setTextColor(Color.BLACK);
			ok.setEnabled(true);
			getChildFileDir(file);
		}
	}

	/**
	 * Row taps descend into the folder; the index equals the position in name because the footer
	 * is the last row.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			goToChild(index);
		}
	};

	/**
	 * Long press opens the delete/rename/details menu for a root's subfolder. Returning true
	 * consumes the press, so no normal item click follows.
	 */
	OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (rootPath.contains(currentFolder)) {	
				optionsList(position);
			}
			return true;
		}
	};

	/**
	 * One dialog serves both creating (selectFile null) and renaming a folder inside
	 * currentFolder. For a rename the field is prefilled with the folder's name and the cursor
	 * placed at the end.
	 */
	private void setFolderName(final File selectFile) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(layoutParams);
		textView.setText(R.string.create_new_folder_hint);
		textView.setTextColor(Color.WHITE);
		final EditText editText = new EditText(getContext());
		editText.setLayoutParams(layoutParams);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// After each edit, the character just before the cursor is deleted if it is one of / \ : <
		// > * ? | ", e.g. typing "a:" leaves "a". Only that single character is checked per edit.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				try {
					if (!TextUtils.isEmpty(s.toString())) {
						int index = editText.getSelectionStart();
						if (index != 0) {
							String cur = s.toString().substring(
									editText.getSelectionStart() - 1,
									editText.getSelectionStart());
							if (cur.equals("/") || cur.equals("\\")
									|| cur.equals(":") || cur.equals("<")
									|| cur.equals(">") || cur.equals("*")
									|| cur.equals("?") || cur.equals("|")
									|| cur.equals("\"")) {
								editText.getText().delete(
										editText.getSelectionStart() - 1,
										editText.getSelectionStart());
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		linearLayout.addView(textView);
		linearLayout.addView(editText);
		String tag;
		if (selectFile == null) {
			tag = getContext().getResources().getString(R.string.create_new_folder);
		} else {
			tag = getContext().getResources().getString(R.string.folder_rename);
			editText.setText(selectFile.getName());
			editText.setSelection(editText.length());
		}

		new AlertDialog.Builder(getContext())
				.setTitle(tag)
				.setView(linearLayout)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Empty input closes the dialog without action. The name is
								// trimmed before use, so " x " becomes x.
								if (editText.getText() != null
										&& !editText.getText().toString()
												.equals("")) {
									File file = new File(currentFolder,
											editText.getText().toString()
													.trim());
									// An existing target shows a toast, except when renaming a
									// folder to its own name, which silently does nothing.
									if (file.exists()) {
										if (selectFile == null
												|| (!selectFile
														.getName()
														.equals(editText
																.getText()
																.toString()
																.trim()))) {
											if (selectFile == null) {
												DialogUtils
														.showShortToast(
																getOwnerActivity(),
																getOwnerActivity()
																		.getString(
																				R.string.folder_already_exist));
											} else {
												DialogUtils
														.showShortToast(
																getOwnerActivity(),
																getOwnerActivity()
																		.getString(
																				R.string.folder_name_already_exist));
											}
										}
									} else {
										if (selectFile == null) {
											file.mkdir();
										} else {
											// If the renamed folder is the stored download
											// directory, the stored path is moved to the new name
											// so it still points at an existing folder.
											boolean currentSelect = EZApplication.fileDir
													.equals(selectFile);
											boolean isSuccess = selectFile
													.renameTo(file);
											if (isSuccess && currentSelect) {
												EZApplication.fileDir = file;
												AppUtil.updateStorage(getContext(),
														EZApplication.fileDir
																.getPath());
											}

											if (isSuccess) {
												// Sends a media-mounted broadcast for external
												// storage after a successful rename; any exception
												// from it is swallowed, so the list refresh below
												// still runs.
												try {
													getContext()
															.sendBroadcast(
																	new Intent(
																			"android.intent.action.MEDIA_MOUNTED",
																			Uri.fromFile(Environment
																					.getExternalStorageDirectory())));
												} catch (Exception e) {
												}
											}
										}
										// Relists currentFolder so the created or renamed folder
										// shows up.
										getChildFileDir(currentFolder);
									}
								}
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();

	}

	/**
	 * Shared handler for the back button, add-folder icon, OK and cancel, dispatched by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_to_parent:
				getParentFileDir(currentFolder);

				break;
			case R.id.add_file_icon:
				setFolderName(null);
				break;
			case R.id.file_ok:
				// Choosing the folder that is already stored just closes the dialog.
				if(!currentFolder.getPath().equals(EZApplication.fileDir.getPath())){
					// With at least two roots on API 19 or later, a folder whose path starts with
					// the second root's path needs an extra confirmation. Only its OK button saves
					// and closes; the return keeps this dialog open meanwhile.
					if (rootPath.size() > 1
							&& EZApplication.apiVersion >= android.os.Build.VERSION_CODES.KITKAT
							&& currentFolder
									.getAbsolutePath()
									.startsWith(
											rootPath.get(1).getPath())) {
						new AlertDialog.Builder(getContext())
								.setMessage(
										"检测到您的Android系统为4.4或以上，因系统原因，下载到外置SD卡的文件，卸载ez Share后会被系统清空，确定要选择该目录吗？")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										EZApplication.fileDir = currentFolder;
										AppUtil.updateStorage(getContext(),
												currentFolder.getPath());
										dismiss();
									}
								}).setNegativeButton(R.string.cancel,null).create().show();
						return;
					}
					// Saves the choice in memory and persists it through AppUtil.updateStorage
					// before closing.
					EZApplication.fileDir = currentFolder;
				
					AppUtil.updateStorage(getContext(), currentFolder.getPath());
				}
				dismiss();
				break;
			case R.id.file_cancel:
				dismiss();
				break;
			}

		}
	};

	  /**
	   * Shows a menu titled with the folder's name. Item 0 deletes after a confirmation, 1 renames
	   * through setFolderName, and 2 shows details. position indexes name, and the folder is
	   * resolved against currentFolder when an item is picked.
	   */
	  private void optionsList(final int position) {
			ListView listView = new ListView(getContext());
			listView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			DialogAdapter myadapter = new DialogAdapter();
			myadapter.strings
					.add(getContext().getResources().getString(R.string.folder_delete));
			myadapter.strings
					.add(getContext().getResources().getString(R.string.folder_rename));
			myadapter.strings
					.add(getContext().getResources().getString(R.string.pop_details));
			listView.setAdapter(myadapter);

			String[] items = {
					getContext().getResources().getString(R.string.folder_delete),
					getContext().getResources().getString(R.string.folder_rename),
					getContext().getResources().getString(R.string.pop_details) };
			AlertDialog dialog = new AlertDialog.Builder(getContext())
					.setTitle(name.get(position))
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final File file = new File(currentFolder, name
									.get(position));
							switch (which) {
							case 0:
								Dialog dialog2 = new AlertDialog.Builder(getContext())
										.setTitle(R.string.save_setting_hint)
										.setMessage(R.string.conform_delete)
										.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {
															boolean isSuccess = AppUtil
																	.deleteFolder(
																			getContext(),
																			file,true);
															// If the deleted folder was the stored download
															// directory, the store falls back to its parent,
															// e.g. deleting a stored /sdcard/App/Pics stores
															// /sdcard/App.
															if (isSuccess
																	&& EZApplication.fileDir
																			.equals(file)) {
																EZApplication.fileDir = file
																		.getParentFile();
																AppUtil.updateStorage(getContext(),
																		EZApplication.fileDir
																				.getPath());
															}
															// Removing the entry at position keeps name in step
															// with the rows without relisting the folder.
															name.remove(position);
															adapter.notifyDataSetChanged();
															getContext()
																	.sendBroadcast(
																			new Intent(
																					"android.intent.action.MEDIA_MOUNTED",
																					Uri.fromFile(Environment
																							.getExternalStorageDirectory())));
														} catch (Exception e) {
														}
													}
												}).setNegativeButton(R.string.cancel, null).create();
								dialog2.show();
								break;
							case 1:
								try {
									setFolderName(file);
								} catch (Exception e) {
								}
								break;
							case 2:
								showDetails(file);
								break;
							default:
								break;
							}
						}
					}).create();
			dialog.show();
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int index, long id) {
					final File file = new File(currentFolder, name.get(position));
					switch (index) {
					case 0://删除
						Dialog dialog2 = new AlertDialog.Builder(getContext())
								.setTitle(R.string.save_setting_hint).setMessage(R.string.conform_delete)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											boolean isSuccess = AppUtil.deleteFolder(getContext(), file,true);
											if (isSuccess && EZApplication.fileDir.equals(file)) {
												EZApplication.fileDir=file.getParentFile();
												AppUtil.updateStorage(getContext(),
														EZApplication.fileDir.getPath());
											}
											name.remove(position);
											adapter.notifyDataSetChanged();
									
										} catch (Exception e) {
										}
									}
								}).setNegativeButton(R.string.cancel, null).create();
						dialog2.show();
						break;
					case 1:
						try {
							setFolderName(file);
						} catch (Exception e) {
						}
						break;
					case 2:
						showDetails(file);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			});
		}

	 /**
	  * Builds a details dialog with four label/value rows: name, total size (AppUtil.getFolderSize
	  * formatted by ImageExifInfo.getFileSize), photo and video counts, and last-modified time.
	  */
	 private void showDetails(File file){
		 LinearLayout layout=new LinearLayout(getContext());
		 layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		 layout.setOrientation(LinearLayout.VERTICAL);
		
		 String strings[]={getContext().getResources().getString(R.string.filename),""+file.getName()};
		 layout.addView(detailView(strings));
		 strings=new String[]{getContext().getResources().getString(R.string.filesize),""+ImageExifInfo.getFileSize(AppUtil.getFolderSize(file))};
		 layout.addView(detailView(strings));
		 strings=new String[2];
		 strings[0]=getContext().getResources().getString(R.string.folder_content);
		 // items[0] is the photo count and items[1] the video count, as returned by getCounts.
		 int items[]=getCounts(file);
		 strings[1]=getContext().getResources().getString(R.string.photo_gallery)+items[0]+", "+getContext().getResources().getString(R.string.video_gallery)+items[1];
		 layout.addView(detailView(strings));
		 strings=new String[2];
		 strings[0]=getContext().getResources().getString(R.string.folder_lastmodified);
		 Date date = new Date(file.lastModified());
		 strings[1]=""+AppUtil.ParseDateToString(date);
		 layout.addView(detailView(strings));
		 Dialog dialog=new AlertDialog.Builder(getContext()).setTitle(R.string.pop_details).setView(layout).setNegativeButton(R.string.ok, null).create();
		 dialog.show();
	 }

	 /**
	  * Builds one horizontal row: strings[0] is the label and strings[1] the value, both in white
	  * 16sp text, vertically centred.
	  */
	 private LinearLayout detailView(String strings[]){
		 LinearLayout layout=new LinearLayout(getContext());
		 layout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		 layout.setOrientation(LinearLayout.HORIZONTAL);
		 layout.setPadding(5, 5, 5, 5);
		 
		 LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 lp.gravity=Gravity.CENTER_VERTICAL;
		 TextView attr=new TextView(getContext());
		 attr.setLayoutParams(lp);
		 attr.setTextSize(16);
		 attr.setTextColor(Color.WHITE);
		 attr.setText(strings[0]);
		 TextView content=new TextView(getContext());
		 content.setLayoutParams(lp);
		 content.setTextSize(16);
		 content.setTextColor(Color.WHITE);
		 content.setText(strings[1]);
		 layout.addView(attr);
		 layout.addView(content);
		 return layout;
	 }
	  /**
	   * Counts only files directly inside the folder, not in its subfolders. Index 0 uses the
	   * photo filter and index 1 the video filter, e.g. a.JPG, b.jpg and one subfolder give
	   * items[0] = 2.
	   */
	  private int[] getCounts(File file){
		 int[] items=new int[2];
		 FileFilter filefilter = new MyFileFilter(0);
		 File[] filelist = file.listFiles(filefilter);
		 items[0]=filelist.length;
		 
		 filefilter = new MyFileFilter(1);
		 filelist = file.listFiles(filefilter);
		 items[1]=filelist.length;
		 
		 return items;
	 }
	 /**
	  * Adapter of plain text rows for the options list. Each getView call builds a new row with a
	  * fixed 80 px height instead of reusing convertView.
	  */
	 class DialogAdapter extends BaseAdapter {

			ArrayList<String> strings = new ArrayList<String>();

			@Override
			public int getCount() {
				return strings.size();
			}

			@Override
			public Object getItem(int position) {
				return strings.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout layout = new LinearLayout(getContext());
				layout.setBackgroundColor(Color.WHITE);

				TextView textView = new TextView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 80);
				lp.leftMargin = 5;
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(16);
				textView.setText(strings.get(position));
				layout.addView(textView);

				return layout;
			}

		}
	 
		/**
		 * Filter for getCounts. Type 0 accepts files matched by isRAW or whose lowercased name
		 * ends with "jpg"; type 1 accepts files matched by isVideo; any other type, and every
		 * directory, is rejected.
		 */
		private class MyFileFilter implements FileFilter
		{
			int type = 0;
			
			public MyFileFilter(int type)
			{
				this.type = type;
			}
			public boolean accept(File f) {

				
				return !f.isDirectory() && (type == 0 ? (EZApplication.ezShare.isRAW(f
						.getName()) || f.getName().toLowerCase().endsWith("jpg"))
						: (type == 1 && EZApplication.ezShare.isVideo(f.getName())));
			}

		};
}
