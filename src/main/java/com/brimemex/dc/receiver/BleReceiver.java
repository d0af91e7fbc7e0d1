/*
 * Dispatches broadcasts by action. Boot completion and the destroy broadcast both start
 * BluetoothLeService, a connectivity change logs whether an active network is connected, and the
 * alarm action is only logged. Bluetooth state changes and unlock match a branch but do nothing.
 */
package com.brimemex.dc.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brimemex.dc.service.BluetoothLeService;
import com.brimemex.dc.util.AppLogger;

public class BleReceiver extends BroadcastReceiver {
	private final String tag = BleReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// 蓝牙变化
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
		}
		// 开机启动
		else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// The application context is used here, not the receiver's context.
			Intent service = new Intent(context.getApplicationContext(), BluetoothLeService.class);
			context.startService(service);

		}
		// 网络变化
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			// A null manager skips logging entirely.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				// A null network or one that exists but is not connected is logged as NONE.
				if (activeNetwork != null && activeNetwork.isConnected()) {
					AppLogger.log(tag, "CONNECTED");

				} else {
					AppLogger.log(tag, "NONE");
				}
			}

		}
		// 手机解锁
		else if (Intent.ACTION_USER_PRESENT.equals(action)) {

		}
		// 收到BLESERVICE DESTROY 广播，重新启动
		else if ("com.brimemex.dc.bleservice.destroy".equals(action)) {
			// Starting the service again once its destroy action arrives brings it back.
			Intent service = new Intent(context.getApplicationContext(), BluetoothLeService.class);
			context.startService(service);

		} else if ("com.brimemex.dc.bleservice.alarm".equals(action)) {
			AppLogger.log(tag, "alarm");
		}
	}
}
