/*
 * The button listens to its own clicks: the constructors register it through
 * super.setOnClickListener, and the override stores the caller's listener to run after the
 * countdown starts. The countdown is a Runnable posted every second on a Handler of the thread
 * that built the view. Each run lowers time by 1000 until reset. onDestroy and onCreate pass the
 * remaining time through static fields, so it carries over to a new instance.
 */
package com.lz.social.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码的倒计时按钮：点击后不可用并显示“N秒后重新获取”，倒计时结束后恢复。
 * 界面销毁时记下剩余时间，重建时（onCreate）继续倒计时。
 */
public class TimeButton extends Button implements View.OnClickListener {
	private long lenght = 60 * 1000;
	private String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	/** 剩余毫秒，0为未计时 */
	private long time;
	private View.OnClickListener mOnclickListener;

	/** 上次销毁时的剩余毫秒与销毁时刻 */
	private static long savedTime = 0;
	private static long savedAt = 0;

	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Each tick removes a whole second: a restored 2500 ms shows 2, then 1, then 0, and
			// resets on the next tick.
			time -= 1000;
			if (time <= 0) {
				reset();
			} else {
				setText(time / 1000 + textafter);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
		// Goes to super so this registration does not land in mOnclickListener.
		super.setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(this);
	}

	/**
	 * 点击时先开始倒计时，再调用这里设置的监听
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		start(lenght);
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
	}

	private void start(long millis) {
		time = millis;
		setEnabled(false);
		setText(time / 1000 + textafter);
		// Removing first keeps a second start from running two tick chains at once.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	/**
	 * 在界面onCreate中调用：上次销毁时还在倒计时则继续
	 */
	public void onCreate(Bundle bundle) {
		if (savedAt == 0) {
			return;
		}
		// Time spent while destroyed counts: with 40000 ms left and a rebuild 15000 ms later, the
		// countdown resumes at 25000.
		long left = savedTime - (System.currentTimeMillis() - savedAt);
		// Cleared at once, so the saved time is used only once.
		savedTime = 0;
		savedAt = 0;
		if (left > 0) {
			start(left);
		}
	}

	/**
	 * 在界面onDestroy中调用：记下剩余时间并停止计时
	 */
	public void onDestroy() {
		// Only a running countdown is saved.
		if (time > 0) {
			savedTime = time;
			savedAt = System.currentTimeMillis();
		}
		handler.removeCallbacks(tick);
	}

	/**
	 * 停止倒计时，恢复可点击
	 */
	public void reset() {
		handler.removeCallbacks(tick);
		time = 0;
		setText(textbefore);
		setEnabled(true);
	}

	public TimeButton setTextAfter(String textafter) {
		this.textafter = textafter;
		return this;
	}

	public TimeButton setTextBefore(String textbefore) {
		this.textbefore = textbefore;
		// During a countdown the new text waits until reset shows it.
		if (time == 0) {
			setText(textbefore);
		}
		return this;
	}

	public TimeButton setLenght(long lenght) {
		// Takes effect on the next click only.
		this.lenght = lenght;
		return this;
	}
}
