/*
 * Thin wrapper that writes a message to logcat at info level under the given tag.
 */
package com.brimemex.dc.util;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
