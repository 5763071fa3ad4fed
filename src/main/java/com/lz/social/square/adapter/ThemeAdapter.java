/*
 * Backs a list whose rows each hold a group of SquareTheme items. Every row shows a heading taken
 * from the group's first item, plus an MGridView filled by a fresh ThemeGridViewAdapter for that
 * group. Tapping the row's top bar opens MorThemeActivity with the heading as the "theme" extra
 * and plays a right-to-left slide. Rows are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.lz.social.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.SquareTheme;
import com.lz.social.square.MGridView;
import com.lz.social.square.ui.MorThemeActivity;
import com.bravilin.R;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
	private ArrayList<ArrayList<SquareTheme>> squareThemeList;
	
	public ThemeAdapter(Context context, ArrayList<ArrayList<SquareTheme>> squareThemeList){
		this.context = context;
		this.squareThemeList = squareThemeList;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only replaces the backing list reference, so the caller must still call notifyDataSetChanged
	 * for visible rows to redraw from the new groups.
	 */
	public void setDataChanged(ArrayList<ArrayList<SquareTheme>> squarelist){
		this.squareThemeList = squarelist;
	}
	
	@Override
	public int getCount() {
		return squareThemeList.size();
	}

	@Override
	public ArrayList<SquareTheme> getItem(int position) {
		return squareThemeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_theme, null);
			holder.m_next_view=(RelativeLayout) convertView.findViewById(R.id.topbar);
			holder.m_theme_id=(TextView) convertView.findViewById(R.id.theme_id);
			holder.m_grid_view = (MGridView) convertView.findViewById(R.id.grid_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A new grid adapter is built on every bind, so a recycled row stops showing the previous
		// group's items as soon as it is rebound.
		ThemeGridViewAdapter adapter = new ThemeGridViewAdapter(context, getItem(position));
		holder.m_grid_view.setAdapter(adapter);
		
		// Each inner list must hold at least one item, because get(0) on an empty group throws.
		// The value is final so the click listener below can capture it.
		final String theme = squareThemeList.get(position).get(0).theme;
		holder.m_theme_id.setText(theme);
		holder.m_next_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context,MorThemeActivity.class);
				i.putExtra("theme", theme);
				context.startActivity(i);
				AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		TextView m_theme_id;
		MGridView m_grid_view;
		RelativeLayout m_next_view;
	}
}
