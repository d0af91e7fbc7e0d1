/*
 * Login screen that checks the phone and password fields, sends them to the server in a LoginTask
 * and, on success, sets up the shared session state before opening the home screen. Another screen
 * can open it prefilled through start, which passes "phone" and "pwd" extras that initViews copies
 * into the fields. After a successful login, the stored account row for that phone is either read
 * back into MyApplication's ride fields or created. The phone and password are then saved in
 * preferences. Server error codes -1, -2 and -3 each get their own toast.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.core.StringUtils;
import com.brimemex.dc.db.AccountDao;
import com.brimemex.dc.db.AccountDaoImpl;
import com.brimemex.dc.db.model.AccountInfo;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.WalletInfo;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends ExActivity implements View.OnClickListener {

	private EditText nameInput;
	private EditText pwdInput;

	/**
	 * Opens the login screen with the phone and password filled in.
	 */
	public static void start(String phone, String pwd) {
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putString("pwd", pwd);
		AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_LOGIN, bundle);
	}

	private void initViews() {
		String phone = null;
		String pwd = null;
		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("phone")) {
				phone = extras.getString("phone");
			}
			if (extras.containsKey("pwd")) {
				pwd = extras.getString("pwd");
			}
		}

		nameInput = ((EditText) findViewById(R.id.etName));
		pwdInput = ((EditText) findViewById(R.id.etPwd));

		// The password is filled in only together with a phone; a password extra on its own is
		// ignored.
		if (phone != null) {
			this.nameInput.setText(phone);
			this.pwdInput.setText(pwd);
		}

		((TextView) findViewById(R.id.btnLogin)).setOnClickListener(this);
		((TextView) findViewById(R.id.btnGoReg)).setOnClickListener(this);
		((TextView) findViewById(R.id.btnForget)).setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			final String name = nameInput.getText().toString().trim();
			final String pwd = pwdInput.getText().toString().trim();
			// Both fields are trimmed before the check, so whitespace-only input is rejected here
			// and never sent.
			if (name.length() == 0) {
				AppManager.INSTANCE.showToast("用户名不能为空");
				return;
			} else if (pwd.length() == 0) {
				AppManager.INSTANCE.showToast("密码不能为空");
				return;
			}
			new LoginTask(this, R.string.loading, R.string.load_fail)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			break;
		case R.id.btnGoReg:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_REGIST, null);
			break;
		case R.id.btnForget:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_PWD_FORGET, null);

			break;
		}
	}

	private class LoginTask extends LoadingTask {

		public LoginTask(Activity activity, int loadingStringId,
				int errorStringId) {
			super(activity, loadingStringId, errorStringId);
		}

		/**
		 * Reads both fields again on the background thread, so the request carries whatever they
		 * hold when the task runs.
		 */
		public ApiResponse login(Void... params) {
			return ApiService.login(nameInput.getText().toString().trim(),
					pwdInput.getText().toString().trim());
		}

		public void handleLoginResult(ApiResponse result) {
			if (result.getErrorCode() == 0) {
				String phone = nameInput.getText().toString().trim();
				// The response data replaces the whole shared WalletInfo, and its phone is then
				// set from the input field.
				MyApplication.dataStore = (WalletInfo) result.getData();
				MyApplication.dataStore.setPhone(phone);
				AppPreferences preferences = AppPreferences
						.getInstance(LoginActivity.this);
				
				//如果本次登录的帐号为上次的帐号，则直接加载本地数据库
				//如果当前帐号在数据库中已存在则取出使用，否则新增记录
				if(phone.equalsIgnoreCase(preferences.getPhone())){
					//同帐号
					AccountDao accDao = AccountDaoImpl.getInstance(LoginActivity.this);
					// A stored row copies bike type, order type, last trade time, bike code and
					// start time into the MyApplication fields.
					AccountInfo accountInfo = accDao.findByAccountId(phone);
					if(accountInfo != null){
						MyApplication.bikeType = accountInfo.bikeType;
						MyApplication.orderType = accountInfo.orderType;
						MyApplication.lastTradeTime = accountInfo.lastTradeTime;
						MyApplication.bikeCode = accountInfo.bikeCode;
						// An empty beginTime becomes 0; otherwise the stored text is parsed as a
						// long.
						MyApplication.startTime =Long.valueOf(StringUtils.isEmpty(accountInfo.beginTime)?"0":accountInfo.beginTime) ;		
					}else{
						//新增记录值
						accDao.saveIfAbsent(new AccountInfo(phone));
					}
				}else{
					//不同帐号
					AccountDao accDao = AccountDaoImpl.getInstance(LoginActivity.this);
					AccountInfo accountInfo = accDao.findByAccountId(phone);		
					// A phone with no stored row gets a new one, and the MyApplication ride fields
					// are left as they were.
					if(accountInfo==null){
						accDao.saveIfAbsent(new AccountInfo(phone));
					}else{
						MyApplication.bikeType = accountInfo.bikeType;
						MyApplication.orderType = accountInfo.orderType;
						MyApplication.lastTradeTime = accountInfo.lastTradeTime;
						MyApplication.bikeCode = accountInfo.bikeCode;
						MyApplication.startTime =Long.valueOf(StringUtils.isEmpty(accountInfo.beginTime)?"0":accountInfo.beginTime) ;	
					}
				}
				// Saved only after a successful login, so a failed attempt never overwrites the
				// stored phone and password.
				preferences.setPhone(phone);
				preferences
						.setPwd(LoginActivity.this.pwdInput.getText()
								.toString().trim());
				AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_HOME, null);
			} else if (result.getErrorCode() == -1) {
				AppManager.INSTANCE.showToast("用户不存在");
			} else if (result.getErrorCode() == -2) {
				AppManager.INSTANCE.showToast("密码错误");

			} else if (result.getErrorCode() == -3) {
				AppManager.INSTANCE.showToast("推送标识符更新失败");

			} else {
				AppManager.INSTANCE
						.showToast(getString(R.string.load_fail));
			}
		}

		@Override
		public void onResult(Object result) {
			handleLoginResult((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return login((Void[]) params);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
