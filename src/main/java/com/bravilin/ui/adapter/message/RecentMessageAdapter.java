/*
 * Feeds the recent-chat fragment's pull-to-refresh list with one row per ChatSessionModel, reusing
 * rows through a tagged ViewHolder. Tapping a row opens MsgChatActivity for the session's user and
 * marks the session read. Tapping the avatar opens that user's profile, and a long press asks for
 * confirmation and then sends a delete request. When that request's callback runs, it posts to the
 * fragment's handler, finds the session again with indexOfSession and passes the index to the
 * fragment's clearSession. The list is shared with the caller by reference and changed in place
 * when a row is opened.
 */
package com.bravilin.ui.adapter.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import com.bravilin.data.message.ChatSessionModel;
import com.bravilin.ui.activity.message.MsgChatActivity;
import com.bravilin.ui.fragment.message.RecentChatFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.util.FormatDataUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;

public class RecentMessageAdapter extends BaseAdapter {

    RecentChatFragment context;
    LayoutInflater mInflater;
    ImageLoader imageLoader;
    ArrayList<ChatSessionModel> list;
    PullToRefreshListView listView;

    /**
     * The fragment must be attached when the adapter is built, because the inflater is taken from
     * its activity.
     */
    public RecentMessageAdapter(PullToRefreshListView listView, RecentChatFragment context,
                                ArrayList<ChatSessionModel> list) {
        super();
        this.context = context;
        this.list = list;
        this.listView = listView;
        mInflater = LayoutInflater.from(context.getActivity());
        imageLoader = ImageLoader.getInstance();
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        View rowView;
        ViewHolder viewHolder;
        // A new row and holder are created only when no recycled view is supplied. Otherwise the
        // holder is read back from the tag set below.
        if (null == convertview) {
            viewHolder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.recent_chat_item, viewGroup, false);
            viewHolder.m_avatar = (CircularImage) rowView.findViewById(R.id.avatar);
            viewHolder.m_title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.m_content = (TextView) rowView.findViewById(R.id.content);
            viewHolder.m_date = (TextView) rowView.findViewById(R.id.date);
            viewHolder.unread_tag = (ImageView) rowView.findViewById(R.id.unread_tag);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertview;
            viewHolder = (ViewHolder) rowView.getTag();

        }

        // These final copies let the anonymous listeners capture the holder and the session for
        // this bind.
        final ViewHolder holder = viewHolder;
        final ChatSessionModel item = (ChatSessionModel) getItem(position);

        imageLoader.displayImage(item.user.avatar, holder.m_avatar);
        holder.m_title.setText(item.user.nick);
        holder.m_content.setText(item.content);
        holder.m_date.setText(FormatDataUtils
                .timeFormatByStr("yyyy-MM-dd HH:mm:ss", item.create_time));
        // The index is captured when the row is bound. The delete callback looks the session up
        // again, so a list that changed before the server responds does not lose the wrong row.
        final int pos = position;
        // The listener returns true, which consumes the long press so the row's click listener
        // does not also fire.
        rowView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                new AlertDialog.Builder(context.getActivity())
                        .setTitle("")
                        .setMessage("确认删除对话?")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The server identifies the conversation to delete by the
                                        // other user's uid alone.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("userid", item.user.uid);
                                        // Declared final so the callback can pass this same
                                        // handler on to clearSession.
                                        final BaseHandler handler = new BaseHandler();
                                        handler.request(
                                                RecentMessageAdapter.this.context.getActivity(),
                                                "http://api.messages.example:6060/message/delete.json", bundle,
                                                new BaseHandler.IRequestCallBack() {
                                                    @Override
                                                    public void doingCallBack() {
                                                        // Runs on the HTTP thread; the list is read on the UI thread.
                                                        context.getHandler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // If the session is no longer found (-1), nothing is
                                                                // removed.
                                                                int current = indexOfSession(item);
                                                                if (current >= 0) {
                                                                    context.clearSession(current, handler);
                                                                }
                                                            }
                                                        });

                                                    }
                                                });

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                return true;
            }
        });
        // Unlike the notice adapter, this opens the profile without checking whether the uid is
        // the logged-in user's.
        holder.m_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String uid = item.user.uid;
                Bundle bundle = new Bundle();
                bundle.putString("userid", uid);
                new UserProfileHandler(context.getActivity(), bundle, uid);
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("talker", item.user);
                intent.putExtras(bundle);
                intent.setClass(context.getActivity(), MsgChatActivity.class);
                context.startActivity(intent);

                // The tag is hidden right away, and flag_receive is set to "2" so that the unread
                // check below, which looks for "0", keeps it hidden when the row is bound again.
                holder.unread_tag.setVisibility(View.GONE);
                item.flag_receive = "2";
                // Writes the session back at the index captured at bind time. It is the same
                // object, so this keeps the list slot in step with that index.
                list.set(pos, item);
                context.clearIcon();
            }
        });

        // Every branch sets visibility explicitly, because a recycled row may still show the tag
        // from its previous item. For example, type "RECEIVE" with flag "0" shows the tag, while
        // type "send", or "receive" with flag "2", hides it.
        if ("receive".equalsIgnoreCase(item.type)) {

            if ("0".equalsIgnoreCase(item.flag_receive)) {
                holder.unread_tag.setVisibility(View.VISIBLE);
            } else {
                holder.unread_tag.setVisibility(View.GONE);
            }
        } else {
            holder.unread_tag.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * A slot matches when it is the same object or holds the same user uid. Example: the list
     * holds [A uid "7", B uid "9"], and a copy of B with uid "9" returns 1. target.user is read
     * without a null check, so it must be set.
     */
    private int indexOfSession(ChatSessionModel target) {
        for (int i = 0; i < list.size(); i++) {
            ChatSessionModel current = list.get(i);
            if (current == target || (current.user != null && target.user.uid != null
                    && target.user.uid.equals(current.user.uid))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The holder is kept in the row's tag so recycled rows can skip the findViewById lookups.
     */
    private static class ViewHolder {
        public CircularImage m_avatar;
        public TextView m_title;
        public TextView m_content;
        public TextView m_date;
        public ImageView unread_tag;
    }


}
