/*
 * Sends the text typed into a feedback box to the server. onClick rejects blank input with a
 * toast. Otherwise it starts a FeedbackTask that sends the trimmed text in the background and, on
 * success, thanks the user and returns to the home screen.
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
 * 意见反馈
 * 
 */
public class FeedbackActivity extends ExActivity implements View.OnClickListener {
	private void initViews() {
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.set_feedback));
		this.feedbackInput = (EditText) findViewById(R.id.et_feedback);
		((TextView) findViewById(R.id.tv_send)).setOnClickListener(this);
	}

	EditText feedbackInput;

	private class FeedbackTask extends LoadingTask {

		public FeedbackTask(Activity activity, int loadingStringId,
				int errorStringId) {
			super(activity, loadingStringId, errorStringId);
		}

		/**
		 * Reads the input field again at send time, so the request carries whatever the box holds
		 * then; the first argument is always 0.
		 */
		public ApiResponse submitFeedback(Void... params) {
			return ApiService.sendFeedback(0, feedbackInput.getText()
					.toString().trim());
		}

		public void handleResult(ApiResponse result) {
			// Only error code 0 counts as sent; any other code shows the generic failure toast and
			// leaves the user on this screen.
			if (result.getErrorCode() == 0) {
				AppManager.INSTANCE.showToast("发送建议成功，谢谢！");
				AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_HOME, null);
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}

		@Override
		public void onResult(Object result) {
			handleResult((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return submitFeedback((Void[]) params);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.tv_send:
			// The trim makes whitespace-only text count as empty, and then no request is made.
			if(feedbackInput.getText().toString().trim().length()==0){
				AppManager.INSTANCE.showToast("内容为空，发送建议失败！");
				return;
			}else{
				new FeedbackTask(this, R.string.loading, R.string.load_fail)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initViews();
	}
}
