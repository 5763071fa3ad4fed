/*
 * A screen that sends at least five non-blank characters of user feedback to a server through
 * BaseHandler. The request callback posts RESPONSE_FEEDBACK with the BaseHandler as its payload.
 * handlerMessage then reads that object's error text to choose between a thank-you toast and the
 * error.
 */
package com.bravilin.ui.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.ui.handler.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;

public class FeedbackActivity extends BaseActivity{
	private EditText feedback;
	private static final int RESPONSE_FEEDBACK = 10001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		((TextView)findViewById(R.id.title)).setText("意见反馈");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		feedback = (EditText)findViewById(R.id.feedback);
		TextView btn_submit = (TextView)findViewById(R.id.right_text);
		btn_submit.setText("提交");
		btn_submit.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveFeedback(feedback.getText().toString());
			}
		});
	}
	private void saveFeedback(String feedback){
		// The length check uses trimmed text, but the untrimmed text is sent; for example "  hi  "
		// trims to 2 characters, so only the toast shows.
		if(feedback == null || feedback.trim().length() < 5){
			DialogUtils.showShortToast(this, "亲您再多写一点呗，至少5个字喔");
			return;
		}
		final BaseHandler handler = new BaseHandler();
		Bundle bundle = new Bundle();
		bundle.putString("feedback", feedback);
		handler.request(this, "http://api.example:6060/user/feedback.json", bundle, new BaseHandler.IRequestCallBack(){
			@Override
			public void doingCallBack() {
				// The BaseHandler is passed as msg.obj so that handlerMessage can read its error
				// message on the activity's handler.
				getHandler().sendMessage(getHandler().obtainMessage(
						RESPONSE_FEEDBACK, handler));
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case RESPONSE_FEEDBACK:
			BaseHandler handler = (BaseHandler) msg.obj;
			// An empty error message is taken as success.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				DialogUtils.showLongToast(this, "我们已经收到您的反馈意见！");
				return;
			}
			DialogUtils.showLongToast(this, handler.getErrorMsg());
			break;
		}
	}
}
