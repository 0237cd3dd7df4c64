/*
 * Checks the firmware pages after a login. The version-check page shows the current 1.0.0 and the
 * new 1.0.1 version, and it hands off to RouterUpdateFwActivity once the confirm dialog is
 * accepted. The upgrade page is then run on its own until it starts the reconnect screen. After
 * that, the stored firmware version must carry the new build string.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RouterFirmwareTest {

    @Before
    public void login() {
        RouterSession.login();
    }

    @Test
    public void theNewFirmwareIsShownAndItsUpgradeConfirmed() {
        Activity page = RouterSession.start(RouterCheckFwVersionActivity.class);
        assertEquals("1.0.0", ((TextView) page.findViewById(R.id.tv_current_router_version)).getText().toString());
        assertEquals("1.0.1", ((TextView) page.findViewById(R.id.tv_new_router_version)).getText().toString());
        page.findViewById(R.id.btn_cloud_check_fw_version_update).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        assertEquals(RouterUpdateFwActivity.class.getName(), RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpgradeRunsToTheEndThenWaitsToReconnect() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        RouterSession.start(RouterUpdateFwActivity.class);
        Intent reconnect = null;
        // the progress is polled from the app's own worker threads
        for (int i = 0; i < 100 && reconnect == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            reconnect = RouterSession.nextStartedActivity();
        }
        // If no intent arrived within the 100 rounds, reconnect is still null and this line
        // throws, so the test fails.
        assertEquals(SettingReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra cannot match 6.
        assertEquals(6, reconnect.getIntExtra("reconnect_type", 0));
        assertEquals("1.0.1 Build 20210101", MainApplication.instance.getAppContext().appGetRouterFwInfo().mCurrentVersion);
    }
}
