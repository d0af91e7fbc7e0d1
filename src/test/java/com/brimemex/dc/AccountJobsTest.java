package com.brimemex.dc;

import static org.junit.Assert.assertEquals;

import com.brimemex.dc.activity.LoginActivity;
import com.brimemex.dc.activity.RootActivity;
import com.brimemex.dc.core.AppPreferences;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void launcherOpensLoginPrefilledWithSavedCredentials() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setPhone("13800000000");
        preferences.setPwd("123456");
        launch(RootActivity.class, null);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("13800000000", text(login, R.id.etName));
        assertEquals("123456", text(login, R.id.etPwd));
    }

    @Test
    public void loginWithDemoAccountOpensHome() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.etName, "13800000000");
        type(login, R.id.etPwd, "123456");
        click(login, R.id.btnLogin);
        waitFor("home", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        com.brimemex.dc.activity.HomeActivity home = follow(com.brimemex.dc.activity.HomeActivity.class);
        waitFor("wallet", () -> true);
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
