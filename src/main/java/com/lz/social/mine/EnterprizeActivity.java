/*
 * Shows a profile screen for the user whose id arrives in the "attentionUid" extra. The header has
 * a background image, an avatar, a fan count, a detail text and a row of followed users' avatars;
 * below it are three tabs for magazines, events and specials. onCreate builds the tabs, binds the
 * views and starts a worker thread that runs getdata. getdata fetches the profile, stores qiyeItem
 * and basicItem, and posts the view updates back to the UI thread. One shared listener, click,
 * handles every tap: avatar icons, back, follow toggling, the detail link and tab switching.
 */
package com.lz.social.mine;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.imageview.AppUtil;
import com.lz.magazine.GobackView;
import com.lz.magazine.WebpagePreview;
import com.lz.social.data.MineUserProfile;
import com.lz.social.mine.ui.EventListActivity;
import com.lz.social.mine.ui.MagazineActivity;
import com.lz.social.mine.ui.SpecialActivity;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.view.CircularImage;
import com.bravilin.view.RoundAngleImageView;
import com.lz.social.square.handler.UserProfileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.R;

import java.io.IOException;

import org.json.JSONException;

public class EnterprizeActivity extends TabActivity {
	TabHost tabHost;
	TabWidget tabWidget;
	GobackView pic_back;
	Button guestaccess_magazine;
	Button guestaccess_activity;
	Button guestaccess_special;
	ImageView image_view;
	TextView fan_count;
	LinearLayout touxiang_layout;
	RoundAngleImageView avatar;
	Button signature;
	/**
	 * Id of the profile owner, read from the intent in onCreate and passed to all three tabs, the
	 * profile request and the follow request.
	 */
	String uid;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Used only for the followed-users icons, so they show the face drawable while loading, when
	 * empty or on failure.
	 */
	private DisplayImageOptions avatarOptions;
	Button focus;
	View guestaccess_view;
	View guestaccess_view1;
	View guestaccess_view2;

	/**
	 * Both fields stay null until getdata assigns them on the worker thread; the signature case
	 * checks qiyeItem for null for this reason.
	 */
	MineUserProfile.basic basicItem;
	MineUserProfile.qiye qiyeItem;
	/**
	 * Registered on every clickable view here, including the icons built in getdata. The
	 * CircularImage check runs before the switch on view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each icon's tag holds a followed user's uid. A uid other than the logged-in user's
			// in HttpUtil.USERINFO opens that user's profile through UserProfileHandler; the
			// user's own uid opens MyCenterActivity instead.
			if (v instanceof CircularImage) {
				String tempUid = (String) v.getTag();
				if (!HttpUtil.USERINFO.get("uid").equals(tempUid)) {
					Bundle bundle = new Bundle();
					bundle.putString("userid", tempUid);
					new UserProfileHandler(
							EnterprizeActivity.this, bundle, tempUid);
				} else {
					Intent gintent = new Intent();
					gintent.setClass(EnterprizeActivity.this,
							MyCenterActivity.class);
					gintent.putExtra("userid", tempUid);
					startActivity(gintent);
					// 切换效果
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
			switch (v.getId()) {
			case R.id.pic_back:// 返回
				finish();
				break;
			case R.id.focus:
				// The POST blocks, so it runs on a new thread and only the toasts and label
				// changes are posted back to the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String arg1;
						// The button's current label picks the request. For example, with label
						// "关注" it posts focus/add.json with "userids=" plus uid; any other label
						// posts focus/delete.json.
						if (focus.getText().equals("关注")) {
							arg1 = "focus/add.json";
						} else {
							arg1 = "focus/delete.json";
						}
						String arg2 = "userids=" + uid;
						String result = HttpUtil.magazinePost(arg1, arg2,
								EnterprizeActivity.this);
						// Any response except "false" (case ignored) counts as success.
						final boolean bol = !result.equalsIgnoreCase("false");
						runOnUiThread(new Runnable() {
							public void run() {
								// The label flips only on success, so the next tap sends the
								// opposite request. On failure the label stays and the toast names
								// the action that was tried.
								if (bol) {
									if (focus.getText().equals("关注")) {
										Toast toast = Toast.makeText(
												EnterprizeActivity.this,
												"关注成功", Toast.LENGTH_SHORT);
										toast.show();
										focus.setText("取消关注");
									} else {
										Toast toast = Toast.makeText(
												EnterprizeActivity.this,
												"取消关注成功", Toast.LENGTH_SHORT);
										toast.show();
										focus.setText("关注");
									}

								} else {
									if (focus.getText().equals("关注")) {
										Toast toast = Toast.makeText(
												EnterprizeActivity.this,
												"关注失败", Toast.LENGTH_SHORT);
										toast.show();
									} else {
										Toast toast = Toast.makeText(
												EnterprizeActivity.this,
												"取消关注失败", Toast.LENGTH_SHORT);
										toast.show();
									}
								}
							}
						});
					}
				}).start();

				break;
			case R.id.signature:// 点击个性签名跳转
				// Opens only after the profile has loaded and its url is non-empty. The page goes
				// to WebpagePreview with type 1 and empty title, mid and content.
				if (qiyeItem != null && !"".equals(qiyeItem.url)) {
					Intent intent = new Intent(EnterprizeActivity.this,
							WebpagePreview.class);
					Bundle bundle = new Bundle();
					bundle.putString("nickName", qiyeItem.name);
					bundle.putString("path", qiyeItem.url);
					bundle.putInt("type", 1);
					bundle.putString("title", "");
					bundle.putString("mid", "");
					bundle.putString("content", "");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			// Each tab button selects the tab by the tag registered in onCreate. It marks itself
			// selected and colours its own indicator view #fd2144, and it resets the other two
			// indicators to white. The tags here must match those in onCreate.
			case R.id.guestaccess_magazine:
				tabHost.setCurrentTabByTag("magazine");
				guestaccess_magazine.setSelected(true);
				guestaccess_activity.setSelected(false);
				guestaccess_special.setSelected(false);
				guestaccess_view.setBackgroundColor(Color.parseColor("#fd2144"));
				guestaccess_view1.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view2.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			case R.id.guestaccess_activity:
				tabHost.setCurrentTabByTag("enterpriceact");
				guestaccess_magazine.setSelected(false);
				guestaccess_activity.setSelected(true);
				guestaccess_special.setSelected(false);
				guestaccess_view.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view1
						.setBackgroundColor(Color.parseColor("#fd2144"));
				guestaccess_view2
						.setBackgroundColor(Color.parseColor("#ffffff"));
				break;
			case R.id.guestaccess_special:
				tabHost.setCurrentTabByTag("special");
				guestaccess_magazine.setSelected(false);
				guestaccess_activity.setSelected(false);
				guestaccess_special.setSelected(true);
				guestaccess_view.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view1
						.setBackgroundColor(Color.parseColor("#ffffff"));
				guestaccess_view2
						.setBackgroundColor(Color.parseColor("#fd2144"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_view);
		// The handler is set only on the thread running onCreate. The threads started later in
		// this class do not get it.
		Thread.currentThread().setUncaughtExceptionHandler(
				DefaultExceptionHandler
						.getInstance(getApplicationContext()));
		// 图片加载器及显示选项
		imageLoader = ImageLoader.getInstance();
		// For the background and the main avatar. IN_SAMPLE_INT and RGB_565 reduce bitmap memory,
		// and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loadimg)
				.showImageForEmptyUri(R.drawable.default_loadimg)
				.showImageOnFail(R.drawable.default_loadimg)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.face)
				.showImageForEmptyUri(R.drawable.face)
				.showImageOnFail(R.drawable.face).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The extras must carry "attentionUid", because uid is used right away and throughout the
		// class.
		Bundle bunder = getIntent().getExtras();
		uid = bunder.getString("attentionUid");

		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		// Each tab hosts its own activity, started with the same userid and with isfromcenter set
		// to false.
		Intent intentmag = new Intent(this, MagazineActivity.class);
		intentmag.putExtra("userid", uid);
		intentmag.putExtra("isfromcenter", false);
		tabHost.addTab(tabHost.newTabSpec("magazine").setIndicator("微杂志")
				.setContent(intentmag));
		Intent intentact = new Intent(this, EventListActivity.class);
		intentact.putExtra("userid", uid);
		intentact.putExtra("isfromcenter", false);
		tabHost.addTab(tabHost.newTabSpec("enterpriceact").setIndicator("活动")
				.setContent(intentact));
		Intent intentspe = new Intent(this, SpecialActivity.class);
		intentspe.putExtra("userid", uid);
		intentspe.putExtra("isfromcenter", false);
		tabHost.addTab(tabHost.newTabSpec("special").setIndicator("专辑")
				.setContent(intentspe));
		// The magazine tab is shown first.
		tabHost.setCurrentTabByTag("magazine");

		pic_back = (GobackView) findViewById(R.id.pic_back);
		pic_back.setOnClickListener(click);

		focus = (Button) findViewById(R.id.focus);
		focus.setOnClickListener(click);

		// Only for uid "1000000" is the follow button hidden.
		if (uid.equals("1000000")) {
			focus.setVisibility(View.GONE);
		} else {
			focus.setVisibility(View.VISIBLE);
		}

		signature = (Button) findViewById(R.id.signature);
		signature.setOnClickListener(click);

		guestaccess_magazine = (Button) findViewById(R.id.guestaccess_magazine);
		guestaccess_magazine.setOnClickListener(click);

		guestaccess_activity = (Button) findViewById(R.id.guestaccess_activity);
		guestaccess_activity.setOnClickListener(click);

		guestaccess_special = (Button) findViewById(R.id.guestaccess_special);
		guestaccess_special.setOnClickListener(click);

		guestaccess_view = (View) findViewById(R.id.guestaccess_view);
		guestaccess_view1 = (View) findViewById(R.id.guestaccess_view1);
		guestaccess_view2 = (View) findViewById(R.id.guestaccess_view2);

		image_view = (ImageView) findViewById(R.id.image_view);
		avatar = (RoundAngleImageView) findViewById(R.id.avatar);
		touxiang_layout = (LinearLayout) findViewById(R.id.touxiang_layout);

		fan_count = (TextView) findViewById(R.id.fan_count);
		// The views above are bound before the thread starts, because getdata posts updates to
		// them.
		Thread getData = new Thread(new LoadSquare());
		getData.start();

	}

	/**
	 * Runs getdata on the thread started at the end of onCreate.
	 */
	class LoadSquare implements Runnable {
		@Override
		public void run() {
			getdata();
		}
	}

	/**
	 * Blocking fetch of the profile from user/profile.json, so it must run off the UI thread. A
	 * null result shows a toast and closes the screen.
	 */
	public void getdata() {
		HttpRequest httpReq = new HttpRequest();
		MineUserProfile mineUserProfile;
		try {
			mineUserProfile = httpReq.getMineUserProfileFromURL(
					"user/profile.json", uid, this);
			if (mineUserProfile == null) {
				// 提示信息
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(EnterprizeActivity.this,
								"无法获取用户信息", Toast.LENGTH_SHORT);
						toast.show();
						finish();
					}
				});

			} else {
				// The fields are set before the UI runnable is posted, so the runnable and later
				// clicks read the loaded values.
				qiyeItem = mineUserProfile.qiyeItem;
				basicItem = mineUserProfile.basicItem;
				runOnUiThread(new Runnable() {
					public void run() {
						imageLoader.displayImage(qiyeItem.background,
								image_view, options);
						imageLoader.displayImage(qiyeItem.avatarURL, avatar,
								options);
						// A relation of "10" shows the unfollow label and any other value shows
						// the follow label. That label then decides which endpoint the focus click
						// calls.
						if (basicItem.relation.equals("10")) {
							focus.setText("取消关注");
						} else {
							focus.setText("关注");
						}
						// The fan count is shown after a two-space gap following the label.
						fan_count.setText("粉丝  " + qiyeItem.fans);
						signature.setText(qiyeItem.detail);
						// Adds one icon per followed user, in list order, to touxiang_layout. Each
						// icon is 49dp square with a 10dp right margin; for example, three users
						// take 3 × 59dp of width.
						if (qiyeItem.focusItems != null
								&& qiyeItem.focusItems.size() > 0) {
							for (int i = 0; i < qiyeItem.focusItems.size(); i++) {
								CircularImage icon = new CircularImage(
										EnterprizeActivity.this);
								LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
										(int) AppUtil.dip2px(
												EnterprizeActivity.this, 49),
										(int) AppUtil.dip2px(
												EnterprizeActivity.this, 49));
								int margin = (int) AppUtil.dip2px(
										EnterprizeActivity.this, 10);
								layoutParms.setMargins(0, 0, margin, 0);
								icon.setLayoutParams(layoutParms);
								// Uses the loop index as the view id, so the first icon gets id 0.
								icon.setId(i);
								icon.setOnClickListener(click);
								touxiang_layout.addView(icon);

								// These locals hide the uid and avatar fields. The tag passes the
								// followed user's uid to the CircularImage branch of click.
								String uid = qiyeItem.focusItems.get(i).uid;
								String avatar = qiyeItem.focusItems.get(i).avatarURL;
								icon.setTag(uid);
								icon.setOnClickListener(click);
								imageLoader.displayImage(avatar, icon,
										avatarOptions);
							}
						}
					}

				});

			}
		} catch (IOException e) {
			// Network and parse errors are only printed, so the screen keeps its placeholders and
			// default labels.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
