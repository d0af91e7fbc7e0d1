/*
 * Keeps one app-wide enum singleton that tracks the app's screens and provides shared UI and byte
 * helpers. Each screen class is mapped to a fixed slot number. Activities register into their
 * slot, and the last one registered becomes current. startActivityAt, startActivityForResultAt,
 * the timed redirect and the version lookups all act through that current activity. Dialog helpers
 * size themselves from a shared screen width that is cached on first use, and two Timers drive an
 * auto-dismissing tip that then opens a web page and a vehicle list that times out. The rest
 * converts between time strings, coordinates, hex text, numbers and byte arrays, and handles
 * toasts, a single message notification and network checks.
 */
package com.brimemex.dc.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.R;
import com.brimemex.dc.activity.AboutActivity;
import com.brimemex.dc.activity.BikeInfoActivity;
import com.brimemex.dc.activity.CaptureActivity;
import com.brimemex.dc.activity.CarRecordActivity;
import com.brimemex.dc.activity.ClauseActiity;
import com.brimemex.dc.activity.ExActivity;
import com.brimemex.dc.activity.FeedbackActivity;
import com.brimemex.dc.activity.HelpActivity;
import com.brimemex.dc.activity.HomeActivity;
import com.brimemex.dc.activity.ImageActivity;
import com.brimemex.dc.activity.LoginActivity;
import com.brimemex.dc.activity.MapLocation;
import com.brimemex.dc.activity.MapPath;
import com.brimemex.dc.activity.MessageActivity;
import com.brimemex.dc.activity.PwdForgetActivity;
import com.brimemex.dc.activity.PwdSettingActivity;
import com.brimemex.dc.activity.RechargeActivity;
import com.brimemex.dc.activity.RegistActivity;
import com.brimemex.dc.activity.RootActivity;
import com.brimemex.dc.activity.SetActivity;
import com.brimemex.dc.activity.WebActivity;
import com.brimemex.dc.activity.WithdrawalActivity;
import com.brimemex.dc.dialog.DialogConfirmListener;
import com.brimemex.dc.dialog.DialogItemListener;
import com.brimemex.dc.dialog.UpdateDialogCallback;
import com.brimemex.dc.dialog.UpdateDialogListener;
import com.brimemex.dc.model.WalletInfo;
import com.brimemex.dc.service.GotoMsgService;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//应用管理器
public enum AppManager {

	/**
	 * The only instance; the private constructor runs once, when the enum is first used, and fills
	 * the screen table and the storage paths.
	 */
	INSTANCE;
	
	/**
	 * These slot numbers are shared by activityNames and activities. Each value must equal the
	 * position at which the constructor adds its class, because the launch and register calls look
	 * screens up only by these positions.
	 */
	public static final int ACTIVITY_IDX_ROOT = 0;	//跟页面
	public static final int ACTIVITY_IDX_HOME = 1;	//主页
	public static final int ACTIVITY_IDX_LOGIN = 2;	//登录
	public static final int ACTIVITY_IDX_REGIST = 3;	//注册
	public static final int ACTIVITY_IDX_WEB = 4;	//Web
	public static final int ACTIVITY_IDX_IMAGE = 5;	//大图
	public static final int ACTIVITY_IDX_CAPTURE = 6;
	public static final int ACTIVITY_IDX_PWD_FORGET = 7;	//忘记密码
	public static final int ACTIVITY_IDX_PWD_SETTING = 8;	//密码设置
	public static final int ACTIVITY_IDX_NEARBY = 9;	//附近的车
	public static final int ACTIVITY_IDX_MESSAGE = 10;	//通知
	public static final int ACTIVITY_IDX_CARRECORD = 11;	//用车记录
	public static final int ACTIVITY_IDX_SET = 12;	//设置
	public static final int ACTIVITY_IDX_ABOUT = 13;	//关于
	public static final int ACTIVITY_IDX_SET_FEEDBACK = 14;	//意见反馈
	public static final int ACTIVITY_IDX_BIKEINFO = 15;	//车辆详情
	public static final int ACTIVITY_REGIST_CLAUSE = 16;	//注册条款
	public static final int ACTIVITY_IDX_WITHDRAWAL = 17;	//押金提取
	public static final int ACTIVITY_IDX_HELP = 18;	//帮助页面
	public static final int ACTIVITY_IDX_RECHARGE = 19;	//充值界面
	public static final int ACTIVITY_IDX_MAPPATH = 20;	//路径地图
	
    //手机进程ID
    public static int MY_PID = 0;
    public static String VERSION_NAME = "1.0.0";
    public static String DUID = "";
    /**
     * Fixed id shared by showNotification and cancelMessageNotification, so a newer message
     * replaces the one shown and a single cancel removes it.
     */
    public static final int MESSAGE_NOTIFY_ID = 678661;
    public static final String APK_CONTENT_TYPE = "application/vnd.android.package-archive";
    
	/**
	 * Timer of the open vehicle list; it is cleared when an item is chosen or when the timeout
	 * fires.
	 */
	private Timer timeoutTimer;
	/**
	 * Non-null while an auto-dismiss tip is pending; showAutoDismissTip ignores calls until the
	 * timer task sets it back to null.
	 */
	private Timer redirectTimer;
	/**
	 * Slot of the most recently registered activity; it starts at 0 and is what getCurrActivity
	 * and exitIfRootOrHome read.
	 */
	private int currActiIdx;
	/**
	 * Start time of the vehicle list's timeout, read on each tick of the polling task.
	 */
	private long timeBegin;
	private Toast toast;
	/**
	 * Dialog of showAlertDialog, kept so a new alert or dismissTipDialog can cancel it.
	 */
	private Dialog tipDialog;
	/**
	 * Dialog of showConfirmDialog, kept so the next confirm dialog can cancel it first.
	 */
	private Dialog alertDialog;
	private NotificationManager notificationManager = null;
	
	/**
	 * Class names by slot, filled once in the constructor; used to map a class to its slot and a
	 * slot to the class to launch.
	 */
	private List<String> activityNames = new ArrayList<String>();
	/**
	 * Registered instances by slot, the same length as activityNames; a slot is null until its
	 * screen registers, and again after it unregisters.
	 */
	public List<Activity> activities;
	/**
	 * Base folder under external storage that holds the image, file, temp and big-image folders.
	 */
	private static final String DEFAULT_DATA_BASEPATH = "/dc_gdf_d";
	/**
	 * These paths are relative until the constructor prefixes them with the external storage
	 * directory.
	 */
	public String DEFAULT_DATA_IMAGEPATH = DEFAULT_DATA_BASEPATH + "/IMAGE";
	public String DEFAULT_DATA_FILE = DEFAULT_DATA_BASEPATH + "/FILE";
	public String DEFAULT_DATA_TEMP = DEFAULT_DATA_BASEPATH + "/TEMP";
	public String DEFAULT_DATA_BIG_IMAGEPATH = DEFAULT_DATA_BASEPATH + "/BIGIMAGE";
		
	/**
	 * Set back to null by logout.
	 */
	public static WalletInfo user = null;
	/**
	 * showConfirmDialog, showAutoDismissTip and showAlertDialog replace this with the display
	 * width on first use; the two update dialogs read it as it stands.
	 */
	public static int widthPixels = 321;	//321 表示尚未取得屏幕宽度
	
	/**
	 * Entries are added in ascending slot order. List.add(index, …) throws
	 * IndexOutOfBoundsException for an index past the current size, so a new screen must take the
	 * next number and be added last.
	 */
	private AppManager() {
		activityNames.add(ACTIVITY_IDX_ROOT ,RootActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_HOME, HomeActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_LOGIN, LoginActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_REGIST, RegistActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_WEB, WebActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_IMAGE, ImageActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_CAPTURE,CaptureActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_PWD_FORGET,PwdForgetActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_PWD_SETTING,PwdSettingActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_NEARBY, MapLocation.class.getName());
		activityNames.add(ACTIVITY_IDX_MESSAGE,MessageActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_CARRECORD, CarRecordActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_SET,SetActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_ABOUT, AboutActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_SET_FEEDBACK, FeedbackActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_BIKEINFO, BikeInfoActivity.class.getName());
		activityNames.add(ACTIVITY_REGIST_CLAUSE, ClauseActiity.class.getName());
		activityNames.add(ACTIVITY_IDX_WITHDRAWAL, WithdrawalActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_HELP, HelpActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_RECHARGE, RechargeActivity.class.getName());
		activityNames.add(ACTIVITY_IDX_MAPPATH, MapPath.class.getName());
		// Pre-filling one null per name lets get and set work on every slot before any screen
		// registers.
		activities = new ArrayList<Activity>(activityNames.size());
		
		for (int i = 0, len = activityNames.size(); i < len; ++i) {
			activities.add(i, null);
		}
		
		// Read once here, so the four paths stay fixed for the life of the process.
		String externalPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		DEFAULT_DATA_IMAGEPATH = externalPath + DEFAULT_DATA_IMAGEPATH;
		DEFAULT_DATA_TEMP = externalPath + DEFAULT_DATA_TEMP;
		DEFAULT_DATA_BIG_IMAGEPATH = externalPath + DEFAULT_DATA_BIG_IMAGEPATH;
		DEFAULT_DATA_FILE = externalPath + DEFAULT_DATA_FILE;
	}
    
	/**
	 * XOR of every byte. An empty array gives 0, and any exception is logged and yields 0.
	 * Example: {0x01, 0x03, 0x05} gives 0x01 ^ 0x03 = 0x02, then 0x02 ^ 0x05 = 0x07.
	 */
	public byte xorChecksum (byte buf[])
	{
		byte x = 0 ;
		try {
			int len = buf.length ;
			for (int i = 0 ; i < len ; ++i) 
				x^= buf[i] ;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sean","^^^^^:"+e.toString());
		}
		return x ;
	}
	public int getCurrActiIdx(){
		return currActiIdx;
	}

	/**
	 * dp转px
	 * @param dpValue
	 * @return
	 */
	public int dpToPx(int dpValue) {
		Context context = MyApplication.getInstance().getApplicationContext();
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
		// 0.5 = 23 px, and 10 dp at density 2.0 is 20 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 注册活动
	 * @param activity
	 * @return
	 */
	public int registerActivity(Activity activity) {
		// indexOfActivity returns 21 (the list size) for an unlisted class, and activities.get(21)
		// then throws, so only classes entered in activityNames may register.
		currActiIdx = indexOfActivity(activity.getClass().getName());
		
		// The identity check skips the write when the same instance registers again; a new
		// instance of the class replaces the older one in its slot.
		if (activities.get(currActiIdx) != activity) {
			activities.set(currActiIdx, activity);
		}

		return currActiIdx;
	}
	
	/**
	 * 获取活动索引，未找到时返回列表长度
	 * @param activityName
	 * @return
	 */
	public int indexOfActivity(String activityName) {
		int idx = 0;
		
		// Matching is by exact fully qualified class name, so a subclass does not match its
		// parent's slot.
		for (int len = activityNames.size(); idx < len; ++idx){
			if (activityNames.get(idx).equals(activityName)) {
				break;
			}
		}
		return idx;
	}
	
	/**
	 * 计算两个时间相差的分钟数
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public int minutesBetween(String beginTime,String endTime){
		// The division runs on the long difference before the cast. A string that fails to parse
		// counts as 0 ms. Example: 359000 ms apart gives 5 minutes, since the result is truncated.
		// Negative results are clamped to 0.
		int minutes = 0;
		long t1 = parseTimeMillis(beginTime);
		long t2 = parseTimeMillis(endTime);
		long diff = t2 - t1;
		minutes = (int) (diff / DateUtils.MINUTE_IN_MILLIS);
		if(minutes<=0){
			minutes = 0;
		}
		return minutes;
	}
	
	/**
	 * 坐标装换
	 * @param lat
	 * @param lon
	 * @return
	 */
	public LatLng convertGpsToBaidu(double lat, double lon) {
        // Converts raw GPS coordinates into the Baidu map's own coordinate system, so device
        // positions line up on Baidu map views.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lon));
        return converter.convert();
	}
	
	/**
	 * 启动activity，并可以传递参数
	 * @param activityIdx
	 * @param bundle
	 */
	public void startActivityAt(int activityIdx, Bundle bundle) {
	
		// Launches from the current registered activity, so some screen must have registered
		// first; the target class is taken from activityNames by slot.
		Activity currActivity = getCurrActivity();
		
		Intent intent = new Intent();
		intent.setClassName(currActivity.getPackageName(),
				activityNames.get(activityIdx));
		if(bundle != null)
			intent.putExtras(bundle);
		// Everything except root and home is finished, and
		// REORDER_TO_FRONT brings an existing root instance forward instead of stacking a new one.
		if(activityIdx == ACTIVITY_IDX_ROOT){
			finishExceptRootAndHome();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		
		currActivity.startActivity(intent);
	}
	
	/**
	 * 启动activity，并可以传递参数;有返回结果的activity
	 * @param activityIdx
	 * @param bundle
	 * @param requestCode
	 */
	public void startActivityForResultAt(int activityIdx, Bundle bundle,
			int requestCode) {
		// The result comes back to the current activity's onActivityResult with the given
		// requestCode.
		Activity currActivity = getCurrActivity();
		
		Intent intent = new Intent();
		intent.setClassName(currActivity.getPackageName(),
				activityNames.get(activityIdx));
		if(bundle != null)
			intent.putExtras(bundle);
		currActivity.startActivityForResult(intent, requestCode);
	}
	
    public void showUpdateDialog(Activity activity, int tipTextId,
    		AppUpdateInfo appUpdateInfo,
    		UpdateDialogListener listener,
    		int cancelTxtRsId, int updateTxtRsId) {
    	// Not cancelable, so only the two buttons end it, and they only notify the listener:
    	// cancel calls onCancel, update calls onUpdate. Dismissing is up to the listener.
    	final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
    	View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tip3, null);
    	
    	TextView tvTitle = ((TextView)dialogView.findViewById(R.id.tvTip));
    	tvTitle.setText(tipTextId);
    	
    	TextView tvMsg = ((TextView)dialogView.findViewById(R.id.tvTip2));
    	tvMsg.setText(appUpdateInfo.getAppChangeLog());
    	
    	
    	TextView tvCancl = ((TextView)dialogView.findViewById(R.id.tvCancl));
    	tvCancl.setText(cancelTxtRsId);

    	TextView tvConfirm = ((TextView)dialogView.findViewById(R.id.tvConfirm));
    	tvConfirm.setText(updateTxtRsId);
    	
    	tvCancl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(dialog);
			}
		});
    	
    	tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUpdate(dialog, appUpdateInfo);
			}
		});
    	
    	dialog.setContentView(dialogView);
    	
    	Window dialogWindow = dialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);
    	final WindowManager.LayoutParams layoutParams = 
    			dialogWindow.getAttributes();
    	// The width is 70% of the cached width and is not refreshed here; while the 321
    	// placeholder is still in place it comes to (int) 224.7 = 224 px.
    	layoutParams.width = (int)(AppManager.widthPixels * 0.7);
    	dialogWindow.setAttributes(layoutParams);
    	
    	dialog.setCancelable(false);
    	dialog.show();
    }
    
    public void showUpdateDialogWithNever(Activity activity, int tipTextId,
    		AppUpdateInfo appUpdateInfo,
    		UpdateDialogCallback callback,
    		int cancelTxtRsId,int neverTxtRid, int updateTxtRsId) {
    	// Same layout rules as showUpdateDialog, plus a third button. Cancel, never and update
    	// each only notify the callback, and back cannot close the dialog, so the callback must
    	// dismiss it.
    	final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
    	View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tip4, null);
    	
    	TextView tvTitle = ((TextView)dialogView.findViewById(R.id.tvTip));
    	tvTitle.setText(tipTextId);
    	
    	TextView tvMsg = ((TextView)dialogView.findViewById(R.id.tvTip2));
    	tvMsg.setText(appUpdateInfo.getAppChangeLog());
    	
    	
    	TextView tvCancl = ((TextView)dialogView.findViewById(R.id.tvCancl));
    	tvCancl.setText(cancelTxtRsId);

    	TextView tvNever = ((TextView)dialogView.findViewById(R.id.tvNever));
    	tvNever.setText(neverTxtRid);
    	
    	TextView tvConfirm = ((TextView)dialogView.findViewById(R.id.tvConfirm));
    	tvConfirm.setText(updateTxtRsId);
    	
    	tvCancl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel(dialog);
			}
		});
    	
    	tvNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onNever(dialog, appUpdateInfo);
			}
		});
    	
    	tvConfirm.setOnClickListener(new View.OnClickListener() {	//马上升级
			@Override
			public void onClick(View v) {
				callback.onUpdate(dialog, appUpdateInfo);
			}
		});
    	
    	dialog.setContentView(dialogView);
    	
    	Window dialogWindow = dialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);
    	final WindowManager.LayoutParams layoutParams = 
    			dialogWindow.getAttributes();
    	layoutParams.width = (int)(AppManager.widthPixels * 0.7);
    	dialogWindow.setAttributes(layoutParams);
    	
    	dialog.setCancelable(false);
    	dialog.show();
    }
    
    public void showConfirmDialog(Activity activity, String msg,
    		DialogConfirmListener listener, int cancelTxtRsId, int confirmTxtRsId) {
    	// Cancelling the previous dialog keeps at most one confirm dialog open through this field.
    	if (alertDialog != null) {
    		alertDialog.cancel();
    	}
    	
    	alertDialog = new Dialog(activity, R.style.myDialogTheme);
    	View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tip2, null);
    	
    	TextView tv = ((TextView)dialogView.findViewById(R.id.tvTip));
    	tv.setText(msg);
    	
    	TextView tvCancl = ((TextView)dialogView.findViewById(R.id.tvCancl));
    	tvCancl.setText(cancelTxtRsId);

    	TextView tvConfirm = ((TextView)dialogView.findViewById(R.id.tvConfirm));
    	tvConfirm.setText(confirmTxtRsId);
    	
    	tvCancl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the field, which is this dialog unless a newer confirm
				// dialog has replaced it; dismissing is left to the listener.
				listener.onCancel(alertDialog);
			}
		});
    	
    	tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(alertDialog);
			}
		});
    	
    	alertDialog.setContentView(dialogView);
    	
    	Window dialogWindow = alertDialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);
    	final WindowManager.LayoutParams layoutParams = 
    			dialogWindow.getAttributes();
    	
    	// On first use the placeholder is replaced with the real display width, so later dialogs
    	// skip the lookup.
    	if (AppManager.widthPixels == 321) {
	    	final DisplayMetrics dm = new DisplayMetrics(); 
	    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    	AppManager.widthPixels = dm.widthPixels;
    	}
    	
    	// 80% of the screen width: on a display 1080 px wide the dialog is 864 px.
    	layoutParams.width = (int)(AppManager.widthPixels * 0.8);
    	dialogWindow.setAttributes(layoutParams);
    	
    	alertDialog.setCancelable(false);
    	alertDialog.show();
    }
    
    public void showAutoDismissTip(Activity activity, String msg , String url) {
    	// While a redirect is pending, further calls return at once, so only one tip and one
    	// redirect run at a time.
    	if(redirectTimer != null)
    		return;
    	
    	// A null activity falls back to the current registered one.
    	if (activity == null) {
    		activity = getCurrActivity();
    	}
    	
    	final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
    	View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tip, null);
    	
    	TextView tv = ((TextView)dialogView.findViewById(R.id.tvTip));
    	if (msg == null) {
    		tv.setText("");
    	} else {
    		tv.setText(msg);
    	}
    	dialog.setContentView(dialogView);
    	
    	Window dialogWindow = dialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);
    	final WindowManager.LayoutParams layoutParams = 
    			dialogWindow.getAttributes();
    	
    	if (AppManager.widthPixels == 321) {
	    	final DisplayMetrics dm = new DisplayMetrics(); 
	    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    	AppManager.widthPixels = dm.widthPixels;
    	}
    	
    	layoutParams.width = (int)(AppManager.widthPixels * 0.8);
    	dialogWindow.setAttributes(layoutParams);
    	
    	// Back or an outside tap can close the tip early, but the redirect still fires because the
    	// timer is not tied to the dialog.
    	dialog.setCancelable(true);
    	dialog.show();
    	
        scheduleWebRedirect(dialog, url);
    }
    
    public void showAlertDialog(Activity activity, String title , String msg,
    		DialogConfirmListener listener, int confirmTxtRsId) {
    	// Only one alert is kept; a new call cancels the previous one.
    	if (tipDialog != null) {
    		tipDialog.cancel();
    	}
    	
    	tipDialog = new Dialog(activity, R.style.myDialogTheme);
    	View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tip1, null);
    	
    	TextView tv = ((TextView)dialogView.findViewById(R.id.tvTip));
    	if (title == null) {
    		tv.setText("");
    	} else {
    		tv.setText(title);
    	}
    	
    	TextView tvTip2 = ((TextView)dialogView.findViewById(R.id.tvTip2));
    	if (msg == null) {
    		// A null message hides the second line instead of showing it empty.
    		tvTip2.setVisibility(View.GONE);
    	} else {
    		tvTip2.setText(msg);
    	}

    	TextView tvConfirm = ((TextView)dialogView.findViewById(R.id.tvConfirm));
    	
    	// -1 selects the default acknowledgement text.
    	if (confirmTxtRsId == -1) {
        	tvConfirm.setText(R.string.i_konwn);
    	} else {
        	tvConfirm.setText(confirmTxtRsId);
    	}
    	
    	// The whole confirm row is the tap target; with no listener, the tap simply closes the
    	// alert.
    	dialogView.findViewById(R.id.llConfirm)
    	.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					tipDialog.cancel();
				} else {
					listener.onConfirm(tipDialog);
				}
			}
		});

    	tipDialog.setContentView(dialogView);
    	
    	Window dialogWindow = tipDialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);
    	final WindowManager.LayoutParams layoutParams = 
    			dialogWindow.getAttributes();
    	
    	if (AppManager.widthPixels == 321) {
	    	final DisplayMetrics dm = new DisplayMetrics(); 
	    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    	AppManager.widthPixels = dm.widthPixels;
    	}
    	
    	layoutParams.width = (int)(AppManager.widthPixels * 0.8);
    	dialogWindow.setAttributes(layoutParams);
    	
    	// Not cancelable, so only the confirm row closes it.
    	tipDialog.setCancelable(false);
    	tipDialog.show();
    }
    
    public void showCarListDialog(Activity activity, String[] result,
    		DialogItemListener listener) {
    	final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
    	
    	LayoutInflater inflater = activity.getLayoutInflater();
    	View dialogView = inflater.inflate(R.layout.dialog_carlist, null);
    	
    	LinearLayout llTip = ((LinearLayout)dialogView.findViewById(R.id.llTip));
    	View itemView = null;
    	TextView tvNum = null;
    	// One row per entry, with any "bike:" text stripped from its label; the row's tag holds
    	// its index so the click handler can report the position.
    	for (int i = 0,len = result.length; i < len; ++i) {
        	itemView = inflater.inflate(R.layout.dialog_carlist_item, null);
        	itemView.setTag(i);
        	tvNum = (TextView)itemView.findViewById(R.id.tvNumb);
        	tvNum.setText(result[i].replace("bike:", ""));
        	llTip.addView(itemView);
        	
        	itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read back as the entry's index into result.
					int position = (Integer)v.getTag();
					listener.onItemSelected(dialog, position);
					
					// Stopping the timer after the selection keeps onTimeout from firing for a
					// list that has already been answered.
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
					}
					timeoutTimer = null;

				}
			});
    	}
    	
    	dialog.setContentView(dialogView);
    	// Not cancelable, so the list ends only by a selection or by the timeout, which fires once
    	// the dialog stops showing or time runs out.
    	dialog.setCancelable(false);
    	
    	Window dialogWindow = dialog.getWindow();
    	dialogWindow.setGravity(Gravity.CENTER);
    	dialog.show();
    	
        scheduleDialogTimeout(dialog, listener);
    }

    /**
     * The first run comes 600 ms after the tip is shown. The task cancels its own timer on that
     * run, so despite the 100 ms period it acts once.
     */
    private void scheduleWebRedirect(final Dialog dialog, final String url) {
    	if (redirectTimer == null) {
    		redirectTimer = new Timer();
    		// The task runs on the Timer's own background thread, not the main thread.
    		redirectTimer.schedule(new TimerTask() {
    			public void run() {
    				Log.i("sean3","------timeOut11 2");
    				if (dialog != null) {
    					dialog.cancel();
    				}
    				
    				if (redirectTimer != null) {
    					redirectTimer.cancel();
    				}
    				redirectTimer = null;

    				Bundle bundle = new Bundle() ;
    				// The web screen gets the page address under web_url and a fixed title string
    				// under title.
    				bundle.putString("web_url", url); 
    				// The launch uses the current registered activity as read when the timer
    				// fires, which may differ from the one that showed the tip.
    				Activity activity = AppManager.INSTANCE
    						.getCurrActivity();
    				bundle.putString("title", activity.getString(R.string.carevaluation));    

    				AppManager.INSTANCE.startActivityAt(
    						AppManager.ACTIVITY_IDX_WEB, bundle);
    			}
    		}, 600, 100);
    	}
    }
    
    /**
     * Polls every 500 ms starting at once, and fires listener.onTimeout when the dialog is gone or
     * more than 4500 ms have passed. Ticks land at 0, 500 … 4500, so the timeout fires on the 5000
     * ms tick at the latest. Choosing an item cancels the timer first.
     */
    private void scheduleDialogTimeout(final Dialog dialog, final DialogItemListener listener) {
        timeBegin = System.currentTimeMillis();
    	// Each task stops its own timer, so a list shown again does not leave the older one running.
    	final Timer timer = new Timer();
    	timeoutTimer = timer;
    	timer.schedule(new TimerTask() {
			public void run() {
				Log.i("sean3","------timeOut");
				// The dialog counts as gone once it is no longer showing, which also covers a
				// listener that dismissed it.
				if (dialog == null || !dialog.isShowing() 
						|| (System.currentTimeMillis() - timeBegin) > 4500) {
					Log.i("sean3","------timeOut 2");
					if(listener != null)
					    listener.onTimeout(dialog);
					
					timer.cancel();
					// The field is cleared only if it still points at this timer, so a newer
					// list's timer is left in place.
					if(timeoutTimer == timer)
					timeoutTimer = null;
				}
				
			}
		}, 0, 500);
    }
    
	public void logout(Context context) {
		// Clears the user, finishes every registered screen and opens login. The launch uses the
		// current slot, which clearActivities does not empty, so there is still an activity to
		// start from.
		AppManager.user = null;

		AppManager.INSTANCE.clearActivities();
		AppManager.INSTANCE.startActivityAt(
				AppManager.ACTIVITY_IDX_LOGIN, null);
	
	}
	
    public void showNotification(Context context, String title, String content,
            String webUrl) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Uses the app icon, shows content as ticker text and stamps the notification with the
            // current time.
            Notification notification = new Notification(R.drawable.icon,
                    content, System.currentTimeMillis());
            // A tap starts GotoMsgService rather than an activity, carrying title, content, url
            // and a fixed objID.
            Intent intent = new Intent(context, GotoMsgService.class);
            
            Bundle data = new Bundle();
            data.putInt("objID", 1234);
            data.putString("title", title);
            data.putString("content", content);
            data.putString("url", webUrl);
            intent.putExtras(data);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
            // overwritten by the newest message.
            notification.setLatestEventInfo(
                    context,
                    title,
                    content,
            		PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Tapping the notification also removes it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(AppManager.MESSAGE_NOTIFY_ID, notification);
        } catch (Exception e) {
            // Any failure is printed and dropped, so callers get no error when nothing is shown.
            e.printStackTrace();
        }
    }
    
	public void showToast(String format, Object...args) {
		// Cancelling the previous toast stops messages from queuing behind each other.
		if (toast != null) {
			toast.cancel();
		}
		
		String content = String.format(format, args);
		// Texts longer than 10 characters stay up longer: "Hello world!" has 12 characters and
		// gets LENGTH_LONG.
		int duration = content.length() > 10 ? 
				Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		
		// The application context is used, so the toast holds no screen.
		toast = Toast.makeText(
				MyApplication.getInstance().getApplicationContext(), 
				content, duration);
		
		toast.show();
	}
	
    /**
     * Pads the decimal text of d with leading zeros, or cuts it, to exactly configLen characters,
     * then returns its bytes in the default charset. Example: 3.5 with configLen 5 gives "003.5",
     * and 123.456 gives "123.4".
     */
    public byte[] doubleToBytes(double d, int configLen) {
        String ret = String.valueOf(d);

        if (ret.length() < configLen) {
            for (int i = 0, len = configLen - ret.length(); i < len; ++i) {
                ret = "0" + ret;
            }
        } else if (ret.length() > configLen) {
            ret = ret.substring(0, configLen);
        }
        return ret.getBytes();
    }

	/**
	 * int->byte[]
	 * @param number
	 * @param configLen 设置转换字节长度
	 * @return
	 */
	public byte[] intToBytes(int number, int configLen) {
		byte[] result = new byte[configLen];
		byte[] buf = new byte[4];
		// buf holds the int big-endian: 0x01020304 gives {01, 02, 03, 04}.
		for (int i = 0; i < 4; ++i) {
			buf[i] = (byte) (number >> 24-  i * 8);
		}

		// Keeps the last configLen bytes, the low-order ones: configLen 2 on that value gives {03,
		// 04}. configLen must be 0 to 4, or an index goes out of range.
		for (int i = 0; i < configLen; ++i) {
			result[i] = buf[4 - configLen + i];
		}
		
		return result;
	}

    public byte[] concatBytes(byte[] bytes1, byte[] bytes2){
        // The result length is the sum of both lengths, with bytes1 placed first.
        byte[] result = new byte[bytes1.length + bytes2.length];
        try{
    	System.arraycopy(bytes1, 0, result, 0, bytes1.length);
    	System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e("sean","^^^^^:"+e.toString());
    	}
        return result;
    }

	/**
	 * The text's bytes.
	 */
	public byte[] stringToBytes(String text) {
		// Uses the platform default charset.
		return text.getBytes();
	}

	public byte toByte(int i) {
		// Keeps the low 8 bits: 200 becomes -56, and 256 becomes 0.
		return (byte) i;
	}

	/**
	 * 把时间字符串解析成毫秒数
	 * 
	 * @param timeStr
	 * @return
	 */
	public long parseTimeMillis(String timeStr) {
		long millis = 0;
		try {
			// Parses in the device's default time zone; a new formatter is made per call, so no
			// instance is shared between threads.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df.parse(timeStr);
			millis = date.getTime();
		} catch (ParseException e) {
			// An unparsable string leaves millis at 0.
			e.printStackTrace();
		}
		return millis;
	}
	
	public Activity getCurrActivity() {
		// Returns null when the last registered screen has since unregistered.
		return activities.get(currActiIdx);
	}
	
	public void unregisterActivity(Activity activity) {
		int idx = indexOfActivity(activity.getClass().getName());
		
		// The slot is cleared only if it still holds this instance, so an older instance shutting
		// down after a newer one registered leaves the newer one in place.
		if (activities.get(idx) == activity) {
			activities.set(idx, null);
		}
	}

	public boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// Counts only an active network that reports itself connected; any exception counts as
			// no network.
			if (net != null && net.isConnected()) {
				return true;
			} else {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean exitIfRootOrHome() {
		boolean isExit = true;
		
		// Returns true only when the app was exited.
		switch(currActiIdx){
		case ACTIVITY_IDX_ROOT:
		case ACTIVITY_IDX_HOME:
			exitApp();
			break;
		default:
			isExit = false;
		    break;
		}
		return isExit;
	}

	public byte[] padAndParseHex(String src) {

	    // Forces exactly 12 hex digits, left-padding with '0' or keeping the first 12, so the
	    // result has 6 bytes: "ABCDEF" becomes "000000ABCDEF" and then {00, 00, 00, AB, CD, EF}.
	    if (src.length() < 12) {
	        for (int i = 0, len = 12 - src.length(); i < len; ++i) {
	            src = "0" + src;
	        }
	    } else if (src.length() > 12) {
	        src = src.substring(0, 12);
	    }
	    
		return hexStringToBytes(src);
	}

	public void exitApp() {
		finishAllActivities();
	}

	public byte[] hexStringToBytes(String hexString) {
		byte[] ret;
		try {
			int length = hexString.length();
			// An odd-length string gets a leading '0': "1A2" becomes "01A2" and then {0x01, 0xA2}.
			if (length % 2 != 0) {
				hexString = "0" + hexString;
			}
			
			length = hexString.length();
			byte[] hexChars;
			// After padding the length is even, so an empty string yields an empty array.
			ret = new byte[length >= 2 ? (length/2) : length];
			
			hexChars = hexString.getBytes();

			for (int i = 0; i < hexString.length() / 2; i++) {
                // Digits 0-9 map to 0-9, and letters a-f or A-F map to 10-15. For "A2", high is 10
                // and low is 2, giving (10 << 4) + 2 = 0xA2.
                int high = hexChars[i * 2] >= 48 && hexChars[i * 2] <= 57 ? hexChars[i * 2] - 48
                        : hexChars[i * 2] >= 97 && hexChars[i * 2] <= 122 ? hexChars[i * 2] - 97 + 10
                                : hexChars[i * 2] - 65 + 10;
                int low = hexChars[i * 2 + 1] >= 48 && hexChars[i * 2 + 1] <= 57 ? hexChars[i * 2 + 1] - 48
                        : hexChars[i * 2 + 1] >= 97 && hexChars[i * 2 + 1] <= 122 ? hexChars[i * 2 + 1] - 97 + 10
                                : hexChars[i * 2 + 1] - 65 + 10;
                ret[i] = (byte) ((high << 4) + low);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sean","^^^^^:"+e.toString());
			// Any failure is logged and answered with 6 zero bytes.
			ret = new byte[6];
		}
		return ret;
	}
	
	public void finishAllActivities() {
		// Finishes every registered screen; the slots are not cleared here.
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * 解析 以空格分隔，以0x开头的16进制字节数组
	 * @param src
	 * @return
	 */
	public byte[] parseHexWithSeparators(String src) {
		byte[] result;		
		try{
		// Strips every "0x" and space, then reads two characters per byte, dropping an odd
		// trailing character. Example: "0x12 0xAB" becomes "12AB" and then {0x12, 0xAB}.
		src = src.replaceAll("0x", "");
		src = src.replaceAll(" ", "");
		int len = src.length();
	    len = len / 2;
	    result = new byte[len];
	    String hexString;
	    for (int i = 0; i < len; ++i) {
	    	hexString = src.substring(i * 2, i * 2 + 1);
	    	hexString = hexString + src.substring(i * 2 + 1, i * 2 + 1+1);
	        // parseInt gives 0-255, and the cast wraps values above 127 to negatives: AB is 171,
	        // stored as -85.
	        result[i] = (byte) Integer.parseInt(hexString, 16);    
	      }
		}catch(Exception e){
			e.printStackTrace();
			Log.e("sean","^^^^^:"+e.toString());
			// Any failure returns a single zero byte.
			result = new byte[1];
		}
		return result;
	}

	/**
	 * Same effect as finishAllActivities; logout goes through this one.
	 */
	public void clearActivities() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	public void finishExceptRootAndHome() {
		for (Activity activity : activities) {
			// Root and home are kept by comparing instances with their slots.
			if (activity != null
					&& !(activities.get(ACTIVITY_IDX_ROOT) == activity
					|| activities.get(ACTIVITY_IDX_HOME) == activity)) {
				activity.finish();
			}
		}
	}
	
	public void dismissTipDialog() {
		// Cancels the last alert from showAlertDialog, if one was ever shown.
		if (tipDialog != null) {
			tipDialog.cancel();
		}
	}
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号，如果出错返回-1
	 */
	public int getVersionCode() {

		// Reads the version from the package manager of the current activity; with no current
		// activity it returns -1.
		ExActivity currActi = (ExActivity) getCurrActivity();

		if(currActi!=null){
			try {
				PackageInfo info = AppManager.INSTANCE.getCurrActivity()
						.getPackageManager()
						.getPackageInfo(currActi.getPackageName(), 0);
				return info.versionCode;
			} catch (NameNotFoundException e) {
				Log.e("sean" ,"getCurrVersionCode() NameNotFoundException");
				return -1;
			}
		}
		return -1;

	}
	
	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称，出错返回1.0.0
	 */
	public String getVersionName() {

		ExActivity currActi = (ExActivity) getCurrActivity();
		PackageManager manager = currActi.getPackageManager();

		// Falls back to "1.0.0" if the package is not found.
		String versionName = "1.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(currActi.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;

	}

	public void cancelMessageNotification() {
		// Does nothing until showNotification has fetched the manager.
		if(notificationManager != null)
		notificationManager.cancel(AppManager.MESSAGE_NOTIFY_ID);
	}

}
