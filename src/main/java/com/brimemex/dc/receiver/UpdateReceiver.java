/*
 * Relays update SDK broadcasts, matched by action string, to the screen that registered the
 * receiver. The "key" extra changes type with the action: a file path for a local APK and for
 * completion, an AppUpdateInfo for a new version, and an int percent for progress. The About
 * screen and the home screen get parallel handlers, but only the About screen reacts to
 * BROAD_NEWEST.
 */
package com.brimemex.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimemex.dc.activity.AboutActivity;
import com.brimemex.dc.activity.HomeActivity;
import com.baidu.autoupdatesdk.AppUpdateInfo;

// 百度更新定义的接受广播
public class UpdateReceiver extends BroadcastReceiver {
	
	       @Override
	       public void onReceive(Context context, Intent intent) {
	           String action = intent.getAction();
	           if(context instanceof AboutActivity){
	        	   AboutActivity activity = (AboutActivity) context;
	               // A switch on a null String throws NullPointerException, so every intent routed
	               // here must set an action.
	               switch (action) {
					case "BROAD_LOCAL_APK":
						activity.installApk(intent.getStringExtra("key"));
						break;
					case "BROAD_NEW_APK":
						AppUpdateInfo info = intent.getParcelableExtra("key");
						activity.showUpdateDialog(info);
						break;
					case "BROAD_START":
						// On the About screen, starting is shown as progress 0, while the home
						// screen opens its notification instead.
						activity.onDownloadProgress(0);
						break;
					case "BROAD_NEWEST":
						activity.onNewest();
						break;
					case "BROAD_FAILED":
						activity.onUpdateFailed();
						break;
					case "BROAD_PERCENT":
						int percent = intent.getIntExtra("key", 0);
						activity.onDownloadProgress(percent);
						break;
					case "BROAD_COMPLETE":
						String path = intent.getStringExtra("key");
						activity.onDownloadSuccess(path);
	               	}
	           }else{
	        	   // Any context that is not an AboutActivity is cast to HomeActivity, which
	        	   // throws ClassCastException for other types.
	        	   HomeActivity activity = (HomeActivity) context;
	               switch (action) {
					case "BROAD_LOCAL_APK":
						activity.installApk(intent.getStringExtra("key"));
						break;
					case "BROAD_NEW_APK":
						AppUpdateInfo info = intent.getParcelableExtra("key");
						activity.showUpdateDialog(info);
						break;
					case "BROAD_START":
						activity.initNotification();
						break;
					case "BROAD_FAILED":
						activity.onUpdateFailed();
						break;
					case "BROAD_PERCENT":
						int percent = intent.getIntExtra("key", 0);
						activity.showDownloadProgress(percent);
						break;
					case "BROAD_COMPLETE":
						String path = intent.getStringExtra("key");
						activity.onDownloadComplete(path);
	               	}
	           }
	       }
}
