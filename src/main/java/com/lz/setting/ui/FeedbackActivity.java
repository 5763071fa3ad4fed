/*
 * Collects free-text feedback and sends it to the server when the title-bar right button is
 * pressed, after a minimum-length check. The request callback does not touch views. It posts a
 * RESPONSE_FEEDBACK message carrying the handler, and handlerMessage shows a success or error
 * toast from that handler's error message.
 */
package com.lz.setting.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.social.BaseActivity;
import com.lz.social.BaseHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.StringUtils;
import com.bravilin.R;

public class FeedbackActivity extends BaseActivity {
	private static final int RESPONSE_FEEDBACK = 10001;
	private EditText feedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		((TextView) findViewById(R.id.title)).setText("意见反馈");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});

		feedback = ((EditText) findViewById(R.id.feedback));
		TextView btn_submit = ((TextView) findViewById(R.id.right_text));
		btn_submit.setText("提交");
		btn_submit.setVisibility(View.VISIBLE);
		// The click listener sits on the btn_right container; right_text is only the visible label
		// inside it.
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFeedback(feedback.getText().toString());
			}
		});
	}

	private void saveFeedback(String feedback) {
		// Length is checked after trimming: " abcd " trims to 4 characters, so it shows the toast
		// and nothing is sent. The untrimmed text is what gets sent when the check passes.
		if ((feedback == null) ? true : (feedback.trim().length() < 5)) {
			DialogUtils.showShortToast(this, "亲您再多写一点呗，至少5个字喔");
			return;
		}

		final BaseHandler handler = new BaseHandler();
		Bundle args = new Bundle();
		args.putString("feedback", feedback);
		handler.request(this, "http://api.appserver.example:6060/user/feedback.json", args, new BaseHandler.IRequestCallBack() {

			@Override
			public void doingCallBack() {
				// The handler itself is passed as the message object so handlerMessage can read
				// its error message.
				FeedbackActivity.this.getHandler().sendMessage(FeedbackActivity.this.getHandler().obtainMessage(RESPONSE_FEEDBACK, handler));
			}

		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case RESPONSE_FEEDBACK:
			BaseHandler response = (BaseHandler) msg.obj;
			// An empty error message counts as success; the activity stays open in both cases.
			if (StringUtils.isEmpty(response.getErrorMsg())) {
				DialogUtils.showLongToast(FeedbackActivity.this, "我们已经收到您的反馈意见！");
			} else {
				DialogUtils.showLongToast(FeedbackActivity.this, response.getErrorMsg());
			}
			break;
		}
	}

}
