/*
 * Tests binding the logged-in router to a cloud account and unbinding it, starting from the
 * not-bound screen. Before each test an account is registered through the cloud registration
 * test's helper and a router session is opened. bindFromTheNotBoundScreen walks the not-bound
 * screen, the bind form and its timed result dialog, and returns the screen the app asked for
 * next, or null when it asked for none. The tests read the outcome back through the app context's
 * bind status and bind user name.
 */
package com.jaltatia.mf.ui.accountmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudPasswordActivityTest;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "router not bound", binding the router to a cloud account, unbinding it (on the router's LAN). */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountManageBindDeviceActivityTest {

    private static MFAppContext app() {
        return MainApplication.instance.getAppContext();
    }

    @Before
    public void routerSessionAndAccount() {
        RegisterOrResetCloudPasswordActivityTest.register("user@example.com", "secret123");
        RouterSession.login();
    }

    private static Intent bindFromTheNotBoundScreen(String account, String password) throws InterruptedException {
        RouterSession.start(CloudAccountManageUnlinkActivity.class).findViewById(R.id.cloud_account_manage_link_btn).performClick();
        // The generic start casts to the variable's type, so a different next screen fails here
        // with a ClassCastException rather than at the view lookups below.
        CloudAccountManageBindDeviceActivity bind = RouterSession.start(RouterSession.nextStartedActivity());
        ((TextView) bind.findViewById(R.id.et_cloud_account_manager_bind_device_account)).setText(account);
        ((TextView) bind.findViewById(R.id.et_cloud_account_manager_bind_device_password)).setText(password);
        bind.findViewById(R.id.btn_cloud_account_manager_bind_device_account_bind).performClick();
        RouterSession.idle();
        // the result dialog stays up 3 s by the wall clock (a Timer), then the next screen opens
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            // Sleeping lets the Timer's thread advance on the wall clock, and each idle runs what
            // it has posted to the main looper, including the start of the next screen.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return RouterSession.nextStartedActivity();
    }

    @Test
    public void theNotBoundScreenOpensTheBindFormAsFromTheSettings() {
        RouterSession.start(CloudAccountManageUnlinkActivity.class).findViewById(R.id.cloud_account_manage_link_btn).performClick();
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(CloudAccountManageBindDeviceActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so 1 shows the bind form was opened with the
        // from-settings extra set.
        assertEquals(1, next.getIntExtra(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING, 0));
    }

    @Test
    public void bindingBindsTheRouterToTheAccountAndShowsTheAccountScreen() throws Exception {
        Intent next = bindFromTheNotBoundScreen("user@example.com", "secret123");
        // After a successful bind the status reads 4; the refused and unbound cases below read 0.
        assertEquals(4, app().appGetBindStatus());
        assertEquals("user@example.com", app().appGetBindUserName());
        assertEquals(CloudAccountManageUnbindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user@example.com", next.getStringExtra("username"));
    }

    @Test
    public void anAccountThatIsNeitherMailNorPhoneIsRefusedWithoutABind() throws Exception {
        // No next screen means the form refused the account before any bind happened; status 0
        // confirms the router stayed unbound.
        assertNull(bindFromTheNotBoundScreen("abc", "secret123"));
        assertEquals(0, app().appGetBindStatus());
    }

    @Test
    public void unbindingOnTheLanFreesTheRouterAndShowsTheNotBoundScreen() throws Exception {
        CloudAccountManageUnbindActivity unbind = RouterSession.start(bindFromTheNotBoundScreen("user@example.com", "secret123"));
        unbind.findViewById(R.id.btn_unbind_device).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        RouterSession.idle();
        assertEquals(0, app().appGetBindStatus());
        assertEquals(CloudAccountManageUnlinkActivity.class.getName(),
                RouterSession.nextStartedActivity().getComponent().getClassName());
    }
}
