/*
 * Walks the WDS bridge flow screen by screen. The main page's connect button must start the router
 * chooser. The chooser's first row must start the details screen with the scanned network's SSID,
 * BSSID and password flag as extras. The details screen must connect only with the right key and a
 * non-empty SSID. Each screen is started directly with the intent the previous one would send, and
 * the WDS info stored in the app context is the end result checked.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.widget.TPEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RouterWdsSettingsTest {

    @Before
    public void login() {
        RouterSession.login();
    }

    @Test
    public void connectingANewRouterWithAManualLanIpOpensTheScan() {
        Activity page = RouterSession.start(RouterWdsSettingsMainActivity.class);
        page.findViewById(R.id.btn_wds_main_connect_new).performClick();
        RouterSession.idle();
        assertEquals(RouterWdsSetttingRouterChooseActivity.class.getName(),
                RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStrongestScannedRouterIsListedFirstAndOpensItsDetails() {
        Activity page = RouterSession.start(RouterWdsSetttingRouterChooseActivity.class);
        ListView list = page.findViewById(R.id.settings_wds_router_list);
        // performItemClick needs a row view, so one is built from the adapter for position 0 with
        // no recycled view. That first position must be the strongest scanned router.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = RouterSession.nextStartedActivity();
        assertEquals(RouterWdsSettingsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Upstream_AP", details.getStringExtra("serverSsid"));
        assertEquals("06-11-22-33-44-01", details.getStringExtra("serverBssid"));
        assertTrue(details.getBooleanExtra("needPwd", false));
    }

    @Test
    public void theBridgeIsSetUpToTheChosenRouter() {
        // These extras match what the chooser sends: no existing server router, band type 0, a
        // password required, plus the scanned SSID and BSSID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterWdsSettingsDetailsActivity.class)
                .putExtra("existedServerRouter", false).putExtra("bandType", 0).putExtra("needPwd", true)
                .putExtra("serverSsid", "Upstream_AP").putExtra("serverBssid", "06-11-22-33-44-01");
        RouterWdsSettingsDetailsActivity page = RouterSession.start(intent);
        // a wrong key does not connect
        ((TextView) page.findViewById(R.id.te_wds_server_router_key)).setText("wrong-key");
        page.getRightButton().performClick();
        RouterSession.idle();
        // After the failure toast the same screen is still used: the key is changed and the same
        // button is pressed again.
        assertEquals(page.getString(R.string.wan_settings_wds_fail), RouterSession.toastText());
        ((TextView) page.findViewById(R.id.te_wds_server_router_key)).setText("upstream-key");
        assertTrue(page.getRightButton().isShown() && page.getRightButton().isEnabled());
        page.getRightButton().performClick();
        // The main looper is advanced 16 seconds of virtual time, not just idled, so work posted
        // with a delay up to then runs before the result dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_warning_content);
        assertEquals(page.getString(R.string.wan_settings_wds_connected_success), content.getText().toString());
        assertEquals("Upstream_AP", MainApplication.instance.getAppContext().appGetRouterWdsInfo().getValidRouterWds().mSsid);
    }

    @Test
    public void aRouterTypedInByHandNeedsItsSsid() {
        // Without SSID and BSSID extras the SSID must be typed in. Saving with only a key must
        // fail validation on the SSID field and leave no valid WDS entry (null).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterWdsSettingsDetailsActivity.class)
                .putExtra("existedServerRouter", false).putExtra("bandType", 0).putExtra("needPwd", true);
        RouterWdsSettingsDetailsActivity page = RouterSession.start(intent);
        ((TextView) page.findViewById(R.id.te_wds_server_router_key)).setText("upstream-key");
        page.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(page.getString(R.string.edit_error_wifi_ssid_empty),
                ((TPEditor) page.findViewById(R.id.te_wds_server_router_ssid)).getErrorMsg());
        assertEquals(null, MainApplication.instance.getAppContext().appGetRouterWdsInfo().getValidRouterWds());
    }
}
