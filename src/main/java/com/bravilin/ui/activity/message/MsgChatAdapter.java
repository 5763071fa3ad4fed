/*
 * Renders a one-to-one chat as a list in which every row holds both an incoming and an outgoing
 * bubble. getView shows one bubble and hides the other by comparing the sender id with the current
 * user's uid. A long press opens a two-entry popup. One entry copies the text to the clipboard.
 * The other posts a delete request and, on success, posts the row index to the hosting
 * MsgChatActivity's handler. The constructor casts its context to MsgChatActivity, and the delete
 * and toast paths rely on that activity.
 */
package com.bravilin.ui.activity.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.social.square.handler.UserProfileHandler;
import com.lz.view.PopupMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import com.bravilin.data.message.ChatDetailModel;
import com.bravilin.data.vo.User;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.FormatDataUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Array-backed adapter over ChatItem objects; talk_me and talk_ta are the two participants and
 * supply the avatar and ids for each side.
 */
public class MsgChatAdapter extends ArrayAdapter<ChatDetailModel.ChatItem> {
	LayoutInflater mInflater = null;
	User talk_me = null;
	User talk_ta = null;
	/**
	 * Set on every getView call to the holder of the row being bound; each row keeps its own
	 * holder in its tag.
	 */
	ItemView itemView = null;
	/**
	 * The popup last opened; popupMenu dismisses it if still showing before building a new one, so
	 * only one menu is visible at a time.
	 */
	PopupMenu mPopup = null;
	MsgChatActivity activity = null;

	public MsgChatAdapter(Activity context, List<ChatDetailModel.ChatItem> objects, User me,
			User ta) {
		super(context, 0, objects);
		this.mInflater = LayoutInflater.from(getContext());
		talk_me = me;
		talk_ta = ta;
		// Throws ClassCastException unless the caller is a MsgChatActivity; delete results are
		// routed back through that activity's handler.
		activity = (MsgChatActivity) context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and searched for subviews; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.msg_item, null);
			itemView.date = (TextView) convertView
					.findViewById(R.id.im_chat_date);

			itemView.in = (LinearLayout) convertView
					.findViewById(R.id.im_chat_in);
			itemView.avatar_in = (CircularImage) convertView
					.findViewById(R.id.im_chat_avatar_in);
			itemView.im_msg_bg_in = (LinearLayout) convertView
					.findViewById(R.id.im_msg_bg_in);
			itemView.time_in = (TextView) convertView
					.findViewById(R.id.im_chat_time_in);
			itemView.msg_in = (TextView) convertView
					.findViewById(R.id.im_chat_msg_in);

			itemView.out = (LinearLayout) convertView
					.findViewById(R.id.im_chat_out);
			itemView.avatar_out = (CircularImage) convertView
					.findViewById(R.id.im_chat_avatar_out);
			itemView.im_msg_bg_out = (LinearLayout) convertView
					.findViewById(R.id.im_msg_bg_out);
			itemView.time_out = (TextView) convertView
					.findViewById(R.id.im_chat_time_out);
			itemView.msg_out = (TextView) convertView
					.findViewById(R.id.im_chat_msg_out);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		try {

			final ChatDetailModel.ChatItem chat = getItem(position);
			// A case-insensitive match between the user's uid and the sender id selects the
			// outgoing side; anything else, including a null fromid, selects the incoming side.
			if (talk_me.uid.equalsIgnoreCase(chat.getFromid())) {// me

				// Both halves exist in every row and a recycled row may have shown the opposite
				// side, so each branch hides the other half explicitly.
				itemView.in.setVisibility(View.GONE);
				itemView.out.setVisibility(View.VISIBLE);
				itemView.msg_out.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(talk_me.avatar)) {
					ImageLoader.getInstance().displayImage(talk_me.avatar,
							itemView.avatar_out);
				}
				itemView.time_out
						.setText(FormatDataUtils.timeFormatByChat(
								"yyyy-MM-dd HH:mm:ss", chat.getCreate_time()));

				itemView.im_msg_bg_out.setBackgroundResource(R.drawable.chatto_bg);
				itemView.msg_out.setVisibility(View.VISIBLE);
				itemView.msg_out.setText(chat.getContent());
			} else {
				itemView.out.setVisibility(View.GONE);
				itemView.in.setVisibility(View.VISIBLE);
				itemView.msg_in.setVisibility(View.GONE);
				itemView.im_msg_bg_in.setBackgroundResource(R.drawable.chatfrom_bg);
				
				if (!StringUtils.isEmpty(talk_ta.avatar)) {
					ImageLoader.getInstance().displayImage(talk_ta.avatar,
							itemView.avatar_in);

					// Tapping the other user's avatar constructs a UserProfileHandler with their
					// uid; the listener is attached only when they have an avatar url.
					itemView.avatar_in.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle data = new Bundle();
							data.putString("userid",
									talk_ta.uid);
							new UserProfileHandler(getContext(), data,
									talk_ta.uid);
						}
					});
				}
				itemView.time_in
						.setText(FormatDataUtils.timeFormatByChat(
								"yyyy-MM-dd HH:mm:ss", chat.getCreate_time()));
				itemView.msg_in.setVisibility(View.VISIBLE);
				itemView.msg_in.setText(chat.getContent());
			}
			// Reattached on every bind so the listener captures this row's chat item and position
			// rather than those from an earlier use of the recycled view.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					popupMenu(v, chat, position);
					return false;
				}
			});
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return convertView;
	}

	/**
	 * Menu entry ids are their array indexes, 0 for copy and 1 for delete, and the click handler
	 * dispatches on those ids, so reordering names changes which action each entry runs.
	 */
	private void popupMenu(View view, final ChatDetailModel.ChatItem chat, final int index) {

		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = new PopupMenu(getContext());

		String[] names = new String[] { "复制", "删除" };
		int size = names.length;
		ArrayList<PopupMenu.ItemBean> mList = new ArrayList<PopupMenu.ItemBean>();
		for (int i = 0; i < size; i++) {
			PopupMenu.ItemBean item = new PopupMenu.ItemBean();
			item.setValue(names[i]);
			item.setId(i);
			mList.add(item);
		}

		mPopup.setData(view, mList);
		mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
			@Override
			public void onClick(View v, PopupMenu.ItemBean obj) {
				try {
					// 删除
					if (obj.getId() == 1) {

						final BaseHandler handler = new BaseHandler();

						Bundle param = new Bundle();
						// Concatenating with an empty string turns the pid into the string form
						// the Bundle entry needs.
						param.putString("msgid", "" + chat.getPid());

						handler.request(
								getContext(),
								"http://api.chat.example:6060/message/delete.json",
								param,
								new BaseHandler.IRequestCallBack() {
									@Override
									public void doingCallBack() {
										// A non-empty error message means the delete failed and is
										// toasted; otherwise message 10001 carrying the row index
										// goes to the activity's handler, leaving the list update
										// to the activity.
										String error = handler.getErrorMsg();
										if (!StringUtils.isEmpty(error)) {
											DialogUtils.showShortToast(
													activity, "删除失败(" + error
															+ ")");
										} else {
											activity.getHandler()
													.sendMessage(
															activity.getHandler()
																	.obtainMessage(
																			10001,
																			index));
										}
									}
								});

					} else if (obj.getId() == 0) {// 复制
						// The android.text ClipboardManager puts the message text on the clipboard
						// as plain text via setText.
						ClipboardManager cmm = (ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmm.setText(chat.getContent());
					}
				} catch (Exception e) {
					DialogUtils.showShortToast(activity,
							"操作失败(" + e.getMessage() + ")");
				}
			}
		});
	}

	/**
	 * Caches one row's subviews; the *_in fields belong to the incoming half and the *_out fields
	 * to the outgoing half.
	 */
	private class ItemView {

		TextView date;
		LinearLayout in;
		CircularImage avatar_in;
		LinearLayout im_msg_bg_in;
		TextView time_in;
		TextView msg_in;

		LinearLayout out;
		CircularImage avatar_out;
		LinearLayout im_msg_bg_out;
		TextView time_out;
		TextView msg_out;
	}
}
