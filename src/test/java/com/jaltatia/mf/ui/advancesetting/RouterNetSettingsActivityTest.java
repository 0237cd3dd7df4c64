/*
 * Covers the WAN status page and the screens it opens; each check reads the router's WAN profile
 * back through profile(). openWan() starts the status page. open() taps one of its rows, checks
 * that the started intent names the expected class, and builds that screen from the same intent.
 * staticIp() goes through the type screen to fill in a static address. Some tests first put the
 * router on PPPoE or static IP with devReqSetPPPoE or devReqSetStatic, so the advanced row opens
 * the matching screen.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.NetSettingProtocolBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WAN status, WAN type, the DHCP / PPPoE / static advanced settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class RouterNetSettingsActivityTest {

    private MFAppContext router;
    /**
     * Set only by openWan(), so any helper that uses it needs that call first.
     */
    private RouterNetSettingsActivity wan;

    @Before
    public void login() {
        RouterSession.login();
        router = MainApplication.instance.getAppContext();
    }

    private void openWan() {
        wan = RouterSession.start(RouterNetSettingsActivity.class);
    }

    private NetSettingProtocolBean profile() {
        // Read again on every call, so each assert sees the profile after the latest save.
        return router.appGetNetSetting().mNetSettingProtocol;
    }

    /** Taps the row and starts the screen it asks for, with the page's own intent. */
    private <T extends Activity> T open(int row, Class<T> type) {
        wan.findViewById(row).performClick();
        Intent intent = RouterSession.nextStartedActivity();
        // Fails at once if the row opened a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the page's own intent gives the screen the extras the page put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void set(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** The type screen with static IP chosen and its address, mask and this gateway typed. */
    private RouterNetSettingsTypeActivity staticIp(String gateway) {
        openWan();
        RouterNetSettingsTypeActivity type = open(R.id.dtiv_cloud_wan_settings_type, RouterNetSettingsTypeActivity.class);
        ((RadioGroup) type.findViewById(R.id.rg_cloud_wan_settings_type)).check(R.id.btn_cloud_wan_settings_type_static);
        set(type, R.id.et_cloud_wan_settings_static_ip, "10.0.0.9");
        set(type, R.id.et_cloud_wan_settings_static_netmask, "255.255.255.0");
        set(type, R.id.et_cloud_wan_settings_static_gateway, gateway);
        return type;
    }

    @Test
    public void theDhcpWanIsShownWithItsAddress() {
        openWan();
        assertEquals(wan.getString(R.string.wan_settings_dhcp),
                ((DoubleTextImageViewItem) wan.findViewById(R.id.dtiv_cloud_wan_settings_type)).getRightTextView().getText().toString());
        // The status text only has to contain the WAN address 10.0.0.2.
        assertTrue(((TextView) wan.findViewById(R.id.tv_setting_wan_current_info)).getText().toString().contains("10.0.0.2"));
        assertEquals(wan.getString(R.string.wan_link_status_up),
                ((TextView) wan.findViewById(R.id.tv_setting_wan_current_status)).getText().toString());
    }

    @Test
    public void aPppoeLinkIsHungUpFromTheStatusScreen() {
        // Puts the router on PPPoE before the page opens, so the status button offers to
        // disconnect.
        router.devReqSetPPPoE(0, "user@isp", "isp-secret", 0, 0, 0, 1480, "", "", false);
        // a router model with two WANs; the one screen polls only the WAN of its tab
        router.appGetModuleSpec().supportPortCustom = 1;
        router.appGetModuleSpec().portCustomSubFuncList.add("mwan");
        openWan();
        TextView button = wan.findViewById(R.id.btn_setting_wan_function);
        assertEquals(wan.getString(R.string.wan_settings_conn_dis), button.getText().toString());
        // One tap ends the link: link_status reads 0 after idling.
        button.performClick();
        RouterSession.idle();
        assertEquals(0, router.appGetNetSetting().mNetSettingWanStatus.link_status);

        // the WAN2 tab shows WAN2's own link, still up
        View wan2 = wan.findViewById(R.id.btn_cloud_wan_settings_wan2);
        // The WAN2 tab must be shown and enabled under the two-WAN spec set above before it is
        // tapped.
        assertTrue(wan2.isShown() && wan2.isEnabled());
        wan2.performClick();
        RouterSession.idle();
        assertEquals(wan.getString(R.string.wan_link_status_up),
                ((TextView) wan.findViewById(R.id.tv_setting_wan_current_status)).getText().toString());
    }

    @Test
    public void theTypeScreenSwitchesTheWanToStaticIp() {
        RouterNetSettingsTypeActivity type = staticIp("10.0.0.1");
        set(type, R.id.et_cloud_wan_settings_static_pri_dns, "10.0.0.1");
        type.getRightButton().performClick();
        RouterSession.idle();
        // A static save leaves mWanType at 1, while the refused save in aLoopbackGatewayIsRefused
        // leaves it at 2.
        assertEquals(1, profile().mWanType);
        // Addresses are compared as integers from AppUtil.ipToInt, the form the profile stores
        // them in.
        assertEquals(AppUtil.ipToInt("10.0.0.9"), profile().mStaticIpAddr);
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
    }

    @Test
    public void aLoopbackGatewayIsRefused() {
        RouterNetSettingsTypeActivity type = staticIp("127.0.0.1");
        type.getRightButton().performClick();
        RouterSession.idle();
        // A gateway that starts with 127 is stopped with a popup.
        assertEquals(type.getString(R.string.edit_error_wan_static_gateway_127_begin), RouterSession.popupText());
        // mWanType stays 2, not the 1 a static save gives in
        // theTypeScreenSwitchesTheWanToStaticIp.
        assertEquals(2, profile().mWanType);
    }

    @Test
    public void dhcpAdvancedSavesMtuAndHostName() {
        openWan();
        // With the router's starting DHCP WAN, the advanced row opens the DHCP screen.
        RouterNetSettingsDhcpActivity dhcp = open(R.id.tiv_setting_wan_advance_option, RouterNetSettingsDhcpActivity.class);
        set(dhcp, R.id.et_cloud_wan_settings_dhcp_mtu, "1400");
        set(dhcp, R.id.et_cloud_wan_settings_dhcp_host, "office");
        dhcp.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(1400, profile().mDhcpMtu);
        assertEquals("office", profile().mDhcpHostName);
        assertEquals(Activity.RESULT_OK, shadowOf(dhcp).getResultCode());
    }

    @Test
    public void anEmptyHostNameIsRefused() {
        openWan();
        RouterNetSettingsDhcpActivity dhcp = open(R.id.tiv_setting_wan_advance_option, RouterNetSettingsDhcpActivity.class);
        set(dhcp, R.id.et_cloud_wan_settings_dhcp_host, "");
        dhcp.getRightButton().performClick();
        RouterSession.idle();
        // The expected error string is formatted with 32, the number its message takes.
        assertEquals(dhcp.getString(R.string.wan_settings_modify_host_error, 32),
                ((TextView) dhcp.findViewById(R.id.tv_hostname_error_msg_account)).getText().toString());
        // The screen stays open after the refusal.
        assertFalse(dhcp.isFinishing());
    }

    @Test
    public void pppoeAdvancedSavesMtuAndServer() {
        router.devReqSetPPPoE(0, "user@isp", "isp-secret", 0, 0, 0, 1480, "", "", false);
        openWan();
        RouterNetSettingsPppoeActivity pppoe = open(R.id.tiv_setting_wan_advance_option, RouterNetSettingsPppoeActivity.class);
        set(pppoe, R.id.et_cloud_wan_settings_pppoe_mtu, "1450");
        set(pppoe, R.id.et_cloud_wan_settings_pppoe_server, "bras1");
        pppoe.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(1450, profile().mPppoeMtu);
        assertEquals("bras1", profile().mPppoeServer);
        // The user name set through devReqSetPPPoE is kept when only the MTU and server change.
        assertEquals("user@isp", profile().mPppoeUsername);
    }

    @Test
    public void staticAdvancedSavesMtu() {
        // Puts the router on static IP with an MTU of 1500, which the refused attempt below must
        // leave in place.
        router.devReqSetStatic(0, 0, 1500, AppUtil.ipToInt("10.0.0.9"), AppUtil.ipToInt("255.255.255.0"),
                AppUtil.ipToInt("10.0.0.1"), AppUtil.ipToInt("10.0.0.1"), 0, false);
        openWan();
        RouterNetSettingsStaticActivity st = open(R.id.tiv_setting_wan_advance_option, RouterNetSettingsStaticActivity.class);
        set(st, R.id.et_cloud_wan_settings_static_mtu, "14o0");
        // The button must still be usable so the click reaches the MTU check.
        assertTrue(st.getRightButton().isShown() && st.getRightButton().isEnabled());
        st.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(st.getString(R.string.edit_error_mtu_not_valid), RouterSession.popupText());
        // The refused value leaves the stored 1500.
        assertEquals(1500, profile().mStaticMtu);
        set(st, R.id.et_cloud_wan_settings_static_mtu, "1400");
        st.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(1400, profile().mStaticMtu);
        // Saving only the MTU keeps the static address set earlier.
        assertEquals(AppUtil.ipToInt("10.0.0.9"), profile().mStaticIpAddr);
    }
}
