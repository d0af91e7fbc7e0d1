/*
 * Copies the incoming title and url extras into WebActivity's title and web_url extras and starts
 * it. NEW_TASK is required because a service has no task of its own to start an activity into. The
 * service then stops for this start id, and a null intent still reaches stopSelf.
 */
package com.brimemex.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brimemex.dc.activity.WebActivity;

/**
 * Started by a tapped push notification: opens the message's web page, then stops.
 */
public class GotoMsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Intent web = new Intent(this, WebActivity.class);
			web.putExtra("title", intent.getStringExtra("title"));
			web.putExtra("web_url", intent.getStringExtra("url"));
			web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(web);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
