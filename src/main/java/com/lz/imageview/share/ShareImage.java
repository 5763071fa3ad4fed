/*
 * Offers the installed apps that accept ACTION_SEND or ACTION_SEND_MULTIPLE for one or more files,
 * and shows them in a grid popup. initSharedImage builds the intent from files and mimeType,
 * resolves matching activities into ShareItemInfo entries, and shows a SharePopuWindow whose grid
 * adapter reads that list. A tap may add text as EXTRA_TEXT to the stored intent, then copies it
 * with the chosen component, starts it, and posts message 1 so handler dismisses the popup 500 ms
 * later. The grid has 2 columns when screenOrientation is 0 and 3 when it is 1. Files, text and
 * the webpage flag must be set before initSharedImage for the built intent to carry them.
 */
package com.lz.imageview.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.imageview.AppUtil;
import com.lz.imageview.BetterPopupWindow;
import com.bravilin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareImage {

	/**
	 * files starts empty here, so getShareTargets would take the multiple-file branch with an
	 * empty Uri list.
	 */
	public ShareImage(Context context) {

		this.context = context;
		screenOrientation = 0;
	}

	public ShareImage(Context context, File file, int screenOrientation) {
		this.context = context;
		this.files.add(file);
		this.screenOrientation = screenOrientation;
	}

	/**
	 * screenOrientation keeps its default of 0, which gives the grid 2 columns.
	 */
	public ShareImage(Context context, File file, String text) {
		this.context = context;
		this.files.add(file);
		this.text = text;
	}

	/**
	 * The caller's list object itself is stored, so later changes the caller makes to it show up
	 * in the next share.
	 */
	public ShareImage(Context context, ArrayList<File> files, int screenOrientation) {
		this.context = context;
		this.files = files;
		this.screenOrientation = screenOrientation;
	}

	public ShareImage(Context context, ArrayList<File> files, String mimeType, int screenOrientation) {
		this.context = context;
		this.files = files;
		this.mimeType = mimeType;
		this.screenOrientation = screenOrientation;
	}

	Context context;

	ArrayList<File> files = new ArrayList<File>();

	ProgressDialog loadingDialog;

	int pocoPosition = -1;

	int screenOrientation = 0;

	public boolean isWebpage() {
		return webpage;
	}

	public void setWebpage(boolean webpage) {
		this.webpage = webpage;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Replaces any current files with exactly this one, so the next share uses ACTION_SEND.
	 */
	public void setFiles(File file) {

		if (files != null) {

			files.clear();
		}

		files.add(file);

	}

	/**
	 * shareUid is reset for the new popup, and shareitems must be assigned before onCreate because
	 * the grid adapter reads its size.
	 */
	public void initSharedImage(View view) {

		shareUid = -1;

		List<ShareItemInfo> list = getShareTargets();

		share = new SharePopuWindow(view);

		share.shareitems = list;

		share.onCreate();

		share.showInCenter(0, 0);

	}

	Intent intent;

	int shareUid = -1;

	/**
	 * An empty string means a tap adds no EXTRA_TEXT.
	 */
	String text = "";
	
	boolean webpage = false;

	String mimeType = "image/*";

	/**
	 * One file gives ACTION_SEND with a single Uri in EXTRA_STREAM. Three files give
	 * ACTION_SEND_MULTIPLE with an ArrayList of three Uris in the order of files.
	 */
	private List<ShareItemInfo> getShareTargets() {

		if (files.size() == 1) {

			intent = new Intent(Intent.ACTION_SEND);

			Uri imguri;

			if (mimeType.equals("image/*")) {
				imguri = AppUtil.getImgUri((Activity) context,
						files.get(0).getPath());
			} else {

				if (files.get(0).getPath().startsWith("file://")) {

					imguri = Uri.parse(files.get(0).getPath());

				} else {
					imguri = Uri.parse("file://" + files.get(0).getPath());

				}
			}

			intent.putExtra(Intent.EXTRA_STREAM, imguri);

		} else {

			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			ArrayList<Uri> uris = new ArrayList<Uri>();

			for (int i = 0; i < files.size(); i++) {

				Uri imguri;

				if (mimeType.equals("image/*")) {
					imguri = AppUtil.getImgUri((Activity) context,
							files.get(i).getPath());
				} else {

					if (files.get(i).getPath().startsWith("file://")) {

						imguri = Uri.parse(files.get(i).getPath());

					} else {
						imguri = Uri.parse("file://" + files.get(i).getPath());
					}
				}

				uris.add(imguri);
			}

			intent.putExtra(Intent.EXTRA_STREAM, uris);
		}

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setType(mimeType);

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> lisResolveInfo = pm.queryIntentActivities(intent, 0);

		List<ShareItemInfo> list = new ArrayList<ShareItemInfo>();

		for (int i = 0; i < lisResolveInfo.size(); i++) {

			ResolveInfo resolve = lisResolveInfo.get(i);

			// Skip the timeline share target when more than nine files are selected
			if ((files.size() > 9)
					&& (resolve.activityInfo.packageName.toLowerCase()
							.contains("tencent") && resolve.activityInfo.name
							.toLowerCase().contains("sharetotimelineui"))) {
				continue;
			}

			ShareItemInfo shareItem = new ShareItemInfo();

			shareItem.setIcon(resolve.loadIcon(pm));

			String label = resolve.loadLabel(pm).toString();

			shareItem.setLabel(label);

			shareItem.setPackageName(resolve.activityInfo.packageName);

			shareItem.setActivityName(resolve.activityInfo.name);

			shareItem.setUid(resolve.activityInfo.applicationInfo.uid);

			list.add(shareItem);

		}

		return list;
	}

	class ShareItemInfo {

		Drawable icon;

		String label;

		String packageName;

		String activityName;

		int uid;

		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getActivityName() {
			return activityName;
		}

		public void setActivityName(String activityName) {
			this.activityName = activityName;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

	}

	SharePopuWindow share;

	public void screenChenged(int screenOrientation) {

		share.dismiss();

	}

	class SharePopuWindow extends BetterPopupWindow {

		public List<ShareItemInfo> shareitems;
		PopuAdapter adapter;

		public SharePopuWindow(View anchor) {
			super(anchor);
		}

		@Override
		public void onCreate() {

			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 获取自定义布局文件share_popuwindow.xml的视图
			ViewGroup root = (ViewGroup) inflater.inflate(
					R.layout.share_popuwindow, null);

			gridView = (GridView) root.findViewById(R.id.share_popu);

			gridView.setSelector(new ColorDrawable(Color.rgb(7, 135, 184)));

			// Any other orientation value leaves the grid at the column count from its layout.
			if (screenOrientation == 0) {
				gridView.setNumColumns(2);
			} else if (screenOrientation == 1) {

				gridView.setNumColumns(3);
			}

			gridView.setVerticalScrollBarEnabled(false);

			setContentView(root);

			adapter = new PopuAdapter(anchor.getContext());

			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						ShareItemInfo item = shareitems.get(position);

						// EXTRA_TEXT goes onto the stored intent rather than the copy, so it
						// persists and is overwritten on each tap. When webpage is true and the
						// package name matches, a fixed suffix is appended to text.
						if (!TextUtils.isEmpty(text)) {
							
							if (webpage && item.getPackageName().toLowerCase().contains("sina")) {
								intent.putExtra(Intent.EXTRA_TEXT, text+"@demoAccount示例账号");
							} else {
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							
						}

						shareUid = item.getUid();

						// The copy gets the component, so the stored intent stays without a target
						// for later taps.
						Intent shareintent = new Intent(intent);

						shareintent.setComponent(new ComponentName(item
								.getPackageName(), item.getActivityName()));

						context.startActivity(shareintent);

					} catch (Exception e) {

						e.printStackTrace();

					} finally {

						// Runs in finally, so the popup closes after 500 ms even if startActivity
						// throws.
						handler.sendMessageDelayed(
								handler.obtainMessage(1),
								500);
					}

				}
			});

		}

		GridView gridView;

		/**
		 * Reapplies the column count for the current screenOrientation and installs a new adapter
		 * so the grid lays its cells out again.
		 */
		void changed() {

			if (screenOrientation == 0) {
				gridView.setNumColumns(2);
			} else if (screenOrientation == 1) {

				gridView.setNumColumns(3);
			}

			adapter = new PopuAdapter(anchor.getContext());

			gridView.setAdapter(adapter);

		}

		class PopuAdapter extends BaseAdapter {

			private LayoutInflater inflater;

			public PopuAdapter(Context context) {

				this.inflater = LayoutInflater.from(context);

			}

			@Override
			public int getCount() {

				return shareitems.size();

			}

			@Override
			public Object getItem(int position) {

				return shareitems.get(position);
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Recycled cells are reused, and only the label and icon are rebound for the new
				// position.
				if (convertView == null) {

					convertView = inflater.inflate(
							R.layout.share_popuwindow_item, null);

				}

				TextView title = (TextView) convertView
						.findViewById(R.id.app_title);

				ImageView image = (ImageView) convertView
						.findViewById(R.id.app_icon);

				ShareItemInfo item = shareitems.get(position);

				title.setText(item.getLabel());

				image.setImageDrawable(item.getIcon());

				return convertView;
			}
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the constructing thread. Message 1 dismisses
	 * the popup and requires that initSharedImage has created it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				break;

			case 1:

				share.dismiss();

				break;

			default:

				break;
			}

		};

	};

}
