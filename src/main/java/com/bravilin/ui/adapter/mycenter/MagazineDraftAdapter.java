/*
 * Shows magazine drafts as rows with cover, title and date, each with a delete button that opens
 * DeleteMagezineDialog with this adapter as its DeleteHandler. When the dialog confirms,
 * itemDelete records the row in m_deletePos, shows a loading dialog and starts a
 * MagazineDeleteHandler request for that mid. The request callback posts the handler to myHandler,
 * which closes the loading dialog. On an "ok" result myHandler removes the row from vMookList and
 * refreshes the list; otherwise it shows an error toast. m_deletePos links the two steps and is
 * reset to -1 after a successful removal.
 */
package com.bravilin.ui.adapter.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.imageview.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.data.magazine.DraftData;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineDeleteHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.DeleteMagezineDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagazineDraftAdapter extends BaseAdapter implements
		DeleteMagezineDialog.DeleteHandler {
	private Context context;
	/**
	 * Never filled in the code shown here. Only the entry keyed by a deleted position is cleared.
	 */
	private Map<Integer, ImageButton> deleteBtnShowMap = new HashMap<Integer, ImageButton>();
	private List<DraftData> vMookList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;// 图片加载
	private DisplayImageOptions options;

	/** 定义对话框 **/
	private Dialog mDialog;

	public MagazineDraftAdapter(Context context, List<DraftData> vMookList) {
		this.context = context;
		this.vMookList = vMookList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 创建配置过得DisplayImageOption对象
	}

	/**
	 * Swaps the list reference without notifying; the caller refreshes.
	 */
	public void setDataChanged(List<DraftData> data) {
		this.vMookList = data;
	}

	private class ViewHolder {
		ImageView m_imageview;

		Button m_delete;

		TextView m_title;
		TextView m_data;
	}

	@Override
	public int getCount() {
		return vMookList.size();
	}

	@Override
	public DraftData getItem(int position) {
		return vMookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final String mid = getItem(position).mid;
		String url = getItem(position).coverURL;
		// The cover URL gets the horizontal-image suffix only when the draft has a non-empty mid.
		if(!AppUtil.isStrEmpty(mid))
			url += ImageUtils.getHorizontalImageUrl();
		String title = getItem(position).title;
		String data = getItem(position).date;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.webpage_history, null);
			// setPadding takes raw pixels, so the inset differs across screen densities.
			convertView.setPadding(36, 16, 36, 16);
			holder.m_imageview = (ImageView) convertView
					.findViewById(R.id.webpage_history_cover);
			holder.m_delete = (Button) convertView
					.findViewById(R.id.webpage_history_delete);
			holder.m_title = (TextView) convertView
					.findViewById(R.id.webpage_history_title);
			holder.m_data = (TextView) convertView
					.findViewById(R.id.webpage_history_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_title.setText(title);
		holder.m_data.setText(data);
		imageLoader.displayImage(url, holder.m_imageview, options);

		holder.m_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets this row's mid and position and calls back itemDelete or
				// dialogCancel.
				new DeleteMagezineDialog(context, false, mid, position, null,
						MagazineDraftAdapter.this).show();
			}
		});

		return convertView;
	}

	private static final int REQUEST_DELETE_MAGAZINE = 2;
	private static final int DELETE_CANCEL = 3;
	private int m_deletePos;

	@Override
	public void itemDelete(String mid, int deletePos,ImageButton deleteButton) {
		// Held until myHandler reads it, because the request callback carries only the handler,
		// not the position.
		m_deletePos = deletePos;
		showProgress();
		Bundle bundle = getBundleContent(mid);
		// doingCallBack may run off the UI thread, so it posts the finished handler to myHandler
		// instead of touching the list directly.
		final MagazineDeleteHandler handler = new MagazineDeleteHandler();
		handler.request(context, bundle,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						myHandler.sendMessage(myHandler.obtainMessage(
								REQUEST_DELETE_MAGAZINE, handler));
					}
				}, 4);
	}

	private Bundle getBundleContent(String mid) {
		Bundle bundle = new Bundle();
		bundle.putString("mid", mid);
		return bundle;
	}

	/**
	 * Bound to the thread that created the adapter. Every message closes the loading dialog first,
	 * including DELETE_CANCEL, which then falls to default.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			switch (msg.what) {
			case REQUEST_DELETE_MAGAZINE:
				MagazineDeleteHandler delHandler = (MagazineDeleteHandler) msg.obj;
				// An error message from the request wins over the result field. The result is
				// checked only when no error message is set.
				if (StringUtils.isEmpty(delHandler.getErrorMsg())) {
					if (delHandler.getResult().equalsIgnoreCase("ok")) {
						// 删除成功
						if (m_deletePos >= 0) {
							// 顺便移除对应Map中的item状态
							if (deleteBtnShowMap.containsKey(m_deletePos)) {
								// The map key is boxed to Integer, while vMookList.remove below
								// takes the int overload and removes by index. For m_deletePos 2,
								// it drops map key 2 and then the third draft.
								deleteBtnShowMap.remove(m_deletePos);
							}
							vMookList.remove(m_deletePos);
						}
						notifyDataSetChanged();
						m_deletePos = -1;
					} else {
						// 删除失败
						Toast.makeText(context, "删除失败!", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// 删除失败
					DialogUtils.showLongToast((Activity) context,
							delHandler.getErrorMsg());
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 取消
	 */
	@Override
	public void dialogCancel(int deletePos, ImageButton deleteButton) {
		// Posting through myHandler makes a cancel close any loading dialog, like a finished
		// request.
		Message msg = new Message();
		msg.what = DELETE_CANCEL;
		msg.arg1 = deletePos;
		myHandler.sendMessage(msg);
	}

	public void showProgress() {
		this.mDialog = new AlertDialog.Builder(context).create();
		this.mDialog.show();
		// Set after show() so the loading layout takes the place of the alert's own content.
		this.mDialog.setContentView(R.layout.dialog_loading_process);
	}

	public void dismissDialog() {
		// The null and isShowing checks let this run when no progress dialog was ever opened or it
		// is already closed.
		if (mDialog != null && mDialog.isShowing()) {
			this.mDialog.dismiss();
		}
	}
}
