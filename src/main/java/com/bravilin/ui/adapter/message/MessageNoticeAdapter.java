/*
 * Binds the message screen's notice list to a ListView, building one row per MessageNoticeModel
 * from the list the caller passes in. getView picks one of two layouts from the notice type. Type
 * "10" rows add a cover image, and taps on their content or cover open WebpagePreview; other rows
 * pass their click link to the system. In both layouts, tapping the nickname or avatar opens a
 * user profile unless the id belongs to the logged-in user. The adapter keeps the caller's list
 * reference, so the next layout pass shows whatever that list, or the one given to setDataChanged,
 * holds.
 */
package com.bravilin.ui.adapter.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lz.ezshare.AnimCommon;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import com.bravilin.data.message.MessageNoticeModel;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.message.MessageActivity;
import com.bravilin.util.FormatDataUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;

public class MessageNoticeAdapter extends BaseAdapter {
    /**
     * Serves as both the inflater's context and the launcher for the profile and preview screens
     * opened from row taps.
     */
    private MessageActivity activity;
    private LayoutInflater mInflater;
    ImageLoader imageLoader;
    ArrayList<MessageNoticeModel> list;

    /**
     * Stores the list by reference without copying it. The inflater comes from the activity, so
     * rows are inflated with that activity's theme.
     */
    public MessageNoticeAdapter(MessageActivity context,
                                ArrayList<MessageNoticeModel> list) {
        activity = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only swaps the reference. The ListView re-reads getCount and getView after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setDataChanged(ArrayList<MessageNoticeModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay the same when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A fresh holder and a freshly inflated row are made on every call, and the holder is
        // never set as a tag. Each row therefore gets its own listeners bound to this position's
        // model.
        ViewHolderDynamic holderDynamic = new ViewHolderDynamic();

        // getItem returns Object, so the cast relies on the list holding only MessageNoticeModel
        // entries.
        final MessageNoticeModel model = (MessageNoticeModel) getItem(position);
        // type "10" notices open an in-app preview; others open their link externally
        if (model.type.equals("10")) {
            convertView = mInflater.inflate(
                    R.layout.message_notice_dynamic_item2, parent, false);
            holderDynamic.m_avatar = (CircularImage) convertView
                    .findViewById(R.id.avatar);
            holderDynamic.m_title = (TextView) convertView
                    .findViewById(R.id.title);
            holderDynamic.m_content = (TextView) convertView
                    .findViewById(R.id.content);
            holderDynamic.m_date = (TextView) convertView.findViewById(R.id.date);
            holderDynamic.m_content_avatar = (CircularImage) convertView
                    .findViewById(R.id.content_avatar);
            holderDynamic.m_title.setText(model.nick);
            holderDynamic.m_content.setText(model.desc);
            holderDynamic.m_date.setText(FormatDataUtils
                    .timeFormatByStr("yyyy-MM-dd HH:mm:ss", model.post_time));
            imageLoader.displayImage(model.avatar, holderDynamic.m_avatar);
            imageLoader.displayImage(model.cover, holderDynamic.m_content_avatar);
            // Copied into a final local so the anonymous listeners below can capture the user id.
            final String dyuid = model.userid;

            // The title and avatar listeners do the same thing. A profile opens only when
            // isUserLoginId returns false for this id. The handler is built and not kept, so all
            // of its work starts from its constructor.
            holderDynamic.m_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!HttpUtil.getInstance().isUserLoginId(dyuid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", dyuid);
                        new UserProfileHandler(MessageNoticeAdapter.this.activity,
                                bundle, dyuid);
                    }
                }
            });
            holderDynamic.m_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!HttpUtil.getInstance().isUserLoginId(dyuid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", dyuid);
                        new UserProfileHandler(MessageNoticeAdapter.this.activity,
                                bundle, dyuid);
                    }

                }
            });
            // The cover and content listeners put identical extras into the Intent: the click link
            // as "path", the notice mid, and a fixed "from" value. Both then set the same slide-in
            // transition after starting the preview.
            holderDynamic.m_content_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebpagePreview.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", model.click);
                    bundle.putString("mid", model.mid);
                    bundle.putString("from", "4");
                    intent.putExtras(bundle);
                    // 启动活动
                    activity.startActivity(intent);
                    AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            holderDynamic.m_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebpagePreview.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", model.click);
                    bundle.putString("mid", model.mid);
                    bundle.putString("from", "4");
                    intent.putExtras(bundle);
                    // 启动活动
                    activity.startActivity(intent);
                    AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        } else {
            // This layout has no content_avatar view, so m_content_avatar stays null in this
            // branch and is never touched.
            convertView = mInflater.inflate(
                    R.layout.message_notice_dynamic_item1, parent, false);
            holderDynamic.m_avatar = (CircularImage) convertView
                    .findViewById(R.id.avatar);
            holderDynamic.m_title = (TextView) convertView
                    .findViewById(R.id.title);
            holderDynamic.m_content = (TextView) convertView
                    .findViewById(R.id.content);
            holderDynamic.m_date = (TextView) convertView.findViewById(R.id.date);
            holderDynamic.m_title.setText(model.nick);
            holderDynamic.m_content.setText(model.desc);
            holderDynamic.m_date.setText(FormatDataUtils
                    .timeFormatByStr("yyyy-MM-dd HH:mm:ss", model.post_time));
            imageLoader.displayImage(model.avatar, holderDynamic.m_avatar);
            final String dyuid = model.userid;

            holderDynamic.m_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!HttpUtil.getInstance().isUserLoginId(dyuid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", dyuid);
                        new UserProfileHandler(MessageNoticeAdapter.this.activity,
                                bundle, dyuid);
                    }
                }
            });
            holderDynamic.m_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!HttpUtil.getInstance().isUserLoginId(dyuid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", dyuid);
                        new UserProfileHandler(MessageNoticeAdapter.this.activity,
                                bundle, dyuid);
                    }

                }
            });
            // The link is captured when the row is bound, so a tap uses the value the model held
            // at that moment.
            final String path = model.click;
            holderDynamic.m_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Uri.parse does not validate the string. The system picks the receiving app
                    // from the link's scheme.
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);

                }
            });
        }
        return convertView;
    }

    /**
     * Only the fields used by getView are held here. m_content_avatar is filled only for type "10"
     * rows.
     */
    private static class ViewHolderDynamic {
        public CircularImage m_avatar;
        public TextView m_title;
        public TextView m_content;
        public TextView m_date;
        public CircularImage m_content_avatar;
    }
}
