/*
 * Shows a grid of preset background colors and reports the chosen one. colors (ints from
 * resources) paint the swatches, while colorValues (their string forms) are what setColor matches
 * and what OK reports. Both arrays are read with the same index, so their entries must line up.
 * currentItem marks the highlighted swatch and stays -1 until setColor finds a match or the user
 * taps a swatch.
 */
package com.bravilin.ui.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bravilin.R;
import com.bravilin.util.MainUtils;

public class BackgroundColorPopup extends PopupWindow {
	private View conentView;
	private Activity context;
	private GridView gridView;
	private int[] colors;
	private String[] colorValues;
	private Button btn_cancel, btn_ok;
	MagazineMenuPopup.MyCompleteListener completeListener;
	private int currentItem = -1;
	private int columWidth = 0;

	MyAdapter adapter;

	public BackgroundColorPopup(Activity context) {
		super(context);
		this.context = context;
		inflateView();
	}

	protected void inflateView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		conentView = inflater.inflate(R.layout.pop_magazine_bgcolor, null);
		setContentView(conentView);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setFocusable(true);

		initView();
	}

	private void initView() {
		gridView = (GridView) conentView
				.findViewById(R.id.magazine_bgcolor_gridview);
		btn_cancel = (Button) conentView
				.findViewById(R.id.magazine_bgcolor_cancel);
		btn_ok = (Button) conentView.findViewById(R.id.magazine_bgcolor_ok);

		colors = context.getResources().getIntArray(
				R.array.magazine_bgcolor_list);
		colorValues = context.getResources().getStringArray(
				R.array.magazine_bgcolor_value_list);
		// With a screen width of 1080, padding is 90 and columWidth is (1080 - 450) / 4 = 157.
		// That leaves room for four squares plus five gaps across the row.
		int padding = (int) (MainUtils.wWidth / 12.0F);
		gridView.setHorizontalSpacing(padding);
		gridView.setVerticalSpacing(padding);
		gridView.setPadding(padding, padding, padding, padding);
		columWidth = (int) ((MainUtils.wWidth - padding * 5) / 4.0F);
		// The grid column is a quarter of the screen wide, but each swatch is sized to columWidth
		// inside getView.
		gridView.setColumnWidth((int) (MainUtils.wWidth / 4.0F));
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentItem = position;
				adapter.notifyDataSetChanged();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				complete();
			}
		});

	}

	/**
	 * A value with no match leaves the previous selection unchanged.
	 */
	public void setColor(String color) {
		for (int i = 0; i < colorValues.length; i++) {
			if (colorValues[i].equals(color)) {
				currentItem = i;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void complete() {
		// Nothing is reported when no swatch has been chosen, but the popup still closes.
		if (completeListener != null && currentItem != -1) {
			Bundle data = new Bundle();
			data.putString("color", colorValues[currentItem]);
			completeListener.onComplete(data);
		}
		dismiss();
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return colors.length;
		}

		@Override
		public Object getItem(int position) {
			return colors[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.pop_magazine_bgcolor_item, null);
			}

			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.magazine_bgcolor_item_border);
			// The size is set on every bind because convert views are reused between positions.
			linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					columWidth, columWidth));
			View v = convertView.findViewById(R.id.magazine_bgcolor_item_view);

			v.setBackgroundColor(colors[position]);
			// The selected swatch gets a white frame; all others get a fully transparent one.
			if (position == currentItem) {
				linearLayout.setBackgroundColor(Color.WHITE);
			} else {
				linearLayout.setBackgroundColor(0x00000000);
			}
			convertView.setTag(position);
			return convertView;
		}
	}

	public void setCompleteListener(MagazineMenuPopup.MyCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
}
