/*
 * Walks native screens of a logged-in session to the React Native WAN screens and checks which
 * React screen opens and with what initial props. Each test starts a screen through RouterSession,
 * clicks its views, lets pending work run with RouterSession.idle(), and takes the next started
 * screen with RouterSession.next(). The session's MFAppContext is read to set the module spec or
 * to check the system mode.
 */
package com.jaltatia.reactnative.componententry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.advancesetting.RouterNetSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterNetSettingsTypeActivity;
import com.jaltatia.mf.ui.initsetting.SettingWanModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Java side of the React Native WAN screens: WAN port options, feature-conflict tip, network mode. */
@RunWith(RobolectricTestRunner.class)
public class MFRctWanScreensTest {

    private MFAppContext router;

    @Before
    public void login() {
        RouterSession.login();
        // Read after login so it is the context of this test's session.
        router = MainApplication.instance.getAppContext();
    }


    @Test
    public void theWanOptionRowOpensTheWanPortScreen() {
        // Set before the screen starts, so the screen built next sees the changed spec.
        router.appGetModuleSpec().mIfSupportWanPortDetect = 1; // a router model that detects its WAN port
        RouterNetSettingsActivity wan = RouterSession.start(RouterNetSettingsActivity.class);
        wan.findViewById(R.id.tiv_setting_wan_wan_option).performClick();
        MFRctSettingWANActivity port = RouterSession.next(MFRctSettingWANActivity.class);
        assertEquals("SettingWan", port.getMainComponentName());
        // The mac prop is upper-cased before the comparison, so only its hex digits must match
        // RouterSession.MAC.
        assertEquals(RouterSession.MAC, port.createInitialProps().getString("mac").toUpperCase());
    }

    @Test
    public void wiredRelayAsksTheConflictTipAndGoesOnWhenItSaysContinue() {
        RouterNetSettingsActivity wan = RouterSession.start(RouterNetSettingsActivity.class);
        wan.findViewById(R.id.dtiv_cloud_wan_settings_type).performClick();
        RouterNetSettingsTypeActivity type = RouterSession.next(RouterNetSettingsTypeActivity.class);
        ((RadioGroup) type.findViewById(R.id.rg_cloud_wan_settings_type)).check(R.id.btn_cloud_wan_settings_type_wired_relay);
        type.getRightButton().performClick();
        RouterSession.idle();
        // Confirming wired relay leaves the system mode at 0; the change waits for the conflict
        // tip's answer.
        assertEquals(0, router.appGetSysMode());

        MFRctFeatureConflictTipActivity tip = RouterSession.next(MFRctFeatureConflictTipActivity.class);
        assertEquals(3, tip.createInitialProps().getInt("entrance_type"));
        // what MFAndroidAppUtil.finishCurrentRctComponentWithResult(1) does for the JavaScript page
        tip.setResult(1);
        tip.finish();
        // The tip's result code is handed to the type screen through its shadow, with no result
        // data.
        shadowOf(type).receiveResult(tip.getIntent(), shadowOf(tip).getResultCode(), null);
        RouterSession.idle();
        // After the tip returns 1, its continue answer, the system mode becomes 1.
        assertEquals(1, router.appGetSysMode());
    }

    @Test
    public void theSetupGuidesWdsRelayChoiceOpensTheNetworkModeScreen() {
        Activity guide = RouterSession.start(SettingWanModeActivity.class);
        ((ViewGroup) guide.findViewById(R.id.etv_sw_wan_select)).getChildAt(0).performClick();
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.device_drop_down_listview);
        // Index 4 is the fifth row of the popup's list; its view is built from the adapter and
        // clicked directly.
        rows.getAdapter().getView(4, null, rows).performClick();
        guide.findViewById(R.id.setting_wan_next).performClick();
        RouterSession.idle();

        Bundle props = RouterSession.next(MFRctNetworkModeSettingActivity.class).createInitialProps();
        assertEquals(1, props.getInt("type"));
        assertFalse(props.getBoolean("isWirelessRelay"));
        assertNull(props.getBundle("wifiInfo"));
    }
}
