/*
 * Turns the update-check result into a broadcast through BroadcastHelper that names one of three
 * outcomes, so other components can react without holding this callback.
 */
package com.brimemex.dc.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brimemex.dc.widget.BroadcastHelper;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;

public class UpdateCheckCallback implements CPCheckUpdateCallback {
	
	private Context context;
	
	public UpdateCheckCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo,
			AppUpdateInfoForInstall appUpdateInfoForInstall) {
		
		Log.e("onCheckUpdateCallback", "appUpdateInfoForInstall:" + appUpdateInfoForInstall
				+ "|appUpdateInfo:" + appUpdateInfo); 
		
		// An install path takes priority: an APK already on hand is reported as BROAD_LOCAL_APK
		// even when appUpdateInfo is also present. Only without a path is BROAD_NEW_APK sent with
		// the info, or BROAD_NEWEST when both arguments are null.
		if (appUpdateInfoForInstall != null
				&& !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())) {//已有可安装的apk路径
			BroadcastHelper.sendBroadcast(context, "BROAD_LOCAL_APK", appUpdateInfoForInstall.getInstallPath());
        } else {
        	if (appUpdateInfo != null) {//有可用更新
            	BroadcastHelper.sendBroadcast(context, "BROAD_NEW_APK", appUpdateInfo);
            } else {//无可用更新
            	BroadcastHelper.sendBroadcast(context, "BROAD_NEWEST");
            }
		}
	}
	
	
	

}
