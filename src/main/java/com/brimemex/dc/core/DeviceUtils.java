/*
 * Reads two device facts: the versionCode stored inside an APK file on disk, and whether the GPS
 * provider is switched on.
 */
package com.brimemex.dc.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.brimemex.dc.MyApplication;

public class DeviceUtils {

	/**
	 * 获取apk版本号versionCode
	 * @param apkPath apk文件路径名
	 * @return 传递的apkPath错误,则返回为-1
	 */
	public static int getApkVersionCode(Context context, String apkPath) {
		// Stays -1 for a null context, a null package manager, a file that cannot be parsed as a
		// package, or any thrown exception.
		int versionCode = -1;
		if (null != context) {
			PackageManager pManager = context.getPackageManager();
			if (null != pManager) {
				try {
					PackageInfo pInfo = pManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
					versionCode = null == pInfo ? -1 : pInfo.versionCode;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return versionCode;
	}

	public static boolean isGpsEnabled(Context context) {
		if (context != null) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Also caches the result in MyApplication.gpsEnabled; the value of the assignment is
			// what gets returned.
			return MyApplication.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} else {
			return false;
		}
	}

}
