/*
 * Binds a list of MineUserVmook magazine entries to card rows for a list view, loading cover and
 * avatar images through Universal Image Loader. Tapping a cover opens a web preview. In mode 1
 * each row also shows delete and edit buttons: delete goes through DeleteMagezineDialog, which
 * calls back into itemDelete or dialogCancel, and edit requests the magazine detail by mid. Every
 * network callback posts to myHandler, which first dismisses the loading dialog and then removes
 * the row or opens an editor or profile screen. m_deletePos and m_deleteButton carry a pending
 * delete from itemDelete to its result message, so only one delete should be in flight at a time.
 */
package com.lz.social.mine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.MineUserProfile;
import com.lz.social.data.MineUserVmook;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.activity.mine.BusinessActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.ClassicDetailHandler;
import com.bravilin.ui.handler.DynamicDetailHandler;
import com.bravilin.ui.handler.MagazineDeleteHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.DeleteMagezineDialog;
import com.bravilin.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint hint to use SparseArray for the Integer-keyed deleteBtnShowMap.
 */
@SuppressLint("UseSparseArrays")
public class MineMagazineAdapter extends BaseAdapter implements DeleteMagezineDialog.DeleteHandler {

	private Context context;
	private List<MineUserVmook> vMookList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Mode for the whole adapter: 1 shows delete and edit and hides the author; 6 only hides the
	 * author; 1 and 2 also pick the key used in the delete request bundle.
	 */
	private int fromWhere = 0;
	private Dialog mDialog;
	/**
	 * Row position awaiting a delete result; set in itemDelete and reset to -1 after a successful
	 * delete, and the list entry is removed only while it is >= 0.
	 */
	private int m_deletePos;
	private ImageButton m_deleteButton;
	/**
	 * Entries keyed by row position are removed on delete success or cancel, and notifyMapRefresh
	 * clears them all.
	 */
	private Map<Integer, ImageButton> deleteBtnShowMap = new HashMap<Integer, ImageButton>();

	/**
	 * Message codes switched on in myHandler.handleMessage; each network callback or dialog event
	 * sends one of them.
	 */
	private static final int REQUEST_DATA = 1;
	private static final int REQUEST_DELETE_MAGAZINE = 2;
	private static final int DELETE_CANCEL = 3;
	private static final int REQUEST_DYNAMIC_DETAIL = 10;
	private static final int REQUEST_CLASSIC_DETAIL = 20;

	private DisplayImageOptions options2;

	public MineMagazineAdapter(Context context, List<MineUserVmook> vMookList,
			int fromWhere) {
		this.context = context;
		this.vMookList = vMookList;
		this.fromWhere = fromWhere;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();

		// Cover options use one placeholder for loading, empty URI and failure, cache in memory
		// and on disk, and decode as RGB_565 at 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Same settings as the cover options but with the face placeholder, for author avatars.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face)
				.showImageOnFail(R.drawable.face).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for rows to
	 * redraw, and should call notifyMapRefresh since old positions no longer match.
	 */
	public void setDataChanged(List<MineUserVmook> vMookList) {
		this.vMookList = vMookList;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since the adapter calls size and get on it directly.
		return vMookList.size();
	}

	@Override
	public MineUserVmook getItem(int position) {
		return vMookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The display URL is coverURL plus a size suffix from ImageUtils, while the image tag
		// below stores the bare coverURL.
		String url = getItem(position).coverURL
				+ ImageUtils.getHorizontalImageUrl();
		final String mid = getItem(position).mid;
		final String title = getItem(position).title;
		String date = getItem(position).date;
		int browse = getItem(position).browse;
		int like = getItem(position).like;
		int comment = getItem(position).comment;
		final String murl = getItem(position).murl;

		final String avatarUrl = getItem(position).avatarURL
				+ ImageUtils.getAvatarImageUrl();
		final String nick = getItem(position).nick;
		final String uid = getItem(position).uid;
		ViewHolder holder;
		// Rows are inflated once and recycled; each is screen width wide with a 16:9 height, e.g.
		// wWidth 1080 gives 1080 * 9 / 16 = 607 after integer division.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hot_hor, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					MainUtils.wWidth, MainUtils.wWidth * 9 / 16));
			convertView.setPadding(16, 9, 16, 9);

			holder.m_imageview = (RoundAngleImageView) convertView
					.findViewById(R.id.image_view);
			holder.m_imageview
					.setLayoutParams(new RelativeLayout.LayoutParams(
							MainUtils.wWidth, MainUtils.wWidth * 9 / 16));
			holder.m_delete = (ImageButton) convertView
					.findViewById(R.id.delete);
			holder.m_edit = (ImageButton) convertView.findViewById(R.id.edit);

			holder.m_auther_bg = (CircularImage) convertView
					.findViewById(R.id.auther_bg);
			holder.m_title = (TextView) convertView.findViewById(R.id.title);
			holder.m_data = (TextView) convertView.findViewById(R.id.date);
			holder.m_liulan = (TextView) convertView.findViewById(R.id.liulan);
			holder.m_fl_id = (TextView) convertView.findViewById(R.id.fl_id);
			holder.m_pl_id = (TextView) convertView.findViewById(R.id.pl_id);
			holder.m_auther_name = (TextView) convertView
					.findViewById(R.id.auther_name);

			// Author views are hidden only at inflation; since fromWhere never changes, recycled
			// rows keep the right state, and the visibility check before the avatar load depends
			// on it.
			if (fromWhere == 1 || fromWhere == 6) {
				holder.m_auther_name.setVisibility(View.GONE);
				holder.m_auther_bg.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_title.setText(title);
		holder.m_data.setText(date);
		holder.m_liulan.setText(browse + "人浏览");
		holder.m_fl_id.setText(like + "");
		holder.m_pl_id.setText(comment + "");
		// Skips a reload when a recycled image view already shows this cover, which avoids
		// flicker; the tag is null on a freshly inflated row.
		if (holder.m_imageview.getTag() == null
				|| !(holder.m_imageview.getTag().equals(getItem(position).coverURL))) {
			imageLoader.displayImage(url, holder.m_imageview, options);
			holder.m_imageview.setTag(getItem(position).coverURL);
		}
		// Listeners are reassigned on every bind so a recycled row captures the current position's
		// mid, title and murl rather than the ones from its previous item.
		holder.m_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebpagePreview.class);
				Bundle bd = new Bundle();
				bd.putString("nickName", "");
				bd.putString("path", murl);
				bd.putInt("type", 1);
				bd.putString("title", title);
				bd.putString("mid", mid);
				bd.putString("content", "");
				bd.putString("from", "4");
				intent.putExtras(bd);
				context.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// Returning true consumes the long press, so nothing else handles it. Button visibility is
		// set on every bind because recycled rows keep whatever was set before.
		if (fromWhere == 1) {
			holder.m_imageview.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			holder.m_delete.setVisibility(View.VISIBLE);
			holder.m_edit.setVisibility(View.VISIBLE);
		} else {
			holder.m_delete.setVisibility(View.GONE);
			holder.m_edit.setVisibility(View.GONE);
		}
		final ViewHolder holder1 = holder;
		// The dialog is given the position and the button; it hands them back through itemDelete
		// or dialogCancel.
		holder.m_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteMagezineDialog dialog = new DeleteMagezineDialog(context,
						false, mid, position, holder1.m_delete,
						MineMagazineAdapter.this);
				dialog.show();
			}
		});

		holder.m_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mid is read from vMookList when the button is clicked. Its substring selects
				// the detail request: "dynamic" or "classic".
				showProgress();
				final String mid = vMookList.get(position).mid;
				Bundle bd = new Bundle();
				bd.putString("mid", mid);
				if (mid.indexOf("dynamic") != -1) {
					final DynamicDetailHandler handler = new DynamicDetailHandler();
					handler.request(context, bd,
							new BaseHandler.IRequestCallBack() {

								@Override
								public void doingCallBack() {
									// The callback posts the request object to myHandler, so
									// reading the result and starting the activity run on the
									// thread that created the adapter.
									myHandler.sendMessage(myHandler
											.obtainMessage(REQUEST_DYNAMIC_DETAIL,
													handler));
								}
							});
				} else if (mid.indexOf("classic") != -1) {
					final ClassicDetailHandler handler = new ClassicDetailHandler();
					handler.request(context, bd,
							new BaseHandler.IRequestCallBack() {

								@Override
								public void doingCallBack() {
									myHandler.sendMessage(myHandler
											.obtainMessage(REQUEST_CLASSIC_DETAIL,
													handler));
								}
							});
				}
			}
		});

		// The avatar is bound only when it is visible, i.e. in modes other than 1 and 6.
		if (holder.m_auther_bg.getVisibility() == View.VISIBLE) {
			imageLoader.displayImage(avatarUrl, holder.m_auther_bg, options2);
			holder.m_auther_name.setText(nick);
			holder.m_auther_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bd = new Bundle();
					bd.putString("userid", uid);
					new UserProfileHandler(context, bd, uid);
				}
			});
		}
		return convertView;
	}

	/**
	 * Drops all tracked delete buttons, for use after the list is replaced and stored positions no
	 * longer match rows.
	 */
	public void notifyMapRefresh() {
		this.deleteBtnShowMap.clear();
	}

	/**
	 * Records the position and button so the REQUEST_DELETE_MAGAZINE message knows which row to
	 * remove, then sends the request with a bundle keyed by mode.
	 */
	@Override
	public void itemDelete(final String mid, int deletePos,
			ImageButton deleteButton) {
		showProgress();
		m_deletePos = deletePos;
		m_deleteButton = deleteButton;
		Bundle bd = getBundleContent(mid);
		final MagazineDeleteHandler handler = new MagazineDeleteHandler();
		handler.request(context, bd, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				myHandler.sendMessage(myHandler.obtainMessage(
						REQUEST_DELETE_MAGAZINE, handler));
			}
		}, fromWhere);
	}

	/**
	 * Sent as a message rather than handled inline, so removing the map entry happens on the
	 * handler's thread in order with delete results.
	 */
	@Override
	public void dialogCancel(int deletePos, ImageButton deleteButton) {
		Message msg = new Message();
		msg.what = DELETE_CANCEL;
		msg.obj = deleteButton;
		msg.arg1 = deletePos;
		this.myHandler.sendMessage(msg);
	}

	/**
	 * Mode 1 puts the mid under "mids" and mode 2 under "mid"; any other mode yields an empty
	 * bundle.
	 */
	private Bundle getBundleContent(String mid) {
		Bundle bd = new Bundle();
		if (MineMagazineAdapter.this.fromWhere == 1) {
			bd.putString("mids", mid);
		} else if (MineMagazineAdapter.this.fromWhere == 2) {
			bd.putString("mid", mid);
		}
		return bd;
	}

	/**
	 * Each call creates a new dialog and overwrites mDialog. The content view is set after show()
	 * so it replaces the layout the AlertDialog installs when first shown.
	 */
	public void showProgress() {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_loading_process);
	}

	/**
	 * Only the dialog currently held in mDialog can be dismissed.
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private class ViewHolder {
		RoundAngleImageView m_imageview;
		TextView m_title, m_data, m_liulan, m_fl_id, m_pl_id, m_auther_name;
		CircularImage m_auther_bg;
		ImageButton m_delete, m_edit;
	}

	/**
	 * A no-argument Handler binds to the Looper of the creating thread. Every message dismisses
	 * the loading dialog before being dispatched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			switch (msg.what) {
			case REQUEST_DATA: {
				UserProfileHandler handler = (UserProfileHandler) msg.obj;
				// An empty error message means success. A profile whose basic type is 10 opens
				// GuestActivity, and any other type opens BusinessActivity, both given the uid as
				// attentionUid.
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					MineUserProfile mineUserProfile = handler
							.getMineUserProfile();
					if (mineUserProfile == null) {
						DialogUtils.showLongToast((Activity) context, "访问用户信息失败!");
						return;
					}
					MineUserProfile.basic basicItem = mineUserProfile.basicItem;
					String attentionUid = handler.getUid();
					if (basicItem.type == 10) {
						Intent intent = new Intent();
						intent.setClass(context, GuestActivity.class);
						intent.putExtra("attentionUid", attentionUid);
						context.startActivity(intent);
						AnimCommon.set(R.anim.in_from_right,
								R.anim.out_to_left);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, BusinessActivity.class);
						intent.putExtra("attentionUid", attentionUid);
						context.startActivity(intent);
						AnimCommon.set(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				} else {
					DialogUtils.showLongToast((Activity) context,
							handler.getErrorMsg());
				}
				break;
			}
			case REQUEST_DELETE_MAGAZINE: {
				MagazineDeleteHandler handler = (MagazineDeleteHandler) msg.obj;
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					String result = handler.getResult();
					// The result must equal "ok", ignoring case. Removal is by index: deleting
					// position 2 from a 5-item list leaves 4 items, the later rows shift up one,
					// and notifyDataSetChanged redraws them.
					if (result.equalsIgnoreCase("ok")) {
						if (MineMagazineAdapter.this.m_deletePos >= 0) {
							if (deleteBtnShowMap
									.containsKey(MineMagazineAdapter.this.m_deletePos)) {
								deleteBtnShowMap
										.remove(MineMagazineAdapter.this.m_deletePos);
							}
							vMookList
									.remove(MineMagazineAdapter.this.m_deletePos);
						}
						notifyDataSetChanged();
						MineMagazineAdapter.this.m_deleteButton = null;
						MineMagazineAdapter.this.m_deletePos = -1;
					} else {
						Toast.makeText(context, "删除失败!", Toast.LENGTH_LONG).show();
					}
				} else {
					DialogUtils.showLongToast((Activity) context,
							handler.getErrorMsg());
				}
				break;
			}
			// A cancel only drops the map entry for that position; the button itself is left
			// unchanged.
			case DELETE_CANCEL: {
				ImageButton deletBtn = (ImageButton) msg.obj;
				int position = msg.arg1;
				if (MineMagazineAdapter.this.deleteBtnShowMap
						.containsKey(position)) {
					deleteBtnShowMap.remove(position);
				}
				break;
			}// end of DELETE_CANCEL
			// An error message shows a toast and returns before the magazine is read; otherwise a
			// non-null magazine opens MagazineEditActivity with from set to "mine".
			case REQUEST_DYNAMIC_DETAIL: {
				dismissDialog();
				DynamicDetailHandler handler = (DynamicDetailHandler) msg.obj;
				if (!StringUtils.isEmpty(handler.getErrorMsg())) {
					DialogUtils.showLongToast((Activity) context,
							handler.getErrorMsg());
					return;
				}
				if (handler.getMagazine() != null) {
					Intent intent = new Intent(context,
							MagazineEditActivity.class);
					Bundle bd = new Bundle();
					bd.putString("from", "mine");
					bd.putSerializable("magazine", handler.getMagazine());
					intent.putExtras(bd);
					context.startActivity(intent);
					AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					DialogUtils.showLongToast((Activity) context,
							handler.getErrorMsg());
				}
				break;
			}
			// A classic magazine opens WebpageEditActivity marked as a draft; if there is an error
			// or the magazine is null, only the dialog is dismissed.
			case REQUEST_CLASSIC_DETAIL: {
				dismissDialog();
				ClassicDetailHandler handler = (ClassicDetailHandler) msg.obj;
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					if (handler.getMagazine() != null) {
						Intent intent = new Intent(context,
								WebpageEditActivity.class);
						Bundle bd = new Bundle();
						bd.putString("from", "mine");
						bd.putBoolean("isdraft", true);
						bd.putSerializable("magazine", handler.getMagazine());
						intent.putExtras(bd);
						context.startActivity(intent);
						AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
				break;
			}
			}
		}
	};
}
