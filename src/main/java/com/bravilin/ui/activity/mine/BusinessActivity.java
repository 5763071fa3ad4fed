/*
 * Shows the public profile of the user whose id comes in the attentionUid extra: a background and
 * avatar, a follow button, a fan count, a signature, up to six follower avatars, and three tabs
 * holding magazine, event and album fragments. onCreate loads the profile, then selects a tab.
 * Every network request follows the same path: show progress, call a handler, have its callback
 * post a message, and let handlerMessage dismiss the progress and act on the result by what code.
 * The follow button's text is the only follow state: refreshCenterView and the follow replies set
 * it, and setRequestFocus reads it. One click listener serves every button and the follower
 * avatars.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.social.data.MineUserProfile;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.vo.User;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.message.MsgChatActivity;
import com.bravilin.ui.fragment.mycenter.AlbumsFragment;
import com.bravilin.ui.fragment.mycenter.EventListFragment;
import com.bravilin.ui.fragment.mycenter.MagazineFragment;
import com.bravilin.ui.handler.AddFocusHandler;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.DeleteFocusHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.bravilin.view.GobackView;
import com.bravilin.view.RoundAngleImageView;

public class BusinessActivity extends BaseActivity {

	/**
	 * Selected tab, one of the INDEX_ constants; a negative value means nothing is chosen yet,
	 * which onCreate turns into the magazine tab.
	 */
	public int tabIndex = -1; 
	public static final int INDEX_MAGAZINE = 1;
	public static final int INDEX_ACTIVITY = 2;
	public static final int INDEX_ALBUM = 3;

	private Button m_business_magazine;
	private Button m_business_activity;
	private Button m_business_special;
	private View m_business_view;
	private View m_business_view1;
	private View m_business_view2;
	private MagazineFragment magazineFragment;
	private EventListFragment eventFragment;
	private AlbumsFragment albumFragment;
	private Resources res ; 
	private ImageView m_image_view;
	
	private RoundAngleImageView m_avatar;
	private LinearLayout  m_touxiang_layout;
	private Button m_focus;
	private TextView m_fan_count;
	private TextView m_signature;
	
	private GobackView m_pic_back;
	private ImageButton m_message_button;
	
	/**
	 * Message what codes used by the request callbacks; handlerMessage casts msg.obj to the
	 * handler type that matches each one.
	 */
	private static final int REQUEST_USER_DATA = 1;
	private static final int REQUEST_ADD_FOCUS = 2;
	private static final int REQUEST_DELETE_FOCUS = 3;
	/**
	 * Profile owner's id, taken from the attentionUid extra; it keys the profile, follow and
	 * unfollow requests and is passed to the fragments created for the tabs.
	 */
	private String uid = "";
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	
	/**
	 * Set only by refreshCenterView, so it stays null until the profile reply arrives; the message
	 * and signature clicks check for that.
	 */
	private MineUserProfile.qiye qiyeItem;
	private MineUserProfile.basic basicItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_view);
		res = getResources();
		initImageLoader();
		getIntentData();
		initView();
		getUserData();
		// After recreation the FragmentManager already holds the tab fragments, so they are looked
		// up by tag rather than added a second time by setTabSelection.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			magazineFragment = (MagazineFragment) fm.findFragmentByTag("magazine");
			eventFragment = (EventListFragment) fm.findFragmentByTag("event");
			albumFragment = (AlbumsFragment) fm.findFragmentByTag("album");
		}
		if (tabIndex < 0) {
			tabIndex = INDEX_MAGAZINE;
			setTabSelection(tabIndex);
		} else {
			setTabSelection(tabIndex);
		}
	}
	
	/**
	 * options uses the default load image for the background, and avatarOptions falls back to the
	 * face drawable for follower avatars. Both cache in memory and on disk and decode as RGB_565,
	 * which uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_loadimg).showImageForEmptyUri(R.drawable.default_loadimg).showImageOnFail(R.drawable.default_loadimg)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.face).showImageForEmptyUri(R.drawable.face).showImageOnFail(R.drawable.face)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void getIntentData() {
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				uid = getIntent().getExtras().getString("attentionUid");
			} 
		}
	}
	private void initView() {
		m_pic_back = (GobackView) findViewById(R.id.pic_back);
		m_focus = (Button) findViewById(R.id.focus);
		m_signature = (TextView) findViewById(R.id.signature);
		m_business_magazine = (Button)findViewById(R.id.guestaccess_magazine);
		m_business_activity = (Button)findViewById(R.id.guestaccess_activity);
		m_business_special = (Button)findViewById(R.id.guestaccess_special);
		m_business_view = findViewById(R.id.guestaccess_view);
		m_business_view1 = findViewById(R.id.guestaccess_view1);
		m_business_view2 = findViewById(R.id.guestaccess_view2);
		m_image_view = (ImageView) findViewById(R.id.image_view);
		m_avatar = (RoundAngleImageView) findViewById(R.id.avatar);
		m_touxiang_layout = (LinearLayout) findViewById(R.id.touxiang_layout);
		m_fan_count = (TextView) findViewById(R.id.fan_count);
		m_message_button = (ImageButton) findViewById(R.id.to_message);
		
		// For this one fixed uid the follow button is hidden, so no follow or unfollow request can
		// start from this page.
		if (uid.equals("1000000")) {
			m_focus.setVisibility(View.GONE);
		} else {
			m_focus.setVisibility(View.VISIBLE);
		}
		
		m_pic_back.setOnClickListener(clickListener);
		m_focus.setOnClickListener(clickListener);
		m_signature.setOnClickListener(clickListener);
		m_business_magazine.setOnClickListener(clickListener);
		m_business_activity.setOnClickListener(clickListener);
		m_business_special.setOnClickListener(clickListener);
		m_fan_count.setOnClickListener(clickListener);
		m_message_button.setOnClickListener(clickListener);
	}
	
	/**
	 * The button text doubles as follow state: the 关注 label sends an add request, and any other
	 * text sends a delete.
	 */
	private void setRequestFocus() {
		if (m_focus.getText().equals("关注")) {
			setAddFocus();
		} else {
			setDeleteFocus();
		}
	}
	
	/**
	 * Both follow calls send the single uid under the userids key; this reply returns as
	 * REQUEST_ADD_FOCUS, the delete reply as REQUEST_DELETE_FOCUS.
	 */
	private void setAddFocus() {
		showProgress();
		Bundle bundle=new Bundle();
		bundle.putString("userids", uid);
		final AddFocusHandler handler=new AddFocusHandler();
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_ADD_FOCUS,handler));
			}
		});	
	}
	
	private void setDeleteFocus() {
		showProgress();
		Bundle bundle=new Bundle();
		bundle.putString("userids", uid);
		final DeleteFocusHandler handler = new DeleteFocusHandler();
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DELETE_FOCUS,handler));
			}
		});	
	}

	/**
	 * Unlike the other requests, this handler's request call also takes uid as a trailing
	 * argument.
	 */
	private void getUserData() {
		showProgress();
		final UserProfileHandler handler = new UserProfileHandler();
		Bundle bundle = new Bundle();
		bundle.putString("userid", uid);
		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_USER_DATA, handler));
	

			}
		}, uid);
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Every reply clears the progress dialog first, whichever request produced it.
		dismissDialog();
		switch (msg.what) {
		case REQUEST_ADD_FOCUS:{
			AddFocusHandler addHandler = (AddFocusHandler) msg.obj;
			if (StringUtils.isEmpty(addHandler.getErrorMsg())) {
				// The label flips only on an ok result, so after a refused request the next tap
				// sends the same request again.
				if (addHandler.getResult().equalsIgnoreCase("ok")) {
					DialogUtils.showShortToast(BusinessActivity.this, "关注成功");
					m_focus.setText("取消关注");
				} else {
					DialogUtils.showShortToast(BusinessActivity.this, "关注失败");
				}
			} else {
				DialogUtils.showLongToast(BusinessActivity.this, addHandler.getErrorMsg());
			} 
			break;
		}
		case REQUEST_DELETE_FOCUS: {
			DeleteFocusHandler deleteHandler = (DeleteFocusHandler) msg.obj;
			if (StringUtils.isEmpty(deleteHandler.getErrorMsg())) {
				if (deleteHandler.getResult().equalsIgnoreCase("ok")) {
					DialogUtils.showShortToast(BusinessActivity.this, "取消关注成功");
					m_focus.setText("关注");
				} else {
					DialogUtils.showShortToast(BusinessActivity.this, "取消关注失败");
				}
			} else {
				DialogUtils.showLongToast(BusinessActivity.this, deleteHandler.getErrorMsg());
			} 
			break;
		}
		case REQUEST_USER_DATA:
			UserProfileHandler handler = (UserProfileHandler) msg.obj;
			MineUserProfile mineUserProfile =  handler.getMineUserProfile();
			
			// The view refreshes only when there is no error and a profile came back; otherwise
			// the toast shows the error message, which may be empty when only the profile is
			// missing.
			if(StringUtils.isEmpty(handler.getErrorMsg()) && (mineUserProfile!=null)){
				refreshCenterView(mineUserProfile);
				
			} else {
				DialogUtils.showLongToast(BusinessActivity.this, handler.getErrorMsg());
			}
		}

	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the follower avatars built in refreshCenterView are CircularImage views, and
			// their tag holds that follower's uid.
			if (v instanceof CircularImage) {
				String tempUid = (String) v.getTag();
				if (!HttpUtil.getInstance().isUserLoginId(tempUid)) {
					Bundle bundle = new Bundle();
		            bundle.putString("userid", tempUid);
		            // For another user, a UserProfileHandler is constructed with this activity, a
		            // bundle carrying the tapped uid, and the uid itself.
		            UserProfileHandler handler = new UserProfileHandler(BusinessActivity.this, bundle, tempUid);
				} else {
					//如果在这点头像下看到自己,则跳转到个人中心
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Tapping one's own avatar opens MainActivity with tabindex 5 and closes this
					// page.
					bundle.putInt("tabindex", 5);
					intent.setClass(BusinessActivity.this, MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				
			} else {
				switch (v.getId()) {
				case R.id.pic_back:
					finish();
					break;
				case R.id.focus:
					setRequestFocus();
					break;
				case R.id.guestaccess_magazine:
					tabIndex = INDEX_MAGAZINE;
					setTabSelection(tabIndex);
					break;
				case R.id.guestaccess_activity:
					tabIndex = INDEX_ACTIVITY;
					setTabSelection(tabIndex);
					break;
				case R.id.guestaccess_special:
					tabIndex= INDEX_ALBUM;
					setTabSelection(tabIndex);
					break;
				case R.id.fan_count:
					//粉丝列表
					Intent intent2 = new Intent();
					intent2.setClass(BusinessActivity.this, FocusListActivity.class);
					intent2.putExtra("userid", uid);
					// Opens FocusListActivity for this profile's uid, with type 1 and isfromcenter
					// false.
					intent2.putExtra("type", 1);
					intent2.putExtra("isfromcenter", false);
					startActivity(intent2);
					break;
					
				case R.id.to_message:
					Log.i("message.....", "");
					// Without a loaded profile there is no name or avatar for the talker, so the
					// tap does nothing.
					if (qiyeItem == null) {
						break;
					}
					Intent intent = new Intent();
	                Bundle bundle = new Bundle();
	                User user = new User();
	                user.uid = uid;
	                user.nick = qiyeItem.name;
	                user.avatar = qiyeItem.avatarURL;
	                bundle.putSerializable("talker", user);
	                intent.putExtras(bundle);
	                intent.setClass(BusinessActivity.this, MsgChatActivity.class);
	                startActivity(intent);
	                // The chat replaces this page: finish removes it, so going back from the chat
	                // does not return here.
	                finish();
	                break;
					
				case R.id.signature:
					
					// The signature opens a link only when the loaded profile has a non-empty url;
					// WebpagePreview gets type 1 and empty title, mid and content.
					if (qiyeItem != null && !StringUtils.isEmpty(qiyeItem.url)) {
						
						Intent intent3 = new Intent(BusinessActivity.this, WebpagePreview.class);
		            	Bundle bundle4 = new Bundle();
				    	bundle4.putString("nickName", qiyeItem.name);
		  		        bundle4.putString("path", qiyeItem.url);
		            	bundle4.putInt("type", 1);
		            	bundle4.putString("title", "");
		            	bundle4.putString("mid", "");
		            	bundle4.putString("content", "");
		            	intent3.putExtras(bundle4);
		            	startActivity(intent3);
					}
				}
				
			}
			
		}
		
	};
	
/**
 * Copies the profile's two parts into fields, then fills the background, avatar, follow label, fan
 * count, signature and follower avatars.
 */
private void refreshCenterView(MineUserProfile mineUserProfile) {
    	
    	qiyeItem =  mineUserProfile.qiyeItem;
    	basicItem = mineUserProfile.basicItem;
    	imageLoader.displayImage(qiyeItem.background, m_image_view, options);
    	
    	imageLoader.displayImage(qiyeItem.avatarURL, m_avatar);
    	// relation "10" sets the unfollow label and any other value sets the follow label;
    	// setRequestFocus later reads this text to choose the request.
    	if (basicItem.relation.equals("10")) {
			m_focus.setText("取消关注");
		} else {
			m_focus.setText("关注");
		}
    	
		m_fan_count.setText("粉丝  " + qiyeItem.fans);
		m_signature.setText(qiyeItem.detail);
		
		if (qiyeItem.focusItems != null && qiyeItem.focusItems.size() > 0) {
			// At most six avatars are drawn: with 10 focus items only indexes 0 to 5 appear, each
			// a 30dp square with a 14dp right margin.
			for (int i = 0; i < qiyeItem.focusItems.size() && i < 6; i++) {
				CircularImage icon = new CircularImage(this);
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(MainUtils.dip2px(30), MainUtils.dip2px(30));
			
				int margin = MainUtils.dip2px((float) 14);
				layoutParms.setMargins(0, 0, margin, 0);
				icon.setLayoutParams(layoutParms);
				icon.setId(i);
				icon.setOnClickListener(clickListener);
				m_touxiang_layout.addView(icon);
				
				String uid = qiyeItem.focusItems.get(i).uid;
				String avatar = qiyeItem.focusItems.get(i).avatarURL;
				// The tag carries the follower uid that the click listener reads back.
				icon.setTag(uid);
				icon.setOnClickListener(clickListener);
				imageLoader.displayImage(avatar, icon, avatarOptions);
			}
		}
	}
	
	
	/**
	 * Clears every tab highlight, highlights the chosen tab, hides all created fragments, then
	 * shows or adds the chosen one, all in one transaction; an index outside 1 to 3 leaves every
	 * fragment hidden.
	 */
	public void setTabSelection(int index) {
		clearSelection();
		setSelectionView(index);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		
		switch (index) {
		case 1:			
			if (magazineFragment == null) {
				// Built with this profile's uid and the value 6, and added once under the magazine
				// tag; later selections only show it.
				magazineFragment = MagazineFragment.getInstance(uid, 6);
				transaction.add(R.id.bussiness_content, magazineFragment, "magazine");
			} else {
				transaction.show(magazineFragment);
			}
			break;
		case 2:
			if (eventFragment == null) {
				// Unlike the other two tabs, the event fragment is created without the profile's
				// uid.
				eventFragment = new EventListFragment();
				
				transaction.add(R.id.bussiness_content, eventFragment, "event");
			} else {
				transaction.show(eventFragment);
			}
			break;
		case 3:
			if (albumFragment == null) {
				albumFragment = AlbumsFragment.getInstance(uid);
				transaction.add(R.id.bussiness_content, albumFragment, "album");
			} else {
				transaction.show(albumFragment);
			}
			break;
		}
		
		// commit is asynchronous, so the fragment changes take effect when the main thread runs
		// the transaction.
		transaction.commit();
	}
	
	private void clearSelection() {
		m_business_magazine.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_business_activity.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_business_special.setTextColor(res.getColor(R.color.square_tab_unselected));
		m_business_view.setBackgroundColor(res.getColor(R.color.white));
		m_business_view1.setBackgroundColor(res.getColor(R.color.white));
		m_business_view2.setBackgroundColor(res.getColor(R.color.white));
	}
	
	/**
	 * Each index colors one button's text and its matching underline view; any other index changes
	 * nothing.
	 */
	private void setSelectionView( int index){
		switch (index) {
		case 1:
			
			m_business_magazine.setTextColor(res.getColor(R.color.square_tab_selected));
			m_business_view.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			break;
		case 2:
			
			m_business_activity.setTextColor(res.getColor(R.color.square_tab_selected));
			m_business_view1.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			break;
		case 3:
			
			m_business_special.setTextColor(res.getColor(R.color.square_tab_selected));
			m_business_view2.setBackgroundColor(res.getColor(R.color.square_tab_selected));
			break;
		}
	}
	
	/**
	 * Only fragments that already exist are hidden; a null field means that tab has not been added
	 * yet.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (magazineFragment != null) {
			transaction.hide(magazineFragment);
		}
		if (eventFragment != null) {
			transaction.hide(eventFragment);
		}
		if (albumFragment != null) {
			transaction.hide(albumFragment);
		}
	}
}
