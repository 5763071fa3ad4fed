/*
 * Builds a new full-screen popup each time setData runs: a half-transparent layer with one white
 * 50dp row per item, stacked at the bottom in list order. A tap on a row dismisses and then
 * reports the row and its ItemBean to the click listener, and a tap elsewhere only dismisses.
 * Every dismissal reaches the dismiss listener, including the one setData makes when it replaces a
 * popup still showing.
 */
package com.lz.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.R;

/**
 * 全屏弹出的选项菜单：选项按顺序排在屏幕底部，点击选项关闭菜单并回调该选项；
 * 点击其他区域只关闭菜单。
 */
public class PopupMenu {
	private Context context = null;
	private PopupWindow mPopup = null;
	private IOnClickListener mOnClickListener = null;
	private IOnDismissListener mOnDismissListener = null;
	private Object tag;

	public PopupMenu(Context context) {
		this.context = context;
	}

	/**
	 * 用items生成菜单并立即显示；view只用来提供所在的窗口
	 */
	public void setData(View view, ArrayList<ItemBean> items) {
		// Row heights are given in dp and turned into pixels with this density, so 50dp is 100 px
		// at density 2.
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.BOTTOM);
		root.setBackgroundColor(0x80000000);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		for (final ItemBean item : items) {
			final TextView text = new TextView(context);
			text.setText(item.getValue());
			text.setTextSize(18);
			text.setTextColor(Color.rgb(0x0, 0x8b, 0xe6));
			text.setGravity(Gravity.CENTER);
			text.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (50 * density));
			// The 1 px gap above each row lets the dark layer show through as a divider line.
			lp.topMargin = 1;
			root.addView(text, lp);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the click listener runs, so isShowing()
					// already returns false inside it.
					dismiss();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(text, item);
					}
				}
			});
		}

		// 同一时间只显示一个菜单
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = new PopupWindow(root, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 有背景时点击外部和返回键都能关闭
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
		mPopup.setTouchable(true);
		mPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	public boolean isShowing() {
		return mPopup != null && mPopup.isShowing();
	}

	/**
	 * Does nothing before setData or when the popup is already closed.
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

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public interface IOnClickListener {
		void onClick(View view, ItemBean item);
	}

	public interface IOnDismissListener {
		void onDismiss();
	}

	/**
	 * One menu row. value is the shown text, and id is never read by the menu, so the click
	 * listener can use it to tell rows apart.
	 */
	public static class ItemBean {
		private String value;
		private int id;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}
}
