/*
 * Exercises the guest network screen through its fragment tagged 2g_guest_fragment. open() finds
 * that fragment, and the helpers search its view. Changes are made by typing, by switchOn() taps
 * on the slide buttons, or in child screens. save() taps the right title button and idles the
 * session, and returnResult() hands a child screen's result back to the page. Assertions read the
 * router's stored guest settings and timing rules at index 0 through the shared MFAppContext, plus
 * any toast or popup text the page showed.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.GuestNetSettingBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.base.BaseSingleChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guest network, its opening-time rules, the single-choice picker for its auto-close time. */
@RunWith(RobolectricTestRunner.class)
public class RouterGuestNetSettingActivityTest {

    private MFAppContext router;
    private RouterGuestNetSettingActivity page;
    private View band2g;

    @Before
    public void open() {
        RouterSession.login();
        router = MainApplication.instance.getAppContext();
        page = RouterSession.start(RouterGuestNetSettingActivity.class);
        // getFragmentManager() is the platform fragment manager; the fragment's root view limits
        // every later findViewById to that fragment.
        band2g = page.getFragmentManager().findFragmentByTag("2g_guest_fragment").getView();
        // Guest_4455 is the SSID the session starts with, so tests that rename it start from a
        // known value.
        assertEquals("Guest_4455", text(R.id.te_guest_ssid_name));
    }

    private String text(int id) {
        return ((TextView) band2g.findViewById(id)).getText().toString();
    }

    private void switchOn(int id) {
        // Sends a down event and then an up event at (1,1) with one shared timestamp, the pair a
        // finger tap makes, instead of calling performClick().
        long t = SystemClock.uptimeMillis();
        View button = band2g.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private void save() {
        page.getRightButton().performClick();
        RouterSession.idle();
    }


    /**
     * Robolectric's receiveResult finds the request by intent, so the child's own intent is passed
     * and must be the one the page started; idle() runs before the test goes on.
     */
    private void returnResult(Activity from) {
        shadowOf(page).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        RouterSession.idle();
    }

    @Test
    public void theGuestNetworkIsSwitchedOnWithANewNameAndPassword() {
        switchOn(R.id.slid_btn_settings_guest_open);
        ((TextView) band2g.findViewById(R.id.te_guest_ssid_name)).setText("Visitors");
        ((TextView) band2g.findViewById(R.id.te_guest_network_pwd)).setText("welcome123");
        save();
        GuestNetSettingBean guest = router.appGetGuestInfo(0);
        // enabled reads 1 after this save, while anEmptyGuestNameIsRefused shows it at 0 when the
        // save is refused.
        assertEquals(1, guest.enabled);
        assertEquals("Visitors", guest.ssid);
        assertEquals("welcome123", guest.key);
        assertEquals(page.getString(R.string.common_save_success), RouterSession.toastText());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyGuestNameIsRefused() {
        switchOn(R.id.slid_btn_settings_guest_open);
        ((TextView) band2g.findViewById(R.id.te_guest_ssid_name)).setText("");
        save();
        // The empty name is stopped with a popup, and the guest network stays off in the router.
        assertEquals(page.getString(R.string.edit_error_wifi_ssid_empty), RouterSession.popupText());
        assertEquals(0, router.appGetGuestInfo(0).enabled);
    }

    @Test
    public void anAutoCloseTimeIsChosenInThePickerAndSaved() {
        switchOn(R.id.slid_btn_settings_guest_open);
        // The time-limit switch is turned on after the guest switch and before the auto-close row
        // is opened.
        switchOn(R.id.slid_btn_settings_guest_time_limit);
        band2g.findViewById(R.id.tiv_guest_setting_auto_close).performClick();
        BaseSingleChooseActivity picker = RouterSession.next(BaseSingleChooseActivity.class);
        RadioGroup options = picker.findViewById(R.id.rg_base_single_choose);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Matches the option by its string tag, not its label, and clicks the one tagged 3.
            if ("3".equals(options.getChildAt(i).getTag())) {
                ((RadioButton) options.getChildAt(i)).performClick();
            }
        }
        // The choice is written into the picker's result intent under resultKey before it is
        // handed back.
        assertEquals("3", shadowOf(picker).getResultIntent().getStringExtra("resultKey"));
        returnResult(picker);
        save();
        GuestNetSettingBean guest = router.appGetGuestInfo(0);
        assertEquals(1, guest.timeLimit);
        assertEquals(0, guest.limitType);
        // The chosen tag 3 is saved as a duration of 3 × 3600 = 10800, together with timeLimit 1
        // and limitType 0.
        assertEquals(3 * 3600, guest.duration);
    }

    @Test
    public void anOpeningRuleIsAddedAndDeleted() {
        band2g.findViewById(R.id.btn_guest_setting_add_timing_item).performClick();
        RouterGuestTimingItemAddActivity rule = RouterSession.next(RouterGuestTimingItemAddActivity.class);
        LinearLayout days = rule.findViewById(R.id.ll_guest_timing_day_choose);
        ((CheckBox) days.getChildAt(12)).setChecked(false);
        // Tapping the end row points the time picker at the end time, so the 18:30 set next
        // becomes endTime.
        rule.findViewById(R.id.ll_guest_timing_end).performClick();
        android.widget.TimePicker clock = rule.findViewById(R.id.tp_guest_timing_item_timepicker);
        clock.setHour(18);
        clock.setMinute(30);
        rule.getRightButton().performClick();
        RouterSession.idle();
        // The rule is already in the router once the rule screen is confirmed and idled, before
        // its result reaches the guest page.
        assertEquals(1, router.appGetGuestTimingOpenRules(0).size());
        assertEquals("18:30", router.appGetGuestTimingOpenRules(0).get(0).endTime);
        assertEquals(0, router.appGetGuestTimingOpenRules(0).get(0).sun);
        // The result is handed back before the guest page's list is read.
        returnResult(rule);

        ListView list = band2g.findViewById(R.id.lv_guest_timing_open);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row outside the list with a null convertView; its delete button opens
        // a popup menu.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_guest_timing_item_delete).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) menu.getContentView().findViewById(R.id.pop_func_btn_layout)).getChildAt(1).performClick();
        // The second child of the popup's button layout confirms the delete; after idling, both
        // the router and the adapter are empty.
        RouterSession.idle();
        assertEquals(0, router.appGetGuestTimingOpenRules(0).size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aRuleWithoutAWeekdayIsRefused() {
        band2g.findViewById(R.id.btn_guest_setting_add_timing_item).performClick();
        RouterGuestTimingItemAddActivity rule = RouterSession.next(RouterGuestTimingItemAddActivity.class);
        LinearLayout days = rule.findViewById(R.id.ll_guest_timing_day_choose);
        // Stepping by 2 skips the children between the checkboxes and clears every weekday.
        for (int i = 0; i < days.getChildCount(); i += 2) {
            ((CheckBox) days.getChildAt(i)).setChecked(false);
        }
        rule.getRightButton().performClick();
        RouterSession.idle();
        assertEquals(rule.getString(R.string.advanced_settings_guest_no_select), RouterSession.toastText());
        // The refusal comes as a toast, and no rule reaches the router.
        assertEquals(0, router.appGetGuestTimingOpenRules(0).size());
    }
}
