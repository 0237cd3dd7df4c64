/*
 * Walks the first-time setup screens, admin password, then WAN mode, then wireless, along with the
 * PPPoE account transfer and the location-permission gate. Each test checks where a step leads and
 * what the app context holds afterwards. The admin-password tests set the standin.setup system
 * property to "false", and factorySettingsOff clears it after every test. Most tests log in
 * through RouterSession, start one screen, press its button, run pending work with idle, and then
 * read the next started intent or the app context via app().
 */
package com.jaltatia.mf.ui.initsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.NetSettingProtocolBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.PasswordEditText;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first-time setup guide and the location gate, against the stand-in router. */
@RunWith(RobolectricTestRunner.class)
public class SetupGuideTest {

    private static MFAppContext app() {
        return MainApplication.instance.getAppContext();
    }

    @After
    public void factorySettingsOff() {
        // The property is cleared rather than reset, so it is absent for the next test whatever
        // this test set.
        System.clearProperty("standin.setup");
    }

    @Test
    public void adminPasswordSetsUpAFactoryFreshRouter() {
        System.setProperty("standin.setup", "false");
        Activity screen = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(),
                SettingAdminPasswordActivity.class).putExtra("extra_type", 1));
        ((PasswordEditText) screen.findViewById(R.id.admin_password)).setText("Secret#2024");
        ((PasswordEditText) screen.findViewById(R.id.admin_confirm_password)).setText("Secret#2024");
        // Both fields hold the same password, so the confirm button sends it.
        screen.findViewById(R.id.admin_password_confirm_btn).performClick();
        RouterSession.idle();

        assertEquals(SettingWanModeActivity.class.getName(), RouterSession.nextStartedActivity().getComponent().getClassName());
        // The test only compares the auth code the app context reports after the request: -40401
        // here, and -40405 in the mismatch test below.
        assertEquals(-40401, app().appGetIAuthCode());
        // The admin token from the reply must be saved as the router access token.
        assertEquals(app().appGetAdminToken(), SharedPrefs.getRouterAccessToken());
    }

    @Test
    public void adminPasswordNotConfirmedSendsNothing() {
        System.setProperty("standin.setup", "false");
        Activity screen = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(),
                SettingAdminPasswordActivity.class).putExtra("extra_type", 1));
        ((PasswordEditText) screen.findViewById(R.id.admin_password)).setText("Secret#2024");
        ((PasswordEditText) screen.findViewById(R.id.admin_confirm_password)).setText("Secret#2025");
        screen.findViewById(R.id.admin_password_confirm_btn).performClick();
        RouterSession.idle();

        // Mismatched fields start no screen.
        assertEquals(null, RouterSession.nextStartedActivity());
        assertEquals(-40405, app().appGetIAuthCode());
    }

    /** The WAN step of a logged-in guide, with PPPoE chosen in its drop-down. */
    private static BaseTitleActivity pppoeStep() {
        RouterSession.login();
        BaseTitleActivity screen = RouterSession.start(SettingWanModeActivity.class);
        ViewGroup tabs = screen.findViewById(R.id.etv_sw_wan_select);
        // The first child of the WAN selector opens a drop-down in a PopupWindow, found through
        // the application's shadow as the latest popup.
        tabs.getChildAt(0).performClick();
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.device_drop_down_listview);
        // The tests that use this step take row 0 of the drop-down as the PPPoE entry.
        rows.getAdapter().getView(0, null, rows).performClick();
        return screen;
    }

    @Test
    public void wanStepSavesThePppoeAccountAndGoesOnToWireless() {
        Activity screen = pppoeStep();
        ((TextView) screen.findViewById(R.id.setting_wan_pppoe_account_text)).setText("home@isp");
        // An account is filled in and the password is not, so the next button raises a warning
        // dialog.
        screen.findViewById(R.id.setting_wan_next).performClick();
        // the password is left empty: the warning's right button saves anyway
        ConfirmDialog warning = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.getRightButton().isShown());
        warning.getRightButton().performClick();
        RouterSession.idle();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(SettingWirelessActivity.class.getName(), next.getComponent().getClassName());
        // The next intent carries wanType 3 to the wireless step.
        assertEquals(3, next.getIntExtra("wanType", 0));
        NetSettingProtocolBean wan = app().appGetNetSetting().mNetSettingProtocol;
        assertEquals(0, wan.mWanType);
        assertEquals("home@isp", wan.mPppoeUsername);
        // The saved PPPoE password is the empty string, not null.
        assertEquals("", wan.mPppoePassword);
    }

    @Test
    public void skipGuideOpensTheRouterStatus() {
        RouterSession.login();
        BaseTitleActivity screen = RouterSession.start(SettingWanModeActivity.class);
        // The title bar's right button skips the rest of the guide.
        screen.getRightButton().performClick();
        RouterSession.idle();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("extra_login_type", 0));
    }

    @Test
    public void pppoeTransferReturnsTheOldRoutersAccount() {
        // The third title subview serves as the transfer link. It must be visible and have text
        // before it is clicked.
        TextView link = pppoeStep().getThirdTitleSubView();
        assertTrue(link.isShown() && link.length() > 0);
        link.performClick();
        Activity screen = RouterSession.next(SettingPPPoETransferAccountActivity.class);
        // The transfer button requests the old router's account, and idle lets the reply come
        // back.
        screen.findViewById(R.id.btn_pppoe_transfer_or_retry).performClick();
        RouterSession.idle();

        // The screen finishes itself with RESULT_OK and returns the account and password in its
        // result intent, under the MFAppConstants keys.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("user@isp", result.getStringExtra(MFAppConstants.PPPOE_ACCOUNT_KEY));
        assertEquals("isp-secret", result.getStringExtra(MFAppConstants.PPPOE_PW_KEY));
    }

    @Test
    public void wirelessStepWritesTheNewNamesAndWaitsForTheReconnect() {
        RouterSession.login();
        // Both location permissions are granted and GPS is enabled, so this wireless screen loads
        // without going through the permission gate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity screen = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), SettingWirelessActivity.class)
                .putExtra("wanType", 1));
        // The router's current 2.4 GHz name is already in the field before it is edited.
        assertEquals("Router_4455", ((TextView) screen.findViewById(R.id.setting_wireless_24g_ssid)).getText().toString());
        ((TextView) screen.findViewById(R.id.setting_wireless_24g_ssid)).setText("Home");
        ((PasswordEditText) screen.findViewById(R.id.setting_wireless_24g_passwd)).setText("Home#pass1");
        ((TextView) screen.findViewById(R.id.setting_wireless_5g_ssid)).setText("Home_5G");
        ((PasswordEditText) screen.findViewById(R.id.setting_wireless_5g_passwd)).setText("Home#pass1");
        screen.findViewById(R.id.setting_wireless_next).performClick();
        RouterSession.idle();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(SettingReconnectActivity.class.getName(), next.getComponent().getClassName());
        // The wireless settings are read back from the app context for both bands after the write.
        WirelessBean wlan = app().appGetRouterAllWlanInfo();
        assertEquals("Home", wlan.wlan_host_2g.ssid);
        assertEquals("Home#pass1", wlan.wlan_host_2g.key);
        assertEquals("Home_5G", wlan.wlan_host_5g.ssid);
    }

    @Test
    public void deniedLocationPermissionStillLoadsThePage() {
        RouterSession.login();
        Activity screen = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), SettingWirelessActivity.class)
                .putExtra("wanType", 1));
        TextView ssid = screen.findViewById(R.id.setting_wireless_24g_ssid);
        // Without the permission, the SSID field stays empty until the gate is passed.
        assertEquals("", ssid.getText().toString());

        ConfirmDialog tip = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Accepting the tip starts the permission request, which adds a fragment tagged
        // "AndPermission".
        tip.getRightButton().performClick();
        RouterSession.idle();
        Fragment request = screen.getFragmentManager().findFragmentByTag("AndPermission");
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // The denial of both permissions is delivered to that fragment by hand, with request code
        // 1.
        request.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getLeftButton().performClick();
        // The left button closes the dialog that follows the denial, and idle lets the page load
        // anyway.
        RouterSession.idle();

        // The router's 2.4 GHz name appears despite the denial.
        assertEquals("Router_4455", ssid.getText().toString());
    }
}
