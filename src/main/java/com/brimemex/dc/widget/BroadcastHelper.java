/*
 * Sends and receives broadcasts kept inside this app. Sending targets the app's own package and
 * packs an optional String, int or Parcelable under one extra key. Registering wraps the caller's
 * receiver in a forwarder and records it in a map keyed by that receiver, so unregister is called
 * with the same receiver the caller holds.
 */
package com.brimemex.dc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own broadcasts: the extra travels under "key".
 */
public class BroadcastHelper {

    /**
     * Shared by all callers for the life of the process. Registering the same receiver again
     * replaces its entry, so only the latest forwarder can be unregistered through it.
     */
    private static final Map<BroadcastReceiver, BroadcastReceiver> registered =
            new HashMap<BroadcastReceiver, BroadcastReceiver>();

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    public static void sendBroadcast(Context context, String action, Object extra) {
        Intent intent = new Intent(action);
        // Limits delivery to this app's own package.
        intent.setPackage(context.getPackageName());
        // Any other type, including null, is not attached, and the broadcast still goes out
        // without the key extra.
        if (extra instanceof String) {
            intent.putExtra("key", (String) extra);
        } else if (extra instanceof Integer) {
            intent.putExtra("key", ((Integer) extra).intValue());
        } else if (extra instanceof Parcelable) {
            intent.putExtra("key", (Parcelable) extra);
        }
        context.sendBroadcast(intent);
    }

    /**
     * The receiver is handed the context it was registered on (the screen), which the app's
     * receivers cast to their activity.
     */
    public static void register(final Context context, final BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver forwarder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The context the system supplies as c is ignored.
                receiver.onReceive(context, intent);
            }
        };
        registered.put(receiver, forwarder);
        // Android 13 added the export flag, and NOT_EXPORTED keeps other apps from delivering to
        // this receiver. Older versions only have the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(forwarder, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(forwarder, filter);
        }
    }

    /**
     * Harmless for a receiver that is null or was never registered.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        // The entry is removed first, so a second unregister finds nothing and skips the system
        // call.
        BroadcastReceiver forwarder = registered.remove(receiver);
        if (forwarder != null) {
            context.unregisterReceiver(forwarder);
        }
    }
}
