/*
 * Runs one location client for the app and publishes each fix through static fields. getInstance
 * builds the helper on the application context. startLocation creates, configures and starts the
 * client once. The inner listener then overwrites lastLocation and lastLocationData on every
 * non-null fix, so other code can read the latest position. stopLocation tears the client down, so
 * a later start builds a fresh one.
 */
package com.brimemex.dc.core;

import android.content.Context;
import android.util.Log;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.geo.GcjLatLng;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;

public class LocationHelper {
	private static LocationHelper instance = null;
	/**
	 * Both stay null until the first fix arrives, and they keep the last fix after stopLocation.
	 */
	public static MyLocationData lastLocationData = null;
	public static BDLocation lastLocation = null;
	LocationClient locationClient = null;
	public BaiduLocationListener listener = new BaiduLocationListener();
	private Context appContext = null;

	private LocationHelper() {
		this.appContext = MyApplication.getInstance();
	}

	public static LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	public void startLocation() {
		// A second call while a client exists does nothing, so the options are fixed when the
		// client is created.
		if (locationClient == null) {
			locationClient = new LocationClient(this.appContext);
			locationClient.registerLocationListener(listener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
			option.setIsNeedAddress(true);// 设置需要地址信息
			option.setOpenGps(true);
			option.setCoorType("gcj02");

			option.setScanSpan(10000);// 设置定位间隔
			locationClient.setLocOption(option);
			locationClient.start();
		}
	}

	public void stopLocation() {
		if (locationClient != null) {
			locationClient.stop();
		}
		// Cleared even when already null, so the next startLocation recreates the client and
		// registers the listener again.
		locationClient = null;
	}

	public class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The client delivers gcj02 (setCoorType above), so no further shift applies.
				GcjLatLng gcj = new GcjLatLng(location.getLatitude(), location.getLongitude());
				Log.i("BD_Location", "MyLocation2: " + gcj.getLatitude() + "&&" + gcj.getLongitude());

				// Direction is always 100; only accuracy and coordinates come from the fix.
				lastLocationData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(gcj.getLatitude())
						.longitude(gcj.getLongitude()).build();
				lastLocation = location;
			}
		}
	}
}
