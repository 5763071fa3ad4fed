/*
 * List adapter for theme tag results: each row shows the tag name and how many magazines use it,
 * and a tap opens MorThemeActivity with the name under the "theme" extra. Rows are recycled
 * through a ViewHolder.
 */
package com.bravilin.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.data.SearchTag;
import com.lz.social.square.ui.MorThemeActivity;
import com.bravilin.R;

import java.util.List;

/**
 * Lists tag (theme) search results with their magazine count; tapping a row opens the magazines
 * of that theme.
 */
public class SearchTagAdapter extends BaseAdapter {
	private List<SearchTag> mTagList;
	private LayoutInflater inflater;
	private Activity mActivity;

	public SearchTagAdapter(Activity activity, List<SearchTag> tagList) {
		mActivity = activity;
		mTagList = tagList;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the list only; notifyDataSetChanged must still be called.
	 */
	public void setDataSetChanged(List<SearchTag> tagList) {
		// Only the reference changes; the previous list is neither copied nor cleared.
		mTagList = tagList;
	}

	@Override
	public int getCount() {
		return mTagList.size();
	}

	@Override
	public SearchTag getItem(int position) {
		return mTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when no recycled view is offered; the ViewHolder then saves
		// the view lookups on later binds.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_item, parent, false);
			vh.m_name = (TextView) convertView.findViewById(R.id.name);
			vh.m_count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Held in a final local, so the listener set on this bind opens the theme currently shown,
		// even after the row is reused.
		final String name = getItem(position).name;
		vh.m_name.setText(name);
		// The sums field is placed inside a fixed sentence; for example, sums 12 gives "已有12篇微杂志".
		vh.m_count.setText("已有" + getItem(position).sums + "篇微杂志");

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MorThemeActivity.class);
				intent.putExtra("theme", name);
				mActivity.startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView m_name;
		TextView m_count;
	}
}
