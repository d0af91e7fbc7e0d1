/*
 * Reads the credentials from the start intent and does nothing when the user name is empty.
 * Otherwise the login call runs on a plain thread, since onStartCommand runs on the main thread,
 * and the service stops once the call returns.
 */
package com.brimemex.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brimemex.dc.core.StringUtils;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.net.ApiService;

/**
 * Started with "username" and "password" when a reply says the session expired (-7): logs in
 * again in the background, which renews the session cookie, then stops.
 */
public class ReLoginService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String username = intent == null ? null : intent.getStringExtra("username");
		final String password = intent == null ? null : intent.getStringExtra("password");
		if (StringUtils.isEmpty(username)) {
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiResponse response = ApiService.login(username, password);
				Log.i("ReLoginService", "relogin:" + response.getErrorCode());
				// stopSelf(startId) only stops the service if no newer start has arrived, so
				// overlapping relogins each get to finish.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
