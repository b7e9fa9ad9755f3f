/*
 * Runs a countdown on a button from the main looper. start saves the button's text and enabled
 * state, disables the button and shows the seconds left. tick then runs every 1000 ms, counting
 * down, and at zero calls stop, which restores what start saved. Calling start during a run
 * restarts it.
 */
package com.dorsara.www.tools;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：开始后按钮不可点，每秒在按钮上显示剩余秒数，结束后恢复原文字和状态。
 */
public class TimerUtils {
	private static final int DEFAULT_SEC = 60;
	private final Button button;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int sec = DEFAULT_SEC;
	private int left;
	private boolean running = false;
	private CharSequence originalText;
	private boolean originalEnabled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With sec = 60, start shows 60 and the ticks show 59 down to 1. The 60th tick, about
			// 60 seconds in, reaches 0 and restores the button.
			left--;
			if (left <= 0) {
				stop();
			} else {
				showLeft();
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimerUtils(Button button) {
		this.button = button;
	}

	/** 倒计时的秒数，不设时为 60 */
	public void setSec(int sec) {
		// Takes effect at the next start. A value of 1 or less ends at the first tick.
		this.sec = sec;
	}

	/** 开始（正在计时则重新开始） */
	public void start() {
		handler.removeCallbacks(tick);
		// Only the first start of a run saves the state, so a restart doesn't capture the
		// countdown text as the "original".
		if (!running) {
			originalText = button.getText();
			originalEnabled = button.isEnabled();
		}
		running = true;
		left = sec;
		button.setEnabled(false);
		showLeft();
		handler.postDelayed(tick, 1000);
	}

	/** 提前结束并恢复按钮 */
	public void stop() {
		// Removing pending ticks first means none fires after stop. When no countdown is running,
		// the call changes nothing else.
		handler.removeCallbacks(tick);
		if (running) {
			running = false;
			button.setText(originalText);
			button.setEnabled(originalEnabled);
		}
	}

	private void showLeft() {
		button.setText(left + "秒后重新获取");
	}
}
