/*
 * Exercises the cloud account screens: the account menu with logout, the cancel-account web page
 * and the password change. Every test starts from a cloud sign-in made in signIn. Each then checks
 * the next screen the app starts, along with the stored cloud token and cloud mode. The logout and
 * cancel tests share assertBackAtCloudLogin.
 */
package com.jaltatia.mf.ui.accountmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudPasswordActivityTest;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.SharedPrefs;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Account menu and logout, cancelling the account, changing its password. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountLogoutTest {

    /**
     * Runs before each test, so every screen opens with a live cloud session for this account.
     */
    @Before
    public void signIn() {
        RegisterOrResetCloudPasswordActivityTest.signIn("user@example.com", "secret123");
    }

    /**
     * nextStartedActivity takes the intent from the queue, so call this once per navigation. It
     * expects InitAppActivity with login type 7, no cloud token and cloud mode off.
     */
    private static void assertBackAtCloudLogin() {
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("extra_login_type", -1));
        assertNull(SharedPrefs.getCloudAccessToken());
        assertFalse(MainApplication.isCloudMode());
    }

    @Test
    public void logoutShowsTheAccountAndAfterConfirmingEndsTheCloudSession() {
        CloudAccountLogout menu = RouterSession.start(CloudAccountLogout.class);
        assertEquals("user@example.com", ((TextView) menu.findViewById(R.id.tv_loged_id)).getText().toString());
        menu.findViewById(R.id.btn_logout).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        RouterSession.idle();
        assertBackAtCloudLogin();
    }

    @Test
    public void thePageCancellingTheAccountLogsTheAppOut() throws Exception {
        CloudAccountLogout menu = RouterSession.start(CloudAccountLogout.class);
        menu.findViewById(R.id.btn_logoff).performClick();
        // Starts the cancel-account screen that the menu asked for.
        CloudAccountLogoffActivity logoff = RouterSession.start(RouterSession.nextStartedActivity());
        // the account page (outside) calls its JavaScript bridge once the account is cancelled, on the bridge's thread
        Object bridge = shadowOf((WebView) logoff.findViewById(R.id.wb_cloud_registration_protocol))
                .getJavascriptInterface("android");
        // getJavascriptInterface returns a plain Object, so callAPPLogOut is found and invoked by
        // reflection with the argument "logout".
        FutureTask<Object> call = new FutureTask<>(() -> bridge.getClass().getMethod("callAPPLogOut", String.class)
                .invoke(bridge, "logout"));
        new Thread(call).start();
        // Waits for the call to finish; an exception thrown inside it comes back here as an
        // ExecutionException.
        call.get();
        // Runs on the main thread what the bridge call posted there.
        RouterSession.idle();
        assertBackAtCloudLogin();
    }

    @Test
    public void aNewPasswordSignsInAgainAndIsTheAccountsPassword() {
        CloudAccountModifyPasswordActivity screen = RouterSession.start(CloudAccountModifyPasswordActivity.class);
        ((TextView) screen.findViewById(R.id.et_cloud_account_modify_pwd_old_pwd)).setText("secret123");
        ((TextView) screen.findViewById(R.id.et_cloud_account_modify_pwd_new_pwd)).setText("newSecret456");
        ((TextView) screen.findViewById(R.id.et_cloud_account_modify_pwd_input_new_pwd_again)).setText("newSecret456");
        screen.findViewById(R.id.btn_cloud_account_modify_password_confirm).performClick();
        RouterSession.idle();

        // After the change the app starts a screen with login type 8 and stays in cloud mode.
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(8, next.getIntExtra("extra_login_type", -1));
        assertTrue(MainApplication.isCloudMode());
        // The token the app holds in memory matches the stored one.
        assertEquals(MainApplication.instance.getAppContext().appGetCloudToken(), SharedPrefs.getCloudAccessToken());
        // A fresh sign-in with the new password also yields type 8, which shows the account took
        // the new password.
        assertEquals(8, RegisterOrResetCloudPasswordActivityTest.login("user@example.com", "newSecret456")
                .getIntExtra("extra_login_type", -1));
    }
}
