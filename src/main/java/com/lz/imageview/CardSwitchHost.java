/*
 * Tab activity that shows a media grid and a file list as two tabs, taking their order and the
 * starting tab from the static defaultView. Other code switches tabs by sending what 0 or 1 to the
 * static mHandler, which exists only between onCreate and onDestroy. The handler compares each
 * request with currentView to skip redundant switches. onPause sets currentView to -1, so the
 * first request after a pause always switches again.
 */
package com.lz.imageview;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bravilin.R;

public class CardSwitchHost  extends TabActivity {
	int currentView = 0;//-1 暂停；0 media；1 files
	public static int defaultView = 0;
	public static Handler mHandler = null;
	TabHost tabHost;
	TabWidget tabWidget;
	TabHost.TabSpec tabSpec;
	TextView newNote;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_switch_only_tab);		
		mHandler = new SwitchHandle();
		
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().setOrientation(LinearLayout.HORIZONTAL);
		
		currentView = defaultView;
		
		// With defaultView 1 the files tab is added first and selected, so tab index 0 becomes
		// files rather than media.
		if(defaultView == 0){
			tabHost.addTab(tabHost.newTabSpec("media").setIndicator("Media View")
		             .setContent(new Intent(this, ThumbGridActive.class)));  
			tabHost.addTab(tabHost.newTabSpec("files").setIndicator("Files View")
		             .setContent(new Intent(this, FileListActive.class))); 
			tabHost.setCurrentTabByTag("media");	
		      
		}else{//换向
			
			tabHost.addTab(tabHost.newTabSpec("files").setIndicator("Files View")
					             .setContent(new Intent(this, FileListActive.class)));  
			tabHost.addTab(tabHost.newTabSpec("media").setIndicator("Media View")
					             .setContent(new Intent(this, ThumbGridActive.class))); 
			
			tabHost.setCurrentTabByTag("files");
		}
		
		PhotoHostActive activity = (PhotoHostActive) this.getParent();
		
        // Badge view taken from the parent host; message 0 reads its visibility, so it must be
        // non-null by then.
        newNote = PhotoHostActive.netNew;
		
	}

	@Override
	protected void onResume() {
		super.onResume();  
	}
	@Override
	protected void onPause(){
		currentView = -1;
		super.onPause();
	}
	
    @Override
    protected void onDestroy() {  
    	mHandler = null;
    	
    	super.onDestroy();  
    }  
	

    class SwitchHandle extends Handler{

        public SwitchHandle(){
        }
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
             switch(msg.what){
             case 0:// 显示 媒体
            	// Even when media is already current, a visible badge forces the reselect and the
            	// what 4 message to the grid's handler.
            	if(currentView != 0 || newNote.getVisibility() == View.VISIBLE){
        	        currentView = 0;
        			tabHost.setCurrentTabByTag("media");
        			
        			//刷新
        			Message msgSelect = new Message();
        			msgSelect.what = 4;
        			ThumbGridActive.myHandler.sendMessage(msgSelect); 
            	}        		
    			break;
             case 1:// 显示 文件
            	 if(currentView != 1){
         	        currentView = 1;
         			tabHost.setCurrentTabByTag("files");
            	 }
     			break;
             }
        }

    }
}
