package com.brimemex.dc;

import android.app.Application;

import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.WalletInfo;
import com.b.a.a.a.a.c;
import com.b.a.b.a.h;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;

/**
 * Global Application
 * 
 */
public class MyApplication extends Application {

    public static String cityCode="";
    public static String versionName = "";
    public static boolean initialized = false;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int density = 0;
    public static int statusBarHeight = 0;

    public static String deviceId = "";

    public static WalletInfo dataStore;
    public static boolean debugMode = false;
    private static MyApplication instance = null;

    public static String userToken = "";
	public static int lastVersionCode = 0;
    public static long startTime = 0;
    public static boolean checkingUpdate = false;

    /**
     * Returns null until onCreate has run, so nothing that runs earlier in process start-up may
     * rely on it.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a.a.a.a_2.a( this );
        instance = this;

        e_2 config = new e_2.a_2(this)
                .a(3)
                .a()
                .a(new com.b.a.a.a.b.c())
                .a(new c(new File(AppManager.INSTANCE.DEFAULT_DATA_IMAGEPATH)))
                .a( h.LIFO)
                .b()
                .c();
        d_2.a().a(config);

        // The Baidu map SDK must be initialized before any map view is created, so it happens here
        // in Application.onCreate.
        SDKInitializer.initialize(this);  //百度地图
        // Installed last, so an exception thrown by the setup above still goes to the previous
        // default handler.
        CrashHandler.getInstance().init( getApplicationContext() );
    }
}
