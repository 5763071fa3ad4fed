/*
 * Tab host with a "media" tab for LocalFolderActive and a "files" tab for LocalListActive, opening
 * on "media". Other screens switch tabs by sending message 0 or 1 to the static handler while this
 * activity exists.
 */
package com.lz.imageview;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.bravilin.R;

public class LocalSwitchHost extends TabActivity {
	TabHost tabHost;
	TabWidget tabWidget;
	TabHost.TabSpec tabSpec;
	

	int currentView = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, so senders must check for null.
	 */
	public static Handler mHandler = null;
	public static int defaultView = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.card_switch_only_tab);
		mHandler = new SwitchHandle();
		
		tabHost = getTabHost();
		
		tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().setOrientation(TabWidget.HORIZONTAL);
		currentView = defaultView;
		
		tabHost.addTab(tabHost.newTabSpec("media").setIndicator("Media View").setContent(new Intent(this, LocalFolderActive.class)));
		tabHost.addTab(tabHost.newTabSpec("files").setIndicator("Files View").setContent(new Intent(this, LocalListActive.class)));
		
		tabHost.setCurrentTabByTag("media");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	class SwitchHandle extends Handler
	{
		public SwitchHandle()
		{

		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The message code doubles as the tab index: it switches only when that tab is not
			// already current.
			switch(msg.what)
			{
			case 0:
				if(tabHost.getCurrentTab()!=msg.what)
				{
					currentView = msg.what;
					tabHost.setCurrentTabByTag("media");
				}
				break;
			case 1:
				if(tabHost.getCurrentTab()!=msg.what)
				{
					currentView = msg.what;
					tabHost.setCurrentTabByTag("files");
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		mHandler = null;
		super.onDestroy();
	}

}
