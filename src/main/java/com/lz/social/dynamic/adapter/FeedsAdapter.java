/*
 * Binds each DynamicFeeds entry to a reusable list row. The row shows a cover image, the acting
 * user, an action label, and the post's title, date and view, like and comment counts. getView
 * inflates a row only when it gets no recycled view, stores the row's child views in an ItemView
 * holder tagged on the row, and then rebinds every field for the current item. Tapping the cover
 * opens WebpagePreview with the item's click path, title and mid. Tapping an avatar goes through
 * gotoUserHome, which picks the viewer's own centre or a profile handler by comparing the uid with
 * ownid.
 */
package com.lz.social.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.imageview.AppUtil;
import com.lz.magazine.WebpagePreview;
import com.lz.social.data.DynamicFeeds;
import com.lz.social.dynamic.FeedsActivity;
import com.lz.social.mine.MyCenterActivity;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.util.ArrayList;

public class FeedsAdapter extends ArrayAdapter<DynamicFeeds> {
	/**
	 * Holds the holder of whichever row getView handled last; each call overwrites it, so it only
	 * has meaning inside a single getView.
	 */
	ItemView itemView = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Width in pixels that sets both the row width and the cover size.
	 */
	int screenWidth;
	/**
	 * The viewer's uid; gotoUserHome calls equals on it, so it must be non-null.
	 */
	String ownid;

	public FeedsAdapter(Context context, ArrayList<DynamicFeeds> array,
			int screenWidth, String uid) {
		// Resource id 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's default row view.
		super(context, 0, array);
		this.screenWidth = screenWidth;
		this.ownid = uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynamicFeeds item = getItem(position);
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.dynamic_attention_unit, null);
			// Row height is the 16:9 cover height plus 70dp for the text below it; a screenWidth
			// of 1080 gives 1080*9/16 = 607 px plus 70dp.
			convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth,
					screenWidth * 9 / 16
							+ (int) AppUtil.dip2px(getContext(), 70)));
			itemView.image_view = (RoundAngleImageView) convertView
					.findViewById(R.id.image_view);
			itemView.focus_ImageView = (CircularImage) convertView
					.findViewById(R.id.dynamic_author_icon);
			// This tag is set again on every bind below, so a recycled row does not keep the first
			// item's uid.
			itemView.focus_ImageView.setTag(item.focus.uid);// 最新活动用户TAG
			itemView.focus_nick = (TextView) convertView
					.findViewById(R.id.dynamic_author_tv);
			itemView.content_tv = (TextView) convertView
					.findViewById(R.id.dynamic_content_tv);
			itemView.share_date = (TextView) convertView
					.findViewById(R.id.dynamic_time_tv);

			itemView.titletx = (TextView) convertView.findViewById(R.id.title);
			itemView.datetx = (TextView) convertView.findViewById(R.id.date);
			itemView.liulan = (TextView) convertView.findViewById(R.id.liulan);
			itemView.fl_id = (TextView) convertView.findViewById(R.id.fl_id);
			itemView.pl_id = (TextView) convertView.findViewById(R.id.pl_id);
			itemView.author_imageview = (CircularImage) convertView
					.findViewById(R.id.auther_icon);
			itemView.author_imageview.setTag(item.author.uid);
			itemView.author_name = (TextView) convertView
					.findViewById(R.id.auther_nick);

			itemView.author_share_info = (RelativeLayout) convertView
					.findViewById(R.id.author_share_info);

			// Tagging the row with its holder lets the else branch skip the findViewById lookups
			// when the ListView recycles the row.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		// The cover width leaves a 5dp margin on each side; at density 3 this is 1080 − 30 = 1050
		// px, and the 16:9 height 1050*9/16 truncates to 590.
		int image_viewWidth = screenWidth
				- (int) (AppUtil.dip2px(getContext(), 5) * 2);
		itemView.image_view.setLayoutParams(new RelativeLayout.LayoutParams(
				image_viewWidth, image_viewWidth * 9 / 16));

		// The requested image size is appended to the cover URL as a path-style query, so the
		// fetched image fits the view: /w/1050/h/590 in the example above.
		imageLoader.displayImage(
				item.cover + "?imageView2/1/w/" + image_viewWidth + "/h/"
						+ image_viewWidth * 9 / 16, itemView.image_view);
		itemView.image_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", item.click);
				bundle.putString("title", item.title);
				bundle.putString("mid", item.mid);
				intent.putExtras(bundle);
				// The cast requires the adapter's Context to be a FeedsActivity; any other Context
				// throws ClassCastException when the cover is clicked.
				getContext().startActivity(intent);
				((FeedsActivity) getContext()).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		// 最新活动用户
		imageLoader.displayImage(item.focus.avatar + "?imageView2/1/w/100/h/100",
				itemView.focus_ImageView);
		itemView.focus_ImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoUserHome(item.focus.uid);
			}
		});
		itemView.focus_ImageView.setTag(item.focus.uid);
		itemView.focus_nick.setText(item.focus.nick);
		// Type "10" hides the shared-author block and "20" shows and fills it; any other type
		// changes neither the label nor that block, so both keep what the recycled row last
		// showed.
		if ("10".equalsIgnoreCase(item.type)) {
			itemView.content_tv.setText("发布了一篇微杂志");
			itemView.author_share_info.setVisibility(View.GONE);
		} else if ("20".equalsIgnoreCase(item.type)) {
			itemView.content_tv.setText("分享了一篇微杂志");
			itemView.author_share_info.setVisibility(View.VISIBLE);
			imageLoader.displayImage(
					item.author.avatar + "?imageView2/1/w/100/h/100",
					itemView.author_imageview);
			itemView.author_name.setText(item.author.nick);
			itemView.author_imageview.setTag(item.author.uid);
			itemView.author_imageview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					gotoUserHome(item.author.uid);
				}
			});
		}
		itemView.share_date.setText(item.share_date);

		itemView.titletx.setText(item.title);
		itemView.datetx.setText(item.date);
		itemView.liulan.setText(item.browse + "人浏览");
		// Concatenating with "" passes the counts to setText as text.
		itemView.fl_id.setText("" + item.like);
		itemView.pl_id.setText("" + item.comment);

		return convertView;
	}

	private void gotoUserHome(String tempUid) {
		// A null or empty uid shows a short toast instead of navigating.
		if (tempUid != null && !tempUid.isEmpty()) {
			// The viewer's own uid opens MyCenterActivity; any other uid goes to
			// UserProfileHandler, built with a bundle that carries the same uid.
			if (ownid.equals(tempUid)) {

				Intent gintent = new Intent();
				gintent.setClass(getContext(), MyCenterActivity.class);
				gintent.putExtra("userid", tempUid);
				getContext().startActivity(gintent);

			} else {

				Bundle bundle = new Bundle();
				bundle.putString("userid", tempUid);

				new UserProfileHandler(getContext(), bundle, tempUid);

			}
		} else {
			Toast toast = Toast.makeText(getContext(), "无法获取用户ID", 0);
			toast.show();
		}

	}

	/**
	 * Cached child views of one row, stored as that row's tag so a recycled row can skip the
	 * lookups.
	 */
	private class ItemView {
		RoundAngleImageView image_view;
		CircularImage focus_ImageView;
		TextView focus_nick;
		TextView content_tv;
		TextView share_date;

		TextView datetx;
		TextView titletx;
		TextView liulan;
		TextView fl_id;
		TextView pl_id;

		CircularImage author_imageview;
		TextView author_name;
		RelativeLayout author_share_info;
	}
}
