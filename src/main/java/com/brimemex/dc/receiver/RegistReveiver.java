/*
 * Asks the home screen to start a token update on any broadcast this receiver gets; when
 * registered from another context it does nothing.
 */
package com.brimemex.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimemex.dc.activity.HomeActivity;

public class RegistReveiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity) context;
			activity.startTokenUpdate();
		}
	}

}
