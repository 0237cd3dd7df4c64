/*
 * Tests the mesh sub-router screens: listing and removing a connected device, scanning for and
 * adding one, renaming one, and checking and installing its firmware. @Before logs in and takes
 * the app context. Each test starts a screen through RouterSession and acts on its views or on row
 * 0 of a list. RouterSession.idle() lets pending work finish, and the device list is then read
 * back from the context. The assertions rely on the list after login holding a device named
 * "Satellite" and on the scan offering one named "Satellite_2".
 */
package com.jaltatia.mf.ui.wifison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.core.MFAppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiSonTest {

    /**
     * Set in login() only after RouterSession.login(), so each test reads the context of the
     * session it just opened.
     */
    private MFAppContext router;

    @Before
    public void login() {
        RouterSession.login();
        router = MainApplication.instance.getAppContext();
    }

    /**
     * Builds row 0 straight from the list's adapter, so no layout pass is needed. A null
     * convertView makes the adapter create a new row view, and a viewId of 0 returns the whole
     * row.
     */
    private static View row(Activity page, int listId, int viewId) {
        ListView list = page.findViewById(listId);
        View row = list.getAdapter().getView(0, null, list);
        return viewId == 0 ? row : row.findViewById(viewId);
    }

    @Test
    public void aSubRouterIsListedAndRemovedAsItsDetailsAsk() {
        Activity page = RouterSession.start(WifiSonConnectedActivity.class);
        // Clicking the row opens the device's details, which RouterSession records as the next
        // started activity.
        row(page, R.id.wifison_device_connected_list, 0).performClick();
        Intent details = RouterSession.nextStartedActivity();
        DevHyFiConnectedBean device = details.getParcelableExtra(DevHyFiConnectedBean.TAG);
        assertEquals("Satellite", device.getName());
        // Stands in for the details screen returning RESULT_OK with option 2 and the same device.
        // The checks below show the page treats this as removing the device.
        shadowOf(page).receiveResult(details, Activity.RESULT_OK,
                new Intent().putExtra("wifison_option", 2).putExtra(DevHyFiConnectedBean.TAG, device));
        RouterSession.idle();
        assertTrue(router.appGetConnectedDeviceHyFiList().isEmpty());
        // The list is empty and the empty-list text shows, so the seeded list held just that one
        // device.
        assertEquals(View.VISIBLE, page.findViewById(R.id.wifison_device_connected_empty_tv).getVisibility());
    }

    @Test
    public void aFoundSubRouterIsAddedToTheMesh() {
        Activity page = RouterSession.start(WifiSonAddDeviceActivity.class);
        page.findViewById(R.id.wifi_son_add_refresh_layout).performClick();
        RouterSession.idle();
        // isShown right after idle means the scan is still running when the found device is added.
        assertTrue(page.findViewById(R.id.wifi_son_add_refreshing_layout).isShown()); // still scanning
        row(page, R.id.wifi_son_add_device_listview, R.id.list_item_wifison_add_btn).performClick();
        RouterSession.idle();
        List<DevHyFiConnectedBean> mesh = router.appGetConnectedDeviceHyFiList();
        // The added device is expected at the end of the mesh list.
        assertEquals("Satellite_2", mesh.get(mesh.size() - 1).getName());
    }

    @Test
    public void aSubRouterIsRenamedButNotToNothing() {
        // The page receives the first device of the list as a parcelable extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiSonDevDetailInfoActivity.class)
                .putExtra(DevHyFiConnectedBean.TAG, router.appGetConnectedDeviceHyFiList().get(0));
        // the user leaves the page briefly and comes back before renaming
        Activity page = Robolectric.buildActivity(WifiSonDevDetailInfoActivity.class, intent).setup().pause().resume().get();
        RouterSession.idle();
        page.findViewById(R.id.wifi_son_detail_modify_name).performClick();
        // The rename click opens the input dialog, which is the latest dialog on record.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_dialog_input)).setText("");
        input.findViewById(R.id.btn_dialog_input_ok).performClick();
        RouterSession.idle();
        assertEquals(page.getString(R.string.wifi_son_modify_name_empty), RouterSession.toastText());
        ((TextView) input.findViewById(R.id.et_dialog_input)).setText("Attic");
        input.findViewById(R.id.btn_dialog_input_ok).performClick();
        RouterSession.idle();
        // Only the non-empty name reaches the device in the context.
        assertEquals("Attic", router.appGetConnectedDeviceHyFiList().get(0).getName());
        assertEquals(page.getString(R.string.wifi_son_modify_name_success), RouterSession.toastText());
    }

    @Test
    public void aSubRoutersNewFirmwareIsFoundAndInstalled() {
        Activity page = RouterSession.start(WifiSonCheckFwVersionActivity.class);
        // The check reports the newest router firmware as "1.0.1".
        page.findViewById(R.id.btn_check_for_new_router_version).performClick();
        RouterSession.idle();
        assertEquals("1.0.1", ((TextView) page.findViewById(R.id.tv_new_router_version)).getText().toString());
        // First the satellite's own check button in row 0, then its update-now button. Afterwards
        // its current firmware version equals its newest one.
        row(page, R.id.wifison_device_connected_update_list, R.id.btn_check_for_new_wifison_router_version).performClick();
        RouterSession.idle();
        row(page, R.id.wifison_device_connected_update_list, R.id.btn_update_to_new_version_now).performClick();
        RouterSession.idle();
        DevHyFiConnectedBean satellite = router.appGetConnectedDeviceHyFiList().get(0);
        assertEquals(satellite.getNewestFwVersion(), satellite.getCurFwVersion());
    }
}
