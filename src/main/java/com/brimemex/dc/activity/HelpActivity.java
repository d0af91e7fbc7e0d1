/*
 * Reuses WebActivity to show the rent help page: the page address and title are put on the
 * launching intent before super.onCreate reads them.
 */
package com.brimemex.dc.activity;

import android.os.Bundle;

import com.brimemex.dc.R;

/**
 * 帮助：显示租车帮助页面
 */
public class HelpActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("web_url", "https://service.example/brimemex/jsp/rentHelp.jsp");
		getIntent().putExtra("title", getString(R.string.help));
		super.onCreate(savedInstanceState);
	}
}
