// Stand-in for the Getui push SDK's PushManager. There is no push server: initialize only hands the
// app its client id the way the SDK does (a "com.igexin.sdk.action.PUSH" broadcast to the app with
// action 10002), and feedback receipts are checked but have nowhere to be sent.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
    public static final int GET_CLIENTID = 10002;

    private static PushManager instance;
    private boolean initialized;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Broadcasts the client id, a random 32-hex id made once and kept in SharedPreferences. */
    public void initialize(Context context) {
        // The Getui client id is assigned by its server; here one is made locally, so it changes
        // whenever the app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        initialized = true;
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /**
     * Tells whether the receipt for a pushed message could be sent: only after initialize and with
     * both ids. Nothing is sent, as there is no push server.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return initialized && !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid);
    }
}
