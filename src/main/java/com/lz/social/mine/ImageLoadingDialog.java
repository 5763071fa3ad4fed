/*
 * A Dialog whose onCreate removes the title bar and shows the dialog_loading_process layout.
 */
package com.lz.social.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.bravilin.R;

/**
 * Loading spinner shown while a large image is being loaded.
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; called afterwards, Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading_process);
	}
}
