/*
 * Deposit withdrawal screen: it shows the deposit held in MyApplication.dataStore and, on submit,
 * sends that same value to the server. On success the stored deposit is set to "0" and the label
 * is refilled from the store. Codes -1 and -2 get their own messages, and any other code gets the
 * generic failure text.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;

/**
 * 押金提取：显示押金，按钮提取
 */
public class WithdrawalActivity extends ExActivity implements View.OnClickListener {
	private TextView depositText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.withdrawal_title);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
		depositText = (TextView) findViewById(R.id.tvDeposit);
		depositText.setText(MyApplication.dataStore.getForegift());
		((TextView) findViewById(R.id.btnSubmit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			// The amount is not checked here; the server's reply code decides the outcome.
			new WithdrawTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					MyApplication.dataStore.getForegift());
			break;
		default:
			break;
		}
	}

	private class WithdrawTask extends LoadingTask {
		public WithdrawTask(Activity activity) {
			super(activity, R.string.loading, R.string.load_fail);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return ApiService.withdraw((String) params[0]);
		}

		@Override
		public void onResult(Object result) {
			int errorCode = ((ApiResponse) result).getErrorCode();
			if (errorCode == 0) {
				// The shared store is updated first and then read back, so any other code that
				// reads dataStore also sees the zero deposit.
				MyApplication.dataStore.setForegift("0");
				depositText.setText(MyApplication.dataStore.getForegift());
				AppManager.INSTANCE.showToast("押金提取成功");
			} else if (errorCode == -1) {
				AppManager.INSTANCE.showToast("没有可提取的押金");
			} else if (errorCode == -2) {
				AppManager.INSTANCE.showToast("用车中，不能提取押金");
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}
}
