/*
 * Exercises admin protection through three screens that open one another: the protection page, the
 * terminal chooser it starts, and the manual-add page the chooser starts. The helpers log in
 * afresh, click the real button and start whatever intent was recorded. whitelist() turns the
 * context's whitelist into names so results compare as plain lists. Each test ends by checking the
 * whitelist, the protection status or the error text, and whether the page finished.
 */
package com.jaltatia.mf.ui.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.AdminProtectingTerminalDeviceBean;
import com.jaltatia.mf.core.MFAppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Admin protection, adding a terminal from the list, adding one by hand. */
@RunWith(RobolectricTestRunner.class)
public class AdminProtectionActivityTest {

    /**
     * Read when the test instance is made, before open() logs in. The assertions use it only after
     * the screens have saved.
     */
    private final MFAppContext router = MainApplication.instance.getAppContext();

    @Test
    public void switchingOnWhitelistsThisPhoneAndSaveTurnsProtectionOn() {
        AdminProtectionActivity protection = open();
        View slip = protection.findViewById(R.id.slid_btn_admin_protection_open);
        // Synthesized tap on the slider: down and up at one point and time, so it is taken as a
        // tap rather than a slide. Switching on must put this phone, named Phone, on the
        // whitelist.
        long t = SystemClock.uptimeMillis();
        slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        RouterSession.idle();
        protection.findViewById(R.id.btn_base_title_bar_right).performClick();
        RouterSession.idle();

        assertEquals(List.of("Phone"), whitelist());
        assertEquals(1, router.appGetAdminProtectionOpeningStatus());
        assertTrue(protection.isFinishing());
    }

    @Test
    public void terminalPickedFromTheListIsWhitelisted() {
        AdminProtectionChooseTerminalActivity choose = choose(open());
        ListView candidates = choose.findViewById(R.id.lv_admin_protection_terminal_choose);
        assertEquals(2, candidates.getAdapter().getCount()); // the Wi-Fi hosts: Phone and Laptop
        // Clicks the add button inside row 0 rather than the row itself. The row view is built
        // from the adapter with no recycled view, so it is bound to the first candidate.
        candidates.getAdapter().getView(0, null, candidates).findViewById(R.id.btn_admin_protection_device_list_func).performClick();
        RouterSession.idle();

        assertEquals(1, whitelist().size());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void terminalAddedByHandIsWhitelisted() {
        AdminProtectionManuallyAddActivity manual = manual();
        ((TextView) manual.findViewById(R.id.te_admin_protection_terminal_name)).setText("TV");
        ((TextView) manual.findViewById(R.id.te_admin_protection_mac_address)).setText("02-AA-BB-CC-00-09");
        manual.findViewById(R.id.btn_base_title_bar_right).performClick();
        RouterSession.idle();

        assertEquals(List.of("TV"), whitelist());
        assertTrue(manual.isFinishing());
    }

    @Test
    public void malformedMacIsRefusedWithoutARequest() {
        AdminProtectionManuallyAddActivity manual = manual();
        ((TextView) manual.findViewById(R.id.te_admin_protection_terminal_name)).setText("TV");
        ((TextView) manual.findViewById(R.id.te_admin_protection_mac_address)).setText("12:34");
        manual.findViewById(R.id.btn_base_title_bar_right).performClick();
        RouterSession.idle();

        assertEquals(manual.getString(R.string.edit_error_mac_not_valid),
                ((TextView) manual.findViewById(R.id.tv_error_msg_mac_addr)).getText().toString());
        assertTrue(whitelist().isEmpty());
    }

    /** Admin protection, as the settings' "showHostGuard" opens it after a local login. */
    private static AdminProtectionActivity open() {
        RouterSession.login();
        return RouterSession.start(AdminProtectionActivity.class);
    }

    private static AdminProtectionChooseTerminalActivity choose(AdminProtectionActivity protection) {
        protection.findViewById(R.id.btn_admin_proteciton_add_terminal).performClick();
        // Under Robolectric the click only records the chooser intent; starting that recorded
        // intent gives the chooser with the extras the protection page put in.
        return RouterSession.start(RouterSession.nextStartedActivity());
    }

    private static AdminProtectionManuallyAddActivity manual() {
        choose(open()).findViewById(R.id.btn_admin_protection_manually_add).performClick();
        return RouterSession.start(RouterSession.nextStartedActivity());
    }

    private List<String> whitelist() {
        List<String> names = new ArrayList<>();
        for (AdminProtectingTerminalDeviceBean b : router.appGetAdminProtectionWhiteList()) {
            names.add(b.mName);
        }
        return names;
    }
}
