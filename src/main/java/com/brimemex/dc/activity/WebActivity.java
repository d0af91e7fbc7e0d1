/*
 * General web page screen: the title extra fills the title bar, and web_url is loaded into a
 * WebView with JavaScript and DOM storage turned on. Both the title-bar back button and the
 * hardware back key close the whole screen with RESULT_OK instead of going back in the page
 * history.
 */
package com.brimemex.dc.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.R;

/**
 * 网页：标题取自 "title"，加载 "web_url"；返回时以 RESULT_OK 关闭
 */
public class WebActivity extends ExActivity {
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tvTitle)).setText(bundle.getString("title"));
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps links opening inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("web_url"));
	}

	private void close() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
