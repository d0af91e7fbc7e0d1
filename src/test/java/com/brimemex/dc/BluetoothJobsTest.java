/*
 * Tests renting and returning a bike over Bluetooth LE without a device. Each test opens Home
 * logged in as the demo account, then sends "CMD" broadcasts with extras the way
 * BluetoothLeService does. It then checks the screens, dialogs, toasts and backend records that
 * follow. Some tests reach inside through reflection: the BluetoothUtil singleton and its service,
 * the service's private GattCallback, Home's upload flags and the backend's list of uploaded
 * trades. After each test the Bluetooth session is released and Home destroyed so their timers
 * cannot fire into the next test. Robolectric records every broadcast, so sentCmds sees the app's
 * own commands as well as the test's.
 */
package com.brimemex.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.brimemex.dc.activity.BikeInfoActivity;
import com.brimemex.dc.activity.HomeActivity;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.BluetoothUtil;
import com.brimemex.dc.dialog.DialogItemListener;
import com.brimemex.dc.model.RideStatus;
import com.brimemex.dc.model.WalletInfo;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.service.BluetoothLeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Renting and returning a bike over Bluetooth LE: the service's broadcasts (CMD ...) reach Home and
 * the bike screen, which talk to the backend stand-in.
 */
public class BluetoothJobsTest extends AppTestBase {

    private static final String PHONE = "13800000000";
    /**
     * Action of every command broadcast. send sets it and sentCmds filters on it.
     */
    private static final String ACTION_CMD = "com.brimemex.dc.action.CMD";

    /**
     * Null until openHome runs. It is kept so closeBluetooth can destroy Home and
     * homePromptsForBluetoothAndGps can pause and resume it.
     */
    private ActivityController<HomeActivity> homeController;

    @After
    public void closeBluetooth() {
        // The service's 20 s rent timeout outlives the test unless the session is closed.
        BluetoothUtil util = ReflectionHelpers.getStaticField(BluetoothUtil.class, "instance");
        if (util != null) {
            util.release();
        }
        if (homeController != null) {
            homeController.destroy();
        }
    }

    @Test
    public void bikeFoundWhileHomeShowsOpensBikeScreen() {
        HomeActivity home = openHome();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Home starts scanning asynchronously, so the test waits until an LE scan callback is
        // registered before using it.
        waitFor("scan", () -> !adapter.getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scan = adapter.getLeScanCallbacks().iterator().next();

        // At RSSI -60 neither a CMD 411 broadcast nor a screen start follows. The same kind of
        // device at -40 gives both.
        scan.onLeScan(bike("AA:BB:CC:DD:EE:02", "bike:10002"), -60, new byte[0]); // too far away
        idle();
        assertFalse(sentCmds().contains(411));
        assertEquals(null, shadowOf(home).peekNextStartedActivityForResult());

        scan.onLeScan(bike("AA:BB:CC:DD:EE:01", "bike:10001"), -40, new byte[0]);
        idle();
        // The nearby bike leads to CMD 411, the command startBikeScreen sends to make Home open
        // the bike screen for result with request code 2.
        assertTrue(sentCmds().contains(411));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("no bike screen started", started);
        assertEquals(2, started.requestCode);
        assertEquals(BikeInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        BikeInfoActivity bike = launch(BikeInfoActivity.class, started.intent);
        assertEquals("车辆信息", text(bike, R.id.tvTitle));
        // OK stays disabled until a rent succeeds, which rent waits for.
        assertFalse(bike.findViewById(R.id.btnOK).isEnabled());
    }

    @Test
    public void bikeKeyRentsBikeAndEnablesOk() {
        BikeInfoActivity bike = bikeScreen(openHome());
        assertFalse(bike.findViewById(R.id.btnOK).isEnabled());
        rent(bike, "10001");
        // The backend's trade status confirms the rent: status 1 and the rented bike number.
        RideStatus ride = (RideStatus) ApiService.getUserTradeStatus().getData();
        assertEquals(1, ride.getUserTradeStatus());
        assertEquals("10001", ride.getBikeNo());
        assertEquals("10001", MyApplication.bikeCode);
        assertEquals("", MyApplication.cityCode); // the rent reply leaves the other globals alone
        assertEquals(0, MyApplication.lastVersionCode);
        // After the rent the screen stays open, waiting for OK.
        assertFalse(bike.isFinishing());
    }

    @Test
    public void carListShownAgainTimesOutOncePerList() throws Exception {
        HomeActivity home = openHome();
        AtomicInteger timeouts = new AtomicInteger();
        DialogItemListener listener = new DialogItemListener() {
            @Override
            public void onItemSelected(Dialog dialog, int which) {
            }

            @Override
            public void onTimeout(Dialog dialog) {
                timeouts.incrementAndGet();
            }
        };
        // The same list is shown twice in a row, and exactly one timeout is expected per list.
        // After two have arrived, the extra 1200 ms of sleep gives any third timer time to fire;
        // the count must still be 2.
        AppManager.INSTANCE.showCarListDialog(home, new String[] {"bike:10001", "bike:10002"}, listener);
        AppManager.INSTANCE.showCarListDialog(home, new String[] {"bike:10001", "bike:10002"}, listener);
        waitFor("both timeouts", () -> timeouts.get() >= 2); // 4.5 s after the second list
        Thread.sleep(1200);
        assertEquals(2, timeouts.get());
    }

    @Test
    public void serviceReadsTheRecordFromNotificationsAndStopsScanningWhenDestroyed() throws Exception {
        openHome();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        waitFor("scan", () -> !adapter.getLeScanCallbacks().isEmpty());
        BluetoothUtil util = ReflectionHelpers.getStaticField(BluetoothUtil.class, "instance");
        // The service field of the singleton is the running BluetoothLeService. GattCallback is a
        // private inner class, so it is built by reflection with that service as its outer
        // instance, and its callbacks act on that service.
        BluetoothLeService service = ReflectionHelpers.getField(util, "service");
        Constructor<?> make = Class.forName(BluetoothLeService.class.getName() + "$GattCallback")
                .getDeclaredConstructor(BluetoothLeService.class);
        make.setAccessible(true);
        BluetoothGattCallback gatt = (BluetoothGattCallback) make.newInstance(service);

        byte[] record = new byte[75]; // 67 74 .. 46, phone, trade number, time, type, ..., checksum
        byte[] head = {0x67, 0x74, 0x01, 0x46, 0x01, 0x38, 0, 0, 0, 0, 0x20, 0x24, 0x06, 0x01};
        // The header fills bytes 0 to 13, the 9-character text fills 14 to 22 and byte 27 is set.
        // The rest stays zero up to the checksum.
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy("RIDE00001".getBytes(), 0, record, 14, 9);
        record[27] = 0x01;
        // copyOfRange excludes its end, so the checksum covers bytes 3 to 73 and is stored in the
        // last byte, 74.
        record[74] = AppManager.INSTANCE.xorChecksum(Arrays.copyOfRange(record, 3, 74));
        service.requestStatus();
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        read.setValue(new byte[] {0x67, 0x74, 0x01}); // too short to be a record's start: skipped
        // A null gatt is passed since only the characteristic's value is given to the callback
        // here.
        gatt.onCharacteristicChanged(null, read);
        // The notifications come in 20-byte chunks starting at 0, 20, 40 and 60. The last runs
        // from 60 to 74, 15 bytes, so the four chunks rebuild all 75 bytes.
        for (int from = 0; from < 75; from += 20) {
            read.setValue(Arrays.copyOfRange(record, from, Math.min(from + 20, 75)));
            gatt.onCharacteristicChanged(null, read);
        }
        idle();
        List<JSONObject> uploads = ReflectionHelpers.getField(backend, "bikeTrades");
        // The upload reaches the backend on a background task, and bikeTrades is the backend's own
        // list. It is polled until exactly one trade is there.
        waitFor("upload", () -> uploads.size() == 1);
        assertEquals("20240601RIDE00001", uploads.get(0).getString("bikeTradeNo"));
        assertEquals("01", uploads.get(0).getString("transType"));

        // The test waits for a registered scan again, so the empty check below shows that
        // onDestroy removed the callback, rather than that no scan had ever run.
        waitFor("scan", () -> !adapter.getLeScanCallbacks().isEmpty());
        service.onDestroy();
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void outOfOrderBikeIsRefused() {
        BikeInfoActivity bike = bikeScreen(openHome());
        // The key of bike "10004" is sent. The backend refuses that bike, so a refusal dialog
        // appears, OK stays disabled, the trade status stays 0, and confirming the dialog closes
        // the screen.
        cmd(41, "MAC", "10004", "keySource", "1A2B3C4D");
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null
                && dialogTexts().contains("租车失败，自行车故障或不可租"));
        assertFalse(bike.findViewById(R.id.btnOK).isEnabled());
        assertEquals(0, ((RideStatus) ApiService.getUserTradeStatus().getData()).getUserTradeStatus());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick());
        assertTrue(bike.isFinishing());
    }

    @Test
    public void okUnlocksAndBluetoothErrorClosesBikeScreen() {
        BikeInfoActivity bike = rent(bikeScreen(openHome()), "10001");
        // The CMD 44 broadcasts are counted before the click so that only the one caused by OK is
        // measured.
        int errors = count(sentCmds(), 44);
        click(bike, R.id.btnOK);
        idle();
        // No GATT characteristic matches here, so the write of command 21 is answered with CMD 44.
        assertEquals(21, (int) ReflectionHelpers.getStaticField(BluetoothLeService.class, "currentCommand"));
        assertEquals(errors + 1, count(sentCmds(), 44));
        assertEquals("蓝牙异常", ShadowToast.getTextOfLatestToast());
        assertTrue(bike.isFinishing());
    }

    @Test
    public void unlockedBikeShowsRideOnHome() {
        HomeActivity home = openHome();
        // The IntentForResult is kept so the bike screen's result can be delivered back to Home.
        ShadowActivity.IntentForResult started = startBikeScreen(home);
        BikeInfoActivity bike = launch(BikeInfoActivity.class, started.intent);
        rent(bike, "10001");
        // CMD 42 with code 0 shows the success toast and closes the screen with RESULT_OK.
        cmd(42, "code", 0);
        assertEquals("自行车开锁成功", ShadowToast.getTextOfLatestToast());
        assertTrue(bike.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bike).getResultCode());

        // Robolectric does not pass results between screens, so receiveResult hands the result to
        // Home. Home then shows the ride panel and hides the rent button.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(bike).getResultIntent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rent_info).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnRent).getVisibility());
        assertEquals("10001", text(home, R.id.tvBikeNo));
        // The ride timer runs on real time, so the wait lasts until the unit shows seconds and the
        // count has reached at least 1.
        waitFor("ride timer", () -> text(home, R.id.tv_timeunit).equals("秒")
                && Integer.parseInt(text(home, R.id.tv_distancetime)) >= 1);
    }

    @Test
    public void failedUnlockAsksToRetryAndCancels() {
        BikeInfoActivity bike = bikeScreen(openHome());
        rent(bike, "10001");
        // Code -1 shows a retry dialog and the screen stays open. Confirming closes it with
        // RESULT_CANCELED and "-1" in the "result" extra.
        cmd(42, "code", -1);
        assertTrue(dialogTexts().contains("自行车开锁失败，请重试"));
        assertFalse(bike.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick());
        assertTrue(bike.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bike).getResultCode());
        assertEquals("-1", shadowOf(bike).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void bikeRecordReturnsBikeAndChargesWallet() throws Exception {
        // The bike is rented through ApiService before Home opens, so Home loads an open ride from
        // the backend.
        HomeActivity home = openHome("10001");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rent_info).getVisibility());
        assertEquals("10001", text(home, R.id.tvBikeNo));
        // The broadcast list is copied before the test's CMD 46, so only later commands are
        // compared.
        List<Integer> before = sentCmds();
        // 26 hex chars: the first 8 stay text, the other 18 are the hex of "RIDE00001"
        cmd(46, "phone", PHONE, "bikeTradeNo", "20240601" + "524944453030303031", "timestamp", "1717200000",
                "transType", "01", "mackey", "0A0B0C0D", "index", "1", "Cap", "80", "Vol", "36");
        // The return is finished once the rent button shows again.
        waitFor("return", () -> home.findViewById(R.id.btnRent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rent_info).getVisibility());

        List<JSONObject> uploads = ReflectionHelpers.getField(backend, "bikeTrades");
        assertEquals(1, uploads.size());
        assertEquals("20240601RIDE00001", uploads.get(0).getString("bikeTradeNo"));
        assertEquals("01", uploads.get(0).getString("transType"));
        assertEquals(0, ((RideStatus) ApiService.getUserTradeStatus().getData()).getUserTradeStatus());
        // The backend has closed the trade and charged the wallet, leaving a balance of "19.00".
        assertEquals("19.00", ((WalletInfo) ApiService.getBalance().getData()).getBalance());
        // markUploaded writes command 3 and the follow-up read writes command 6: both CMD 44 here
        List<Integer> after = sentCmds().subList(before.size(), sentCmds().size());
        // The first new broadcast is the test's own 46. The two CMD 44 that follow are the writes
        // named in the comment above.
        assertEquals(46, (int) after.get(0));
        assertEquals(2, count(after, 44));
    }

    @Test
    public void noRecordOrFailedReadUploadsNothing() {
        HomeActivity home = openHome();
        // Both commands must start an upload that ends with nothing sent to the backend.
        for (int cmd : new int[] {461, 462}) {
            send(cmd);
            // the upload starts when the broadcast is handled and clears its flags when it ends
            while (!uploadFlags(home) && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue("no upload for " + cmd, uploadFlags(home));
            waitFor("empty upload after " + cmd, () -> !uploadFlags(home));
        }
        // Only the latest toast is checked, after both commands. The backend received no trade and
        // Home stays ready to rent.
        assertEquals("获取交易记录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(backend, "bikeTrades")).size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRent).getVisibility());
    }

    @Test
    public void bikeScreenClosesWhenNoKeyArrives() {
        BikeInfoActivity bike = bikeScreen(openHome());
        // The clock moves 7 seconds ahead with no key (CMD 41) sent. The bike screen gives up with
        // a toast and nothing gets rented.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        waitFor("timeout", bike::isFinishing);
        assertEquals("蓝牙连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RideStatus) ApiService.getUserTradeStatus().getData()).getUserTradeStatus());
    }

    @Test
    public void bleReceiverStartsServiceOnBootAndOnServiceDestroy() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, "com.brimemex.dc.bleservice.destroy"}) {
            app.sendBroadcast(new Intent(action)); // BleReceiver is declared in the manifest
            idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(action, started);
            assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        }
        // Any other system broadcast starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void homePromptsForBluetoothAndGps() {
        HomeActivity home = openHome();
        // Bluetooth is turned off, then Home is paused and resumed so it checks again. Confirming
        // the ble_tip dialog asks the system to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        homeController.pause().resume();
        dialogWith(home.getString(R.string.ble_tip)).findViewById(R.id.tvConfirm).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());

        // Without the LE feature, the ble_error dialog is shown instead.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        homeController.pause().resume();
        assertNotNull(dialogWith(home.getString(R.string.ble_error)));

        // CMD 45 brings up the gps_tip dialog. Confirming it opens the location settings for
        // result.
        cmd(45);
        dialogWith(home.getString(R.string.gps_tip)).findViewById(R.id.tvConfirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    private static Dialog dialogWith(String text) {
        // getShownDialogs also lists dialogs shown earlier, so only one that is still showing
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    // ------------------------------------------------------------------ helpers

    private HomeActivity openHome() {
        return openHome(null);
    }

    /**
     * Bluetooth on, logged in with the demo account (with that bike already out on a ride, if not
     * null), Home shown with its ride status loaded.
     */
    private HomeActivity openHome(String rentedBike) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the LE feature and an enabled adapter in STATE_ON are all needed before
        // Home will scan.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setState(BluetoothAdapter.STATE_ON);
        // The login goes straight through ApiService, with no login screen.
        logInDemo();
        if (rentedBike != null) {
            assertEquals(0, ApiService.rent(rentedBike, "1A2B3C4D").getErrorCode());
        }
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        // A non-empty lastTradeTime marks that Home has handled its ride status reply. It is used
        // as the sign that Home is ready.
        waitFor("ride status", () -> !MyApplication.lastTradeTime.isEmpty());
        return homeController.get();
    }

    private static ShadowActivity.IntentForResult startBikeScreen(HomeActivity home) {
        cmd(411);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("no bike screen started", started);
        return started;
    }

    private static BikeInfoActivity bikeScreen(HomeActivity home) {
        return launch(BikeInfoActivity.class, startBikeScreen(home).intent);
    }

    /** The bike sends its key (CMD 41) to the bike screen that shows; waits for the rent. */
    private static BikeInfoActivity rent(BikeInfoActivity bike, String bikeNo) {
        // The key "1A2B3C4D" is the same value openHome passes to ApiService.rent.
        cmd(41, "MAC", bikeNo, "keySource", "1A2B3C4D");
        waitFor("rent", () -> bike.findViewById(R.id.btnOK).isEnabled());
        return bike;
    }

    /** Sends a broadcast exactly as BluetoothLeService does and lets the screens handle it. */
    private static void cmd(int cmd, Object... extras) {
        // cmd idles once after sending, while send alone leaves the handling to its caller.
        send(cmd, extras);
        idle();
    }

    private static void send(int cmd, Object... extras) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putInt("CMD", cmd);
        // extras are read as key and value pairs. Integer values go in as ints and any other value
        // is cast to String, so other types throw ClassCastException. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                data.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else {
                data.putString((String) extras[i], (String) extras[i + 1]);
            }
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_CMD);
        intent.putExtras(data);
        // Setting the package limits delivery to the app's own receivers.
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    /** CMD values of every broadcast the app's screens were sent so far, in order. */
    private static List<Integer> sentCmds() {
        List<Integer> out = new ArrayList<Integer>();
        // The list includes every broadcast sent through the application, in order, both the
        // test's and the app's.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ACTION_CMD.equals(intent.getAction())) {
                out.add(intent.getIntExtra("CMD", 0));
            }
        }
        return out;
    }

    private static int count(List<Integer> cmds, int cmd) {
        int n = 0;
        for (int c : cmds) {
            // For example, counting 44 in [46, 44, 21, 44] gives 2.
            n += c == cmd ? 1 : 0;
        }
        return n;
    }

    private static BluetoothDevice bike(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When no dialog has been shown, the list is empty rather than null.
        return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    private static boolean uploadFlags(HomeActivity home) {
        // Either flag being set means an upload is under way.
        return (Boolean) ReflectionHelpers.getField(home, "uploading")
                || (Boolean) ReflectionHelpers.getField(home, "uploadBusy");
    }
}
