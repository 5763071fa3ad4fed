/*
 * Runs the sign-in screen, which toggles between a social sign-in panel and a mobile/password
 * panel. Phone login goes through RegisterHandler.loginBravilin. Social sign-in goes from a
 * ShareManager auth callback to an EVENT_UPLOAD message, then uploadImage (avatar download and
 * re-upload), then the per-platform login_*_ok, which calls registerSns. Every server reply comes
 * back through getHandler() into handlerMessage, which saves the user, runs afterLogin and closes
 * the screen through finished. The field last throttles social attempts to one per ten seconds and
 * is reset to 0 when a flow ends.
 */
package com.bravilin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lz.EZApplication;
import com.lz.imageview.PhotoHostActive;
import com.lz.social.data.LoginData;
import com.lz.social.mine.handler.RegisterHandler;
import com.lz.social.mine.ui.BravilinUserActivity;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.SyncHttpClient;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.ui.activity.magazine.classic.UploadPic2QiNiu;
import com.bravilin.ui.activity.mine.RecomFriendActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StorageUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.view.GobackView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	/**
	 * Message.what codes posted to getHandler() and dispatched in handlerMessage; each SNS code
	 * also tells handlerMessage which platform replied.
	 */
	private final static int EVENT_SNS_WEIXIN = 10001;
	private final static int EVENT_SNS_QQ = 10002;
	private final static int EVENT_SNS_WEIBO = 10003;
	private final static int EVENT_LOGIN_BRAVILIN = 10004;
	private final static int EVENT_UPLOAD = 10005;

	public static final int RESULT_LOGIN = 20000;
	private GobackView m_back;
	/**
	 * These two panels are alternatives: other_reg shows the phone panel and hides this one, and
	 * back (button or key) reverses that.
	 */
	private RelativeLayout m_sns_login;
	private LinearLayout m_bravilin_login;

	private EditText m_bravilin_id;
	private EditText m_bravilin_ser;

	private Button m_connect_ezshare;
	private Button m_other_reg;
	private Button m_reg_bt;
	private Button m_reg_click;
	private Button m_forget_sec;
	private RelativeLayout m_sina_reg;
	private RelativeLayout m_tencent_reg;
	private RelativeLayout m_weixin_reg;

	/**
	 * Carries a successful auth result from the ShareManager callback to handlerMessage inside a
	 * Message, so that uploadImage starts from the handler rather than inside the callback.
	 */
	class RegisterInfo
	{
		public int status;
		public Map<String, Object> info;
		public SHARE_MEDIA share_media;

		public RegisterInfo( int status, Map<String, Object> info, SHARE_MEDIA share_media ) {
			this.status = status;
			this.info = info;
			this.share_media = share_media;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_view);

		findViewById();
		setListener();

		// Starting at 0 makes the ten-second throttle pass on the first social tap, because the
		// current time minus 0 is far above 10000 ms.
		last = 0;

	}

	private void findViewById() {
		m_bravilin_login = (LinearLayout)findViewById(R.id.bravilin_login);
		m_sns_login = (RelativeLayout)findViewById(R.id.sns_login);

		m_sina_reg = (RelativeLayout)findViewById(R.id.sina_reg);
		m_tencent_reg = (RelativeLayout)findViewById(R.id.tencent_reg);
		m_weixin_reg = (RelativeLayout)findViewById(R.id.weixin_reg);

		m_bravilin_id = (EditText)findViewById(R.id.bravilin_id);
		m_bravilin_ser = (EditText)findViewById(R.id.bravilin_ser);

		m_connect_ezshare = (Button) findViewById(R.id.connect_ezshare);
		m_other_reg = (Button) findViewById(R.id.other_reg);
		m_reg_bt = (Button)findViewById(R.id.reg_bt);
		m_reg_click = (Button)findViewById(R.id.reg_click);
		m_forget_sec = (Button)findViewById(R.id.forget_sec);


		m_back = (GobackView) findViewById(R.id.pic_back);
		m_back.setBtnIds(R.drawable.go_back_click_up,
				R.drawable.go_back_click, R.string.cancel);

	}

	private void setListener() {
		m_connect_ezshare.setOnClickListener(clickListener);
		m_other_reg.setOnClickListener(clickListener);
		m_reg_bt.setOnClickListener(clickListener);
		m_reg_click.setOnClickListener(clickListener);
		m_forget_sec.setOnClickListener(clickListener);
		m_back.setOnClickListener(clickListener);
		m_sina_reg.setOnClickListener(clickListener);
		m_tencent_reg.setOnClickListener(clickListener);
		m_weixin_reg.setOnClickListener(clickListener);

	}

	/**
	 * Opens PhotoHostActive with FLAG_ACTIVITY_NEW_TASK; this screen stays open and returns no
	 * result for it.
	 */
	private void connEzshare() {
		Intent cardintent = new Intent();
		cardintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cardintent.setClass(this, PhotoHostActive.class);
		startActivity(cardintent);
	}

	/**
	 * Shows the progress dialog, then posts the finished handler itself as EVENT_LOGIN_BRAVILIN,
	 * so handlerMessage reads its error message or result and dismisses the dialog.
	 */
	private void loginBravilin(String mobile, String password){

		this.showProgress();
		Bundle bundle = new Bundle();
		bundle.putString("mobile",mobile);
		bundle.putString("password", password);

		final RegisterHandler handler = new RegisterHandler();
		handler.loginBravilin(this, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(EVENT_LOGIN_BRAVILIN, handler));
			}
		});
	}

	/**
	 * BravilinUserActivity is opened with extra flag 0 here and flag 1 in forgetPasword, so that
	 * extra alone selects its mode.
	 */
	private void registerBravilin(){
		Intent intent = new Intent();
		intent.setClass(this, BravilinUserActivity.class);
		intent.putExtra("flag", 0);
		startActivity(intent);
	}
	private void forgetPasword(){
		Intent intent = new Intent();
		intent.setClass(this, BravilinUserActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pic_back:
					// Back first returns from the phone panel to the social panel and only closes
					// the screen when the social panel is already showing, the same rule onKeyDown
					// applies.
					if(m_bravilin_login.getVisibility() == View.VISIBLE) {
						m_bravilin_login.setVisibility(View.GONE);
						m_sns_login.setVisibility(View.VISIBLE);
					}else {
						finished("cancel");
					}
					break;
				case R.id.connect_ezshare:
					connEzshare();
					break;
				case R.id.reg_bt:
					// Only completely empty fields are rejected; whitespace-only input is sent to
					// the server as typed.
					if(m_bravilin_id.getText().toString().equals("") || m_bravilin_ser.getText().toString().equals(""))
					{
						Toast.makeText(RegisterActivity.this, "手机号或密码不能为空", 1).show();
					}else
					{
						loginBravilin(m_bravilin_id.getText().toString(),m_bravilin_ser.getText().toString());
					}
					break;
				case R.id.reg_click:
					registerBravilin();
					break;
				case R.id.forget_sec:
					forgetPasword();
					break;
				case R.id.sina_reg:
					// Throttle shared by all three platforms: after a tap at time T, a tap on any
					// platform before T+10000 ms is refused. For example, tapping Sina and then QQ
					// 4000 ms later shows the toast, since 4000 < 10000, and starts no auth.
					if ( System.currentTimeMillis()-last<1000*10 )
					{
						DialogUtils.showShortToast(RegisterActivity.this, "过十秒后再试");
						break;
					}
					last = System.currentTimeMillis();

					ShareManager.getInstance().sinaLogin(RegisterActivity.this, new ShareManager.AuthCallback() {
						@Override
						public void onComplete(int i, Map<String, Object> map) {
							// A non-200 code only shows a toast and leaves last set, so a retry
							// must still wait out the ten seconds.
							if ( i != 200 )
							{
								DialogUtils.showShortToast(RegisterActivity.this, "授权失败");
							}else
							{
								RegisterInfo registerInfo = new RegisterInfo(i, map, SHARE_MEDIA.SINA);
								getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOAD, registerInfo));
							}
						}
					});
					break;
				case R.id.tencent_reg:
					if ( System.currentTimeMillis()-last<1000*10 )
					{
						DialogUtils.showShortToast(RegisterActivity.this, "过十秒后再试");
						break;
					}
					last = System.currentTimeMillis();

					ShareManager.getInstance().qqLogin(RegisterActivity.this, new ShareManager.AuthCallback() {
						@Override
						public void onComplete(int i, Map<String, Object> map) {
							if ( i != 200 )
							{
								DialogUtils.showShortToast(RegisterActivity.this, "授权失败");
							}else
							{
								RegisterInfo registerInfo = new RegisterInfo(i, map, SHARE_MEDIA.QQ);
								getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOAD, registerInfo));
							}
						}
					});
					break;
				case R.id.weixin_reg:
					if ( System.currentTimeMillis()-last<1000*10 )
					{
						DialogUtils.showShortToast(RegisterActivity.this, "过十秒后再试");
						break;
					}
					last = System.currentTimeMillis();

					ShareManager.getInstance().weixinLogin(RegisterActivity.this, new ShareManager.AuthCallback() {
						@Override
						public void onComplete(int i, Map<String, Object> map) {
							if ( i != 200 )
							{
								DialogUtils.showShortToast(RegisterActivity.this, "授权失败");
							}else
							{
								RegisterInfo registerInfo = new RegisterInfo(i, map, SHARE_MEDIA.WEIXIN);
								getHandler().sendMessage(getHandler().obtainMessage(EVENT_UPLOAD, registerInfo));
							}
						}
					});


					break;
				case R.id.other_reg:
					// The back view is made visible here so the user can return from the phone
					// panel to the social panel.
					m_back.setVisibility(View.VISIBLE);
					m_bravilin_login.setVisibility(View.VISIBLE);
					m_sns_login.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Time in milliseconds of the last social sign-in attempt, or 0 when the next attempt should
	 * be allowed at once.
	 */
	private long last;
	/**
	 * Turns a missing or null map value into "" rather than "null", so callers can test with
	 * length() and put plain strings into bundles.
	 */
	private String getString( Object obj )
	{
		return obj != null ? obj.toString() : "";
	}

	/**
	 * Chooses the avatar key for the platform, downloads that image into the cache and uploads it.
	 * Whether download or upload succeeds or fails, it ends in the matching login_*_ok, with the
	 * uploaded path or null. Because getString never returns null, url stays null only when
	 * share_media is none of the three platforms.
	 */
	public void uploadImage(int status, final Map<String, Object> info, final SHARE_MEDIA share_media )
	{
		if ( status != 200 ) return;
		if ( info == null ) return;
		String url = null;
		try {


			if ( share_media == SHARE_MEDIA.QQ )
			{
				url = getString(info.get("profile_image_url"));
			}else if ( share_media == SHARE_MEDIA.WEIXIN )
			{
				url = getString(info.get("headimgurl"));
			}else if ( share_media == SHARE_MEDIA.SINA )
			{
				url = getString(info.get("profile_image_url"));
			}

			if ( url != null )
			{
				// An empty avatar URL still registers the user, just without an avatar.
				if (url.length() <= 0 )
				{
					if ( share_media == SHARE_MEDIA.SINA )
					{
						login_sina_ok( info, null ) ;
					}else if ( share_media == SHARE_MEDIA.QQ )
					{
						login_qq_ok( info, null );
					}else if ( share_media == SHARE_MEDIA.WEIXIN )
					{
						login_weixin_ok( info, null ) ;
					}
					return;
				}

				// mkdir creates only the SNSAvatar level, so this relies on the cache directory
				// already existing.
				File folder = new File( StorageUtils.getCacheDirectory(this).getAbsolutePath()+File.separator+"SNSAvatar");
				if( !folder.exists() || !folder.isDirectory() )
					folder.mkdir();
				// The current time in milliseconds names the file, so repeated logins write new
				// files rather than overwriting one.
				String fullFileName = folder.getAbsoluteFile()+File.separator+System.currentTimeMillis()+".jpg";
				SyncHttpClient downloader = new SyncHttpClient();
				// The value is treated as an image width: anything above 0 means the download
				// produced an image, and anything else falls through to registering without an
				// avatar.
				int width = downloader.downloadFile(url, fullFileName);
				if ( width > 0 )
				{
					// On success the returned path becomes the avatar; on error registration still
					// proceeds with null, so an upload failure never blocks sign-in.
					UploadPic2QiNiu.getInstance().uploadImage(fullFileName, new UploadPic2QiNiu.QiniuUploadUitlsListener() {
						@Override
						public void onSucess(String path) {
							if ( share_media == SHARE_MEDIA.SINA )
							{
								login_sina_ok( info, path ) ;
							}else if ( share_media == SHARE_MEDIA.QQ )
							{
								login_qq_ok( info, path );
							}else if ( share_media == SHARE_MEDIA.WEIXIN )
							{
								login_weixin_ok( info, path ) ;
							}
						}

						@Override
						public void onError(int errorno, String message) {
							if ( share_media == SHARE_MEDIA.SINA )
							{
								login_sina_ok( info, null ) ;
							}else if ( share_media == SHARE_MEDIA.QQ )
							{
								login_qq_ok( info, null );
							}else if ( share_media == SHARE_MEDIA.WEIXIN )
							{
								login_weixin_ok( info, null ) ;
							}
						}

						@Override
						public void onProgress(int progress) {

						}
					});
				}else
				{
					if ( share_media == SHARE_MEDIA.SINA )
					{
						login_sina_ok( info, null ) ;
					}else if ( share_media == SHARE_MEDIA.QQ )
					{
						login_qq_ok( info, null );
					}else if ( share_media == SHARE_MEDIA.WEIXIN )
					{
						login_weixin_ok( info, null ) ;
					}
				}
			}else {
				// Reset last and close the dialog opened for EVENT_UPLOAD, because no registerSns
				// reply will arrive to do it.
				last = 0;
				dismissDialog();
				DialogUtils.showLongToast(this, "授权失败 "+info);
			}
		}catch ( Exception ex )
		{
			// Any exception during lookup, download or upload start lands here: the throttle is
			// cleared so the user can retry at once, and the message is shown.
			last = 0;
			dismissDialog();
			DialogUtils.showLongToast(this, "授权失败 "+ex.getMessage());
		}
	}

	/**
	 * Posts the friend JSON with platform "3". The outcome is only logged and never shown to the
	 * user or fed back into the login flow.
	 */
	private void uploadFriends( String json )
	{
		final BaseHandler handler = new BaseHandler();
		Bundle cParams = new Bundle();
		cParams.putString( "import_data", json);
		cParams.putString( "platform", "3");
		handler.request( this, "http://api.photomag.example:6060/upload/sns_upload.json", cParams, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				if ( StringUtils.isEmpty( handler.getErrorMsg() ) ) {
					LogUtils.d( null, "新浪微博好友上传成功" );
				} else {
					LogUtils.d( null, "新浪微博好友上传失败（"+handler.getErrorMsg( )+"）" );
				}
			}
		});
	}

	/**
	 * Builds {"list":[{"snsid","nick","avatar"},...]} from the Sina friend list and uploads it. A
	 * non-200 code or a null list does nothing, and an empty list still uploads an empty array.
	 */
	public void uploadSinaFriendList()
	{
		ShareManager.getInstance().getFriendList(this, new ShareManager.FriendCallback() {
			@Override
			public void onComplete(int i, List<UMFriend> list) {
				if ( i == 200 && list != null )
				{
					try {
						JSONObject import_Data_Object = new JSONObject();
						JSONArray import_Data_Array = new JSONArray();
						for (UMFriend friend : list) {
							String fid = friend.getFid();
							String name = friend.getName();
							String avatar = friend.getIcon();
							JSONObject import_Data_SubObject = new JSONObject();
							import_Data_SubObject.put("snsid",fid);
							import_Data_SubObject.put("nick",name);
							import_Data_SubObject.put("avatar",avatar);
							import_Data_Array.put(import_Data_SubObject);
						}
						import_Data_Object.put("list", import_Data_Array);
						String json_Import_Data = import_Data_Object.toString();
						uploadFriends(json_Import_Data);
					}catch ( JSONException ex )
					{
						DialogUtils.showLongToast(RegisterActivity.this, "新浪好友上传失败");
					}
				}
			}
		});
	}

	/**
	 * WeChat registration: type "10", the unionid as sns_id, and sex mapped as "0" to "10", "1" to
	 * "20", anything else (including missing) to "30". The avatar is sent only when a path was
	 * uploaded.
	 */
	private void login_weixin_ok( Map<String, Object> info, String path )
	{
		Bundle bundle = new Bundle();
		bundle.putString("sns_id", getString(info.get("unionid")));
		bundle.putString("type", "10");
		bundle.putString("nick", getString(info.get("nickname")));
		if ( path != null )
			bundle.putString("avatar", path);
		bundle.putString("deviceid", PhoneInfoUtils.getIMEI(this));
		//private info
		if ( "0".equalsIgnoreCase( getString(info.get("sex"))) )
		{
			bundle.putString("sex", "10");
		}else if ( "1".equalsIgnoreCase( getString(info.get("sex"))) ) {
			bundle.putString("sex", "20");
		}else
		{
			bundle.putString("sex", "30");
		}
		final RegisterHandler handler = new RegisterHandler();
		handler.registerSns(this,bundle,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						// The reply is posted as EVENT_SNS_WEIXIN with the handler as obj;
						// handlerMessage closes the progress dialog shown for EVENT_UPLOAD.
						getHandler().sendMessage(getHandler().obtainMessage(EVENT_SNS_WEIXIN, handler));
					}
				});

	}

	/**
	 * QQ registration: type "30", the openid as sns_id, screen_name as nick, and the text gender
	 * mapped from the two gender characters to "10" and "20", with anything else giving "30".
	 */
	private void login_qq_ok( Map<String, Object> info, String path )
	{
		Bundle bundle = new Bundle();
		bundle.putString("sns_id", getString(info.get("openid")));
		bundle.putString("type", "30");
		bundle.putString("nick", getString(info.get("screen_name")));
		if ( path != null )
			bundle.putString("avatar", path);
		bundle.putString("deviceid", PhoneInfoUtils.getIMEI(this));
		//private info
		if ( "男".equalsIgnoreCase( getString(info.get("gender"))) )
		{
			bundle.putString("sex", "10");
		}else if ( "女".equalsIgnoreCase( getString(info.get("gender"))) )
		{
			bundle.putString("sex", "20");
		}else
		{
			bundle.putString("sex", "30");
		}
		final RegisterHandler handler = new RegisterHandler();
		handler.registerSns(this,bundle,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						getHandler().sendMessage(getHandler().obtainMessage(EVENT_SNS_QQ, handler));
					}
				});

	}

	/**
	 * Sina Weibo registration: type "20", the uid as sns_id, and gender "1" to "10", "0" to "20",
	 * anything else to "30". Its EVENT_SNS_WEIBO reply is the only one that also triggers the
	 * friend upload.
	 */
	private void login_sina_ok( Map<String, Object> info, String path )
	{
		Bundle bundle = new Bundle();
		bundle.putString("sns_id", getString(info.get("uid")));
		bundle.putString("type", "20");
		bundle.putString("nick", getString(info.get("screen_name")));
		if ( path != null )
			bundle.putString("avatar", path);
		bundle.putString("deviceid", PhoneInfoUtils.getIMEI(this));
		//private info
		if ( "1".equalsIgnoreCase( getString(info.get("gender"))) )
		{
			bundle.putString("sex", "10");
		}else if ( "0".equalsIgnoreCase( getString(info.get("gender"))) )
		{
			bundle.putString("sex", "20");
		}else
		{
			bundle.putString("sex", "30");
		}

		final RegisterHandler handler = new RegisterHandler();
		handler.registerSns(this,bundle,
				new BaseHandler.IRequestCallBack() {
					@Override
					public void doingCallBack() {
						getHandler().sendMessage(getHandler().obtainMessage(EVENT_SNS_WEIBO, handler));
					}
				});

	}

	@Override
	protected void handlerMessage(Message msg) {

		// All four login/registration replies share one branch: success saves the user and runs
		// afterLogin, and failure shows the server message and leaves the screen open.
		switch (msg.what) {
			case EVENT_SNS_WEIXIN:
			case EVENT_SNS_QQ:
			case EVENT_SNS_WEIBO:
			case EVENT_LOGIN_BRAVILIN: {
				this.dismissDialog();
				// obj is always the RegisterHandler posted by the matching doingCallBack, which
				// makes this cast hold for these four codes.
				RegisterHandler handler = (RegisterHandler)msg.obj;
				if (StringUtils.isEmpty(handler.getErrorMsg())) {
					LoginData loginData = handler.getResult();
					HttpUtil.getInstance().saveuserinf(this, loginData);
					if ( msg.what == EVENT_SNS_WEIBO ) {
						uploadSinaFriendList();
					}
					afterLogin(loginData);
				} else {
					DialogUtils.showLongToast(RegisterActivity.this, handler.getErrorMsg());
				}
				// Cleared on both success and failure, so another social attempt can start without
				// the ten-second wait.
				last = 0;
			}break;
			case EVENT_UPLOAD: {
				RegisterInfo info = (RegisterInfo)msg.obj;
				// The progress dialog stays up through the avatar download and upload; it is
				// dismissed when a registerSns reply reaches the branch above, or when uploadImage
				// fails before registering.
				this.showProgress();
				uploadImage(info.status, info.info, info.share_media);
			}break;

		}
	}

	/**
	 * Decides whether MainActivity should sync magazines from the web for this user and posts
	 * MAGAZINE_UPGRADE accordingly. With the "synchronize" preference on, it sends index -1 when
	 * the stored sync id is empty or equals uid, and returns false. Otherwise it returns false
	 * when nothing is synchronized or the sync id belongs to another user. For example, 5
	 * synchronized URLs, 8 web URLs and an empty sync id send index 0 with showdialog true and
	 * return true.
	 */
	private boolean checkUpgrade(String uid) {
		boolean syncFromWeb = false;
		try {
			Message msg1 = new Message();
			msg1.what = MainActivity.MAGAZINE_UPGRADE;
			Bundle data = new Bundle();
			// The bundle is attached before it is filled; the message carries this same Bundle
			// object, so the later puts still reach MainActivity.
			msg1.setData(data);

			SharedPreferences preferences = getSharedPreferences("reginf", 0);
			boolean sync = preferences.getBoolean("synchronize", false);
			if (sync) {
				if (EZApplication.fileService.getSynchronizedId().isEmpty()
						|| uid.equals(EZApplication.fileService.getSynchronizedId())) {
					data.putInt("index", -1);
					MainActivity.instance.getHandler().sendMessage(msg1);
				}
				return false;
			}

			ArrayList<String> suplist = new ArrayList<String>();
			suplist.addAll(EZApplication.fileService
					.getSynchronizedUrls());
			if (suplist.size() == 0) {
				return false;
			}

			if (!EZApplication.fileService.getSynchronizedId().isEmpty()) {
				if (!uid.equals(EZApplication.fileService
						.getSynchronizedId())) {
					return false;
				}
			}

			ArrayList<String> mlist = new ArrayList<String>();
			mlist.addAll(EZApplication.fileService.getWebpageUrls());
			// Equal counts are taken to mean local and web lists already match, so MainActivity
			// gets index -1 instead of a sync request.
			if (mlist.size() <= 0 || mlist.size() == suplist.size()) {
				data.putInt("index", -1);
				MainActivity.instance.getHandler().sendMessage(msg1);
				return false;
			}

			syncFromWeb = true;
			data.putBoolean("showdialog", EZApplication.fileService
					.getSynchronizedId().isEmpty());
			data.putInt("index", 0);
			MainActivity.instance.getHandler().sendMessage(msg1);
		} catch (Exception e) {
			// Exceptions, including those from MainActivity.instance not being set, are only
			// logged and return whatever syncFromWeb held at that point.
			LogUtils.e(null, "ezshare update", e);
		}
		return syncFromWeb;
	}

	/**
	 * A new_register value of "1" opens RecomFriendActivity on top before this screen finishes.
	 * The upgrade check and LOGIN_SUCCESS then notify MainActivity, and the screen closes with
	 * "success".
	 */
	private void afterLogin(LoginData loginData){
		if("1".equalsIgnoreCase(loginData.new_register)){
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, RecomFriendActivity.class);
			startActivity(intent);
		}
		EZApplication.loginRefreshStatus = true;

		checkUpgrade(loginData.profile.userid);

		// LOGIN_SUCCESS is sent after the sync check, so MainActivity receives any MAGAZINE_UPGRADE
		// first.
		MainActivity.instance.getHandler().sendEmptyMessage(MainActivity.LOGIN_SUCCESS);

		finished("success");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On the phone panel the back key only switches panels and is consumed; on the social panel it
	 * finishes with "cancel" and still passes the key to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK		// back按钮
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(m_bravilin_login.getVisibility() == View.VISIBLE) {
				m_bravilin_login.setVisibility(View.GONE);
				m_sns_login.setVisibility(View.VISIBLE);
				return true;
			} else {
				finished("cancel");
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwards the result of the social SDK's SSO activity to the handler registered for this
		// request code, which completes authorization and leads to the AuthCallback used in
		// clickListener.
		UMSsoHandler ssoHandler = ShareManager.getInstance().getController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Always returns RESULT_OK, so callers must read the "result" extra ("success" or "cancel") to
	 * tell a login from a cancel.
	 */
	private void finished(String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(Activity.RESULT_OK, data);

		finish();
	}
}
