/*
 * Renders a feed in which each row shows a magazine cover with title, date and counts, the item's
 * activity name, and the user who posted it. Row and cover sizes come from the screen width passed
 * in, with covers kept at 16:9. A tap on the cover opens WebpagePreview with the item's link. A
 * tap on the activity name opens HuoDongDetailActivity with the item's aid. A tap on the avatar
 * goes through gotoUserHome, which skips the current user's own id held in ownid.
 */
package com.bravilin.ui.adapter.dynamic;

import android.app.Activity;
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
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import com.bravilin.data.vo.DynamicHuodong;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;

import java.util.ArrayList;

public class HuodongAdapter extends ArrayAdapter<DynamicHuodong> {
    /**
     * Holds the row currently being bound; it is reassigned at the start of every getView call.
     */
    ItemView itemView = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    int screenWidth;
    String ownid;

	public HuodongAdapter(Context context,
			ArrayList<DynamicHuodong> array, int screenWidth, String ownidValue) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default view.
		super(context, 0, array);
		this.screenWidth = screenWidth;
        this.ownid = ownidValue;
	}

	private class ItemView {
        RoundAngleImageView image_view;

        TextView trends_name_tv;
        TextView titletx;
		TextView datetx;
		TextView liulan;
		TextView fl_id;
        TextView pl_id;

        TextView author_name;
        TextView share_date;
        CircularImage author_imageview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final DynamicHuodong item = getItem(position);
    	if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_huodong_unit, null);
            // Row height is the 16:9 height of the full screen width plus 70dp; for example,
            // screenWidth 1080 gives 607 plus the converted 70dp.
            convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth * 9/16 + (int)AppUtil.dip2px(getContext(), 70f)));
            itemView.image_view = (RoundAngleImageView) convertView.findViewById(R.id.trends_image_view);
            itemView.trends_name_tv = (TextView)convertView.findViewById(R.id.trends_name_tv);
            itemView.titletx = (TextView) convertView.findViewById(R.id.trends_title);
            itemView.datetx = (TextView) convertView.findViewById(R.id.trends_date);
            itemView.liulan = (TextView) convertView.findViewById(R.id.trends_liulan);
            itemView.fl_id = (TextView) convertView.findViewById(R.id.trends_fl_id);
            itemView.pl_id = (TextView) convertView.findViewById(R.id.trends_pl_id);
            itemView.author_name = (TextView)convertView.findViewById(R.id.trends_auther_nick);
            itemView.share_date = (TextView) convertView.findViewById(R.id.trends_time_tv);
            itemView.author_imageview = (CircularImage) convertView.findViewById(R.id.trends_auther_icon);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        // Leaves a 5dp margin on each side. If dip2px(5) returns 15, a 1080 screen gives a width
        // of 1050 and a height of 1050 * 9 / 16 = 590.
        int image_viewWidth = screenWidth - (int)(AppUtil.dip2px(getContext(), 5f) * 2);
        itemView.image_view.setLayoutParams(new RelativeLayout.LayoutParams(image_viewWidth, image_viewWidth * 9/16));
        // The tag is set on every bind so a recycled cover view carries the current item's URL.
        itemView.image_view.setTag(item.cover);
        // The cover URL gets imageView2 width and height parameters equal to the view's size.
        imageLoader.displayImage(item.cover + "?imageView2/1/w/" + image_viewWidth + "/h/" + image_viewWidth * 9/16, itemView.image_view);
        itemView.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebpagePreview.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path",item.click);
                    bundle.putString("title", item.title);
                    bundle.putString("mid", item.mid);
                    intent.putExtras(bundle);
                    // The transition call after this casts getContext() to Activity, so the
                    // adapter must be built with an Activity context, or a ClassCastException is
                    // thrown.
                    getContext().startActivity(intent);
                    ((Activity)getContext()).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
        });

        itemView.trends_name_tv.setText(item.activity);
        itemView.trends_name_tv.setTag(item.aid);
        // Tapping the activity name passes the item's aid to HuoDongDetailActivity under the
        // "activityid" extra.
        itemView.trends_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoActivityHome(item.aid);
            }
        });
        itemView.share_date.setText(item.share_date);

        // The avatar is tagged with the poster's uid and requested at 100 by 100.
        itemView.author_imageview.setTag(item.uid);
        imageLoader.displayImage(item.avatar + "?imageView2/1/w/100/h/100", itemView.author_imageview);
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
		// Shows the browse count followed by "人浏览" (people viewed); like and comment counts appear
		// as bare numbers.
		itemView.liulan.setText(item.browse + "人浏览");
		itemView.fl_id.setText(item.like + "");
		itemView.pl_id.setText(item.comment + "");

        return convertView;
    }

    private void gotoActivityHome(final String activityid) {
        // Builds an explicit intent for HuoDongDetailActivity carrying only the id.
        Intent intent = new Intent();
        intent.setClass(getContext(), HuoDongDetailActivity.class);
        intent.putExtra("activityid", activityid);
        getContext().startActivity(intent);
    }

    //跳转到用户首页
    private void gotoUserHome(final String tempUid) {

        // A null or empty id shows a short "无法获取用户ID" (cannot get user id) toast instead of
        // opening a profile.
        if (tempUid == null || tempUid.isEmpty()) {
            Toast toast = Toast.makeText(getContext(), "无法获取用户ID", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Tapping one's own avatar does nothing; ownid must be non-null, since equals is called on
        // it.
        if (ownid.equals(tempUid)) {
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userid", tempUid);
            new UserProfileHandler(getContext(), bundle, tempUid);
        }
    }
}
