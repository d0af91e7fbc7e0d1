/*
 * Handles the first step of password recovery: it requests an SMS verification code for a phone
 * number, then passes the number and the entered code on to the password-setting screen. Sending a
 * code disables the send button and starts a one-second Timer. Each tick runs on the timer thread,
 * decrements secondsLeft and posts it to a main-thread Handler that updates the button label. The
 * countdown is paused in onPause and restarted in onResume while it is still running, and CodeTask
 * makes the request in the background and shows a toast for each error code.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;

import java.util.Timer;
import java.util.TimerTask;

public class PwdForgetActivity extends ExActivity implements
		View.OnClickListener {
	private EditText phoneInput;
	private EditText codeInput;
	private Button sendCodeButton;
	private TextView btnSubmit;
	private Timer countdownTimer;

	// 验证码倒计时
	private CountdownTask countdownTask;
	/**
	 * Seconds left on the resend countdown; reset to 60 when it reaches zero.
	 */
	private long secondsLeft = 60;

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("忘记密码");
		ImageView left = (ImageView) findViewById(R.id.btnLeft);
		left.setOnClickListener(this);

		this.phoneInput = ((EditText) findViewById(R.id.etPhone));
		this.codeInput = ((EditText) findViewById(R.id.etCode));
		this.sendCodeButton = ((Button) findViewById(R.id.btnCode));
		this.sendCodeButton.setOnClickListener(this);
		this.btnSubmit = ((TextView) findViewById(R.id.btnSubmit));
		btnSubmit.setOnClickListener(this);
	}
	
	private void initHandler() {
		
		// Messages with what 0 carry the remaining seconds. A value of 0 restores the send label
		// and re-enables the button; any other value shows the count.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					long seconds = (Long) msg.obj;
					if (seconds == 0) {
						sendCodeButton.setText("获取验证码");
						sendCodeButton.setEnabled(true);
					} else {
						sendCodeButton.setText("已发送(" + seconds + ")");
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * A fresh Timer is made on each call because a cancelled Timer cannot schedule again. With
	 * delay 0 the first tick runs at once, so the label drops from 60 to 59 immediately, and a
	 * resume uses up one second as soon as it restarts.
	 */
	public void startCountdown() {
		countdownTimer = new Timer();
		countdownTask = new CountdownTask();
		countdownTimer.schedule(countdownTask, 0, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnCode:
			// A code is requested only when the trimmed number has exactly 11 characters and a
			// network is available.
			if (this.phoneInput.getText().toString().trim().length() != 11) {
				AppManager.INSTANCE.showToast("请正确输入手机号");
			} else if (!AppManager.INSTANCE.isNetworkAvailable(this)) {
				AppManager.INSTANCE.showToast("网络连接失败");
			} else {
				this.sendCodeButton.setEnabled(false);
				this.sendCodeButton.setText("已发送(60)");
				startCountdown();
				new CodeTask(PwdForgetActivity.this,
						R.string.loading, R.string.load_fail).execute(new Void[0]);
			}
			break;
		case R.id.btnSubmit:
			// Submitting checks only that both fields are non-empty. The code is not verified
			// here; it is passed on under the keys userTel and verifyCode.
			if (phoneInput.getText().toString().trim().length() == 0) {
				AppManager.INSTANCE.showToast("请输入手机号");
			} else if (codeInput.getText().toString().trim().length() == 0) {
				AppManager.INSTANCE.showToast("请输入验证码");
			} else{
				Bundle bundle = new Bundle();
				bundle.putString("userTel", this.phoneInput.getText().toString()
						.trim());
				bundle.putString("verifyCode", codeInput.getText().toString()
						.trim());
				AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_PWD_SETTING, bundle);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_forget);
		initViews();
		initHandler();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps secondsLeft, so resuming continues from the remaining count. After the
		// countdown ends, countdownTimer is null and nothing restarts.
		// Read once: the last tick nulls countdownTimer on the timer thread.
		Timer timer = countdownTimer;
		if (timer != null) {
			// Cancelling both the task and the Timer stops the ticks. countdownTimer stays
			// non-null, which tells onResume the countdown is unfinished.
			countdownTask.cancel();
			timer.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (countdownTimer != null) {
			startCountdown();
		}
	}
	
	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread; the Handler carries the value to the main thread for the
			// view update.
			secondsLeft -= 1;
			Message message = new Message();
			message.what = 0;
			message.obj = secondsLeft;
			handler.sendMessage(message);
			// After the 60th tick, the count returns to 60 and countdownTimer is nulled, so
			// onResume does not restart it.
			if (secondsLeft == 0) {
				secondsLeft = 60;
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
		
	}

	class CodeTask extends LoadingTask {
		public CodeTask(Activity context,
				int loadingResId, int loadFailureResId) {
			super(context, loadingResId, loadFailureResId, false,
					true);
		}

		public ApiResponse sendCode(Void... params) {
			return ApiService.getCode(phoneInput.getText().toString().trim());
		}

		public void handleResult(ApiResponse result) {
			// Forwards the response to LoadingTask's own post-execute step.
			super.onPostExecute(result);
		}

		@Override
		public void onResult(Object result) {
			handleError((ApiResponse) result);
		}

		public void handleError(ApiResponse result) {
			// Code 0 shows nothing. Codes -1 to -4 each have their own message, and any other code
			// gets the generic load failure.
			if (result.getErrorCode() != 0) {
				if (result.getErrorCode() == -1) {
					AppManager.INSTANCE.showToast("密码修改失败");
				} else if (result.getErrorCode() == -2) {
					AppManager.INSTANCE.showToast("用户不存在");
				} else if (result.getErrorCode() == -3) {
					AppManager.INSTANCE.showToast("验证码不存在");
				} else if (result.getErrorCode() == -4) {
					AppManager.INSTANCE.showToast("验证码错误");
				} else {
					AppManager.INSTANCE.showToast(getString(R.string.load_fail));
				}
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			// sendCode runs here, off the main thread, using the trimmed phone number.
			return sendCode((Void[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			handleResult((ApiResponse) result);
		}
	}
}
