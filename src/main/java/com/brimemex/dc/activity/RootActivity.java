/*
 * Launch entry: registers itself with AppManager, opens login with the phone and password stored
 * in AppPreferences, and finishes at once so it does not stay behind the login screen.
 */
package com.brimemex.dc.activity;

import android.os.Bundle;

import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.AppPreferences;

/**
 * 启动页：打开登录界面，带上保存的手机号和密码
 */
public class RootActivity extends ExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPreferences preferences = AppPreferences.getInstance(this);
		AppManager.INSTANCE.registerActivity(this);
		LoginActivity.start(preferences.getPhone(), preferences.getPwd());
		finish();
	}
}
