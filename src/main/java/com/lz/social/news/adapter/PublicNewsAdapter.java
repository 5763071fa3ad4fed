/*
 * Binds BravilinMessage items to list rows in two layouts. Items whose type is "10" get a magazine
 * row with a cover image, and all others get a hyperlink row. getView inflates the row once and
 * caches its child views in an ItemView holder stored as the view's tag. On each bind it fills the
 * text, loads images through the shared ImageLoader, and attaches a click listener that opens the
 * item's click address in a preview or web-view activity.
 */
package com.lz.social.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.magazine.WebpagePreview;
import com.lz.social.data.BravilinMessage;
import com.bravilin.ui.activity.setting.SimpleWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.util.ArrayList;

public class PublicNewsAdapter extends ArrayAdapter<BravilinMessage> {
	/**
	 * Holder for one row's child views; hyperlink rows leave vmook_icon null.
	 */
	private class ItemView {
		TextView message_bravilin;
		TextView message_time;
		TextView message_txt;
		ImageView message_icon;
		ImageView vmook_icon;
		LinearLayout vmook_line;
	}
	/**
	 * Shared scratch reference, reassigned on every getView call; the listeners below capture
	 * item, not this field.
	 */
	ItemView itemView = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	public PublicNewsAdapter(Context context, ArrayList<BravilinMessage> array) {
		// Resource 0 is passed because getView always builds rows itself, and the given list
		// serves as the backing data.
		super(context, 0, array);
	}
	// Magazine and hyperlink items use different layouts, so recycled views must match the item type
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Returns 0 for magazine rows and 1 for the rest, matching the layout chosen in getView.
		// An item with a null type gets 1.
		return "10".equalsIgnoreCase(getItem(position).type) ? 0 : 1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BravilinMessage item = getItem(position);
		if (convertView == null) {
			itemView = new ItemView();
			if ("10".equalsIgnoreCase(item.type)) {
				convertView = getMagazineView(item,itemView);
			} else {
				convertView = getHyperlinkView(item, itemView);
			}
			if(convertView==null){
				return null;
			}
			// Rows are inflated without a parent, so layout params are set here before the list
			// measures them.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			convertView.setTag(itemView);
		} else {
			// A recycled row comes from an item of the same view type, so its holder has the
			// fields that the branch below uses.
			itemView = (ItemView) convertView.getTag();
		}
		itemView.message_bravilin.setText(item.nick);
		itemView.message_time.setText(item.post_time);
		itemView.message_txt.setText(item.description);
		// The avatar URL is kept as the image view's tag alongside the load request.
		itemView.message_icon.setTag(item.avatar);
		imageLoader.displayImage(item.avatar, itemView.message_icon);
		if ("10".equalsIgnoreCase(item.type)) {
			// Appends fixed image parameters that ask for a 100 by 100 cover thumbnail.
			imageLoader.displayImage(item.cover+"?imageView2/1/w/100/h/100", itemView.vmook_icon);
			// Listeners are set on every bind, replacing those of the row's previous item, so a
			// recycled row opens its current item.
			itemView.vmook_line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), WebpagePreview.class);
					Bundle bundle = new Bundle();
					bundle.putString("nickName", item.nick);
					// The preview gets the item's click address as path, type 1, an empty title
					// and content, and the mid value.
					bundle.putString("path", item.click);
					bundle.putInt("type", 1);
					bundle.putString("title", "");
					bundle.putString("mid", item.mid);
					bundle.putString("content", "");
					intent.putExtras(bundle);
					getContext().startActivity(intent);
					// Sets the slide-in transition after the activity is started.
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				}
			});
		} else {
			itemView.vmook_line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), SimpleWebView.class);
					Bundle bundle = new Bundle();
					bundle.putString("weburl", item.click);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				}
			});
		}
		return convertView;
	}
	/**
	 * Inflates the magazine layout and fills every holder field, including the cover image.
	 */
	private View getMagazineView(BravilinMessage item,ItemView itemView) {
		View convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.bravilin_message_vmook, null);
		itemView.message_bravilin = (TextView) convertView
				.findViewById(R.id.message_bravilin);
		itemView.message_time = (TextView) convertView
				.findViewById(R.id.message_time);
		itemView.message_txt = (TextView) convertView
				.findViewById(R.id.message_txt);
		itemView.message_icon = (ImageView)convertView
				.findViewById(R.id.message_icon);
		itemView.vmook_icon = (ImageView)convertView
				.findViewById(R.id.vmook_icon);
		itemView.vmook_line = (LinearLayout) convertView
				.findViewById(R.id.vmook_line);
		return convertView;
	}
	/**
	 * Works like getMagazineView but uses the text layout, which has no cover view to look up.
	 */
	private View getHyperlinkView(BravilinMessage item,ItemView itemView) {
		View convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.bravilin_message_text, null);
		itemView.message_bravilin = (TextView) convertView
				.findViewById(R.id.message_bravilin);
		itemView.message_time = (TextView) convertView
				.findViewById(R.id.message_time);
		itemView.message_txt = (TextView) convertView
				.findViewById(R.id.message_txt);
		itemView.message_icon = (ImageView)convertView
				.findViewById(R.id.message_icon);
		itemView.vmook_line = (LinearLayout) convertView
				.findViewById(R.id.vmook_line);
		return convertView;
	}
}
