/*
 * Runs a small TCP server on the device's loopback address and turns each incoming request line
 * into screen navigation. onStartCommand starts a ServiceThread, which waits ten seconds, binds
 * mListenSocket and then starts one TcpListener on it. For each connection the listener reads the
 * request and takes the query between the first "?" and "&callback=open_bravilin". It answers with
 * a fixed JSONP string and then opens the screen chosen by the "type" parameter. The threads share
 * mListenSocket and mTcpListener; onDestroy closes the socket and stops the ServiceThread, and a
 * later start waits until that thread reference is cleared.
 */
package com.bravilin;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lz.ezshare.EZShareActivity;
import com.lz.social.square.ui.MorThemeActivity;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.huodong.HuoDongDetailActivity;
import com.bravilin.ui.activity.mine.GuestActivity;
import com.bravilin.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

public class JumpMaintainService extends Service {
    public static final String TAG = "maintain";
    /**
     * Port the listen socket binds to; getByName(null) in init gives the loopback address, so only
     * connections from the device itself reach it.
     */
    public static final int PORT = 6172;

    /**
     * How often ServiceThread wakes to check whether a listener must be created.
     */
    private static final int WAKE_INTERVAL_MS = 1000;

    /**
     * Non-null while a ServiceThread is running or has not been seen to end; onStartCommand waits
     * on it, and onDestroy clears it only once the thread has ended.
     */
    private ServiceThread mServiceThread;

    /**
     * Written once by ServiceThread.init, read by TcpListener and closed by both TcpListener.quit
     * and onDestroy; it stays null if binding fails.
     */
    private ServerSocket mListenSocket;
    private Handler handler;
    /**
     * Created once by ServiceThread and never reset, so at most one listener is started per
     * service instance.
     */
    private TcpListener mTcpListener;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets up the listen socket and starts the TcpListener; an interrupt during either sleep ends
     * it.
     */
    class ServiceThread extends Thread {

        /**
         * A backlog of 0 lets ServerSocket use its default queue length.
         */
        private void init() throws IOException {
            mListenSocket = new ServerSocket(PORT, 0, InetAddress.getByName(null));
        }
        @Override
        public void run() {
            //  等待10秒，确保不再占用监听端口
            try {
                // The ten-second pause gives a previous instance time to release the port before
                // binding again; an interrupt here ends the thread before anything is bound.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return;
            }
            // On failure the error is only logged, so mListenSocket remains null and the listener
            // created below finds no socket and exits at once; because mTcpListener is then
            // non-null, it is not created again.
            try {
                init();
            } catch (IOException e) {
                Log.e("错误", e.getMessage());
            }
            // Once a listener exists, this loop only sleeps, keeping the thread alive until
            // onDestroy interrupts it.
            while (true) {
                if (mTcpListener == null) {
                    mTcpListener = new TcpListener(mListenSocket, JumpMaintainService.this);
                    mTcpListener.start();
                }

                try {
                    Thread.sleep(WAKE_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: closing the socket through quit makes the blocked accept throw so the
     * listener leaves its loop, then the ServiceThread is interrupted and given up to ten seconds
     * to finish.
     */
    @Override
    public void onDestroy() {
        if (mTcpListener != null) {
            mTcpListener.quit();
        }

        if (mServiceThread != null) {
            mServiceThread.interrupt();
            try {
                mServiceThread.join(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The reference is cleared only when the thread has ended; otherwise it stays set and
            // a later onStartCommand will wait on it.
            if (!mServiceThread.isAlive()) {
                mServiceThread = null;
            }

            // Closing a ServerSocket that quit has already closed has no further effect.
            try {
                if (mListenSocket != null) {
                    mListenSocket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs on the main thread, so the wait below blocks it for up to eleven one-second sleeps.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int retries = 10;
        // retries counts from 10 down to 0 with a sleep at each step, eleven sleeps in all; at -1
        // the method returns without starting a new thread, so a start while the old thread is
        // still set ends there.
        while (mServiceThread != null) {
            if (retries < 0) {
                return super.onStartCommand(intent, flags, startId);
            }
            //　确保之前的服务完全停止
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retries--;
        }

        mServiceThread = new ServiceThread();
        mServiceThread.start();

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Serves connections one at a time on the shared listen socket and performs the navigation
     * each request asks for, using the service as Context.
     */
    class TcpListener extends Thread {
        private ServerSocket _listenSocket = null;
        private JumpMaintainService _maintainServer = null;

        public TcpListener(ServerSocket listenSocket, JumpMaintainService maintainServer) {
            super();
            _listenSocket = listenSocket;
            _maintainServer = maintainServer;
        }

        /**
         * The loop ends once the socket is null or closed; an exception from one connection is
         * printed and the next accept follows.
         */
        public void run() {
            while (_listenSocket != null && !_listenSocket.isClosed()) {
                try {
                    Socket clientSocket = _listenSocket.accept();
                    InputStream is = clientSocket.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // A single read of at most 10240 bytes is taken as the whole request; the
                    // unused tail of the buffer becomes zero characters in readStr.
                    byte[] bb = new byte[1024*10];
                    bis.read(bb);
                    String readStr = new String(bb);

                    // For "GET /?type=1&uid=42&callback=open_bravilin HTTP/1.1" start is 6 and end
                    // points at "&callback", so params is "type=1&uid=42"; without that marker end
                    // is -1 and substring throws, dropping the request.
                    int start = readStr.indexOf("?") + 1;
                    int end = readStr.indexOf("&callback=open_bravilin");
                    String params = readStr.substring(start, end);
                    HashMap<String, String> paramsMap = getParamsMap(params);
                    // The reply is written and the socket closed before any activity starts, so
                    // the caller gets its callback whatever the jump does.
                    PrintWriter out = new PrintWriter(clientSocket.getOutputStream());
                    out.print(getResultJson());
                    out.flush();
                    out.close();
                    clientSocket.close();
                    jumpToSpecialActivity(paramsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private String getResultJson() {
            return "open_bravilin({\"msg\": \"success\"});";
        }

        /**
         * Values are not URL-decoded; a repeated key keeps its last value, "a=b=c" stores only
         * "b", and a pair with no "=" throws, which run catches, dropping the whole request.
         */
        private HashMap<String, String> getParamsMap(String params) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            String[] paramsArray = params.split("&");
            for (String s : paramsArray) {
                String[] subParam = s.split("=");
                paramsMap.put(subParam[0], subParam[1]);
            }
            return paramsMap;
        }

        /**
         * A missing type does nothing; a non-numeric type or any failure while starting an
         * activity, including a null launch intent, is caught and ignored here. Each case
         * navigates only when its own parameter is non-empty.
         */
        private void jumpToSpecialActivity(HashMap<String, String> paramsMap) {
            try {
                String typeStr = paramsMap.get("type");
                if (StringUtils.isEmpty(typeStr)) {
                    return;
                }
                int type = Integer.parseInt(typeStr);
                switch (type) {
                    case Constants.TYPE_GUEST:
                        String uid = paramsMap.get("uid");
                        if (!StringUtils.isEmpty(uid)) {
                            jumpToGuestActivity(_maintainServer, uid);
                        }
                        break;
                    case Constants.TYPE_THEME:
                        String theme = paramsMap.get("theme");
                        if (!StringUtils.isEmpty(theme)) {
                            jumpToThemeActivity(_maintainServer, theme);
                        }
                        break;
                    case Constants.TYPE_EDIT:
                        jumpToEdit(_maintainServer);
                        break;
                    case Constants.TYPE_ACTIVITY:
                        String aid = paramsMap.get("aid");
                        if ((!StringUtils.isEmpty(aid))) {
                            jumpToHuodongActivity(_maintainServer, aid);
                        }
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }

        private void startApplication(Context context) {
            Intent intent = new Intent(context, EZShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Each jump method picks its path the same way: if a process named after this package is
         * running, the target activity is started directly with FLAG_ACTIVITY_NEW_TASK, which a
         * start from a service needs; otherwise the looked-up launch intent is started with the
         * same data plus a "jumpstatus" code (1 here, 2 for theme, 3 for activity id).
         */
        private void jumpToGuestActivity(Context context, String uid) {

            if (isAppActive()) {
                Intent intent = new Intent(context, GuestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("attentionUid", uid);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lz");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("attentionUid", uid);
                bundle.putInt("jumpstatus", 1);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        }

        /**
         * Unlike the other jumps, both paths carry the same extras, service true and jump 3, and
         * no jumpstatus code.
         */
        private void jumpToEdit(Context context) {

            if (isAppActive()) {
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("service", true);
                bundle.putInt("jump", 3);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lz");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("service", true);
                bundle.putInt("jump", 3);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        }

        /**
         * The direct path passes theme as a plain extra, while the fallback puts it in a Bundle
         * with jumpstatus 2.
         */
        private void jumpToThemeActivity(Context context, String theme) {
            if (isAppActive()) {
                Intent intent = new Intent();
                intent.setClass(context, MorThemeActivity.class);
                intent.putExtra("theme", theme);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lz");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("theme", theme);
                bundle.putInt("jumpstatus", 2);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

        /**
         * The direct path opens HuoDongDetailActivity with the "activityid" extra, while the
         * fallback adds jumpstatus 3.
         */
        private void jumpToHuodongActivity(Context context, String aid) {
            if(isAppActive()) {
                Intent intent = new Intent();
                intent.setClass(context, HuoDongDetailActivity.class);
                intent.putExtra("activityid", aid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lz");
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("activityid", aid);
                bundle.putInt("jumpstatus", 3);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

        /**
         * Closing the socket makes a pending accept in run throw, after which the loop test sees
         * the socket closed and the thread ends.
         */
        public void quit() {
            try {
                if (_listenSocket != null) {
                    _listenSocket.close();
                }
            } catch (Exception e) {

            }
        }

        /**
         * Compares each running process name with this app's package name, using the enclosing
         * service's getSystemService and getPackageName.
         */
        public boolean isAppActive() {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(getPackageName())) {
                    return true;
                }
            }
            return false;
        }
    }



}
