/*
 * Covers the reboot and reset screens with a logged-in session and both location permissions
 * granted. Reboot goes through a confirm dialog to RouterRebootActivity. Reset is refused with a
 * warning dialog when the app is in cloud mode. The last two tests start the reboot and reset
 * activities directly and check how each hands over: a SettingReconnectActivity intent with its
 * own reconnect_type. After a reboot the admin token is cleared; after a reset a Wi-Fi network has
 * been added and the auth code set.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RebootOrResetActivityTest {

    @Before
    public void onTheRoutersWifi() {
        RouterSession.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void rebootIsConfirmedAndStartsTheReboot() {
        Activity page = RouterSession.start(RebootOrResetActivity.class);
        page.findViewById(R.id.tv_router_reboot).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // The confirm dialog's right button is the one that goes on; the next started intent must
        // name the reboot screen.
        assertEquals(RouterRebootActivity.class.getName(), RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetIsRefusedThroughTheCloud() {
        // Cloud mode is switched on before the page starts, so the reset tap is refused.
        MainApplication.setCloudMode(true);
        Activity page = RouterSession.start(RebootOrResetActivity.class);
        page.findViewById(R.id.tv_router_reset).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_warning_title);
        assertEquals(page.getString(R.string.advanced_settings_reset_router_no_allow), title.getText().toString());
        assertEquals(null, RouterSession.nextStartedActivity());
    }

    @Test
    public void rebootEndsTheSessionAndWaitsToReconnect() {
        String token = MainApplication.instance.getAppContext().appGetAdminToken();
        RouterSession.start(RouterRebootActivity.class);
        Intent reconnect = RouterSession.nextStartedActivity();
        assertEquals(SettingReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails this check instead of matching 3.
        assertEquals(3, reconnect.getIntExtra("reconnect_type", 0));
        // The token is read before the reboot screen starts, so this shows that a non-empty token
        // became empty.
        assertTrue(!token.isEmpty() && MainApplication.instance.getAppContext().appGetAdminToken().isEmpty());
    }

    @Test
    public void resetRestoresTheRouterAndJoinsItsOpenWifi() {
        Activity page = RouterSession.start(RouterResetActivity.class);
        Intent reconnect = RouterSession.nextStartedActivity();
        // The expected SSID is the app's prefix string plus 4455, the same suffix the host and
        // guest tests expect in their SSIDs.
        String ssid = page.getString(R.string.ssid_prefix) + "4455";
        assertEquals(4, reconnect.getIntExtra("reconnect_type", 0));
        assertEquals(ssid, reconnect.getStringExtra("ssid"));
        WifiManager wifi = (WifiManager) page.getSystemService(Context.WIFI_SERVICE);
        // Reads the last configured network, which the test expects to be the one the reset screen
        // added.
        WifiConfiguration added = wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1);
        // WifiConfiguration keeps a plain-text SSID wrapped in double quotes, so the expected
        // value adds them.
        assertEquals("\"" + ssid + "\"", added.SSID);
        assertEquals(-40405, MainApplication.instance.getAppContext().appGetIAuthCode());
    }
}
