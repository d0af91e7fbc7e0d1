/*
 * Shows a return-car message built from the title, content and url extras, the same keys that
 * PushReceiver sets on its payload broadcast.
 */
package com.brimemex.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brimemex.dc.activity.ExActivity;

public class HomeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("HomeReceiver", "onReceive() action=" + intent.getAction());
		// The cast assumes the receiver was registered from an ExActivity; any other context
		// throws ClassCastException.
		ExActivity activity = (ExActivity) context;
		Bundle extra = intent.getExtras();
		activity.showReturnCarSuccess(extra.getString("title"), extra.getString("content"), extra.getString("url"));
	}
}
