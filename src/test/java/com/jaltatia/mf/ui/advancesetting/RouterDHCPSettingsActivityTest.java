/*
 * Tests the DHCP server screen against the logged-in router state and reads back what was saved
 * through dhcp() each time. Every test starts from the screen opened in open(), whose pool start
 * must first show 192.168.1.100. Later asserts on that field compare against this baseline. Saves
 * go through the right title button followed by RouterSession.idle(). The mode test also builds
 * the option picker from the intent the page started and hands its result back with receiveResult.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.DhcpConfigBean;
import com.jaltatia.mf.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DHCP server, with the option picker for its mode. */
@RunWith(RobolectricTestRunner.class)
public class RouterDHCPSettingsActivityTest {

    private RouterDHCPSettingsActivity page;
    private TextView poolStart;

    @Before
    public void open() {
        RouterSession.login();
        page = RouterSession.start(RouterDHCPSettingsActivity.class);
        poolStart = page.findViewById(R.id.et_cloud_dhcp_settings_ip_pool_start);
        assertEquals("192.168.1.100", poolStart.getText().toString());
    }

    /**
     * Called again for every assert instead of being kept, so each read goes through the app
     * context after the latest save.
     */
    private static DhcpConfigBean dhcp() {
        return MainApplication.instance.getAppContext().appGetDhcpConfig();
    }

    @Test
    public void aNewPoolAndLeaseAreSavedToTheRouter() {
        poolStart.setText("192.168.1.50");
        ((TextView) page.findViewById(R.id.et_cloud_dhcp_settings_lease_time)).setText("60");
        page.getRightButton().performClick();
        RouterSession.idle();
        // CommonUtils.intToIp turns the stored integer back into dotted form for the comparison.
        assertEquals("192.168.1.50", CommonUtils.intToIp(dhcp().mPoolStart));
        // The pool end was not edited and stays at .199.
        assertEquals("192.168.1.199", CommonUtils.intToIp(dhcp().mPoolEnd));
        // The typed lease of 60 is stored as 60 × 60 = 3600.
        assertEquals(3600, dhcp().mLeaseTime);
    }

    @Test
    public void anInvalidPoolStartIsRefused() {
        // 300 is above 255, so this first octet makes the text no IPv4 address.
        poolStart.setText("300.1.1.1");
        page.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(page.getString(R.string.edit_error_ip_not_valid), RouterSession.popupText());
        // The refusal comes before anything is saved: the stored start is still .100.
        assertEquals("192.168.1.100", CommonUtils.intToIp(dhcp().mPoolStart));

        // a pool that starts above its end (.199) is refused by the router
        poolStart.setText("192.168.1.250");
        // The button must still be shown and enabled after the first refusal, or the second click
        // would check nothing.
        assertTrue(page.getRightButton().isShown() && page.getRightButton().isEnabled());
        page.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(page.getString(R.string.error_40209), RouterSession.toastText());
        assertEquals("192.168.1.100", CommonUtils.intToIp(dhcp().mPoolStart));
    }

    @Test
    public void theModePickerTurnsTheServerOff() {
        // a cleared lease time keeps the router's own when the mode is committed and saved
        int lease = dhcp().mLeaseTime;
        ((TextView) page.findViewById(R.id.et_cloud_dhcp_settings_lease_time)).setText("");
        page.findViewById(R.id.dtiv_cloud_dhcp_settings_mode).performClick();
        // The mode row starts the shared option picker, and its type extra names the list the
        // picker shows.
        Intent pick = RouterSession.nextStartedActivity();
        assertEquals("dhcp_server_mode", pick.getStringExtra("type"));
        // The picker is built from that same intent so that its extras match and receiveResult
        // below can find the request by it.
        RouterNetSettingsOptionItemActivity picker = Robolectric.buildActivity(RouterNetSettingsOptionItemActivity.class, pick)
                .setup().get();
        RadioGroup options = picker.findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
        // Clicks only the radio button whose label equals the off string; all other children are
        // skipped.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof RadioButton
                    && ((RadioButton) options.getChildAt(i)).getText().toString().equals(picker.getString(R.string.dhcp_setting_mode_off))) {
                options.getChildAt(i).performClick();
            }
        }
        // Choosing an option finishes the picker at once with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        RouterSession.idle();
        // After the result, mEnable reads 0 and the lease equals the value read before, even
        // though the field was cleared.
        assertEquals(0, dhcp().mEnable);
        assertEquals(lease, dhcp().mLeaseTime);
        assertTrue(page.getRightButton().isShown() && page.getRightButton().isEnabled());
        // Saving after the mode change finishes the page.
        page.getRightButton().performClick();
        assertTrue(page.isFinishing());
    }
}
