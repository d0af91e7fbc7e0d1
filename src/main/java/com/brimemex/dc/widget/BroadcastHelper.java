package com.brimemex.dc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

/**
 * The app's own broadcasts: the extra travels under "key".
 */
public class BroadcastHelper {

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    public static void sendBroadcast(Context context, String action, Object extra) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (extra instanceof String) {
            intent.putExtra("key", (String) extra);
        } else if (extra instanceof Integer) {
            intent.putExtra("key", ((Integer) extra).intValue());
        } else if (extra instanceof Parcelable) {
            intent.putExtra("key", (Parcelable) extra);
        }
        context.sendBroadcast(intent);
    }

    public static void register(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Harmless for a receiver that is null or was never registered.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
