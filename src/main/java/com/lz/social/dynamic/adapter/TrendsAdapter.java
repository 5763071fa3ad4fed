/*
 * Binds each DynamicTrends entry to a reusable list row. The row shows a cover image, an activity
 * name, the sharing user's avatar and nick, and the title, date and view, like and comment counts.
 * getView inflates a row and caches its child views in ItemView only when no recycled view is
 * given, then rebinds every field on each call. The cover opens WebpagePreview, the activity name
 * opens HuoDongDetailActivity through gotoActivityHome, and the avatar goes through gotoUserHome.
 * gotoUserHome picks the viewer's own centre or a profile handler by comparing the uid with ownid.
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

import com.lz.imageview.AppUtil;
import com.lz.magazine.WebpagePreview;
import com.lz.social.data.DynamicTrends;
import com.lz.social.dynamic.TrendsActivity;
import com.lz.social.mine.MyCenterActivity;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.handler.UserProfileHandler;
import com.lz.social.square.ui.HuoDongDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.util.ArrayList;

public class TrendsAdapter extends ArrayAdapter<DynamicTrends> {
	/**
	 * Set to the current row's holder on every getView call, so it only has meaning within that
	 * call.
	 */
	ItemView itemView = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Width in pixels from which the row size and the cover size are both derived.
	 */
	int screenWidth;
	/**
	 * The viewer's uid; gotoUserHome calls equals on it, so it must not be null.
	 */
	String ownid;

	public TrendsAdapter(Context context, ArrayList<DynamicTrends> array,
			int screenWidth, String uid) {
		// Layout id 0 is passed because rows come from getView's own inflation of
		// dynamic_trends_unit.
		super(context, 0, array);
		this.screenWidth = screenWidth;
		this.ownid = uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynamicTrends item = getItem(position);
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.dynamic_trends_unit, null);
			// Height is the 16:9 cover height plus 70dp for the text; a screenWidth of 720 gives
			// 405 px plus 70dp.
			convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth,
					screenWidth * 9 / 16
							+ (int) AppUtil.dip2px(getContext(), 70)));
			itemView.image_view = (RoundAngleImageView) convertView
					.findViewById(R.id.trends_image_view);
			itemView.trends_name_tv = (TextView) convertView
					.findViewById(R.id.trends_name_tv);
			itemView.titletx = (TextView) convertView
					.findViewById(R.id.trends_title);
			itemView.datetx = (TextView) convertView
					.findViewById(R.id.trends_date);
			itemView.liulan = (TextView) convertView
					.findViewById(R.id.trends_liulan);
			itemView.fl_id = (TextView) convertView
					.findViewById(R.id.trends_fl_id);
			itemView.pl_id = (TextView) convertView
					.findViewById(R.id.trends_pl_id);

			itemView.author_name = (TextView) convertView
					.findViewById(R.id.trends_auther_nick);
			itemView.share_date = (TextView) convertView
					.findViewById(R.id.trends_time_tv);
			itemView.author_imageview = (CircularImage) convertView
					.findViewById(R.id.trends_auther_icon);

			// The holder rides on the row's tag, so a recycled row reuses the views already looked
			// up, in the else branch.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		// The cover width keeps a 5dp margin on both sides; at density 2 with a screenWidth of 720
		// this is 700 px, and the height 700*9/16 = 393 after integer division.
		int image_viewWidth = screenWidth
				- (int) (AppUtil.dip2px(getContext(), 5) * 2);
		itemView.image_view.setLayoutParams(new RelativeLayout.LayoutParams(
				image_viewWidth, image_viewWidth * 9 / 16));
		itemView.image_view.setTag(item.cover);
		// Width and height are appended to the cover URL so the image is requested at the view's
		// size.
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
				// Clicks need the Context to be a TrendsActivity, because it is cast to call
				// overridePendingTransition.
				getContext().startActivity(intent);
				((TrendsActivity) getContext()).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		itemView.trends_name_tv.setText(item.activity);
		// The aid is both tagged on the view and captured by the listener; the listener reads the
		// captured item, not the tag.
		itemView.trends_name_tv.setTag(item.aid);
		itemView.trends_name_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoActivityHome(item.aid);
			}
		});
		itemView.share_date.setText(item.share_date);
		itemView.author_imageview.setTag(item.uid);
		imageLoader.displayImage(item.avatar + "?imageView2/1/w/100/h/100",
				itemView.author_imageview);

		itemView.author_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				gotoUserHome(item.uid);

			}
		});

		itemView.author_name.setText(item.nick);
		itemView.share_date.setText(item.share_date);

		itemView.titletx.setText(item.title);
		itemView.datetx.setText(item.date);
		// A label is appended to the browse count, and "" + turns the like and comment counts into
		// text.
		itemView.liulan.setText(item.browse + "人浏览");
		itemView.fl_id.setText("" + item.like);
		itemView.pl_id.setText("" + item.comment);

		return convertView;
	}

	private void gotoActivityHome(String activityid) {

		Intent intent = new Intent();
		intent.setClass(getContext(), HuoDongDetailActivity.class);
		// The activity id goes into the "activityid" extra; a null aid is passed through
		// unchanged.
		intent.putExtra("activityid", activityid);
		getContext().startActivity(intent);
	}

	private void gotoUserHome(String tempUid) {

		// No null or empty check is made here, so a null tempUid fails the equals test and reaches
		// UserProfileHandler as is.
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
	}

	/**
	 * Cached child views of one trends row; there are no fields for a second user or a share
	 * block, because each row shows a single user.
	 */
	private class ItemView {
		RoundAngleImageView image_view;
		TextView trends_name_tv;
		TextView share_date;

		TextView datetx;
		TextView titletx;
		TextView liulan;
		TextView fl_id;
		TextView pl_id;

		CircularImage author_imageview;
		TextView author_name;
	}
}
