/*
 * Settings panel for automatic push from a connected card: off, push JPG, or push RAW, held in
 * pushStatus as 0, 1 or 2. The dialog starts from a copy of FileService.pushStatus and lets the
 * user edit only that copy. Leaving, by the back view or the back key, runs config(). config()
 * dismisses when the card is gone or has changed. Otherwise it asks to save when the copy differs
 * from the global. On confirm it stores the choice per card, starts the photo service if needed
 * and updates the shared static flags.
 */
package com.bravilin.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lz.EZApplication;
import com.lz.imageview.download.FileService;
import com.lz.service.UpdatePhotoService;
import com.lz.share.EZDevice;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.bravilin.R;
import com.lz.util.DialogUtils;

/**
 * 
 * 设置面板
 * 
 */
public class AutoPushDialog extends Dialog{
	GobackView goback;

	EZShare ezShare;
	
	RadioButton jpg_checked;
	RadioButton raw_checked;
	CheckBox push_checked;
	
	RelativeLayout push_setting;
	RelativeLayout jpg_setting;
	RelativeLayout raw_settting;
	
	LinearLayout select_layout;
	
	/**
	 * Working copy edited by the listener; compared with FileService.pushStatus in config() to
	 * decide whether anything changed.
	 */
	int pushStatus = FileService.pushStatus;
	
	private EZDevice device = null;
	String mac = null;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cases that return only adjust the type choice; the two push-switch cases fall out of
			// the switch to the refresh below.
			switch (v.getId()) {
			case R.id.auto_push_go_back:
				config();
				return;
			case R.id.auto_push_open_setting:
				push_checked.setChecked(!push_checked.isChecked());
				break;
			// The checkbox has already toggled itself on click, so only the refresh below is
			// needed.
			case R.id.checkbox_auto_push_open:
				break;
			// Falls through on purpose: tapping the row checks the radio button, then shares the
			// checkbox's handling; pushStatus becomes 1.
			case R.id.auto_jpg_setting:
				jpg_checked.setChecked(true);
			case R.id.checkbox_auto_jpg:
				pushStatus = 1;
				raw_checked.setChecked(false);
				return;
			// Same fall-through for RAW, ending with pushStatus 2.
			case R.id.auto_raw_setting:
				raw_checked.setChecked(true);
			case R.id.checkbox_auto_raw:
				jpg_checked.setChecked(false);
				pushStatus = 2;
				return;
			default:
				return;
			}
			// 推送开关变化后刷新类型选择区和推送状态
			boolean isChecked = push_checked.isChecked();
			// With push on, the current radio choice decides the type, e.g. JPG checked gives 1;
			// with push off the selection area hides and status is 0.
			if(isChecked){
				select_layout.setVisibility(View.VISIBLE);
				if(jpg_checked.isChecked()){
					pushStatus = 1;
				}else{
					pushStatus = 2;
				}
			}else{
				select_layout.setVisibility(View.GONE);
				pushStatus = 0;
			}
		} 
	};

	public AutoPushDialog(Context context) {
		super(context,R.style.ContentOverlay);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_autopush_settings);
		select_layout = (LinearLayout)findViewById(R.id.push_type_select_layout);
		push_setting = (RelativeLayout)findViewById(R.id.auto_push_open_setting);
		jpg_setting = (RelativeLayout)findViewById(R.id.auto_jpg_setting);
		raw_settting = (RelativeLayout)findViewById(R.id.auto_raw_setting);
		push_setting.setOnClickListener(listener);
		jpg_setting.setOnClickListener(listener);
		raw_settting.setOnClickListener(listener);
		
		push_checked = (CheckBox)findViewById(R.id.checkbox_auto_push_open);
		push_checked.setOnClickListener(listener);
		jpg_checked = (RadioButton)findViewById(R.id.checkbox_auto_jpg);
		raw_checked = (RadioButton)findViewById(R.id.checkbox_auto_raw);
		jpg_checked.setOnClickListener(listener);
		raw_checked.setOnClickListener(listener);
		
		goback = (GobackView) findViewById(R.id.auto_push_go_back);
		goback.setOnClickListener(listener);
		
		// Status 0 leaves the layout's default state untouched.
		if(pushStatus==1){	
			push_checked.setChecked(true);
			select_layout.setVisibility(View.VISIBLE);
			jpg_checked.setChecked(true);
			raw_checked.setChecked(false);
		}else if(pushStatus==2){
			push_checked.setChecked(true);
			select_layout.setVisibility(View.VISIBLE);
			jpg_checked.setChecked(false);
			raw_checked.setChecked(true);
		}
		ezShare = EZApplication.ezShare;
		init();
	
	}

	/**
	 * Records the MAC on the device info so config() can detect a different card later; without
	 * both values the dialog closes at once.
	 */
	private void init() {
		mac = ezShare.deviceMac();
		device = ezShare.deviceInfo();
		if (mac != null && device != null) {
			device.setMac(mac);
		}else{
			DialogUtils.showShortToast(getOwnerActivity(),getOwnerActivity().getString(R.string.did_not_connect_card));
			
			this.dismiss();
		}
	}
	
	
	/**
	 * Called on every exit path; each branch ends by dismissing, either directly or from a button
	 * of the save prompt.
	 */
	private void config(){
	
		if (!ezShare.isShare() || device == null) {
			DialogUtils.showShortToast(getOwnerActivity(), getOwnerActivity().getString(R.string.did_not_connect_card));
			this.dismiss();
		}else{
			if (device.getMac() != null  && !device.getMac().equals(ezShare.deviceMac())) {
				DialogUtils.showShortToast(getOwnerActivity(), getOwnerActivity().getString(R.string.ezshare_changed));
				this.dismiss();
			}else{
					// Unchanged setting needs no prompt; a status of 0 still logs the share
					// session out.
					if(pushStatus==FileService.pushStatus){
					    if (FileService.pushStatus == 0) {
					    	ezShare.shareLogout();
					    }
						this.dismiss();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(R.string.save_setting_modification);
						builder.setTitle(R.string.save_setting_hint);
						
							builder.setPositiveButton(R.string.ok, 
									new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									// The service is started only when push was previously off and
									// no service intent is stored yet.
									if((FileService.pushStatus == 0)&&(EZApplication.autoPushService==null)){
										EZApplication.autoPushService = new Intent(AutoPushDialog.this.getContext(), UpdatePhotoService.class);
										AutoPushDialog.this.getContext().startService(EZApplication.autoPushService);
									}
									
									FileService autoDB  = EZApplication.fileService;
									EZUtil util = ezShare.shareMaxTime();
									// The saved time is the latest file time only while
									// autoDownAction is set, otherwise 0; with no info both time
									// and name fall back to 0 and "".
									autoDB.savePush(device.getMac(), device.getAuth(), pushStatus,
											util!=null?(UpdatePhotoService.autoDownAction==true?(int)util.getLatestFileCTime():0):0,
											util!=null?util.getLatestFileName():"");
									autoDB.initCardPush(device.getMac());
									
									if (util != null) {
										UpdatePhotoService.latestFileCTime = util.getLatestFileCTime();
										UpdatePhotoService.latestFileName = util.getLatestFileName();
									}
									ezShare.shareUpdate(0,UpdatePhotoService.latestFileCTime, UpdatePhotoService.latestFileName);
								
									// The global is updated only after the record is saved; 0
									// turns automatic download off and logs out.
									FileService.pushStatus = pushStatus;
									if(FileService.pushStatus == 0){
										UpdatePhotoService.autoDownAction = false;
										ezShare.shareLogout();
									}else{
										UpdatePhotoService.autoDownAction = true;
									}
									AutoPushDialog.this.dismiss();
								}
							}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Discarding keeps the old global; a pending choice of 0 still
									// ends the share session.
									if(pushStatus==0){
										ezShare.shareLogout();	
									}
									AutoPushDialog.this.dismiss();
								}
							}).create().show();
					
					}
					}
				}
			
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back runs config(); the event then goes on to the default Dialog
		// handling.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			config();
		}
		return super.onKeyDown(keyCode, event);
	}
}
