package com.jaltatia.mf.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.devicemanage.RouterNormalTerminalActivity;
import com.jaltatia.mf.ui.entrysection.LoginCloudActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher without Wi-Fi, re-entry through InitAppActivity, a push notification opening the app. */
@RunWith(RobolectricTestRunner.class)
public class EntryRoutesTest {

    @Test
    public void withoutWifiTheLauncherOpensTheCloudLogin() {
        // No login, so the launcher runs without a router session or Wi-Fi.
        RouterSession.start(InitAppActivity.class);
        Intent next = RouterSession.nextStartedActivity();
        // the start-up check runs on the app's own worker thread, behind whatever it still runs
        for (int i = 0; next == null && i < 50; i++) {
            RouterSession.idle();
            next = RouterSession.nextStartedActivity();
        }

        // After 50 rounds with no screen started, next is still null and the test fails here.
        assertEquals(LoginCloudActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newAppReentryShowsAboutThenTheCloudLogin() {
        // Login type 9 with CLEAR_TOP is the re-entry route that opens About first.
        Activity init = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class)
                .putExtra("extra_login_type", 9).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        Intent about = RouterSession.nextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // Leaving About by cancel still continues to the cloud login.
        shadowOf(init).receiveResult(about, Activity.RESULT_CANCELED, null);
        assertEquals(LoginCloudActivity.class.getName(), RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityPushOpensTheTerminalsTab() {
        // The push route needs a logged-in session with this router's MAC.
        RouterSession.login();
        TabActivityGroup tabs = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), TabActivityGroup.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("device_mac", RouterSession.MAC).putExtra("pushmsg_event", "newDevice")
                .putExtra("pushmsg_event_type", "security"));

        // The tab is looked up by the name the tab group registers it under.
        assertTrue(tabs.getLocalActivityManager().getActivity("\u7ec8\u7aef") instanceof RouterNormalTerminalActivity);
    }
}
