/*
 * Hosts the "mine" tab as an ActivityGroup that embeds either the registration screen or the
 * personal center screen under the single local id "FirstActivity", and swaps the group's content
 * view each time. On resume, a user who is not logged in sees registration. A logged-in user who
 * is not newly registered goes through checkToken, which reads username and token from the
 * "reginf" preferences. If either is empty it shows registration at once; otherwise it requests
 * the user status, and the callback posts RESPONSE_TOKEN to the static myhandle. The handler then
 * shows registration on an error, or the personal center for the stored uid.
 */
package com.lz.social;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.lz.ezshare.MainActivity;
import com.lz.social.mine.MyCenterActivity;
import com.lz.social.mine.RecommendFriendsActivity;
import com.lz.social.mine.ui.RegisterActivity;
import com.bravilin.network.HttpUtil;
import com.bravilin.util.StringUtils;

public class MineGroupTab extends ActivityGroup {
	/**
	 * Message code that carries the finished BaseHandler from the status request; Myhandle also
	 * handles code 9, so the two must stay distinct.
	 */
	private static final int	RESPONSE_TOKEN	= 10001;
	/**
	 * Static so the request callback can post to it; it is replaced each time onCreate runs.
	 */
	public static Myhandle	myhandle		= null;
	public static ActivityGroup group;
	boolean					fromMainActivity	= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All embedding goes through this static reference, so the most recently created group
		// receives every view swap.
		group = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to false; the flag is passed on to every RegisterActivity this group
			// starts.
			fromMainActivity = bundle.getBoolean("fromMainActivity", false);
		}
		myhandle = new Myhandle();
	}
	
	private void checkToken()
	{
		final BaseHandler handler = new BaseHandler();
		SharedPreferences sp = getSharedPreferences("reginf", Context.MODE_PRIVATE);
		// 没有注册，跳到注册页面
		if (StringUtils.isEmpty(sp.getString("username", "")) || StringUtils.isEmpty(sp.getString("token", ""))) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("fromMainActivity", fromMainActivity);
			// Reusing the id "FirstActivity" makes the local manager keep a single embedded screen
			// under that id instead of adding new ones.
			Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		} else {// 已经注册，验证是否过期，没有过期跳转到个人详细页，过期了跳转到注册页面
			Bundle bundle = new Bundle();
			bundle.putString("username", sp.getString("username", ""));
			bundle.putString("token", sp.getString("token", ""));
			handler.request(this, "http://api.social-app.example:6060/user/status.json", bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack()
				{
					// Handing the result to myhandle, which was created in onCreate on the UI
					// thread, makes the view swap run on that thread.
					myhandle.sendMessage(myhandle.obtainMessage(RESPONSE_TOKEN, handler));
				}
			});
		}
	}
	
	public class Myhandle extends Handler {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case RESPONSE_TOKEN:
				BaseHandler handler = (BaseHandler) msg.obj;
				// Any non-empty error message from the status request is treated as an expired
				// token.
				if (!StringUtils.isEmpty(handler.getErrorMsg())) { // token过期，跳转到注册页面
					Intent intent = new Intent(MineGroupTab.this, RegisterActivity.class);
					intent.putExtra("fromMainActivity", fromMainActivity);
					Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent);
					View view = w.getDecorView();
					group.setContentView(view);
				} else { // token没有过期，跳转到个人详情页
					SharedPreferences sp = getSharedPreferences("reginf", Context.MODE_PRIVATE);
					Intent intent1 = new Intent();
					intent1.setClass(MineGroupTab.this, MyCenterActivity.class);
					// Passes the stored uid, not the username; this is an empty string if no uid
					// was saved.
					intent1.putExtra("userid", sp.getString("uid", ""));
					Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent1);
					View view = w.getDecorView();
					group.setContentView(view);
				}
				break;
			
			case 9:
				Intent intent = new Intent(MineGroupTab.this, RegisterActivity.class);
				intent.putExtra("fromMainActivity", fromMainActivity);
				Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);

				break;
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// 执行按下退回键时Activity的方法

		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		
		if (HttpUtil.ISLOGIN) {
			String str = group.getLocalActivityManager().getCurrentActivity().toString();
			// Cuts the simple class name out of the default toString form, e.g.
			// "com.lz.social.mine.ui.RegisterActivity@1a2b" gives "RegisterActivity".
			str = str.substring(str.lastIndexOf(".") + 1, str.indexOf("@"));
			if (str.equals("RegisterActivity")) {
				String username = getSharedPreferences("reginf", Context.MODE_PRIVATE).getString("uid", "");
				Intent intent = new Intent();
				// A newly registered user is sent to RecommendFriendsActivity as a separate
				// activity, not embedded; otherwise the personal center replaces registration.
				if (HttpUtil.new_register) {
					intent.setClass(this, RecommendFriendsActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(this, MyCenterActivity.class);
					intent.putExtra("userid", username);
					Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent);
					View view = w.getDecorView();
					group.setContentView(view);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results arrive at the group, not at the embedded child, so they are forwarded by hand to
		// MyCenterActivity when it is showing.
		if (getLocalActivityManager().getCurrentActivity() instanceof MyCenterActivity) {
			((MyCenterActivity) getLocalActivityManager().getCurrentActivity()).onChildActivityResult(requestCode,
							resultCode, data);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Hides MainActivity's top bar every time this tab comes to the front.
		MainActivity.main_top.setVisibility(View.GONE);
		if (HttpUtil.ISLOGIN) {
			// Newly registered users skip the token check, so the current embedded screen is left
			// unchanged.
			if (!HttpUtil.new_register) {
				checkToken();
			}
		} else {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("fromMainActivity", fromMainActivity);
			Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}
	}
}
