/*
 * Builds two tabs, each running a child activity started from an intent, with the running list
 * selected first.
 */
package com.lz.imageview;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.bravilin.R;

/**
 * The "Process" tab of PhotoHostActive: one tab with the running downloads (DownloadActive) and
 * one with the finished ones (DownloadFinish). Both children open their dialogs on getParent(),
 * so they must run inside this host. No layout is set, so TabActivity builds its default one
 * with the tab row shown.
 */
public class DownloadHost extends TabActivity {
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("downloading")
				.setIndicator(getString(R.string.download))
				.setContent(new Intent(this, DownloadActive.class)));
		tabHost.addTab(tabHost.newTabSpec("finished")
				.setIndicator(getString(R.string.download_finish))
				.setContent(new Intent(this, DownloadFinish.class)));

		// The tag must match the "downloading" spec added above, or the start tab stays on the
		// default.
		tabHost.setCurrentTabByTag("downloading");
	}
}
