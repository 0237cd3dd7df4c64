/*
 * Walks from the Wi-Fi page into its advanced options screens, picks a value in the row picker,
 * and saves through the Wi-Fi page to read back the router's wireless info. pick() lays out the
 * picker's RecyclerView and clicks a row. deliver() hands an activity's result to the one below
 * it. saveAndRead() closes the options screen with back, delivers its result to the Wi-Fi page and
 * taps that page's save. The saved values are read only after both results have been handed down
 * and the Wi-Fi page has saved.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Per-band and band-steering advanced Wi-Fi options, with their option picker, saved by the Wi-Fi page. */
@RunWith(RobolectricTestRunner.class)
public class RouterHostSettingsOptionsActivityTest {

    private MFAppContext router;

    @Before
    public void login() {
        RouterSession.login();
        router = MainApplication.instance.getAppContext();
    }


    /**
     * Robolectric matches the result to the request by the child's own intent; the session is
     * idled afterward.
     */
    private static void deliver(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        RouterSession.idle();
    }

    /** Taps the picker's row at this position and hands the choice back. */
    private static void pick(Activity options, int position) {
        // The picker is the next screen the options page started, so pick() must follow the tap on
        // an option row.
        RouterHostSettingsOptionsItemActivity picker = RouterSession.next(RouterHostSettingsOptionsItemActivity.class);
        RecyclerView list = picker.findViewById(R.id.recycleview_cloud_wlan_host_settings_options_item);
        // A RecyclerView has no view holders until it is measured and laid out, so it gets an
        // exact 1000 by 4000 box; a row outside that box would have no holder, and the click would
        // throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        deliver(options, picker);
    }

    private static String right(Activity page, int id) {
        return ((DoubleTextImageViewItem) page.findViewById(id)).getRightTextView().getText().toString();
    }

    private static WirelessBean saveAndRead(RouterHostSettingsActivity wifi, Activity options) {
        // Back closes the options screen; its result is then delivered to the Wi-Fi page before
        // that page saves.
        options.onBackPressed();
        deliver(wifi, options);
        wifi.getRightButton().performClick();
        RouterSession.idle();
        return MainApplication.instance.getAppContext().appGetRouterAllWlanInfo();
    }

    @Test
    public void aChannelChosenForThe24GBandIsSavedToTheRouter() {
        RouterHostSettingsActivity wifi = RouterSession.start(RouterHostSettingsActivity.class);
        wifi.findViewById(R.id.layout_wlan_2g).findViewById(R.id.tv_wlan_band_options).performClick();
        RouterHostSettingsOptionsActivity options = RouterSession.next(RouterHostSettingsOptionsActivity.class);
        options.findViewById(R.id.dtiv_wlan_settings_options_channel).performClick();
        // Position 6 of the channel list is the row labeled 6, as the next assert shows.
        pick(options, 6);
        assertEquals("6", right(options, R.id.dtiv_wlan_settings_options_channel));
        // The router stores the chosen channel as the number 6.
        assertEquals(6, saveAndRead(wifi, options).wlan_host_2g.channel);
    }

    @Test
    public void bandSteeringOptionsSetThe5GPower() {
        router.appGetModuleSpec().mIfSupportWlanBS = 1; // a router model with band steering
        RouterHostSettingsActivity wifi = RouterSession.start(RouterHostSettingsActivity.class);
        View steering = wifi.findViewById(R.id.slid_btn_wlan_band_steering);
        // A down then an up touch at (1,1) with one timestamp flips the band-steering switch
        // before its options row is tapped.
        long t = SystemClock.uptimeMillis();
        steering.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        steering.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        wifi.findViewById(R.id.layout_wlan_bs).findViewById(R.id.tv_wlan_band_options).performClick();
        RouterHostSettingsOptionsForBSActivity options = RouterSession.next(RouterHostSettingsOptionsForBSActivity.class);
        options.findViewById(R.id.dtiv_wlan_settings_options_power_5g).performClick();
        // Row 2 of the power list carries the wlan_settings_options_week label and is saved as
        // power 2.
        pick(options, 2);
        assertEquals(options.getString(R.string.wlan_settings_options_week), right(options, R.id.dtiv_wlan_settings_options_power_5g));
        WirelessBean saved = saveAndRead(wifi, options);
        // The save also stores band steering as on, from the switch flipped earlier.
        assertEquals(1, saved.wlan_bs.bs_enable);
        assertEquals(2, saved.wlan_host_5g.power);
    }
}
