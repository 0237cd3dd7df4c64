/*
 * Tests the paths by which the app is entered. These are the launcher with no Wi-Fi connected,
 * InitAppActivity started with a login type, and TabActivityGroup opened with push extras. The
 * group is also checked when the router token is missing, when a push names a MAC other than the
 * account's router, and when a firmware push arrives. Each test reads the next activity the app
 * started from the shadow application's queue, or inspects the started group directly.
 */
package com.jaltatia.mf.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.devicemanage.RouterNormalTerminalActivity;
import com.jaltatia.mf.ui.entrysection.LoginCloudActivity;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudPasswordActivityTest;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The launcher without Wi-Fi, re-entry through InitAppActivity, a push notification opening the app. */
@RunWith(RobolectricTestRunner.class)
public class EntryRoutesTest {

    @Test
    public void withoutWifiTheLauncherOpensTheCloudLogin() {
        // No RouterSession.login here, so the Wi-Fi connection it makes is absent.
        RouterSession.start(InitAppActivity.class);
        Intent next = RouterSession.nextStartedActivity();
        // the start-up check runs on the app's own worker thread, behind whatever it still runs
        for (int i = 0; next == null && i < 50; i++) {
            // Each idle sleeps 5 × 20 ms and advances the main looper 5 s, so 50 rounds give the
            // worker thread several seconds of real time.
            RouterSession.idle();
            next = RouterSession.nextStartedActivity();
        }

        assertEquals(LoginCloudActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newAppReentryShowsAboutThenTheCloudLogin() {
        // Login type 9 with FLAG_ACTIVITY_CLEAR_TOP; AboutActivity is expected first.
        Activity init = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class)
                .putExtra("extra_login_type", 9).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        Intent about = RouterSession.nextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // Delivers AboutActivity's result as cancelled, as when the user backs out; the cloud
        // login follows.
        shadowOf(init).receiveResult(about, Activity.RESULT_CANCELED, null);
        assertEquals(LoginCloudActivity.class.getName(), RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityPushOpensTheTerminalsTab() {
        RouterSession.login();
        // Launched like the launcher does, carrying a security push for the router's MAC.
        TabActivityGroup tabs = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), TabActivityGroup.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("device_mac", RouterSession.MAC).putExtra("pushmsg_event", "newDevice")
                .putExtra("pushmsg_event_type", "security"));

        // The activity kept under that tab id must be the terminal list.
        assertTrue(tabs.getLocalActivityManager().getActivity("\u7ec8\u7aef") instanceof RouterNormalTerminalActivity);
    }

    @Test
    public void withoutARouterTokenTheGroupSendsToLoginAndListensNoMore() throws Exception {
        RouterSession.login();
        // With the router token gone, the group's onCreate sends the user to login.
        SharedPrefs.clearRouterAccessToken();
        // finished in onCreate, the group is neither resumed nor paused
        TabActivityGroup tabs = Robolectric.buildActivity(TabActivityGroup.class).create().get();

        assertTrue(tabs.isFinishing());
        assertEquals(10, RouterSession.nextStartedActivity().getIntExtra("extra_login_type", -1));
        // appEventHandler is private, so it is read by reflection to check that it is not left
        // registered on the app's event bus.
        Field listener = TabActivityGroup.class.getDeclaredField("appEventHandler");
        listener.setAccessible(true);
        assertFalse(MainApplication.instance.getAppContext().mEventBus.isRegistered(listener.get(tabs)));
    }

    @Test
    public void aPushForAnotherDeviceThanTheAccountsSendsToTheDeviceList() throws Exception {
        RegisterOrResetCloudPasswordActivityTest.chooseTheRouterBoundTo("user@example.com", "secret123");
        // Drains every queued start so that only the group's own redirect is read below.
        while (RouterSession.nextStartedActivity() != null) {
            // the app's restart with the chosen router is not part of this
        }
        // This MAC differs from the router bound to the account.
        RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), TabActivityGroup.class)
                .putExtra("device_mac", "0A-0B-0C-0D-0E-0F").putExtra("pushmsg_event_type", "security"));

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        // The group restarts InitAppActivity with login type 8.
        assertEquals(8, next.getIntExtra("extra_login_type", -1));
    }

    @Test
    public void aFirmwarePushBeforeAnyDeviceIsChosenLeavesTheBadgeAsItIs() {
        RouterSession.login();
        RegisterOrResetCloudPasswordActivityTest.signIn("user@example.com", "secret123");
        TabActivityGroup tabs = Robolectric.buildActivity(TabActivityGroup.class, new Intent(RuntimeEnvironment.getApplication(),
                TabActivityGroup.class).putExtra("device_mac", RouterSession.MAC)).setup().get();
        // A firmware push; no device has been chosen in the group yet.
        AppPushMsgBroadcastEntity firmware = new AppPushMsgBroadcastEntity();
        firmware.eventType = "newFirmware";
        Intent push = new Intent(BasePushService.msgBroadcastAction).putExtra("msg_service_extra", firmware);
        Drawable badge = ((ImageView) tabs.findViewById(R.id.settings_tab)).getDrawable();
        // Calls every receiver registered for the push action directly, with the group as context,
        // so it runs at once.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push)) {
            receiver.onReceive(tabs, push);
        }

        // The settings tab keeps the very same drawable object, so the badge was not changed.
        assertSame(badge, ((ImageView) tabs.findViewById(R.id.settings_tab)).getDrawable());
    }
}
