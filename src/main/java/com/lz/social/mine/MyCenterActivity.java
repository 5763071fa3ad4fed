/*
 * Shows the signed-in user's profile page: a header with avatar, background image, id, nickname,
 * signature, follow and fan counts, above a tab host holding magazine, album, collection and draft
 * child screens. The profile is fetched on a background thread by LoadSquare and getdata, which
 * then fill the views through runOnUiThread. Tab buttons swap tabs and slide the header out or
 * back in; myInterpolator moves the tab area in step with that slide, guided by the shared isUP
 * flag. Tapping the header picks or shoots a background image; the parent activity's result is
 * routed to onChildActivityResult, which crops it, uploads it, saves it to the profile, and ends
 * in MyHandler.
 */
package com.lz.social.mine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.imageview.AppUtil;
import com.lz.imageview.PhotoHostActive;
import com.lz.magazine.WebpageDraft;
import com.lz.setting.ui.SettingActivity;
import com.lz.social.BaseHandler;
import com.lz.social.data.MineUserProfile;
import com.lz.social.mine.ui.CollectionActivity;
import com.lz.social.mine.ui.MagazineActivity;
import com.lz.social.mine.ui.SpecialActivity;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.StringUtils;
import com.lz.util.UploadUtils;
import com.bravilin.util.VersionUtils;
import com.lz.view.PopupMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: MyCenterActivity
 * </p>
 * <p>
 * Description: 我的杂志界面
 * </p>
 * 
 */
@SuppressLint("NewApi")
public class MyCenterActivity extends TabActivity
{
	/**
	 * User id from the "userid" extra; passed to every child tab and to the profile request, and
	 * replaced when an UPDATE_PROFILE message carries a String.
	 */
	String uid = "";
	/**
	 * "1" right after registration: the first add_friend tap then opens RecommendFriendsActivity
	 * and resets this to "0", so later taps open RecommendFriends2Activity.
	 */
	String new_register= "";
	CircularImage touxiang;
	ImageView guest_info_imageview, biaoshi;
	TabHost tabHost;
	public static RelativeLayout guest_info;
	RelativeLayout mycenter_setting_layout;
	TabWidget tabWidget;
	LinearLayout mycenter_tabhost_layout;
	View guestaccess_view2, guestaccess_view3, guestaccess_view1, guestaccess_view4;
	Button guestaccess_magazine, guestaccess_special, guestaccess_collection, guestaccess_draft,setting,update,connect_ezshare, add_friend;
	
	TextView bravilin_id, name, qianming, fans, guanzhu;
	
	/**
	 * Static so other classes can read them. isUP is true once the header has slid away and is
	 * false again after it slides back; myInterpolator reads it to choose which way to move the
	 * tab area.
	 */
	public static boolean isUP = false, isMoving = false, isHotUp = false;
	public String signature = "";
	public int sex = 0;
	public int fan = 0;
	public int focus = 0;
	public String avatarURL = "";
	public String background = "";
	String requid = "";
	public static String nick = "";

	private ImageLoader imageLoader;
	private DisplayImageOptions options_face, options_bg;

	public boolean ischanged = false;
	/**
	 * Time in milliseconds of the last back press that showed the "press again" toast; 0 makes the
	 * first press always show the toast.
	 */
	private long exit = 0;
	
	/**
	 * Last profile fetched by getdata; stays null until a fetch succeeds, which the avatar click
	 * checks for.
	 */
	public static MineUserProfile mineUserProfile;
	/**
	 * Assigned in onCreate on the main thread, so its messages are handled there; static so other
	 * code can post 1 (slide up), 2 (slide down) or UPDATE_PROFILE.
	 */
	public static MyHandler myhandler;
	public static final int UPDATE_PROFILE = 10001;
	
	/**
	 * Used as a Handler message code for the upload result, not as an activity request code.
	 */
	private final int REQUEST_CAMERA = 40033;
	private PopupMenu mPopup = null;
	private String upload_token = null;
	/**
	 * Bitmap of the last uploaded background; set in the upload callback before the profile update
	 * starts, so it is ready when the REQUEST_CAMERA message shows it.
	 */
	private Bitmap avatar = null;	// 更换的背景图片

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_center);

		// Only the thread running onCreate, the main thread, gets this uncaught-exception handler.
		Thread.currentThread().setUncaughtExceptionHandler(
				DefaultExceptionHandler.getInstance(getApplicationContext()));

		myhandler = new MyHandler();

		guest_info = (RelativeLayout) findViewById(R.id.guest_info);
		guest_info_imageview = (ImageView) findViewById(R.id.guest_info_imageview);

		this.mycenter_setting_layout = (RelativeLayout) findViewById(R.id.mycenter_setting_layout);
		this.mycenter_tabhost_layout = (LinearLayout) findViewById(R.id.mycenter_tabhost_layout);
		// Places the tab area 215 dp down so it starts below the header; myInterpolator later
		// moves it from this position.
		this.mycenter_tabhost_layout.setY(MainUtils.dip2px(215.0F));

		touxiang = (CircularImage) findViewById(R.id.touxiang);
		touxiang.setOnClickListener(click);
		setting = (Button) findViewById(R.id.setting);
		setting.setOnClickListener(click);
		connect_ezshare = (Button) findViewById(R.id.connect_ezshare);
		connect_ezshare.setOnClickListener(click);
		update = (Button) findViewById(R.id.update);
		
		add_friend = (Button) findViewById(R.id.add_friend);
		add_friend.setOnClickListener(click);

		// The user id and registration flag must be read before the tab intents below are built,
		// because every intent copies uid.
		if (getIntent() != null)
		{
			uid = getIntent().getExtras().getString("userid");
			new_register = getIntent().getExtras().getString("new_register");
		    if(new_register != null && new_register.equals("1")) {
			
		   }
		}
		// Tapping the header offers two choices; index 0 opens the gallery and index 1 the camera,
		// matching the ids set in imageChooseItem.
		guest_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String[] items = new String[] { "相册图片", "直接拍照" };
				imageChooseItem(view, items);
			}
		});
		guestaccess_magazine = (Button) findViewById(R.id.guestaccess_magazine);
		guestaccess_magazine.setOnClickListener(click);
		guestaccess_special = (Button) findViewById(R.id.guestaccess_special);
		guestaccess_special.setOnClickListener(click);
		guestaccess_collection = (Button) findViewById(R.id.guestaccess_collection);
		guestaccess_collection.setOnClickListener(click);
		guestaccess_draft = (Button) findViewById(R.id.guestaccess_draft);
		guestaccess_draft.setOnClickListener(click);

		bravilin_id = (TextView) findViewById(R.id.bravilin_id);
		name = (TextView) findViewById(R.id.name);
		qianming = (TextView) findViewById(R.id.qianming);
		guanzhu = (TextView) findViewById(R.id.guanzhu);
		guanzhu.setOnClickListener(click);
		fans = (TextView) findViewById(R.id.fans);
		fans.setOnClickListener(click);

		biaoshi = (ImageView) findViewById(R.id.biaoshi);

		guestaccess_view1 = (View) findViewById(R.id.guestaccess_view1);
		guestaccess_view2 = (View) findViewById(R.id.guestaccess_view2);
		guestaccess_view3 = (View) findViewById(R.id.guestaccess_view3);
		guestaccess_view4 = (View) findViewById(R.id.guestaccess_view4);

		// Each tab hosts a child activity; the tags "magazine", "special", "collection" and
		// "draft" are what the click handler and onResume compare against.
		this.tabHost = this.getTabHost();
		tabWidget = tabHost.getTabWidget();
		this.tabHost.getTabWidget().setOrientation(LinearLayout.HORIZONTAL);

		Intent intentmag = new Intent(this, MagazineActivity.class);
		intentmag.putExtra("isfromcenter", true);
		intentmag.putExtra("userid", uid);

		tabHost.addTab(tabHost.newTabSpec("magazine").setIndicator("微杂志").setContent(intentmag));
		Intent intentspe = new Intent(this, SpecialActivity.class);
		intentspe.putExtra("userid", uid);
		intentspe.putExtra("isfromcenter", true);
		tabHost.addTab(tabHost.newTabSpec("special").setIndicator("专辑").setContent(intentspe));

		Intent intentcol = new Intent(this, CollectionActivity.class);
		intentcol.putExtra("userid", uid);
		intentcol.putExtra("isfromcenter", true);

		tabHost.addTab(tabHost.newTabSpec("collection").setIndicator("收藏").setContent(intentcol));

		// The draft tab gets no user id or isfromcenter extra, unlike the other three.
		Intent draft = new Intent(this, WebpageDraft.class);
		tabHost.addTab(tabHost.newTabSpec("draft").setIndicator("草稿").setContent(draft));

		tabHost.setCurrentTabByTag("magazine");

		imageLoader = ImageLoader.getInstance();
		// The default face drawable is shown while loading, for an empty URI and on failure;
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options_face = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face).showImageOnFail(R.drawable.face)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The background sets only a failure image, so the image view keeps whatever it had while
		// loading.
		options_bg = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.back_bt).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The profile is reloaded on every resume, off the main thread because getdata does
		// network I/O.
		Thread thread = new Thread(new LoadSquare());
		thread.start();
		
		final String mUid = (String) HttpUtil.USERINFO.get("uid");
		// Asks the visible tab's child to refresh if it has registered a handler; magazine and
		// special get the uid from HttpUtil.USERINFO as the message object, while collection gets
		// an empty message 0.
		if(tabHost.getCurrentTabTag().equals("magazine") && MagazineActivity.refreshHandler != null) {
			MagazineActivity.refreshHandler.sendMessage(Message.obtain(MagazineActivity.refreshHandler, 0, mUid));
		} else if(tabHost.getCurrentTabTag().equals("special") && SpecialActivity.refreshHandler != null) {
			SpecialActivity.refreshHandler.sendMessage(Message.obtain(SpecialActivity.refreshHandler, 0, mUid));
		} else if(tabHost.getCurrentTabTag().equals("collection") && CollectionActivity.refreshHandler != null) {
			CollectionActivity.refreshHandler.sendEmptyMessage(0);
		}
	}

	public void show_click(View v) {
		Intent intent = new Intent(this,ImageShower.class);
		startActivity(intent);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Runs on a worker thread: fetches the profile, copies fields into this activity, then posts
	 * one Runnable to the UI thread to set texts and load images. IO and JSON errors are only
	 * printed, so the views keep their old values.
	 */
	public void getdata()
	{
		HttpRequest httpReq = new HttpRequest();
		try
		{
			mineUserProfile = httpReq.getMineUserProfileFromURL("user/profile.json", uid, this);

			if (mineUserProfile != null) {
				{
					MineUserProfile.basic basicItem = mineUserProfile.basicItem;
					requid = basicItem.requid;
					MineUserProfile.user userItem = mineUserProfile.userItem;
					nick = userItem.nick;
					signature = userItem.signature;
					this.sex = userItem.sex;
					this.fan = userItem.fans;
					this.focus = userItem.focus;
					// Appends an image-processing suffix asking the image host for a 180 by 180
					// version of the avatar.
					avatarURL = userItem.avatarURL + "?imageView2/3/w/180/h/180";
					background = userItem.background + ImageUtils.getHorizontalImageUrl();
					// Views may only be changed on the UI thread, so all display work is handed
					// over here.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							bravilin_id.setText("图朵号：" + requid);
							name.setText(nick);
							qianming.setText(signature);

							guanzhu.setText("关注" + focus);
							fans.setText("粉丝" + fan);
							// A sex value of 10 shows the boy icon; any other value shows the girl
							// icon.
							if (sex == 10)
							{
								biaoshi.setImageResource(R.drawable.boy);
							}else{
								biaoshi.setImageResource(R.drawable.girl);
							}
							imageLoader.displayImage(avatarURL, touxiang,options_face);
							imageLoader.displayImage(background, guest_info_imageview,options_bg);
						}
					});
				}
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** 监听Back键按下事件  */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// 如果2秒内没有双击返回键，则弹出提示，否则弹出退出确认框。
		if (System.currentTimeMillis() - exit > 2000/*2s*/) {
			exit = System.currentTimeMillis();
			DialogUtils.showShortToast(this, getText(R.string.click_again_to_exist).toString());
		} else {
			AppUtil.QuitHintDialog(this);
		}
	}
	
	public void onRestart(){
		super.onRestart();
	}

	/**
	 * Wraps getdata so it can run on a new Thread from onResume and from the UPDATE_PROFILE
	 * message.
	 */
	class LoadSquare implements Runnable
	{

		@Override
		public void run()
		{
			getdata();
		}

	}
	
	/**
	 * Handles every clickable view on this screen by id; the four tab cases mark the chosen button
	 * as selected and paint its underline view red (#fd2144) and the other three white.
	 */
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.guestaccess_magazine:
				// Returning to magazine from another tab slides the header back in, unless isHotUp
				// is set.
				if (!tabHost.getCurrentTabTag().equals("magazine") && !isHotUp)
				{
					scrollToDown();
				}
				tabHost.setCurrentTabByTag("magazine");
				guestaccess_magazine.setSelected(true);
				guestaccess_special.setSelected(false);
				guestaccess_collection.setSelected(false);
				guestaccess_draft.setSelected(false);
				guestaccess_view1.setBackgroundColor(Color.parseColor("#fd2144"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view3.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view4.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			case R.id.guestaccess_special:
				// Leaving the magazine tab while the header is visible slides it away; the same
				// rule is used for collection and draft.
				if (tabHost.getCurrentTabTag().equals("magazine")
						&& (guest_info.getVisibility() == View.VISIBLE))
				{
					scrollToUp();
				}
				tabHost.setCurrentTabByTag("special");
				guestaccess_magazine.setSelected(false);
				guestaccess_special.setSelected(true);
				guestaccess_collection.setSelected(false);
				guestaccess_draft.setSelected(false);
				guestaccess_view1.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#fd2144"));
				guestaccess_view3.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view4.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			case R.id.guestaccess_collection:
				if (tabHost.getCurrentTabTag().equals("magazine")
						&& (guest_info.getVisibility() == View.VISIBLE))
				{
					scrollToUp();
				}
				tabHost.setCurrentTabByTag("collection");
				guestaccess_magazine.setSelected(false);
				guestaccess_special.setSelected(false);
				guestaccess_collection.setSelected(true);
				guestaccess_draft.setSelected(false);
				guestaccess_view1.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view3.setBackgroundColor(Color.parseColor("#fd2144"));
				guestaccess_view4.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			case R.id.guestaccess_draft:
				if (tabHost.getCurrentTabTag().equals("magazine") && (guest_info.getVisibility() == View.VISIBLE))
				{
					scrollToUp();
				}
				tabHost.setCurrentTabByTag("draft");
				guestaccess_magazine.setSelected(false);
				guestaccess_special.setSelected(false);
				guestaccess_collection.setSelected(false);
				guestaccess_draft.setSelected(true);
				guestaccess_view1.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view3.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view4.setBackgroundColor(Color.parseColor("#fd2144"));
				break;
			case R.id.add_friend:
				// Turning add_friend fully transparent (alpha 00 in #00ffffff) removes its
				// first-time highlight together with the flag reset.
				if(new_register != null && new_register.equals("1")) {
					new_register = "0";
					add_friend.setBackgroundColor(Color.parseColor("#00ffffff"));
					Intent i = new Intent(v.getContext(), RecommendFriendsActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(v.getContext(), RecommendFriends2Activity.class);
					startActivity(i);
				}
				break;
			case R.id.touxiang:
				// The avatar viewer needs the loaded profile's avatar URL, so taps before the
				// first fetch finishes do nothing.
				if (mineUserProfile == null) {
					break;
				}
				Intent intent0 = new Intent();
				intent0.setClass(MyCenterActivity.this, ImageShower.class);
				intent0.putExtra("touxiang", mineUserProfile.userItem.avatarURL);
				startActivity(intent0);
				break;
			case R.id.guanzhu:
				Intent intent1 = new Intent();
				intent1.setClass(MyCenterActivity.this, AttentionListActivity.class);
				intent1.putExtra("userid", uid);
				intent1.putExtra("isfromcenter", true);
				startActivity(intent1);
				break;
			case R.id.fans:
				Intent intent2 = new Intent();
				intent2.setClass(MyCenterActivity.this, FansListActivity.class);
				intent2.putExtra("userid", uid);
				intent2.putExtra("isfromcenter", true);
				startActivity(intent2);
				break;
			case R.id.setting:
				Intent intent = new Intent();
				intent.setClass(MyCenterActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.connect_ezshare:
				Intent cardintent = new Intent();
				// The card-connection screen is started from the application context, which is why
				// it needs FLAG_ACTIVITY_NEW_TASK.
				cardintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cardintent.setClass(getApplicationContext(), PhotoHostActive.class);
				startActivity(cardintent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Slides the header up by its own full height over 1000 ms; at the end isUP becomes true and
	 * the header is set GONE so it no longer takes space or clicks.
	 */
	private void scrollToUp()
	{
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		// The interpolator also moves the tab area by the header height, starting from its current
		// Y, so both slide together.
		animation.setInterpolator(new myInterpolator(mycenter_tabhost_layout.getY(),
				guest_info.getHeight()));
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			// clearAnimation is called before GONE so the kept fill-after transform does not
			// linger on the hidden view.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				isUP = true;
				isMoving = false;
				guest_info.clearAnimation();
				guest_info.setVisibility(View.GONE);
			}
		});
		guest_info.startAnimation(animation);
	}

	/**
	 * Reverse of scrollToUp: starts one header height above and slides to rest, making the header
	 * visible as soon as the animation begins.
	 */
	private void scrollToDown()
	{
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setInterpolator(new myInterpolator(mycenter_tabhost_layout.getY(),
				guest_info.getHeight()));
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				guest_info.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				isUP = false;
				isMoving = false;
				guest_info.clearAnimation();
			}
		});
		guest_info.startAnimation(animation);
	}

	/**
	 * Uses each animation tick to move the tab layout: while isUP is still false (during a slide
	 * up) Y drops from startY by distanceH times progress, and while it is true (during a slide
	 * down) Y rises. With startY 600 and distanceH 400, progress 0.5 gives 400 going up and 800
	 * going down.
	 */
	@TargetApi(11)
	class myInterpolator implements Interpolator
	{
		private float startY;
		private float distanceH;
		private float currentY;

		public myInterpolator(float startY, float distanceH)
		{
			this.startY = startY;
			this.distanceH = distanceH;
		}

		@Override
		public float getInterpolation(float input)
		{
			// isUP changes only in onAnimationEnd, so during a slide it still holds the state
			// before the slide, which sets the direction here.
			if (isUP)
			{
				currentY = startY + (distanceH * input);
			} else
			{
				currentY = startY - (distanceH * input);
			}
			mycenter_tabhost_layout.setY(currentY);
			mycenter_tabhost_layout.invalidate();
			if (input == 1)
			{
				isMoving = false;
			}
			// Returning input unchanged keeps the header's own translation linear in time.
			return input;
		}

	}

	/**
	 * Runs on the main thread. What 1 and 2 slide the header up and down, UPDATE_PROFILE reloads
	 * the profile, and REQUEST_CAMERA shows the result of a background upload.
	 */
	public class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				scrollToUp();
				break;
			case 2:
				scrollToDown();
				break;
			// A String object replaces uid before the reload, so the next fetch uses the new id.
			case UPDATE_PROFILE: {
				ischanged = true;
				if (msg.obj instanceof String)
				{
					uid = (String) msg.obj;
				}
				new Thread(new LoadSquare()).start();
			}
				break;
			// The message object is the BaseHandler from updateBackground; an empty error message
			// counts as success and shows the uploaded bitmap scaled to 640 by 384.
			case REQUEST_CAMERA:
				// 上传背景		
				BaseHandler handler = (BaseHandler)msg.obj;
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					guest_info_imageview.setImageBitmap(ImageUtils.zoomBitmap(avatar, 640, 384));
				} else {
					DialogUtils.showShortToast(MyCenterActivity.this, "头像上传失败(" + handler.getErrorMsg() + ")");
				}
				// The header slides away after every upload result, success or not.
				scrollToUp();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Three steps of the background change: request 1 (camera) and 2 (gallery) each start a crop
	 * to 1080 by 644, and request 0 (crop done) uploads the result. Crop and pick are started on
	 * getParent(), so their results arrive at the parent, which is expected to pass them here.
	 */
	public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case 1:	// 拍照后裁剪
				if(resultCode == RESULT_OK) {
					// The photo is looked for at the crop URI unless the returned intent carries
					// its own Uri.
					Uri camera_uri = ImageUtils.getCropUri();
					if(data != null && data.getData() != null) {
						camera_uri = data.getData();
					}
					
					if (camera_uri == null && data != null) {
						camera_uri = data.getData();
					}
					
					if(camera_uri != null) {
						ImageUtils.startActionCrop(getParent(), camera_uri, 1080, 644, 1080, 644);
					}
				}
				break;
			case 2:	// 从图库选择
				// A gallery result with no Uri falls back to the crop URI; a null intent starts no
				// crop.
				Uri pick_uri = null;
				if(data != null) {
					pick_uri = data.getData();
				}
				
				if (pick_uri == null && data != null) {
					pick_uri = ImageUtils.getCropUri();
				}
				
				if(pick_uri != null) {
					ImageUtils.startActionCrop(getParent(), pick_uri, 1080, 644, 1080, 644);
				}
				break;
			case 0:	// 裁剪完成
				// Before Honeycomb the cropped bitmap comes back in the "data" extra; later
				// versions read it from the portrait file path after a media scan. Any failure,
				// including in uploadPicture, shows a long toast with the exception message.
				if (data != null) {
					try {
						// 上传背景
						if (!VersionUtils.hasHoneycomb()) {
			                Bundle extras2 = data.getExtras();     
			                if (extras2 != null) {
			                	Bitmap picdata = (Bitmap)extras2.getParcelable("data");	                	
			                	// The key is "userbg_" plus a lowercase UUID with its four dashes
			                	// removed, i.e. 32 hex digits, then ".jpg".
			                	uploadPicture("userbg_" + UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg", picdata);
			                }
						} else {
							ImageUtils.scanPhoto(this, ImageUtils.getProtraitPath());
							uploadPicture("userbg_" + UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg",
									BitmapFactory.decodeFile(ImageUtils.getProtraitPath()));
						}
					} catch (Exception e) {
						LogUtils.e(null, "背景上传失败", e);
						// 上传失败，提示“背景上传失败”
						DialogUtils.showLongToast(this, "背景上传失败("+e.getMessage()+")");
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 封面上传
	 */
	private void uploadPicture(final String picfile, final Bitmap picdata) throws Exception {
		// Gets an upload token for "background", sends the bitmap's bytes under key picfile, and
		// on success chains into updateBackground; exceptions from the token call or byte
		// conversion go to the caller's catch.
		upload_token = UploadUtils.getUploadToken(this, "background");
		
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(ImageUtils.bitmap2Bytes(picdata), picfile, upload_token, 
				new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// Stored before the success check, so the REQUEST_CAMERA handler later has the
				// image to show.
				avatar = picdata;	// 赋给全局变量
				if (!info.isOK()) {
					DialogUtils.showShortToast(MyCenterActivity.this, "头像上传失败(" + info.error+")");
				} else {
					updateBackground(MyCenterActivity.this.uid, picfile);
				}
			}
		}, null);
	}
	
	/**
	 * 更改用户封面
	 * @param uid
	 * @param picfile
	 */
	private void updateBackground(String uid, final String picfile)
	{
		// Sends only the new file key as "background"; the callback forwards the BaseHandler to
		// myhandler, so success or error is judged on the main thread.
		Bundle bundle = new Bundle();
		bundle.putString("background", picfile);
		
		final BaseHandler handler = new BaseHandler();
		handler.request(getApplicationContext(), "http://api.app.example:6060/profile/update.json", bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				// Uses REQUEST_CAMERA as the message code so MyHandler runs its upload-result
				// branch.
				myhandler.sendMessage(myhandler.obtainMessage(REQUEST_CAMERA, handler));
			}
		});
	}
	
	/**
	 * 选择图片来源的弹出菜单
	 */
	private void imageChooseItem(View v, String[] items) {
		// Builds one item per label with the id equal to its index, so the choice callback can
		// tell items apart by position.
		final ArrayList<PopupMenu.ItemBean> list = new ArrayList<PopupMenu.ItemBean>();
		for(int i = 0, size = items.length; i < size; i++) {
			PopupMenu.ItemBean item = new PopupMenu.ItemBean();
			item.setValue(items[i]);
			item.setId(i);
			list.add(item);
		}
		
		// A popup still showing from an earlier tap is closed before the new one replaces it in
		// mPopup.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = new PopupMenu(this);
		mPopup.setData(v, list);
		mPopup.setIOnClickListener(new PopupMenu.IOnClickListener() {
			@Override
			public void onClick(View v, PopupMenu.ItemBean bean) {
				// Both actions start on getParent(), so the pick or camera result returns through
				// the parent to onChildActivityResult as request 2 or 1.
				if(bean.getId() == 0) { // 相册
					ImageUtils.startImagePick(getParent());
				} else if(bean.getId() == 1) {	// 拍照
					ImageUtils.startActionCamera(getParent());
				}
			}
		});
	}
}
