/*
 * Binds and unbinds a push alias for a user on a background AsyncTask. Both calls go to
 * EZApplication.instance.mPushAgent with the same alias and type, so a later remove undoes an
 * earlier add. registerPush and removePush start a new task on each call and return at once
 * without waiting for the result.
 */
package com.lz.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lz.EZApplication;
import com.bravilin.util.LogUtils;

public class UMengUtils {

    /**
     * 友盟push绑定别名
     * @param context
     * @param userid
     */
    public static void registerPush(Activity context, String userid) {
        // With a null activity or user id, nothing is started and nothing is logged.
        if (context == null || userid == null)
            return;
        
        // This catch covers only building or starting the task. Failures inside the agent call are
        // handled in doInBackground.
        try {
            new AddAliasTask(context, userid).execute();
        } catch (Exception e) {
            LogUtils.e(null, "register umeng push failed", e);
        }
    }

    public static class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        String userid;

        public AddAliasTask(Context context, String userid) {
            this.context = context;
            this.userid = userid;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean res = false;
            try {
                // The alias is "bravilin_" plus the user id, with type "BRAVILIN". removeAlias below
                // must use the same pair to undo it.
                res = EZApplication.instance.mPushAgent.addAlias("bravilin_" + userid, "BRAVILIN");
            } catch (Exception e) {
                // Any exception from the agent, including one from a null push agent, is printed
                // and turns into false.
                e.printStackTrace();
                res = false;
            }
            return res;
        }
        
    }
    
    /**
     * 友盟push解绑别名
     * @param context
     * @param userid
     */
    public static void removePush(Activity context, String userid){
        if (context == null || userid == null)
            return;
        
        try {
            new RemoveAliasTask(context, userid).execute();
        } catch (Exception e) {
            LogUtils.e(null, "register umeng push failed", e);
        }
    }

    public static class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        String userid;

        public RemoveAliasTask(Context context, String userid) {
            this.context = context;
            this.userid = userid;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean res = false;
            try {
                // Uses the same alias and type pair as AddAliasTask, built from the user id alone.
                res = EZApplication.instance.mPushAgent.removeAlias("bravilin_" + userid, "BRAVILIN");
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }
    }
}
