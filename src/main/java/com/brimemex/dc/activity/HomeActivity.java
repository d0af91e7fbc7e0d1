/*
 * Drives the home screen: a side menu showing wallet figures, an image banner that advances by
 * itself, and a ride panel whose elapsed time comes from a Timer and is drawn through the main
 * Handler. On resume it checks Bluetooth, fetches the server's rent status unless an upload is in
 * flight, and registers three broadcast receivers. Rent-status and upload results write ride state
 * into MyApplication statics (bikeType, bikeCode, orderType, startTime, lastTradeTime), and
 * updateRentView reads them to show either the ride panel or the rent button. Record callbacks
 * start RecordUploadTask, which tries the upload up to three times and then refreshes or restarts
 * the Bluetooth uploader. Update checks, download progress and installation run through the update
 * SDK callbacks, and onDestroy releases timers and views and writes the ride state back to the
 * stored account.
 */
package com.brimemex.dc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.core.BluetoothUtil;
import com.brimemex.dc.core.ClientIdHolder;
import com.brimemex.dc.core.DeviceUtils;
import com.brimemex.dc.core.LocationHelper;
import com.brimemex.dc.core.StringUtils;
import com.brimemex.dc.db.AccountDao;
import com.brimemex.dc.db.AccountDaoImpl;
import com.brimemex.dc.db.model.AccountInfo;
import com.brimemex.dc.dialog.DialogConfirmListener;
import com.brimemex.dc.dialog.DialogItemListener;
import com.brimemex.dc.dialog.UpdateDialogCallback;
import com.brimemex.dc.model.ApiResponse;
import com.brimemex.dc.model.PicItem;
import com.brimemex.dc.model.RideStatus;
import com.brimemex.dc.model.WalletInfo;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.receiver.CMD_Reveiver;
import com.brimemex.dc.receiver.HomeReceiver;
import com.brimemex.dc.receiver.RegistReveiver;
import com.brimemex.dc.receiver.UpdateReceiver;
import com.brimemex.dc.service.ReLoginService;
import com.brimemex.dc.update.UpdateCheckCallback;
import com.brimemex.dc.update.UpdateDownloadCallback;
import com.brimemex.dc.widget.BroadcastHelper;
import com.brimemex.dc.widget.LoadingTask;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.squareup.picasso.Picasso;
import com.igexin.sdk.PushManager;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends ExActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and passed as the context when an already-downloaded package is installed.
	 */
	private static MyApplication app;
	/**
	 * Written by onDownloadComplete, read by onUpdate to decide between installing and
	 * downloading, and persisted by onDestroy when non-empty.
	 */
	private static String apkPath = "";

	private AppPreferences settings;

	private SlidingMenu slidingMenu;

	private TextView nameText;
	private TextView couponsText;
	private TextView depositText;
	private TextView priceText;

	private BannerAdapter bannerAdapter;
	private ViewPager bannerPager;
	private TextView bannerText;
	private LinearLayout dotContainer;
	private ImageView dotView;

	private ArrayList<ImageView> bannerViews;
	private ArrayList<String> bannerTexts;
	/**
	 * Sized by onBannersLoaded to match bannerViews. Index i is the dot for banner page i.
	 */
	private ImageView[] dots;

	protected BluetoothUtil bluetoothUtil;

	/**
	 * Non-null only while the ride panel is counting. startRentTimer treats a null timer as a
	 * first start.
	 */
	private Timer rentTimer;

	private LinearLayout rentButtonLayout;
	private RelativeLayout rentInfoLayout;

	private TextView bikeNoText;
	private TextView hourValueText;
	private TextView hourUnitText;
	private TextView minuteValueText;
	private TextView minuteUnitText;

	/**
	 * Polls the token update. It is cancelled and nulled either by its own task or by
	 * onTokenUpdated.
	 */
	private Timer retryTimer;
	/**
	 * Set only by onTokenUpdated after a successful response. Once true, the next poll tick stops
	 * the timer.
	 */
	private boolean tokenUpdated = false;

	private HomeReceiver homeReceiver;
	private RegistReveiver registReceiver;
	private CMD_Reveiver cmdReceiver;
	/**
	 * 0 when Bluetooth LE is usable, -1 when unsupported, -2 when switched off. Uploader restarts
	 * after rent status and upload results happen only at 0.
	 */
	private int bleStatus = 0;

	/**
	 * Set when the bike info screen is launched, and cleared on every onResume.
	 */
	public boolean pendingLaunch = false;
	private LinearLayout infoLayout;
	private Intent reLoginIntent;

	/**
	 * Counts token update requests sent by startTokenUpdate's timer.
	 */
	int retryCount = 0;

	// 升级
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews notificationView;
	private PendingIntent contentIntent;
	private UpdateReceiver updateReceiver;

	/**
	 * Handles the three buttons of the update dialog opened by showUpdateDialog.
	 */
	UpdateDialogCallback updateListener = new UpdateDialogCallback() {

		@Override
		public void onCancel(Dialog dialog) {
			dialog.cancel();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onNever(Dialog dialog, AppUpdateInfo info) {
			int apkCode = info.getAppVersionCode();
			Log.e("HomeActivity", "onNever:" + apkCode);
			settings.setSkippedVersionCode(apkCode);
			dialog.cancel();
		}

		@Override
		public void onUpdate(Dialog dialog, AppUpdateInfo info) {
			// A stored package is installed directly only if its version code beats the running
			// app's. For example, local 12 against running 11 installs; 11 against 11 downloads
			// again.
			if (!StringUtils.isEmpty(apkPath)) {
				int apkLocCode = DeviceUtils.getApkVersionCode(app, apkPath);
				int apkCode = AppManager.INSTANCE.getVersionCode();
				Log.e("DownloadCallback", "apkLocCode:" + apkLocCode + "|apkCode:" + apkCode);
				if (apkLocCode > apkCode) {
					BDAutoUpdateSDK.cpUpdateInstall(app, apkPath);
				} else {
					BDAutoUpdateSDK.cpUpdateDownload(HomeActivity.this, info, new UpdateDownloadCallback(HomeActivity.this));
				}
			} else {
				BDAutoUpdateSDK.cpUpdateDownload(HomeActivity.this, info, new UpdateDownloadCallback(HomeActivity.this));
			}
			dialog.cancel();
		}

	};

	/**
	 * True from the start of a record upload, or a successful rental, until onUploadFinished or a
	 * failed rental. While true, onResume skips the rent-status fetch.
	 */
	private boolean uploading = false;
	/**
	 * Set inside the background upload loop and cleared by onUploadFinished or resetUploadFlag.
	 * While true, record callbacks start no new upload.
	 */
	private boolean uploadBusy = false;
	/**
	 * Reset at the start of each upload and read by onUploadFinished. A value of 3 means every
	 * attempt failed.
	 */
	private int failedUploadCount = 0;

	/**
	 * Marks a rent-status fetch started after a failed upload during a ride. applyRentStatus
	 * restarts the uploader and clears it only if that fetch fails too.
	 */
	private boolean pendingReturnCheck = false;

	/**
	 * Both paths fall back to startUploader when the Bluetooth helper has been released. Otherwise
	 * a timeout restarts it, and a selection connects to the chosen list index.
	 */
	DialogItemListener refreshDialogListener = new DialogItemListener() {

		@Override
		public void onTimeout(Dialog dialog) {
			if (dialog != null)
				dialog.cancel();
			if (bluetoothUtil == null) {
				startUploader();
			} else {
				bluetoothUtil.restart();
			}
		}

		@Override
		public void onItemSelected(Dialog dialog, int idx) {
			if (bluetoothUtil == null) {
				startUploader();
			} else {
				bluetoothUtil.connect(idx);
			}
			dialog.cancel();
		}

	};

	DialogConfirmListener logoutListener = new DialogConfirmListener() {

		@Override
		public void onCancel(Dialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onConfirm(Dialog dialog) {
			new LogoutTask(HomeActivity.this, R.string.loading, R.string.load_fail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			dialog.cancel();
		}

	};

	DialogConfirmListener bluetoothListener = new DialogConfirmListener() {

		@Override
		public void onCancel(Dialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onConfirm(Dialog dialog) {
			Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			HomeActivity.this.startActivity(bluetoothIntent);
			dialog.cancel();
		}

	};

	/**
	 * Cancelling still starts the uploader. Confirming opens location settings with request code
	 * 0, which matches no case in onActivityResult.
	 */
	DialogConfirmListener gpsListener = new DialogConfirmListener() {

		@Override
		public void onCancel(Dialog dialog) {
			dialog.cancel();
			startUploader();
		}

		@Override
		public void onConfirm(Dialog dialog) {
			Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			HomeActivity.this.startActivityForResult(gpsIntent, 0);
			dialog.cancel();
		}

	};

	/**
	 * Seconds of the current ride. The rent timer thread increments it and the handler's message
	 * 101 renders it.
	 */
	private long rentSeconds = 0;

	/**
	 * Applies the server's ride status to the shared statics, restarts the uploader when Bluetooth
	 * is usable, then redraws the ride area.
	 */
	private void applyRentStatus(ApiResponse response) {
		if (response.getErrorCode() == 0) {
			RideStatus rideStatus = (RideStatus) response.getData();
			// Times are compared as strings. With stored "0005", a server value of "0007" is
			// applied and "0005" is skipped. An empty server time is always applied.
			if (rideStatus.getLastTradeTime().equals("") || rideStatus.getLastTradeTime().compareTo(MyApplication.lastTradeTime) > 0) {
				// Status 1 marks an active ride and seeds rentSeconds from usingTime, which
				// startRentTimer uses to back-date the start. Any other status is copied straight
				// into bikeType.
				if (rideStatus.getUserTradeStatus() == 1) {
					MyApplication.bikeCode = rideStatus.getBikeNo();
					MyApplication.bikeType = 1;
					String usingTime = rideStatus.getUsingTime();
					// A null usingTime counts as 0 seconds. Long.valueOf throws on any non-numeric
					// text.
					rentSeconds = Long.valueOf(usingTime != null ? usingTime : "0");
				} else {
					MyApplication.bikeCode = "";
					MyApplication.bikeType = rideStatus.getUserTradeStatus();
				}
				MyApplication.lastTradeTime = rideStatus.getLastTradeTime();
			}
			Log.e("HomeActivity", this.bleStatus + "^*^*^*^*" + MyApplication.bikeType);
			if (this.bleStatus == 0)
				startUploader();
			updateRentView();
		} else {
			AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			// After a failed fetch, the uploader restarts only for the return check that
			// onUploadFinished started during a ride.
			if (this.bleStatus == 0 && MyApplication.bikeType == 1 && pendingReturnCheck) {
				startUploader();
				pendingReturnCheck = false;
			}
		}
	}

	/**
	 * The response data is the transaction type string that uploadRecords put in. On success, "00"
	 * gives bikeType 1 and any other value gives 0. On failure, "00" copies orderType 1 or 0 into
	 * bikeType, "01" with orderType 1 gives 0, and other pairs leave bikeType unchanged.
	 */
	private void applyBikeStatus(ApiResponse response) {
		if (response.getErrorCode() == 0) {
			if (response.getData().equals("00")) {
				MyApplication.bikeType = 1;
			} else {
				MyApplication.bikeType = 0;
			}
		} else if (response.getData() != null) {
			if (response.getData().equals("00") && MyApplication.orderType == 1) {
				MyApplication.bikeType = 1;
			} else if (response.getData().equals("00") && MyApplication.orderType == 0) {
				MyApplication.bikeType = 0;
			} else if (response.getData().equals("01") && MyApplication.orderType == 1) {
				MyApplication.bikeType = 0;
			}
		}
		updateRentView();
	}

	/**
	 * UI初始化
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.app_name);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(this);
		// Rent, nearby, record and message buttons all route to onClick by view id.
		LinearLayout nearLayout = (LinearLayout) findViewById(R.id.btnNearby);
		LinearLayout recordLayout = (LinearLayout) findViewById(R.id.btnRecord);
		LinearLayout msgLayout = (LinearLayout) findViewById(R.id.btnMessage);
		rentButtonLayout = (LinearLayout) findViewById(R.id.btnRent);
		rentInfoLayout = (RelativeLayout) findViewById(R.id.rent_info);
		nearLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		rentButtonLayout.setOnClickListener(this);

		bikeNoText = (TextView) findViewById(R.id.tvBikeNo);
		hourValueText = (TextView) findViewById(R.id.tv_distancetime0);
		hourUnitText = (TextView) findViewById(R.id.tv_timeunit0);
		minuteValueText = (TextView) findViewById(R.id.tv_distancetime);
		minuteUnitText = (TextView) findViewById(R.id.tv_timeunit);

		// 侧边栏
		initSlidingMenu();
		infoLayout = (LinearLayout) findViewById(R.id.lay_info);
		infoLayout.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.tvName);
		// The side menu starts from the cached account values. BalanceTask replaces them each time
		// the menu opens.
		nameText.setText(MyApplication.dataStore.getPhone());
		priceText = (TextView) findViewById(R.id.tvPrice);
		priceText.setText(MyApplication.dataStore.getBalance());
		depositText = (TextView) findViewById(R.id.tvDeposit);
		depositText.setText(MyApplication.dataStore.getForegift());
		couponsText = (TextView) findViewById(R.id.tvCoupons);
		couponsText.setText(MyApplication.dataStore.getVoucher());

		LinearLayout tab0Layout = (LinearLayout) findViewById(R.id.btnTab0);
		LinearLayout tab1Layout = (LinearLayout) findViewById(R.id.btnTab1);
		LinearLayout tab2Layout = (LinearLayout) findViewById(R.id.btnTab2);
		LinearLayout tab3Layout = (LinearLayout) findViewById(R.id.btnTab3);
		LinearLayout tab4Layout = (LinearLayout) findViewById(R.id.btnTab4);
		LinearLayout tab5Layout = (LinearLayout) findViewById(R.id.btnTab5);
		LinearLayout tab6Layout = (LinearLayout) findViewById(R.id.btnTab6);
		LinearLayout tab7Layout = (LinearLayout) findViewById(R.id.btnTab7);
		TextView withdrawText = (TextView) findViewById(R.id.btnTX);
		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);
		tab4Layout.setOnClickListener(this);
		tab0Layout.setOnClickListener(this);
		tab5Layout.setOnClickListener(this);
		tab6Layout.setOnClickListener(this);
		tab7Layout.setOnClickListener(this);
		withdrawText.setOnClickListener(this);

		// Banner
		bannerPager = (ViewPager) findViewById(R.id.vpHomeImgs);
		// Keeps the caption and the dot highlight in step with the visible page.
		bannerPager.setOnPageChangeListener(new BannerPageListener());
		bannerText = (TextView) findViewById(R.id.tv_HomeContent);
		dotContainer = (LinearLayout) findViewById(R.id.ll_ViewGroup);
		// Created empty so the handler and adapter see size 0 until BannerLoadTask fills them.
		bannerViews = new ArrayList<ImageView>();
		bannerTexts = new ArrayList<String>();

	}

	/**
	 * Requires dots to be allocated to bannerViews.size() first. It builds one 15x15 px dot per
	 * banner and highlights only the first.
	 */
	private void addBannerDots() {
		for (int i = 0; i < bannerViews.size(); i++) {
			dotView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(7, 25, 7, 25);
			dotView.setLayoutParams(layoutParams);
			// dotView ends up pointing at the last dot, which onDestroy clears separately.
			dots[i] = dotView;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.pos_c);
			} else {
				dots[i].setBackgroundResource(R.drawable.pos);
			}
			dotContainer.addView(dots[i]);
		}
	}

	/**
	 * 初始化侧边栏
	 */
	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The menu width is 260 dp, converted to pixels for the current screen.
		slidingMenu.setBehindWidth(AppManager.INSTANCE.dpToPx(260));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, 1);
		slidingMenu.setMenu(R.layout.sidebar);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// Each opening of the menu reloads the balance, deposit and voucher figures.
				new BalanceTask(HomeActivity.this, R.string.loading, R.string.load_fail, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
			}
		});
	}

	/**
	 * 初始化Handler：轮播图切换与租车计时显示
	 */
	private void initHandler() {
		// Message 0 advances the banner and re-posts itself every 2 s. Message 101 renders
		// rentSeconds into the hour and minute fields.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 0:
						int index = bannerPager.getCurrentItem();
						if (bannerViews != null && bannerViews.size() > 0) {
							// Wraps to the first page after the last. With 3 banners, index 2 goes
							// to 0.
							if (index < (bannerViews.size() - 1)) {
								index++;
								bannerText.setText(bannerTexts.get(index));
							} else {
								index = 0;
								bannerText.setText(bannerTexts.get(index));
							}
							bannerPager.setCurrentItem(index);
							// The loop keeps itself alive only while banners exist. A touch-down
							// removes the pending message and touch-up posts a new one.
							this.sendEmptyMessageDelayed(0, 2000);
						}
						break;
					case 101:
						String hourUnit = "";
						String minuteUnit = "秒";
						String hourValue = "";
						String minuteValue = rentSeconds + "";
						// Under 60 s, the raw seconds are shown with the seconds unit. For
						// example, 125 s shows 2 with the minutes unit, and 3725 s shows 1 hour
						// and 2 minutes with the seconds dropped.
						if (rentSeconds > 59) {
							minuteUnit = "分";
							if (rentSeconds > 3599) {
								hourUnit = "小时";
								hourValue = rentSeconds / 3600 + "";
								minuteValue = rentSeconds % 3600 / 60 + "";
							} else {
								minuteValue = rentSeconds / 60 + "";
							}
						}
						hourValueText.setText(hourValue);
						hourUnitText.setText(hourUnit);
						minuteValueText.setText(minuteValue);
						minuteUnitText.setText(minuteUnit);
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * 检测蓝牙状态
	 */
	private int checkBluetooth() {
		// The LE feature check comes before the adapter check, and both give -1. A present but
		// disabled adapter gives -2.
		int status = 0;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				status = -1;
			} else if (adapter == null) {
				status = -1;
			} else if (!adapter.isEnabled()) {
				status = -2;
			}
			// An exception skips this assignment and returns the status found so far, which is 0
			// if nothing was checked.
			bleStatus = status;
		} catch (Exception ex) {
		}
		return status;
	}

	/**
	 * Restarts the existing Bluetooth helper, or obtains one after onDestroy has released it.
	 */
	private void startUploader() {
		if (bluetoothUtil != null) {
			bluetoothUtil.restart();
		} else {
			bluetoothUtil = BluetoothUtil.getInstance(this);
		}
	}

	/**
	 * 启动升级检测
	 */
	private void startUpdateCheck() {
		// The receiver must be registered before the check starts, so that results broadcast under
		// these eight actions reach it.
		BroadcastHelper.register(this, updateReceiver, "BROAD_LOCAL_APK", "BROAD_NEW_APK", "BROAD_NEWEST", "BROAD_START", "BROAD_PERCENT",
			"BROAD_COMPLETE", "BROAD_FAILED", "BROAD_STOP");
		// Loaded here so onUpdate can reuse an earlier download. apkPath is static and shared
		// by all instances.
		apkPath = settings.getApkPath();
		BDAutoUpdateSDK.cpUpdateCheck(this, new UpdateCheckCallback(this));
	}

	/**
	 * Any bikeType other than 1 hides the ride panel and stops the timer, which also zeroes
	 * startTime and rentSeconds.
	 */
	private void updateRentView() {
		if (MyApplication.bikeType == 1) {
			rentInfoLayout.setVisibility(View.VISIBLE);
			rentButtonLayout.setVisibility(View.GONE);
			bikeNoText.setText(MyApplication.bikeCode);
			startRentTimer();
		} else {
			rentInfoLayout.setVisibility(View.GONE);
			rentButtonLayout.setVisibility(View.VISIBLE);
			stopRentTimer();
		}
	}

	private void startRentTimer() {
		// The old timer is cancelled but not nulled, so a restart always takes the local-clock
		// branch below.
		if (rentTimer != null)
			rentTimer.cancel();
		if (MyApplication.startTime == 0)
			MyApplication.startTime = SystemClock.elapsedRealtime();
		// On a first start with server seconds, the start is back-dated. For example, usingTime
		// 300 at elapsedRealtime 1,000,000 ms gives startTime 700,000, and a later restart
		// computes (now - 700000) / 1000.
		if (rentSeconds > 0 && rentTimer == null) { // 首次启动使用远端数据
			MyApplication.startTime -= rentSeconds * 1000;
		} else { // 使用本地计时器
			rentSeconds = (SystemClock.elapsedRealtime() - MyApplication.startTime) / 1000;
		}
		if (rentSeconds < 0)
			rentSeconds = 0;
		// The zero delay makes the first tick fire at once. The Timer thread increments the count
		// and only the handler touches views.
		rentTimer = new Timer();
		rentTimer.schedule(new TimerTask() {
			public void run() {
				rentSeconds++;
				Message msg = new Message();
				msg.what = 101;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	/**
	 * Zeroing startTime makes the next startRentTimer take a fresh clock reading.
	 */
	private void stopRentTimer() {
		if (rentTimer != null) {
			rentTimer.cancel();
			rentTimer = null;
		}
		MyApplication.startTime = 0L;
		rentSeconds = 0;
	}

	/**
	 * Shows the rent button and restarts the uploader without touching bikeType or the timer.
	 * onResume calls it when debugMode is set.
	 */
	public void resetRentView() {
		rentInfoLayout.setVisibility(View.GONE);
		rentButtonLayout.setVisibility(View.VISIBLE);
		startUploader();
	}

	public void onStatusChanged(int code) {
		// Do nothing
	}

	public void showUpdateDialog(AppUpdateInfo info) {
		int versionCode = settings.getSkippedVersionCode();
		Log.e("HomeActivity", "newApk:" + versionCode + "|apkCode;" + info.getAppVersionCode());
		// A stored version code equal to the offered one suppresses the dialog. onNever
		// stores it, and -1 always shows the dialog.
		if (versionCode == -1 || versionCode != info.getAppVersionCode()) {
			// The cancel, never and download buttons map to updateListener's onCancel, onNever and
			// onUpdate.
			AppManager.INSTANCE.showUpdateDialogWithNever(this, R.string.update_update, info, updateListener, R.string.cancel, R.string.update_never,
				R.string.update_download);
		}
	}

	/**
	 * 更新进度显示
	 */
	public void showDownloadProgress(Integer percent) {
		// The progress bar's maximum is 100, so percent is expected in 0..100. Reposting under the
		// same id replaces the existing notification rather than adding one.
		notificationView.setTextViewText(R.id.notification_percent, percent + "%");
		notificationView.setProgressBar(R.id.notification_progress, 100, percent, false);
		notification.contentView = notificationView;
		notification.contentIntent = contentIntent;
		notification.tickerText = "下载中";
		notificationManager.notify(R.id.notification_icon, notification);
	}

	public void installApk(String apkPath) {
		BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
	}

	/**
	 * Entry point for a record read from the bike. refreshType 1 makes onUploadFinished refresh
	 * the Bluetooth helper after success.
	 */
	public void onRecordCommand(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index,
		String cap, String vol) {
		Log.e("HomeActivity", "doCMD46");
		MyApplication.refreshType = 1;
		if (!uploadBusy) {
			Log.e("HomeActivity", "46@%@%@%上传交易记录 bType:" + MyApplication.bikeType);
			uploading = true;
			// During a ride, the upload shows the returning-bike loading text. Otherwise it runs
			// without a loading view.
			if (MyApplication.bikeType == 1) {
				// The eight strings must stay in this order: uploadRecords reads them by index and
				// ignores any other count.
				new RecordUploadTask(HomeActivity.this, R.string.bike_returning, R.string.load_fail)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { phone, bikeTradeNo, timestamp, transType, mackey,
						index, cap, vol });
			} else {
				new RecordUploadTask(HomeActivity.this, false, R.string.load_fail, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { phone, bikeTradeNo, timestamp, transType, mackey, index, cap, vol });
			}
		}
	}

	public void onCommandPayload(String[] deviceNames) {
		// Do nothing
	}

	public void startTokenUpdate() {
		// Polls every 15 s starting immediately, and stops after success (tokenUpdated) or after three
		// requests. retryCount is never reset, so a later call makes no new requests once three
		// have been sent.
		retryTimer = new Timer();
		retryTimer.schedule(new TimerTask() {
			public void run() {
				if (!tokenUpdated) {
					if (retryCount == 3) {
						// The null check is needed because onTokenUpdated may already have
						// cancelled and nulled the timer on the UI thread.
						if (retryTimer != null) {
							retryTimer.cancel();
						}
						retryTimer = null;
					} else {
						new TokenUpdateTask(HomeActivity.this, R.string.loading, R.string.load_fail, false)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						retryCount++;
					}
				} else {
					if (retryTimer != null) {
						retryTimer.cancel();
					}
					retryTimer = null;
				}
			}
		}, 0, 1000 * 15);
	}

	/**
	 * 获取交易记录失败
	 */
	public void onRecordFetchFailed(int errorCode) {
		Log.e("HomeActivity", "doCMD462");
		// With no parameters, uploadRecords sends nothing and returns error -1 with no data.
		// onUploadFinished then takes its failure path: it fetches rent status during a ride, or
		// restarts the uploader otherwise.
		MyApplication.refreshType = 0;
		AppManager.INSTANCE.showToast("获取交易记录失败");
		if (!uploadBusy) {
			Log.i("HomeActivity", "462@%@%@%获取交易记录失败");
			uploading = true;
			new RecordUploadTask(HomeActivity.this, false, R.string.load_fail, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[0]);
		}
	}

	public void onBikeMessage(String bikeNo, String keySource) {
		// Do nothing
	}

	public void onIdle() {
		// Do nothing
	}

	/**
	 * 升级下载完成
	 */
	public void onDownloadComplete(String apkPath) {
		if (notificationManager != null)
			notificationManager.cancel(R.id.notification_icon);
		// Stored so a later onUpdate can install this package directly instead of downloading it
		// again.
		HomeActivity.apkPath = apkPath;
		BDAutoUpdateSDK.cpUpdateInstall(app, apkPath);
	}

	public void openBikeInfo() {
		// Launches the bike info screen with request code 2 only when Home is current and no ride
		// is shown. pendingLaunch is cleared again in onResume.
		if (AppManager.INSTANCE.getCurrActiIdx() == AppManager.ACTIVITY_IDX_HOME && MyApplication.bikeType != 1) {
			// Empty MAC and key source with type 0 are passed to the bike info screen. A result
			// comes back to onActivityResult as request 2.
			Bundle bundle = new Bundle();
			bundle.putString("title", "车辆信息");
			bundle.putString("MAC", "");
			bundle.putString("keySource", "");
			bundle.putInt("type", 0);
			AppManager.INSTANCE.startActivityForResultAt(AppManager.ACTIVITY_IDX_BIKEINFO, bundle, 2);
			pendingLaunch = true;
		}
	}

	public void showGpsTip() {
		if (!MyApplication.gpsEnabled) {
			AppManager.INSTANCE.showConfirmDialog(HomeActivity.this, getString(R.string.gps_tip), gpsListener, R.string.cancel, R.string.confirm);
		}
	}

	/**
	 * 初始化通知
	 */
	@SuppressWarnings("deprecation")
	public void initNotification() {
		// Must run before showDownloadProgress, which uses these fields without null checks.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
		// The notification combines the ongoing-event and auto-cancel flags.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationView = new RemoteViews(getPackageName(), R.layout.notification_transfer);
		final Intent emptyIntent = new Intent();
		// Tapping the notification fires this PendingIntent, which wraps an empty Intent with
		// flags 0.
		contentIntent = PendingIntent.getActivity(this, 0, emptyIntent, 0);
	}

	public void onUpdateFailed() {
		// Cancels the same id that showDownloadProgress posts under.
		if (notificationManager != null)
			notificationManager.cancel(R.id.notification_icon);
		AppManager.INSTANCE.showToast("更新失败");
	}

	/**
	 * 无交易记录
	 */
	public void onNoRecords() {
		Log.e("HomeActivity", "doCMD461");
		// Same flow as onRecordFetchFailed without the toast. The parameterless upload returns -1
		// and drives the failure path.
		MyApplication.refreshType = 0;
		if (!uploadBusy) {
			Log.i("HomeActivity", "461@%@%@%无交易记录");
			uploading = true;
			new RecordUploadTask(HomeActivity.this, false, R.string.load_fail, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[0]);
		}
	}

	/**
	 * Releases the upload guard from outside the task and restarts the uploader.
	 */
	public void resetUploadFlag() {
		uploadBusy = false;
		startUploader();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 only checks resultCode, so it may arrive without data. Every other request
		// needs data, because the branches read its extras.
		if (requestCode != 3 && data == null) {
			return;
		}
		switch (requestCode) {
		// Request 1 comes from the rent button's capture screen. On success, its "result" extra is
		// shown as a toast.
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				AppManager.INSTANCE.showToast(bundle.getString("result"));
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Log.i("HomeActivity", "#$#$#$租车成功");
				// uploading stays true after a rental, so onResume skips the rent-status fetch
				// until an upload finishes.
				uploading = true;
				// After a successful rental, orderType (not bikeType) decides whether the
				// ride panel and timer are shown.
				if (MyApplication.orderType == 1) {
					rentInfoLayout.setVisibility(View.VISIBLE);
					rentButtonLayout.setVisibility(View.GONE);
					bikeNoText.setText(MyApplication.bikeCode);
					startRentTimer();
				} else {
					rentInfoLayout.setVisibility(View.GONE);
					rentButtonLayout.setVisibility(View.VISIBLE);
					stopRentTimer();
				}
				// The Bluetooth helper is refreshed and refreshType set to 1, so the next
				// successful upload refreshes rather than restarts.
				BluetoothUtil.getInstance(this).refresh();
				MyApplication.refreshType = 1;
			} else if (resultCode == RESULT_CANCELED) {
				Log.i("HomeActivity", "#$#$#$租车失败");
				Bundle bundle = data.getExtras();
				String info = bundle.getString("result");
				// Both branches clear uploading. Only a result other than "-1" shows the GPS
				// prompt.
				if ("-1".equals(info)) {
					uploading = false;
				} else {
					uploading = false;
					AppManager.INSTANCE.showConfirmDialog(HomeActivity.this, this.getString(R.string.gps_tip), gpsListener, R.string.cancel,
						R.string.confirm);
				}
			}
			break;
		case 3: // 充值
			if (resultCode == RESULT_OK) {
				// Returning from the recharge page with RESULT_OK reloads the wallet figures.
				new BalanceTask(HomeActivity.this, R.string.loading, R.string.load_fail, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab 1 shares the record screen with the record button, and tab 2 shares the notice page
		// with the message button.
		switch (v.getId()) {
		// 标题栏
		case R.id.btnLeft:
			slidingMenu.toggle();
			break;
		// Tab栏
		case R.id.btnNearby:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_NEARBY, null);
			break;
		case R.id.btnRent:
			AppManager.INSTANCE.startActivityForResultAt(AppManager.ACTIVITY_IDX_CAPTURE, null, 1);
			break;
		case R.id.btnTab1:
		case R.id.btnRecord:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_CARRECORD, null);
			break;
		case R.id.btnMessage:
		case R.id.btnTab2:
			Bundle noticeBundle = new Bundle();
			noticeBundle.putString("web_url", "https://service.example/brimemex/jsp/msgNotice.jsp");
			noticeBundle.putString("title", getString(R.string.carremind));
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_WEB, noticeBundle);
			break;
		case R.id.btnTX:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_WITHDRAWAL, null);
			break;
		case R.id.lay_info:
			Bundle userInfoBundle = new Bundle();
			userInfoBundle.putString("web_url", "https://service.example/brimemex/jsp/updateUserInfo.jsp?userName=" + MyApplication.dataStore.getPhone());
			userInfoBundle.putString("title", getString(R.string.info_title));
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_WEB, userInfoBundle);
			break;
		case R.id.btnTab0:
			Bundle rechargeBundle = new Bundle();
			rechargeBundle.putString("web_url", "https://service.example/brimemex/jsp/account-recharge.jsp?userNo="
				+ MyApplication.dataStore.getPhone());
			rechargeBundle.putString("title", getString(R.string.recharge_title));
			// Request code 3 makes a successful return from the recharge page reload the balance.
			AppManager.INSTANCE.startActivityForResultAt(AppManager.ACTIVITY_IDX_WEB, rechargeBundle, 3);
			break;
		case R.id.btnTab3:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_SET, null);
			break;
		case R.id.btnTab5:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_SET_FEEDBACK, null);
			break;
		case R.id.btnTab4:
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_ABOUT, null);
			break;
		case R.id.btnTab6:
			Bundle helpBundle = new Bundle();
			helpBundle.putString("web_url", "https://service.example/brimemex/jsp/rentHelp.jsp");
			helpBundle.putString("title", getString(R.string.help));
			AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_WEB, helpBundle);
			break;
		case R.id.btnTab7:
			// Confirming runs LogoutTask on the thread pool.
			AppManager.INSTANCE.showConfirmDialog(HomeActivity.this, getString(R.string.logout), logoutListener, R.string.cancel, R.string.confirm);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		app = MyApplication.getInstance();
		settings = AppPreferences.getInstance(app);
		// initHandler must have run before BannerLoadTask delivers, because onBannersLoaded posts
		// to the handler.
		initViews();
		initHandler();
		Log.d("HomeActivity", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
		// This uses execute(), the default executor, while the other tasks here use the thread
		// pool.
		new BannerLoadTask(this, R.string.loading, R.string.load_fail, false).execute(new Void[0]);
		bannerPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A finger on the pager pauses auto-advance and stops parents stealing the
					// gesture. Lifting it resumes after 2 s. Returning false leaves swiping to the
					// pager.
					handler.removeMessages(0);
					bannerPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					handler.sendEmptyMessageDelayed(0, 2000);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// The service is stopped with the same Intent in onDestroy.
		reLoginIntent = new Intent(this, ReLoginService.class);
		startService(reLoginIntent);
		bluetoothUtil = BluetoothUtil.getInstance(this);
		// Must exist before startUpdateCheck registers it.
		updateReceiver = new UpdateReceiver();
		startUpdateCheck();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		Log.e("HomeActivity", "onDestroy");
		MyApplication.checkingUpdate = false;
		// Unregisters all four receivers. The three from onResume may still be null if onResume
		// never ran.
		BroadcastHelper.unregister(this, updateReceiver);
		BroadcastHelper.unregister(this, registReceiver);
		BroadcastHelper.unregister(this, homeReceiver);
		BroadcastHelper.unregister(this, cmdReceiver);
		if (!StringUtils.isEmpty(apkPath)) {
			AppPreferences.getInstance(app).setApkPath(apkPath);
		}
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		if (bluetoothUtil != null) {
			bluetoothUtil.stop();
			// The helper is released and nulled, so any later startUploader obtains a fresh
			// instance.
			bluetoothUtil.release();
			bluetoothUtil = null;
		}
		if (rentTimer != null) {
			rentTimer.cancel();
			rentTimer = null;
		}
		stopService(reLoginIntent);
		// Pending banner and timer messages are removed before the handler reference is dropped.
		handler.removeMessages(0);
		handler.removeMessages(101);
		handler = null;
		// Each drawable's callback is detached and its bitmap cleared so the views no longer hold
		// images.
		if (bannerViews != null) {
			for (ImageView imageView : bannerViews) {
				Drawable d = imageView.getDrawable();
				imageView.setImageBitmap(null);
				if (d != null)
					d.setCallback(null);
			}
			bannerViews.clear();
			bannerViews = null;
		}
		if (dots != null) {
			for (ImageView imageView : dots) {
				Drawable d = imageView.getDrawable();
				imageView.setImageBitmap(null);
				if (d != null)
					d.setCallback(null);
			}
			dots = null;
		}
		if (dotView != null) {
			Drawable d = dotView.getDrawable();
			dotView.setImageBitmap(null);
			if (d != null)
				d.setCallback(null);
		}

		// The ride state held in MyApplication statics is written back to the account row so it
		// outlives this activity. beginTime stores startTime as a string.
		// After logout dataStore is null and there is no account to write to.
		AccountDao dao = AccountDaoImpl.getInstance(this);
		AccountInfo info = MyApplication.dataStore == null ? null : dao.findByAccountId(MyApplication.dataStore.getPhone());
		if (null != info) {
			info.bikeType = MyApplication.bikeType;
			info.orderType = MyApplication.orderType;
			info.bikeCode = MyApplication.bikeCode;
			info.lastTradeTime = MyApplication.lastTradeTime;
			info.beginTime = String.valueOf(MyApplication.startTime);
			dao.update(info);
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("HomeActivity", "onResume");
		// A launch of the bike info screen is considered finished once Home is visible again.
		pendingLaunch = false;
		int bluetoothStatus = checkBluetooth();
		// -1 shows a plain alert. -2 offers to open the system Bluetooth enable screen.
		if (bluetoothStatus == -1) {
			AppManager.INSTANCE.showAlertDialog(this, getString(R.string.ble_error), null, null, -1);
		} else if (bluetoothStatus == -2) {
			AppManager.INSTANCE.showConfirmDialog(this, getString(R.string.ble_tip), bluetoothListener, R.string.cancel, R.string.confirm);
		}
		if (!uploading) {
			Log.i("HomeActivity", "#$#$#$取租车状态");
			new RentStatusTask(HomeActivity.this, R.string.loading, R.string.load_fail, false).execute(new Void[0]);
		}
		// Each receiver is registered once per instance. Later resumes see the non-null fields and
		// skip registration.
		if (registReceiver == null) {
			registReceiver = new RegistReveiver();
			BroadcastHelper.register(this, registReceiver, "com.brimemex.dc.action.registdevice");
		}
		if (homeReceiver == null) {
			homeReceiver = new HomeReceiver();
			BroadcastHelper.register(this, homeReceiver, "com.brimemex.dc.action.rbike");
		}
		if (cmdReceiver == null) {
			cmdReceiver = new CMD_Reveiver();
			BroadcastHelper.register(this, cmdReceiver, "com.brimemex.dc.action.CMD");
		}
		// debugMode is a one-shot flag: it is cleared before resetting the ride view.
		if (MyApplication.debugMode) {
			MyApplication.debugMode = false;
			resetRentView();
		}
	}

	/**
	 * Fetches the user's ride status in the background and hands it to applyRentStatus on
	 * completion.
	 */
	private class RentStatusTask extends LoadingTask {

		public RentStatusTask(Activity activity, int loadingMessageId, int errorMessageId, boolean cancelable) {
			super(activity, loadingMessageId, errorMessageId, cancelable);
		}

		public RentStatusTask(Activity activity, boolean showLoading, boolean showError) {
			super(activity, showLoading, showError);
		}

		public ApiResponse requestRentStatus(Void... params) {
			long startMillis = System.currentTimeMillis();
			ApiResponse response = ApiService.getUserTradeStatus();
			// If the request returns within 200 ms, this waits in 100 ms steps at most twice. A 50
			// ms response waits until about 250 ms, a 150 ms response until about 250 ms, and a
			// 250 ms response is returned at once.
			for (int i = 0; i < 2; i++) {
				if ((System.currentTimeMillis() - startMillis) < 200)
					SystemClock.sleep(100);
			}
			return response;
		}

		public void onRentStatusLoaded(ApiResponse response) {
			applyRentStatus(response);
		}

		@Override
		public void onResult(Object result) {
			onRentStatusLoaded((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return requestRentStatus((Void[]) params);
		}
	}

	private class BalanceTask extends LoadingTask {

		public BalanceTask(Activity activity, int loadingMessageId, int errorMessageId, boolean cancelable) {
			super(activity, loadingMessageId, errorMessageId, cancelable);
		}

		public ApiResponse requestBalance(Void... params) {
			return ApiService.getBalance();
		}

		public void onBalanceLoaded(ApiResponse response) {
			// On any error the cached and displayed figures stay as they were.
			if (response.getErrorCode() == 0) {
				WalletInfo walletInfo = (WalletInfo) response.getData();
				MyApplication.dataStore.setBalance(walletInfo.getBalance());
				MyApplication.dataStore.setForegift(walletInfo.getForegift());
				MyApplication.dataStore.setVoucher(walletInfo.getVoucher());

				priceText.setText(walletInfo.getBalance());
				depositText.setText(walletInfo.getForegift());
				couponsText.setText(walletInfo.getVoucher());
			}
		}

		@Override
		public void onResult(Object result) {
			onBalanceLoaded((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return requestBalance((Void[]) params);
		}

	}

	/**
	 * Loads banner images and captions once from onCreate, then starts the auto-advance loop.
	 */
	private class BannerLoadTask extends LoadingTask {

		public BannerLoadTask(Activity activity, int loadingMessageId, int errorMessageId, boolean cancelable) {
			super(activity, loadingMessageId, errorMessageId, cancelable);
		}

		public ApiResponse requestBanners(Void... params) {
			return ApiService.getNews();
		}

		@SuppressWarnings("unchecked")
		public void onBannersLoaded(ApiResponse response) {
			if (response.getErrorCode() == 0) {
				List<PicItem> picItems = (List<PicItem>) (List) response.getList();
				ImageView bannerView;
				// Views and captions are appended in step, so caption i always belongs to page i.
				for (PicItem picItem : picItems) {
					bannerView = new ImageView(HomeActivity.this);
					bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Picasso loads each image asynchronously into its view, so pages may appear
					// blank until it arrives.
					Picasso.with(getApplicationContext()).load(picItem.getPicUrl()).into(bannerView);
					bannerTexts.add(picItem.getContent());
					bannerViews.add(bannerView);
				}
				// The dot array is sized to the loaded banners before addBannerDots fills it. An
				// empty banner list leaves the caption as it is.
				dots = new ImageView[bannerViews.size()];
				if (bannerTexts.size() > 0) {
					bannerText.setText(bannerTexts.get(0));
				}
				bannerAdapter = new BannerAdapter();
				bannerPager.setAdapter(bannerAdapter);
				addBannerDots();
				// Starts the 2 s loop of message 0. With no banners, the first tick finds an empty
				// list and does not re-post.
				handler.sendEmptyMessageDelayed(0, 2000);
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}

		@Override
		public void onResult(Object result) {
			onBannersLoaded((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return requestBanners((Void[]) params);
		}
	}

	private class BannerPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int selected) {
			bannerText.setText(bannerTexts.get(selected));
			// The selected dot gets the highlight and every other dot the plain image. For
			// example, with 3 banners and page 1 selected, dots 0 and 2 are plain.
			for (int i = 0; i < bannerViews.size(); i++) {
				dots[selected].setBackgroundResource(R.drawable.pos_c);
				if (selected != i) {
					dots[i].setBackgroundResource(R.drawable.pos);
				}
			}
		}
	}

	/**
	 * Serves the prebuilt views from bannerViews by position, adding them to and removing them
	 * from the pager. Items are matched by identity.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bannerViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(bannerViews.get(position));
			return bannerViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Uploads one bike record on a background thread, then sets ride state and the next uploader
	 * step from the result.
	 */
	private class RecordUploadTask extends LoadingTask {

		public RecordUploadTask(Activity activity, int loadingMessageId, int errorMessageId) {
			super(activity, loadingMessageId, errorMessageId);
		}

		public RecordUploadTask(Activity activity, boolean showLoading, int errorMessageId, boolean closeActivity) {
			super(activity, showLoading, errorMessageId, closeActivity);
		}

		public ApiResponse uploadRecords(String... params) {
			String phone = null;
			String recordCode = null;
			String timestamp = null;
			String transType = null;
			String mackey = null;
			String index = null;
			String cap = null;
			String vol = null;
			// Any parameter count other than 8 leaves every field null, so the loop exits at once
			// and the task reports -1.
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
			ApiResponse response = new ApiResponse();
			// The default is failure. Data carries transType so applyBikeStatus can run even when
			// the upload failed.
			response.setErrorCode(-1);
			if (transType != null) {
				response.setData(transType);
			}

			failedUploadCount = 0;
			while (true) {
				uploadBusy = true;
				// Leaves the loop once a record is uploaded (recordCode is set to null on
				// success), when there is no record code at all, or after the third failed
				// attempt. A failure never leaves the loop by itself, so an unreachable server
				// costs exactly three requests.
				if (null == recordCode || recordCode.length() == 0 || failedUploadCount == 3) {
					break;
				}
				// 前8位原样保留，其余部分按十六进制解码
				String top8 = recordCode.substring(0, 8);
				String hexPart = recordCode.substring(8, recordCode.length());

				byte[] decodedBytes = AppManager.INSTANCE.parseHexWithSeparators(hexPart);
				// The decoded bytes become a string in the platform default charset and are
				// appended to the kept prefix.
				String decodedPart = new String(decodedBytes);
				String bikeTradeNo = top8 + decodedPart;

				// Falls back to "0" for both coordinates when no location fix has been recorded
				// yet.
				String latitude = "0";
				String longitude = "0";
				if (LocationHelper.lastLocationData != null) {
					latitude = LocationHelper.lastLocationData.latitude + "";
					longitude = LocationHelper.lastLocationData.longitude + "";
				}

				ApiResponse uploadResponse = ApiService.bikeTradeRecord(phone, bikeTradeNo, timestamp, transType, mackey, index,
					cap, vol, latitude, longitude);
				if (uploadResponse.getErrorCode() == 0) {
					// The raw record code is marked uploaded, not the decoded trade number.
					BluetoothUtil.getInstance(HomeActivity.this).markUploaded(recordCode);
					recordCode = null;
					response.setErrorCode(0);
				} else {
					failedUploadCount++;
				}
			}
			return response;
		}

		public void onUploadFinished(ApiResponse response) {
			// Data is null only when no transaction type was supplied, as with the parameterless
			// uploads.
			if (response.getData() != null) {
				applyBikeStatus(response);
			}
			uploading = false;
			uploadBusy = false;

			Log.e("HomeActivity", "retCode:" + response.getErrorCode() + "isOK:" + bleStatus + "|bType:" + MyApplication.bikeType + "|refreshType:"
				+ MyApplication.refreshType + "|toUpFail:" + failedUploadCount);
			// Success with refreshType 1 means a record was read from the bike. The uploader
			// refreshes, unless the failure count hit 3, in which case the flags are reset and the
			// uploader restarts. Success with refreshType 0 restarts the uploader.
			if (response.getErrorCode() == 0) {
				// 刷新本地状态
				if (bleStatus == 0 && MyApplication.refreshType == 1) {
					// For example, bleStatus 0, refreshType 1 and three failures followed by a
					// success resets both flags and restarts the uploader. Fewer failures lead to
					// a refresh.
					if (failedUploadCount == 3) {
						MyApplication.refreshType = 0;
						MyApplication.orderType = 0;
						startUploader();
					} else {
						BluetoothUtil.getInstance(HomeActivity.this).refresh();
					}
				} else if (bleStatus == 0 && MyApplication.refreshType == 0) {
					startUploader();
				}
			} else {
				// On failure both flags are reset. During a ride (bikeType 1), the server rent
				// status is fetched with pendingReturnCheck set, and applyRentStatus restarts the
				// uploader only if that fetch also fails.
				MyApplication.refreshType = 0;
				MyApplication.orderType = 0;
				if (MyApplication.bikeType == 1) {
					pendingReturnCheck = true;
					// Runs without a loading view but with error display, and reports to
					// applyRentStatus as usual.
					new RentStatusTask(HomeActivity.this, false, true).execute(new Void[0]);
				} else {
					startUploader();
				}
			}
		}

		@Override
		public void onResult(Object result) {
			onUploadFinished((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return uploadRecords((String[]) params);
		}

	}

	/**
	 * Logs out on the server. On success it clears the stored credentials and ride statics, then
	 * returns to the login screen.
	 */
	private class LogoutTask extends LoadingTask {

		public LogoutTask(Activity activity, int loadingMessageId, int errorMessageId) {
			super(activity, loadingMessageId, errorMessageId);
		}

		public ApiResponse requestLogout(Void... params) {
			return ApiService.logout();
		}

		public void onLogoutResult(ApiResponse response) {
			if (response.getErrorCode() == 0) {
				settings.setPwd("");
				settings.setToken("");
				MyApplication.bikeType = 0;
				MyApplication.orderType = 0;
				MyApplication.lastTradeTime = "";
				MyApplication.bikeCode = "";
				MyApplication.startTime = 0L;
				// With dataStore null, onDestroy skips writing ride state back to the account.
				MyApplication.dataStore = null;
				AppManager.INSTANCE.clearActivities();
				AppManager.INSTANCE.startActivityAt(AppManager.ACTIVITY_IDX_LOGIN, null);
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}

		@Override
		public void onResult(Object result) {
			onLogoutResult((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return requestLogout((Void[]) params);
		}

	}

	private class TokenUpdateTask extends LoadingTask {

		public TokenUpdateTask(Activity activity, int loadingMessageId, int errorMessageId, boolean cancelable) {
			super(activity, loadingMessageId, errorMessageId, cancelable);
		}

		public ApiResponse requestTokenUpdate(String... params) {
			// Sends the push client id held by ClientIdHolder at the time the request runs.
			return ApiService.updateToken(ClientIdHolder.clientId);
		}

		public void onTokenUpdated(ApiResponse response) {
			// Failures change nothing, and the next timer tick retries while attempts remain.
			if (response.getErrorCode() == 0) {
				tokenUpdated = true;
				if (retryTimer != null) {
					retryTimer.cancel();
					retryTimer = null;
				}
			}
		}

		@Override
		public void onResult(Object result) {
			onTokenUpdated((ApiResponse) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return requestTokenUpdate((String[]) params);
		}
	}
}
