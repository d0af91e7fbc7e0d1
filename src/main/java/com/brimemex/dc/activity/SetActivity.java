/*
 * Shows the settings layout with its title. The only control handled here is the left title
 * button, which closes the screen.
 */
package com.brimemex.dc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;

/**
 * 设置
 */
public class SetActivity extends ExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.set_title);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
