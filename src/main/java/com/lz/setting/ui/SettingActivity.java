/*
 * Shows the settings screen and wires each row to its action. onCreate inflates the layout, then
 * initUI attaches the click listeners and finds the views, and then showUser fills the avatar and
 * id from the "reginf" preferences. The profile row is opened for a result with UPDATE_AVATAR, and
 * onActivityResult either refreshes the avatar or, when a logout flag comes back, notifies
 * MineGroupTab and closes. Clearing the cache runs ClearCacheTask off the main thread, and that
 * task reports back through the inherited handler as CLEAR_DONE. The version row hands the check
 * to the Umeng update agent and reacts in a listener.
 */
package com.lz.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravilin.ui.activity.setting.AboutActivity;
import com.bravilin.ui.activity.setting.SocialActivity;
import com.lz.ezshare.AnimCommon;
import com.lz.imageview.AppUtil;
import com.lz.social.BaseActivity;
import com.lz.social.Constants;
import com.lz.social.MineGroupTab;
import com.bravilin.ui.activity.setting.SimpleWebView;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity {

	/**
	 * Request code for the profile screen; onActivityResult acts only on this code and ignores all
	 * others.
	 */
	public static final int UPDATE_AVATAR = 10001;
	/**
	 * Message code that ClearCacheTask sends through the BaseActivity handler; handlerMessage
	 * turns it into a reset label and a toast.
	 */
	public static final int CLEAR_DONE = 1;
	private TextView cache_size;
	private CircularImage avatar_icon;
	private TextView bravilin_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bravilin_settings);
		initUI();
		// Must run after initUI, because showUser writes into avatar_icon and bravilin_id, which
		// stay null until initUI assigns them.
		showUser();
	}

	private void showUser() {
		// Mode 0 is private mode. The empty-string defaults mean a missing key leaves the matching
		// view untouched rather than showing blank text.
		SharedPreferences sp = getSharedPreferences("reginf", 0);
		String avatar = sp.getString("avatar", "");
		String userid = sp.getString("uid", "");
		if (!StringUtils.isEmpty(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, avatar_icon);
		}
		if (!StringUtils.isEmpty(userid)) {
			bravilin_id.setText("图朵号：" + userid);
		}
	}

	private void initUI() {
		((TextView) this.findViewById(R.id.title)).setText("系统设置");
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.layout_profile).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the request-code overload, so the profile screen's result comes back to
				// onActivityResult; no extras are passed.
				startOtherActivity(ProfileActivity.class, null, UPDATE_AVATAR);
			}
		});
		findViewById(R.id.layout_account).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startOtherActivity(SocialActivity.class);
			}
		});
		findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startOtherActivity(AboutActivity.class);
			}
		});
		findViewById(R.id.layout_feedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startOtherActivity(FeedbackActivity.class);
			}
		});
		findViewById(R.id.layout_version).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkNewVersion();
			}
		});
		findViewById(R.id.layout_cache).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing happens only after the user confirms; the negative button has no
				// listener and just dismisses the dialog.
				Dialog dialog = new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.clear_cache)
				.setMessage(R.string.clear_cache_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearCache();
					}
				})
				.setNegativeButton(R.string.cancel, null).create();
				dialog.show();
			}
		});
		cache_size = (TextView)findViewById(R.id.cache_size);
		// The size is measured once here, when the screen is created; after that it changes only
		// when CLEAR_DONE sets it to zero.
		cache_size.setText(getCacheSize());
		
		// These two views are looked up after the listeners are set but before onCreate calls
		// showUser, which reads them.
		avatar_icon = (CircularImage) findViewById(R.id.avatar_icon);
		bravilin_id = (TextView) findViewById(R.id.bravilin_id);
		findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SimpleWebView.class);
				Bundle bundle = new Bundle();
				// The help and recommend rows both open SimpleWebView with the page address under
				// WEB_URL and a title under "title". AnimCommon.set runs after startActivity so
				// the slide transition applies to that launch.
				bundle.putString(Constants.WEB_URL,
						Constants.HELP_URL);
				bundle.putString("title", "使用帮助");
				intent.putExtras(bundle);
				startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.layout_recommend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, SimpleWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.WEB_URL,
						Constants.RECOMMEND_URL);
				bundle.putString("title", "应用推荐");
				intent.putExtras(bundle);
				startActivity(intent);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case UPDATE_AVATAR:
			// The returned "avatar" extra is a key, not a full address. It is appended to
			// QINIU_URL, so a key "a.jpg" becomes QINIU_URL + "a.jpg".
			if (null != data && null != data.getStringExtra("avatar")) {
				ImageLoader.getInstance().displayImage(
						Constants.QINIU_URL + data.getStringExtra("avatar"), avatar_icon);
			}
			// This check runs independently of the avatar check, so one result can both update the
			// avatar and trigger logout. Message 9 goes to MineGroupTab's static handler before
			// this screen finishes.
			if (null != data && data.getBooleanExtra("logout", false)) {
				MineGroupTab.myhandle.sendEmptyMessage(9);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private String getCacheSize() {
		String cache;
		try {
			// Any exception from measuring or formatting is caught, so the label falls back to a
			// fixed text instead of crashing onCreate.
			long cacheLong = AppUtil.getCacheNeed2Clear(this);
			cache = AppUtil.getCacheSize(cacheLong);
		} catch (Exception e) {
			e.printStackTrace();
			cache = "未知";
		}
		return cache;
	}
	
	private void clearCache() {
		new ClearCacheTask().execute();
	}

	/**
	 * Runs the clearing on a worker thread. Exceptions are caught inside, so onPostExecute runs
	 * and CLEAR_DONE is sent even if clearing threw.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				AppUtil.clearCache(SettingActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, and the message reaches handlerMessage
			// through the handler owned by BaseActivity.
			SettingActivity.this.getHandler().sendEmptyMessage(CLEAR_DONE);
		}
	}
	
	/**
	 * Time of the last update result that was acted on. It starts at 0, so the first result always
	 * passes the 3000 ms gate.
	 */
	private long timestamp = 0;
	
	private void checkNewVersion() {
		// Lets the check run on any connection, not just Wi-Fi, and registers a new listener on
		// every tap.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				//您可以在SDK的`onUpdateReturned`获得检查更新的结果！
				//防止快速点击检查更新对弹出多个Dialog
				if (System.currentTimeMillis()-timestamp>=3000){
					// Results within 3000 ms of the last handled one are dropped. For example, a
					// result at t then another at t+1200 gives a difference of 1200, which is
					// under 3000, so the second shows nothing.
					timestamp = System.currentTimeMillis();
					// Status 0 with a response means an update is available. Every other status,
					// including failures, falls through to the already-latest toast.
					if (updateStatus == 0 && updateInfo != null) { // has update
						if (com.umeng.update.UmengUpdateAgent.isIgnore(SettingActivity.this,
								updateInfo)) {
							DialogUtils.showLongToast(SettingActivity.this, "检查到了被您忽略的新版本");
						} else {
							UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
									updateInfo);
						}
					} else {
						DialogUtils.showLongToast(SettingActivity.this, "当前已经是最新版本");
					}
				}
		    }
		});
		// Starts the asynchronous check; the outcome arrives later in onUpdateReturned.
		UmengUpdateAgent.update(this);
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case CLEAR_DONE:
			// Sets a fixed zero instead of calling getCacheSize again.
			cache_size.setText("0MB");
			Toast.makeText(this, "缓存清除完毕!", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
		}
	}
}
