/*
 * Drives the Home screen and the screens reached from its side menu through Robolectric, and
 * checks what they show against the `backend` that the tests share with AppTestBase. Most tests
 * call logIn to get the intent that login starts, and openHome to build Home from it and wait for
 * its first replies. They then click views and use waitFor to wait on the main looper until
 * asynchronous replies are drawn. homeCtl holds the one Home that openHome built, so closeHome can
 * tear it down after each test. Static MyApplication state (dataStore, bikeCode, startTime,
 * lastTradeTime) links the screens and is read directly in assertions.
 */
package com.brimemex.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.dc.activity.AboutActivity;
import com.brimemex.dc.activity.CarRecordActivity;
import com.brimemex.dc.activity.FeedbackActivity;
import com.brimemex.dc.activity.HelpActivity;
import com.brimemex.dc.activity.HomeActivity;
import com.brimemex.dc.activity.LoginActivity;
import com.brimemex.dc.activity.MessageActivity;
import com.brimemex.dc.activity.RechargeActivity;
import com.brimemex.dc.activity.SetActivity;
import com.brimemex.dc.activity.WebActivity;
import com.brimemex.dc.activity.WithdrawalActivity;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.model.WalletInfo;
import com.brimemex.dc.net.ApiService;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class HomeJobsTest extends AppTestBase {

    /**
     * The demo account's user name. It is also expected as the side menu's name and inside the web
     * pages' query strings; logIn pairs it with the password 123456.
     */
    private static final String PHONE = "13800000000";
    /**
     * Set by openHome and read by closeHome. A test that destroys Home itself sets it to null, so
     * the controller is not driven through destroy twice.
     */
    private ActivityController<HomeActivity> homeCtl;

    @After
    public void closeHome() {
        // Null when a test never went through openHome or has already destroyed and cleared its
        // Home.
        if (homeCtl != null) {
            homeCtl.pause().stop().destroy(); // stops the ride timer and the banner chain
        }
    }

    // ------------------------------------------------------------------ Home

    @Test
    public void sideMenuOpensFromTitleButtonAndShowsRefreshedWallet() {
        // Login runs before the balance is set, and Home opens only afterwards. Home's first
        // drawing of tvPrice therefore shows the local 5.00 before the wallet reply replaces it.
        Intent toHome = logIn();
        MyApplication.dataStore.setBalance("5.00"); // a stale local value: the server's must win
        HomeActivity home = openHome(toHome);
        SlidingMenu menu = menuOf(home);
        assertFalse(menu.isMenuShowing());
        assertEquals("5.00", text(home, R.id.tvPrice));
        // Opening the menu is what leads to the wallet values being shown. They arrive
        // asynchronously, so only the name is checked at once and the prices are waited for.
        click(home, R.id.btnLeft);
        assertTrue(menu.isMenuShowing());
        assertEquals(PHONE, text(home, R.id.tvName));
        // 20.00, 99.00 and 0.00 are the backend's balance, deposit and coupons for this account.
        // The balance is also written back to the local store, as the next assertions show.
        waitFor("wallet refresh", () -> text(home, R.id.tvPrice).equals("20.00"));
        assertEquals("99.00", text(home, R.id.tvDeposit));
        assertEquals("0.00", text(home, R.id.tvCoupons));
        assertEquals("20.00", MyApplication.dataStore.getBalance());
        menu.toggle();
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void bannersShowTheNewsWithCaptionAndDots() {
        HomeActivity home = openHome(logIn());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpHomeImgs);
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_ViewGroup);
        // Three news items give three pages and three indicator dots. pos_c marks the current dot
        // and pos marks the others.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals("绿色出行，从公共自行车开始", text(home, R.id.tv_HomeContent));
        assertEquals(R.drawable.pos_c, backgroundOf(dots.getChildAt(0)));
        assertEquals(R.drawable.pos, backgroundOf(dots.getChildAt(1)));

        pager.setCurrentItem(1);
        // Page-change callbacks update the caption and the dots; idle runs what was posted to the
        // paused main looper.
        idle();
        assertEquals("新用户注册即可骑行，押金随时可退", text(home, R.id.tv_HomeContent));
        assertEquals(R.drawable.pos, backgroundOf(dots.getChildAt(0)));
        assertEquals(R.drawable.pos_c, backgroundOf(dots.getChildAt(1)));
        assertEquals(R.drawable.pos, backgroundOf(dots.getChildAt(2)));

        // The first Home is destroyed before a second is built, so only one banner chain and one
        // ride timer run. closeHome later tears down the second Home held in homeCtl.
        homeCtl.pause().stop().destroy();
        // backendState hands back the backend's live list, so clearing it empties the news that
        // the next Home receives.
        this.<List<?>>backendState("news").clear();
        HomeActivity bare = openHome(logIn()); // no news: no pages, no dots, the layout's caption
        assertEquals(0, ((ViewPager) bare.findViewById(R.id.vpHomeImgs)).getAdapter().getCount());
        assertEquals(0, ((LinearLayout) bare.findViewById(R.id.ll_ViewGroup)).getChildCount());
    }

    @Test
    public void bannersAdvanceByThemselvesAndWrapToTheFirst() {
        HomeActivity home = openHome(logIn());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpHomeImgs);
        // Page 2 is the last of the three pages, so the next automatic step has to wrap to page 0.
        pager.setCurrentItem(2);
        idle();
        // idleFor moves the paused looper's clock forward 2 s and runs every delayed task that
        // falls due in that window, including the banner's next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("绿色出行，从公共自行车开始", text(home, R.id.tv_HomeContent));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, pager.getCurrentItem()); // one chain only: one page per 2 s
    }

    @Test
    public void rideStatusShowsTheRentButtonOrTheOpenRide() {
        HomeActivity home = openHome(logIn());
        // With no open ride, only the rent button shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRent).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rent_info).getVisibility());

        assertEquals(0, ApiService.rent("10001", "ABCD").getErrorCode()); // the ride opens elsewhere
        MyApplication.bikeCode = ""; // the bike number must come from the status reply
        homeCtl.pause().resume(); // back to Home: GetUserTradeStatus again
        // The panel appears only after the status reply for the resumed Home has been handled.
        waitFor("ride panel", () -> home.findViewById(R.id.rent_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.btnRent).getVisibility());
        assertEquals("10001", text(home, R.id.tvBikeNo));
        // The unit field reads 秒 while the ride is under a minute; waiting for it means at least
        // one timer tick has drawn the panel.
        waitFor("timer tick", () -> text(home, R.id.tv_timeunit).equals("秒"));
        assertTrue(Integer.parseInt(text(home, R.id.tv_distancetime)) >= 1);
        // The hours pair stays empty below one hour.
        assertEquals("", text(home, R.id.tv_distancetime0));

        assertEquals(0, ApiService.bikeTradeRecord(PHONE, "T1", "0", "1", "", "1", "", "", "39.899", "116.403")
                .getErrorCode()); // the lock reports the return: a newer lastTradeTime with no ride
        homeCtl.pause().resume();
        waitFor("rent button back", () -> home.findViewById(R.id.btnRent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rent_info).getVisibility());
        // Once the newer trade time arrives with no ride, Home clears both the bike number and the
        // start time.
        assertEquals("", MyApplication.bikeCode);
        assertEquals(0, MyApplication.startTime);
    }

    @Test
    public void rideTimerCountsOnTheLocalClockInHoursAndMinutes() {
        Intent toHome = logIn();
        // The ride is opened before Home starts, so Home's first status call already finds it.
        assertEquals(0, ApiService.rent("10001", "ABCD").getErrorCode());
        HomeActivity home = openHome(toHome);
        waitFor("ride panel", () -> home.findViewById(R.id.rent_info).getVisibility() == View.VISIBLE);
        // Worked example: 3725 s = 3600 + 120 + 5, giving 1 hour and 2 minutes. The remaining 5 s
        // do not appear once hours are shown.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3725)); // 1 h 2 min 5 s later
        homeCtl.pause().resume(); // same lastTradeTime: only the view is redrawn from the clock
        waitFor("hours shown", () -> text(home, R.id.tv_timeunit0).equals("小时"));
        // Above one hour, the panel shows hours in the first pair and minutes in the second. The
        // unit switches from 秒 to 分.
        assertEquals("1", text(home, R.id.tv_distancetime0));
        assertEquals("2", text(home, R.id.tv_distancetime));
        assertEquals("分", text(home, R.id.tv_timeunit));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        HomeActivity home = openHome(logIn());
        // The entries are clicked only after the menu is open; startedIntent then takes each
        // started intent in turn.
        click(home, R.id.btnLeft);
        assertEquals(CarRecordActivity.class.getName(), started(home, R.id.btnTab1));
        // assertWebPage checks the intent's title and URL end, then launches the web screen to see
        // that title drawn.
        assertWebPage(startedIntent(home, R.id.btnTab2), home.getString(R.string.carremind), "msgNotice.jsp");
        assertEquals(SetActivity.class.getName(), started(home, R.id.btnTab3));
        assertEquals(FeedbackActivity.class.getName(), started(home, R.id.btnTab5));
        assertWebPage(startedIntent(home, R.id.btnTab6), home.getString(R.string.help), "rentHelp.jsp");
        assertEquals(WithdrawalActivity.class.getName(), started(home, R.id.btnTX));
        // The personal-info row opens a web page whose query carries the logged-in user name.
        assertWebPage(startedIntent(home, R.id.lay_info), home.getString(R.string.info_title),
                "updateUserInfo.jsp?userName=" + PHONE);
        click(home, R.id.btnTab4);
        // About is followed rather than only named, so that its version text can be read.
        AboutActivity about = follow(AboutActivity.class);
        assertEquals("1.0.0", text(about, R.id.tv_about_versioncode));
    }

    @Test
    public void rechargePageOpensForResultAndItsReturnRefreshesTheWallet() {
        HomeActivity home = openHome(logIn());
        click(home, R.id.btnLeft);
        // The first wallet refresh has to land before tvPrice is cleared below; otherwise it could
        // satisfy the later wait.
        waitFor("wallet", () -> text(home, R.id.tvPrice).equals("20.00"));
        click(home, R.id.btnTab0);
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        // Request code 3 is how Home recognises the recharge page's result.
        assertEquals(3, forResult.requestCode);
        Intent recharge = forResult.intent;
        assertWebPage(recharge, home.getString(R.string.recharge_title), "account-recharge.jsp?userNo=" + PHONE);
        ((TextView) home.findViewById(R.id.tvPrice)).setText("");
        // Delivering RESULT_OK to Home with tvPrice blank means the wait below passes only if the
        // result triggers a new wallet refresh.
        shadowOf(home).receiveResult(recharge, Activity.RESULT_OK, null);
        waitFor("wallet refresh", () -> text(home, R.id.tvPrice).equals("20.00"));
    }

    @Test
    public void logoutFromTheMenuOpensLoginAndForgetsThePassword() {
        HomeActivity home = openHome(logIn());
        AppPreferences prefs = AppPreferences.getInstance(app());
        // Login stored the typed password in the preferences.
        assertEquals("123456", prefs.getPwd());
        click(home, R.id.btnLeft);
        click(home, R.id.btnTab7);
        // The confirm dialog is the latest one shown; its tvTip carries the logout text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.logout), text(confirm.getWindow().getDecorView(), R.id.tvTip));
        // performClick returns true only when a click listener is set on the confirm view.
        assertTrue(confirm.findViewById(R.id.tvConfirm).performClick());
        waitForScreen();
        // Logging out drops the shared data store.
        assertNull(MyApplication.dataStore);
        assertTrue(home.isFinishing());
        homeCtl.pause().stop().destroy(); // the finished Home goes before the login screen comes
        // Cleared so closeHome does not destroy this controller again.
        homeCtl = null;
        LoginActivity login = follow(LoginActivity.class);
        // The password is forgotten but the phone is kept, so the login screen comes back with an
        // empty password field.
        assertEquals("", prefs.getPwd());
        assertEquals(PHONE, prefs.getPhone());
        assertEquals("", text(login, R.id.etPwd));
    }

    // ------------------------------------------------------------------ lists

    @Test
    public void rideRecordsPageLoadMoreAndRefresh() {
        CarRecordActivity records = followFromMenu(R.id.btnTab1, CarRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.xlCarRecord);
        // The backend holds 12 ride records and a page holds 10, so the first page shows IDs 12
        // down to 3.
        waitFor("first page", () -> rows(list).getCount() == 10);
        View row = rows(list).getView(0, null, list); // newest: ID 12
        assertEquals("正义路站", text(row, R.id.tv_start_address));
        assertEquals("前门东站", text(row, R.id.tv_end_address));
        assertEquals("2024-05-23", text(row, R.id.tv_time_ymd));
        // The time-of-day field carries a leading space after the date field.
        assertEquals(" 14:32:00", text(row, R.id.tv_time_hm));
        assertEquals("2024-05-23", text(row, R.id.tv_end_time_ymd));
        assertEquals(" 14:54:23", text(row, R.id.tv_endtime_hm));
        // Duration in minutes: 14:32:00 to 14:54:23 is 22 min 23 s, shown as 22.
        assertEquals("22", text(row, R.id.tv_time_auto));
        assertEquals("1.00", text(row, R.id.tv_money_auto));
        // The footer invites another page while the server still has rows left.
        assertEquals("点击加载更多", footer(list));

        records.onLoadMore();
        // The second page adds the last 2 records, 12 in all, and the footer turns into the
        // end-of-list text.
        waitFor("second page", () -> rows(list).getCount() == 12);
        assertEquals("没有更多了", footer(list));
        assertEquals("天安门东站", text(rows(list).getView(11, null, list), R.id.tv_start_address)); // ID 1
        records.onLoadMore(); // nothing more to ask for
        // idle gives any request time to run; the unchanged count of 12 shows none added rows.
        idle();
        assertEquals(12, rows(list).getCount());

        // Refresh goes through layOutBeforeReply, so a layout pass runs between the server call
        // ending and its reply being handled. A row set changed without notifying the adapter
        // would throw at that point.
        layOutBeforeReply(list, records::onRefresh);
        // Refreshing returns to page 0: 10 rows and the load-more footer again.
        waitFor("page 0 again", () -> rows(list).getCount() == 10 && footer(list).equals("点击加载更多"));
        assertEquals(" 14:32:00", text(rows(list).getView(0, null, list), R.id.tv_time_hm));
    }

    @Test
    public void noticesPageLoadMoreAndRowStyleByType() {
        logIn();
        // The notices screen is launched directly after login, without Home.
        MessageActivity messages = launch(MessageActivity.class, null);
        ListView list = (ListView) messages.findViewById(R.id.xlMessage);
        waitFor("first page", () -> rows(list).getCount() == 10);
        View newest = rows(list).getView(0, null, list); // ID 12, picType 1
        assertEquals("端午节期间运营时间延长至24:00。", text(newest, R.id.tv_content));
        assertEquals("2024-06-03 12:07:00", text(newest, R.id.tv_time));
        // picType 1 labels a row with failuremind.
        assertEquals(messages.getString(R.string.failuremind), text(newest, R.id.tv_name));
        View recycled = rows(list).getView(1, newest, list); // ID 11, picType 0, in the same row
        // A reused row has to be relabelled for picType 0, so getView must set the name on every
        // call, not only when it inflates a view.
        assertEquals(messages.getString(R.string.carremind), text(recycled, R.id.tv_name));
        assertEquals("点击加载更多", footer(list));

        messages.onLoadMore();
        waitFor("second page", () -> rows(list).getCount() == 12);
        assertEquals("没有更多了", footer(list));
        // The 12th row is the oldest notice, ID 1.
        assertEquals("欢迎使用公共自行车，首次租车请先缴纳押金99元。",
                text(rows(list).getView(11, null, list), R.id.tv_content));
        layOutBeforeReply(list, messages::onRefresh);
        waitFor("page 0 again", () -> rows(list).getCount() == 10 && footer(list).equals("点击加载更多"));
    }

    @Test
    public void webPageShowsTitleLoadsUrlAndBackReturnsOk() {
        // WebActivity reads the page from the web_url extra and its heading from the title extra.
        Intent intent = new Intent(app(), WebActivity.class)
                .putExtra("web_url", backend.baseUrl() + "/brimemex/ride?tradeId=X").putExtra("title", "行程");
        WebActivity web = launch(WebActivity.class, intent);
        assertEquals("行程", text(web, R.id.tvTitle));
        assertEquals(backend.baseUrl() + "/brimemex/ride?tradeId=X",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        click(web, R.id.btnLeft);
        assertTrue(web.isFinishing());
        // Leaving by the title's back button finishes with RESULT_OK, which is what lets Home's
        // recharge result trigger a wallet refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        HelpActivity help = launch(HelpActivity.class, null);
        assertEquals(help.getString(R.string.help), text(help, R.id.tvTitle));
        // HelpActivity needs no extras; it loads its own fixed help page under the service base.
        assertEquals("https://service.example/brimemex/jsp/rentHelp.jsp",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackIsSentAndLeadsHome() {
        FeedbackActivity feedback = followFromMenu(R.id.btnTab5, FeedbackActivity.class);
        // The padding checks that content is trimmed before it is sent: the backend stores it
        // without the spaces.
        type(feedback, R.id.et_feedback, "  车座太低  ");
        click(feedback, R.id.tv_send);
        waitForScreen();
        assertEquals("发送建议成功，谢谢！", ShadowToast.getTextOfLatestToast());
        // After a successful send, Home is started.
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("车座太低", this.<List<JSONObject>>backendState("feedback").get(0).optString("content"));
    }

    @Test
    public void emptyFeedbackIsRefusedWithoutARequest() {
        FeedbackActivity feedback = followFromMenu(R.id.btnTab5, FeedbackActivity.class);
        // Content of spaces only counts as empty.
        type(feedback, R.id.et_feedback, "   ");
        click(feedback, R.id.tv_send);
        idle();
        assertEquals("内容为空，发送建议失败！", ShadowToast.getTextOfLatestToast());
        // Refused feedback starts no screen and sends nothing to the backend.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(this.<List<JSONObject>>backendState("feedback").isEmpty());
    }

    @Test
    public void withdrawalTakesTheDepositOnce() {
        WithdrawalActivity withdrawal = followFromMenu(R.id.btnTX, WithdrawalActivity.class);
        // The deposit comes from the same wallet reply as on Home: 99.00.
        assertEquals("99.00", text(withdrawal, R.id.tvDeposit));
        click(withdrawal, R.id.btnSubmit);
        waitForToast("押金提取成功");
        // After success the field shows 0, not 0.00, while the backend reports its foregift as
        // 0.00.
        assertEquals("0", text(withdrawal, R.id.tvDeposit));
        assertEquals("0.00", ((WalletInfo) ApiService.getBalance().getData()).getForegift());
        click(withdrawal, R.id.btnSubmit);
        // A second attempt is refused because the deposit is already gone.
        waitForToast("没有可提取的押金");
    }

    @Test
    public void withdrawalIsRefusedDuringARide() {
        logIn();
        // With a ride open, the backend refuses withdrawal and the deposit stays at 99.00.
        assertEquals(0, ApiService.rent("10001", "ABCD").getErrorCode());
        WithdrawalActivity withdrawal = launch(WithdrawalActivity.class, null);
        click(withdrawal, R.id.btnSubmit);
        waitForToast("用车中，不能提取押金");
        assertEquals("99.00", text(withdrawal, R.id.tvDeposit));
        assertEquals("99.00", ((WalletInfo) ApiService.getBalance().getData()).getForegift());
    }

    @Test
    public void rechargeReportsTheOrderAndCreditsNothing() {
        logIn();
        RechargeActivity recharge = launch(RechargeActivity.class, null);
        click(recharge, R.id.btnSubmit);
        // An empty amount is refused with a toast, before any request, and the screen stays open.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());

        type(recharge, R.id.etAmount, "50");
        // rbPackage1 is sent as packageChoice 1.
        recharge.findViewById(R.id.rbPackage1).performClick();
        click(recharge, R.id.btnSubmit);
        // The screen finishes only once the order has been reported.
        waitFor("order reported", recharge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
        assertEquals("充值订单已提交", ShadowToast.getTextOfLatestToast());
        // Submitting an order credits nothing: the balance is still 20.00.
        assertEquals("20.00", ((WalletInfo) ApiService.getBalance().getData()).getBalance());
        // The first order stored by the backend; the typed 50 is sent as 50.00.
        JSONObject order = this.<Map<String, JSONObject>>backendState("recharges").values().iterator().next();
        assertEquals("50.00", order.optString("amount"));
        assertEquals("1", order.optString("packageChoice"));
    }

    /**
     * Reads a named field of the backend by reflection while holding the backend's monitor. The
     * cast to T is unchecked, so the caller's type argument must match the field, and the object
     * returned is the backend's own, not a copy made here.
     */
    private <T> T backendState(String field) {
        synchronized (backend) {
            return (T) ReflectionHelpers.getField(backend, field);
        }
    }

    /** Logs the demo account in on the login screen; returns the Home intent it started. */
    private static Intent logIn() {
        // Each call opens a fresh login screen and types the demo credentials.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.etName, PHONE);
        type(login, R.id.etPwd, "123456");
        click(login, R.id.btnLogin);
        waitForScreen();
        // Login's next started activity must be Home. Its intent is returned without being run, so
        // openHome can build Home from it.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts Home and waits for its banners and its ride status (lastTradeTime is then kept). */
    private HomeActivity openHome(Intent intent) {
        // setup takes Home through create, start, resume and the first layout.
        homeCtl = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = homeCtl.get();
        // The pager has no adapter until the banner reply has been handled.
        waitFor("banners", () -> ((ViewPager) home.findViewById(R.id.vpHomeImgs)).getAdapter() != null);
        waitFor("ride status", () -> !MyApplication.lastTradeTime.isEmpty());
        return home;
    }

    private <T extends Activity> T followFromMenu(int entry, Class<T> screen) {
        // followFromMenu runs the full path: login, Home, open the menu, click the entry, then
        // take the screen it started.
        HomeActivity home = openHome(logIn());
        click(home, R.id.btnLeft);
        click(home, entry);
        return follow(screen);
    }

    private static Intent startedIntent(Activity from, int id) {
        click(from, id);
        // getNextStartedActivity removes the intent it returns, so consecutive calls each see the
        // next screen started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The failure message names the clicked view's resource entry.
        assertTrue("nothing started by " + from.getResources().getResourceEntryName(id), intent != null);
        return intent;
    }

    private static String started(Activity from, int id) {
        return startedIntent(from, id).getComponent().getClassName();
    }

    private static void assertWebPage(Intent intent, String title, String urlEnd) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        // Only the end of the URL is compared, so the server base is left out of the check; the
        // URL itself is the failure message.
        assertTrue(intent.getStringExtra("web_url"), intent.getStringExtra("web_url").endsWith(urlEnd));
        WebActivity web = launch(WebActivity.class, intent);
        assertEquals(title, text(web, R.id.tvTitle));
    }

    private static SlidingMenu menuOf(Activity activity) {
        // menuOf expects the SlidingMenu as the first child of the activity's content frame; the
        // cast fails otherwise.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (SlidingMenu) content.getChildAt(0);
    }

    private static int backgroundOf(View view) {
        // backgroundOf gives the resource id the view's background drawable was built from, so dot
        // states can be compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static BaseAdapter rows(ListView list) {
        // The list's adapter wraps the screen's own adapter together with the footer. The
        // unwrapped count is therefore the number of data rows only.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Starts the request and, once its server call has ended but before the reply is handled, lays the list out. */
    private static void layOutBeforeReply(ListView list, Runnable request) {
        // Screen requests run as AsyncTasks on this pool, so a rise in its completed count means a
        // server call has ended.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        request.run();
        // A real-time deadline of 15 s, because the server call runs on a real worker thread, not
        // on the paused looper.
        long end = System.nanoTime() + 15_000_000_000L;
        // When the count rises, the reply is posted to the main looper but has not run, because
        // nothing idles the looper in this loop.
        while (tasks.getCompletedTaskCount() == done) {
            assertTrue("timed out waiting for the server call", System.nanoTime() < end);
            Thread.yield();
        }
        // a layout pass (a scroll or resize makes one) throws if the rows changed unannounced
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    private static String footer(ListView list) {
        // The footer is the wrapper's last item; a hidden footer reads as "".
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return footer.getVisibility() == View.VISIBLE ? ((TextView) footer).getText().toString() : "";
    }

    private static String text(View view, int id) {
        // text fails with a ClassCastException if the id does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
