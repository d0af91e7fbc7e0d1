/*
 * Final step of a password reset: the phone number and verification code come in the intent
 * extras, and only the new password is typed here. Submitting runs ChangePasswordTask in the
 * background with all three values. On success it shows a toast, opens login with the phone and
 * the new password, and closes the screen. Each known negative error code maps to its own toast.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;

/**
 * 设置新密码：用忘记密码界面传来的手机号（userTel）和验证码（verifyCode）
 */
public class PwdSettingActivity extends ExActivity implements View.OnClickListener {
	private EditText pwdInput;
	private String userTel;
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_setting);
		Bundle bundle = getIntent().getExtras();
		// Without extras, userTel and verifyCode stay null and are passed to changePassword as
		// they are.
		if (bundle != null) {
			userTel = bundle.getString("userTel");
			verifyCode = bundle.getString("verifyCode");
		}
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.pwd_setting_title);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
		pwdInput = (EditText) findViewById(R.id.etPwd);
		((TextView) findViewById(R.id.btnSubmit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			// The text is trimmed, so a password of only spaces counts as empty, and the trimmed
			// text is what gets sent.
			if (pwdInput.getText().toString().trim().length() == 0) {
				AppManager.INSTANCE.showToast("密码不能为空");
			} else {
				new ChangePasswordTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						pwdInput.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	private class ChangePasswordTask extends LoadingTask {
		private String pwd;

		public ChangePasswordTask(Activity activity) {
			super(activity, R.string.loading, R.string.load_fail);
		}

		@Override
		public Object doInBackground(Object[] params) {
			// Kept in a field so onResult can pass the same password on to the login screen.
			pwd = (String) params[0];
			return ApiService.changePassword(userTel, verifyCode, pwd);
		}

		@Override
		public void onResult(Object result) {
			// Codes 0 and -1 to -4 each get their own message; any other code falls back to the
			// generic failure text.
			int errorCode = ((ApiResponse) result).getErrorCode();
			if (errorCode == 0) {
				AppManager.INSTANCE.showToast("密码修改成功");
				LoginActivity.start(userTel, pwd);
				finish();
			} else if (errorCode == -1) {
				AppManager.INSTANCE.showToast("密码修改失败");
			} else if (errorCode == -2) {
				AppManager.INSTANCE.showToast("用户不存在");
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
