/*
 * Base class for these Robolectric tests; it isolates each test and drives the app's screens.
 * Before every test a new BackendServer starts, its URLs go into the system properties
 * "dc.api.url" and "dc.update.url", and the app's statics and singletons are cleared. After every
 * test the remaining background tasks are drained before the backend stops. Server replies run on
 * AsyncTask's pool and post their results to the main looper. For that reason, every wait polls a
 * condition while idling that looper against a wall-clock deadline.
 */
package com.brimemex.dc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.dc.core.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Starts the backend stand-in once, points the app at it, and gives the tests a user's hands:
 * start a screen, type, click, wait for server replies, follow the screen the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A new server for each test instance. Tests read issued SMS codes and recorded uploads from
     * it.
     */
    protected BackendServer backend;
    /**
     * Static, so it keeps counting across every test in the JVM. It keeps two calls made in the
     * same microsecond from giving the same number.
     */
    private static int phoneCounter = 0;

    @Before
    public void resetApp() {
        // A fresh backend (seed data only) for each test.
        backend = BackendServer.start();
        // Both properties are set before anything in the test body runs, so every request of the
        // test goes to this test's backend.
        System.setProperty("dc.api.url", backend.apiUrl());
        System.setProperty("dc.update.url", backend.updateUrl());
        // The app keeps its state in statics and singletons: each test starts as a fresh install.
        for (Class<?> singleton : new Class<?>[] {com.brimemex.dc.core.AppPreferences.class,
                com.brimemex.dc.db.AccountDaoImpl.class, com.brimemex.dc.core.BluetoothUtil.class,
                com.brimemex.dc.core.LocationHelper.class}) {
            // Each listed class keeps its object in a static field named "instance". Setting it to
            // null drops whatever the previous test left in it.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        MyApplication.dataStore = null;
        MyApplication.sessionCookie = "";
        MyApplication.bikeType = 0;
        MyApplication.orderType = 0;
        MyApplication.refreshType = 0;
        MyApplication.lastTradeTime = "";
        MyApplication.bikeCode = "";
        MyApplication.startTime = 0;
        MyApplication.checkingUpdate = false;
        MyApplication.gpsEnabled = false;
        // The entries are set to null rather than removed, so the list keeps its size.
        for (int i = 0; i < AppManager.INSTANCE.activities.size(); i++) {
            AppManager.INSTANCE.activities.set(i, null);
        }
    }

    @After
    public void stopBackend() {
        // Replies still on their way land within this test, not in the next test's screens.
        waitForTasks();
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(null); // the next app's CrashHandler hands on to none

    }

    /** Logs in with the demo account through the app's own ApiService, as LoginActivity does. */
    protected static void logInDemo() {
        // The preferences singleton is created for the app before the login request.
        com.brimemex.dc.core.AppPreferences.getInstance(app());
        com.brimemex.dc.model.ApiResponse reply = com.brimemex.dc.net.ApiService.login("13800000000", "123456");
        org.junit.Assert.assertEquals(0, reply.getErrorCode());
        // The wallet from the reply is stored as the logged-in state, with the phone set on it by
        // hand.
        MyApplication.dataStore = (com.brimemex.dc.model.WalletInfo) reply.getData();
        MyApplication.dataStore.setPhone("13800000000");
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        // nanoTime/1000 gives microseconds; the counter is added, and mod 100000000 keeps eight
        // digits, zero-padded. For example 123456789012 plus 1 gives 56789013, so the number is
        // "13956789013", 11 digits in all.
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++phoneCounter) % 100000000L);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(app(), type);
        }
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // returned screen is ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    /** Runs the main looper until the condition holds (server replies come back on it). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is 15 seconds of real time. Each pass sleeps 10 ms so background threads
        // can progress, then runs whatever they posted to the main looper.
        long end = System.nanoTime() + 15_000_000_000L;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.nanoTime() < end);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the app starts another screen. */
    protected static void waitForScreen() {
        waitFor("a new screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    protected static void waitForToast(String toast) {
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until no server task runs and every reply has been handled. */
    protected static void waitForTasks() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("server tasks", () -> {
            // The pool is checked both before and after idling, because handling a reply on the
            // main looper can start a new task. The wait only ends when the pool was idle on both
            // checks.
            boolean done = tasks.getActiveCount() == 0;
            idle();
            return done && tasks.getActiveCount() == 0;
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A GONE or INVISIBLE view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped. Buttons and EditTexts are TextViews too, so their texts are
        // collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so the list follows the order of
            // views on the screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
