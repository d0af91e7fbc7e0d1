/*
 * Runs the jobs that pass through the map and location SDK, the update check, push, the zxing
 * camera and the crash handler. It also checks the image viewer, a short-lived foreground service
 * and the coordinate shifts. Location fixes are fed through Robolectric's LocationManager shadow
 * by fix(), which idles the main looper so the screens' listeners run. Map results are read back
 * from BaiduMap overlays, with markers told apart by z-index. Dialogs are found among the shown
 * dialogs by which views they contain, and backend state is read by reflection.
 */
package com.brimemex.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.brimemex.dc.activity.AboutActivity;
import com.brimemex.dc.activity.CaptureActivity;
import com.brimemex.dc.activity.HomeActivity;
import com.brimemex.dc.activity.ImageActivity;
import com.brimemex.dc.activity.MapLocation;
import com.brimemex.dc.activity.MapPath;
import com.brimemex.dc.activity.WebActivity;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.LocationHelper;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.core.ClientIdHolder;
import com.brimemex.dc.geo.GcjLatLng;
import com.brimemex.dc.geo.WgsLatLng;
import com.brimemex.dc.service.CancelForegroundService;
import com.brimemex.dc.service.GotoMsgService;
import com.brimemex.dc.widget.ProgressButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Jobs that run through the outside SDKs' stand-ins: maps and location, auto-update, push, zxing camera. */
public class SdkJobsTest extends AppTestBase {

    /**
     * The demo account. It is also the key of the backend's accounts map that backendPushId reads.
     */
    private static final String PHONE = "13800000000";
    /**
     * The change log the backend sends with its update; update dialogs must show it verbatim in
     * tvTip2.
     */
    private static final String CHANGE_LOG = "1. 新增附近车辆地图气泡显示\n2. 优化租还车流程\n3. 修复若干已知问题";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nearbyBikes() {
        logInDemo();
        MapLocation map = launch(MapLocation.class, null);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        // The Geocoder is reached by reflection inside the screen's locationClient. Setting its
        // result makes the reverse lookup return this one address.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "locationClient"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        fix(39.90, 116.40);
        BaiduMap baiduMap = mapOf(map);
        // Five markers: the four seeded bikes and the own position.
        waitFor("bike markers", () -> markers(baiduMap).size() == 5);

        LatLng me = AppManager.INSTANCE.convertGpsToBaidu(39.90, 116.40);
        double[][] bikes = {{39.902, 116.401}, {39.899, 116.403}, {39.901, 116.397}, {39.9025, 116.4035}}; // seed, WGS-84
        // Bike i carries z-index i, in the seed's order. Each bike is placed at its WGS-84 point
        // shifted to Baidu coordinates.
        for (int i = 0; i < bikes.length; i++) {
            assertNear(AppManager.INSTANCE.convertGpsToBaidu(bikes[i][0], bikes[i][1]), marker(baiduMap, i).getPosition());
        }
        // The own marker uses z-index -1, and the map is centred on it at zoom 19.
        Marker own = marker(baiduMap, -1);
        assertNear(me, own.getPosition());
        assertNear(me, baiduMap.getMapStatus().target);
        assertEquals(19f, baiduMap.getMapStatus().zoom, 0f);
        assertEquals("北京市东城区东长安街", text(map, R.id.tvAdd));
        // The bubble opens over the first bike without a click, showing the count of all four
        // bikes.
        assertBubble(baiduMap, marker(baiduMap, 0), "附近有4辆车");

        // Clicking another bike moves the bubble there with the same count.
        assertTrue(baiduMap.performMarkerClick(marker(baiduMap, 2)));
        assertBubble(baiduMap, marker(baiduMap, 2), "附近有4辆车");
        baiduMap.performMarkerClick(own); // the own marker opens nothing
        assertBubble(baiduMap, marker(baiduMap, 2), "附近有4辆车");

        MapLocation far = launch(MapLocation.class, null);
        // No seeded bike is near this fix, so the screen shows a toast and keeps only the own
        // marker.
        fix(31.23, 121.47);
        waitForToast("该区域附近没自行车");
        assertEquals(1, markers(mapOf(far)).size());
    }

    @Test
    public void mapPathShowsPositionAndStart() {
        MapPath path = launch(MapPath.class, null);
        // The address row is hidden on the path screen.
        assertEquals(View.GONE, path.findViewById(R.id.tabAdd).getVisibility());
        fix(39.90, 116.40);
        BaiduMap baiduMap = mapOf(path);
        LatLng me = AppManager.INSTANCE.convertGpsToBaidu(39.90, 116.40);
        // The start point sits 0.0001 degrees north-east of the own position and is marker z-index
        // 1. The own position uses z-index 99.
        LatLng start = new LatLng(me.latitude + 0.0001, me.longitude + 0.0001);
        assertEquals(2, markers(baiduMap).size());
        assertNear(me, marker(baiduMap, 99).getPosition());
        assertNear(start, marker(baiduMap, 1).getPosition());
        // The camera centres on the start, not on the own position, at zoom 15.
        assertNear(start, baiduMap.getMapStatus().target);
        assertEquals(15f, baiduMap.getMapStatus().zoom, 0f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the screen asks for a fix every 2 s
        fix(39.91, 116.41); // the next fix moves both markers
        assertEquals(2, markers(baiduMap).size());
        // Only the own marker follows the new fix; the count stays at two.
        assertNear(AppManager.INSTANCE.convertGpsToBaidu(39.91, 116.41), marker(baiduMap, 99).getPosition());
    }


    @Test
    public void updateFromAbout() throws Exception {
        logInDemo();
        // Home is launched directly, without waiting for its banners, because only the menu path
        // to About is needed.
        HomeActivity home = launch(HomeActivity.class, null);
        click(home, R.id.btnLeft);
        click(home, R.id.btnTab4);
        AboutActivity about = follow(AboutActivity.class);
        ProgressButton button = (ProgressButton) about.findViewById(R.id.progressButton);

        click(about, R.id.progressButton);
        // From About the dialog has no "never" option.
        waitFor("update dialog", () -> updateDialog(false) != null);
        Dialog dialog = updateDialog(false);
        assertEquals(CHANGE_LOG, ((TextView) dialog.findViewById(R.id.tvTip2)).getText().toString());
        // Each step of the main looper: the button's text@progress, "+install" when it started the installer.
        List<String> states = new ArrayList<String>();
        // A one-slot array, so the observing lambda can store the last install intent.
        Intent[] install = {null};
        String success = about.getString(R.string.update_success);
        assertTrue(dialog.findViewById(R.id.tvConfirm).performClick());
        assertFalse(dialog.isShowing());
        // stepUntil runs one main-looper task at a time, so each progress value the button passes
        // through is recorded, not just the final one.
        stepUntil("install", () -> states.contains(success + "@0+install"), () -> {
            boolean installed = false;
            // Drains every intent started in this step and keeps the last; any intent at all marks
            // the step as +install.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; installed = true) {
                install[0] = i;
            }
            states.add(button.getText() + "@" + button.getProgress() + (installed ? "+install" : ""));
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded package the installer points at is 65536 bytes.
        assertEquals(65536, new File(install[0].getData().getPath()).length());
        String progress = about.getString(R.string.update_progress);
        // At least one intermediate percentage from 1 to 99 was drawn, not only 0 and 100.
        assertTrue(states.toString(), states.stream().anyMatch(s -> s.matches(progress + "@([1-9]|[1-9][0-9])")));
        assertTrue(states.toString(), states.contains(progress + "@100"));

        // The installed version becomes 2: the check now finds nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        click(about, R.id.progressButton);
        waitFor("newest", () -> about.getString(R.string.update_newest).equals(button.getText().toString()));
        // peek leaves the queue as it is; null means the second check started nothing.
        assertNull("no installer", shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void updateAtHomeStartNever() throws Exception {
        logInDemo();
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        // At Home start the dialog carries the "never" option.
        waitFor("update dialog", () -> updateDialog(true) != null);
        Dialog dialog = updateDialog(true);
        assertEquals(CHANGE_LOG, ((TextView) dialog.findViewById(R.id.tvTip2)).getText().toString());
        assertTrue(dialog.findViewById(R.id.tvNever).performClick());
        assertFalse(dialog.isShowing());
        // Choosing "never" records the offered version, 2, as skipped.
        assertEquals(2, AppPreferences.getInstance(app).getSkippedVersionCode());
        settle(); // a Home closed before its banner reply arrives crashes (onBannersLoaded after onDestroy)
        first.pause().stop().destroy();

        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
        // Each Home's check sends a BROAD_NEW_APK broadcast, so a count of 2 means the second
        // Home's check has run too.
        waitFor("second check", () -> newApkBroadcasts() == 2);
        // Lets anything the check posted run, so an offered dialog would be showing by now.
        idle();
        assertNull("no dialog for the version the user declined", updateDialog(true));
        settle();
        second.pause().stop().destroy();

        // A newer release than the declined one is offered again.
        ((JSONObject) ReflectionHelpers.getField(backend, "update")).put("versionCode", 3).put("changeLog", "v3");
        launch(HomeActivity.class, null);
        waitFor("dialog for version 3", () -> updateDialog(true) != null);
        assertEquals("v3", ((TextView) updateDialog(true).findViewById(R.id.tvTip2)).getText().toString());
        settle();
    }


    @Test
    public void pushRegistersClientIdAndOpensMessages() throws Exception {
        // Cleared so the wait below sees the id the push SDK hands out during this test.
        ClientIdHolder.clientId = null;
        logInDemo();
        HomeActivity home = launch(HomeActivity.class, null);
        waitFor("client id", () -> ClientIdHolder.clientId != null);
        waitFor("push id on the backend", () -> ClientIdHolder.clientId.equals(backendPushId()));
        // Once the id has reached the backend, Home sets tokenUpdated and drops its retry timer.
        waitFor("retry stopped", () -> ReflectionHelpers.<Boolean>getField(home, "tokenUpdated"));
        assertNull(ReflectionHelpers.getField(home, "retryTimer"));

        String url = backend.baseUrl() + "/brimemex/ride?tradeId=BT1";
        // A push broadcast addressed to this package. Action 10001 carries the payload, a UTF-8
        // JSON object with title, content and url.
        Intent push = new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "task-1").putExtra("messageid", "msg-1")
                .putExtra("payload", new JSONObject().put("title", "Ride over").put("content", "Fee 1.00")
                        .put("url", url).toString().getBytes("UTF-8"));
        // Real time is used here because the delay before the page opens is measured against it
        // below.
        long sent = System.nanoTime();
        app.sendBroadcast(push);
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppManager.MESSAGE_NOTIFY_ID);
        assertNotNull("notification", notification);
        assertEquals("Ride over", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        String thanks = home.getString(R.string.returncarsuccess);
        // The return tip is matched by its text. Requiring no tvTip2 leaves out the update dialog,
        // which has that view.
        Dialog tip = shown(d -> d.findViewById(R.id.tvTip) instanceof TextView && d.findViewById(R.id.tvTip2) == null
                && thanks.equals(((TextView) d.findViewById(R.id.tvTip)).getText().toString()));
        assertNotNull("return tip", tip);
        waitForScreen();
        // At least 550 ms pass between the push and the web page starting, while the tip is
        // showing.
        assertTrue((System.nanoTime() - sent) / 1_000_000 >= 550);
        WebActivity web = follow(WebActivity.class);
        assertEquals(url, web.getIntent().getStringExtra("web_url"));
        idle();
        // The tip is gone once the page has opened.
        assertFalse(tip.isShowing());

        // Tapping the notification starts GotoMsgService.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GotoMsgService.class.getName(), tapped.getComponent().getClassName());
        // The service opens the payload URL in WebActivity and then stops itself.
        ServiceController<GotoMsgService> service = Robolectric.buildService(GotoMsgService.class, tapped).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("web_url"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }


    @Test
    public void scanCode() throws Exception {
        // Every media file the player loads reports 150 ms, so the beep player can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo(150, 0));
        logInDemo();
        HomeActivity home = launch(HomeActivity.class, null);
        click(home, R.id.btnRent);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Request code 1 marks the scanner's result for Home.
        assertEquals(1, request.requestCode);
        CaptureActivity scan = launch(CaptureActivity.class, request.intent);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that changes the holder's list during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // surfaceCreated opened the camera through CameraManager, which now previews.
        Camera camera = CameraManager.get().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(qrFrame("bike:10001", 640, 480));
        waitFor("decoded", scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("bike:10001", shadowOf(scan).getResultIntent().getStringExtra("result"));
        // Home shows the scanned text in a toast.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("bike:10001", ShadowToast.getTextOfLatestToast());

        CaptureActivity typed = launch(CaptureActivity.class, null);
        EditText code = (EditText) typed.findViewById(R.id.tvCode);
        // The field takes focus before typing, as a user's keystrokes would give it.
        code.requestFocus();
        code.append("100");
        assertFalse("3 characters are not a code", typed.isFinishing());
        code.append("1");
        // The fourth character completes a code: the screen finishes at once with the typed text
        // as its result.
        assertTrue(typed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(typed).getResultCode());
        assertEquals("1001", shadowOf(typed).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void imageViewer() throws Exception {
        String[] files = {image("a"), image("b"), image("c")};
        // Three files, with the viewer opened at index 1.
        ImageActivity viewer = launch(ImageActivity.class, new Intent(app, ImageActivity.class)
                .putExtra("imagelist", files).putExtra("index", 1));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        LinearLayout dots = (LinearLayout) viewer.findViewById(R.id.llCircleList);
        assertEquals(3, pager.getAdapter().getCount());
        // The page views are read by reflection, because the photos load into them asynchronously.
        List<View> pages = ReflectionHelpers.getField(viewer, "pageViews");
        waitFor("photos", () -> pages.stream().allMatch(p -> ((ImageView) p.findViewById(R.id.ivPic)).getDrawable() != null));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertHighlighted(dots, 1);
        // Turning the page moves the highlight to dot 2.
        pager.setCurrentItem(2);
        assertHighlighted(dots, 2);

        ImageActivity single = launch(ImageActivity.class, new Intent(app, ImageActivity.class)
                .putExtra("imagelist", new String[] {files[0]}));
        // A single image needs no dots, so the row is hidden.
        assertEquals(View.GONE, single.findViewById(R.id.llCircleList).getVisibility());
    }


    @Test
    public void cancelForegroundServiceStopsItselfAfterASecond() {
        long start = SystemClock.uptimeMillis();
        // The service goes to the foreground at once with notification id 201.
        CancelForegroundService service =
                Robolectric.buildService(CancelForegroundService.class).create().startCommand(0, 1).get();
        assertEquals(201, shadowOf(service).getLastForegroundNotificationId());
        waitFor("stopped", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Stopping happens no earlier than 1000 ms of uptime after the start.
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
    }

    @Test
    public void crashFinishesOpenScreens() throws Exception {
        MapPath path = launch(MapPath.class, null);
        ImageActivity viewer = launch(ImageActivity.class, new Intent(app, ImageActivity.class)
                .putExtra("imagelist", new String[] {image("a")}));
        List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e)); // the system's, which ends the process
        // init runs after the default handler is replaced, and the assertion below expects the
        // crash to be passed on to that handler.
        CrashHandler.getInstance().init(app);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        // The screens finish through posted tasks, so the main looper is idled first.
        idle();
        assertTrue(path.isFinishing());
        assertTrue(viewer.isFinishing());
        assertEquals("boom", handedOn.get(0).getMessage());
    }


    @Test
    public void wgsToGcjAndBaiduShifts() {
        GcjLatLng gcj = new WgsLatLng(39.9, 116.4).toGcj();
        // Near the test point, the GCJ shift is about +0.0014 degrees of latitude and +0.0062 of
        // longitude, within 0.0002.
        assertEquals(0.0014, gcj.getLatitude() - 39.9, 0.0002);
        assertEquals(0.0062, gcj.getLongitude() - 116.4, 0.0002);
        // A point outside the shifted region comes back unchanged.
        GcjLatLng paris = new WgsLatLng(48.8566, 2.3522).toGcj();
        assertEquals(48.8566, paris.getLatitude(), 0);
        assertEquals(2.3522, paris.getLongitude(), 0);
        LatLng bd = AppManager.INSTANCE.convertGpsToBaidu(39.9, 116.4);
        // Baidu coordinates sit further out than GCJ, by more than 0.004 in latitude and 0.005 in
        // longitude.
        assertTrue(bd.toString(), bd.latitude > gcj.getLatitude() + 0.004 && bd.longitude > gcj.getLongitude() + 0.005);
    }


    @Test
    public void locationHelperKeepsTheLastFixForTheBike() {
        // Cleared so the assertions below can only pass through this fix.
        LocationHelper.lastLocationData = null;
        LocationHelper.getInstance().startLocation();
        fix(39.9, 116.4);
        assertNotNull(LocationHelper.lastLocation);
        GcjLatLng once = new WgsLatLng(39.9, 116.4).toGcj(); // the client's gcj02 fix, not shifted again
        assertEquals(once.getLatitude(), LocationHelper.lastLocationData.latitude, 1e-9);
        assertEquals(once.getLongitude(), LocationHelper.lastLocationData.longitude, 1e-9);
        // Stopping afterwards keeps the helper's updates out of later tests.
        LocationHelper.getInstance().stopLocation();
    }

    private void fix(double lat, double lng) {
        // fix builds a GPS fix with 10 m accuracy, stamped with the current wall clock and elapsed
        // realtime.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the listeners registered with the LocationManager; idle then
        // runs what they posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static BaiduMap mapOf(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bdmapView)).getMap();
    }

    private static List<Marker> markers(BaiduMap map) {
        // Only Marker overlays count, so the info window and other overlays are left out.
        return map.getOverlays().stream().filter(Marker.class::isInstance).map(Marker.class::cast).collect(Collectors.toList());
    }

    private static Marker marker(BaiduMap map, int zIndex) {
        // marker fails with an AssertionError naming the z-index when no marker carries it.
        return markers(map).stream().filter(m -> m.getZIndex() == zIndex).findFirst()
                .orElseThrow(() -> new AssertionError("no marker with zIndex " + zIndex));
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees, far below the shifts being checked.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    private static void assertBubble(BaiduMap map, Marker over, String text) {
        // There is at most one bubble: the map's current info window, drawn from a Button view.
        InfoWindow bubble = map.getInfoWindow();
        assertNotNull("bubble", bubble);
        assertNear(over.getPosition(), bubble.getPosition());
        assertEquals(text, ((Button) bubble.getBitmapDescriptor().getView()).getText().toString());
    }

    /** The latest dialog still showing that matches. */
    private static Dialog shown(Predicate<Dialog> match) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // shown walks newest first, so the latest matching dialog wins; dialogs already dismissed
        // are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && match.test(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits until the screen's loading dialogs are gone (its server replies are in). */
    private static void settle() {
        // settle waits until no ProgressDialog is showing, which marks the screen's requests as
        // answered.
        waitFor("replies", () -> shown(d -> d instanceof ProgressDialog) == null);
    }

    /** The update dialog: change log and cancel, with or without "never". */
    private static Dialog updateDialog(boolean withNever) {
        // An update dialog is recognised by tvTip2 together with tvCancl. Whether tvNever is
        // present must match withNever.
        return shown(d -> d.findViewById(R.id.tvTip2) != null && d.findViewById(R.id.tvCancl) != null
                && (d.findViewById(R.id.tvNever) != null) == withNever);
    }

    private long newApkBroadcasts() {
        // Counts every BROAD_NEW_APK broadcast the application has sent so far.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "BROAD_NEW_APK".equals(i.getAction())).count();
    }

    private String backendPushId() {
        // The backend's accounts map is keyed by phone; each account holds its registered pushId.
        Map<String, Object> accounts = ReflectionHelpers.getField(backend, "accounts");
        return ReflectionHelpers.getField(accounts.get(PHONE), "pushId");
    }

    /** Like waitFor, but runs the main looper's due tasks one at a time and observes after each. */
    private static void stepUntil(String what, Callable<Boolean> done, Runnable observe) throws Exception {
        // The cast requires Robolectric's paused looper mode.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // The short sleep lets worker threads move forward between rounds of main-looper
            // tasks.
            Thread.sleep(5);
            while (!looper.isIdle()) {
                // One task per step, with an observation after each, so no intermediate state is
                // missed.
                looper.runOneTask();
                observe.run();
            }
        }
    }

    /** An NV21 preview frame showing the QR code: the Y plane (luminance), then the UV plane at 128. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds width*height luminance bytes, then half as many chroma bytes. For 640x480
        // that is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Byte i of the Y plane is pixel (i % width, i / width): a dark module gives 0 and a
            // light one 255. Every chroma byte is 128.
            nv21[i] = (byte) (i >= width * height ? 128 : matrix.get(i % width, i / width) ? 0 : 255);
        }
        return nv21;
    }

    private String image(String name) throws Exception {
        // image writes a 40x30 PNG into the cache directory and returns its absolute path for the
        // imagelist extra.
        File file = new File(app.getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void assertHighlighted(LinearLayout dots, int current) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Dots are found by the tags key0, key1 and so on. The current dot is built from
            // zhaodier_anniu4 and the others from zhaodier_anniu5.
            ImageView dot = (ImageView) dots.findViewWithTag("key" + i);
            int expected = i == current ? R.drawable.zhaodier_anniu4 : R.drawable.zhaodier_anniu5;
            assertEquals("dot " + i, expected, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }
}
