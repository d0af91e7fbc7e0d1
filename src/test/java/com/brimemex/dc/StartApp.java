/*
 * Drives one scripted session through helpers inherited from AppTestBase: it launches the root
 * screen, fills in and submits the login screen that follows, and prints home once its banner
 * pager has an adapter. It then launches again to see which screen opens. Each follow names the
 * screen the previous step should lead to, so the steps only work in this order.
 */
package com.brimemex.dc;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.brimemex.dc.activity.HomeActivity;
import com.brimemex.dc.activity.LoginActivity;
import com.brimemex.dc.activity.RootActivity;

import org.junit.Test;

/**
 * Starts the app as a user does (README: the start command): the backend stand-in, then the
 * launcher under Robolectric; logs in with the demo account and starts the app again, printing
 * each screen that shows and its texts. Not a test: surefire runs it only when named.
 */
public class StartApp extends AppTestBase {

    private static void show(Activity screen) {
        System.out.println("[app] screen: " + screen.getClass().getSimpleName());
        System.out.println("[app] texts:  " + texts(screen.getWindow().getDecorView()));
    }

    @Test
    public void start() {
        System.out.println("[app] backend stand-in at " + backend.apiUrl());
        launch(RootActivity.class, null);
        LoginActivity login = follow(LoginActivity.class);
        show(login);

        type(login, R.id.etName, "13800000000");
        type(login, R.id.etPwd, "123456");
        System.out.println("[app] logging in as the demo account 13800000000");
        click(login, R.id.btnLogin);
        waitForScreen();
        HomeActivity home = follow(HomeActivity.class);
        waitFor("banners", () -> ((ViewPager) home.findViewById(R.id.vpHomeImgs)).getAdapter() != null);
        show(home);

        System.out.println("[app] starting the app again");
        launch(RootActivity.class, null);
        show(follow(LoginActivity.class));
    }
}
