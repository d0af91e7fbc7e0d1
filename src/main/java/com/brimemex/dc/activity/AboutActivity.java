/*
 * Shows the app version and a ProgressButton that drives a Baidu auto-update flow. A click either
 * installs a previously downloaded APK whose version code is higher than the running one, or
 * starts an update check whose callback objects are given this activity. The public methods below
 * then post what codes to a static Handler that relabels the button. State is shared through
 * static fields: apkPath is reloaded from AppPreferences in onResume and saved back in onStop, and
 * MyApplication.checkingUpdate guards against overlapping checks.
 */
package com.brimemex.dc.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.core.DeviceUtils;
import com.brimemex.dc.core.StringUtils;
import com.brimemex.dc.dialog.UpdateDialogListener;
import com.brimemex.dc.receiver.UpdateReceiver;
import com.brimemex.dc.update.UpdateCheckCallback;
import com.brimemex.dc.update.UpdateDownloadCallback;
import com.brimemex.dc.widget.BroadcastHelper;
import com.brimemex.dc.widget.ProgressButton;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

public class AboutActivity extends ExActivity implements ProgressButton.OnProgressButtonClickListener {

    private static String apkPath="";
    /**
     * app and progressButton are static so the static progressHandler can reach them; onCreate
     * must have set both before any message is handled.
     */
    private static MyApplication app;
    private static ProgressButton progressButton;
    private UpdateReceiver updateReceiver;

    // what: 0 已是最新, 1 下载进度, 2 停止, 3 下载完成, 4 失败
    private static  Handler progressHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
                case 0: {
                    progressButton.setProgress( 0 );
                    progressButton.setText( getAppString(R.string.update_newest) );
                    progressButton.refresh();
                    break;
                }
                case 1:
                    // obj must be a boxed Integer, as onDownloadProgress forwards it; any other
                    // type throws ClassCastException here.
                    int progress_percent = (Integer)msg.obj;
                    progressButton.setText( getAppString(R.string.update_progress) );
                    progressButton.setProgress( progress_percent );
                    progressButton.refresh();
                    break;
                case 2:
                    progressButton.setProgress( 0 );
                    progressButton.setText( getAppString(R.string.update_stop) );
                    progressButton.refresh();
                    break;
                case 3:
                    String filename = (String)msg.obj;
                    progressButton.setProgress( 0 );
                    progressButton.setText( getAppString( R.string.update_success ) );
                    progressButton.refresh();
                    // The success label is shown first, then the SDK is asked to install the file
                    // named in obj, using the application object as context.
                    BDAutoUpdateSDK.cpUpdateInstall( app, filename );
                    break;
                case 4:
                    progressButton.setProgress( 0 );
                    progressButton.setText( getAppString( R.string.update_fail ) );
                    progressButton.refresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets the instance callbacks below post a what code and a payload to progressHandler instead of
     * touching the button directly.
     */
    private void sendMessage( int type, Object obj ) {
        // obtainMessage takes a Message from the shared pool instead of allocating a new one.
        Message msg = progressHandler.obtainMessage();
        msg.what = type;
        msg.obj = obj;
        progressHandler.sendMessage( msg );
    }

    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.about);
        app = MyApplication.getInstance();
        updateReceiver = new UpdateReceiver();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while the screen is in front and paired with the unregister in onStop, so
        // update broadcasts are handled only between those two calls.
        BroadcastHelper.register( this, updateReceiver, "BROAD_LOCAL_APK", "BROAD_NEW_APK",
                "BROAD_NEWEST", "BROAD_START", "BROAD_PERCENT",
                "BROAD_COMPLETE","BROAD_FAILED","BROAD_STOP");
        // Reloaded on every resume, so a path saved on an earlier visit is seen by
        // onProgressButtonClick.
        apkPath = AppPreferences.getInstance(app).getApkPath();
        Log.e("AbountActivity", "onResume : " + apkPath);
    }

    @Override
    protected void onStop() {
        Log.e("AbountActivity", "onStop : " + apkPath);
        BroadcastHelper.unregister( this, updateReceiver );
        // Only a non-empty path is written, so leaving the screen without a download keeps the
        // stored path.
        if (!StringUtils.isEmpty(apkPath)){
            AppPreferences.getInstance(app).setApkPath(apkPath);
        }
        super.onStop();
    }

    /**
     * Static so progressHandler can use it. app stays null until onCreate has run.
     */
    private static String getAppString( int resid ) { return app.getResources().getString(resid); };

    private void initViews() {
        ((ImageView)findViewById( R.id.btnLeft )).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                finish();
            }
        } );
        ((TextView)findViewById( R.id.tvTitle )).setText( getString( R.string.about_title ) );
        ((TextView)findViewById( R.id.tv_about_versioncode )).setText( AppManager.INSTANCE.getVersionName() );

        progressButton = ( ProgressButton ) findViewById(R.id.progressButton);
        progressButton.setOnProgressButtonClickListener( this );
    }

    /**
     * onUpdate starts the download and leaves checkingUpdate set, so taps are refused until a
     * download callback clears it; onCancel clears it at once.
     */
    UpdateDialogListener dialogCallback = new UpdateDialogListener() {
        @Override public void onUpdate( Dialog dialog, AppUpdateInfo updateInfo ) {
            BDAutoUpdateSDK.cpUpdateDownload( AboutActivity.this, updateInfo, new UpdateDownloadCallback(AboutActivity.this) );
            dialog.cancel();

        }
        @Override public void onCancel( Dialog dialog ) {
            MyApplication.checkingUpdate = false;
            dialog.cancel();
        }
    };

    @Override public void onProgressButtonClick() {
        // checkingUpdate blocks a second check while one is running. onNewest,
        // onDownloadSuccess, onUpdateFailed, installApk and the dialog's onCancel clear it.
        if (!MyApplication.checkingUpdate) {
            // With a saved APK, its version code decides: saved 12 against running 11 installs
            // directly, while 11 against 11 falls through to a fresh check.
            if (!StringUtils.isEmpty(apkPath)) {
                int apkLocCode = DeviceUtils.getApkVersionCode(app, apkPath);
                int apkCode = AppManager.INSTANCE.getVersionCode();
                Log.e("DownloadCallback","apkLocCode:"+apkLocCode+"|apkCode:"+apkCode);
                if (apkLocCode > apkCode) {
                    //apk文件存在且为新版本
                    BDAutoUpdateSDK.cpUpdateInstall( app, apkPath );
                } else {
                    // Set before the check starts, so a tap during the check reaches the toast
                    // branch.
                    MyApplication.checkingUpdate = true;
                    BDAutoUpdateSDK.cpUpdateCheck(this, new UpdateCheckCallback(this));
                }
            } else {
                MyApplication.checkingUpdate = true;
                BDAutoUpdateSDK.cpUpdateCheck(this, new UpdateCheckCallback(this));
            }
        }else{
           AppManager.INSTANCE.showToast("检测更新中");
        }
    }

    public void showUpdateDialog( AppUpdateInfo updateInfo ) {
        // The dialog reports the user's choice back through dialogCallback.
        AppManager.INSTANCE.showUpdateDialog(
                this,
                R.string.update_update,
                updateInfo,
                dialogCallback,
                R.string.cancel,
                R.string.update_download
        );
    }

    public void onDownloadProgress(Object percent) {
        Log.e("AbountActivity","updateInfo : "+percent);
        // Relayed as what 1; progressHandler does the button update.
        sendMessage(1, percent);
    }

    public void installApk( String apkPath ) {
        MyApplication.checkingUpdate = false;
        // The parameter shadows the static apkPath, which this call leaves unchanged.
        BDAutoUpdateSDK.cpUpdateInstall( getApplicationContext(), apkPath );
    }

    public void onNewest(){
        MyApplication.checkingUpdate = false;
        // what 0 resets the progress to 0 and shows the up-to-date label.
        sendMessage(0, null);
    }

    public void onDownloadSuccess(String apkfile){
        MyApplication.checkingUpdate = false;
        // Kept in the static field so onStop persists it, and a later click can install it without
        // downloading again if its version code is higher.
        apkPath = apkfile;
        sendMessage(3, apkfile);
    }

    public void onUpdateFailed(){
        MyApplication.checkingUpdate = false;
        // what 4 resets the progress and shows the failure label.
        sendMessage(4, null);
    }

}
