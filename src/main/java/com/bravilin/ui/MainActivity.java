package com.bravilin.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.beauty.ImageManager;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.download.FileService;
import com.lz.imageview.share.NetworkChecked;
import com.lz.service.UpdatePhotoService;
import com.lz.service.WifiReceiver;
import com.lz.share.EZShare;
import com.lz.social.square.ui.MorThemeActivity;
import com.bravilin.BaseActivity;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.data.vo.User;
import com.bravilin.network.HttpDownload;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.activity.magazine.classic.MyProgressDialog;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;
import com.bravilin.ui.activity.message.MsgChatActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.ui.fragment.dynamic.DynamicFragment;
import com.bravilin.ui.fragment.home.HomeFragment;
import com.bravilin.ui.fragment.huodong.HuoDongFragment;
import com.bravilin.ui.fragment.magazine.VmookFragment;
import com.bravilin.ui.fragment.mycenter.CenterFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.CheckLoginHandler;
import com.bravilin.ui.handler.MagazineResourceHandler;
import com.bravilin.ui.handler.VersionUpdateHandler;
import com.bravilin.util.ActivityStack;
import com.lz.util.DialogUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageUtil;
import com.bravilin.util.StringUtils;
import com.bravilin.util.UMengUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	public static MainActivity instance;

	// 首页
	private HomeFragment homeFragment;

	// 活动
	private HuoDongFragment activityFragment;
	// Vmook
	private VmookFragment vmookFragment;
	// 动态
	private DynamicFragment dynamicFragment;
	// 我的
	private CenterFragment centerFragment;
	/**
	 * 底部导航条显示的内容
	 */
	private RelativeLayout m_square_layout, m_activity_layout,
			m_vmook_layout, m_dynamic_layout, m_center_layout;
	/**
	 * 底部导航图标
	 */
	private TextView m_icon_square, m_icon_activity, m_icon_dynamic, m_icon_center;

	/**
	 * 显示小圆点
	 */
	ImageView unread_msg, unread_dongtai;
	/**
	 * 底部导航条文本描述
	 */
	private TextView m_text_square, m_text_activity, m_text_dynamic,
			m_text_center;

	private Resources res;

	public static final int INDEX_SQUARE = 1;
	public static final int INDEX_ACTIVITY = 2;
	public static final int INDEX_VMOOK = 3;
	public static final int INDEX_DYNAMIC = 4;
	public static final int INDEX_CENTER = 5;
	/**
	 * 其他message what
	 */
	public static final int SPEED_NOTIFY = 40000;
	public static final int VERSION_UPDTE = 40001;
	public static final int NOTIFY_POLLING = 40002;
	public static final int LOGIN_SUCCESS = 40003;
	public static final int SET_TO_TAB = 10;
	public static final int MAGAZINE_UPGRADE = 11;
	public static final int SET_TO_LOGIN = 12;
	public static final int WIFI_STATE = 13;
	public static final int EZSHARE_START = 14;
	/**
	 * 加载微杂志资源文件，并解析json
	 */
	public static final int LOAD_MAGAZINE_RES = 15;

	public static final int TAG_ALBUMS = 5;
	public static final int TAG_CENTER = INDEX_DYNAMIC;

	private ProgressDialog pBar = null;
	private long waitTime = 2000;
	private long touchTime = 0;

	private EZShare ezShare = null;
	private WifiReceiver receiver = null;
	private int tabIndex = -1;

	private MyProgressDialog upgradeProgress;

	boolean finish = false;

	@TargetApi(12)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(R.layout.activity_main);

		// 屏幕密度
		MainUtils.setDevicePer(this.getApplication().getResources()
				.getDisplayMetrics().density);
		// 得到窗口的宽和高
		MainUtils.wWidth = MainUtils.getWidth(this);
		MainUtils.wHeight = MainUtils.getHeight(this);
		MainUtils.wRecHeight = MainUtils.getRectHeight(this);
		// umeng推送服务
		EZApplication.instance.mPushAgent =
				 PushAgent.getInstance(getApplicationContext());
		EZApplication.instance.mPushAgent.enable();
		EZApplication.instance.mPushAgent.onAppStart();
		
		// 注册推送服务
		UmengRegistrar.getRegistrationId(this);

		// 友盟检查版本升级
		// 非wifi环境下也检查更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 设置自动提示升级
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(this);
		// 判断用户时候已经登录
		checkLogin();
		res = getResources();
		// 初始化实例
		initView();
		// 监听事件
		setListener();
		if (getIntent().getExtras() != null) {
			// jumpstatus = 1 进入关注的用户界面
			// jumpstatus = 2 进入微话题
			// jumpstatus = 3 进入活动详情
			Bundle bundle = getIntent().getExtras();
			int jumpstatus = bundle.getInt("jumpstatus", 0);
			if (jumpstatus == 1) {
				final String jumpUid = bundle.getString("attentionUid", "");
				Intent intent = new Intent(this, GuestActivity.class);
				Bundle ibundle = new Bundle();
				ibundle.putString("attentionUid", jumpUid);
				intent.putExtras(ibundle);
				startActivity(intent);

			} else if (jumpstatus == 2) {
				final String jumpTheme = bundle.getString("theme", "");
				Intent intent = new Intent(this, MorThemeActivity.class);
				Bundle ibundle = new Bundle();
				ibundle.putString("theme", jumpTheme);
				intent.putExtras(ibundle);
				startActivity(intent);

			} else if (jumpstatus == 3) {
				final String jumpAid = bundle.getString("activityid", "");
				Intent intent = new Intent(this, HuoDongDetailActivity.class);
				Bundle ibundle = new Bundle();
				ibundle.putString("activityid", jumpAid);
				intent.putExtras(ibundle);
				startActivity(intent);

			}

			boolean sv = bundle.getBoolean("service", false);
			if (sv) {// app被服务调起
				int jump = bundle.getInt("jump", 0);
				tabIndex = jump;
			} else {
				pushProcess(bundle);
			}
		}
		if (tabIndex <= 0) {
			tabIndex = INDEX_SQUARE;
			setTabSelection(INDEX_SQUARE);
		} else {
			setTabSelection(tabIndex);
		}
		// 版本检查
		versionCheck();
		/**
		 * 启动服务
		 */
		// 上传照片
		ezShare = EZApplication.ezShare;
		if (EZApplication.fileService == null) {
			EZApplication.fileService = new FileService(this);
		}
		getHandler().sendMessageDelayed(getHandler().obtainMessage(WIFI_STATE),
				2000);

		// 请求微杂志资源
		requestMagazineRes();

		if (ezShare.isShare()) {
			WifiReceiver.init();
			getHandler().sendEmptyMessage(WIFI_STATE);
		}
		// 第二次点亮
		PushAgent.getInstance(this).onAppStart();
	}

	// 红色提醒
	public void notifyPolling() {
		if (HttpUtil.getInstance().ISLOGIN) {
			BaseHandler handler = new BaseHandler();
			Bundle bundle = null;
			final SharedPreferences sp = getSharedPreferences("cachedata", 0);
			long last_time = sp.getLong("polling_lasttime_"
					+ HttpUtil.getInstance().getLoginUserId(), -1);
			if (last_time > 0) {
				bundle = new Bundle();
				bundle.putString("last_time", "" + last_time);
			}

			handler.request(this, "http://api.host.example:6060/notify/polling.json", bundle,
					new BaseHandler.IRequestCallBack() {

						@Override
						public void doingCallBack() {
							getHandler().sendMessage(
									getHandler().obtainMessage(NOTIFY_POLLING,
											handler));
						}
					});
		}
	}

	// 显示小圆点
	public void showUnread() {
		if (EZApplication.instance.has_msg || EZApplication.instance.has_notify) {
			unread_msg.setVisibility(View.VISIBLE);
		} else {
			unread_msg.setVisibility(View.GONE);
		}
		if (centerFragment != null) {
			centerFragment.setNotifyTag();
		}
		if (EZApplication.instance.has_activity
				|| EZApplication.instance.has_feeds) {
			unread_dongtai.setVisibility(View.VISIBLE);
		} else {
			unread_dongtai.setVisibility(View.GONE);
		}
		if (dynamicFragment != null) {
			dynamicFragment.showNotifyTag();
		}
	}

	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			int tmpIndex = intent.getExtras().getInt("tabindex");
			if (tmpIndex > 0) {
				tabIndex = tmpIndex;
				mHandler.sendMessage(mHandler.obtainMessage(SET_TO_TAB,
						tabIndex, 0));
			}
			boolean sv = intent.getExtras().getBoolean("service", false);
			if (sv) {// app被服务调起
				int jump = intent.getExtras().getInt("jump", 0);
				tabIndex = jump;
				mHandler.sendMessage(mHandler
						.obtainMessage(SET_TO_TAB, tabIndex, 0));
			}
		}
	}

	/**
	 * 初始化相关实例
	 */
	private void initView() {
		// 底部五个layout
		m_square_layout = (RelativeLayout) findViewById(R.id.main_bottom_square_layout);
		m_activity_layout = (RelativeLayout) findViewById(R.id.main_bottom_activity_layout);
		m_vmook_layout = (RelativeLayout) findViewById(R.id.main_bottom_vmook_layout);
		m_dynamic_layout = (RelativeLayout) findViewById(R.id.main_bottom_dongtai_layout);
		m_center_layout = (RelativeLayout) findViewById(R.id.main_bottom_manager_layout);

		m_icon_square = (TextView) findViewById(R.id.main_square_fg);
		m_icon_activity = (TextView) findViewById(R.id.main_activity_fg);
		m_icon_dynamic = (TextView) findViewById(R.id.main_dongtai_fg);
		m_icon_center = (TextView) findViewById(R.id.main_manager_fg);
		// 底部四个TextView
		m_text_square = (TextView) findViewById(R.id.main_square_text);
		m_text_activity = (TextView) findViewById(R.id.main_activity_text);
		m_text_dynamic = (TextView) findViewById(R.id.main_dongtai_text);
		m_text_center = (TextView) findViewById(R.id.main_manager_text);
		unread_msg = (ImageView) findViewById(R.id.unread_msg);
		unread_dongtai = (ImageView) findViewById(R.id.unread_dongtai);
	}

	/**
	 * 设置底部菜单监听器
	 */
	private void setListener() {
		m_square_layout.setOnClickListener(clickListener);
		m_activity_layout.setOnClickListener(clickListener);
		m_vmook_layout.setOnClickListener(clickListener);
		m_dynamic_layout.setOnClickListener(clickListener);
		m_center_layout.setOnClickListener(clickListener);
	}

	/**
	 * 底部标签的点击事件，动态和我的需要先登录
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_bottom_square_layout:
				tabIndex = INDEX_SQUARE;
				setTabSelection(INDEX_SQUARE);
				break;
			case R.id.main_bottom_activity_layout:
				tabIndex = INDEX_ACTIVITY;
				setTabSelection(INDEX_ACTIVITY);
				break;
			case R.id.main_bottom_vmook_layout:
				tabIndex = INDEX_VMOOK;
				setTabSelection(INDEX_VMOOK);
				break;
			case R.id.main_bottom_dongtai_layout:
				tabIndex = INDEX_DYNAMIC;
				if (HttpUtil.getInstance().ISLOGIN) {
					setTabSelection(INDEX_DYNAMIC);
				} else {
					getHandler().sendEmptyMessage(SET_TO_LOGIN);

				}
				break;
			case R.id.main_bottom_manager_layout:
				tabIndex = INDEX_CENTER;
				if (HttpUtil.getInstance().ISLOGIN) {
					setTabSelection(INDEX_CENTER);
				} else {
					getHandler().sendEmptyMessage(SET_TO_LOGIN);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化底部选项卡
	 */
	private void clearSelection() {
		m_square_layout.setBackgroundResource(R.drawable.main_bottom_bg);
		m_activity_layout.setBackgroundResource(R.drawable.main_bottom_bg);
		m_dynamic_layout.setBackgroundResource(R.drawable.main_bottom_bg);
		m_center_layout.setBackgroundResource(R.drawable.main_bottom_bg);

		m_icon_square.setBackgroundResource(R.drawable.main_square_fg);
		m_icon_activity.setBackgroundResource(R.drawable.main_activity_fg);
		m_icon_dynamic.setBackgroundResource(R.drawable.main_dongtai_fg);
		m_icon_center.setBackgroundResource(R.drawable.main_center_fg);

		m_text_square.setTextColor(res.getColor(R.color.main_tab_unselect));
		m_text_activity.setTextColor(res.getColor(R.color.main_tab_unselect));
		m_text_dynamic.setTextColor(res.getColor(R.color.main_tab_unselect));
		m_text_center.setTextColor(res.getColor(R.color.main_tab_unselect));
	}

	/**
	 * 设置选中tab的图标和文字颜色
	 * 
	 * @param index
	 */
	private void setSelectionView(int index) {
		switch (index) {
		case INDEX_SQUARE:
			m_icon_square
					.setBackgroundResource(R.drawable.main_square_fg_clicked);
			m_text_square.setTextColor(res.getColor(R.color.main_tab_selected));
			break;
		case INDEX_ACTIVITY:
			m_icon_activity
					.setBackgroundResource(R.drawable.main_activity_fg_clicked);
			m_text_activity
					.setTextColor(res.getColor(R.color.main_tab_selected));
			break;
		case INDEX_DYNAMIC:
			m_icon_dynamic
					.setBackgroundResource(R.drawable.main_dongtai_fg_clicked);
			m_text_dynamic
					.setTextColor(res.getColor(R.color.main_tab_selected));
			break;
		case INDEX_CENTER:
			m_icon_center
					.setBackgroundResource(R.drawable.main_center_fg_clicked);
			m_text_center.setTextColor(res.getColor(R.color.main_tab_selected));
			break;

		default:
			break;
		}
	}

	/**
	 * 根据index选中底部的选项
	 * 
	 * @param index
	 *            选项的索引
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 根据index设置图片为选中状态
		setSelectionView(index);

		// 开启一个Fragment事务
		FragmentTransaction fragTrans = getSupportFragmentManager()
				.beginTransaction();
		// 如果之前没有该对象，则新建并提交事务
		// 如果已有，则显示并提交事务
		// 先隐藏所有Fragment
		if (homeFragment == null)
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
		if (activityFragment == null)
			activityFragment = (HuoDongFragment) getSupportFragmentManager().findFragmentByTag("activity");
		if (vmookFragment == null)
			vmookFragment = (VmookFragment) getSupportFragmentManager().findFragmentByTag("vmook");
		if (dynamicFragment == null)
			dynamicFragment = (DynamicFragment) getSupportFragmentManager().findFragmentByTag("dynamic");
		if (centerFragment == null)
			centerFragment = (CenterFragment) getSupportFragmentManager().findFragmentByTag("center");
		hideFragments(fragTrans);
		// 选中某一个显示
		switch (index) {
		case INDEX_SQUARE:
			if (homeFragment == null) {
				// 如果homeFragment为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				fragTrans.add(R.id.ll_main_fragment, homeFragment, "home");
			} else {
				// 如果homeFragment不为空，则直接将它显示出来
				fragTrans.show(homeFragment);
			}

			break;
		case INDEX_ACTIVITY:
			// 如果activityFragment不为空，则直接将它显示出来
			if (activityFragment == null) {
				activityFragment = new HuoDongFragment();
				fragTrans.add(R.id.ll_main_fragment, activityFragment, "activity");
			} else {
				fragTrans.show(activityFragment);
			}
			break;
		case INDEX_VMOOK:
			// 如果vmookFragment不为空，则直接将它显示出来
			if (vmookFragment == null) {
				vmookFragment = new VmookFragment();
				fragTrans.add(R.id.ll_main_fragment, vmookFragment, "vmook");
			} else {
				fragTrans.show(vmookFragment);
			}
			break;
		case TAG_CENTER:
			// 判断是否已经登录
			if (!HttpUtil.getInstance().ISLOGIN) {
				moveToLogin();
				return;
			}
			if (dynamicFragment == null) {
				dynamicFragment = new DynamicFragment();
				fragTrans.add(R.id.ll_main_fragment, dynamicFragment, "dynamic");
			} else {
				fragTrans.show(dynamicFragment);
			}
			break;
		case INDEX_CENTER:
			// 判断是否已经登录
			if (!HttpUtil.getInstance().ISLOGIN) {
				moveToLogin();
				return;
			}
			if (centerFragment == null) {
				centerFragment = new CenterFragment();
				fragTrans.add(R.id.ll_main_fragment, centerFragment, "center");
			} else {
				fragTrans.show(centerFragment);
			}
			break;
		}
		fragTrans.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。 用于对Fragment执行操作的事务
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (activityFragment != null) {
			transaction.hide(activityFragment);
		}
		if (vmookFragment != null) {
			transaction.hide(vmookFragment);
		}
		if (dynamicFragment != null) {
			transaction.hide(dynamicFragment);
		}
		if (centerFragment != null) {
			transaction.hide(centerFragment);
		}
	}

	private void setToLogin() {
		// 跳转到登录
		moveToLogin();
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case SET_TO_TAB:
			// 切换菜单栏
			int tmpIndex = msg.arg1;
			if (tmpIndex > 0) {
				tabIndex = tmpIndex;
			}
			setTabSelection(tabIndex);
			break;
		case MAGAZINE_UPGRADE: {
			int index = msg.getData().getInt("index");
			boolean showDialog = msg.getData().getBoolean("showdialog", false);
			if (showDialog) {
				upgradeProgress = new MyProgressDialog(this);
				upgradeProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				upgradeProgress.setMessage("正在同步您的微杂志...");
				upgradeProgress.setCancelable(false);
				upgradeProgress.setSpannableStringStyle(1002);
				upgradeProgress.setMax(EZApplication.fileService
						.getWebpageUrls().size());
				upgradeProgress.show();
			}
			if (index == -1) {// 微杂志检查完成
				checkRadioWeiboUpgrade();
			} else if (index < EZApplication.fileService.getWebpageUrls().size()) {// 微杂志检查中
				if (upgradeProgress != null && upgradeProgress.isShowing()) {
					// 更新进度条
					if (index != 0) {
						upgradeProgress.incrementProgressBy(1);
					}
				}
				magazineUpgrade(index);
			} else {
				if (upgradeProgress != null && upgradeProgress.isShowing()) {
					upgradeProgress.dismiss();
				}
				checkRadioWeiboUpgrade();
			}
		}
			break;
		case SET_TO_LOGIN:
			clearSelection();
			setSelectionView(tabIndex);
			setToLogin();
			break;
		case WIFI_STATE: {
			receiver = new WifiReceiver();

			IntentFilter filter = new IntentFilter();

			// 网络变化事件
			IntentFilter wififilter = new IntentFilter();
			wififilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

			IntentFilter homeFilter = new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			IntentFilter lanFilter = new IntentFilter("android.intent.action.LOCALE_CHANGED");

			filter.addAction(Intent.ACTION_MEDIA_EJECT);

			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);

			filter.addDataScheme("file");

			registerReceiver(receiver, homeFilter);

			// 注册广播
			registerReceiver(receiver, filter);
			registerReceiver(receiver, lanFilter);
			registerReceiver(receiver, wififilter);
			if(ImageManager.bucketList == null || ImageManager.bucketList.size() == 0){
				ImageManager.bucketList = ImageManager.loadAllBucketList(this);
			}
			getHandler().sendMessage(getHandler().obtainMessage(EZSHARE_START));
		}
			break;
		case EZSHARE_START:
			initDownload();
			initAutoPush();
			
			break;
		case LOAD_MAGAZINE_RES:
			// 微杂志相关resource
			MagazineResourceHandler mrhandler = (MagazineResourceHandler) msg.obj;
			if (StringUtils.isEmpty(mrhandler.getErrorMsg())) {
				try {
					PageUtil.initMagezineRes(mrhandler.getMsg());
				} catch (Exception e) {
					PageUtil.loadCompleted = false;
				}
			} else {
				PageUtil.loadCompleted = false;
			}
			break;
		case SPEED_NOTIFY: {
			String message = (String) msg.obj;
			if (pBar != null) {
				pBar.setProgress(Integer.parseInt(message));
				if ("100".equalsIgnoreCase(message)) {
					pBar.cancel();
					pBar = null;
				}
			}
		}
			break;
		case VERSION_UPDTE:
			try {
				VersionUpdateHandler handler = (VersionUpdateHandler) msg.obj;
				JSONObject json = handler.getResult();
				if (json != null) {
					saveLauncher(json);
					JSONObject update = json.getJSONObject("version");
					if (update != null && update.has("download")) {
						updateVersion(update.getString("download"),
								update.getString("release_note"));
					}
				}
			} catch (Exception e) {
				LogUtils.e(null, "version update check failed", e);
			}
			break;
		case NOTIFY_POLLING:// 红色提醒
			if (!finish) {
				if (msg.obj == null) {
					notifyPolling();
				} else {
					BaseHandler handler = (BaseHandler) msg.obj;
					if (StringUtils.isEmpty(handler.getErrorMsg())) {
						JSONObject json = handler.getRequest();
						if (json != null) {
							if ("1".equalsIgnoreCase(json.optString(
									"activity_flag", "0"))) {
								EZApplication.instance.has_activity = true;
							}
							if ("1".equalsIgnoreCase(json.optString(
									"feed_flag", "0"))) {
								EZApplication.instance.has_feeds = true;
							}
							if ("1".equalsIgnoreCase(json.optString(
									"message_flag", "0"))) {
								EZApplication.instance.has_msg = true;
							} else {
								EZApplication.instance.has_msg = false;
							}
							if ("1".equalsIgnoreCase(json.optString(
									"notify_flag", "0"))) {
								EZApplication.instance.has_notify = true;
							} else {
								EZApplication.instance.has_notify = false;
							}
							if (json.optLong("last_time", -1) > 0) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"cachedata", 0).edit();
								editor.putLong(
										"polling_lasttime_"
												+ HttpUtil.getInstance()
														.getLoginUserId(),
										json.optLong("last_time", -1));
								editor.apply();
							}
							showUnread();
						}
					}
					// 五分钟轮询一次
					getHandler().sendEmptyMessageDelayed(NOTIFY_POLLING,
							1000 * 60 * 5);
				}
			}
			break;
		case LOGIN_SUCCESS:
			notifyPolling();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {

				DialogUtils.showShortToast(this,
						getString(R.string.click_again_to_exist));
				touchTime = currentTime;
			} else {
				// 退出应用
				/****************************************************/
				// 爱享云设备logout
				new Thread(new Runnable() {
					public void run() {
						EZApplication.ezShare.shareLogout();
					}
				}).start();
				/*****************************************************/
				stopService();
				ActivityStack.getInstance().exit(this, false);
				finish = true;
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (MyOntouchListener l : touchListeners) {
			l.onTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	private ArrayList<MyOntouchListener> touchListeners = new ArrayList<MyOntouchListener>();

	public interface MyOntouchListener {
		void onTouchEvent(MotionEvent ev);
	}

	public void registerListener(MyOntouchListener l) {
		if (touchListeners.indexOf(l) < 0) {
			touchListeners.add(l);
		}
	}

	public void unRegisterListener(MyOntouchListener l) {
		if (touchListeners.indexOf(l) >= 0) {
			touchListeners.remove(l);
		}
	}

	public boolean isListenerRegistered(MyOntouchListener l) {
		return touchListeners.indexOf(l) >= 0;
	}

	@SuppressLint("UseSparseArrays")
	Map<Integer, BaseFragment> fragmentOnResultMap = new HashMap<Integer, BaseFragment>();

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 登录页返回
		if (requestCode == 20000) {
			if (data != null
					&& "cancel".equalsIgnoreCase(data.getStringExtra("result"))) {
				getHandler().sendMessage(
						getHandler().obtainMessage(SET_TO_TAB, INDEX_SQUARE,
								-1));
			} else {
				getHandler().sendMessage(
						getHandler().obtainMessage(SET_TO_TAB, tabIndex, -1));
			}
		} else {

			BaseFragment fragment = getFragmentByReqCode(requestCode);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 注册Fragment接收成功返回的标识
	 * 
	 * @param tag
	 * @param fragment
	 */
	public void registerFragmentResult(int tag, BaseFragment fragment) {
		if (!fragmentOnResultMap.containsKey(tag)) {
			fragmentOnResultMap.put(tag, fragment);
		}
	}

	public void unregisterFragmentResult(int tag) {
		if (fragmentOnResultMap.containsKey(tag)) {
			fragmentOnResultMap.remove(tag);
		}
	}

	/**
	 * 根据返回请求码，获取对应的fragment
	 * 
	 * @param requestCode
	 * @return
	 */
	private BaseFragment getFragmentByReqCode(int requestCode) {
		Iterator<Map.Entry<Integer, BaseFragment>> iter = fragmentOnResultMap
				.entrySet().iterator();
		BaseFragment value;
		while (iter.hasNext()) {
			Map.Entry<Integer, BaseFragment> entry = iter.next();
			Integer key = entry.getKey();
			value = entry.getValue();
			if (isKeyResult(requestCode, key)) {
				return value;
			}
		}
		return null;
	}

	private boolean isKeyResult(int requestCode, int key) {
		if ((requestCode >>> key) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 接收到消息后处理
	 * 
	 * @param bundle
	 */
	private void pushProcess(Bundle bundle) {
		if (bundle != null) {
			// 1 点击跳转时类型和链接分析
			String cmd = bundle.getString("cmd");
			String click = bundle.getString("click");
			String activityid = bundle.getString("activityid");
			if ("10001".equalsIgnoreCase(cmd)) {// 活动
				Intent intent = new Intent(this, HuoDongDetailActivity.class);
				intent.putExtra("activityid", activityid);
				startActivity(intent);
			} else if ("10002".equalsIgnoreCase(cmd)) {// web
				Intent intent = new Intent(this, WebpagePreview.class);
				intent.putExtra("path", click);
				startActivity(intent);
			} else if ("10003".equalsIgnoreCase(cmd)) {
				Log.i("message.....", "");
				Intent intent = new Intent();
				Bundle bundle1 = new Bundle();
				User user = new User();
				user.uid = bundle.getString("fromid");
				user.nick = bundle.getString("nick");
				user.avatar = bundle.getString("avatar");
				bundle1.putSerializable("talker", user);
				intent.putExtras(bundle1);
				intent.setClass(this, MsgChatActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 判断当前用户是否已登录
	 */
	private void checkLogin() {
		final SharedPreferences sp = getSharedPreferences("reginf", 0);
		String username = sp.getString("username", null);
		final String token = sp.getString("token", null);
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(token)) {
			CheckLoginHandler handler = new CheckLoginHandler();
			Bundle param = new Bundle();
			param.putString("username", username);
			param.putString("token", token);
			handler.request(this, param, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					// login fail
					if (handler.getErrorCode() == 1003) {
						HttpUtil.getInstance().ISLOGIN = false;
						sp.edit().remove("username").remove("token").commit();
						UMengUtils.removePush(MainActivity.this, "");
					} else {
						HttpUtil.getInstance().ISLOGIN = true;
						if (sp.getString("uid", null) != null) {
							UMengUtils.registerPush(MainActivity.this,
									sp.getString("uid", null));
						}
						HttpUtil.getInstance().initUserInfo(MainActivity.this);
						// 检查同步杂志
						if (HttpUtil.getInstance().checkInternet2(
								MainActivity.this)) {
							checkSychronize();
						}

						getHandler().sendEmptyMessage(LOGIN_SUCCESS);
					}
				}
			});
		} else {
			HttpUtil.getInstance().ISLOGIN = false;
			UMengUtils.removePush(MainActivity.this, "");
		}
	}

	/**
	 * 发起版本检查
	 */
	private void versionCheck() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Bundle param = new Bundle();
					param.putString("platform", "android");
					param.putString("version",
							PhoneInfoUtils.getAppVersion(MainActivity.this));
					param.putString("client", "30");
					final VersionUpdateHandler handler = new VersionUpdateHandler();
					handler.request(MainActivity.this, param,
							new BaseHandler.IRequestCallBack() {
								@Override
								public void doingCallBack() {
									getHandler().sendMessage(
											getHandler().obtainMessage(
													VERSION_UPDTE, handler));
								}
							});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void saveLauncher(JSONObject json) {
		try {
			if (json.has("launcher")) {
				String launcher = (String) (json.getJSONObject("launcher"))
						.get("picture");
				if (!StringUtils.isEmpty(launcher)) {
					SharedPreferences sp = getSharedPreferences("reginf", 0);
					if (sp != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("launcher", launcher);
						editor.commit();
					}
				}
				String front = (String) (json.getJSONObject("launcher"))
						.get("front");
				if (!StringUtils.isEmpty(front)) {
					SharedPreferences sp = getSharedPreferences("reginf", 0);
					if (sp != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("front", front);
						editor.commit();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	protected void updateVersion(final String download, String release_note) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		int wlwlan = NetworkChecked.getInstance(getApplicationContext())
				.isWiFiConnecting();

		if (wlwlan == 0) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("新版本升级");
			dialog.setMessage(Html.fromHtml(release_note));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "好的",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(MainActivity.this);
							pBar.setCancelable(false);
							pBar.setCanceledOnTouchOutside(false);
							pBar.setTitle("进度条");
							pBar.setMessage("版本升级中请稍候...");
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							downFile(download);
						}
					});
			dialog.show();
		} else {

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("新版本升级");
			dialog.setMessage(Html.fromHtml(release_note));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "好的",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(MainActivity.this);
							pBar.setCancelable(false);
							pBar.setCanceledOnTouchOutside(false);
							pBar.setTitle("进度条");
							pBar.setMessage("版本升级中请稍候...");
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

							downFile(download);
						}
					});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下次",

			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpDownload.getInstance().verUpdate(MainActivity.this, url);
			}
		}.start();
	}

	/**
	 * 检查本地同步列表和用户登录时同步状态
	 */
	private void checkSychronize() {
		try {
			Message msg = new Message();
			msg.what = MAGAZINE_UPGRADE;
			Bundle data = new Bundle();
			msg.setData(data);
			boolean syncFinish = getSharedPreferences("reginf", 0).getBoolean(
					"synchronize", false);
			String uid = (String) HttpUtil.getInstance().USERINFO.get("uid");
			if (!syncFinish) {
				// 同步列表
				ArrayList<String> sync = new ArrayList<String>();
				sync.addAll(EZApplication.fileService.getSynchronizedUrls());
				if (EZApplication.fileService.getSynchronizedId().isEmpty()
						|| uid.equals(EZApplication.fileService
								.getSynchronizedId())) {
					// 杂志本地列表
					ArrayList<String> history = new ArrayList<String>();
					history.addAll(EZApplication.fileService.getWebpageUrls());
					if (history.size() > 0 && history.size() != sync.size()) {
						data.putInt("index", 0);
						getHandler().sendMessage(msg);
					} else {
						data.putInt("index", -1);
						getHandler().sendMessage(msg);
					}
				}
			} else {
				if (EZApplication.fileService.getSynchronizedId().isEmpty()
						|| uid.equals(EZApplication.fileService
								.getSynchronizedId())) {
					data.putInt("index", -1);
					getHandler().sendMessage(msg);
				}
			}
		} catch (Throwable e) {
			LogUtils.e(null, "check sychronize failed", e);
		}
	}

	/**
	 * 微杂志同步
	 * 
	 * @param index
	 */
	private void magazineUpgrade(final int index) {
		final Message msg = new Message();
		msg.what = MAGAZINE_UPGRADE;
		Bundle data = new Bundle();
		data.putInt("index", index + 1);
		msg.setData(data);
		final ArrayList<String> history = EZApplication.fileService
				.getWebpageUrls();
		final ArrayList<String> sync = EZApplication.fileService
				.getSynchronizedUrls();
		if (sync.contains(history.get(index))) {
			if (index + 1 == history.size()
					&& history.size() == EZApplication.fileService
							.getSynchronizedUrls().size()) {
				SharedPreferences.Editor editor = getSharedPreferences(
						"reginf", 0).edit();
				editor.putBoolean("synchronize", true);
				editor.commit();
			}
			getHandler().sendMessage(msg);
		} else {
			BaseHandler handler = new BaseHandler();
			Bundle param = new Bundle();
			param.putString("url", history.get(index));
			handler.request(this, "http://api.host.example:6060/ezshare/upgrade.json",
					param, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					if (handler.isSuccess()) {
						String uid = (String) HttpUtil.getInstance().USERINFO
								.get("uid");
						EZApplication.fileService.saveSynchronizedUrl(
								history.get(index), uid);
					}
					if (index + 1 == history.size()
							&& history.size() == EZApplication.fileService
									.getSynchronizedUrls().size()) {
						SharedPreferences.Editor editor = getSharedPreferences(
								"reginf", 0).edit();
						editor.putBoolean("synchronize", true);
						editor.commit();
					}
					getHandler().sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 微博电台同步
	 */
	private void checkRadioWeiboUpgrade() {
		// 检查登录和电台登录状态
		SharedPreferences stpreferences = getSharedPreferences(
				"ezshare_sdk_setting_login", 0);
		String status = stpreferences.getString("status_data", "2");
		if (status.equals("1")) {
			stpreferences = getSharedPreferences(
					"ezshare_sdk_setting_UserInfor", 0);
			final String userid = stpreferences.getString("userid_data", "0");
			final String token = stpreferences.getString("token_data", "0");
			if (!userid.equals("0")) {
				SharedPreferences updpreferences = getSharedPreferences(
						"reginf", 0);
				if (!updpreferences.getBoolean(userid, false)) {
					BaseHandler handler = new BaseHandler();
					Bundle param = new Bundle();
					param.putString("userid", userid);
					param.putString("token", token);
					handler.request(this, "http://api.host.example:6060/weibo/upgrade.json",
							param, new BaseHandler.IRequestCallBack() {
								@Override
								public void doingCallBack() {
									if (handler.isSuccess()) {
										SharedPreferences.Editor editor = getSharedPreferences(
												"reginf", 0).edit();
										editor.putBoolean(userid, true);
										editor.commit();
									}
								}
							});
				}
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		stopService();
		MobclickAgent.onKillProcess(getApplicationContext());
		System.exit(0);
	}

	private void stopService() {
		if (Constant.loader != null) {
			Constant.loader.recycleAll();
		}
		NetworkChecked.getInstance(getApplicationContext());
		NetworkChecked.appFinished = true;
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (EZApplication.autoPushService != null) {
			UpdatePhotoService.action = false;
			stopService(EZApplication.autoPushService);
			EZApplication.autoPushService = null;
		}
		if (EZApplication.downloadService != null) {
			DownloadService.active = false;
			stopService(EZApplication.downloadService);
			EZApplication.downloadService = null;
		}
		if (EZApplication.fileService != null) {
			EZApplication.fileService.dbClosed();
			EZApplication.fileService = null;
		}
	}

	private void initDownload() {
		if (EZApplication.downloadService == null) {
			EZApplication.downloadService = new Intent(MainActivity.this,
					DownloadService.class);
			startService(EZApplication.downloadService);
		}
	}

	private void initAutoPush() {
		boolean isExist = false;
		if (ezShare.isShare()) {
			UpdatePhotoService.currentMac = ezShare.deviceMac();
			UpdatePhotoService.is_ezshare = true;
			if (UpdatePhotoService.currentMac != null
					&& UpdatePhotoService.currentMac.length() > 0) {
				FileService autoDB = EZApplication.fileService;
				isExist = autoDB.initCardPush(UpdatePhotoService.currentMac);
				if (!isExist) {
					autoDB.savePush(UpdatePhotoService.currentMac, "", 0, 0,
							"");
				} else {
					// 存在自动上传信息
					if (FileService.pushStatus > 0) {
						UpdatePhotoService.latestFileCTime = FileService.latestTime;
						UpdatePhotoService.latestFileName = FileService.latestName;
					}
				}
			}
			// 上传照片
			if (isExist) {
				if (FileService.pushStatus > 0) {
					if (ezShare.shareLogin(FileService.authPassword) == 0) {
						// 开启自动上传
						UpdatePhotoService.autoDownAction = true;
					}
				}
			} else {
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("autopost", false)) {// 开启自动上传
					if (ezShare.shareLogin(FileService.authPassword) == 0) {
						// 开启自动上传
						UpdatePhotoService.autoDownAction = true;
					}
				}
			}
		}
		if (EZApplication.autoPushService == null) {
			EZApplication.autoPushService = new Intent(MainActivity.this,
					UpdatePhotoService.class);
			startService(EZApplication.autoPushService);
		}
	}

	private void initAds() {
	}

	/**
	 * 请求微杂志相关资源
	 */
	private void requestMagazineRes() {
		final MagazineResourceHandler mrhandler = new MagazineResourceHandler();
		mrhandler.request(this, new Bundle(), new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				mHandler.sendMessage(mHandler.obtainMessage(LOAD_MAGAZINE_RES,
						mrhandler));
			}
		});
	}

}
