/*
 * Builds the Wi-Fi host settings page straight through Robolectric, without RouterSession, and
 * runs the queued main-looper tasks so the page shows Router_4455 in its 2g block with the 5g
 * block visible. A blank name is refused inline with no new dialog. A new name is saved to the
 * router's wireless info, and the page finishes with RESULT_OK.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RouterHostSettingsActivityTest {

    @Test
    public void aBlankWifiNameIsRefusedAndANewOneIsSavedToTheRouter() {
        RouterHostSettingsActivity page = Robolectric.buildActivity(RouterHostSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View band2g = page.findViewById(R.id.layout_wlan_2g);
        TextView ssid = band2g.findViewById(R.id.et_wlan_band_ssid);
        assertEquals("Router_4455", ssid.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_wlan_5g).getVisibility());

        // A lone space gets the empty-name error.
        ssid.setText(" ");
        // Dialogs are counted before the tap, so the check below proves the refusal opened none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        page.getRightButton().performClick();
        assertEquals(page.getString(R.string.edit_error_wifi_ssid_empty),
                ((TextView) band2g.findViewById(R.id.tv_wlan_band_ssid_error)).getText().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        ssid.setText("Home");
        page.getRightButton().performClick();
        // The main looper is idled before the finish and result asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Home", MainApplication.instance.getAppContext().appGetRouterAllWlanInfo().wlan_host_2g.ssid);
    }
}
