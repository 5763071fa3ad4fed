/*
 * Hosts two child lists, a Huodong list and a friend list, in one container and switches between
 * them with hide/show transactions on the child fragment manager. The view is inflated once and
 * reused, and the first creation opens the friend tab. Both tab switches first check HttpUtil's
 * login flag. When it is false they leave the tabs unchanged and send the user elsewhere.
 * isHuodong records the last tab so moveToLast can return to it, and the two unread markers follow
 * flags held on EZApplication.instance.
 */
package com.bravilin.ui.fragment.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.EZApplication;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.RegisterActivity;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set by casting the attaching activity in onAttach, so attaching to any host other than
	 * MainActivity throws ClassCastException.
	 */
	public MainActivity mContext;
	private LinearLayout dynamic_layout_top;
	private View mView;
	private Button btn_huodong, btn_friend;
	private View line_huodong, line_friend;
	private ImageView activity_unread, feeds_unread;
	/**
	 * Holds the tab most recently opened while logged in; it starts true, but the first
	 * onCreateView switches to the friend tab, which sets it false.
	 */
	private boolean isHuodong = true;

	private HuodongFragment huodongFragment;
	private FriendFragment friendFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (MainActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later onCreateView calls return the cached view without running initView or the default
		// tab switch again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.dynamic, container, false);
			initView();
			moveToFriend();
		}
		return mView;
	}

	private void initView() {
		btn_huodong = (Button) mView.findViewById(R.id.btn_huodong);
		btn_friend = (Button) mView.findViewById(R.id.btn_friend);
		feeds_unread = (ImageView) mView.findViewById(R.id.feeds_unread);
		activity_unread = (ImageView) mView.findViewById(R.id.activity_unread);
		line_huodong = mView.findViewById(R.id.line_huodong);
		line_friend = mView.findViewById(R.id.line_friends);
		dynamic_layout_top = (LinearLayout) mView
				.findViewById(R.id.dynamic_layout_top);
		btn_huodong.setOnClickListener(this);
		btn_friend.setOnClickListener(this);
		// The markers are read from the application flags only here and in showNotifyTag, so they
		// do not update on their own.
		if (EZApplication.instance.has_activity) {
			activity_unread.setVisibility(View.VISIBLE);
		} else {
			activity_unread.setVisibility(View.GONE);
		}
		if (EZApplication.instance.has_feeds) {
			feeds_unread.setVisibility(View.VISIBLE);
		} else {
			feeds_unread.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_huodong:
			moveToHuodong();
			break;
		case R.id.btn_friend:
			moveToFriend();
			break;
		}
	}

	private void moveToFriend() {
		// When logged out it only calls moveToLogin on the host; the line colors, isHuodong and
		// the children stay as they were.
		if (!HttpUtil.getInstance().ISLOGIN) {
			mContext.moveToLogin();
		} else {
			// The selected tab's underline gets the highlight color and the other tab's underline
			// is set to white.
			line_friend.setBackgroundColor(Color.parseColor("#fd2144"));
			line_huodong.setBackgroundColor(Color.parseColor("#ffffff"));

			FragmentTransaction fragTrans = getChildFragmentManager()
					.beginTransaction();
			// Both existing children are hidden before the chosen one is shown, so at most one is
			// visible after the commit.
			if (huodongFragment != null) {
				fragTrans.hide(huodongFragment);
			}
			if (friendFragment != null) {
				fragTrans.hide(friendFragment);
			}
			if (friendFragment == null) {
				// getInstance returns a shared FriendFragment until that one is destroyed; a new
				// DynamicFragment after that gets a new one.
				friendFragment = FriendFragment.getInstance();
				fragTrans.add(R.id.tab_content, friendFragment);
			} else {
				fragTrans.show(friendFragment);
			}

			// Recorded so that moveToLast reopens this tab.
			isHuodong = false;
			fragTrans.commit();
		}
	}

	private void moveToHuodong() {
		// Unlike moveToFriend, a logged-out user here is sent to RegisterActivity with an explicit
		// intent.
		if (!HttpUtil.getInstance().ISLOGIN) {
			Intent intent = new Intent();
			intent.setClass(mContext, RegisterActivity.class);
			mContext.startActivity(intent);
		} else {
			line_huodong.setBackgroundColor(Color.parseColor("#fd2144"));
			line_friend.setBackgroundColor(Color.parseColor("#ffffff"));

			FragmentTransaction fragTrans = getChildFragmentManager()
					.beginTransaction();
			if (huodongFragment != null) {
				fragTrans.hide(huodongFragment);
			}
			if (friendFragment != null) {
				fragTrans.hide(friendFragment);
			}
			// The first switch adds the child to R.id.tab_content, and later switches only show
			// it, so it keeps its loaded list and page.
			if (huodongFragment == null) {
				huodongFragment = HuodongFragment.getInstance();
				fragTrans.add(R.id.tab_content, huodongFragment);
			} else {
				fragTrans.show(huodongFragment);
			}

			isHuodong = true;
			fragTrans.commit();
		}
	}

	/**
	 * 跳转到上次浏览界面
	 */
	public void moveToLast() {
		// The top bar is made visible even when the login check in the chosen method fails and no
		// tab changes.
		dynamic_layout_top.setVisibility(View.VISIBLE);
		// Example: after a logged-in tap on the Huodong button, isHuodong is true and this reopens
		// the Huodong tab.
		if (isHuodong) {
			moveToHuodong();
		} else {
			moveToFriend();
		}
	}

	/**
	 * Needs onCreateView to have run, because the marker views stay null until initView assigns
	 * them.
	 */
	public void showNotifyTag() {
		if (EZApplication.instance.has_activity) {
			activity_unread.setVisibility(View.VISIBLE);
		} else {
			activity_unread.setVisibility(View.GONE);
		}
		if (EZApplication.instance.has_feeds) {
			feeds_unread.setVisibility(View.VISIBLE);
		} else {
			feeds_unread.setVisibility(View.GONE);
		}
	}

}
