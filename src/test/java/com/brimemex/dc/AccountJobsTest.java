/*
 * Drives the account screens end to end through Robolectric against the BackendServer that
 * AppTestBase starts fresh for each test. The flows covered are login, registration with an SMS
 * code, password reset, renewal of an expired session by ReLoginService, and restoring a ride
 * state stored per account. Each test starts a screen, fills fields and clicks with the base
 * helpers, then polls the main looper for a toast or a started screen, and follows that screen.
 * The tests rely on the seeded account DEMO with password "123456". New accounts take numbers from
 * newPhone so they never clash with it or with each other.
 */
package com.brimemex.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brimemex.dc.activity.ClauseActiity;
import com.brimemex.dc.activity.FeedbackActivity;
import com.brimemex.dc.activity.HomeActivity;
import com.brimemex.dc.activity.LoginActivity;
import com.brimemex.dc.activity.PwdForgetActivity;
import com.brimemex.dc.activity.PwdSettingActivity;
import com.brimemex.dc.activity.RegistActivity;
import com.brimemex.dc.activity.RootActivity;
import com.brimemex.dc.core.AppPreferences;
import com.brimemex.dc.db.AccountDaoImpl;
import com.brimemex.dc.db.model.AccountInfo;
import com.brimemex.dc.model.WalletInfo;
import com.brimemex.dc.net.ApiService;
import com.brimemex.dc.service.ReLoginService;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {

    /**
     * Phone of the seeded demo account, whose password is "123456". Some tests change its
     * password, which is only harmless because every test gets a fresh backend.
     */
    private static final String DEMO = "13800000000";

    /**
     * Each call launches a new LoginActivity and returns right after the click without waiting.
     * Each caller then chooses between waiting for a toast and waiting for the next screen.
     */
    private static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.etName, phone);
        type(login, R.id.etPwd, pwd);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void launcherOpensLoginPrefilledWithSavedCredentials() {
        // The credentials are stored before RootActivity starts, so the login screen it leads to
        // can show them when it is created.
        AppPreferences preferences = AppPreferences.getInstance(app());
        preferences.setPhone(DEMO);
        preferences.setPwd("123456");
        launch(RootActivity.class, null);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(DEMO, text(login, R.id.etName));
        assertEquals("123456", text(login, R.id.etPwd));
    }

    @Test
    public void loginOpensHomeWithWalletAndSavesCredentials() {
        logIn(DEMO, "123456");
        // The login reply arrives on a background task, so follow is only safe once an activity
        // start has been recorded.
        waitForScreen();
        HomeActivity home = follow(HomeActivity.class);
        // These amounts and the name come from the demo wallet in the login reply. The saved
        // preferences show the credentials were kept for the next start.
        assertEquals("20.00", text(home, R.id.tvPrice));
        assertEquals("99.00", text(home, R.id.tvDeposit));
        assertEquals(DEMO, text(home, R.id.tvName));
        assertEquals(DEMO, AppPreferences.getInstance(app()).getPhone());
        assertEquals("123456", AppPreferences.getInstance(app()).getPwd());
    }

    @Test
    public void loginRefusals() {
        // Empty fields are refused on click without a request, so the latest toast can be read at
        // once. The unknown user and the wrong password need a server reply and are polled with
        // waitForToast.
        logIn("", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        logIn(DEMO, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn("13900000000", "123456");
        waitForToast("用户不存在");
        logIn(DEMO, "654321");
        waitForToast("密码错误");
        // None of the four attempts started a screen, so the queue of started activities is still
        // empty.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void registerWithSmsCodeThenLoginIsPrefilled() {
        click(launch(LoginActivity.class, null), R.id.btnGoReg);
        RegistActivity regist = follow(RegistActivity.class);
        click(regist, R.id.btnClause);
        // follow only proves that the clause screen was requested. The register screen stays the
        // one being typed into.
        follow(ClauseActiity.class);

        String phone = newPhone();
        type(regist, R.id.etPhone, phone);
        click(regist, R.id.btnCode);
        // The button is disabled at the moment of the click, before the code request has returned.
        assertFalse(regist.findViewById(R.id.btnCode).isEnabled());
        waitForTasks();
        // When the reply has been handled the countdown is already running and may have ticked
        // once. Turning "59" into "60" accepts either state, so "已发送(59)" and "已发送(60)" both pass.
        assertEquals("已发送(60)", text(regist, R.id.btnCode).replace("59", "60"));
        // Moving the main looper's clock 61 seconds ahead runs every countdown tick. After that
        // the label is reset and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(regist, R.id.btnCode));
        assertTrue(regist.findViewById(R.id.btnCode).isEnabled());
        // latestCode reads the code the backend issued for this phone, which a user would read
        // from the SMS.
        type(regist, R.id.etCode, backend.latestCode(phone));
        type(regist, R.id.etPwd, "pw1234");
        click(regist, R.id.btnSubmit);
        waitForScreen();
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(phone, text(login, R.id.etName));
        assertEquals("pw1234", text(login, R.id.etPwd));
        // A direct ApiService login with the new password returning error code 0 proves the
        // account exists on the backend, not only in the prefilled fields.
        assertEquals(0, ApiService.login(phone, "pw1234").getErrorCode());
    }

    @Test
    public void registerRefusals() {
        RegistActivity regist = launch(RegistActivity.class, null);
        // With every field empty, the phone is the first field checked.
        click(regist, R.id.btnSubmit);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // "1380000" has only 7 digits, so the code button refuses it before any request.
        type(regist, R.id.etPhone, "1380000");
        click(regist, R.id.btnCode);
        assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(regist, R.id.etPhone, phone);
        type(regist, R.id.etPwd, "pw1234");
        // This fresh phone has no code requested yet, so the backend reports that none exists.
        type(regist, R.id.etCode, "000000");
        click(regist, R.id.btnSubmit);
        waitForToast("验证码不存在");
        // The code is requested straight through ApiService so the backend holds one. The wrong
        // code is chosen to differ from it: "222222" if the real code is "111111", otherwise
        // "111111".
        ApiService.getCode(phone);
        String wrong = backend.latestCode(phone).equals("111111") ? "222222" : "111111";
        type(regist, R.id.etCode, wrong);
        click(regist, R.id.btnSubmit);
        waitForToast("验证码错误");

        // DEMO gets a valid code, so the only reason left for refusing the submit is the already
        // registered phone.
        ApiService.getCode(DEMO);
        type(regist, R.id.etPhone, DEMO);
        type(regist, R.id.etCode, backend.latestCode(DEMO));
        click(regist, R.id.btnSubmit);
        waitForToast("该手机号已注册");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordThenNewPasswordLogsIn() {
        PwdForgetActivity forget = launch(PwdForgetActivity.class, null);
        type(forget, R.id.etPhone, DEMO);
        click(forget, R.id.btnCode);
        // The code request must finish before latestCode can return a code for DEMO.
        waitForTasks();
        type(forget, R.id.etCode, backend.latestCode(DEMO));
        // follow comes without any wait, so the settings screen is started on the click itself.
        // newPasswordRefusals shows that it takes the phone and code as "userTel" and "verifyCode"
        // extras.
        click(forget, R.id.btnSubmit);
        PwdSettingActivity setting = follow(PwdSettingActivity.class);
        type(setting, R.id.etPwd, "newpw9");
        click(setting, R.id.btnSubmit);
        waitForScreen();
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(DEMO, text(login, R.id.etName));
        assertEquals("newpw9", text(login, R.id.etPwd));
        // The old password is now rejected with error code -2, and the new one logs in.
        assertEquals(-2, ApiService.login(DEMO, "123456").getErrorCode());
        assertEquals(0, ApiService.login(DEMO, "newpw9").getErrorCode());
    }

    @Test
    public void newPasswordRefusals() {
        // Launched without extras, the empty password is refused before any request.
        PwdSettingActivity empty = launch(PwdSettingActivity.class, null);
        click(empty, R.id.btnSubmit);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A single valid code for DEMO is issued, and each case changes one field from a correct
        // pair. The first is an unknown phone with that code, the second is DEMO with a different
        // code. The third column is the toast expected for the case.
        ApiService.getCode(DEMO);
        String code = backend.latestCode(DEMO);
        String[][] cases = {{"13911112222", code, "用户不存在"},
                {DEMO, code.equals("111111") ? "222222" : "111111", "验证码错误"}};
        for (String[] c : cases) {
            Bundle extras = new Bundle();
            extras.putString("userTel", c[0]);
            extras.putString("verifyCode", c[1]);
            // The intent carries the extras that the forgotten-password screen would pass on.
            PwdSettingActivity setting = launch(PwdSettingActivity.class,
                    new Intent(app(), PwdSettingActivity.class).putExtras(extras));
            type(setting, R.id.etPwd, "newpw9");
            click(setting, R.id.btnSubmit);
            waitForToast(c[2]);
        }
        // Neither refused case changed the demo password, so the original still logs in.
        assertEquals(0, ApiService.login(DEMO, "123456").getErrorCode());
    }

    @Test
    public void expiredSessionIsRenewedByReLoginService() {
        AppPreferences.getInstance(app()).setPhone(DEMO);
        AppPreferences.getInstance(app()).setPwd("123456");
        // The cookie of an earlier session, restored by the screen at start.
        AppPreferences.getInstance(app()).setToken("SESSION=expired");
        // Sending feedback makes a request with the expired cookie. The app reacts by starting
        // ReLoginService with the saved phone as "username".
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        type(feedback, R.id.et_feedback, "车座太低");
        click(feedback, R.id.tv_send);
        // peek leaves the intent queued, so getNextStartedService below can still take it.
        waitFor("relogin", () -> shadowOf(app()).peekNextStartedService() != null);

        Intent relogin = shadowOf(app()).getNextStartedService();
        assertEquals(ReLoginService.class.getName(), relogin.getComponent().getClassName());
        assertEquals(DEMO, relogin.getStringExtra("username"));
        // Robolectric records started services without running them. The service is therefore
        // built with the recorded intent and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(ReLoginService.class, relogin).create().startCommand(0, 1);
        // sessionCookie changes once the renewed login has been handled. A balance request then
        // succeeds with the new session.
        waitFor("new session", () -> !"SESSION=expired".equals(MyApplication.sessionCookie));
        assertEquals(0, ApiService.getBalance().getErrorCode());
    }

    @Test
    public void rideStateOfTheAccountIsKeptAcrossLogins() {
        logIn(DEMO, "123456");
        waitForScreen();
        // The first login has to create the row for the demo account that the rest of the test
        // edits.
        AccountInfo saved = AccountDaoImpl.getInstance(app()).findByAccountId(DEMO);
        assertNotNull("the first login adds the account row", saved);

        // What HomeActivity.onDestroy writes while a ride is open.
        saved.bikeType = 1;
        saved.orderType = 1;
        saved.bikeCode = "10002";
        saved.lastTradeTime = "2024-06-01 08:00:00";
        saved.beginTime = "5000";
        AccountDaoImpl.getInstance(app()).update(saved);
        // The globals are cleared so that any values found after the second login can only have
        // come from the stored row.
        MyApplication.bikeType = 0;
        MyApplication.bikeCode = "";
        MyApplication.startTime = 0;

        // The recorded start from the first login is dropped, so waitForScreen waits for the
        // second login's own screen.
        shadowOf(app()).clearNextStartedActivities();
        logIn(DEMO, "123456");
        waitForScreen();
        // The second login copied the row's ride fields into MyApplication. beginTime "5000"
        // becomes startTime 5000L.
        assertEquals(1, MyApplication.bikeType);
        assertEquals(1, MyApplication.orderType);
        assertEquals("10002", MyApplication.bikeCode);
        assertEquals("2024-06-01 08:00:00", MyApplication.lastTradeTime);
        assertEquals(5000L, MyApplication.startTime);
        assertNotEquals(null, (WalletInfo) MyApplication.dataStore);

        // saveIfAbsent on an account id that has no row stores the new row as given, which the
        // beginTime read back confirms.
        AccountInfo added = new AccountInfo("13900000001");
        added.beginTime = "7000";
        AccountDaoImpl.getInstance(app()).saveIfAbsent(added);
        assertEquals("7000", AccountDaoImpl.getInstance(app()).findByAccountId("13900000001").beginTime);
    }
}
