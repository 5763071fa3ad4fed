/*
 * Runs a background download queue for files from a shared device and merges finished files into
 * the local image buckets and media store. Work lives in three static parallel lists: dirLists
 * holds group i's target folder, tasklists holds its DownloadTask records, and downloads holds a
 * FileDownloader at the same i and j as each task, so every insert or removal must touch both
 * lists together. AddTaskThread loads saved tasks once, then drains newTaskList. CheckDownload
 * polls and starts a downloader only when none has status 0, and starts at most one per pass. The
 * status listener calls downFinished, which removes entries and wakes the poller through lock,
 * while DownloadHandler turns message codes from other threads into these actions.
 */
package com.lz.imageview.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lz.EZApplication;
import com.lz.beauty.Bucket;
import com.lz.beauty.ImageManager;
import com.lz.beauty.Images;
import com.lz.imageview.AppUtil;
import com.lz.imageview.DownloadActive;
import com.lz.imageview.DownloadFinish;
import com.lz.imageview.LocalFolderActive;
import com.lz.imageview.PhotoHostActive;
import com.lz.imageview.ThumbGridActive;
import com.lz.share.EZFile;
import com.lz.share.EZShare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadService extends Service{

	/**
	 * Downloader j of group i matches tasklists.get(i).get(j); downFinished and addTask rely on
	 * this when removing or adding.
	 */
	public static List<List<FileDownloader>> downloads=Collections.synchronizedList(new ArrayList<List<FileDownloader>>());
	/**
	 * Queue of files to add; AddTaskThread drains it, removing the head even when addTask throws
	 * so one bad entry cannot stall the loop.
	 */
	public static List<EZFile> newTaskList=Collections.synchronizedList(new ArrayList<EZFile>());
	/**
	 * Loop condition of CheckDownload; once false the poller exits after its current wait.
	 */
	public static boolean active=true;

	/**
	 * Monitor the CheckDownload loop waits on; a notify from handler code 3, AddTaskThread or the
	 * status listener cuts its 5 s or 30 s wait short.
	 */
	Object lock;
	Object lock2;
	/**
	 * True until the first AddTaskThread run, which loads saved tasks instead of draining
	 * newTaskList.
	 */
	boolean create=true;
	/**
	 * When false, CheckDownload skips searching; searchDownloading clears it when the device is
	 * not shared, and handler code 1 or a Wi-Fi change sets it again.
	 */
	boolean needChecked=true;
	private EZShare ezShare=EZApplication.ezShare;
	FileService fileService=EZApplication.fileService;
	boolean addTaskOk=true;
	boolean runOver=true;
	public static DownloadHandler handler;
	/**
	 * Counts delayed retries of handler code 1 while the device is not shared; reset on success or
	 * after two retries.
	 */
	private int connetTimes=0;
	public static List<List<DownloadTask>> tasklists=Collections.synchronizedList(new ArrayList<List<DownloadTask>>());
	public static List<File> dirLists=Collections.synchronizedList(new ArrayList<File>());
	/**
	 * CheckDownload consumes this once the share is up, requeueing downloaders in status 6, and
	 * those in status 7 whose task MAC matches.
	 */
	public static boolean isWifiChanged=false;

	@Override
	public IBinder onBind(Intent intent) {return null;}
	
	/**
	 * Code 0 queues an AddTaskThread run, 1 re-checks the connection, 2 starts the poller and 3
	 * wakes it.
	 */
	public class DownloadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
         switch(msg.what){
         case 0:
        		 new Thread(new AddTaskThread()).start();
             break;
         case 1:
        	 needChecked=true;
        	 // Shared again: downloaders parked in status 6 or 7 return to 2 if the task MAC
        	 // matches the device or either MAC is unknown, else they are set to 7.
        	 if(ezShare.isShare()){
        		 connetTimes=0;
        		 String mac=ezShare.deviceMac();
        		 for (int i = 0; i < downloads.size(); i++) {
        			for(int j=0;j<downloads.get(i).size();j++){
        				FileDownloader downloader=downloads.get(i).get(j);
        				if(downloader.getStatus()==6||downloader.getStatus()==7){
        					if(mac!=null&&tasklists.get(i).get(j).getMac()!=null){
        						if(mac.equals(tasklists.get(i).get(j).getMac())){
        							downloader.setStatus(2);
        						}else{
        							downloader.setStatus(7);
        						}
        					}else{
        						downloader.setStatus(2);
        					}
        				}
        			}
        		 }
        		 if(DownloadActive.mHandler!=null){
        			 Message msg2=new Message();
        			 msg2.what=-1;
        			 DownloadActive.mHandler.sendMessage(msg2);
        		}
        	 }else{
        		 // Not shared: retry this check 2 s later, at most twice; connetTimes 0 and 1
        		 // schedule retries, and the third failure resets it to 0.
        		 if(connetTimes<2){
        			 sendMessageDelayed(this.obtainMessage(1), 2000);
        			 connetTimes++;
        		 }else{
        			 connetTimes=0;
        		 }
        	 }
        	 break;
         case 2:
        	 startDownload();
        	 break;
         case 3:
        		 // Waking the poller lets it search for the next task without waiting out its
        		 // timeout.
        		 synchronized (lock) {
        			lock.notify();
				}
        	 break;
         }
  	   }
	}
	
	public void startDownload(){
		// Reuses the thread prepared by onStart when one exists.
		if(downloadThread==null){
			downloadThread=new Thread(new CheckDownload());
		}
		downloadThread.start();
	}
	
	private Thread addTaskThread;
	@Override
	public void onCreate() {
		super.onCreate();
		lock=new Object();
		lock2=new Object();
		// Static handler lets activities post codes 0 to 3 into this service.
		handler=new DownloadHandler();
		// This first run sees create true, loads saved tasks and then posts code 2 to start the
		// poller.
		addTaskThread=new Thread(new AddTaskThread());
		addTaskThread.start();
	}
	
	Thread downloadThread;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Prepares, but does not start, the poller thread; startDownload starts it.
		downloadThread=new Thread(new CheckDownload());
		System.out.println("start again");
	}
	
	public List<File> getDirLists() {
		return dirLists;
	}
	
	public List<List<DownloadTask>> getTasklists() {
		return tasklists;
	}
	
	class AddTaskThread implements Runnable{

		@Override
		public void run() {
			// Holding the list's own monitor serializes runs of this thread with other
			// synchronized calls on newTaskList.
			synchronized (newTaskList) {
				if(create){
					create=false;
					TaskUtil taskUtil = new TaskUtil();
					tasklists.addAll(taskUtil.getDownloadingList(fileService, true));
					dirLists.addAll(taskUtil.getDownloadingDir());
					// Builds one downloader per saved task at the same group and index; saved
					// status 2 maps to downloader status 1, and 3 maps to 4.
					for(int i=0;i<tasklists.size();i++){
						for(int j=0;j<tasklists.get(i).size();j++){
							if(i>=downloads.size()){
								downloads.add(new ArrayList<FileDownloader>());
							}
							DownloadTask task=tasklists.get(i).get(j);
							FileDownloader download=new FileDownloader(DownloadService.this, task, fileService);
							if(task.getStatus()==2){
								download.setStatus(1);
							}else if(task.getStatus()==3){
								download.setStatus(4);
							}
							download.setStatusListener(statusListener);
							downloads.get(i).add(download);
						}
					}
					addTaskOk=true;
					// Code 2 starts CheckDownload only after the lists are filled.
					handler.sendMessage(handler.obtainMessage(2));
				}else{
					// Later runs first tell open screens to refresh, then add the queued files.
					if(DownloadActive.mHandler!=null){
						Message msg=new Message();
						msg.what=1;
						DownloadActive.mHandler.sendMessage(msg);
					}
					if(ThumbGridActive.myHandler != null){
						Message msg=new Message();
						msg.what=0;
						ThumbGridActive.myHandler.sendMessageDelayed(msg,1000);
					}else if(LocalFolderActive.handler!=null){
						Message msg=new Message();
						msg.what=-2;
						LocalFolderActive.handler.sendMessageDelayed(msg,1000);
					}
					// Files are only added while the device is shared; otherwise pending requests
					// are dropped.
					if(ezShare.isShare()){
						while(newTaskList.size()>0){
							try {
								addTask(newTaskList.get(0));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								newTaskList.remove(0);
							}
						}
						// Wake the poller so the new tasks start without waiting.
						synchronized (lock) {
							lock.notify();
						}
					}else {
						newTaskList.clear();
					}
				}
				addTaskOk=true;
		}
		}
	}
	
	/**
	 * Applies code to every waiting downloader (status -1 or 2); the j bound skips downloaders
	 * that have no matching task.
	 */
	private void changeStatus(int code){
		for(int i=0;i<downloads.size();i++){
			for(int j=0;j<downloads.get(i).size();j++){
				if(j<tasklists.get(i).size()){
					FileDownloader downer=downloads.get(i).get(j);
					if(downer.getStatus()==-1||downer.getStatus()==2){
						downer.setDownStatus(code);
					}
				}
			}
		}
	}
	
	/**
	 * Polling loop that waits 5 s between passes while any group exists and 30 s while none does,
	 * unless lock is notified.
	 */
	class CheckDownload implements Runnable{
		@Override
		synchronized public void run() {
			while(active){
				int SUCCESS_SLEEP=5000;
				int FAIL_SLEEP=30000;
				if(downloads.size()>0){
					// Handles a network change once the share is back, then forces a new search.
					if(isWifiChanged&&ezShare.isShare()){
						for (int i = 0; i < downloads.size(); i++) {
							for(int j=0;j<downloads.get(i).size();j++){
								FileDownloader downloader=downloads.get(i).get(j);
								String mac=ezShare.deviceMac();
								DownloadTask task=tasklists.get(i).get(j);
								if(downloader.getStatus()==6){
									downloader.setDownStatus(2);
								}
								if(downloader.getStatus()==7&&task.getMac().equals(mac)){
									downloader.setDownStatus(2);
								}
							}
						}
						isWifiChanged=false;
						needChecked=true;
					}
					runOver=false;
					// A downloader in status 0 is running: fill in its task size if unknown and
					// start nothing this pass; otherwise search for the next one.
					if(needChecked){
						try {
							boolean canDown=true;
							for(int i=0;i<downloads.size();i++){
								for(int j=0;j<downloads.get(i).size();j++){
									FileDownloader downer=downloads.get(i).get(j);
									if(downer.getStatus()==0){
										DownloadTask file=tasklists.get(i).get(j);
										if(file.getSize()==0){
											file.setSize(downer.getFileSize());
											tasklists.get(i).set(j, file);
										}
										canDown=false;
										break;
									}
								}
								if(!canDown) break;
							}
							if(canDown){
								searchDownloading();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						// wait needs lock's monitor; if it throws, the loop falls back to a plain
						// 5 s sleep.
						synchronized (lock) {
							lock.wait(SUCCESS_SLEEP);
						}
					} catch (Exception e) {
						try {Thread.sleep(SUCCESS_SLEEP);} catch (InterruptedException e1) {}
					}
				}else{
					try {
						synchronized (lock) {
							lock.wait(FAIL_SLEEP);
						}
					} catch (Exception e) {
						try {Thread.sleep(SUCCESS_SLEEP);} catch (InterruptedException e1) {}
					}
				}
			}
		}
	}
	
	/**
	 * Statuses 5 and 8 both end a download: the entry is removed and the poller is woken to start
	 * the next one.
	 */
	DownloadStatusListener statusListener = new DownloadStatusListener() {
		
		@Override
		public void onStatusChanged(FileDownloader downloader,
				int status) {
			if(status==5||status==8){
				downFinished(downloader);
				synchronized (lock) {
					lock.notify();
				}
			}
		}
	};
	
	/**
	 * Walks groups in order over waiting downloaders (status -1 or 2). With no share each is
	 * parked at 6; with no device MAC it gets 4 and an error record; with a different device MAC
	 * it gets 7. The first one that passes is started and the search ends.
	 */
	private void searchDownloading() throws Exception{
		boolean start=false;
		Message msg=new Message();
		msg.what=-1;
		for(int i=0;i<downloads.size();i++){
			if(i>downloads.size()) break;
			for(int j=0;j<downloads.get(i).size();j++){
				if(j<tasklists.get(i).size()){
					FileDownloader downer=downloads.get(i).get(j);
					if(downer.getStatus()==-1||downer.getStatus()==2){
						if(!ezShare.isShare()){
							// Stops further searches until handler code 1 or a Wi-Fi change sets
							// needChecked again.
							needChecked=false;
							downer.setDownStatus(6);
							downloads.get(i).set(j,downer);
							if(DownloadActive.isStart){
								msg=DownloadActive.mHandler.obtainMessage();
								msg.what=-1;
								DownloadActive.mHandler.sendMessage(msg);
							}
							continue;
						}
						String mac=ezShare.deviceMac();
						DownloadTask task=tasklists.get(i).get(j);
						if(mac==null){
							downer.setStatus(4);
							downloads.get(i).set(j,downer);
							fileService.updateDownloadingStatus(task.getImgURL(), task.getName(), "error", task.getFiledir());
							if(DownloadActive.isStart){
								msg=DownloadActive.mHandler.obtainMessage();
								msg.what=-1;
								DownloadActive.mHandler.sendMessage(msg);
							}
							continue;
						}
						// A task with no MAC is bound to the device seen first, and the binding is
						// saved.
						if(task.getMac()==null){
							task.setMac(mac);
							tasklists.get(i).set(j,task);
							fileService.updateDownloadingMac(task.getImgURL(), task.getName(), mac, task.getFiledir());
						}
						if(!task.getMac().equals(mac)){
							downer.setStatus(7);
							downloads.get(i).set(j,downer);
							if(DownloadActive.isStart){
								msg=DownloadActive.mHandler.obtainMessage();
								msg.what=-1;
								DownloadActive.mHandler.sendMessage(msg);
							}
							continue;
						}
						// Status 0 is set before the thread starts, so the next poll pass sees it
						// running and starts nothing else.
						downer.setThreadRun(false);
						downer.setStatus(0);
						//start down
						Thread downThread=new Thread(downer);
						downThread.setPriority(Thread.MIN_PRIORITY);
						downThread.start();
						start=true;
						
						if(DownloadActive.isStart){
							msg=DownloadActive.mHandler.obtainMessage();
							msg.what=-1;
							DownloadActive.mHandler.sendMessage(msg);
						}
					}
					// At most one downloader starts per call.
					if(start) break;
				}
			}
			if(start) break;
		}
		runOver=true;
	}

	/**
	 * Finds the group holding the downloader's task, settles the .tmp file, records the outcome,
	 * informs screens and drops the task from both lists.
	 */
	private void downFinished(FileDownloader downloader) {
		// Locked on bucketList because bucket image lists are changed below.
		synchronized (ImageManager.bucketList) {
			for(int i=0;i<downloads.size();i++){
				int j=tasklists.get(i).indexOf(downloader.getDownInfo());
				if(j>-1){
					boolean newPic = false;
					boolean fileNew=false;
					DownloadTask down=tasklists.get(i).get(j);
					File file=new File(down.getFiledir(),down.getName()+".tmp");
					// Status 8: discard the partial .tmp, then save the task with status 5 and
					// flag 1.
					if(downloader.getStatus()==8){
						if(file.exists()){
							file.delete();
						}
						down.setStatus(5);
						fileService.saveDownFinish(down,1,down.getFiledir().getPath());
					}else{
						File oldFile=new File(down.getFiledir(),down.getName());
						// newPic marks a final name that did not exist yet; fileNew further marks
						// it as landing in storage/ezShare/files.
						if(!oldFile.exists()){
							newPic=true;
							File folderFile=new File(new File(EZApplication.storagelist.get(0),"ezShare"),"files");
							if(down.getFiledir().getPath().equals(folderFile.getPath())){
								fileNew=true;
							}
						}
						// Final file already present at the expected size: the .tmp is removed
						// from the media store, and its entry in the matching bucket is replaced
						// by a fresh one, with a new media id, placed first.
						if(file.exists()&&oldFile.exists()&&oldFile.length()==down.getSize()){
							AppUtil.deleteFromMediaDB(this, file);
							boolean find=false;
							String folder = file.getParent();
							String current= file.getPath();
							for(int k=0;k<ImageManager.bucketList.size();k++){
								Bucket bucket=ImageManager.bucketList.get(k);
								// Folder gets a trailing slash when the bucket path has one, so
								// /x/files matches bucket /x/files/; the added slash stays for
								// later buckets.
								if(bucket.getPath().endsWith("/")){
									if(!folder.endsWith("/")){
										folder=folder+"/";
									}
								}
								if(!folder.equals(bucket.getPath())) continue;
								int m=0;
								while(m<bucket.getImageCount()){
									Images image=(Images) bucket.getImages().get(m);
									String path = image.get_data();
									if(path.equals(current)){
										bucket.getImages().remove(m);
										bucket.setImageCount(bucket.getImages().size());
										find=true;
										break;
									}
									m++;
								}
								int id=AppUtil.addToMediaId(this.getBaseContext().getContentResolver(), file);
								Images image=new Images();
								image.set_data(file.getPath());
								image.set_display_name(file.getName());
								image.set_id(id);
								image.set_size((int) file.length());
								image.setDate_modified(file.lastModified());
								image.setDate_added(file.lastModified());
								bucket.getImages().add(0,image);
								bucket.setImageCount(bucket.getImages().size());
								if(find)
									break;
							}
						}else if(file.exists()){
							boolean renameSuccess=file.renameTo(oldFile);
							file=oldFile;
							
							if(renameSuccess){
								int id=AppUtil.queryUriforImage(this.getBaseContext().getContentResolver(), file);
								// Not yet in the media store: photos are added and placed first in
								// the matching bucket, videos are only registered.
								if(id==-1&&file.exists()&&AppUtil.isPhoto(file.getName())){
									id=AppUtil.addToMediaId(this.getBaseContext().getContentResolver(), file);
									String folder=file.getParent();
									for(int k=0;k<ImageManager.bucketList.size();k++){
										Bucket bucket=ImageManager.bucketList.get(k);
										if(bucket.getPath().endsWith("/")){
											if(!folder.endsWith("/")){
												folder=folder+"/";
											}
										}
										if(folder.equals(bucket.getPath())){
											Images image=new Images();
											image.set_data(file.getPath());
											image.set_display_name(file.getName());
											image.set_id(id);
											image.set_size((int) file.length());
											image.setDate_modified(file.lastModified());
											image.setDate_added(file.lastModified());
											bucket.getImages().add(0,image);
											bucket.setImageCount(bucket.getImages().size());
											break;
										}
									}
								}else if(id==-1&&file.exists()&&EZApplication.ezShare.isVideo(file.getName())){
									AppUtil.addVideoToMediaId(this.getBaseContext().getContentResolver(), file);
								}
							}else{
								// A failed rename reports no new picture.
								newPic = false;
							}
						}
						// Saved with status 4 and flag 0 whether or not the rename worked.
						down.setStatus(4);
						fileService.saveDownFinish(down,0,down.getFiledir().getPath());
					}
					if(newPic){
						if(PhotoHostActive.handler!=null){
							Message msg=new Message();
							msg.what=0;
							Bundle data=new Bundle();
							data.putBoolean("fileNew", fileNew);
							msg.setData(data);
							PhotoHostActive.handler.sendMessage(msg);
							if(!fileNew){
								if(LocalFolderActive.isActive){
									LocalFolderActive.newFileList.add(file);
								}
							}
						}
					}
					if(DownloadFinish.isStart){//finished
						DownloadFinish.newFinish.add(tasklists.get(i).get(j));
						DownloadFinish.mHandler.sendEmptyMessage(0);
					}
					
					// Remove from both lists at the same index; an emptied group is removed from
					// all three lists, so later group indexes shift down by one.
					tasklists.get(i).remove(j);
					downloads.get(i).remove(j);
					if(tasklists.get(i).size()<1){
						dirLists.remove(i);
						tasklists.remove(i);
						downloads.remove(i);
					}
					// The screen receives the group and index the entry had before removal.
					if(DownloadActive.mHandler!=null){
						Message msg=new Message();
						msg.what=0;
						Bundle data=new Bundle();
						data.putInt("group", i);
						data.putInt("index", j);
						msg.setData(data);
						DownloadActive.mHandler.sendMessage(msg);
					}
					fileService.deleteDownloading(down.getImgURL(),down.getName(),down.getFiledir());
					// Stops after the first group that holds the task.
					break;
				}
			}
		}
		
	}
	
	/**
	 * Turns one remote file into a queued task. It skips names resolving outside the folder, files
	 * already on disk at the same size, and entries already queued with the same name and create
	 * time. On a name clash it renames, then saves the task and appends it and its downloader at
	 * the same index.
	 */
	private void addTask(EZFile ezFile){
		File baseFolder;
		if(ezFile.getType().intValue()==4){
			baseFolder=new File(new File(EZApplication.storagelist.get(0),"ezShare"),"files");
		}else{
			baseFolder=EZApplication.fileDir;
		}
		File newFile=new File(baseFolder,ezFile.getName());
		if(!isInsideFolder(baseFolder,newFile)){
			return;
		}
		if(newFile.exists()){
			if(newFile.length()==ezFile.getSize()){
				return;
			}
		}
		// Creates the first group for an empty queue; the indexOf check below then finds it.
		if(tasklists.size()==0){
			dirLists.add(baseFolder);
			tasklists.add(new ArrayList<DownloadTask>());
			downloads.add(new ArrayList<FileDownloader>());
		}
		
		int dirIndex=dirLists.indexOf(baseFolder);
		if(dirIndex==-1){
			dirLists.add(baseFolder);
			tasklists.add(new ArrayList<DownloadTask>());
			downloads.add(new ArrayList<FileDownloader>());
			dirIndex=dirLists.size()-1;
		}
		// A queued task with the same name but another create time is a different file and forces
		// a new name.
		boolean find=false;
		for(int i=0;i<tasklists.get(dirIndex).size();i++){
			if(ezFile.getName().equals(tasklists.get(dirIndex).get(i).getName())){
				if(ezFile.getCreateTime().equals(tasklists.get(dirIndex).get(i).getCreateTime()))
					return;
				find=true;
			}
		}
		DownloadTask newTask=new DownloadTask();
		newTask.setCreateTime(ezFile.getCreateTime());
		newTask.setImgURL(ezFile.getImgURL());
		newTask.setName(ezFile.getName());
		newTask.setSize((int)ezFile.getSize());
		newTask.setThumbURL(ezFile.getThumbURL());
		newTask.setFiledir(baseFolder);
		// Falls back to the current device MAC when the file carries none.
		String device=ezFile.getMac();
		if(device==null||device.length()<1){
			device=ezShare.deviceMac();
		}
		newTask.setMac(device);
		// A name clash picks name(n).ext with n counting up from 1, for example photo.JPG then
		// photo(1).jpg. The extension after the last dot is lowercased.
		if(find||newFile.exists()){
			// pick a free name of the form name(n).ext
			int dot = ezFile.getName().lastIndexOf('.');
			// dot > 0 keeps a leading-dot name whole, so .nomedia gets no extension and becomes
			// .nomedia(1).
			String base = dot > 0 ? ezFile.getName().substring(0, dot) : ezFile.getName();
			String ext = dot > 0 ? ezFile.getName().substring(dot).toLowerCase() : "";
			int i=1;
			while(true){
				File newFile2=new File(baseFolder,base+"("+i+")"+ext);
				// Each candidate name is checked against the folder, queued tasks and files on
				// disk, with the same stop rules as the first name.
				if(!isInsideFolder(baseFolder,newFile2))
					return;
				find=false;
				for(int j=0;j<tasklists.get(dirIndex).size();j++){
					if(newFile2.getName().equals(tasklists.get(dirIndex).get(j).getName())){
						if(newTask.getCreateTime().equals(tasklists.get(dirIndex).get(j).getCreateTime()))
							return;
						find=true;
						break;
					}
				}
				if(newFile2.exists()){
					if(newFile2.length()==newTask.getSize())
						return;
				}
				if(find||newFile2.exists())
					i++;
				else{
					newTask.setName(newFile2.getName());
					break;
				}
			}
		}
		// Persisted with status 0 before the task is added in memory.
		fileService.saveDownloading(newTask,0,newTask.getFiledir().getPath());
		tasklists.get(dirIndex).add(newTask);
		FileDownloader download=new FileDownloader(DownloadService.this, newTask, fileService);
		download.setStatusListener(statusListener);
		downloads.get(dirIndex).add(download);
		
		if(DownloadActive.mHandler!=null){
			Message msg=new Message();
			msg.what=1;
			Bundle data=new Bundle();
			data.putInt("group", dirIndex);
			// The new downloader is the last in its group.
			data.putInt("index", downloads.get(dirIndex).size()-1);
			msg.setData(data);
			DownloadActive.mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved. The separator in the prefix
	 * stops /a/files2/x from matching folder /a/files, and the folder itself does not count as
	 * inside. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file){
		try {
			String base=folder.getCanonicalPath();
			String path=file.getCanonicalPath();
			String prefix=base.endsWith(File.separator)?base:base+File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
}
