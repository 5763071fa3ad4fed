/*
 * Tab screen listing "history" (WebpageHistory) and "draft" (WebpageDraft) as embedded activities,
 * switched by two radio buttons in place of the tab widget. The back view ends the activity, the
 * send bar is hidden and the title is set. The click listener selects the tab, shows the chosen
 * button in white and the other in rgb 254,73,2, and sets both checked states itself. History is
 * the starting tab.
 */
package com.lz.magazine;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lz.ezshare.DefaultExceptionHandler;
import com.bravilin.R;

public class VmookRecordHost extends TabActivity {
	TabHost tabHost;
	TabWidget tabWidget;
	TabHost.TabSpec tabSpec;
	GobackView back;
	RadioButton draft, history;
	RelativeLayout bottom_layout;
	int startLeft;
	/**
	 * Handles the back view and both radio buttons; each button case updates tab, colors and
	 * checked state together so they stay in step.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_share_back: {
				finish();
				break;
			}
			case R.id.vmook_record_history: {
				tabHost.setCurrentTabByTag("history");
				draft.setTextColor(Color.rgb(254, 73, 2));
				history.setTextColor(Color.rgb(255, 255, 255));
				history.setChecked(true);
				draft.setChecked(false);
				break;
			}
			case R.id.vmook_record_draft: {
				tabHost.setCurrentTabByTag("draft");
				history.setTextColor(Color.rgb(254, 73, 2));
				draft.setTextColor(Color.rgb(255, 255, 255));
				draft.setChecked(true);
				history.setChecked(false);
			}
			default:
				break;
			}
		}
	};
	/**
	 * Maps a checked change straight to the tab with the same tag, without touching colors.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.vmook_record_history:
				tabHost.setCurrentTabByTag("history");
				break;
			case R.id.vmook_record_draft:
				tabHost.setCurrentTabByTag("draft");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_wenpage_record);
		// Only the current thread, the UI thread in onCreate, gets this handler.
		Thread.currentThread().setUncaughtExceptionHandler(
				DefaultExceptionHandler.getInstance(getApplicationContext()));
		back = (GobackView) findViewById(R.id.btn_share_back);
		back.setOnClickListener(clickListener);
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_share_send);
		ll.setVisibility(View.GONE);
		TextView textView = (TextView) findViewById(R.id.webpage_center_title);
		textView.setText(R.string.my_vmook);

		bottom_layout = (RelativeLayout) findViewById(R.id.vmook_record_top);
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().setOrientation(LinearLayout.HORIZONTAL);
		tabHost.addTab(tabHost
				.newTabSpec("history")
				.setIndicator(
						getResources().getString(R.string.vmook_upload_history))
				.setContent(new Intent(this, WebpageHistory.class)));
		tabHost.addTab(tabHost.newTabSpec("draft")
				.setIndicator(getResources().getString(R.string.vmook_upload_draft))
				.setContent(new Intent(this, WebpageDraft.class)));

		history = (RadioButton) findViewById(R.id.vmook_record_history);
		history.setOnClickListener(clickListener);
		draft = (RadioButton) findViewById(R.id.vmook_record_draft);
		draft.setOnClickListener(clickListener);

		// Until the first click, the buttons' colors and checked state are whatever the layout
		// defines.
		tabHost.setCurrentTabByTag("history");
	}

	protected void switchActivity(int idx) {
	}

	public void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		// The view is only drawn displaced; its layout position stays unchanged.
		anim.setDuration(200);
		// 动画执行完后是否停留在执行完的状态
		anim.setFillAfter(true);
		// 启动动画
		v.startAnimation(anim);
	}

	/**
	 * Each of these returns false, reporting the event as not consumed.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
