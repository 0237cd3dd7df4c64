package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LAN IP and netmask, its mode picker. */
@RunWith(RobolectricTestRunner.class)
public class RouterLanSettingsActivityTest {

    private RouterLanSettingsActivity page;
    private TextView ip;

    @Before
    public void open() {
        RouterSession.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page = RouterSession.start(RouterLanSettingsActivity.class);
        ip = page.findViewById(R.id.et_cloud_lan_settings_ip);
        assertEquals("192.168.1.1", ip.getText().toString());
    }

    @Test
    public void aNewLanIpIsAppliedAndThePhoneReconnects() {
        ip.setText("192.168.2.1");
        page.getRightButton().performClick();
        RouterSession.idle();
        assertEquals("192.168.2.1", MainApplication.instance.getAppContext().appGetLanConfig().ipaddr);
        // The save is followed by the reconnect screen with reconnect_type 5 expected;
        // getIntExtra's fallback of 0 makes a missing extra fail.
        Intent reconnect = RouterSession.nextStartedActivity();
        assertEquals(SettingReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        assertEquals(5, reconnect.getIntExtra("reconnect_type", 0));
    }

    @Test
    public void anEmptyIpInManualModeIsRefused() {
        ip.setText("");
        page.getRightButton().performClick();
        RouterSession.idle();
        // The error appears in the field's own message view, not as a popup.
        assertEquals(page.getString(R.string.edit_error_field_must_not_be_empty_ip),
                ((TextView) page.findViewById(R.id.tv_error_msg_lan_ip_addr)).getText().toString());
        assertEquals("192.168.1.1", MainApplication.instance.getAppContext().appGetLanConfig().ipaddr);
    }

    @Test
    public void theModePickerReturnsAutoToTheLanScreen() {
        page.findViewById(R.id.dtiv_cloud_lan_setting_param).performClick();
        Intent pick = RouterSession.nextStartedActivity();
        // The picker gets the current mode in the mode extra; 0 goes with the manual text read
        // below.
        assertEquals(0, pick.getIntExtra("mode", -1));
        TextView mode = page.findViewById(R.id.dtiv_cloud_lan_setting_param).findViewById(R.id.tv_double_text_image_view_item_right);
        String manual = mode.getText().toString();
        // backing out of the picker returns no data and leaves the mode as it was
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(manual, mode.getText().toString());
        // The picker is built from the intent the page started, so receiveResult can match the
        // request by it.
        RouterLanSettingsModeActivity picker = Robolectric.buildActivity(RouterLanSettingsModeActivity.class, pick).setup().get();
        picker.findViewById(R.id.btn_cloud_lan_settings_mode_auto).performClick();
        // The auto button finishes with result code 1, not RESULT_OK (-1), and the page is fed
        // that same 1.
        assertEquals(1, shadowOf(picker).getResultCode());
        shadowOf(page).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
        assertEquals(page.getString(R.string.lan_settings_mode_auto), mode.getText().toString());
    }
}
