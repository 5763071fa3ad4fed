/*
 * Lists recommended friends, each row showing an avatar, a nickname, a source line chosen by the
 * entry's type, and a checkbox that writes back into the entry's checked flag. The checkbox
 * displays the inverse of that flag, so a ticked box means checked is false. Rows are recycled
 * through a ViewHolder stored as the view tag. Tapping an avatar hands the user id to a
 * UserProfileHandler unless it is the logged-in user's id.
 */
package com.bravilin.ui.adapter.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lz.social.data.MineUserRecommendFirends;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.util.ImageUtils;
import com.bravilin.view.CircularImage;

import java.util.List;

public class RecomFriendAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private Resources res;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<MineUserRecommendFirends> recomFriendList;

    public RecomFriendAdapter(Context context, List<MineUserRecommendFirends> recomFriendList) {
        mContext = context;
        this.recomFriendList = recomFriendList;
        this.inflater = LayoutInflater.from(context);
        res = context.getResources();

        imageLoader = ImageLoader.getInstance();
        // The face drawable is shown while an avatar loads and whenever its URL is empty or fails.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.face).
                          showImageForEmptyUri(R.drawable.face).
                            showImageOnFail(R.drawable.face)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Only replaces the list reference; getCount and getItem read the new list from then on, and
     * nothing here notifies the view.
     */
    public void setDataChanged(List<MineUserRecommendFirends> recomFriendList) {
        this.recomFriendList = recomFriendList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size() is called on it directly.
        return recomFriendList.size();
    }

    @Override
    public MineUserRecommendFirends getItem(int position) {
        return recomFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // Inflates the row and looks up its four widgets once per new view; recycled views read
        // them back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.recommend_line, null);
            holder.m_auther_name = (TextView) view.findViewById(R.id.nick);
            holder.m_from_id = (TextView)view.findViewById(R.id.msg);
            holder.m_check = (CheckBox)view.findViewById(R.id.checkbox);
            holder.m_avatar = (CircularImage)view.findViewById(R.id.avatar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final String userid = getItem(position).userid;
        String nick = getItem(position).nick;
        // Appends the 45 by 45 size suffix from ImageUtils to the avatar URL.
        String avatarURL = getItem(position).avatarURL
                + ImageUtils.getCustomImageUrl(45, 45);
        int type = getItem(position).type;
        String sns_nick = getItem(position).sns_nick;

        holder.m_auther_name.setText(nick);
        // Types 10, 20 and 30 put the from_weixin, from_qq and from_sina strings before the social
        // nickname; any other type shows the bravilin_id string followed by the user id.
        if (type == 10) {
            holder.m_from_id.setText(res.getString(R.string.from_weixin) + sns_nick);
        } else if (type == 20) {
            holder.m_from_id.setText(res.getString(R.string.from_qq) + sns_nick);
        } else if (type == 30) {
            holder.m_from_id.setText(res.getString(R.string.from_sina) + sns_nick);
        } else {
            holder.m_from_id.setText(res.getString(R.string.bravilin_id) + userid);
        }

        // The new listener is set before setChecked so the state change below writes to this
        // position; a recycled box would otherwise still carry the listener for its previous row.
        // With checked false, setChecked(true) fires the listener with b true, which writes
        // checked = false again and leaves the flag unchanged.
        holder.m_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getItem(position).checked = !b;
            }
        });
        holder.m_check.setChecked(!getItem(position).checked);
        holder.m_check.setClickable(true);

        // For user id "1000000" the flag is forced to true, and the box is shown unticked and made
        // unclickable. setChecked(false) fires the listener, which writes !false = true and so
        // matches the forced value.
        if ("1000000".equalsIgnoreCase(userid)) {
            getItem(position).checked = true;
            holder.m_check.setChecked(false);
            holder.m_check.setClickable(false);
        }

        imageLoader.displayImage(avatarURL, holder.m_avatar, options);
        holder.m_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only other users' avatars open a profile; tapping the logged-in user's own
                // avatar does nothing.
                if (!(HttpUtil.getInstance().isUserLoginId(userid))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", userid);
                    new UserProfileHandler(mContext, bundle, userid);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView m_auther_name;
        TextView m_from_id;
        CheckBox m_check;
        CircularImage m_avatar;
    }
}
