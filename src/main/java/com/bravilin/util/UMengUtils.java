package com.bravilin.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lz.EZApplication;
import com.umeng.message.UmengRegistrar;

/**
 * Switches the push alias of this device between a per-user alias and an anonymous one, both under
 * the alias type "BRAVILIN", so only one of the two is registered at a time.
 */
public class UMengUtils {
	
	/**
	 * 注册push，如果userid为null则不进行任何操作
	 * @param activity
	 * @param userid
	 */
	public static void registerPush(Activity activity, String userid) {
		// Both arguments are required; a null activity or userid returns silently without touching
		// any alias.
		if (activity == null || userid == null) {
			return;
		}
		try {
			new AddAliasTask(activity, userid).execute();
		} catch (Exception e) {
			LogUtils.e(null, "register umeng push failed", e);
		}
	}
	/**
	 * 移除push，如果userid为null则不进行任何操作
	 * @param activity
	 * @param userid
	 */
	public static void removePush(Activity activity, String userid) {
		if (activity == null || userid == null) {
			return;
		}
		try {
			new RemoveAliasTask(activity, userid).execute();
		} catch (Exception e) {
			LogUtils.e(null, "register umeng push failed", e);
		}
	}
	
	/**
	 * 异步移除授权过的Alias，改用匿名Alias
	 */
	public static class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
		Context context;
		String userid;
		
		public RemoveAliasTask(Context context, String userid) {
			this.context = context;
			this.userid = userid;
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// An empty userid skips removing the user alias, but the anonymous alias is still
				// added below.
				if (!StringUtils.isEmpty(userid)) {
					EZApplication.instance.mPushAgent.removeAlias("bravilin_" + userid, "BRAVILIN");
				}
				// The anonymous alias is built from the device registration id, so it must match
				// the alias AddAliasTask removes.
				EZApplication.instance.mPushAgent.addAlias("anon_" + UmengRegistrar.getRegistrationId(context), "BRAVILIN");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always false and nothing reads it, so callers cannot learn whether the
			// alias change worked.
			return false;
		}
	}
	
	/**
	 * 添加授权过的Alias
	 */
	public static class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		Context context;
		String userid;
		
		public AddAliasTask(Context context, String userid) {
			this.context = context;
			this.userid = userid;
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// With an empty userid neither alias changes, so the anonymous alias stays in
				// place.
				if (!StringUtils.isEmpty(userid)) {
					// The anonymous alias is removed first so the device is not left holding both
					// aliases once the user alias is added.
					EZApplication.instance.mPushAgent.removeAlias("anon_" + UmengRegistrar.getRegistrationId(context), "BRAVILIN");
					EZApplication.instance.mPushAgent.addAlias("bravilin_" + userid, "BRAVILIN");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
