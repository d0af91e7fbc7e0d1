/*
 * Runs itself as a foreground service under a bare notification with id 201. A background thread
 * then waits one second, leaves the foreground, cancels that notification and stops the service.
 */
package com.brimemex.dc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.brimemex.dc.R;

public class CancelForegroundService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/* 
	 * Briefly enters the foreground, then removes the notification and stops itself.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon);
		
		Notification notification = builder.build();
		// The id 201 must match the one passed to cancel below.
		startForeground(201, notification);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The sleep runs off the main thread, so onStartCommand returns at once while the
				// notification stays for about one second.
				SystemClock.sleep(1000);
				CancelForegroundService.this.stopForeground(true);
				NotificationManager manager = 
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.cancel(201);
				CancelForegroundService.this.stopSelf();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

}
