/*
 * Shows a looping banner of articles in a ViewPager. getCount reports Integer.MAX_VALUE, and each
 * position is reduced modulo views.size() to pick a reused page view and its SquareMarquee.
 * instantiateItem attaches that view and fills in the image, title, date, counts and author. It
 * also sets a tap handler that opens WebpagePreview with the article's data, and destroyItem
 * removes the same view. Images load through ImageLoader, whose callback finds the target
 * ImageView in the ViewPager by its URL tag.
 */
package com.lz.social.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.SquareMarquee;
import com.bravilin.R;
import com.bravilin.network.ImageLoader;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.ImageUtils;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {

	/**
	 * Indexed by the same reduced position as views, so it needs at least views.size() entries.
	 */
	ArrayList<SquareMarquee> squareMarqueeArray;
	private ArrayList<View> views;
	Context context;

	/**
	 * These widget fields are reassigned on every instantiateItem call and only point at the most
	 * recently built page.
	 */
	ImageView image_view;// 图片
	TextView liulan;// 浏览次数
	TextView fl_id;// 点赞数
	TextView pl_id;// 评论数
	TextView title; // 标题
	TextView date; // 日期
	TextView auther_name; // 作者
	ImageLoader asyncImageLoader;

	int screenWidth, screenHeight;

	ViewPager viewpager;// 图片滚动控件

	public MyPagerAdapter(ViewPager viewpager, Context context,
			ArrayList<View> views,
			ArrayList<SquareMarquee> squareMarqueeArray, int screenWidth,
			int screenHeight) {
		this.views = views;
		this.context = context;
		this.squareMarqueeArray = squareMarqueeArray;

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		asyncImageLoader = new ImageLoader();
		this.viewpager = viewpager;
	}

	@Override
	public int getCount() {
		// The huge count makes paging look endless; with 3 views, position 7 maps to 7 % 3 = 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// views must be non-empty, since position % 0 throws ArithmeticException.
		position %= views.size();
		View view = views.get(position);
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		position %= views.size();
		View view = views.get(position);
		// With few views, neighbouring positions map to the same view, which may still be
		// attached; detaching first avoids addView failing on a child that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		((ViewPager) container).addView(view);

		image_view = (ImageView) view.findViewById(R.id.image_view);

		liulan = (TextView) view.findViewById(R.id.liulan);
		fl_id = (TextView) view.findViewById(R.id.fl_id);
		pl_id = (TextView) view.findViewById(R.id.pl_id);
		auther_name = (TextView) view.findViewById(R.id.auther_name);
		date = (TextView) view.findViewById(R.id.date);
		title = (TextView) view.findViewById(R.id.title);

		String url = squareMarqueeArray.get(position).coverURL
				+ ImageUtils.getHorizontalImageUrl();
		final String mid = squareMarqueeArray.get(position).mid; // 文章id
		final String titletx = squareMarqueeArray.get(position).title; // 标题
		String datetx = squareMarqueeArray.get(position).date; // 日期
		int browse = squareMarqueeArray.get(position).browse;
		int like = squareMarqueeArray.get(position).like;
		int comment = squareMarqueeArray.get(position).comment;
		String avatarURL = squareMarqueeArray.get(position).avatarURL;
		final String nick = squareMarqueeArray.get(position).nick;
		final String murl = squareMarqueeArray.get(position).murl;

		// The image height is 9/16 of the screen width with integer division; a 1080-pixel width
		// gives 9720 / 16 = 607.
		ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9
				/ 16);
		image_view.setLayoutParams(lp);

		// The URL tag lets the async callback find this ImageView later. If no view carries that
		// URL anymore, findViewWithTag returns null and nothing is drawn.
		image_view.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable(context, url,
				new ImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) viewpager
								.findViewWithTag(imageUrl); // 跟前边添加的tag值对应
						Log.i("test",
								"Drawable cachedImage = asyncImageLoader.loadDrawable( )-->"); // 根据imageUrl在ViewPager中查找相应的imageView
						if (imageViewByTag != null && imageDrawable != null)
							imageViewByTag.setImageDrawable(imageDrawable);
					}
				});
		// A cached drawable is shown at once; otherwise the placeholder stays until the callback
		// sets the loaded image.
		if (cachedImage == null) {
			image_view.setImageResource(R.drawable.default_loadimg);
		} else {
			image_view.setImageDrawable(cachedImage);
		}

		image_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, WebpagePreview.class);
				Bundle bundle = new Bundle();
				bundle.putString("nickName", nick); // 昵称
				bundle.putString("path", murl); // 连接地址
				bundle.putInt("type", 1); // 判断文章进入类型 1：广场的文章
				bundle.putString("title", titletx); // 标题
				bundle.putString("mid", mid); // id
				bundle.putString("content", ""); // 内容 为空
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		title.setText(titletx);
		date.setText(datetx);
		liulan.setText(browse + "次浏览");
		fl_id.setText("" + like);
		pl_id.setText("" + comment);
		auther_name.setText("作者:" + nick);

		// Returns the page view itself, which isViewFromObject matches by identity.
		return views.get(position);
	}
}
