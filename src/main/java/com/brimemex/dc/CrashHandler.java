/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it logs the
 * message and closes every activity AppManager tracks, then passes the same thread and throwable
 * to whichever handler was installed before init.
 */
package com.brimemex.dc;

import android.content.Context;
import android.util.Log;

import com.brimemex.dc.core.AppManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private Context context;

    private CrashHandler() {
    }

    /**
     * Created lazily on the first call; every later call returns that same object.
     */
    public static CrashHandler getInstance() {
        if( instance == null ) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * @param e
     * @return 返回true表示已处理异常，否则返回false
     */
    private boolean handleException(Throwable e) {
        // A null throwable skips both the logging and the closing; String.valueOf prints a null
        // message as "null".
        if( e != null ) {
            Log.e("CrashHandler", String.valueOf( e.getLocalizedMessage() ) );
            AppManager.INSTANCE.finishAllActivities();
        }
        return true;
    }

    public void init( Context context ) {
        this.context = context;
        // Saved before being replaced, so uncaughtException can chain to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler( this );
    }
    @Override public void uncaughtException( Thread thread, Throwable e ) {
        // After the screens are closed, the previous handler still ends the process.
        handleException( e );
        if( defaultHandler != null ) {
            defaultHandler.uncaughtException( thread, e );
        }
    }
}
