/*
 * Shows another user's profile page, keyed by the "attentionUid" extra, with follow/unfollow,
 * chat, links to that user's follow and fan lists, and two tabs hosting a MagazineFragment and an
 * AlbumsFragment. onCreate builds the image options, reads the extra, binds the views, starts the
 * profile request and selects a tab. Each network request posts its handler object under a
 * REQUEST_* code, and handlerMessage dismisses the progress dialog and applies the reply. The
 * follow button's text doubles as the follow state: refreshCenterView sets it from the profile's
 * relation, successful replies flip it, and setRequestFocus reads it to pick the request.
 */
package com.bravilin.ui.activity.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.social.data.MineUserProfile;
import com.lz.social.mine.ImageShower;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.vo.User;
import com.bravilin.ui.activity.message.MsgChatActivity;
import com.bravilin.ui.fragment.mycenter.AlbumsFragment;
import com.bravilin.ui.fragment.mycenter.MagazineFragment;
import com.bravilin.ui.handler.AddFocusHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.DeleteFocusHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.GobackView;

public class GuestActivity extends BaseActivity {
	public static final int INDEX_MAGAZINE = 1;
	public static final int INDEX_ALBUM = 2;
	/**
	 * -1 means no tab has been chosen yet, and onCreate then selects INDEX_MAGAZINE. The click
	 * handlers store the new index here before calling setTabSelection.
	 */
	public int tabIndex = -1;

	private Resources res;

	// 用于更新当前的头像
	private ImageLoader imageLoader;
	// 头像
	private DisplayImageOptions options_face;
	// 背景
	private DisplayImageOptions options_bg;

	private String userid;

	/**
	 * 用于展示通栏的View
	 */
	private GobackView m_pic_back;
	private CircularImage m_touxiang;
	private TextView m_bravilin_id;
	private TextView m_name;
	private TextView m_qianming;
	private TextView m_guanzhu;
	private TextView m_fans;
	private ImageView m_biaoshi;
	private ImageView m_guest_info_imageview;

	private Button m_guestaccess_magazine;
	private Button m_guestaccess_special;
	private View m_guestaccess_view1;
	private View m_guestaccess_view2;

	// 关注
	private TextView m_attentionBtn;

	// 发送消息
	private ImageButton m_message_button;

	private MagazineFragment magazineFragment;
	private AlbumsFragment albumFragment;

	// data
	private MineUserProfile mineUserProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_view);

		res = getResources();

		imageLoader = ImageLoader.getInstance();
		// The same placeholder drawable covers loading, an empty URI and failure. RGB_565 uses two
		// bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by a whole-number factor
		// while decoding.
		options_face = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face)
				.showImageOnFail(R.drawable.face).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Unlike the avatar options, these set a drawable only for a failed load.
		options_bg = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.back_bt).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// getUserData and setTabSelection both use userid, so the extra is read first.
		// setTabSelection also colors views, so initView must have bound them before it runs.
		getIntentData();
		initView();
		getUserData();
		// A new instance reaches this point with tabIndex still -1, so the magazine tab is
		// selected.
		if (tabIndex < 0) {
			tabIndex = 1;
			setTabSelection(tabIndex);
		} else {
			setTabSelection(tabIndex);
		}
	}

	private void getIntentData() {
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				// userid stays null when the intent carries no extras.
				userid = bundle.getString("attentionUid");
			}
		}
	}

	private void initView() {
		m_pic_back = (GobackView) findViewById(R.id.pic_back);
		m_attentionBtn = (TextView) findViewById(R.id.guestaccess_attention);
		m_guestaccess_magazine = (Button) findViewById(R.id.guestaccess_magazine);
		m_guestaccess_special = (Button) findViewById(R.id.guestaccess_special);

		m_guestaccess_view1 = (View) findViewById(R.id.guestaccess_view1);
		m_guestaccess_view2 = (View) findViewById(R.id.guestaccess_view2);

		m_touxiang = (CircularImage) findViewById(R.id.touxiang);
		m_bravilin_id = (TextView) findViewById(R.id.bravilin_id);
		m_name = (TextView) findViewById(R.id.name);
		m_qianming = (TextView) findViewById(R.id.qianming);
		m_guanzhu = (TextView) findViewById(R.id.guanzhu);
		m_fans = (TextView) findViewById(R.id.fans);
		m_biaoshi = (ImageView) findViewById(R.id.biaoshi);

		m_guest_info_imageview = (ImageView) findViewById(R.id.guest_info_imageview);

		m_message_button = (ImageButton) findViewById(R.id.to_message);

		m_touxiang.setOnClickListener(clickListener);
		m_pic_back.setOnClickListener(clickListener);

		m_attentionBtn.setOnClickListener(clickListener);
		m_guestaccess_magazine.setOnClickListener(clickListener);
		m_guestaccess_special.setOnClickListener(clickListener);

		m_guanzhu.setOnClickListener(clickListener);
		m_fans.setOnClickListener(clickListener);
		m_message_button.setOnClickListener(clickListener);

	}

	// 根据用户ID请求数据
	private void getUserData() {
		// The dialog is closed in handlerMessage, which calls dismissDialog for every reply.
		showProgress();

		final UserProfileHandler handler = new UserProfileHandler();
		// 请求用户个人信息
		Bundle params = new Bundle();
		params.putString("userid", userid);
		// The callback only posts the handler object, and the reply is read later in
		// handlerMessage on the activity's handler.
		handler.request(this, params, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler()
								.obtainMessage(REQUEST_USER_DATA, handler));
			}
		}, userid);
	}

	private void setRequestFocus() {
		// Decides from the button label. The follow label means the user is not followed yet, so
		// an add request is sent; any other label sends a delete. Until refreshCenterView runs,
		// the label is whatever the layout provides.
		if (m_attentionBtn.getText().equals("关注")) {
			setAddFocus();
		} else {
			setDeleteFocus();
		}
	}

	// 关注
	private void setAddFocus() {
		showProgress();
		Bundle mBundle = new Bundle();
		// Both add and delete send the single id under the plural key "userids".
		mBundle.putString("userids", userid);
		final AddFocusHandler handler = new AddFocusHandler();
		handler.request(this, mBundle, new BaseHandler.IRequestCallBack() {
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_ADD_FOCUS, handler));
			}
		});
	}

	// 取消关注
	private void setDeleteFocus() {
		showProgress();
		Bundle mBundle = new Bundle();
		mBundle.putString("userids", userid);

		final DeleteFocusHandler handler = new DeleteFocusHandler();
		handler.request(this, mBundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(
						getHandler().obtainMessage(REQUEST_DELETE_FOCUS,
								handler));
			}
		});
	}

	/**
	 * One listener is shared by every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.pic_back:
				finish();
				break;
			case R.id.to_message:
				Log.i("message.....", "");
				// 用户信息尚未加载时无法发起聊天
				if (mineUserProfile == null) {
					break;
				}
				// The chat screen gets a User built from userid plus the loaded profile's nick and
				// avatar, which is why the null check above is needed.
				Intent intentMsg = new Intent();
				Bundle b = new Bundle();
				User u = new User();
				u.uid = userid;
				u.nick = mineUserProfile.userItem.nick;
				u.avatar = mineUserProfile.userItem.avatarURL;
				b.putSerializable("talker", u);
				intentMsg.putExtras(b);
				intentMsg.setClass(GuestActivity.this, MsgChatActivity.class);
				startActivity(intentMsg);
				break;
			case R.id.guestaccess_magazine:
				tabIndex = INDEX_MAGAZINE;
				setTabSelection(tabIndex);
				break;
			case R.id.guestaccess_special:
				tabIndex = INDEX_ALBUM;
				setTabSelection(tabIndex);
				break;
			// Both list links open FocusListActivity for this user with isfromcenter false; only
			// the type extra differs.
			case R.id.guanzhu:
				intent = new Intent();
				intent.setClass(GuestActivity.this, FocusListActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("type",FocusListActivity.TYPE_FOCUS);
				intent.putExtra("isfromcenter", false);
				startActivity(intent);
				break;
			case R.id.fans:
				intent = new Intent();
				intent.setClass(GuestActivity.this, FocusListActivity.class);
				intent.putExtra("type",FocusListActivity.TYPE_FANS);
				intent.putExtra("userid", userid);
				intent.putExtra("isfromcenter", false);
				startActivity(intent);
				break;
			case R.id.touxiang:
				setToImageShower();
				break;
			case R.id.guestaccess_attention:
				setRequestFocus();
				break;
			}
		}
	};

	private void setToImageShower() {
		// Does nothing until the profile has loaded, because the avatar URL comes from it.
		if (mineUserProfile != null) {
			Intent intent = new Intent();
			intent.setClass(GuestActivity.this, ImageShower.class);
			intent.putExtra("touxiang", mineUserProfile.userItem.avatarURL);
			startActivity(intent);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		dismissDialog();
		switch (msg.what) {
		case REQUEST_USER_DATA:
			// The profile is stored even when the reply carries an error. A non-empty error
			// message or a null profile only shows a toast and leaves the views untouched; a null
			// profile also keeps the chat and avatar clicks inactive.
			UserProfileHandler handler = (UserProfileHandler) msg.obj;
			mineUserProfile = handler.getMineUserProfile();
			if (!StringUtils.isEmpty(handler.getErrorMsg())
					|| mineUserProfile == null) {
				DialogUtils.showLongToast(this, handler.getErrorMsg());
			} else {
				refreshCenterView(mineUserProfile);
			}
			break;
		case REQUEST_ADD_FOCUS:
			AddFocusHandler addHandler = (AddFocusHandler) msg.obj;
			if (StringUtils.isEmpty(addHandler.getErrorMsg())) {
				String result = addHandler.getResult();
				// Success needs both an empty error message and a result equal to "ok" in any
				// letter case. Only then does the label change to the unfollow text, which makes
				// the next tap send a delete.
				if (result.equalsIgnoreCase("ok")) {
					DialogUtils.showShortToast(this, "关注成功");
					m_attentionBtn.setText("取消关注");
				} else {
					DialogUtils.showShortToast(this, "关注失败");
				}
			} else {
				DialogUtils.showLongToast(this, addHandler.getErrorMsg());
			}
			break;
		case REQUEST_DELETE_FOCUS:
			DeleteFocusHandler deleteHandler = (DeleteFocusHandler) msg.obj;
			if (StringUtils.isEmpty(deleteHandler.getErrorMsg())) {
				String result = deleteHandler.getResult();
				// This mirrors the add case: a successful delete restores the follow label, so the
				// next tap sends an add.
				if (result.equalsIgnoreCase("ok")) {
					DialogUtils.showShortToast(this, "取消关注成功");
					m_attentionBtn.setText("关注");
				} else {
					DialogUtils.showShortToast(this, "取消关注失败");
				}
			} else {
				DialogUtils.showLongToast(this, deleteHandler.getErrorMsg());
			}
			break;
		}
	}

	// 给界面赋值
	private void refreshCenterView(MineUserProfile mineUserProfile) {

		String requid = mineUserProfile.basicItem.requid;
		String relation = mineUserProfile.basicItem.relation;

		String nick = mineUserProfile.userItem.nick;
		String signature = mineUserProfile.userItem.signature;
		int sex = mineUserProfile.userItem.sex;
		int fan = mineUserProfile.userItem.fans;
		int focus = mineUserProfile.userItem.focus;
		// Suffixes from ImageUtils are appended to the stored avatar and background URLs before
		// they are loaded.
		String avatarURL = mineUserProfile.userItem.avatarURL
				+ ImageUtils.getCustomImageUrl(180, 180);
		String background = mineUserProfile.userItem.background
				+ ImageUtils.getHorizontalImageUrl();

		m_bravilin_id.setText("图朵号：" + requid);
		m_name.setText(nick);
		m_qianming.setText(signature);
		m_guanzhu.setText("关注" + focus);
		m_fans.setText("粉丝" + fan);
		// A value of 10 shows the boy drawable and 20 the girl drawable; any other value hides the
		// icon.
		if (sex == 10) {
			m_biaoshi.setImageResource(R.drawable.boy);
		} else if (sex == 20) {
			m_biaoshi.setImageResource(R.drawable.girl);
		} else {
			m_biaoshi.setVisibility(View.GONE);
		}

		// Relation "10" sets the unfollow label and anything else the follow label;
		// setRequestFocus later reads this label.
		if (relation.equals("10")) {
			m_attentionBtn.setText("取消关注");
		} else {
			m_attentionBtn.setText("关注");
		}

		imageLoader.displayImage(avatarURL, m_touxiang, options_face);
		imageLoader.displayImage(background, m_guest_info_imageview,
				options_bg);
	}

	/**
	 * Resets both tab highlights and highlights the chosen tab. Then, in one transaction, it hides
	 * whichever fragments exist and shows or adds the chosen one. Looking fragments up by tag
	 * first reuses any that the FragmentManager restored after recreation, instead of adding a
	 * duplicate. An index other than 1 or 2 leaves both fragments hidden.
	 */
	public void setTabSelection(int index) {
		clearSelection();
		setSelectionView(index);
		FragmentManager fragMan = getSupportFragmentManager();
		FragmentTransaction fragTrans = fragMan.beginTransaction();
		if (magazineFragment == null) {
			magazineFragment = (MagazineFragment) fragMan.findFragmentByTag("magazine");
		}
		if (albumFragment == null) {
			albumFragment = (AlbumsFragment) fragMan.findFragmentByTag("album");
		}
		hideFragments(fragTrans);
		switch (index) {
		case INDEX_MAGAZINE:
			if (magazineFragment == null) {
				magazineFragment = MagazineFragment.getInstance(userid, 6);
				fragTrans.add(R.id.guest_content, magazineFragment, "magazine");
			} else {
				fragTrans.show(magazineFragment);
			}
			break;
		case INDEX_ALBUM:
			if (albumFragment == null) {
				albumFragment = AlbumsFragment.getInstance(userid);
				fragTrans.add(R.id.guest_content, albumFragment, "album");
			} else {
				fragTrans.show(albumFragment);
			}
			break;
		}
		// A single commit applies the hide, show and add steps together.
		fragTrans.commit();
	}

	private void clearSelection() {
		m_guestaccess_magazine.setTextColor(res
				.getColor(R.color.square_tab_unselected));
		m_guestaccess_special.setTextColor(res
				.getColor(R.color.square_tab_unselected));
		m_guestaccess_view1.setBackgroundColor(res.getColor(R.color.white));
		m_guestaccess_view2.setBackgroundColor(res.getColor(R.color.white));
	}

	private void setSelectionView(int index) {
		switch (index) {
		case INDEX_MAGAZINE:
			m_guestaccess_magazine.setTextColor(res
					.getColor(R.color.square_tab_selected));
			m_guestaccess_view1.setBackgroundColor(res
					.getColor(R.color.square_tab_selected));
			break;
		case INDEX_ALBUM:
			m_guestaccess_special.setTextColor(res
					.getColor(R.color.square_tab_selected));
			m_guestaccess_view2.setBackgroundColor(res
					.getColor(R.color.square_tab_selected));
			break;
		}
	}

	/**
	 * Hides both fragments before the switch, so only the selected one ends up visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (magazineFragment != null) {
			transaction.hide(magazineFragment);
		}
		if (albumFragment != null) {
			transaction.hide(albumFragment);
		}
	}

	/**
	 * Message codes for the three requests, which handlerMessage dispatches on.
	 */
	private static final int REQUEST_USER_DATA = 1;
	private static final int REQUEST_ADD_FOCUS = 2;
	private static final int REQUEST_DELETE_FOCUS = 3;
}
