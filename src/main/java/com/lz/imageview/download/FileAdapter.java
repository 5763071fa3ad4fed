/*
 * Adapts a list of folder names to ListView rows built in code. Each row is a white horizontal
 * LinearLayout holding a 32 dp folder icon and a black 16 sp name. The row keeps its TextView as
 * its tag, so a recycled row only needs its text replaced.
 */
package com.lz.imageview.download;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilin.R;

import java.util.ArrayList;

/**
 * Rows of the storage-folder picker: a folder icon and the folder name. The list is the caller's
 * own, so changes to it show after notifyDataSetChanged.
 */
public class FileAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> names;

	public FileAdapter(Context context, ArrayList<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered or
		// shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		TextView textView;
		// A new row is built only when the list has none to recycle.
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// 8 dp; on a density of 1.5 this is 12 px, used as the row padding and as the gap left
			// of the name.
			int padding = (int) (8 * density);
			layout.setPadding(padding, padding, padding, padding);

			ImageView icon = new ImageView(context);
			int iconSize = (int) (32 * density);
			icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			icon.setImageResource(R.drawable.folder_icon);
			layout.addView(icon);

			textView = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = padding;
			textView.setLayoutParams(lp);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16);
			layout.addView(textView);
			// The tag is the only reference kept to the TextView; the else branch reads it back
			// instead of searching the row's children.
			layout.setTag(textView);
		} else {
			layout = (LinearLayout) convertView;
			textView = (TextView) layout.getTag();
		}
		textView.setText(names.get(position));
		return layout;
	}
}
