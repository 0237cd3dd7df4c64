/*
 * Checks the location row of the system permission screen. Without the permission it shows the
 * go-to-settings text. Tapping it starts the app-details settings page for this package. After
 * both location permissions are granted, a pause and resume bring the row to the allowed text.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.fast.cloudrouter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SysPermissionActivityTest {

    @Test
    public void locationRowShowsItsStateAndOpensTheAppSettings() {
        ActivityController<SysPermissionActivity> controller = Robolectric.buildActivity(SysPermissionActivity.class).setup();
        SysPermissionActivity page = controller.get();
        TextView state = page.findViewById(R.id.tv_sys_permission_location_state);
        assertEquals(page.getString(R.string.common_go_setting), state.getText().toString());

        page.findViewById(R.id.layout_sys_permission_location).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + page.getPackageName(), settings.getDataString());

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting alone is not expected to change the row. Pausing and resuming the activity
        // gives it the chance to check the permissions again before the text is compared.
        controller.pause().resume();
        assertEquals(page.getString(R.string.sys_permission_allowed), state.getText().toString());
    }
}
