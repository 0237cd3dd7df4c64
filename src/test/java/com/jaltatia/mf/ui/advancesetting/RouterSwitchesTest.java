/*
 * Drives three switch screens through their real widgets and checks the router context afterwards.
 * Each test logs in, starts one screen, acts on a slider, radio group or dialog button, and lets
 * pending work run. It then reads the stored value back from the context fetched at login.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ResultDialog;
import com.jaltatia.mf.ui.widget.SlipButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** eLink sync, router/bridge mode, hardware NAT: the switches the settings list opens. */
@RunWith(RobolectricTestRunner.class)
public class RouterSwitchesTest {

    /**
     * Set in login() after the session opens. Each test reads the switch values from it once the
     * screens have acted.
     */
    private MFAppContext router;

    @Before
    public void login() {
        RouterSession.login();
        router = MainApplication.instance.getAppContext();
    }

    /** A tap on the slider, as the user gives it. */
    private static void tap(SlipButton button) {
        // Both events share one timestamp and the point (1,1), so the slider sees a press and
        // release with no movement, a tap and not a drag. Idling afterwards lets whatever the tap
        // posted finish before the caller asserts.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        RouterSession.idle();
    }

    @Test
    public void elinkSyncIsSwitchedOnInTheRouter() {
        RouterElinkModuleSettingActivity page = RouterSession.start(RouterElinkModuleSettingActivity.class);
        SlipButton sync = page.findViewById(R.id.slid_btn_elink_module);
        assertFalse(sync.getTurnOn());
        tap(sync);
        assertEquals(1, router.appGetElinkSynEnable());
    }

    @Test
    public void bridgeModeIsSavedWithTheResultShown() {
        RouterElinkModeSwitchActivity page = RouterSession.start(RouterElinkModeSwitchActivity.class);
        RadioGroup modes = page.findViewById(R.id.rg_router_settings_elink_mode_options_item);
        // The starting selection is checked id 0 with saving disabled. Checking id 1 is what
        // enables the save button, and saving it must store bridge status 1 and show a result
        // dialog.
        assertEquals(0, modes.getCheckedRadioButtonId());
        assertFalse(page.getRightButton().isEnabled());
        modes.check(1);
        assertTrue(page.getRightButton().isEnabled());
        page.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(1, router.appGetIBridgeStatus());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
    }

    @Test
    public void hnatIsSwitchedOnAndOff() {
        RouterHnatSettingsActivity page = RouterSession.start(RouterHnatSettingsActivity.class);
        SlipButton hnat = page.findViewById(R.id.slid_btn_hnat_module);
        tap(hnat);
        // The same slider toggles: the router value is 1 after the first tap and 0 after the
        // second.
        assertEquals(1, router.appGetIHnatEnable());
        tap(hnat);
        assertEquals(0, router.appGetIHnatEnable());
    }

    @Test
    public void hnatWithParentalControlOnAsksFirstAndCancelLeavesItOff() {
        // With parental control on, the HNAT tap asks first. The left button cancels and must
        // leave both slider and router value off. A second tap confirmed with the right button
        // turns HNAT on and parental control off.
        router.devReqSetParentConfigEnable(1);
        RouterHnatSettingsActivity page = RouterSession.start(RouterHnatSettingsActivity.class);
        SlipButton hnat = page.findViewById(R.id.slid_btn_hnat_module);
        tap(hnat);
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getLeftButton().performClick();
        RouterSession.idle();
        assertFalse(hnat.getTurnOn());
        assertEquals(0, router.appGetIHnatEnable());

        tap(hnat);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        RouterSession.idle();
        assertEquals(1, router.appGetIHnatEnable());
        assertEquals(0, router.appGetParentConfigEnable());
    }
}
