/*
 * Builds a looping banner pager in which each position is mapped onto a fixed list of prepared
 * page views. The SquareMarquee entry at the same index fills that page with a cover image, title,
 * date, counts and author, and a tap on the cover opens WebpagePreview for that entry. destroyItem
 * never removes pages; instead instantiateItem detaches a view from any previous parent before
 * adding it again, so the same few views cycle through an unbounded range of positions. The widget
 * fields are rebound on each call and refer only to the page most recently built.
 */
package com.bravilin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.social.data.SquareMarquee;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.MainUtils;

import java.util.List;

public class SquareMarqueePageAdapter extends PagerAdapter {

    private Context context;
    private List<View> viewList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<SquareMarquee> marqueeDataList;
    private ImageView image_view;

    private TextView liulan;
    private TextView fl_id;
    private TextView pl_id;

    private TextView auther_name;
    private TextView date;
    private TextView title;

    public SquareMarqueePageAdapter(Context context, List<View> viewList, List<SquareMarquee> marqueeData) {
        this.context = context;
        this.viewList = viewList;
        marqueeDataList = marqueeData;


        imageLoader = ImageLoader.getInstance();
        // Shared by every cover load: the default_loadimg drawable appears for empty or failed
        // URLs, and results are cached in memory and on disk. RGB_565 stores two bytes per pixel
        // instead of four, and in-sample scaling decodes at a reduced size.
        options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.
                                default_loadimg).
                                      showImageOnFail(R.drawable.
                                                      default_loadimg).
                                        cacheInMemory(true).
                                        cacheOnDisk(true).
                                        imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                                        bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        // Reports an effectively endless page count so the pager can keep moving forward;
        // instantiateItem folds each position back onto viewList.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are reused across positions and detached in instantiateItem
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the pager position onto the view list, so with three views, position 7 gives 7 % 3
        // = 1. viewList must be non-empty, because a size of 0 makes this modulo throw
        // ArithmeticException.
        int new_pos = position % viewList.size();
        // Java's remainder keeps the sign of the dividend, so a negative position such as -1
        // yields -1, which is shifted to -1 + 3 = 2.
        if (new_pos < 0) {
            new_pos = new_pos + viewList.size();
        }
        final View view = viewList.get(new_pos);
        image_view = (ImageView)view.findViewById(R.id.image_view);

        liulan = (TextView)view.findViewById(R.id.liulan);
        fl_id = (TextView)view.findViewById(R.id.fl_id);
        pl_id = (TextView)view.findViewById(R.id.pl_id);
        auther_name = (TextView)view.findViewById(R.id.auther_name);
        date = (TextView)view.findViewById(R.id.date);
        title = (TextView)view.findViewById(R.id.title);


        // Makes the cover MainUtils.wWidth wide at a 16:9 ratio; multiplying before dividing
        // limits truncation, so a width of 1080 gives 9720 / 16 = 607.
        image_view.setLayoutParams(new RelativeLayout.LayoutParams(MainUtils.wWidth, MainUtils.wWidth * 9/16));

        // A view can have only one parent, and addView throws if it already has one; because
        // destroyItem leaves pages attached, a reused view must be removed first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);

        // If there is no data entry at this index, the page is shown with whatever its widgets
        // already hold.
        if (marqueeDataList == null || new_pos >= marqueeDataList.size()) {
            return view;
        }

        String url = marqueeDataList.get(new_pos).coverURL + ImageUtils.getHorizontalImageUrl();
        // The entry's values are copied into final locals so the click listener below captures
        // this entry at bind time.
        final String mid = marqueeDataList.get(new_pos).mid;
        final String titletx = marqueeDataList.get(new_pos).title;
        final String datetx = marqueeDataList.get(new_pos).date;
        int brow = marqueeDataList.get(new_pos).browse;
        final int browse = brow;
        final int like = marqueeDataList.get(new_pos).like;
        final int comment = marqueeDataList.get(new_pos).comment;
        final String nick = marqueeDataList.get(new_pos).nick;
        final String murl = marqueeDataList.get(new_pos).murl;

        imageLoader.displayImage(url, image_view, options);

        // The listener is replaced on each call, so a reused view opens the entry it now shows;
        // type 1 and an empty content string are sent as fixed extras.
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context,
                        WebpagePreview.class);
                Bundle bundle = new Bundle();
                bundle.putString("nickName", nick);
                bundle.putString("path",murl);
                bundle.putInt("type", 1);
                bundle.putString("title", titletx);
                bundle.putString("mid", mid);
                bundle.putString("content", "");
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        title.setText(titletx);
        date.setText(datetx);
        // Shows the browse count followed by "次浏览" (times viewed); the like and comment counts
        // appear as bare numbers.
        liulan.setText(browse + "次浏览");
        fl_id.setText(like + "");
        pl_id.setText(comment + "");
        auther_name.setText("作者:" + nick);

        return view;
    }
}
