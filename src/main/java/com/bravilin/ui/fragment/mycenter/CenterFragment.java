/*
 * Builds the "me" page. Its header shows the logged-in user's profile, and below it four child
 * fragments are swapped in center_content. Each child is created the first time its tab is picked
 * and then only hidden and shown, so it keeps its state between tab switches. The profile is
 * fetched again on each resume and each unhide while logged in, and the reply reaches
 * refreshCenterView through the fragment's handler. Other screens post to the static centerHandler
 * to move the header or report a logout. A logout empties everything and sets needReload, so the
 * next login rebuilds the tabs.
 */
package com.bravilin.ui.fragment.mycenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.ezshare.AnimCommon;
import com.lz.social.data.MineUserProfile;
import com.lz.social.mine.ImageShower;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseFragment;
import com.bravilin.Constants;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.message.MessageActivity;
import com.bravilin.ui.activity.mine.AddFriendActivity;
import com.bravilin.ui.activity.mine.FocusListActivity;
import com.bravilin.ui.activity.setting.SettingActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;

/**
 * 我的（主界面第五个标签）：头部（头像、昵称、关注和粉丝数、未读标记），以及微杂志、草稿、活动、专辑四个标签。
 * The magazine list collapses (message 4) and expands (message 5) the header by vertical swipes;
 * message 6, sent through centerHandler after logout, clears the page for the next user.
 */
public class CenterFragment extends BaseFragment {

	/**
	 * Tab indexes start at 1: index n belongs to m_tabButtons[n - 1] and m_tabViews[n - 1].
	 */
	public static final int INDEX_MAGAZINE = 1;
	public static final int INDEX_DRAFT = 2;
	public static final int INDEX_ACTIVITY = 3;
	public static final int INDEX_ALBUM = 4;

	private static final int REQUEST_USER_DATA = 1;
	private static final int HEADER_UP = 4;
	private static final int HEADER_DOWN = 5;
	private static final int LOGOUT = 6;

	/** ProfileActivity tells this page about a logout through it (message 6). */
	public static Handler centerHandler;

	/** The header is collapsed. */
	public boolean isUP = false;
	/** A collapse or expand is running; set by MagazineFragment, cleared when it ends. */
	public boolean isMoving = false;
	/** The tab shown; 1 is the magazines tab. */
	public int tabIndex = -1;

	private Activity mActivity;
	private View mView;
	private Resources res;

	private ImageLoader imageLoader;
	private DisplayImageOptions options_face;
	private DisplayImageOptions options_bg;

	private View m_guest_info;
	private ImageView m_guest_info_imageview;
	private CircularImage m_touxiang;
	private TextView m_name;
	private TextView m_bravilin_id;
	private TextView m_qianming;
	private TextView m_guanzhu;
	private TextView m_fans;
	private ImageView m_biaoshi;
	private View m_center_unread;

	private Button[] m_tabButtons;
	private View[] m_tabViews;

	private MagazineFragment magazineFragment;
	private DraftFragment draftFragment;
	private EventListFragment eventFragment;
	private AlbumsFragment albumFragment;

	private MineUserProfile mineUserProfile;
	/** Set on logout: the tabs are made again for the next user. */
	private boolean needReload = false;

	/**
	 * Constants.BROADCASTRECEIVER_NOTIFY is sent when the unread counts changed (message centre);
	 * the main screen then redraws its unread dots, this page's included.
	 */
	private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((MainActivity) mActivity).showUnread();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		centerHandler = getHandler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity.registerReceiver(notifyReceiver, new IntentFilter(
				Constants.BROADCASTRECEIVER_NOTIFY));
	}

	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(notifyReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is made once. setTabSelection runs after initView and after res is set, because
		// it uses both the tab arrays and the colours.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_center, container, false);
			res = getResources();
			initImageLoader();
			initView();
			setTabSelection(INDEX_MAGAZINE);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile may have changed (ProfileActivity), so it is loaded on every return.
		if (!isHidden()) {
			refreshCenter();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshCenter();
		}
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The avatar shows the default face while loading, for an empty URL and on failure. The
		// background has a fallback only on failure.
		options_face = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face)
				.showImageOnFail(R.drawable.face).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options_bg = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.back_bt).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		m_guest_info = mView.findViewById(R.id.guest_info);
		m_guest_info_imageview = (ImageView) mView.findViewById(R.id.guest_info_imageview);
		m_touxiang = (CircularImage) mView.findViewById(R.id.touxiang);
		m_name = (TextView) mView.findViewById(R.id.name);
		m_bravilin_id = (TextView) mView.findViewById(R.id.bravilin_id);
		m_qianming = (TextView) mView.findViewById(R.id.qianming);
		m_guanzhu = (TextView) mView.findViewById(R.id.guanzhu);
		m_fans = (TextView) mView.findViewById(R.id.fans);
		m_biaoshi = (ImageView) mView.findViewById(R.id.biaoshi);
		m_center_unread = mView.findViewById(R.id.center_unread);

		// The array order must match the INDEX_* values: setTabSelection colours button i when
		// index is i + 1.
		m_tabButtons = new Button[] {
				(Button) mView.findViewById(R.id.guestaccess_magazine),
				(Button) mView.findViewById(R.id.guestaccess_draft),
				(Button) mView.findViewById(R.id.guestaccess_activity),
				(Button) mView.findViewById(R.id.guestaccess_special) };
		m_tabViews = new View[] { mView.findViewById(R.id.guestaccess_view1),
				mView.findViewById(R.id.guestaccess_view2),
				mView.findViewById(R.id.guestaccess_view3),
				mView.findViewById(R.id.guestaccess_view4) };
		for (Button button : m_tabButtons) {
			button.setOnClickListener(clickListener);
		}

		m_touxiang.setOnClickListener(clickListener);
		m_guanzhu.setOnClickListener(clickListener);
		m_fans.setOnClickListener(clickListener);
		mView.findViewById(R.id.add_friend).setOnClickListener(clickListener);
		mView.findViewById(R.id.setting).setOnClickListener(clickListener);
		mView.findViewById(R.id.to_message).setOnClickListener(clickListener);
		setNotifyTag();
	}

	/**
	 * Shows the red dot on the message button while there are unread messages or notices.
	 */
	public void setNotifyTag() {
		if (m_center_unread == null) {
			return;
		}
		if (EZApplication.instance.has_msg || EZApplication.instance.has_notify) {
			m_center_unread.setVisibility(View.VISIBLE);
		} else {
			m_center_unread.setVisibility(View.GONE);
		}
	}

	private void refreshCenter() {
		// Without a view or a logged-in user nothing is requested, so after a logout the emptied
		// header stays empty.
		if (mView == null || !HttpUtil.getInstance().ISLOGIN) {
			return;
		}
		// needReload is cleared first. Then setTabSelection adds a new magazine tab, because
		// clearCenter set every child reference to null.
		if (needReload) {
			needReload = false;
			setTabSelection(INDEX_MAGAZINE);
		}
		getUserData();
		setNotifyTag();
	}

	private void getUserData() {
		String uid = HttpUtil.getInstance().getLoginUserId();
		final UserProfileHandler handler = new UserProfileHandler();
		Bundle params = new Bundle();
		params.putString("userid", uid);
		handler.request(mActivity, params, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_USER_DATA, handler));
			}
		}, uid);
	}

	/**
	 * The four tab buttons only switch child fragments; the other targets open activities for the
	 * logged-in user.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.guestaccess_magazine:
				setTabSelection(INDEX_MAGAZINE);
				break;
			case R.id.guestaccess_draft:
				setTabSelection(INDEX_DRAFT);
				break;
			case R.id.guestaccess_activity:
				setTabSelection(INDEX_ACTIVITY);
				break;
			case R.id.guestaccess_special:
				setTabSelection(INDEX_ALBUM);
				break;
			case R.id.touxiang:
				// Before the profile is loaded there is no avatar to show.
				if (mineUserProfile != null) {
					intent = new Intent(mActivity, ImageShower.class);
					intent.putExtra("touxiang", mineUserProfile.userItem.avatarURL);
					startActivity(intent);
				}
				break;
			case R.id.guanzhu:
				startFocusList(FocusListActivity.TYPE_FOCUS);
				break;
			case R.id.fans:
				startFocusList(FocusListActivity.TYPE_FANS);
				break;
			case R.id.add_friend:
				startActivity(new Intent(mActivity, AddFriendActivity.class));
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.setting:
				startActivity(new Intent(mActivity, SettingActivity.class));
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.to_message:
				startActivity(new Intent(mActivity, MessageActivity.class));
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		}
	};

	private void startFocusList(int type) {
		Intent intent = new Intent(mActivity, FocusListActivity.class);
		// The lists are always for the logged-in user, and the "isfromcenter" flag marks that they
		// were opened from this page.
		intent.putExtra("userid", HttpUtil.getInstance().getLoginUserId());
		intent.putExtra("type", type);
		intent.putExtra("isfromcenter", true);
		startActivity(intent);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_USER_DATA:
			UserProfileHandler handler = (UserProfileHandler) msg.obj;
			MineUserProfile profile = handler.getMineUserProfile();
			// A failed reply or one without a profile only shows the error text. A good reply that
			// arrives after a logout is dropped, so a cleared header is not filled again.
			if (!StringUtils.isEmpty(handler.getErrorMsg()) || profile == null) {
				DialogUtils.showLongToast(mActivity, handler.getErrorMsg());
			} else if (HttpUtil.getInstance().ISLOGIN) {
				mineUserProfile = profile;
				refreshCenterView(profile);
			}
			break;
		case HEADER_UP:
			// The swipes are watched on the whole main screen, also while another tab is shown.
			if (isHidden() || isUP || mView == null) {
				isMoving = false;
			} else {
				moveHeader(true);
			}
			break;
		case HEADER_DOWN:
			if (isHidden() || !isUP || mView == null) {
				isMoving = false;
			} else {
				moveHeader(false);
			}
			break;
		case LOGOUT:
			clearCenter();
			break;
		}
	}

	private void refreshCenterView(MineUserProfile profile) {
		int sex = profile.userItem.sex;
		m_bravilin_id.setText("ID：" + profile.basicItem.requid);
		m_name.setText(profile.userItem.nick);
		m_qianming.setText(profile.userItem.signature);
		m_guanzhu.setText("关注" + profile.userItem.focus);
		m_fans.setText("粉丝" + profile.userItem.fans);
		if (sex == MineUserProfile.SEX_MALE) {
			m_biaoshi.setImageResource(R.drawable.boy);
			m_biaoshi.setVisibility(View.VISIBLE);
		} else if (sex == MineUserProfile.SEX_FEMALE) {
			m_biaoshi.setImageResource(R.drawable.girl);
			m_biaoshi.setVisibility(View.VISIBLE);
		} else {
			m_biaoshi.setVisibility(View.GONE);
		}
		// A size suffix is added to the avatar URL, asking for a 180 by 180 image; the background
		// URL gets the horizontal suffix.
		imageLoader.displayImage(profile.userItem.avatarURL
				+ ImageUtils.getCustomImageUrl(180, 180), m_touxiang, options_face);
		imageLoader.displayImage(profile.userItem.background
				+ ImageUtils.getHorizontalImageUrl(), m_guest_info_imageview, options_bg);
	}

	/**
	 * Collapses (up) or expands the header by moving its top margin; isMoving is cleared at the
	 * end.
	 */
	private void moveHeader(final boolean up) {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_guest_info
				.getLayoutParams();
		// Collapsing slides the header up by its own height. For a header 400 px high, the top
		// margin goes from 0 to -400 in 300 ms; expanding animates back to 0 from wherever the
		// margin is.
		int target = up ? -m_guest_info.getHeight() : 0;
		ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, target);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Setting the changed params again on every frame is what makes the layout move.
				params.topMargin = (Integer) animation.getAnimatedValue();
				m_guest_info.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// isUP changes only when the animation ends, so during the slide it still gives
				// the old state.
				isUP = up;
				isMoving = false;
			}
		});
		// isMoving is set before the start, so a tab switch during the slide does not start a
		// second animation.
		isMoving = true;
		animator.start();
	}

	/**
	 * Only the magazine list moves the header, so another tab gets it back expanded.
	 */
	private void setTabSelection(int index) {
		tabIndex = index;
		for (int i = 0; i < m_tabButtons.length; i++) {
			// For example, index 3 marks button 2 (activity) as selected and the other three as
			// unselected.
			boolean selected = (i + 1 == index);
			m_tabButtons[i].setTextColor(res.getColor(selected ? R.color.square_tab_selected
					: R.color.square_tab_unselected));
			m_tabViews[i].setBackgroundColor(res.getColor(selected ? R.color.square_tab_selected
					: R.color.white));
		}
		// The header is expanded only if it is collapsed and not already moving.
		if (index != INDEX_MAGAZINE && isUP && !isMoving) {
			moveHeader(false);
		}

		FragmentTransaction fragTrans = getChildFragmentManager().beginTransaction();
		// Every existing child is hidden first, then exactly one is added (first visit) or shown,
		// so only one tab is ever visible.
		hideFragments(fragTrans);
		switch (index) {
		case INDEX_MAGAZINE:
			if (magazineFragment == null) {
				magazineFragment = MagazineFragment.getInstance(this);
				fragTrans.add(R.id.center_content, magazineFragment);
			} else {
				fragTrans.show(magazineFragment);
			}
			break;
		case INDEX_DRAFT:
			if (draftFragment == null) {
				draftFragment = DraftFragment.getInstance(this);
				fragTrans.add(R.id.center_content, draftFragment);
			} else {
				fragTrans.show(draftFragment);
			}
			break;
		case INDEX_ACTIVITY:
			if (eventFragment == null) {
				eventFragment = new EventListFragment();
				fragTrans.add(R.id.center_content, eventFragment);
			} else {
				fragTrans.show(eventFragment);
			}
			break;
		case INDEX_ALBUM:
			if (albumFragment == null) {
				// The albums tab is made for the logged-in user's id, so AlbumsFragment opens in
				// its own-albums mode.
				albumFragment = AlbumsFragment.getInstance(HttpUtil.getInstance()
						.getLoginUserId());
				fragTrans.add(R.id.center_content, albumFragment);
			} else {
				fragTrans.show(albumFragment);
			}
			break;
		}
		// commitAllowingStateLoss does not throw when the host's state is already saved, for
		// example on a logout that arrives while the page is in the background.
		fragTrans.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (magazineFragment != null) {
			transaction.hide(magazineFragment);
		}
		if (draftFragment != null) {
			transaction.hide(draftFragment);
		}
		if (eventFragment != null) {
			transaction.hide(eventFragment);
		}
		if (albumFragment != null) {
			transaction.hide(albumFragment);
		}
	}

	/**
	 * After logout: the header is emptied and the tabs removed; they are made again for the user
	 * who logs in next, when this page is shown.
	 */
	private void clearCenter() {
		// The profile is dropped even without a view, so the avatar click does nothing until a new
		// profile loads.
		mineUserProfile = null;
		if (mView == null) {
			return;
		}
		m_name.setText("");
		m_bravilin_id.setText("");
		m_qianming.setText("");
		m_guanzhu.setText("");
		m_fans.setText("");
		m_biaoshi.setVisibility(View.GONE);
		m_touxiang.setImageResource(R.drawable.face);
		m_guest_info_imageview.setImageResource(R.drawable.back_bt);
		// The header is put back expanded at once, without animation, and both flags are reset to
		// match.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_guest_info
				.getLayoutParams();
		params.topMargin = 0;
		m_guest_info.setLayoutParams(params);
		isUP = false;
		isMoving = false;

		FragmentTransaction fragTrans = getChildFragmentManager().beginTransaction();
		if (magazineFragment != null) {
			fragTrans.remove(magazineFragment);
		}
		if (draftFragment != null) {
			fragTrans.remove(draftFragment);
		}
		if (eventFragment != null) {
			fragTrans.remove(eventFragment);
		}
		if (albumFragment != null) {
			fragTrans.remove(albumFragment);
		}
		fragTrans.commitAllowingStateLoss();
		// The references are set to null so the next setTabSelection makes new children for the
		// next user instead of showing the removed ones.
		magazineFragment = null;
		draftFragment = null;
		eventFragment = null;
		albumFragment = null;
		tabIndex = -1;
		// refreshCenter sees this flag when the page is shown again while logged in, and rebuilds
		// the magazine tab.
		needReload = true;
		setNotifyTag();
	}
}
