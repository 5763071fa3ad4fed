/*
 * Full-screen report form for a magazine page: one of three option rows, a description and a
 * mobile number. The rows behave as a single choice. Submit passes the choice and both texts to
 * WebpagePreview.complaint, but only once both fields are filled and the number passes the format
 * check. Otherwise it shows a toast.
 */
package com.bravilin.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lz.imageview.AppUtil;
import com.bravilin.R;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.lz.util.DialogUtils;

public class ComplaintDialog extends Dialog {
	private WebpagePreview mContext;

	CheckedViewLayout cly_project1;
	CheckedViewLayout cly_project2;
	CheckedViewLayout cly_project3;
	EditText edit_description;
	EditText edit_mobile;
	Button btn_submit;
	GobackView back;

	public ComplaintDialog(WebpagePreview context) {
		super(context, R.style.FullDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_magazine_complaint);
		findViewById();
	}

	/**
	 * Runs from onCreate after setContentView, so the lookups find the inflated views; the first
	 * option starts selected.
	 */
	private void findViewById() {
		cly_project1 = (CheckedViewLayout) findViewById(R.id.magazine_complaint_layout1);
		cly_project2 = (CheckedViewLayout) findViewById(R.id.magazine_complaint_layout2);
		cly_project3 = (CheckedViewLayout) findViewById(R.id.magazine_complaint_layout3);
		edit_description = (EditText) findViewById(R.id.magazine_complaint_desc);
		edit_mobile = (EditText) findViewById(R.id.magazine_complaint_pnumber);
		btn_submit = (Button) findViewById(R.id.magazine_complaint_submit);
		back = (GobackView) findViewById(R.id.magazine_complaint_back);
		
		cly_project1.setOnChecked(true);
		cly_project2.setOnChecked(false);
		cly_project3.setOnChecked(false);
		
		cly_project1.setOnClickListener(clickListener);
		cly_project2.setOnClickListener(clickListener);
		cly_project3.setOnClickListener(clickListener);
		btn_submit.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
	}

	/**
	 * Each option case sets all three rows explicitly, which keeps exactly one checked.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magazine_complaint_back:
				ComplaintDialog.this.dismiss();
				break;
			case R.id.magazine_complaint_layout1:
				cly_project1.setOnChecked(true);
				cly_project2.setOnChecked(false);
				cly_project3.setOnChecked(false);
				break;
			case R.id.magazine_complaint_layout2:
				cly_project1.setOnChecked(false);
				cly_project2.setOnChecked(true);
				cly_project3.setOnChecked(false);
				break;
			case R.id.magazine_complaint_layout3:
				cly_project1.setOnChecked(false);
				cly_project2.setOnChecked(false);
				cly_project3.setOnChecked(true);
				break;
			case R.id.magazine_complaint_submit:
				submit();
				break;
			}
		}
	};

	/**
	 * The project is the text of whichever row is checked; it stays "" only if none is.
	 */
	private void submit() {
		String project = "";
		if (cly_project1.isChecked()) {
			project = cly_project1.getText();
		}else if (cly_project2.isChecked()) {
			project = cly_project2.getText();
		}else if (cly_project3.isChecked()) {
			project = cly_project3.getText();
		}
		String desc = edit_description.getText().toString();
		String mobile = edit_mobile.getText().toString();
		// Checks run in order and stop at the first failure: description, then mobile, then
		// format.
		if(AppUtil.isStrEmpty(desc)){
			DialogUtils.showShortToast(mContext, "\u8bf7\u8f93\u5165\u4e3e\u62a5\u63cf\u8ff0");
		}else if(AppUtil.isStrEmpty(mobile)){
			DialogUtils.showShortToast(mContext, "\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7\u7801");
		}else{
			//根据正则表达式验证输入的手机号码是否正确
			String telRegex = "[1][3-9]\\d{9}";//[1]代表第1位为数字1，[3-9]代表第二位可以为3～9中的一个，\\d{9}代表后面是可以是0～9的数字，有9位。
			// Example: "13812345678" passes; "12812345678" fails on the second digit, and a
			// ten-digit number fails on length.
			if (!mobile.matches(telRegex)) {
				DialogUtils.showShortToast(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
			}else{
				mContext.complaint(project, desc, mobile);
			}
		}
	}

}
