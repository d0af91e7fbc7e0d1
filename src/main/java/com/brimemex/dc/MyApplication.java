/*
 * Sets up process-wide state when the app starts: it publishes itself through getInstance,
 * configures the shared ImageLoader, initialises the Baidu map SDK and installs CrashHandler. The
 * public static fields are mutable state that any class can read and write, such as the
 * checkingUpdate flag that AboutActivity uses.
 */
package com.brimemex.dc;

import android.app.Application;

import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.model.WalletInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;

/**
 * Global Application
 * 
 */
public class MyApplication extends Application {

    public static String cityCode="";
    public static String lastTradeTime = "";
    public static boolean gpsEnabled = false;
    public static int bikeType = 0;
    public static int orderType = 0;
    public static int density = 0;
    public static int refreshType = 0;

    public static String sessionCookie = "";

    public static WalletInfo dataStore;
    public static boolean debugMode = false;
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static MyApplication instance = null;

    public static String bikeCode = "";
	public static int lastVersionCode = 0;
    public static long startTime = 0;
    public static boolean checkingUpdate = false;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a.a.a.a_2.a( this );
        instance = this;

        // Images load with thread priority 3, the newest queued request first (LIFO), and one
        // cached size per image in memory; the disk cache is unlimited, kept under AppManager's
        // image path, with MD5-hashed file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiskCache(new File(AppManager.INSTANCE.DEFAULT_DATA_IMAGEPATH)))
                .tasksProcessingOrder( QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        SDKInitializer.initialize(this);  //百度地图
        // Installed last, so a crash inside the setup steps above reaches only the previous
        // default handler.
        CrashHandler.getInstance().init( getApplicationContext() );
    }
}
