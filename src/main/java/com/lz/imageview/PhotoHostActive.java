/*
 * Hosts a four-tab TabActivity (local album, card album, process, settings) whose tabs are
 * switched from a custom row of bottom buttons rather than the TabHost's own indicators. The
 * bottom buttons call switchActivity, which selects the tab, tells the embedded host which view
 * type to show, and restyles the buttons. Other screens talk to this activity through the static
 * handler: showing unread badges, locking or unlocking the buttons, and, for non-zh languages,
 * registering broadcast receivers and then starting the download and auto-push services. A card
 * version number read on a background thread decides whether the album buttons open a popup to
 * pick a media or file view. In non-zh languages, onDestroy stops those services and ends the
 * process.
 */
package com.lz.imageview;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.beauty.Constant;
import com.lz.beauty.ImageManager;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.ezshare.MyFunctionButton;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.download.FileService;
import com.lz.imageview.share.NetworkChecked;
import com.lz.service.UpdatePhotoService;
import com.lz.service.WifiReceiver;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.bravilin.R;
import com.bravilin.ui.activity.setting.EZShareSetting;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class PhotoHostActive extends TabActivity {
	
	/**
	 * Static, so it can be reached without an instance of this activity; it is reassigned on every
	 * onCreate.
	 */
	public static TabHost tabHost;		 
	Button local_album;
	Button net_album;
	Button process;
	Button setting;	
	/**
	 * Set in onCreate and cleared in onDestroy; tabClickable checks it for null, so messages sent
	 * after destroy are dropped.
	 */
	public static Handler handler = null;
	/**
	 * Unread badges: MyHandle shows them on messages 0 and 6, and switchActivity hides localNew
	 * once the local tab is opened.
	 */
	public static TextView localNew;
	public static TextView netNew;
	public static LinearLayout main_tab_group; 
	/**
	 * Read from EZApplication when the activity is constructed; onCreate reads it again for non-zh
	 * languages.
	 */
	private EZShare ezShare = EZApplication.ezShare;
	/**
	 * Set true when the user is sent to the system Wi-Fi settings, and reset in onResume once the
	 * thumbnail grid has been notified.
	 */
	boolean turnToWiFi = false;
	/**
	 * False until the first onResume after onCreate, which lets onResume tell a first start from a
	 * return to this screen.
	 */
	boolean isStart = false;
	/**
	 * Built on first use and reused afterwards, so showAlert never stacks two copies of the
	 * dialog.
	 */
	private AlertDialog wifiDlg = null;
	/**
	 * Four-digit number parsed in getCardVersion on a worker thread; it stays 0 until parsing
	 * succeeds. A value above 1600 enables the view-select popup.
	 */
	private int card_version = 0;
	/**
	 * View types sent as Message.what to the switch hosts; they are also the popup's type values
	 * (0 for the card button, 1 for the local button).
	 */
	public static final int CARD_VIEW = 0x0000;
	public static final int LOCAL_VIEW = 0x0001;
	/**
	 * Overlay made visible while the tab buttons are locked by message 2.
	 */
	ImageView unclickImg;
	/**
	 * Set by handler message 0 and consumed by the first switch to the local file view, which asks
	 * LocalListActive to reload.
	 */
	boolean fileNew = false;
	RelativeLayout bottom_layout;
	/**
	 * Handler codes. MyHandle also handles the plain values 0 (new local file), 2 (button lock)
	 * and 6 (card badge).
	 */
	public static final int WIFI_STATE = 0x000d;
	public static final int EZSHARE_START = 0x000e;
	public static final int REFRESH_CARD_VERSION = 0x000f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Routes uncaught exceptions on the UI thread to the app-wide handler.
		Thread.currentThread().setUncaughtExceptionHandler(DefaultExceptionHandler
				.getInstance(getApplicationContext()));
		isStart = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_photohost);
		main_tab_group = (LinearLayout) findViewById(R.id.main_tab_group);
		unclickImg = (ImageView) findViewById(R.id.tab_unclickable);
		handler = new MyHandle();
		localNew = (TextView) findViewById(R.id.local_tab_unread);
		netNew = (TextView) findViewById(R.id.net_tab_unread);
		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);
	    tabHost = getTabHost();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String paramString) {
		}
		});	
		// Grid column width is computed once per process. For a 1080 px wide screen: 1080/200 = 5
		// columns, then (1080 - 4*1 - 8)/5 = 213 px. For 480 px: 480/200 = 2, which is raised to
		// the minimum of 3, giving (480 - 2 - 8)/3 = 156 px.
		if (EZApplication.columnWidth <= 0) {
			MainUtils.wWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			MainUtils.wHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			MainUtils.wRecHeight = MainUtils.getRectHeight(this);
			int imgWidth = 200;
			int columnWidth;
			int localWidth, localPadding = 1;
			int localColumn = (MainUtils.wWidth / imgWidth) >= 3 ? (MainUtils.wWidth / imgWidth) : 3;
			localWidth = (MainUtils.wWidth - ((localColumn - 1) * localPadding) - 8) / localColumn;
			columnWidth = localWidth;
			EZApplication.columnWidth = columnWidth;
		}
		// Only non-zh locales start the receivers and services. WIFI_STATE is posted after 2 s,
		// or at once instead if a share is already detected.
		if (!isZh()) {
			ezShare = EZApplication.ezShare;
			if (EZApplication.fileService == null) {
				EZApplication.fileService = new FileService(this);
			}
			handler.sendMessageDelayed(handler.obtainMessage(WIFI_STATE),2000);
			if (ezShare.isShare()) {
				WifiReceiver.init();
				handler.removeMessages(WIFI_STATE);
				handler.sendEmptyMessage(WIFI_STATE);
			}
			// Marks the app as running in a non-zh language, for code that reads
			// EZApplication.isZh.
			EZApplication.isZh = false;
		}
		// The tab tags set here are the strings that switchActivity and onResume use to select and
		// test the current tab.
		tabHost.addTab(tabHost.newTabSpec("local_album")
			.setIndicator("Local")
			.setContent(new Intent(this, LocalSwitchHost.class))
		);
		tabHost.addTab(tabHost.newTabSpec("net_album")
				.setIndicator("Album")
				.setContent(new Intent(this, CardSwitchHost.class)));		
		tabHost.addTab(tabHost.newTabSpec("process_manager")
		    	.setIndicator("Process")
		    	.setContent(new Intent(this, DownloadHost.class))
		);				
		tabHost.addTab(tabHost.newTabSpec("ezshare_setting")
				.setIndicator("Setting")
				.setContent(new Intent(this, EZShareSetting.class)));
		net_album = (Button) findViewById(R.id.net_album);
		net_album.setOnClickListener(checkedChangeListener);
		local_album = (Button) findViewById(R.id.local_album);
		local_album.setOnClickListener(checkedChangeListener);
		setting = (Button) findViewById(R.id.ezshare_setting);
		setting.setOnClickListener(checkedChangeListener);		
		MyFunctionButton back = (MyFunctionButton) findViewById(R.id.home);
		back.setOnClickListener(checkedChangeListener);
		// In non-zh languages the home button's whole container is hidden, so its close path is
		// only reachable in zh.
		if (!isZh()) {
			((View)back.getParent()).setVisibility(View.GONE);
		}
		process = (Button) findViewById(R.id.process_manager);		
		process.setOnClickListener(checkedChangeListener);
		// Opens the local tab in its default card view and applies the local button styling.
		switchActivity(R.id.local_album);
		// Stores the core version synchronously when a card is reachable. The numeric card_version
		// is filled separately and asynchronously by getCardVersion.
		if(ezShare.isShare()){
			EZUtil ezUtil = ezShare.shareVersion();
			EZApplication.cardVersion = ezUtil.getCoreVersion();
		}
		getCardVersion();
	}
	
	/**
	 * Takes the text between the last '.' and the first '@' of the default toString, e.g.
	 * "com.lz.imageview.PhotoHostActive@1f2e" gives "PhotoHostActive".
	 */
	private String getRunningActivityName() {
		String contextString = this.toString();
		return contextString.substring(contextString.lastIndexOf(".") + 1, contextString.indexOf("@"));
	}
	
	/**
	 * Plays a 200 ms slide. With fillAfter the view stays drawn at the end position after the
	 * animation ends.
	 */
	public void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	/**
	 * Becomes 1 while a card-album switch is in progress, so a repeated tap on that button is
	 * ignored; most paths reset it to 0.
	 */
	int clicktime = 0;

	/**
	 * Shared by all five bottom buttons; each one is found by comparing the clicked view with
	 * findViewById.
	 */
	private View.OnClickListener checkedChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == findViewById(R.id.net_album)) {
				// The card popup needs both a version above 1600 and a connected card; otherwise
				// the tab opens directly in its default view.
				if(card_version > 1600 && ezShare.isShare()){
					ViewSelectPopup menu = new ViewSelectPopup(v, 0);
					menu.onCreate();
					menu.showInLeftFade(2, bottom_layout.getHeight() + 2);
				}else{
					switchActivity(R.id.net_album);
				}				
			}
			if (v == findViewById(R.id.local_album)) {
				// The local popup depends only on the version, and it is offset by the button
				// container's width so it sits over the local button.
				if(card_version > 1600){
					ViewSelectPopup menu = new ViewSelectPopup(v, 1);
					menu.onCreate();
					menu.showInLeftFade(((View)v.getParent()).getWidth(), bottom_layout.getHeight() + 2);
				}else{
					switchActivity(R.id.local_album);
				}
			}
			if (v == findViewById(R.id.process_manager)) {
				switchActivity(R.id.process_manager);
			}
			if (v == findViewById(R.id.ezshare_setting)) {				
				switchActivity(R.id.ezshare_setting);								
			}
			// Closes the activity 1.5 s later from a separate thread, so the click handler returns
			// at once.
			if (v == findViewById(R.id.home)) {
				Runnable close = new Runnable(){
					public void run(){
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}			
						finish();}
				};
				Thread finish = new Thread(null,close,"close");
				finish.start();				
			}
			
		}
	};
	
	/**
	 * Uses the default view type CARD_VIEW (0).
	 */
	protected void switchActivity(int idx){
		switchActivity(idx, 0);
	}
	
	/**
	 * idx is a bottom-button id and viewType is CARD_VIEW or LOCAL_VIEW; the view type only
	 * matters for the two album tabs.
	 */
	protected void switchActivity(int idx, int viewType) {		
		switch (idx) {
		case R.id.local_album:			
			if (localNew != null) {
				// The storage check and folder refresh run only while the badge is visible. The
				// breaks on an unmounted or failing storage exit the whole switch, so the tab is
				// not changed.
				if (localNew.getVisibility() == View.VISIBLE) {
					localNew.setVisibility(View.INVISIBLE);
					try {
					String state = Environment.getExternalStorageState();
					if (!state.equals(Environment.MEDIA_MOUNTED)) {
						clicktime = 0;
						local_album.setPressed(false);
						local_album.setTextColor(Color.rgb(71, 71, 71));
						local_album.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.local_album_4, 0, 0);
						DialogUtils.showShortToast(PhotoHostActive.this, this
								.getString(R.string.check_sdcard));
						break;
					}
					} catch (Exception e) {
					clicktime = 0;
					DialogUtils.showShortToast(PhotoHostActive.this, this
							.getString(R.string.check_sdcard));
					break;
					}
					// In card view, an active folder screen that is not deleting is told to
					// refresh through its message 2.
					if (viewType == CARD_VIEW) {
						if (LocalFolderActive.isActive && !LocalFolderActive.deletePic) {
							Message msg = new Message();
							msg.what = 2;
							LocalFolderActive.handler.sendMessage(msg);
						}
					}					
				}
				// fileNew is consumed once: only the first switch to the file view after a
				// new-file message triggers a list reload.
				if (viewType == LOCAL_VIEW) {
					if (fileNew) {
						fileNew = false;
						if (LocalListActive.handler != null) {
							LocalListActive.handler.sendEmptyMessage(0);
						}
					}
				}				
				// If the local host has not created its handler yet, the view type is stored in
				// defaultView for it to read when it starts.
				if (LocalSwitchHost.mHandler != null) {
					Message msg = new Message();
					msg.what = viewType;					
					LocalSwitchHost.mHandler.sendMessage(msg);
				} else {
					LocalSwitchHost.defaultView = viewType;
				}
				tabHost.setCurrentTabByTag("local_album");
				switch2local();
				clicktime = 0;
			}
			break;
		case R.id.net_album:
			// Guard against re-entry. Both branches re-enable the buttons at once, and because the
			// handler processes messages in order, the lock is followed by the unlock.
			if (clicktime != 1) {
				tabClickable(false);
				clicktime = 1;
				// Without a connected card the Wi-Fi dialog is shown, but the code below still
				// switches to the card tab.
				if(!ezShare.isShare()){
					showAlert();					
					clicktime = 0;
					tabClickable(true);
				}else{
					tabClickable(true);
					clicktime = 0;
				}		
				// Same hand-off as for the local host: a message if its handler exists, otherwise
				// a stored defaultView.
				if (CardSwitchHost.mHandler != null) {
					Message msg = new Message();
					msg.what = viewType;
					CardSwitchHost.mHandler.sendMessage(msg);
				} else {
					CardSwitchHost.defaultView = viewType;
				}
				tabHost.setCurrentTabByTag("net_album");
				switch2thumb();
			}
			break;
		case R.id.process_manager:
			tabHost.setCurrentTabByTag("process_manager");
			switch2download();
			clicktime = 0;
			break;
		case R.id.ezshare_setting:
			tabHost.setCurrentTabByTag("ezshare_setting");
			switch2Setting();
			clicktime = 0;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two-item popup over a tab button. The type says which button opened it (CARD_VIEW for the
	 * card album, LOCAL_VIEW for local), and onCreate must run before it is shown.
	 */
	class ViewSelectPopup extends BetterPopupWindow {
		
		public String[] title = null;
		public int[] images = null;
		TextView mediaView = null;
		TextView fileView = null;
		int viewType = CARD_VIEW;
		
		public ViewSelectPopup(View anchor, int type) {
			super(anchor);
			viewType = type;
		}
		
		@Override
		public void onCreate() {
			ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.card_view_select, null);
			mediaView = (TextView) root.findViewById(R.id.card_media_view);
			fileView = (TextView) root.findViewById(R.id.card_file_view);
			View mainView = root.getChildAt(0);
			// The popup is made as wide as the button container, and its text uses net_album's
			// pixel text size so it matches the bar.
			mainView.getLayoutParams().width = ((View)net_album.getParent()).getWidth();
			mediaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, net_album.getTextSize());
			fileView.setTextSize(TypedValue.COMPLEX_UNIT_PX, net_album.getTextSize());
			mediaView.setOnClickListener(itemClick);
			fileView.setOnClickListener(itemClick);
			setContentView(root);
		}
		
		/**
		 * The media item opens the chosen album in its default card view, and the file item opens
		 * it in LOCAL_VIEW. The popup is dismissed in every case.
		 */
		View.OnClickListener itemClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				switch (v.getId()) {
				case R.id.card_media_view:
					if (viewType == CARD_VIEW) {
						switchActivity(R.id.net_album);
					} else {
						switchActivity(R.id.local_album);
					}
					break;
				case R.id.card_file_view:
					if (viewType == CARD_VIEW) {
						switchActivity(R.id.net_album, LOCAL_VIEW);
					} else {
						switchActivity(R.id.local_album, LOCAL_VIEW);
					}
					break;

				default:
					break;
				}
				dismiss();
			}
		};
		
	}
	
	/**
	 * Runs on a worker thread. With a card connected, characters 2 to 5 of the full version string
	 * are parsed and cached in the "cardversion" preferences, e.g. "v-1702ab" gives 1702. Without
	 * a card, the cached value (default 0) is used. A parse failure leaves card_version unchanged.
	 */
	private void getCardVersion(){
		new Thread(new Runnable(){			
			public void run() {
				if(ezShare.isShare()){
					EZUtil ezUtil = ezShare.shareVersion();
					String cv = ezUtil.getHoleVersion();
					if(!AppUtil.isStrEmpty(cv)){
						try{
							card_version = Integer.valueOf(cv.substring(2, 6));
							SharedPreferences sp = getSharedPreferences("cardversion", MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							ed.putInt("version", card_version);
							ed.commit();
						}catch(Exception e){}		
					}					
				}else{
					SharedPreferences sp = getSharedPreferences("cardversion", MODE_PRIVATE);
					card_version = sp.getInt("version", 0);
				}
			}			
		}).start();
	}
	
	
	/**
	 * Shows the no-card dialog unless it is already visible. On the first call it builds it with a
	 * custom layout set after show(), which its window needs before findViewById.
	 */
	private void showAlert(){
		if((null==wifiDlg)||(!wifiDlg.isShowing())){
			if(wifiDlg!=null)wifiDlg.show();
			else{
				wifiDlg = new AlertDialog.Builder(this).create();	
				wifiDlg.setOnCancelListener(cancelListener);
				wifiDlg.show();
				
				Window window = wifiDlg.getWindow();
				
				window.setContentView(R.layout.show_exit_dialog);
			
				Button settingBackground = (Button) window.findViewById(R.id.settingBackground);
				// Unlocks the tabs, marks turnToWiFi so onResume knows the user left for settings,
				// asks NetworkChecked to connect, and opens the system Wi-Fi settings.
				settingBackground.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						tabClickable(true);
						turnToWiFi = true;
						NetworkChecked.getInstance(getApplicationContext()).connectWiFi(true);
						Intent wifiIntent = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						PhotoHostActive.this
								.startActivity(wifiIntent);
						wifiDlg.dismiss();
					}
				});
				Button cancelBackground = (Button) window
						.findViewById(R.id.cancelBackground);
				cancelBackground
						.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								tabClickable(true);
								wifiDlg.dismiss();
							}
						});
			}
		}
	}
	
	/**
	 * Used when a dialog is dismissed with back: it unlocks the tabs and clears the card-album
	 * re-entry guard.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			tabClickable(true);
			clicktime = 0;
		}
	};
	
	/**
	 * Posts message 2 rather than touching the views directly, so it is also usable off the UI
	 * thread; nothing happens once handler is null.
	 */
	private void tabClickable(boolean clickable){
		if (PhotoHostActive.handler != null) {
			Message msg = new Message();
			msg.what = 2;
			Bundle bundle = new Bundle();
			bundle.putBoolean("clickable", clickable);
			msg.setData(bundle);
			PhotoHostActive.handler.sendMessage(msg);
		}	
	}
	
	/**
	 * Builder-based variant of the Wi-Fi prompt, with the same settings action and a cancel button
	 * that only unlocks the tabs.
	 */
	private void settingWifi() {
	
		new AlertDialog.Builder(this).setMessage(R.string.setting_wifi_connection)
				.setOnCancelListener(cancelListener)
				.setPositiveButton(
						getResources().getString(R.string.setting_tab),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								tabClickable(true);
								turnToWiFi = true;
								NetworkChecked.getInstance(getApplicationContext()).connectWiFi(true);
								Intent wifiIntent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								PhotoHostActive.this.startActivity(wifiIntent);
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tabClickable(true);
							}
						}).create().show();
		
	}

	/**
	 * Runs on the UI thread that created it in onCreate, so its cases may touch views.
	 */
	class MyHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (localNew != null) {
					localNew.setVisibility(View.VISIBLE);
				}
				if (!fileNew) {
					// Sticky: once true, later messages cannot clear fileNew; only the local
					// file-view switch resets it.
					fileNew = msg.getData().getBoolean("fileNew");
				}				
				break;
			case 2:
				// The setting button is not locked here, and the overlay image covers the others
				// while they are locked.
				boolean clickable = msg.getData().getBoolean("clickable");
				net_album.setClickable(clickable);
				local_album.setClickable(clickable);
				process.setClickable(clickable);
				if (clickable) {
					unclickImg.setVisibility(View.GONE);
				} else {
					unclickImg.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				netNew.setVisibility(View.VISIBLE);
				break;
			// The same receiver instance is registered for four filters. Media actions need the
			// "file" data scheme to match.
			case WIFI_STATE:				
				// A new receiver is stored in EZApplication so that stopService can unregister it.
				EZApplication.receiver = new WifiReceiver();
				IntentFilter filter=new IntentFilter();
				IntentFilter wififilter=new IntentFilter();
				wififilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				IntentFilter homeFilter=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				IntentFilter lanFilter=new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
				filter.addAction("android.intent.action.MEDIA_EJECT");
		        filter.addAction("android.intent.action.MEDIA_MOUNTED");
		        filter.addDataScheme("file"); 				
				registerReceiver(EZApplication.receiver, homeFilter);
				registerReceiver(EZApplication.receiver, filter);
				registerReceiver(EZApplication.receiver, lanFilter);
				registerReceiver(EZApplication.receiver, wififilter);
				// Loads the media bucket list only if it is missing or empty, then chains to
				// EZSHARE_START to start the services.
				if (ImageManager.bucketList == null || ImageManager.bucketList.size() == 0) {
		    		ImageManager.bucketList = ImageManager.loadAllBucketList(PhotoHostActive.this);
		        }
				handler.sendMessage(handler.obtainMessage(EZSHARE_START));
				break;
			case EZSHARE_START:
				initDownload();
				initAutoPush();
				break;
			case REFRESH_CARD_VERSION:
				getCardVersion();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Teardown for non-zh mode. Each service flag is cleared before stopService, and the
	 * fileService database is closed last; this assumes onCreate created fileService.
	 */
	private void stopService() {
		if (Constant.loader != null) {
			Constant.loader.recycleAll();
		}
		NetworkChecked.getInstance(getApplicationContext());
		NetworkChecked.appFinished = true;
		if(EZApplication.receiver!=null){
			unregisterReceiver(EZApplication.receiver);
		}
        if(EZApplication.autoPushService != null){
            UpdatePhotoService.action = false;
            stopService(EZApplication.autoPushService);
            EZApplication.autoPushService = null;
        }
        if(EZApplication.downloadService != null){
            DownloadService.active = false;
            stopService(EZApplication.downloadService);
            EZApplication.downloadService = null;
        }
        EZApplication.fileService.dbClosed();
        EZApplication.fileService = null;
	}
	
	/**
	 * Starts the download service once; the stored Intent marks it as running and is used later to
	 * stop it.
	 */
	private void initDownload(){		
		if(EZApplication.downloadService == null){
            EZApplication.downloadService = new Intent(PhotoHostActive.this,DownloadService.class);
            startService(EZApplication.downloadService);
        }
	}
	
	/**
	 * When a card with a non-empty MAC is connected, its push record is looked up or created
	 * blank. An existing record with pushStatus > 0 restores the last file time and name and logs
	 * in with the stored password. A new record logs in only if the "autopost" preference is set.
	 * A login result of 0 enables auto-download. The service itself is started even without a
	 * card.
	 */
	private void initAutoPush(){
        boolean isExist = false;
        if(ezShare.isShare()){
            UpdatePhotoService.currentMac = ezShare.deviceMac();
            UpdatePhotoService.is_ezshare = true;
            if((UpdatePhotoService.currentMac!=null)&&(UpdatePhotoService.currentMac.length()>0)){
                FileService autoDB = EZApplication.fileService;
                isExist = autoDB.initCardPush(UpdatePhotoService.currentMac);
                if(!isExist){
                    autoDB.savePush(UpdatePhotoService.currentMac, "",
                            0, 0, "");
                }else{
                    if(FileService.pushStatus > 0){
                        UpdatePhotoService.latestFileCTime = FileService.latestTime;
                        UpdatePhotoService.latestFileName = FileService.latestName;
                    }
                }
            }
            if(isExist){
                if(FileService.pushStatus > 0){
                    if(ezShare.shareLogin(FileService.authPassword) == 0){
                        UpdatePhotoService.autoDownAction = true;
                    }
                }
            }else{
                SharedPreferences pushPrefs = PreferenceManager.getDefaultSharedPreferences(PhotoHostActive.this);
                if(pushPrefs.getBoolean("autopost", false)){
                    if(ezShare.shareLogin(FileService.authPassword) == 0){
                        UpdatePhotoService.autoDownAction = true;
                    }
                }
            }
        }
        if(EZApplication.autoPushService == null){
            EZApplication.autoPushService = new Intent(PhotoHostActive.this,UpdatePhotoService.class);
            startService(EZApplication.autoPushService);
        }
    }
	
	
	
	/**
	 * Gesture-style callbacks with no behaviour: each returns false or does nothing, so no event
	 * is consumed.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
	
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Closes the analytics page session that onResume opens.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhotoHostActivePage");
		MobclickAgent.onPause(this);
	};
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// On a return to this screen while a card tab is showing, the thumbnail grid is notified
		// after 300 ms with a card connected, or 3 s without one.
		if(isStart){
			if (!tabHost.getCurrentTabTag().equals("local_album")
					&& ThumbGridActive.myHandler != null) {
				turnToWiFi = false;
				Message msg = new Message();
				// message code depends on whether the connected card changed
				if(EZApplication.ezShare.deviceMac()!=ThumbGridActive.currentMac){
					msg.what = 1;
				}else{
					msg.what = 4;
				}
				if (ezShare.isShare()) {
					ThumbGridActive.myHandler.sendMessageDelayed(msg,300);
				} else {
					ThumbGridActive.myHandler.sendMessageDelayed(msg,3000);
				}
			}
		}else{
			// First resume: restyles the bottom bar for the current tab; the local tab was already
			// styled by switchActivity in onCreate.
			isStart = true;
			if (tabHost.getCurrentTabTag().equals("net_album")) {
				switch2thumb();
			} else if (tabHost.getCurrentTabTag().equals("process_manager")) {
				switch2download();
			} else if (tabHost.getCurrentTabTag().equals("ezshare_setting")) {
				switch2Setting();
			}
		}
		super.onResume();
		MobclickAgent.onPageStart("PhotoHostActivePage");
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onDestroy() {
		// The static references are cleared so that other classes stop posting to this destroyed
		// activity.
		isStart = false;
		localNew = null;
		
		handler = null;
		super.onDestroy();
		if (!isZh()) {
			stopService();
			MobclickAgent.onKillProcess(getApplicationContext());
			// Ends the process after stopping the services, so in non-zh mode nothing runs after
			// onDestroy.
			System.exit(0);
		}
		
	};
	
	/**
	 * Each switch2 method highlights one button with orange text and its selected icon, and resets
	 * the other three to gray text with their normal icons.
	 */
	private void switch2thumb(){	
		net_album.setPressed(true);
		net_album.setTextColor(Color.rgb(254, 73, 2));
		net_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_album_3, 0, 0);

		local_album.setPressed(false);
		local_album.setTextColor(Color.rgb(71, 71, 71));
		local_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.local_album_4, 0, 0);
				
        process.setPressed(false);
        process.setTextColor(Color.rgb(71, 71, 71));
        process.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.down_weibo_3, 0, 0);
        
        setting.setPressed(false);
        setting.setTextColor(Color.rgb(71, 71, 71));
        setting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ezshare_setting, 0, 0);
	}
	
	/**
	 * Highlights the local album button.
	 */
	private void switch2local(){
		net_album.setPressed(false);
		net_album.setTextColor(Color.rgb(71, 71, 71));
		net_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_album_4, 0, 0);

		local_album.setPressed(true);
		local_album.setTextColor(Color.rgb(254, 73, 2));
		local_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.local_album_3, 0, 0);
				
        process.setPressed(false);
        process.setTextColor(Color.rgb(71, 71, 71));
        process.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.down_weibo_3, 0, 0);
        
        setting.setPressed(false);
        setting.setTextColor(Color.rgb(71, 71, 71));
        setting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ezshare_setting, 0, 0);	
	}
	
	/**
	 * Highlights the process button.
	 */
	private void switch2download(){	
		net_album.setPressed(false);
		net_album.setTextColor(Color.rgb(71, 71, 71));
		net_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_album_4, 0, 0);

		local_album.setPressed(false);
		local_album.setTextColor(Color.rgb(71, 71, 71));
		local_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.local_album_4, 0, 0);
		
        process.setPressed(true);
        process.setTextColor(Color.rgb(254, 73, 2));
        process.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.down_weibo_4, 0, 0);
        
        setting.setPressed(false);
        setting.setTextColor(Color.rgb(71, 71, 71));
        setting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ezshare_setting, 0, 0);
	}
	
	/**
	 * Highlights the setting button.
	 */
	private void switch2Setting(){
		net_album.setPressed(false);
		net_album.setTextColor(Color.rgb(71, 71, 71));
		net_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_album_4, 0, 0);

		local_album.setPressed(false);
		local_album.setTextColor(Color.rgb(71, 71, 71));
		local_album.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.local_album_4, 0, 0);
		
        process.setPressed(false);
        process.setTextColor(Color.rgb(71, 71, 71));
        process.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.down_weibo_3, 0, 0);
        
        setting.setPressed(true);
        setting.setTextColor(Color.rgb(254, 73, 2));
        setting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ezshare_setting_click, 0, 0);		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Compares the locale's language code, so any locale whose language is "zh" returns true.
	 */
	private boolean isZh(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if(language.endsWith("zh")){			
			return true;
		}else{			
			 return false;
		}
	}
}
