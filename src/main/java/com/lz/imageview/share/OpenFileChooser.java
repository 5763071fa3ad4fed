/*
 * Lists the installed activities that can open a file or web address and lets the user pick one
 * from a popup list. initSharedImage builds an ACTION_VIEW intent from url and mimeType, turns
 * each matching activity into a ShareItemInfo, and shows a SharePopuWindow whose adapter reads
 * that list. A tap copies the stored intent with the chosen component and starts it, or, for one
 * specific package, hands url to the hosting LocalListActive. In both cases a message posted to
 * handler dismisses the popup half a second later. The popup exists only after initSharedImage.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.imageview.BetterPopupWindow;
import com.lz.imageview.LocalListActive;
import com.bravilin.R;

import java.util.ArrayList;
import java.util.List;

public class OpenFileChooser {

	public OpenFileChooser(Activity context) {

		this.context = context;

	}

	/**
	 * getShareTargets calls url.startsWith, so url must be non-null before initSharedImage; only
	 * this constructor and the three-argument one set it.
	 */
	public OpenFileChooser(Activity context, String url) {

		this.context = context;

		this.url = url;
	}

	public OpenFileChooser(Activity context, String url, String mimeType) {

		this.context = context;

		this.url = url;

		this.mimeType = mimeType;
	}

	Activity context;
	String url;

	ProgressDialog loadingDialog;

	/**
	 * shareUid is reset so it reflects only a pick from this popup, and shareitems must be
	 * assigned before onCreate because the adapter counts that list.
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

	/**
	 * -1 means no target has been tapped since the last initSharedImage; otherwise it holds the
	 * app uid of the tapped target.
	 */
	int shareUid = -1;

	String mimeType = "image/*";

	private List<ShareItemInfo> getShareTargets() {


		// The intent is kept in a field because the click listener copies it to launch the chosen
		// target.
		intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		Uri imguri;

		if (url.startsWith("http://")) {
			imguri = Uri.parse(url);

		} else if (url.startsWith("file://")) {

			imguri = Uri.parse(url);
		} else {

			imguri = Uri.parse("file://" + url);

		}

		intent.setDataAndType(imguri, mimeType);

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		PackageManager pm = context.getPackageManager();

		// The order of the returned list is the order shown in the popup; if nothing matches, the
		// popup opens empty.
		List<ResolveInfo> lisResolveInfo = pm.queryIntentActivities(intent, 0);

		List<ShareItemInfo> list = new ArrayList<ShareItemInfo>();

		for (int i = 0; i < lisResolveInfo.size(); i++) {

			ResolveInfo resolve = lisResolveInfo.get(i);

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

	/**
	 * Holds what one resolved activity needs for display (label, icon) and for launch (package and
	 * activity name), plus its app uid.
	 */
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

	/**
	 * Only dismisses the popup, and the orientation argument is not used. It must follow
	 * initSharedImage, because share is null before that.
	 */
	public void screenChenged(int screenOrientation) {

		share.dismiss();

	}

	class SharePopuWindow extends BetterPopupWindow {

		public List<ShareItemInfo> shareitems;
		PopuAdapter adapter;

		public SharePopuWindow(View anchor) {
			super(anchor);
		}

		ViewGroup root;

		@Override
		public void onCreate() {

			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			root = (ViewGroup) inflater.inflate(R.layout.dialog_listview, null);

			setContentView(root);

			listView = (ListView) root.findViewById(R.id.listview);

			listView.setSelector(new ColorDrawable(Color.rgb(135, 135, 184)));

			listView.setVerticalScrollBarEnabled(false);

			adapter = new PopuAdapter(anchor.getContext());

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						// The position maps directly into shareitems, because the adapter serves
						// that same list in order.
						ShareItemInfo item = shareitems.get(position);

						shareUid = item.getUid();

						// For this package the host activity opens url itself, so context must be
						// a LocalListActive; otherwise the cast throws and the catch below logs
						// it.
						if (item.getPackageName().equals("cn.wps.moffice_eng")) {

							((LocalListActive) context).openWps(url);

						} else {

							// Works on a copy so setComponent leaves the stored intent without a
							// target for later taps.
							Intent shareintent = new Intent(intent);

							shareintent.setComponent(new ComponentName(item
									.getPackageName(), item.getActivityName()));

							context.startActivity(shareintent);
						}

					} catch (Exception e) {

						e.printStackTrace();

					} finally {

						// Runs in finally, so the popup closes 500 ms later even when the launch
						// throws.
						handler.sendMessageDelayed(
								handler.obtainMessage(1),
								500);

					}

				}
			});

		}

		ListView listView;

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

				// Recycled rows are reused, and only the label and icon are rebound for the new
				// position.
				if (convertView == null) {

					convertView = inflater.inflate(R.layout.dialog_listview_item, null);

				}

				TextView title = (TextView) convertView.findViewById(R.id.app_title);

				ImageView image = (ImageView) convertView.findViewById(R.id.app_icon);

				ShareItemInfo item = shareitems.get(position);

				title.setText(item.getLabel());

				image.setImageDrawable(item.getIcon());

				return convertView;
			}
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object.
	 * Message 1 dismisses the popup.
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
