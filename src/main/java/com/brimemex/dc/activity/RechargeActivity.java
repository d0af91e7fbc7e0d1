/*
 * Takes a recharge amount and a package choice and reports them to the server as a new order; no
 * payment happens here. The order number is built on the device. A success code sets RESULT_OK and
 * closes the screen. Any other code leaves the screen open with the generic failure toast.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.widget.LoadingTask;

/**
 * 充值：金额和套餐，向服务器报告充值订单（支付不在本应用内）
 */
public class RechargeActivity extends ExActivity implements View.OnClickListener {
	private EditText amountInput;
	private RadioGroup packageGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.recharge_title);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
		amountInput = (EditText) findViewById(R.id.etAmount);
		packageGroup = (RadioGroup) findViewById(R.id.rgPackage);
		((TextView) findViewById(R.id.btnSubmit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			// The amount is only checked for being non-empty and goes to the server as the typed
			// string.
			String amount = amountInput.getText().toString().trim();
			if (amount.length() == 0) {
				AppManager.INSTANCE.showToast("请输入充值金额");
			} else {
				// Package "1" is sent only when rbPackage1 is checked; any other choice, including
				// none, sends "0".
				String packageChoice = packageGroup.getCheckedRadioButtonId() == R.id.rbPackage1 ? "1" : "0";
				// "R" followed by the millisecond clock value, so a second submit a moment later
				// gets a different order number.
				String orderNum = "R" + System.currentTimeMillis();
				// The order of these arguments must match the indexes doInBackground reads: order
				// number, package, amount.
				new RechargeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderNum,
						packageChoice, amount);
			}
			break;
		default:
			break;
		}
	}

	private class RechargeTask extends LoadingTask {
		public RechargeTask(Activity activity) {
			super(activity, R.string.loading, R.string.load_fail);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return ApiService.rechargeInfo((String) params[0], (String) params[1], (String) params[2]);
		}

		@Override
		public void onResult(Object result) {
			if (((ApiResponse) result).getErrorCode() == 0) {
				AppManager.INSTANCE.showToast("充值订单已提交");
				setResult(RESULT_OK);
				finish();
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}
}
