/*
 * Renders a friends' feed in which each row shows the friend who acted, whether they published or
 * shared a magazine, its cover, title, date and counts, and for shares the original author. Row
 * and cover sizes come from the screen width passed in, with covers kept at 16:9. Tapping the
 * cover opens WebpagePreview with the item's link. Tapping either avatar goes through
 * gotoUserHome, which ignores the current user's own id held in ownid.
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
import com.bravilin.data.vo.DynamicFriend;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;

import java.util.ArrayList;

public class FriendsAdapter extends ArrayAdapter<DynamicFriend> {
    /**
     * Holds the row currently being bound; it is reassigned at the start of every getView call.
     */
    ItemView itemView = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    int screenWidth;
    String ownid;

    /**
     * screenWidth is used as a pixel size for all row and image layout; ownidValue is compared
     * with tapped user ids.
     */
    public FriendsAdapter(Context context,
			ArrayList<DynamicFriend> array, int screenWidth, String ownidValue) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default view.
		super(context, 0, array);
		this.screenWidth = screenWidth;
        this.ownid = ownidValue;
	}

	private class ItemView {
        RoundAngleImageView image_view;

        CircularImage focus_ImageView;
        TextView focus_nick;

		TextView content_tv;//发布了杂志、分享了杂志

        RelativeLayout author_share_info;
        CircularImage author_imageview;
        TextView author_name;

        TextView share_date;

		TextView titletx;
		TextView datetx;
		TextView liulan;
		TextView fl_id;
        TextView pl_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final DynamicFriend item = getItem(position);
    	if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_friends_unit, null);
            // Row height is the 16:9 height of the full screen width plus 70dp; for example,
            // screenWidth 1080 gives 607 plus the converted 70dp.
            convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth * 9/16 + (int)AppUtil.dip2px(getContext(), 70f)));
            itemView.image_view = (RoundAngleImageView) convertView.findViewById(R.id.image_view);

            itemView.focus_ImageView = (CircularImage) convertView.findViewById(R.id.dynamic_author_icon);
            itemView.focus_ImageView.setTag(item.focus.uid);
            itemView.focus_nick = (TextView) convertView.findViewById(R.id.dynamic_author_tv);
            itemView.content_tv = (TextView)convertView.findViewById(R.id.dynamic_content_tv);
            itemView.share_date = (TextView)convertView.findViewById(R.id.dynamic_time_tv);

            itemView.titletx = (TextView) convertView.findViewById(R.id.title);
            itemView.datetx = (TextView) convertView.findViewById(R.id.date);
            itemView.liulan = (TextView) convertView.findViewById(R.id.liulan);
            itemView.fl_id = (TextView) convertView.findViewById(R.id.fl_id);
            itemView.pl_id = (TextView) convertView.findViewById(R.id.pl_id);
            itemView.author_imageview = (CircularImage) convertView.findViewById(R.id.auther_icon);
            itemView.author_imageview.setTag(item.author.uid);
            itemView.author_name = (TextView)convertView.findViewById(R.id.auther_nick);
            itemView.author_share_info = (RelativeLayout)convertView.findViewById(R.id.author_share_info);

            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        // Leaves a 5dp margin on each side. If dip2px(5) returns 15, a 1080 screen gives a width
        // of 1050 and a height of 1050 * 9 / 16 = 590. The int cast applies after doubling, so any
        // fraction is kept until then.
        int image_viewWidth = screenWidth - (int)(AppUtil.dip2px(getContext(), 5f) * 2);
        itemView.image_view.setLayoutParams(new RelativeLayout.LayoutParams(image_viewWidth, image_viewWidth * 9/16));
        // The same width and height are appended to the cover URL as imageView2 parameters, so the
        // requested size matches the view.
        imageLoader.displayImage(item.cover + "?imageView2/1/w/"+ image_viewWidth + "/h/" + image_viewWidth * 9/16, itemView.image_view);
        itemView.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebpagePreview.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.click);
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

        // Avatars are requested at 100 by 100 through the same URL parameters.
        imageLoader.displayImage(item.focus.avatar + "?imageView2/1/w/100/h/100", itemView.focus_ImageView);

        itemView.focus_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoUserHome(item.focus.uid);
            }
        });

        // Re-tagged on every bind, because the tag set at inflation belongs to whichever item
        // first created this row.
        itemView.focus_ImageView.setTag(item.focus.uid);
        itemView.focus_nick.setText(item.focus.nick);

        // Type "10" marks a publish and hides the author block; "20" marks a share and fills in
        // the original author's avatar, name and tap handler. Any other type changes neither, so a
        // recycled row keeps what it showed before.
        if ("10".equalsIgnoreCase(item.type)) {
            itemView.content_tv.setText("发布了一篇微杂志");
            itemView.author_share_info.setVisibility(View.GONE);
        } else if ("20".equalsIgnoreCase(item.type)) {
            itemView.content_tv.setText("分享了一篇微杂志");
            itemView.author_share_info.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.author.avatar + "?imageView2/1/w/100/h/100", itemView.author_imageview);
            itemView.author_name.setText(item.author.nick);
            itemView.author_imageview.setTag(item.author.uid);
            itemView.author_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoUserHome(item.author.uid);
                }
            });
        }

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
