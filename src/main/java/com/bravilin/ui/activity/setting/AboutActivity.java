package com.bravilin.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.classic.PhoneInfoUtils;

/**
 * 关于：应用名称、版本号和版权信息
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.scr_about_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView version = (TextView) findViewById(R.id.about_version);
		// getAppVersion returns an empty string when the package info cannot be read, so the line
		// then shows no number.
		version.setText(getString(R.string.scr_about_version, PhoneInfoUtils.getAppVersion(this)));
		TextView copyright = (TextView) findViewById(R.id.about_copyright);
		copyright.setText(getString(R.string.scr_about_copyright, getString(R.string.app_name)));
	}
}
