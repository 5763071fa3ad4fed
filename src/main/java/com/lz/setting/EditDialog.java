/*
 * Shows a dialog for editing a nickname (flag 0, titled 昵称, 32 characters) or a signature (flag 1,
 * titled 签名, 64 characters), prefilled with the given text. Save passes the text and the flag to
 * the TextCallback, if one is set, and then closes the dialog; cancel only closes it. setCallBack
 * must be called before the user taps save for the result to be delivered.
 */
package com.lz.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.R;

/**
 * 输入昵称、签名
 *
 */
public class EditDialog extends Dialog {
	/**
	 * Echoed back to the callback, so one callback can tell which field was edited.
	 */
	int flag = 0;
	Context context;
	String editcontent;
	TextView title;
	EditText edit;
	Button cancle, save;
	TextCallback callBack;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancle:
				EditDialog.this.dismiss();
				break;
			case R.id.save:
				// With no callback set, save just closes the dialog and the text is dropped.
				if(callBack != null){
					callBack.callBack(edit.getText().toString(), flag);
				}
				EditDialog.this.dismiss();
				break;
			}
		}

	};

	public interface TextCallback{
		void callBack(String text,int flag);
	}

	public EditDialog(Context context, int flag, String editcontent) {
		super(context);
		this.context = context;
		this.flag = flag;
		this.editcontent = editcontent;
	}

	public void setCallBack(TextCallback callBack){
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog_view);
		// Replaces the default dialog window background with a drawable that has no bitmap.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		title = (TextView)findViewById(R.id.title);
		edit = (EditText)findViewById(R.id.edit);
		// A flag other than 0 or 1 keeps the layout's own title and sets no length limit.
		if(flag == 0){
			title.setText("昵称");
			edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
		}
		if(flag == 1){
			title.setText("签名");
			edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
		}
		// Set after the filters, so longer prefilled text is cut: a 40-character nickname keeps
		// 32.
		edit.setText(editcontent);
		cancle = (Button)findViewById(R.id.cancle);
		save = (Button)findViewById(R.id.save);
		cancle.setOnClickListener(click);
		save.setOnClickListener(click);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


}
