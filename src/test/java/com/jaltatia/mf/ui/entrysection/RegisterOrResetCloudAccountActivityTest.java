/*
 * Follows a password reset that starts from the bind-device screen. jumpResetPassword opens the
 * account screen. That screen must refuse a malformed account without moving on. For a valid email
 * it must hand the account, the reset flag and the device-bind type to the verification-code step.
 */
package com.jaltatia.mf.ui.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterOrResetCloudAccountActivityTest {

    @Test
    public void resetFromTheBindScreenAsksForAValidAccountAndKeepsTheBindFlow() {
        CloudAccountManageBindDeviceActivity bind =
                Robolectric.buildActivity(CloudAccountManageBindDeviceActivity.class).setup().get();
        // The handler is called directly with a null argument, and the test takes the intent it
        // starts.
        bind.jumpResetPassword(null);
        Intent start = shadowOf(bind).getNextStartedActivity();
        RegisterOrResetCloudAccountActivity screen =
                Robolectric.buildActivity(RegisterOrResetCloudAccountActivity.class, start).setup().get();

        TextView account = screen.findViewById(R.id.et_register_cloud_account);
        account.setText("abc");
        screen.findViewById(R.id.btn_register_cloud_account_next_step).performClick();
        // "abc" is not an email address, so no activity may start.
        assertNull(shadowOf(screen).getNextStartedActivity());

        account.setText("user@example.com");
        screen.findViewById(R.id.btn_register_cloud_account_next_step).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterOrResetCloudVeriCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user@example.com", next.getStringExtra("register_cloud_account"));
        assertTrue(next.getBooleanExtra("isResetCloudPassword", false));
        // The bind type must equal EXTRA_DEVICE_BIND_KEY, so the reset stays inside the bind flow.
        assertEquals(RegisterOrResetCloudAccountActivity.EXTRA_DEVICE_BIND_KEY,
                next.getIntExtra(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE, 0));
    }
}
