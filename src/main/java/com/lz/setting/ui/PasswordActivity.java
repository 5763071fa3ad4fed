/*
 * Runs only BaseActivity setup and sets no layout.
 */
package com.lz.setting.ui;

import android.os.Bundle;

import com.lz.social.BaseActivity;

public class PasswordActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
