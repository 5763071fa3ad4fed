/*
 * Dialog that shows a caller-supplied title and layout inside a scrolling panel, and closes when
 * the user touches outside it.
 */
package com.bravilin.ui.activity.magazine.classic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravilin.R;

public class MoreTagDialog extends Dialog {

	Context context;
	LinearLayout contentLayout; 
	private String title;
	AddMusicDialog.MusicCallBack callBack;
	public MoreTagDialog(Context context,LinearLayout lay,String title){
		super(context,R.style.ContentOverlay);
		this.context=context;
		this.contentLayout=lay;
		this.title=title;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tag);
		setCanceledOnTouchOutside(true);
		TextView txView=((TextView)findViewById(R.id.more_tag_title));
		txView.setText(title);
		
		ScrollView scrollView=(ScrollView)findViewById(R.id.more_tag_lay);
		// A ScrollView accepts one direct child and a view can have only one parent, so the passed
		// layout must be detached and the dialog created once.
		scrollView.addView(contentLayout);
		// An empty BitmapDrawable replaces the themed window background.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

}
