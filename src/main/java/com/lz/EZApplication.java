/*
 * Application subclass whose onCreate, run once per process, fills the shared static state the
 * rest of the app reads. That state is a reusable toast, the version string, a device id built
 * into a log query prefix, the writable storage volumes, the data folder, the file service and the
 * two image loaders. onCreate also removes a leftover background folder and sets an
 * uncaught-exception handler on the main thread. onLowMemory and onTerminate release the HTTP
 * client that onCreate obtains through EZShare.
 */
package com.lz;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lz.beauty.AsyncImageLoader;
import com.lz.beauty.Constant;
import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.imageview.AppUtil;
import com.lz.imageview.download.DownloadService;
import com.lz.imageview.download.ExternalStorage;
import com.lz.imageview.download.FileService;
import com.lz.service.UpdatePhotoService;
import com.lz.service.WifiReceiver;
import com.lz.share.EZShare;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.bravilin.network.HttpUtil;
import com.bravilin.util.ActivityStack;
import com.bravilin.util.FileUtils;
import com.bravilin.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class EZApplication extends Application {
    /**
     * Data folder from AppUtil.loadStorage, with any spaces stripped from its path in onCreate.
     */
    public static File fileDir = null;
    /**
     * onTerminate stops each of these two services only when it is non-null.
     */
    public static Intent autoPushService;
    public static Intent downloadService;
    public static EZShare ezShare;
    /**
     * Writable volume roots found at startup; replaced by ExternalStorage.getAllStorageLocations
     * when the volume query fails or finds none.
     */
    public static ArrayList<File> storagelist = new ArrayList<File>();

    /**
     * Static handle to the single Application object; null until onCreate runs.
     */
    public static EZApplication instance;
    /** 全局提示，setText后show */
    public static Toast ezToast;

    public static String aid = null;

    public static String logURL2 = "";
    public static Hashtable<String, String> sameFold = new Hashtable<String, String>();

    public static boolean isZh = true;
    public static String uid = "";
    public static String nowGuide = "";
    public static boolean wifiChange3 = true;
    public static int status = 1;
    public static int contentTop = 0;
    public static int columnWidth = 0;
    public static boolean profileStatus = false;
    public static boolean loginRefreshStatus = false;
    public static String cardVersion = "";

    public PushAgent mPushAgent;
    public boolean has_msg = false;
    public boolean has_notify = false;
    public boolean has_feeds = false;
    public boolean has_activity = false;

    public static FileService fileService;
    public static Map<String, Long> map;

    public static WifiReceiver receiver;
    public static int apiVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ezToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        ComponentName comp = new ComponentName(this, getClass());
        try {
            nowGuide = getPackageManager().getPackageInfo(comp.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to the "version" preference when the package lookup failed or gave an empty
        // name.
        if(TextUtils.isEmpty(nowGuide)){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            nowGuide = prefs.getString("version", "");
        }
        apiVersion = android.os.Build.VERSION.SDK_INT;
        
        com.lz.beauty.Constant.loader = new AsyncImageLoader(this);
        StringBuffer sb = new StringBuffer();
        TelephonyManager mTelephonyMgr = (TelephonyManager) this
                .getSystemService(TELEPHONY_SERVICE);

        // Tries the device id, ANDROID_ID, the SIM serial and the subscriber id in that order,
        // keeping the first non-empty one; if every one fails, uid ends up null or empty.
        uid = mTelephonyMgr.getDeviceId();
        if(uid == null || TextUtils.isEmpty(uid)){
            uid = getDeviceId_2();
        }
        if(uid == null || TextUtils.isEmpty(uid)){
            uid = mTelephonyMgr.getSimSerialNumber();
        }
        if(uid == null || TextUtils.isEmpty(uid)){
            uid = mTelephonyMgr.getSubscriberId();
        }
        // StringBuffer.append writes a null uid as the text "null"; with uid "A1" and nowGuide "V"
        // the prefix is "&uid=A1&v=V&msg=".
        sb.append("&uid=").append(uid).append("&v=").append(nowGuide).append("&msg=");

        logURL2 = sb.toString();

        try {
            StorageManager sm = (StorageManager) this.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is reached by reflection; if it is absent or throws, the catch
            // switches to the ExternalStorage list.
            String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths", null).invoke(sm, null);

            for (int i = 0; i < paths.length; i++) {
                File storageListFile = new File(paths[i]);
                // Only existing, writable directories are kept, so read-only or unmounted volumes
                // are dropped.
                if (storageListFile != null && storageListFile.exists()
                        && storageListFile.isDirectory() && storageListFile.canWrite()) {
                    if (storagelist == null) {
                        storagelist = new ArrayList<File>();
                    }
                    storagelist.add(storageListFile);
                }
            }
        } catch (Exception e) {
            storagelist = ExternalStorage.getAllStorageLocations();
        }
        // A system that lists no volume gets the same fallback.
        if (storagelist == null || storagelist.isEmpty()) {
            storagelist = ExternalStorage.getAllStorageLocations();
        }


        fileDir = AppUtil.loadStorage(this);
        // A space anywhere after the first character triggers the rename; for example "/mnt/ext
        // sd/app" becomes "/mnt/extsd/app".
        if(fileDir.getAbsolutePath().indexOf(" ")>0){
            File tmpFile = fileDir;
            fileDir = new File(fileDir.getAbsolutePath().replaceAll(" ", ""));
            try {
                // Existing data is moved to the new path, and fileService.changeDir is given both
                // paths so its records follow the move.
                if(tmpFile.exists()){
                    FileUtils.moveFolder(tmpFile, fileDir);
                    if(fileService == null){
                        fileService = new FileService(this);
                    }
                    fileService.changeDir(getApplicationContext(), tmpFile.getAbsolutePath(), fileDir.getAbsolutePath());
                }else if(!fileDir.exists()){
                    // mkdir creates only the last folder, so its parent must already exist.
                    fileDir.mkdir();
                    if(fileService == null){
                        fileService = new FileService(this);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
                // Whatever failed, the new folder is still created if missing so later writes have
                // a target.
                if(!fileDir.exists()){
                    fileDir.mkdir();
                }
            }
        }

        // Covers a path without spaces, where neither branch above built the service.
        if(fileService == null){
            fileService = new FileService(this);
        }

        File sourceDir = new File(Environment.getExternalStorageDirectory(), "ezShare/classical_background");
        if(sourceDir.exists()){
            // Cleared through the recursive delete, since File.delete alone fails on a non-empty
            // folder.
            delete(sourceDir);
        }

        ezShare = EZShare.getInstance(getApplicationContext());
        // The screens read HttpUtil.USERINFO ("uid" "" when nobody is logged in) before MainActivity checks the login.
        HttpUtil.initUserInfo(this);

        // Three loader threads, LIFO so the newest request loads first, a 2 MB weak memory cache,
        // a 50 MB disk cache and one cached size per image; MAX_PRIORITY - 1 gives priority 9.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                  this.getApplicationContext())
                  .threadPoolSize(3)
                  .threadPriority(Thread.MAX_PRIORITY - 1)
                  .memoryCache(new WeakMemoryCache())
                  .memoryCacheSize(2 * 1024 * 1024)
                  .diskCacheSize(50 * 1024 * 1024)
                  .tasksProcessingOrder(QueueProcessingType.LIFO)
                  .denyCacheImageMultipleSizesInMemory().build();
        L.writeLogs(true);
        ImageLoader.getInstance().init(config);

        // Installed on the calling thread only, not as the default handler, so uncaught exceptions
        // in other threads do not reach it.
        Thread.currentThread().setUncaughtExceptionHandler(DefaultExceptionHandler.getInstance(getApplicationContext()));
    }

    /**
     * Deletes children before their folder because a directory must be empty to be deleted; a null
     * listFiles result just tries the folder itself, and failed deletes are ignored.
     */
    public void delete(File file) {
        if (file.isFile())
            file.delete();
        else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0)
                file.delete();
            else {
                for (int i = 0; i < childFiles.length; i++)
                    delete(childFiles[i]);
                file.delete();
            }
        }
    }

    /**
     * Screens of the old base (com.lz.social.BaseActivity) join the same stack as the current
     * ones, so leaving the app closes them too.
     */
    public void addActivity(Activity activity) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    /**
     * Counterpart of addActivity on the same shared ActivityStack.
     */
    public void finishActivity(Activity activity) {
        ActivityStack.getInstance().popActivity(activity);
    }

    /** 获取设备ID */
    private String getDeviceId_2(){
        // Second uid fallback in onCreate, after the telephony device id.
        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        return android_id;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the HTTP client held by the ezShare instance that onCreate obtains.
        ezShare.shutdownHttpClient();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ezShare.shutdownHttpClient();
        if(autoPushService != null){
            // Each service's static flag is set false before that service is stopped.
            UpdatePhotoService.action = false;
            stopService(autoPushService);
        }
        if(downloadService != null){
            DownloadService.active = false;
            stopService(downloadService);
        }
        MobclickAgent.onKillProcess(getApplicationContext());
        // System.exit ends the process, so it has to stay the last step.
        System.exit(0);
    }
}
