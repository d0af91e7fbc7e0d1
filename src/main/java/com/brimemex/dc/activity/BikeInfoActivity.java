/*
 * Runs one bike rental: it shows a web page about the bike in a WebView, asks the server for rent
 * keys, and then lets the OK button have BluetoothUtil unlock the bike with those keys. Public
 * callbacks such as rentBike, connectBluetooth, onUnlockResult and the onBluetooth methods report
 * progress. They update the shared state field, and the OK button reads that field to choose
 * between re-querying, unlocking or refusing. Failures close the screen through handler message
 * 100 or finishWithResult. A timer started in onCreate sends message 100 unless rentBike cancels
 * it in time. Trade records are uploaded in the background by SyncTradeTask, with up to three
 * tries per record.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.TradeKeyInfo;
import com.brimemex.dc.core.LocationHelper;
import com.brimemex.dc.core.BluetoothUtil;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.dialog.DialogConfirmListener;
import com.brimemex.dc.dialog.DialogItemListener;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.task.BaseAsyncTask;
import com.brimemex.dc.widget.BroadcastHelper;
import com.brimemex.dc.receiver.CMD_Reveiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields hold the intent extras read in onCreate and the progress shared between the main
 * thread, the timer thread and the two tasks.
 */
public class BikeInfoActivity extends ExActivity implements View.OnClickListener {

    private WebView webView;
    private RelativeLayout webLayout;
    /**
     * Read from the extra key "soure_act", spelled that way; it stays -1 when the extra is absent.
     */
    private int sourceAct = -1;
    private String webUrl = "";
    private String title = "";
    /**
     * Rental progress that the OK button reads. -1 means there is nothing to act on. 1 means the
     * rent query failed, so a click queries again. 2 means keys were received and 3 means the
     * unlock failed; in both cases a click unlocks. 4 means unlocked, which also keeps onDestroy
     * from disconnecting Bluetooth.
     */
    private int state = -1;
    private Button okButton;
    protected BluetoothUtil bluetoothUtil;
    private TradeKeyInfo rentInfo;
    private CMD_Reveiver cmdReceiver;
    /**
     * rentBike and openWebUrl append a MAC or bike number to this prefix to build the page loaded
     * in the WebView.
     */
    private String baseUrl =
            "http://app.bikes.example/brimemex/jsp/beforeRentBike.jsp?bikeNo=";
    /**
     * Set by the first progress callback of any load. rentBike loads the page only while this is
     * false, so a page already started by openWebUrl is not loaded again.
     */
    private boolean webOpened = false;
    /**
     * Set by finishWithResult before finish(). A rent response that arrives late checks it, so
     * startRent is not started for a closing screen.
     */
    public boolean finished = false;
    /**
     * Created by startTimeout and cancelled by rentBike, by the timer task itself, or by
     * onDestroy. timeoutStart is the time the task measures elapsed time against.
     */
    private Timer timeoutTimer;
    private long timeoutStart = 0;
    /**
     * Decides what rentErrorListener does on confirm: 2 closes this screen, 3 opens the recharge
     * page through startActivityAt(AppManager.ACTIVITY_IDX_WEB, ...) and then closes, and any other value only dismisses the
     * dialog.
     */
    private int dialogAction = 0;
    /**
     * Every error dialog of handleRentResult shares this listener. onCancel only closes the
     * dialog, whatever dialogAction holds.
     */
    DialogConfirmListener rentErrorListener = new DialogConfirmListener() {
        @Override
        public void onCancel(Dialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onConfirm(Dialog dialog) {
            if (dialogAction == 2) {
                finish();
            } else if (dialogAction == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "http://bikes.example/brimemex/jsp/account-recharge.jsp");
                bundle.putString("title", getString(R.string.recharge_title));
                AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_WEB, bundle);
                finish();
            }
            // Runs after finish() as well, so the dialog is closed in all three cases.
            dialog.cancel();
        }
    };
    /**
     * mac and keySource come from the intent extras first and are replaced by rentBike. The OK
     * button reuses them when it queries again.
     */
    private String mac;
    private String keySource;
    /**
     * Time of the last accepted OK click, used for the one-second click filter in onClick.
     */
    private long lastClickTime = 0;
    private LinearLayout waitLayout;

    /**
     * 初始化控件
     *
     */
    private void initViews() {
        ImageView leftIcon = (ImageView) findViewById(R.id.btnLeft);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(this);

        TextView t = (TextView) findViewById(R.id.tvTitle);
        t.setText(title);

        t = (TextView) findViewById(R.id.btnCancel);
        t.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(this);
        // OK stays disabled until a successful rent query enables it in handleRentResult.
        okButton.setEnabled(false);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_bar_alpha);
        progressBar.setMax(100);
        waitLayout = (LinearLayout) findViewById(R.id.layWait);
        webLayout = (RelativeLayout) findViewById(R.id.lay_web);
        webView = (WebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        // Shows load progress in the bar. Any value below 100 makes the bar visible again, so each
        // new load shows it. At 100 the bar fades with progress_bar_alpha and is hidden.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.i("BikeInfoActivity", "$$$$$$$web open:" + progress);
                // Any progress report, even 0, counts as the page having opened.
                webOpened = true;
                if (progress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setProgress(100);
                    progressBar.startAnimation(animation);
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        // Loads every followed link inside this WebView instead of handing it to another app.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        // Resets progress, so OK refuses to act until a rent query succeeds.
        state = -1;
    }

    /**
     * Depends on bluetoothUtil having been assigned; onCreate assigns it, and the listener assigns
     * it just before calling this.
     */
    private void releaseBluetooth() {
        bluetoothUtil.release();
    }

    private void initHandler() {
        // Message 100 is the single failure exit. It is sent by the timeout timer thread,
        // onBluetoothDisconnected and rentBike, and handled on the main thread because the Handler is
        // created in onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 100:
                            AppManager.INSTANCE.showToast("蓝牙连接失败");
                            finishWithResult();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Closing goes through message 100, so the screen finishes on the main thread whichever thread
     * calls this. Resetting state first blocks the OK button in the meantime.
     */
    public void onBluetoothDisconnected() {
        state = -1;
        Message msg = new Message();
        msg.what = 100;
        handler.sendMessage(msg);
    }

    /**
     * A result of 0 means unlocked: orderType becomes 1 and RESULT_OK is returned with an empty
     * "result" string. Any other value keeps the screen open behind a dialog. Confirming that
     * dialog returns RESULT_CANCELED with result "-1".
     */
    public void onUnlockResult(int result) {
        waitLayout.setVisibility(View.GONE);
        if (result == 0) {
            AppManager.INSTANCE.showToast("自行车开锁成功");
            state = 4;
            MyApplication.orderType = 1;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", "");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finishWithResult();
        } else {
            AppManager.INSTANCE.showAlertDialog(this, null, "自行车开锁失败，请重试", new DialogConfirmListener() {

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.cancel();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "-1");
                    intent.putExtras(bundle);
                    setResult(RESULT_CANCELED, intent);
                    finishWithResult();
                }
            }, R.string.confirm);
            // Set after the dialog is shown. If the dialog is cancelled instead of confirmed, the
            // screen stays open and OK retries the unlock.
            state = 3;
        }
    }

    /**
     * Only loads the bike page; it leaves state and the timeout alone.
     */
    public void openWebUrl(String bikeNo) {
        Log.e("BikeInfoActivity", "---#$#$#$$#$ doCMD41");
        webView.loadUrl(baseUrl + bikeNo);
    }

    /**
     * A null or empty keySource is treated like a lost connection and ends the screen through
     * message 100. Otherwise the method stops the timeout, stores the pair for retries, and loads
     * the page by MAC unless a load has already begun. It then starts QueryRentTask on the thread
     * pool, and the answer reaches handleRentResult.
     */
    public void rentBike(String mac, String keySource) {
        Log.e("BikeInfoActivity", "---#$#$#$$#$ doCMD41");
        if (keySource == null || keySource.length() == 0) {
            state = -1;
            Message msg = new Message();
            msg.what = 100;
            handler.sendMessage(msg);
        } else {
            waitLayout.setVisibility(View.GONE);
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            AppManager.INSTANCE.dismissTipDialog();
            this.mac = mac;
            this.keySource = keySource;
            if (!webOpened) {
                webView.loadUrl(baseUrl + mac);
            }
            new QueryRentTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{mac, keySource});
        }
    }

    /**
     * Each call starts its own SyncTradeTask on the thread pool, so several uploads can run at the
     * same time.
     */
    public void uploadTrades(String phone, String bikeTradeNo, String timestamp, String transType,
                             String mackey, String index,
                             String cap, String vol) {
        Log.e("BikeInfoActivity", "46@%@%@%上传交易记录");
        // Order matters. syncTrades reads index 0 as phone, 1 as recordCode, and the rest as timestamp
        // through vol.
        new SyncTradeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{phone, bikeTradeNo, timestamp, transType, mackey, index, cap,
                        vol});
    }

    public void onBikeFound() {

    }

    /**
     * Lists the found device names for the user to choose from. The chosen index reaches
     * bluetoothListener, and state stays -1 until a rent query succeeds.
     */
    public void connectBluetooth(String[] deviceNames) {
        AppManager.INSTANCE.dismissTipDialog();
        state = -1;

        AppManager.INSTANCE.showCarListDialog(this, deviceNames, bluetoothListener);
    }

    /**
     * Both callbacks fetch the BluetoothUtil instance when the field is null and then only release
     * it. A connect to the chosen item happens only when the field was already set.
     */
    DialogItemListener bluetoothListener = new DialogItemListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            if (dialog != null) {
                dialog.cancel();
            }
            if (bluetoothUtil == null) {
                bluetoothUtil = BluetoothUtil.getInstance(BikeInfoActivity.this);
                releaseBluetooth();
            } else {
                bluetoothUtil.release();
            }
        }

        @Override
        public void onItemSelected(Dialog dialog, int item) {
            if (bluetoothUtil == null) {
                bluetoothUtil = BluetoothUtil.getInstance(BikeInfoActivity.this);
                releaseBluetooth();
            } else {
                bluetoothUtil.connect(item);
            }
            dialog.cancel();
        }
    };

    /**
     * Closes without calling setResult, so the caller gets whatever result was set earlier, or the
     * platform default RESULT_CANCELED with no data.
     */
    public void onBluetoothTimeout() {
        Log.e("BikeInfoActivity", "doCMD43");
        AppManager.INSTANCE.showToast("蓝牙自动断开");
        finishWithResult();
    }

    /**
     * Same as onBluetoothTimeout: it shows a toast and closes without setting a result.
     */
    public void onBluetoothError() {
        Log.e("BikeInfoActivity", "doCMD44");
        AppManager.INSTANCE.showToast("蓝牙异常");
        finishWithResult();
    }

    public void onUnauthorized() {
        // Acts only while MyApplication.gpsEnabled is false; otherwise the call does nothing.
        if (!MyApplication.gpsEnabled) {
            // When it acts, the caller receives RESULT_CANCELED with result "-2".
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", "-2");
            intent.putExtras(bundle);
            setResult(Activity.RESULT_CANCELED, intent);
            finishWithResult();
        }
    }

    /**
     * Sets no result itself; callers that need one call setResult first. The finished flag stops a
     * pending rent response from calling startRent.
     */
    public void finishWithResult() {
        finished = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
            case R.id.btnLeft:
                finishWithResult();
                break;
            case R.id.btnOK: {
                long now = System.currentTimeMillis();
                // ignore clicks less than a second apart
                if (now - lastClickTime >= 1000) {
                    lastClickTime = now;
                    // -1: nothing to act on yet. The user is told to press the rent button on the
                    // bike, and the Bluetooth link is released.
                    if (state == -1) {
                        AppManager.INSTANCE.showAlertDialog(this, null, "租车失败，请按自行车上的租车按钮",
                                null, R.string.confirm);
                        releaseBluetooth();
                    } else if (state < 2) {
                        new QueryRentTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{mac, keySource});
                    } else if (state < 4) {
                        if (bluetoothUtil == null) {
                            AppManager.INSTANCE.showToast("myBluetoothUtil is null");
                        } else if (AppManager.INSTANCE.isNetworkAvailable(this)) {
                            bluetoothUtil.unlock(rentInfo.getKeys(), rentInfo.getTradeId(),
                                    rentInfo.getEncryptionKey(), rentInfo.getServerTime());
                        } else {
                            AppManager.INSTANCE.showAlertDialog(this, null, "网络连接失败", null,
                                    R.string.confirm);
                        }
                    } else {
                        AppManager.INSTANCE.showToast("isDo:" + state);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bikeinfo);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("web_url")) {
                webUrl = bundle.getString("web_url");
            }
            if (bundle.containsKey("soure_act")) {
                sourceAct = bundle.getInt("soure_act");
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("rent")) {
                rentInfo = (TradeKeyInfo) bundle.getSerializable("rent");
            }
            if (bundle.containsKey("MAC")) {
                mac = bundle.getString("MAC");
            }
            if (bundle.containsKey("keySource")) {
                keySource = bundle.getString("keySource");
            }
        }

        initHandler();

        initViews();

        bluetoothUtil = BluetoothUtil.getInstance(this);

        // Starts the roughly six-second limit for rentBike to arrive.
        startTimeout();
    }

    @Override
    protected void onDestroy() {
        Log.e("BikeInfoActivity", "onDestroy do:" + state);
        // Undoes the registration made in onResume.
        BroadcastHelper.unregister(this, cmdReceiver);

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // An unlocked bike (state 4) keeps its Bluetooth link; every other state disconnects it.
        if (state != 4) {
            bluetoothUtil.disconnect();
        }
        if (webView != null) {
            // The WebView is detached from its layout before destroy(), and the field is set to
            // null afterwards.
            webLayout.removeView(webView);
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing while a timer exists. The task first runs 5000 ms after start and then every
     * 200 ms, and fires only once elapsed time exceeds 6000 ms. For example, checks at 5.0, 5.2
     * and up to 6.0 s pass (the test is strict), and the one near 6.2 s fires.
     */
    public void startTimeout() {
        if (timeoutTimer == null) {
            Log.e("BikeInfoActivity", "---#$#$#$$#$ bigen timeout");
            timeoutStart = System.currentTimeMillis();
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e("BikeInfoActivity", "timeout : " +
                            (System.currentTimeMillis() - timeoutStart));
                    if (System.currentTimeMillis() - timeoutStart > 6 * 1000) {
                        Log.e("BikeInfoActivity", "---#$#$#$$#$ timeout");
                        // The timer cancels itself from its own thread, so message 100 is posted
                        // only once.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                }
            }, 5000, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps later resumes from registering the receiver again; it is
        // unregistered only in onDestroy.
        if (cmdReceiver == null) {
            cmdReceiver = new CMD_Reveiver();
            BroadcastHelper.register(this, cmdReceiver, "com.brimemex.dc.action.CMD");
        }
    }

    /**
     * Fetches rent keys through ApiService.rent in doInBackground. onResult hands the response to
     * handleRentResult.
     */
    private class QueryRentTask extends BaseAsyncTask {

        public QueryRentTask(Activity act) {
            super(act);
        }

        @Override
        public void onResult(Object result) {
            handleRentResult((ApiResponse) result);
        }

        public ApiResponse queryRent(String... params) {
            // params[0] is the MAC and params[1] the key source, in the order rentBike and onClick
            // pass them.
            return ApiService.rent(params[0], params[1]);
        }

        /**
         * Error code 0 stores the returned TradeKeyInfo, sets state 2 and enables OK. Any other
         * code shows a dialog, and state becomes 1 so OK queries again. Codes -2 and -5 set
         * dialogAction 3, so confirming opens the recharge page and then closes. Every other code
         * sets 2, so confirming only closes the screen.
         */
        public void handleRentResult(ApiResponse response) {
            if (response.getErrorCode() == 0) {
                rentInfo = (TradeKeyInfo) response.getData();
                state = 2;
                dialogAction = 1;
                // Skipped once finishWithResult has run, so the Bluetooth rent step is not started
                // for a closing screen.
                if (!finished) {
                    bluetoothUtil.startRent();
                }
                okButton.setEnabled(true);
                okButton.setOnClickListener(BikeInfoActivity.this);
            } else {
                if (response.getErrorCode() == -1) {// 用户没有账户信息
                    dialogAction = 2;
                    AppManager.INSTANCE.showAlertDialog(BikeInfoActivity.this, null, "租车失败，没有账户信息",
                            rentErrorListener, R.string.confirm);
                } else if (response.getErrorCode() == -2) {// 用户余额不足
                    dialogAction = 3;
                    AppManager.INSTANCE.showAlertDialog(BikeInfoActivity.this, null, "余额不足",
                            rentErrorListener, R.string.confirm);
                } else if (response.getErrorCode() == -3) {// 自行车不存在
                    dialogAction = 2;
                    AppManager.INSTANCE
                            .showAlertDialog(BikeInfoActivity.this, null, "租车失败，自行车不存在",
                                    rentErrorListener,
                                    R.string.confirm);
                } else if (response.getErrorCode() == -4) {// 自行车故障或不可租
                    dialogAction = 2;
                    AppManager.INSTANCE
                            .showAlertDialog(BikeInfoActivity.this, null, "租车失败，自行车故障或不可租",
                                    rentErrorListener,
                                    R.string.confirm);
                } else if (response.getErrorCode() == -5) {// 用户押金不足
                    dialogAction = 3;
                    AppManager.INSTANCE
                            .showAlertDialog(BikeInfoActivity.this, null, "用户押金不足",
                                    rentErrorListener, R.string.confirm);
                } else {// 其他错误
                    dialogAction = 2;
                    AppManager.INSTANCE
                            .showAlertDialog(BikeInfoActivity.this, null, "获取数据失败",
                                    rentErrorListener, R.string.confirm);
                }
                // Applies to every error branch, after its dialog is shown.
                state = 1;
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return queryRent((String[]) params);
        }

    }

    /**
     * Uploads one trade record tagged with the last known location. When the server accepts it,
     * the record is marked as uploaded on the BluetoothUtil instance.
     */
    private class SyncTradeTask extends BaseAsyncTask {

        public SyncTradeTask(Activity act) {
            super(act);
        }

        public Void syncTrades(String... params) {
            String timestamp = null;
            String transType = null;
            String mackey = null;
            String index = null;
            String cap = null;
            String vol = null;
            String phone = null;
            String recordCode = null;
            // Exactly eight values are required. Any other count leaves recordCode null, the loop is
            // skipped and nothing is uploaded.
            if (params != null && params.length == 8) {
                phone = params[0];
                recordCode = params[1];
                timestamp = params[2];
                transType = params[3];
                mackey = params[4];
                index = params[5];
                cap = params[6];
                vol = params[7];
            }
            // Each call counts its own attempts: at most 3, with no delay between them.
            int retryCount = 0;
            while (recordCode != null && recordCode.length() != 0) {
                if (retryCount == 3) {
                    break;
                }
                // recordCode needs at least 8 characters. The first 8 are kept as text; the rest is
                // parsed as hex into bytes and decoded with the platform default charset.
                String tradeNoPrefix = recordCode.substring(0, 8);
                byte[] tradeNoBytes = AppManager.INSTANCE.parseHexWithSeparators(recordCode.substring(8, recordCode.length()));
                String bikeTradeNo = tradeNoPrefix + new String(tradeNoBytes);
                // Coordinates stay the text "0" when no location has been recorded.
                String latitude = "0";
                String longitude = "0";
                if (LocationHelper.lastLocationData != null) {
                    latitude = LocationHelper.lastLocationData.latitude + "";
                    longitude = LocationHelper.lastLocationData.longitude + "";
                }
                ApiResponse response =
                        ApiService.bikeTradeRecord(phone, bikeTradeNo, timestamp, transType, mackey,
                                index, cap, vol,
                                latitude, longitude);
                // On success the record is marked by its raw recordCode, not by the rebuilt trade
                // number, and the method returns at once. After three failed responses the loop
                // ends and nothing is marked.
                if (response.getErrorCode() == 0) {
                    BluetoothUtil.getInstance(BikeInfoActivity.this).markUploaded(recordCode);
                    recordCode = null;
                    return null;
                } else {
                    retryCount++;
                }
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast needs a String array at runtime, which uploadTrades supplies.
            return syncTrades((String[]) params);
        }
    }

}
