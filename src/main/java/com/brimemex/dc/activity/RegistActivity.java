/*
 * Registration screen where the user requests a verification code for a phone number, then submits
 * phone, code and password. Requesting a code disables the code button for a 60-second countdown
 * that shows the seconds left, while CodeTask asks the server to send the code. Submitting runs
 * RegisterTask, which on success opens login with the new phone and password and closes the
 * screen. The countdown is kept in a field so onDestroy can cancel it.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * 注册：手机号、验证码（60秒倒计时）、密码
 */
public class RegistActivity extends ExActivity implements View.OnClickListener {
	private EditText phoneInput;
	private EditText codeInput;
	private EditText pwdInput;
	private Button sendCodeButton;
	private CountDownTimer countdown;

	private void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.regist_title);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
		phoneInput = (EditText) findViewById(R.id.etPhone);
		codeInput = (EditText) findViewById(R.id.etCode);
		pwdInput = (EditText) findViewById(R.id.etPwd);
		sendCodeButton = (Button) findViewById(R.id.btnCode);
		sendCodeButton.setOnClickListener(this);
		((TextView) findViewById(R.id.btnSubmit)).setOnClickListener(this);
		((TextView) findViewById(R.id.btnClause)).setOnClickListener(this);
	}

	/**
	 * Every check and every value sent uses this trimmed text, so leading and trailing spaces
	 * never count.
	 */
	private String text(EditText input) {
		return input.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnClause:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_REGIST_CLAUSE, null);
			break;
		case R.id.btnCode:
			// Only the length is checked, so any 11 characters pass. The network check comes next,
			// so no countdown starts while offline.
			if (text(phoneInput).length() != 11) {
				AppManager.INSTANCE.showToast("请正确输入手机号");
			} else if (!AppManager.INSTANCE.isNetworkAvailable(this)) {
				AppManager.INSTANCE.showToast("网络连接失败");
			} else {
				// The button stays disabled until onFinish. The seconds shown are floored, so
				// 59500 ms left shows 59.
				sendCodeButton.setEnabled(false);
				// Started before the request, so the countdown runs even if sending the code
				// fails; CodeTask then only shows a toast.
				countdown = new CountDownTimer(60 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						sendCodeButton.setText("已发送(" + (millisUntilFinished / 1000) + ")");
					}

					@Override
					public void onFinish() {
						sendCodeButton.setText("获取验证码");
						sendCodeButton.setEnabled(true);
					}
				}.start();
				new CodeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text(phoneInput));
			}
			break;
		case R.id.btnSubmit:
			// Fields are checked in the order phone, code, password, so only the first empty one
			// is reported. Unlike the code button, this path does not check the phone length.
			if (text(phoneInput).length() == 0) {
				AppManager.INSTANCE.showToast("请输入手机号");
			} else if (text(codeInput).length() == 0) {
				AppManager.INSTANCE.showToast("请输入验证码");
			} else if (text(pwdInput).length() == 0) {
				AppManager.INSTANCE.showToast("密码不能为空");
			} else {
				// The arguments go in the order phone, password, code, which RegisterTask reads
				// back by index.
				new RegisterTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						text(phoneInput), text(pwdInput), text(codeInput));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Null when no code was ever requested. Cancelling stops ticks from changing the button
		// after the screen is gone.
		if (countdown != null) {
			countdown.cancel();
		}
		super.onDestroy();
	}

	private class CodeTask extends LoadingTask {
		public CodeTask(Activity activity) {
			super(activity, R.string.loading, R.string.load_fail);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return ApiService.getCode((String) params[0]);
		}

		@Override
		public void onResult(Object result) {
			// Success is silent. Only a non-zero code shows the failure toast, and the countdown
			// keeps running either way.
			if (((ApiResponse) result).getErrorCode() != 0) {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}

	private class RegisterTask extends LoadingTask {
		private String phone;
		private String pwd;

		public RegisterTask(Activity activity) {
			super(activity, R.string.loading, R.string.load_fail);
		}

		@Override
		public Object doInBackground(Object[] params) {
			// Stored so onResult can hand the same phone and password to the login screen.
			phone = (String) params[0];
			pwd = (String) params[1];
			return ApiService.register(phone, pwd, (String) params[2]);
		}

		@Override
		public void onResult(Object result) {
			int errorCode = ((ApiResponse) result).getErrorCode();
			// Code -2 has no message of its own here and falls through to the generic failure
			// text.
			if (errorCode == 0) {
				AppManager.INSTANCE.showToast("注册成功");
				LoginActivity.start(phone, pwd);
				finish();
			} else if (errorCode == -1) {
				AppManager.INSTANCE.showToast("该手机号已注册");
			} else if (errorCode == -3) {
				AppManager.INSTANCE.showToast("验证码不存在");
			} else if (errorCode == -4) {
				AppManager.INSTANCE.showToast("验证码错误");
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}
}
