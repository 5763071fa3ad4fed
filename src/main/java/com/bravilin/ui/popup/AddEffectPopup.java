/*
 * Popup for choosing a page effect from three groups: tumo, foot (a foreground list plus a
 * background list), and animation. Each list is shown through an EffectAdapter over item lists
 * held statically in PageUtil. The adapters exist only after PageUtil.loadCompleted is true,
 * either at construction or after initData. setEffect preselects a group and row from a Page. Item
 * clicks set the shared currentGroup and each adapter's current row, clearing the other groups. OK
 * turns this state into a Bundle of "tumo", "footfg" and "footbg" strings for the complete
 * listener, then dismisses the popup.
 */
package com.bravilin.ui.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lz.imageview.AppUtil;
import com.bravilin.R;
import com.bravilin.data.vo.Page;
import com.bravilin.util.PageUtil;
import com.bravilin.view.CheckedViewLayout;

import java.util.ArrayList;
import java.util.List;

public class AddEffectPopup extends PopupWindow {

	private Activity context;
	private View conentView;
	private Button btn_cancel, btn_ok;
	private CheckedViewLayout cly_tumo, cly_foot;
	private ListView lv_tumo, lv_foot, lv_footbg;
	private LinearLayout lly_tumo, lly_foot;
	private EffectAdapter tumoAdapter, footAdapter, footbgAdapter, animAdapter;
	private MagazineMenuPopup.MyCompleteListener completeListener;
	/**
	 * -1 means no group, 0 tumo, 1 foot and 2 animation. An adapter highlights a row only when its
	 * groupId equals this value, so a leftover row in another group is not shown.
	 */
	private int currentGroup = -1;

	/**
	 * Copies the given items into its own list. complete later reads values from the PageUtil
	 * lists by this adapter's row index, so the indexes hold only while those lists keep their
	 * original order.
	 */
	class EffectAdapter extends BaseAdapter {
		List<PageUtil.EffectItem> items = new ArrayList<PageUtil.EffectItem>();
		int groupId = 0;
		/**
		 * -1 means no row is selected; otherwise it is a list position.
		 */
		int current = -1;

		public EffectAdapter(List<PageUtil.EffectItem> items, int groupId) {
			super();
			this.items.addAll(items);
			this.groupId = groupId;
		}

		public void setCurrent(int current) {
			this.current = current;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and its text and background are set again every time so an
			// old highlight does not carry over.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pop_magazine_add_effect_item, null);
			}
			TextView txt_name = (TextView) convertView
					.findViewById(R.id.magazine_effect_item_name);
			txt_name.setText(items.get(position).name);
			// Both conditions are needed: the right group and the right row. For example, a foot
			// row stays plain while currentGroup is 0.
			if (groupId == currentGroup && current == position) {
				txt_name.setBackgroundResource(R.color.ex_music_press_bg);
			} else {
				// An empty BitmapDrawable clears the highlight. View.setBackground needs API 16,
				// which is why the method is marked with TargetApi.
				txt_name.setBackground(new BitmapDrawable());
			}
			return convertView;
		}

	}

	public AddEffectPopup(Activity context) {
		super(context);
		this.context = context;
		inflateView();
	}

	protected void inflateView() {
		conentView = LayoutInflater.from(context).inflate(
				R.layout.pop_magazine_add_effect, null);
		setContentView(conentView);

		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setFocusable(true);
		initView();
		// If PageUtil is not yet loaded, the adapters stay null until initData is called.
		// setEffect checks for null adapters before using them.
		if (PageUtil.loadCompleted) {
			initListView();
		}
	}

	private void initView() {
		btn_cancel = (Button) conentView
				.findViewById(R.id.magazine_effect_cancel);
		btn_ok = (Button) conentView.findViewById(R.id.magazine_effect_ok);

		cly_tumo = (CheckedViewLayout) conentView
				.findViewById(R.id.magazine_effect_tumo);
		cly_foot = (CheckedViewLayout) conentView
				.findViewById(R.id.magazine_effect_foot);

		lly_tumo = (LinearLayout) conentView
				.findViewById(R.id.magazine_effect_tumo_layout);
		lly_foot = (LinearLayout) conentView
				.findViewById(R.id.magazine_effect_foot_layout);

		lv_tumo = (ListView) conentView
				.findViewById(R.id.magazine_effect_tumo_list);
		lv_foot = (ListView) conentView
				.findViewById(R.id.magazine_effect_foot_list);
		lv_footbg = (ListView) conentView
				.findViewById(R.id.magazine_effect_footbg_list);

		// The foot tab starts unchecked; the tumo tab is checked in initListView.
		cly_foot.setOnChecked(false);

		btn_cancel.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		cly_tumo.setOnClickListener(clickListener);
		cly_foot.setOnClickListener(clickListener);

	}

	/**
	 * Parses the resource JSON into PageUtil's static lists and then builds the adapters. A parse
	 * exception reaches the caller, and no adapters are built.
	 */
	public void initData(String jsonmsg) throws Exception {
		PageUtil.initMagezineRes(jsonmsg);
		initListView();
	}

	private void initListView() {
		// Foot foreground and background share group 1, so both can be highlighted at once. The
		// animation adapter is not attached to any ListView here.
		tumoAdapter = new EffectAdapter(PageUtil.tumoItems, 0);
		footAdapter = new EffectAdapter(PageUtil.footItems, 1);
		footbgAdapter = new EffectAdapter(PageUtil.footBgItems, 1);
		animAdapter = new EffectAdapter(PageUtil.animItems, 2);

		lv_tumo.setAdapter(tumoAdapter);
		lv_foot.setAdapter(footAdapter);
		lv_footbg.setAdapter(footbgAdapter);

		cly_tumo.setOnChecked(true);
		lv_tumo.setVisibility(View.VISIBLE);

		lv_tumo.setOnItemClickListener(itemClickListener);
		lv_foot.setOnItemClickListener(itemClickListener);
		lv_footbg.setOnItemClickListener(itemClickListener);

	}

	private void tumoSelected() {
		cly_tumo.setOnChecked(true);
		cly_foot.setOnChecked(false);

		lly_tumo.setVisibility(View.VISIBLE);
		// INVISIBLE, not GONE, so the hidden tab's layout keeps its space.
		lly_foot.setVisibility(View.INVISIBLE);
	}

	private void footSelected() {
		cly_foot.setOnChecked(true);
		cly_tumo.setOnChecked(false);

		lly_foot.setVisibility(View.VISIBLE);
		lly_tumo.setVisibility(View.INVISIBLE);
	}

	private void animSelected() {
		cly_tumo.setOnChecked(false);
		cly_foot.setOnChecked(false);

		lly_tumo.setVisibility(View.INVISIBLE);
		// Animation has no tab of its own here, so both tab layouts are hidden and both tabs
		// unchecked.
		lly_foot.setVisibility(View.INVISIBLE);
	}

	public boolean isLoadComplete() {
		return PageUtil.loadCompleted;
	}

	/**
	 * Checks in priority order: a non-empty tumo, then a non-empty footfg, then a non-zero
	 * animation, otherwise tumo with no row selected. For example, a page with both tumo and
	 * footfg set opens only the tumo group.
	 */
	public void setEffect(Page page) {
		if (!AppUtil.isStrEmpty(page.getTumo())) {
			// tumo effect set
			currentGroup = 0;
			tumoSelected();
			for (int i = 0; i < PageUtil.tumoItems.size(); i++) {
				PageUtil.EffectItem item = PageUtil.tumoItems.get(i);
				// If no item value matches, the group still switches but the adapter keeps its
				// previous row.
				if (item.value.equals(page.getTumo()) && tumoAdapter != null) {
					tumoAdapter.current = i;
					tumoAdapter.notifyDataSetChanged();
					return;
				}
			}
		} else if (!AppUtil.isStrEmpty(page.getFootfg())) {
			// foot effect set
			currentGroup = 1;
			footSelected();
			for (int i = 0; i < PageUtil.footItems.size(); i++) {
				PageUtil.EffectItem item = PageUtil.footItems.get(i);
				if (item.value.equals(page.getFootfg()) && footAdapter != null) {
					footAdapter.current = i;
					footAdapter.notifyDataSetChanged();
					// Uses break rather than return, so the background list is matched against
					// getFootbg as well.
					break;
				}
			}
			for (int i = 0; i < PageUtil.footBgItems.size(); i++) {
				PageUtil.EffectItem item = PageUtil.footBgItems.get(i);
				if (item.value.equals(page.getFootbg())
						&& footbgAdapter != null) {
					footbgAdapter.current = i;
					footbgAdapter.notifyDataSetChanged();
					return;
				}
			}
		} else if (page.getAnimation() != 0) {
			currentGroup = 2;
			// animation effect set
			animSelected();
			for (int i = 0; i < PageUtil.animItems.size(); i++) {
				PageUtil.EffectItem item = PageUtil.animItems.get(i);
				// The int animation is compared as text, so 3 matches an item whose value is "3".
				if (item.value.equals("" + page.getAnimation())
						&& animAdapter != null) {
					animAdapter.current = i;
					animAdapter.notifyDataSetChanged();
					return;
				}
			}
		}else{
			currentGroup = 0;
			tumoSelected();
		}
	}

	/**
	 * @param completeListener
	 *            the completeListener to set
	 */
	public void setCompleteListener(MagazineMenuPopup.MyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * With no listener, nothing is reported, but the popup is still dismissed.
	 */
	private void complete() {
		if (completeListener != null) {
			Bundle data = new Bundle();
			String tumo = "", footfg = "", footbg = "";

			// With no group chosen, or with group 2, all three strings stay empty.
			if (currentGroup != -1) {
				switch (currentGroup) {
				case 0:
					// tumo
					if (tumoAdapter.current > 0) {
						tumo = PageUtil.tumoItems.get(tumoAdapter.current).value;
					}
					break;
				case 1:
					// foot
					if (footAdapter.current > 0) {
						footfg = PageUtil.footItems
								.get(footAdapter.current).value;
						// The background is read only when a foreground row above 0 is chosen, so
						// a background chosen alone is never sent.
						if (footbgAdapter.current >= 0) {
							footbg = PageUtil.footBgItems.get(
									footbgAdapter.current).value;
						}
					}
					break;
				default:
					break;
				}
			}
			// All three keys are always present, and any value not chosen is an empty string.
			data.putString("tumo", tumo);
			data.putString("footfg", footfg);
			data.putString("footbg", footbg);
			completeListener.onComplete(data);
		}
		dismiss();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magazine_effect_tumo:
				// Clicking a tab that is already checked changes nothing.
				if (!cly_tumo.isChecked()) {
					tumoSelected();
				}
				break;
			case R.id.magazine_effect_foot:
				if (!cly_foot.isChecked()) {
					footSelected();
				}
				break;
			case R.id.magazine_effect_ok:
				complete();
				break;
			case R.id.magazine_effect_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.magazine_effect_tumo_list:
				// 涂抹动效被选中
				currentGroup = 0;
				// Choosing a row in one group clears every other adapter. This keeps a single
				// group's choice highlighted and makes it the one that complete reads.
				tumoAdapter.setCurrent(position);
				footAdapter.setCurrent(-1);
				footbgAdapter.setCurrent(-1);
				animAdapter.setCurrent(-1);
				break;
			case R.id.magazine_effect_foot_list:
				// 脚印像素被选中
				currentGroup = 1;
				footAdapter.setCurrent(position);
				// Choosing a foreground row other than 0 while no background is chosen defaults
				// the background to row 0. For example, clicking foot row 2 sets footbg current to
				// 0.
				if (footAdapter.current != 0 && footbgAdapter.current == -1) {
					footbgAdapter.setCurrent(0);
				}
				tumoAdapter.setCurrent(-1);
				animAdapter.setCurrent(-1);
				break;
			case R.id.magazine_effect_footbg_list:
				// 脚印不透明度被选中
				currentGroup = 1;
				footbgAdapter.setCurrent(position);
				// Choosing a background with no foreground defaults the foreground to row 1.
				// complete needs a foreground above 0, so both values are then sent.
				if (footAdapter.current == -1) {
					footAdapter.setCurrent(1);
				}
				tumoAdapter.setCurrent(-1);
				animAdapter.setCurrent(-1);
				break;
			default:
				break;
			}
		}
	};

}
