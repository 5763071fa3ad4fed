/*
 * Shows a popup that fills the window, with copy and delete buttons. Each setData call builds a
 * new popup and closes any that is still open. Each button first closes the popup, then hands an
 * ItemBean to the click listener (id 0 for copy, 1 for delete). Tapping the page_menu view only
 * closes the popup. Any dismissal is forwarded to the dismiss listener. tag holds any object the
 * caller wants to keep with the menu.
 */
package com.bravilin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.R;

public class PageMenu {
	private Context context = null;
	private PopupWindow mPopup = null;
	private IOnClickListener mOnClickListener = null;
	private IOnDismissListener mOnDismissListener = null;

	public PageMenu(Context context) {
		this.context = context;
	}

	private Object tag;
	
	/**
	 * The view serves only as the anchor whose window showAtLocation needs.
	 */
	@SuppressLint("InflateParams")
	public void setData(final View view) {
		View item = LayoutInflater.from(context)
				.inflate(R.layout.page_menu, null);
		
		final TextView btn_copy = (TextView) item.findViewById(R.id.btn_copy);
		final TextView btn_del = (TextView) item.findViewById(R.id.btn_del);
		
		btn_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				ItemBean itemBean = new ItemBean();
				itemBean.setId(0);
				// Listeners can tell the actions apart by id, and the value carries a fixed label
				// string.
				itemBean.setValue("复制");
				if (mOnClickListener != null) {
					mOnClickListener.onClick(btn_copy, itemBean);
				}
			}
		});
		
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				ItemBean itemBean = new ItemBean();
				itemBean.setId(1);
				itemBean.setValue("删除");
				if (mOnClickListener != null) {
					mOnClickListener.onClick(btn_copy, itemBean);
				}
			}
		});
		
		
		
		item.findViewById(R.id.page_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// Closing the old popup fires its dismiss listener, so mOnDismissListener runs before the
		// new popup appears.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		// The third argument makes the popup focusable, so it takes key and touch input while it
		// is open.
		mPopup = new PopupWindow(item, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopup.setContentView(item);
		mPopup.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setAnimationStyle(R.style.popup_menu_anim);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss();
				}
			}
		});
		mPopup.setFocusable(true);
		mPopup.setTouchable(true);
		mPopup.update();
		// NO_GRAVITY with offset 0,0 places the popup at the top-left of the anchor's window.
		mPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	public boolean isShowing() {
		return mPopup != null && mPopup.isShowing();
	}

	/**
	 * Does nothing when no popup has been created yet or it is already closed.
	 */
	public void dismiss() {
		if (isShowing()) {
			mPopup.dismiss();
		}
	}

	public void setIOnClickListener(IOnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	public void setIOnDismissListener(IOnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}

	public interface IOnClickListener {
		void onClick(View view, ItemBean item);
	}

	public interface IOnDismissListener {
		void onDismiss();
	}

	/**
	 * Value passed to the click listener. The menu's buttons set only id and value, so icon stays
	 * 0 and color keeps its default.
	 */
	public static class ItemBean {
		private String value;
		private int icon;
		private int id;
		private int color = Color.rgb(0x0, 0x8b, 0xe6);

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
