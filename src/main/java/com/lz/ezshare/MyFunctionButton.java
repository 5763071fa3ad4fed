/*
 * A button that swaps its text colour and top drawable on touch, picking the images from its own
 * view id. On press every known id turns orange with a pressed icon. On release the four tab
 * buttons stay highlighted when the shared PhotoHostActive.tabHost shows the tab whose tag matches
 * them; the rest always return to grey. PhotoHostActive.tabHost must be set before a tab button is
 * released.
 */
package com.lz.ezshare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lz.imageview.PhotoHostActive;
import com.bravilin.R;

public class MyFunctionButton extends Button{

	public MyFunctionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFunctionButton(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pressed colour is the same for every id; only the drawable differs, and several
		// edit, delete and share ids share one image. An id not listed here keeps its look.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch(this.getId()){
				case R.id.ezshare_setting:
					// setCompoundDrawablesWithIntrinsicBounds with only the second argument set
					// places the icon above the text.
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ezshare_setting_click, 0, 0);
					break;
				case R.id.local_album:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.local_album_3, 0, 0);
					break;
				case R.id.net_album:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_album_3, 0, 0);
					break;
				case R.id.process_manager:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.down_weibo_4, 0, 0);
					break;
				case R.id.local_edit:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_beauty_checked, 0, 0);
					break;
				case R.id.img_preview_edit:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_beauty_checked, 0, 0);
					break;
				case R.id.local_preview_edit:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_beauty_checked, 0, 0);
					break;
				case R.id.local_delete:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_delete_2, 0, 0);
					break;
				case R.id.local_preview_delete:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_delete_2, 0, 0);
					break;
				case R.id.local_share:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_share_2, 0, 0);
					break;
				case R.id.local_prview_share:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_share_2, 0, 0);
					break;
				case R.id.img_prview_download:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_save2, 0, 0);
					break;
				case R.id.home:
					setTextColor(Color.rgb(254, 73, 2));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_4, 0, 0);
					break;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch(this.getId()){
				case R.id.ezshare_setting:
					// Leaving the highlight on while this tab is selected lets the bar show the
					// current tab after the finger lifts.
					if(!PhotoHostActive.tabHost.getCurrentTabTag().equals("ezshare_setting")){
						setTextColor(Color.rgb(71, 71, 71));
						setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ezshare_setting, 0, 0);
					}
					break;
				case R.id.local_album:
					if(!PhotoHostActive.tabHost.getCurrentTabTag().equals("local_album")){
						setTextColor(Color.rgb(71, 71, 71));
						setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.local_album_4, 0, 0);
					}
					break;
				case R.id.net_album:
					if(!PhotoHostActive.tabHost.getCurrentTabTag().equals("net_album")){
						setTextColor(Color.rgb(71, 71, 71));
						setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_album_4, 0, 0);
					}
					break;
				case R.id.process_manager:
					if(!PhotoHostActive.tabHost.getCurrentTabTag().equals("process_manager")){
						setTextColor(Color.rgb(71, 71, 71));
						setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.down_weibo_3, 0, 0);
					}
					break;
				// These action buttons are not tabs, so they always go back to the normal style on
				// release.
				case R.id.local_edit:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_beauty, 0, 0);
					break;
				case R.id.img_preview_edit:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_beauty, 0, 0);
					break;
				case R.id.local_preview_edit:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_beauty, 0, 0);
					break;
				case R.id.local_delete:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_delete_1, 0, 0);
					break;
				case R.id.local_preview_delete:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_delete_1, 0, 0);
					break;
				case R.id.local_share:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_share_1, 0, 0);
					break;
				case R.id.local_prview_share:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_share_1, 0, 0);
					break;
				case R.id.img_prview_download:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_save1, 0, 0);
					break;
				case R.id.home:
					setTextColor(Color.rgb(71, 71, 71));
					setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_3, 0, 0);
					break;
			}
		}
		// Returning super's result keeps the normal click handling after the style change.
		return super.onTouchEvent(event);
	}
}
