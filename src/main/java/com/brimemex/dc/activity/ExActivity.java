/*
 * Base activity for the app's screens that links each one to AppManager and to services shared
 * across the app. onCreate rebuilds the shared MyApplication.dataStore from saved preferences when
 * it is missing. onResume registers the activity and starts location updates if the app is in
 * front. onStop treats a dark screen or another app on top as going to the background, and then
 * drops Bluetooth and location. Subclasses call showReturnCarSuccess after a car is returned, and
 * dialogListener opens the stored page when the user confirms.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.core.BluetoothUtil;
import com.brimemex.dc.core.LocationHelper;
import com.brimemex.dc.dialog.DialogConfirmListener;
import com.brimemex.dc.model.WalletInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExActivity extends Activity {
    public Handler handler;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Empty until showReturnCarSuccess sets it; dialogListener passes it on as the web_url extra.
     */
    private String webUrl = "";

    private void onAppBackground() {
        BluetoothUtil.getInstance(this).disconnect();
        // When the app goes to the background, the bike info screen is closed outright rather than
        // left in the back stack.
        if (this instanceof BikeInfoActivity) {
            this.finish();
        }
        LocationHelper.getInstance().stopLocation();

    }

    private boolean isAppOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the foreground task; the result is true when that task's top activity
        // belongs to this app's package, and false if the list is empty.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.size() > 0) {
            String topActivity = list.get(0).topActivity.getPackageName();
            return "com.brimemex.dc".equals(topActivity);
        }
        return false;
    }
    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
    /**
     * 归还车辆操作成功后的提示
     */
    public void showReturnCarSuccess(String title, String content,String url) {
        webUrl = url; // the evaluation page that dialogListener opens
    	AppManager.INSTANCE.showAutoDismissTip(null,getString(R.string.returncarsuccess),url)   ;
    }
    /**
     * Confirm opens the web activity on the evaluation page and then closes the dialog; cancel
     * only closes it.
     */
    DialogConfirmListener dialogListener = new DialogConfirmListener() {
		
		@Override
		public void onCancel(Dialog dlg) {
			dlg.cancel();
		}
		
		@Override
		public void onConfirm(Dialog dlg) {
			Bundle bundle = new Bundle();
            bundle.putString("web_url", webUrl);
            bundle.putString("title",getString(R.string.carevaluation));
            AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_WEB,
            		bundle);
            dlg.cancel();
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static dataStore can be null after the process restarts, so it is rebuilt from the
        // saved phone, a 0.00 balance and the saved token as the session cookie.
        if (MyApplication.dataStore == null || MyApplication.dataStore.getPhone() == null) {
        	Log.e("ExLog5","@*@*@*@*:::重置数据");
        	AppPreferences preferences = AppPreferences.getInstance(this);
			MyApplication.dataStore = new WalletInfo();
        	MyApplication.dataStore.setPhone(preferences.getPhone());
        	MyApplication.dataStore.setBalance("0.00");
        	MyApplication.sessionCookie = preferences.getToken();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 处理handler的销毁
        if (handler != null) {
            handler = null;
        }
        AppManager.INSTANCE.unregisterActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // When AppManager reports that it handled the exit, the key is consumed so the
            // activity does not also finish by default.
            if (AppManager.INSTANCE.exitIfRootOrHome()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Registers on every resume, paired with the unregister in onDestroy.
        AppManager.INSTANCE.registerActivity(this);
        if (isAppOnTop()) {
            LocationHelper.getInstance().startLocation();
        }
        
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Either condition counts as leaving the app; moving between the app's own screens keeps
        // it on top, so this path is skipped.
        if (!isScreenOn()) {
        	 Log.i("ExLog", "------onStop().isPower");
            onAppBackground();
        } else if (!isAppOnTop()) {
        	 Log.i("ExLog", "------onStop().isTop");
            onAppBackground();
        }

    }
}
