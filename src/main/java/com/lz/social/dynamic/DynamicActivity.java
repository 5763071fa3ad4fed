/*
 * Shows the feeds section as a TabHost with three tabs: friend feeds, activity feeds and search.
 * Custom buttons drive the tabs instead of the tab widget. Clicks switch tabs and recolor the two
 * underline views. The search icon hides the top bar and records in
 * SquareActivity.oldTabBeforeSearch which tab was active. The static myhandler lets other code
 * post NEW_FEED or NEW_ACTIVITY so the unread markers follow MainActivity's counts. Leaving takes
 * two back presses within two seconds before the quit dialog appears.
 */
package com.lz.social.dynamic;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lz.ezshare.DefaultExceptionHandler;
import com.lz.ezshare.MainActivity;
import com.lz.imageview.AppUtil;
import com.lz.social.square.SquareActivity;
import com.lz.social.square.ui.SearchActivity;
import com.lz.util.DialogUtils;
import com.bravilin.R;

public class DynamicActivity extends TabActivity implements View.OnClickListener {
	public TabWidget tabWidget;
	Button attention;
	Button trends;

	View dynamic_view1, dynamic_view2;
	ImageView search;
	public static TabHost tabHost;
	
	Button unread_guanzhu,unread_huodong;
	
	public static final int NEW_FEED = 0,NEW_ACTIVITY = 1;
	public static LinearLayout dynamic_layout_top;
	public static MyHandler myhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamicview);
		// Installs DefaultExceptionHandler on the current thread, the UI thread, so the tab
		// activities running on it are covered as well.
		Thread.currentThread()
				.setUncaughtExceptionHandler(DefaultExceptionHandler.getInstance(getApplicationContext()));
		
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().setOrientation(LinearLayout.HORIZONTAL);
		tabHost.addTab(tabHost.newTabSpec("attention").setIndicator("好友动态").setContent(
						new Intent(this, FeedsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("trends").setIndicator("活动动态").setContent(
						new Intent(this, TrendsActivity.class)));
		// The search tab has an empty indicator and is reached only through the search icon.
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("").setContent(
						new Intent(this, SearchActivity.class)));
		
		attention = (Button)this.findViewById(R.id.attention);
		attention.setOnClickListener(this);
		trends = (Button)this.findViewById(R.id.trends);
		trends.setOnClickListener(this);
		dynamic_view1 = (View)this.findViewById(R.id.dynamic_view1);
		dynamic_view2 = (View)this.findViewById(R.id.dynamic_view2);
		search = (ImageView)this.findViewById(R.id.dynamic_search);
		search.setOnClickListener(this);
		
		tabHost.setCurrentTabByTag("attention");
		dynamic_layout_top=(LinearLayout)findViewById(R.id.dynamic_layout_top);
		
		
		// Created on the UI thread, so handleMessage runs there and may touch views; the static
		// field is replaced by each new instance.
		myhandler = new MyHandler();
		
		unread_guanzhu=(Button)findViewById(R.id.unread_guanzhu);
		unread_huodong=(Button)findViewById(R.id.unread_huodong);
	
	}
	
	public class MyHandler extends Handler{
	
		public MyHandler() {
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_FEED:
				// The marker shows only while the count is positive; zero or a negative count
				// hides it.
				if(MainActivity.foucscount>0)
					unread_guanzhu.setVisibility(View.VISIBLE);
				else
					unread_guanzhu.setVisibility(View.GONE);
				
				break;

			case NEW_ACTIVITY:
				if(MainActivity.activitycount>0){
					unread_huodong.setVisibility(View.VISIBLE);
				}else
					unread_huodong.setVisibility(View.GONE);

				break;
			
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onResume()
	{
		MainActivity.main_top.setVisibility(View.GONE);
		super.onResume();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.attention:
			tabHost.setCurrentTabByTag("attention");
			attention.setSelected(true);
			trends.setSelected(false);
			dynamic_view1.setBackgroundColor(Color.parseColor("#fd2144"));
			dynamic_view2.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.trends:
			attention.setSelected(false);
			trends.setSelected(true);
			tabHost.setCurrentTabByTag("trends");		
			dynamic_view1.setBackgroundColor(Color.parseColor("#ffffff"));
			dynamic_view2.setBackgroundColor(Color.parseColor("#fd2144"));
			break;
		case R.id.dynamic_search:
			dynamic_layout_top.setVisibility(View.GONE);
			// Any other current tab, such as search already showing, falls back to the same value
			// as "attention".
			if(tabHost.getCurrentTabTag().equals("attention")){
				SquareActivity.oldTabBeforeSearch = 5;
			}else if(tabHost.getCurrentTabTag().equals("trends")){
				SquareActivity.oldTabBeforeSearch = 6;
			}else{
				SquareActivity.oldTabBeforeSearch = 5;
			}
			tabHost.setCurrentTabByTag("search");
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key and routes it to onBackPressed; FeedsActivity forwards its keys to
		// this parent, so they end up here too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	// 再按一次退出系统
	private long	exit	= 0;
	@Override
	public void onBackPressed()
	{
		// Since exit starts at 0, the first press always shows the toast. Example: a press at t
		// sets exit=t. A second press at t+1500 opens the quit dialog. A press at t+2500 shows the
		// toast again and resets exit.
		if (System.currentTimeMillis() - exit > 2000) {
			exit = System.currentTimeMillis();
			DialogUtils.showShortToast(DynamicActivity.this, getText(R.string.click_again_to_exist).toString());
		} else {
			AppUtil.QuitHintDialog(DynamicActivity.this);
		}
	}
}
