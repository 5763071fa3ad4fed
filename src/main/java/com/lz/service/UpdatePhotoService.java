/*
 * Polls a connected share device for new photos on a background thread, queues them for download
 * and tells the open screens to refresh. onStart starts one CheckUpdatePhotos loop that runs while
 * the static action flag is true, and onDestroy clears that flag. Each pass checks the connection
 * and loads the device's push record, keyed by MAC. It then logs in and asks for files newer than
 * the latestFileCTime/latestFileName watermark. paserPush then queues those files into
 * DownloadService.newTaskList and sends handler messages. The static fields share this watermark
 * and connection state with other classes, and EzShareHandler shows a system dialog offering to
 * open PhotoHostActive.
 */
package com.lz.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lz.EZApplication;
import com.lz.imageview.PhotoHostActive;
import com.lz.imageview.ThumbGridActive;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.download.FileService;
import com.lz.share.EZFile;
import com.lz.share.EZShare;
import com.lz.share.EZUtil;
import com.bravilin.R;
import com.bravilin.util.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

public class UpdatePhotoService extends Service {

	/**
	 * Set true just before the thread starts and false in onDestroy; the loop only checks it at
	 * the top of each pass, so stopping can take up to one sleep.
	 */
	public static boolean action = false;
	/**
	 * Together with latestFileName this is the watermark; 0 means unknown and makes the next pass
	 * fetch the device's newest file as the starting point.
	 */
	public static long latestFileCTime=0;//创建的时间
	public static String latestFileName="";//创建的名称
	/**
	 * Cleared whenever no share is found, so a reconnect re-runs the device initialisation.
	 */
	public static String currentMac="";//当前mac
	public static boolean is_ezshare=false;
	public static boolean isInit=false;
	/**
	 * True only while push is enabled and the most recent login returned 0.
	 */
	public static boolean autoDownAction=false;
	public EzShareHandler ezShareHandler;

	/**
	 * Zero-length array used only as the monitor for the watermark update block.
	 */
	public final byte[] _writeLock=new byte[0];

	/**
	 * Binds a UDP socket on loopback port 1234 and posts accumulated text as message 2 to the
	 * handler captured in the constructor.
	 */
	class UdpReceiver implements Runnable
	{
		private final int CLIENTPORT=1234;
		private String CLIENTADDR = "127.0.0.1";
		Handler apInfoHandler;

		public UdpReceiver()
		{
			apInfoHandler = ThumbGridActive.myHandler;
		}

		public void run()
		{
			try
			{
				InetAddress addr=InetAddress.getByName(CLIENTADDR);
				DatagramSocket ds=new DatagramSocket(this.CLIENTPORT,addr);

				// One buffer is reused for every received packet.
				byte[] buffer=new byte[1024];
				StringBuffer sb=new StringBuffer();
				while(true)
				{
					DatagramPacket dp=new DatagramPacket(buffer,buffer.length);
					ds.receive(dp);
					byte[] temb=dp.getData();
					if(temb.toString().equals("</response>"))
					{
						sb.append(temb);
						Message msg=new Message();
						msg.what=2;
						Bundle data=new Bundle();
						data.putString("msg", sb.toString());
						msg.setData(data);
						apInfoHandler.sendMessage(msg);
					}

				}

			}
			catch(Exception e)
			{
			}

		}
	}

	class CheckUpdatePhotos implements Runnable {
		/**
		 * Holds the newTaskList lock for the whole batch. With push set, each file that passes the
		 * pushStatus filter is tagged with the MAC, queued, and announced to DownloadService as
		 * message 0. Every file, queued or not, sends badge message 14 carrying a folder taken
		 * from its thumb URL: for "x?a=1&dir=DCIM", split("&")[1] is "dir=DCIM" and the value is
		 * "DCIM".
		 */
		private void paserPush(List<EZFile> pushFiles,boolean push){
			synchronized (DownloadService.newTaskList) {
				if (pushFiles != null ) {
					int thumbCount=0;
					for (int i = 0; i < pushFiles.size(); i++) {
						EZFile ef=pushFiles.get(i);
						// pushStatus 2 queues every file; pushStatus 1 queues only non-RAW files;
						// any other value queues none.
						if(push && ((FileService.pushStatus==2)||(!ezShare.isRAW(ef.getName())&&FileService.pushStatus==1))){
							if (currentMac == null || currentMac.length() < 1)
								currentMac = ezShare.deviceMac();
							ef.setMac(currentMac);
							DownloadService.newTaskList.add(ef);
							Message msg0 = new Message();
							msg0.what = 0;
							Bundle data=new Bundle();
							msg0.setData(data);
							//通知下载服务进行循环下载
							DownloadService.handler.sendMessage(msg0);
							thumbCount++;
						}
						//发消息刷新徽章显示
						if(ThumbGridActive.myHandler!=null) {
							Message msg=new Message();
							msg.what=14;
							Bundle data = new Bundle();
							data.putString("folder",ef.getThumbURL().split("&")[1].split("=")[1]);
							msg.setData(data);
							ThumbGridActive.myHandler.sendMessage(msg);
						}

					}
					// After the loop, a single refresh message 2 is sent if at least one file was
					// queued.
					if(thumbCount>0&&ThumbGridActive.myHandler!=null){
						Message ms=new Message();
						ms.what=2;
						ThumbGridActive.myHandler.sendMessage(ms);
					}
				}
			}
		}

		public void run() {
			// Wait 5 s between passes while connected and 30 s while no share is found.
			final int SUCCESS_SLEEP = 5000;
			final int FAIL_SLEEP = 30000;// 更新失败睡眠时间
			FileService autoDB=EZApplication.fileService;


			Message haveUpdate = new Message();


			while(action){
				boolean isShare = false;
				try {
					isShare = ezShare.isShare();
				} catch (Exception e) {
					LogUtils.e("UploadPhotoService",e.toString());
				}
				// The wifiChange3 flag is consumed once per change; the download prompt is shown
				// only when PhotoHostActive has no handler.
				if (EZApplication.wifiChange3 && isShare && EZApplication.isZh) {
					EZApplication.wifiChange3 = false;
					if (ezShareHandler != null&&PhotoHostActive.handler==null) {
						ezShareHandler.sendEmptyMessage(0);
					}
				}

				/**
				 * wifi切换、更换设备、
				 */
				if (isShare) {
					// An empty MAC means sleep and retry. A new MAC loads or creates its push
					// record and takes the stored watermark only if push is enabled, otherwise 0.
					// The same MAC just marks init done.
					if (!isInit) {//第一次或重新连接后
						String tempMac=ezShare.deviceMac();
						if(tempMac==null||tempMac.length()<=0){
							try {
								Thread.sleep(SUCCESS_SLEEP);
							} catch (InterruptedException e) {
							}
							continue;
						}else if(!tempMac.equals(currentMac)&&autoDB!=null){
							boolean isExist=autoDB.initCardPush(tempMac);
							if(!isExist){
								autoDB.savePush(tempMac, "", 0, 0, "");
							}
							isInit=true;
							currentMac=tempMac;
							autoDownAction=(FileService.pushStatus>0);
							latestFileCTime=autoDownAction?FileService.latestTime:0;
							latestFileName=autoDownAction?FileService.latestName:"";
						}else{
							isInit=true;
						}
						if(autoDownAction){
							autoDownAction=ezShare.shareLogin(FileService.authPassword)==0;
						}
					}
					//登陆检测2次失败 authPassword=>admin
					if(FileService.pushStatus>0&& action){
						boolean login=ezShare.shareLogin(FileService.authPassword)==0;
						if (!login){
							login=ezShare.shareLogin("admin")==0;
							if(login&&currentMac!=null&&currentMac.equals(ezShare.deviceMac())){
								autoDB.updatePush(ezShare.deviceMac(),"admin");
							}
						}
						//修改了登陆密码，登陆成功才改变FileService.latestTime
						if(login&&latestFileCTime!=FileService.latestTime&&(!autoDownAction)){
							latestFileCTime=FileService.latestTime;
							latestFileName=FileService.latestName;
						}
						autoDownAction=login;
					}
					is_ezshare = true;
					// Starting from the device's newest file keeps files already on the card from
					// being treated as new.
					if (latestFileCTime <= 0) {//获得最大时间
						EZUtil util = ezShare.shareMaxTime();
						if (util != null) {
							latestFileCTime = util.getLatestFileCTime();
							latestFileName = util.getLatestFileName();
							if(autoDownAction)autoDB.updatePush(ezShare.deviceMac(),(int)latestFileCTime, latestFileName);
						}
					}
					List<EZFile> photos = ezShare.shareUpdate(0,latestFileCTime,latestFileName);//读取新照片

					String str = "";
					boolean push=(autoDownAction&&FileService.pushStatus>0)?true:false;
					if (photos != null && photos.size() > 0) {
						synchronized (_writeLock) {
							for (int i = 0; i < photos.size(); i++) {
								long tempTime=Long.valueOf(photos.get(i).getCreateTime());
								String netName=photos.get(i).getName();
								//比当前记录更新的文件才更新最新文件信息
								if((tempTime>latestFileCTime)||(tempTime==latestFileCTime&&netName.toLowerCase().compareTo(latestFileName.toLowerCase())>0)){
									latestFileCTime=tempTime;
									latestFileName=netName;
									//特殊字符
									latestFileName=latestFileName.replace("%", "%25").replace(" ", "%20").replace("+", "%2B")
											.replace("#", "%23").replace("&", "%26").replace("=", "%3D").replace("^", "%5E");
								}else{
									if(netName.substring(0,netName.length()-4).equals(latestFileName.substring(0,latestFileName.length()-4))){
										if(netName.compareTo(latestFileName)==0)continue;
									}
								}
							}
							Log.d("str",str);
							// Only when pushing is the advanced watermark written to the database
							// for this MAC; otherwise paserPush sends badge updates only.
							if(push) {
									paserPush(photos,true);
									autoDB.updatePush(ezShare.deviceMac(), (int)latestFileCTime, latestFileName);
							}else{
								paserPush(photos, false);
							}
							// Only one screen is told: the grid gets message 3 if present,
							// otherwise the host gets message 6.
							if (ThumbGridActive.myHandler != null) {
								haveUpdate = ThumbGridActive.myHandler.obtainMessage();
								haveUpdate.what = 3;
								ThumbGridActive.myHandler.sendMessage(haveUpdate);
							} else if (PhotoHostActive.handler != null) {
								haveUpdate = PhotoHostActive.handler
										.obtainMessage();
								haveUpdate.what = 6;
								PhotoHostActive.handler.sendMessage(haveUpdate);
							}
							photos.clear();
						}
					}
					// 睡眠
					try {
						Thread.sleep(SUCCESS_SLEEP);
					} catch (InterruptedException e) {
					}
				}else{//未触发时
					// Resetting these makes the next successful connection go through
					// initialisation again.
					currentMac="";
					is_ezshare = false;
					isInit=false;
					// 睡眠

					try {
						Thread.sleep(FAIL_SLEEP);
					} catch (InterruptedException e) {
					}
				}
			}

		}

	}

	private Thread updateThread = null;
	private EZShare ezShare = EZApplication.ezShare;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		ezShareHandler = new EzShareHandler();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only one polling thread runs at a time, since it works on the shared static state.
		if (updateThread != null && updateThread.isAlive()) {
			return;
		}
		// action is set before start so the loop's first check passes.
		updateThread = new Thread(new CheckUpdatePhotos());
		action = true;
		updateThread.start();
	}

	public void onDestroy() {
		// Only clears the flag; the polling thread ends on its own after its current sleep.
		action = false;
		super.onDestroy();
	}

	/**
	 * Created in onCreate, so it runs on the service's main thread. Message 0 builds a dialog from
	 * the application context, and the TYPE_SYSTEM_ALERT window type lets it appear outside any
	 * activity.
	 */
	public class EzShareHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					final Dialog dialog;
					AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
					dialog = builder.create();
					Window window = dialog.getWindow();
					window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
					// The custom layout replaces the dialog content after show, and the buttons
					// are looked up in it afterwards.
					window.setContentView(R.layout.show_exit_dialog);
					//设置对话框的格式样式
					window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

					//设置自定义对话框事件
					Button settingBackground = (Button) window.findViewById(R.id.settingBackground);
					settingBackground.setText("确定");
					settingBackground.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							// NEW_TASK is required because the activity is started from the
							// service's context rather than an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(getApplicationContext(), PhotoHostActive.class);
							startActivity(intent);

						}
					});
					Button cancelBackground = (Button) window.findViewById(R.id.cancelBackground);
					cancelBackground.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView contentTextView = (TextView) window.findViewById(R.id.title);
					contentTextView.setGravity(Gravity.LEFT);
					contentTextView.setText("您的易享派硬件已连接，是否需要下载照片？");
				}
				break;
				default:

					break;


			}
		}
	}

}
