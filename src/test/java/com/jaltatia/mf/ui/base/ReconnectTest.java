package com.jaltatia.mf.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.entrysection.LocalDeviceActivity;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.RouterHttp;

/** Waiting for the phone to come back to the router's Wi-Fi after the setup guide, and its failure page. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    /** The phone on the router's Wi-Fi with an admin session; the router's web API found where discovery finds it. */
    private static void session() throws Exception {
        RouterSession.login();
        RouterHttp.start();
        // Saves the discovered router so the reconnect screen knows where to reach it.
        SharedPrefs.saveRouterDatagram(MainApplication.instance.getAppContext().appGetLocalRouterDeviceList().get(0));
    }

    /** The Wi-Fi the phone is on now (Robolectric adds the quotes Android puts around an SSID). */
    private static void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSSID(ssid);
        // This BSSID differs from the one in the reconnect intent, yet the first test expects
        // success, so the SSID is what the tests vary.
        shadowOf(wifi.getConnectionInfo()).setBSSID("02:00:00:00:00:01");
    }

    /** The reconnect screen as the Wi-Fi step of the guide opens it, with no offline wait. */
    private static Intent reconnect(String ssid) {
        return new Intent(RuntimeEnvironment.getApplication(), SettingReconnectActivity.class)
                .putExtra("ssid", ssid).putExtra("passwd", "Home#pass1").putExtra("wifimanager_netid", 0)
                .putExtra("bssid", "06-aa-bb-cc-dd-ee").putExtra("offline_time", 0).putExtra("need_reconnect", true);
    }

    /** Lets the monitor thread and the HTTP calls run while the main looper turns; the next screen started. */
    private static Intent waitForNextScreen() throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds; the real sleep lets the background
        // threads run while idleFor moves the looper's clock.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = RouterSession.nextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        // null after the last round fails the caller's assertNotNull.
        return null;
    }

    @Test
    public void backOnTheRoutersWifiOpensTheRouterStatus() throws Exception {
        session();
        phoneOn("Home");
        RouterSession.start(reconnect("Home"));

        Intent next = waitForNextScreen();
        assertNotNull(next);
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        // The router status is opened through InitAppActivity with login type 4.
        assertEquals(4, next.getIntExtra("extra_login_type", 0));
    }

    @Test
    public void onAnotherWifiTheFailurePageOpens() throws Exception {
        session();
        phoneOn("Router_Wi-Fi");
        RouterSession.start(reconnect("Home"));

        Intent next = waitForNextScreen();
        assertNotNull(next);
        assertEquals(ReconnectFailedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failurePageRefreshFindsTheRouterAgain() {
        RouterSession.login();
        ReconnectFailedActivity screen = RouterSession.start(ReconnectFailedActivity.class);
        screen.findViewById(R.id.setting_reconnect_no_wifi_refresh).performClick();
        RouterSession.idle();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(LocalDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the device list it was opened on the start-up route.
        assertTrue(next.getBooleanExtra("isFromInit", false));
    }
}
