/*
 * Shows the static service terms page from the clause layout, and the title bar's back arrow
 * closes it.
 */
package com.brimemex.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;

/**
 * 服务条款
 * 
 */
public class ClauseActiity extends ExActivity {
	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.registclausebtn));
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		// The back arrow only finishes this activity and returns no result to the caller.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClauseActiity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clause);
		initViews();
	}
}
