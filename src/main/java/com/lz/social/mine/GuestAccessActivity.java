/*
 * Shows another user's profile, where the viewer can follow or unfollow them and browse their
 * magazine and album tabs. onCreate wires the views, reads the target id from the launch extras
 * and starts a worker thread that runs getdata. getdata fetches the profile over HTTP, copies it
 * into fields, then posts a UI runnable that fills the header and only then calls initLayout to
 * add the tabs. Follow toggling sends its POST off the UI thread and treats the button's label as
 * the current follow state.
 */
package com.lz.social.mine;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.magazine.GobackView;
import com.lz.social.data.MineUserProfile;
import com.lz.social.mine.ui.MagazineActivity;
import com.lz.social.mine.ui.SpecialActivity;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.CircularImage;
import com.bravilin.R;

import java.io.IOException;

import org.json.JSONException;

/**
 * The activity itself handles clicks on the follow button through onClick; every other clickable
 * view shares the click field's listener.
 */
public class GuestAccessActivity extends TabActivity implements
		View.OnClickListener {

	/** 关注按钮 */
	private TextView attentionBtn;
	/** 此界面的tabHost,tabWidget为其组件 */
	TabHost tabHost;
	TabWidget tabWidget;
	private GobackView pic_back;
	/**
	 * 微杂志
	 */
	Button guestaccess_magazine;

	/**
	 * 专辑
	 */
	Button guestaccess_special;

	/**
	 * 按钮1下的view
	 */
	View guestaccess_view1;

	/**
	 * 按钮2下的view
	 */
	View guestaccess_view2;

	/**
	 * 头像
	 */
	CircularImage touxiang;

	/**
	 * 图朵号
	 */
	TextView bravilin_id;

	/**
	 * 昵称
	 */
	TextView name;

	/**
	 * 签名
	 */
	TextView qianming;

	/**
	 * 关注
	 */
	TextView guanzhu;

	/**
	 * 粉丝
	 */
	TextView fans;

	/**
	 * 性别
	 */
	ImageView biaoshi;

	/*
	 * 此界面的用户id
	 */
	private String userid;

	/**
	 * The profile fields below are written by getdata on the worker thread and read by the
	 * runnable it posts to the UI thread; they keep these defaults if no profile arrives.
	 */
	public String nick = "";

	public String signature = "";

	/**
	 * Compared against "10" to choose the follow button's initial label.
	 */
	String relation = "";

	public int sex = 0;

	public int fan = 0;

	public int focus = 0;

	public String avatarURL = "";

	public String background = "";

	/**
	 * Shown as the 图朵号 and passed to initLayout as the tabs' user id, which is separate from the
	 * userid used for follow requests and the list screens.
	 */
	String requid = "";

	/**
	 * loadDrawable returns a cached drawable at once or null, and may later deliver the image
	 * through its callback.
	 */
	ImageLoader asyncImageLoader;
	RelativeLayout guest_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guestaccessview);
		// This handler is set on the thread running onCreate, the UI thread.
		Thread.currentThread().setUncaughtExceptionHandler(
				DefaultExceptionHandler.getInstance(getApplicationContext()));
		pic_back = (GobackView) findViewById(R.id.pic_back);
		pic_back.setOnClickListener(click);
		attentionBtn = (TextView) findViewById(R.id.guestaccess_attention);
		attentionBtn.setOnClickListener(this);
		// The launching intent must carry extras with "attentionUid"; that id drives the profile
		// fetch, the follow requests and the fans and follow lists.
		Bundle bundle = this.getIntent().getExtras();
		userid = bundle.getString("attentionUid");
		touxiang = (CircularImage) findViewById(R.id.touxiang);
		bravilin_id = (TextView) findViewById(R.id.bravilin_id);
		name = (TextView) findViewById(R.id.name);
		qianming = (TextView) findViewById(R.id.qianming);
		guanzhu = (TextView) findViewById(R.id.guanzhu);
		guest_info = (RelativeLayout) findViewById(R.id.guest_info);
		guanzhu.setOnClickListener(click);
		fans = (TextView) findViewById(R.id.fans);
		fans.setOnClickListener(click);
		biaoshi = (ImageView) findViewById(R.id.biaoshi);
		asyncImageLoader = new ImageLoader();
		// The profile request blocks, so it runs on its own thread rather than the UI thread.
		Thread gbs = new Thread(new LoadSquare());
		gbs.start();
	}

	/**
	 * Runs on the LoadSquare thread. If the request returns null or throws, nothing is posted, the
	 * header stays unfilled and no tabs are added.
	 */
	public void getdata() {
		HttpRequest httpReq = new HttpRequest();
		try {
			MineUserProfile userProfile = httpReq
					.getMineUserProfileFromURL(
							"user/profile.json", userid,
							GuestAccessActivity.this);
			if (userProfile != null) {
				requid = userProfile.basicItem.requid;
				relation = userProfile.basicItem.relation;
				nick = userProfile.userItem.nick;
				signature = userProfile.userItem.signature;
				sex = userProfile.userItem.sex;
				fan = userProfile.userItem.fans;
				focus = userProfile.userItem.focus;
				avatarURL = userProfile.userItem.avatarURL;
				background = userProfile.userItem.background;
				// Views are touched only inside this runnable, on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bravilin_id.setText("图朵号：" + requid);
						name.setText(nick);
						qianming.setText(signature);
						guanzhu.setText("关注" + focus);
						fans.setText("粉丝" + fan);
						// A sex of 10 shows the boy icon; any other value, including the default
						// 0, shows the girl icon.
						if(sex==10){
							biaoshi.setImageResource(R.drawable.boy);
						}else{ 
							biaoshi.setImageResource(R.drawable.girl);
						}

						// If nothing is cached yet, the face placeholder is shown below and the
						// callback swaps in the image once it loads, looking the view up again by
						// id.
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								GuestAccessActivity.this, avatarURL,
								new ImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										CircularImage imageViewByTag = (CircularImage) findViewById(R.id.touxiang);
										if (imageViewByTag != null
												&& imageDrawable != null) {
											imageViewByTag
													.setImageDrawable(imageDrawable);
										}
									}
								});
						if (cachedImage == null) {
							touxiang.setImageResource(R.drawable.face);
						} else {
							touxiang.setImageDrawable(cachedImage);
						}
						touxiang.setOnClickListener(null);

						// Same cache-or-callback pattern as the avatar, with back_bt as the
						// placeholder background.
						Drawable backcache = asyncImageLoader.loadDrawable(
								GuestAccessActivity.this, background,
								new ImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (guest_info != null
												&& imageDrawable != null) {
											guest_info
													.setBackgroundDrawable(imageDrawable);
										}
									}
								});
						if (backcache == null) {
							guest_info
									.setBackgroundResource(R.drawable.back_bt);
						} else {
							guest_info.setBackgroundDrawable(backcache);
						}

						if (relation.equals("10")) {
							attentionBtn.setText("取消关注");
						} else {
							attentionBtn.setText("关注");
						}
						// Tabs are built only after the profile has loaded, and they use requid as
						// the user id.
						initLayout(requid);
					}
				});
			}
		} catch (IOException e) {
			// Failures are only logged; the user sees no message.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		// The POST blocks, so it runs on a new thread; the result is applied on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlpath;
				// The label is the follow state: "关注" means not yet following, so the add endpoint
				// is used; any other label uses delete.
				if (attentionBtn.getText().equals("关注")) {
					urlpath = "focus/add.json";
				} else {
					urlpath = "focus/delete.json";
				}
				// For example, a userid of 123 gives the body "userids=123".
				String param = "userids=" + userid;
				String result = HttpUtil.magazinePost(urlpath, param,
						GuestAccessActivity.this);
				// Any reply other than "false" in any letter case counts as success; for example
				// "FALSE" fails and "{}" succeeds.
				final boolean bol = !result.equalsIgnoreCase("false");
				GuestAccessActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bol) {
							// The label is read again here. On success it flips, so the next tap
							// sends the opposite request.
							if (attentionBtn.getText().equals("关注")) {
								Toast toast = Toast.makeText(
										GuestAccessActivity.this, "关注成功",
										Toast.LENGTH_SHORT);
								toast.show();
								attentionBtn.setText("取消关注");
							} else {
								Toast toast = Toast.makeText(
										GuestAccessActivity.this, "取消关注成功",
										Toast.LENGTH_SHORT);
								toast.show();
								attentionBtn.setText("关注");
							}
						} else {
							// On failure the label is left unchanged, so a retry sends the same
							// request.
							if (attentionBtn.getText().equals("关注")) {
								Toast toast = Toast.makeText(
										GuestAccessActivity.this, "关注失败",
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								Toast toast = Toast.makeText(
										GuestAccessActivity.this, "取消关注失败",
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 设置控件的初始化，并添加相应的点击事件
	 * */
	public void initLayout(String userid) {
		// Called once from getdata's UI runnable. It binds the tab buttons and adds two tabs, each
		// hosting an activity that gets the same user id and isfromcenter=false.
		guestaccess_magazine = (Button) findViewById(R.id.guestaccess_magazine);
		guestaccess_magazine.setOnClickListener(click);

		guestaccess_special = (Button) findViewById(R.id.guestaccess_special);
		guestaccess_special.setOnClickListener(click);

		guestaccess_view1 = findViewById(R.id.guestaccess_view1);

		guestaccess_view2 = findViewById(R.id.guestaccess_view2);

		// getTabHost comes from TabActivity, so the guestaccessview layout must contain the
		// TabHost it expects.
		tabHost = this.getTabHost();
		tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().setOrientation(TabWidget.HORIZONTAL);
		Intent intentmag = new Intent(GuestAccessActivity.this,
				MagazineActivity.class);
		intentmag.putExtra("userid", userid);
		intentmag.putExtra("isfromcenter", false);
		TabHost.TabSpec tab1 = tabHost.newTabSpec("magazine")
				.setIndicator("微杂志").setContent(intentmag);
		tabHost.addTab(tab1);
		Intent intentspe = new Intent(GuestAccessActivity.this,
				SpecialActivity.class);
		intentspe.putExtra("userid", userid);
		intentspe.putExtra("isfromcenter", false);
		TabHost.TabSpec tab2 = tabHost.newTabSpec("special").setIndicator("专辑")
				.setContent(intentspe);

		tabHost.addTab(tab2);
		// The magazine tab opens first.
		tabHost.setCurrentTabByTag("magazine");
	}

	/**
	 * Handles back, the two tab buttons and the follow and fans counts, switching on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.pic_back:
				GuestAccessActivity.this.finish();
				break;
			case R.id.guestaccess_magazine:
				tabHost.setCurrentTabByTag("magazine");
				guestaccess_magazine.setSelected(true);
				guestaccess_special.setSelected(false);
				// The red bar marks the active tab's indicator view and white hides the other one;
				// the special case below mirrors this.
				guestaccess_view1.setBackgroundColor(Color.parseColor("#fd2144"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			case R.id.guestaccess_special:
				tabHost.setCurrentTabByTag("special");
				guestaccess_magazine.setSelected(false);
				guestaccess_special.setSelected(true);
				guestaccess_view1.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#fd2144"));
				break;
			// Opens the viewed user's follow list, passing isfromcenter=false as the tabs do; the
			// fans case below does the same for the fans list.
			case R.id.guanzhu:// 关注
				Intent intent1 = new Intent();
				intent1.setClass(GuestAccessActivity.this,
						AttentionListActivity.class);
				intent1.putExtra("userid", userid);
				intent1.putExtra("isfromcenter", false);
				startActivity(intent1);
				break;
			case R.id.fans:// 粉丝
				Intent intent2 = new Intent();
				intent2.setClass(GuestAccessActivity.this,
						FansListActivity.class);
				intent2.putExtra("userid", userid);
				intent2.putExtra("isfromcenter", false);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down finishes the activity without calling super and returns false. Every
		// other event, including the Back key-up, goes to the default dispatch.
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return ret;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Only calls getdata, so the profile request runs on the thread started in onCreate.
	 */
	class LoadSquare implements Runnable {
		@Override
		public void run() {
			getdata();
		}
	}

}
