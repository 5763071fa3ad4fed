/*
 * Starts JumpMaintainService when a broadcast arrives and the service is not already running. It
 * acts only when the context package is "com.bravilin". It scans every running service for that
 * class name and calls startService only when none matches, so a running worker is not sent
 * through onStartCommand again.
 */
package com.bravilin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class MaintainBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getPackageName().equals("com.bravilin")) {
            boolean serviceRunning = false;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE requests every running service rather than only the first few.
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
    //遍历服务列表,判断指定服务是否运行状态
            for (ActivityManager.RunningServiceInfo el : list) {
                if (("com.bravilin.JumpMaintainService").equals(el.service.getClassName())) {
                    serviceRunning = true;
                }
            }

            if (!serviceRunning) {
                Intent serviceIntent = new Intent(context, JumpMaintainService.class);
                context.startService(serviceIntent);
            }
        }

    }
}
