/*
 * Routes numbered command broadcasts to whichever of two screens registered the receiver. The
 * "CMD" extra picks the handler, and the same number can mean different things on each screen. For
 * example, 41 forwards MAC and keySource on both screens. Code 40, by contrast, resets the upload
 * flag on the home screen but reports a Bluetooth disconnect on the bike info screen. Unknown
 * numbers, and contexts of any other type, are ignored.
 */
package com.brimemex.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.activity.BikeInfoActivity;
import com.brimemex.dc.activity.HomeActivity;

public class CMD_Reveiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "CMD" extra reads as 0, which matches no case.
		int cmd = 0;
		Bundle extra;
		if (context instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity) context;
			// Commands are dropped while pendingLaunch is set.
			if (!activity.pendingLaunch) {
				extra = intent.getExtras();
				cmd = extra.getInt("CMD");
				switch (cmd) {
				case 40:
					// Code 40 only has an effect here when the bike type is 1.
					if(MyApplication.bikeType == 1){
						activity.resetUploadFlag();
					}
					break;
				case 41:
					activity.onBikeMessage(extra.getString("MAC"), extra.getString("keySource"));
					break;
				case 42:
					activity.onStatusChanged(extra.getInt("code"));
					break;
				case 43:
					activity.onIdle();
					break;
				case 45:
					activity.showGpsTip();
					break;
				case 46:
					Log.i("sean", "$$$$$$$$$46");
					activity.onRecordCommand(extra.getString("phone"),extra.getString("bikeTradeNo"),extra.getString("timestamp"),extra.getString("transType"),extra.getString("mackey"),extra.getString("index"),extra.getString("Cap"),extra.getString("Vol"));
					break;
				case 410:
					activity.onCommandPayload(extra.getStringArray("list"));
					break;
				case 411:
					activity.openBikeInfo();
					break;
				case 461:
					Log.i("sean", "$$$$$$$$$461");
					activity.onNoRecords();
					break;
				case 462:
					Log.i("sean", "$$$$$$$$$462");
					// 462 and 463 share one handler and pass their own code, so the handler can
					// tell them apart.
					activity.onRecordFetchFailed(462);
					break;
				case 463:
					Log.i("sean", "$$$$$$$$$463");
					activity.onRecordFetchFailed(463);
					break;
				}
			}
			return;
		} else if (context instanceof BikeInfoActivity) {
			BikeInfoActivity activity = (BikeInfoActivity) context;
			// Commands are dropped once the activity is finished, finishing or destroyed, so no
			// handler runs on a dead screen.
			if (!activity.finished && !activity.isFinishing() && !activity.isDestroyed()) {
				extra = intent.getExtras();
				cmd = extra.getInt("CMD");
				switch (cmd) {
				case 40:
					activity.onBluetoothDisconnected();
					break;
				case 41:
					activity.rentBike(extra.getString("MAC"), extra.getString("keySource"));
					break;
				case 42:
					activity.onUnlockResult(extra.getInt("code"));
					break;
				case 43:
					activity.onBluetoothTimeout();
					break;
				case 44:
					activity.onBluetoothError();
					break;
				case 45:
					activity.onUnauthorized();
					break;
				case 46:
					Log.i("sean", "$$$$$$$$$46");
					activity.uploadTrades(extra.getString("phone"),extra.getString("bikeTradeNo"),extra.getString("timestamp"),extra.getString("transType"),extra.getString("mackey"),extra.getString("index"),extra.getString("Cap"),extra.getString("Vol"));
					break;
				case 410:
					activity.connectBluetooth(extra.getStringArray("list"));
					break;
				case 411:
					activity.onBikeFound();
					break;
				case 412:
					activity.openWebUrl(extra.getString("MAC"));
					break;
				case 413:
					// 413 reuses the rent path with no MAC and no key source.
					activity.rentBike(null, null);
					break;
				}
			}
			return;
		}
	}
}
