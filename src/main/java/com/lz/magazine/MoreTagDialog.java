/*
 * Dialog that places a caller-supplied LinearLayout inside the more_tag layout's ScrollView under
 * a given title and closes when touched outside.
 */
package com.lz.magazine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravilin.ui.activity.magazine.classic.AddMusicDialog;
import com.bravilin.R;

public class MoreTagDialog extends Dialog {
	Context context;
	LinearLayout contentLayout;
	AddMusicDialog.MusicCallBack callBack;
	private String title;

	public MoreTagDialog(Context context, LinearLayout layout, String title) {
		super(context, R.style.ContentOverlay);
		this.context = context;
		contentLayout = layout;
		this.title = title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tag);
		this.setCanceledOnTouchOutside(true);
		TextView textView = (TextView) findViewById(R.id.more_tag_title);
		textView.setText(title);
		ScrollView scroll = (ScrollView) findViewById(R.id.more_tag_lay);
		// A ScrollView accepts only one child, and a view that already has a parent cannot be
		// added, so the same layout cannot be reused while attached elsewhere.
		scroll.addView(contentLayout);
		// A BitmapDrawable with no bitmap draws nothing, replacing the theme's window background.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
