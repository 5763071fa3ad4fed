/*
 * Fills a list of rank rows in which each RankData item can hold a featured user block and a
 * ranking block, each shown or hidden on its own. getView inflates item_rank only for new rows,
 * initView looks up the child views into an ItemView holder and attaches three click listeners,
 * and showView binds the item on every call. The click handlers read what they need from view tags
 * set in showView: the SquareDaren on the avatar, the SquareRanking on the cover, and the author
 * uid on the author image. Tapping a user who is the logged-in user sends a message to
 * MainActivity's handler instead of opening a profile page.
 */
package com.bravilin.ui.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.RankData;
import com.lz.social.data.SquareDaren;
import com.lz.social.data.SquareRanking;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;

public class SquareRankAdapter extends ArrayAdapter<RankData> {

	// ImageLoader
	DisplayImageOptions options;
	ImageLoader imageLoader;

	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it only has
	 * meaning during that call.
	 */
	ItemView itemView = null;

	public SquareRankAdapter(Context context, ArrayList<RankData> objects) {
		// Resource id 0 is passed because getView inflates item_rank itself instead of using
		// ArrayAdapter's default view.
		super(context, 0, objects);
		// ImageLoader
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg)
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Images use the shared loader with disk caching only, since memory caching is off. They
		// are sampled down and decoded as RGB_565, and default_loadimg is shown while loading, for
		// an empty URI and on failure.
		imageLoader = ImageLoader.getInstance();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RankData data = getItem(position);
		// View lookups and listeners are set up only for a freshly inflated row; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_rank, null);
			initView(itemView, convertView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		showView(itemView, data, position);
		convertView.setTag(itemView);
		return convertView;
	}

	private void initView(ItemView itemView, View convertView) {

		OnClickListener icon_click = new OnClickListener() {
			public void onClick(View v) {
				// The avatar tag is set only when an item has a user block, so a tap on an avatar
				// with no tag does nothing.
				if (v != null && v.getTag() != null) {
					SquareDaren daren = (SquareDaren) v.getTag();
					// 跳转到用户信息页面
					if (!HttpUtil.getInstance().isUserLoginId(daren.uid)) {
						Bundle b = new Bundle();
						b.putString("userid", daren.uid);
						// Other users' profiles are opened through UserProfileHandler, with the
						// uid passed both in the bundle and as an argument.
						new UserProfileHandler(getContext(), b, daren.uid);
					} else {// 当前登录用户，通知主界面处理
						// Sends what 10 with arg1 5 to the main screen's handler, so
						// MainActivity.instance must already be set when this runs.
						Message msg = MainActivity.instance.getHandler()
								.obtainMessage(10);
						msg.arg1 = 5;
						MainActivity.instance.getHandler().sendMessage(msg);
					}
				}
			}
		};

		OnClickListener view_click = new OnClickListener() {
			public void onClick(View v) {
				if (v != null && v.getTag() != null) {
					// The tag is the SquareRanking set in showView; its nick, click, title and mid
					// go to WebpagePreview as extras.
					SquareRanking ranking = (SquareRanking) v.getTag();
					// 跳转到web
					Intent mIntent = new Intent(getContext(),
							WebpagePreview.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("nickName", ranking.nick);
					mBundle.putString("path", ranking.click);
					mBundle.putString("title", ranking.title);
					mBundle.putString("mid", ranking.mid);
					mIntent.putExtras(mBundle);
					// The transition that follows casts the adapter's context to Activity, so this
					// adapter must be built with an Activity.
					getContext().startActivity(mIntent);
					((Activity) getContext()).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		};

		OnClickListener bg_click = new OnClickListener() {
			public void onClick(View v) {

				// The tag is the author uid string set in showView. The logged-in user's own uid
				// goes to the main screen, and any other uid opens a profile.
				String userid = (String) v.getTag();
				if (HttpUtil.getInstance().isUserLoginId(userid)) {
					// 当前登录用户，通知主界面处理
					Message msg = MainActivity.instance.getHandler()
							.obtainMessage(10);
					msg.arg1 = 5;
					MainActivity.instance.getHandler().sendMessage(msg);
				} else {
					// 跳转到用户信息页面
					Bundle b = new Bundle();
					b.putString("userid", userid);
					new UserProfileHandler(getContext(), b, userid);
				}
			}
		};

		// Views named daren make up the user block, and the views ending in 1 make up the ranking
		// block.
		itemView.layout_daren = (RelativeLayout) convertView
				.findViewById(R.id.layout_daren);
		itemView.daren_icon = (CircularImage) convertView
				.findViewById(R.id.daren_icon);
		itemView.daren_nick = (TextView) convertView
				.findViewById(R.id.daren_nick);
		itemView.daren_signature = (TextView) convertView
				.findViewById(R.id.daren_signature);
		itemView.daren_icon.setOnClickListener(icon_click);

		itemView.layout1 = (RelativeLayout) convertView
				.findViewById(R.id.layout1);
		itemView.image_view1 = (ImageView) convertView
				.findViewById(R.id.image_view1);
		itemView.image_view1.setOnClickListener(view_click);
		itemView.author_bg1 = (ImageView) convertView
				.findViewById(R.id.author_bg1);
		itemView.author_bg1.setOnClickListener(bg_click);
		itemView.title_num1 = (TextView) convertView
				.findViewById(R.id.title_num1);
		itemView.title1 = (TextView) convertView.findViewById(R.id.title1);
		itemView.author_name1 = (TextView) convertView
				.findViewById(R.id.author_name1);
		itemView.liulan1 = (TextView) convertView.findViewById(R.id.liulan1);
		itemView.image_view_tag1 = (ImageView) convertView
				.findViewById(R.id.image_view_tag1);

	}

	/**
	 * Each block is set VISIBLE or GONE for every item, so a recycled row never keeps a block from
	 * the item it showed before.
	 */
	private void showView(ItemView itemView, RankData data, int position) {

		// 显示达人
		if (data.getDaren() != null) {
			itemView.layout_daren.setVisibility(View.VISIBLE);
			SquareDaren daren = data.getDaren();
			imageLoader.displayImage(daren.avatar, itemView.daren_icon, options);
			itemView.daren_nick.setText(daren.nick);

			if (StringUtils.isEmpty(daren.signature)) {
				// A fixed default line stands in for a missing or empty signature.
				itemView.daren_signature.setText("我很平凡，么有过人的天份，么有命运的恩宠，会有辉煌的未来木？");
			} else {
				itemView.daren_signature.setText(daren.signature);
			}

			// Read back by icon_click to open this user's profile.
			itemView.daren_icon.setTag(daren);
		} else {
			itemView.layout_daren.setVisibility(View.GONE);
		}

		// 排名
		if (data.getRanking() != null) {
			SquareRanking ranking = data.getRanking();

			itemView.layout1.setVisibility(View.VISIBLE);

			imageLoader.displayImage(ranking.cover, itemView.image_view1,
					options);
			imageLoader.displayImage(ranking.avatar, itemView.author_bg1,
					options);

			// Refreshed on each bind so that bg_click uses this row's author and not the author of
			// the item the row showed before.
			itemView.author_bg1.setTag(ranking.uid);

			// showText cuts titles to 18 characters plus an ellipsis.
			itemView.title1.setText(showText(ranking.title, 18));
			// Positions 0, 1 and 2 get the labels NO.1 to NO.3 with the tag image shown; position
			// 3 and later hide both.
			if (position <= 2) {
				if (position == 0) {
					setNumber(itemView.title_num1, "NO.1",
							itemView.image_view_tag1);
				}
				if (position == 1) {
					setNumber(itemView.title_num1, "NO.2",
							itemView.image_view_tag1);
				}
				if (position == 2) {
					setNumber(itemView.title_num1, "NO.3",
							itemView.image_view_tag1);
				}
			} else {
				setNumber(itemView.title_num1, null, itemView.image_view_tag1);
			}

			itemView.author_name1.setText(ranking.nick);
			itemView.liulan1.setText(ranking.browse + "人浏览");

			// Read back by view_click to build the web page extras.
			itemView.image_view1.setTag(ranking);
		} else {
			itemView.layout1.setVisibility(View.GONE);
		}

	}

	/**
	 * Null becomes an empty string. A 20-character title with textlength 18 returns its first 18
	 * characters plus "...", 21 characters in all, and a title of 18 or fewer characters comes
	 * back unchanged.
	 */
	private String showText(String content, int textlength) {
		if (content == null) {
			content = "";
		} else if (content.length() > textlength) {
			content = content.substring(0, textlength) + "...";
		}
		return content;
	}

	/**
	 * A null label hides both the number text and its tag image; any other label shows both and
	 * sets the text.
	 */
	private void setNumber(TextView title_num, String num,
			ImageView image_view_tag) {
		if (num != null) {
			title_num.setVisibility(View.VISIBLE);
			image_view_tag.setVisibility(View.VISIBLE);
			title_num.setText(num);
		} else {
			title_num.setVisibility(View.GONE);
			image_view_tag.setVisibility(View.GONE);
		}

	}

	/**
	 * 自定义控件集合
	 */
	private class ItemView {
		/**
		 * Views of the featured user block.
		 */
		RelativeLayout layout_daren;
		CircularImage daren_icon;
		TextView daren_nick;
		TextView daren_signature;

		/**
		 * Views of the ranking block.
		 */
		RelativeLayout layout1;
		ImageView image_view1;
		ImageView author_bg1;
		TextView title_num1;
		TextView title1;
		TextView author_name1;
		TextView liulan1;
		ImageView image_view_tag1;
	}

}
