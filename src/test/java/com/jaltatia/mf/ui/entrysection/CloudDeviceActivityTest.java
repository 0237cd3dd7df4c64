/*
 * Brings up the cloud device list the way a user would. Each test logs into the router, registers
 * a cloud account with the issued verification code, and optionally binds the router. It then logs
 * in through the cloud login screen and follows the started screens to the list. Cloud calls run
 * on the app's own threads, so run() follows every step. Results are read from the context's bind
 * status and device list.
 */
package com.jaltatia.mf.ui.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Router;

/** The cloud account's device list with the LAN routers, bind, rename and remove. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceActivityTest {

    /**
     * One account for every test. This password meets the cloud length rule that 12345 fails in
     * the bind test.
     */
    private static final String USER = "user@example.com", PASSWORD = "secret123";

    private final MFAppContext cloud = MainApplication.instance.getAppContext();

    @Test
    public void boundRouterIsListedAndOpensInCloudMode() throws Exception {
        CloudDeviceActivity list = open(true);
        ListView rows = list.findViewById(R.id.lv_device_list);
        assertEquals(1, rows.getAdapter().getCount());
        row(rows, 0).performClick();

        // Opening a bound row makes its id the current device id and starts the app start screen
        // with login type 4.
        assertEquals(cloud.appGetCloudDeviceList().get(0).getDeviceId(), cloud.appGetDeviceID());
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("extra_login_type", -1));
    }

    @Test
    public void tokenNoLongerValidSendsTheUserBackToCloudLogin() throws Exception {
        CloudDeviceActivity list = open(true);
        // Logging out on the cloud side invalidates the app's token. The refresh then fails, and
        // the confirm dialog's middle button leads back to cloud login with login type 7.
        cloud.cloudReqLogout(USER); // the session ends on the cloud's side
        run();
        list.findViewById(R.id.btn_cloud_device_refresh_btn).performClick();
        run();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getMiddleButton().performClick();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("extra_login_type", -1));
    }

    @Test
    public void lanRouterIsBoundWithItsAdminAndCloudPasswords() throws Exception {
        CloudDeviceActivity list = open(false);
        ListView rows = list.findViewById(R.id.lv_device_list);
        assertEquals(2, rows.getAdapter().getCount()); // title + the LAN router
        row(rows, 1).performClick();
        run();
        // Binding asks first for the router admin password, then the cloud password. 12345 is
        // refused with the length error and the dialog stays for a retry; afterwards bind status 4
        // and one listed device are expected.
        confirm("admin123");
        confirm("12345");
        assertEquals(list.getString(R.string.password_cloud_err_length), ((InputDialog) ShadowDialog.getLatestDialog())
                .getErrorView().getText().toString());
        confirm(PASSWORD);

        assertEquals(4, cloud.appGetBindStatus());
        assertEquals(1, cloud.appGetCloudDeviceList().size());
    }

    @Test
    public void renameSetsTheAliasInTheCloud() throws Exception {
        CloudDeviceActivity list = open(true);
        menu(list, R.string.alias_modify);
        confirm("x".repeat(33)); // over the router's 32 bytes: the dialog stays, showing the refusal
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing() && input.getErrorView().isShown());
        confirm("Living room");

        assertEquals("Living room", cloud.appGetCloudDeviceList().get(0).alias);
        ListView rows = list.findViewById(R.id.lv_device_list);
        assertEquals("Living room", ((TextView) row(rows, 0).findViewById(R.id.tv_list_router_item_device_alias)).getText());
    }

    @Test
    public void removeUnbindsTheRouterFromTheAccount() throws Exception {
        CloudDeviceActivity list = open(true);
        menu(list, R.string.delete_device);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        run();

        // Confirming removal with the right button must bring bind status back to 0 and empty the
        // list.
        assertEquals(0, cloud.appGetBindStatus());
        assertTrue(cloud.appGetCloudDeviceList().isEmpty());
    }

    /** Registers and logs in through the app's own cloud calls and login screen; opens the device list. */
    private CloudDeviceActivity open(boolean bound) throws Exception {
        RouterSession.login();
        // A code is requested before registering, and the code passed is the one issued for USER.
        // run() between the calls lets each reply arrive.
        cloud.cloudReqGetVeriCode(0, USER, "0", "terminal");
        run();
        cloud.cloudReqRegisterReset(0, USER, PASSWORD, Router.verificationCode(USER));
        run();
        if (bound) {
            cloud.devReqBind(USER, PASSWORD);
        }
        LoginCloudActivity login = RouterSession.start(LoginCloudActivity.class);
        ((TextView) login.findViewById(R.id.et_login_cloud_account)).setText(USER);
        ((TextView) login.findViewById(R.id.et_login_cloud_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login_cloud_login).performClick();
        run();
        // The login screen starts one screen first; starting that gives the device list intent as
        // the next started activity, which is started and then given time to load.
        Intent relogin = RouterSession.nextStartedActivity();
        RouterSession.start(relogin);
        CloudDeviceActivity list = RouterSession.start(RouterSession.nextStartedActivity());
        run();
        return list;
    }

    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private void menu(CloudDeviceActivity list, int item) throws Exception {
        ListView rows = list.findViewById(R.id.lv_device_list);
        row(rows, 0).findViewById(R.id.btn_list_router_item_show_menu).performClick();
        // The row menu is a popup window, taken as the application's latest popup. Its button
        // container is searched for buttons whose text equals the requested string resource, and
        // each match is clicked.
        ViewGroup buttons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_func_btn_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof Button && list.getString(item).contentEquals(((Button) b).getText())) {
                b.performClick();
            }
        }
        run();
    }

    private void confirm(String text) throws Exception {
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        input.getInputEdit().setText(text);
        // The OK button must be visible and enabled before the click, so a dialog that is gone or
        // disabled fails here instead of taking the text silently.
        assertTrue(input.getOkButton().isShown() && input.getOkButton().isEnabled());
        input.getOkButton().performClick();
        run();
    }

    /** The list loads on the app's own threads: lets them and the main looper run. */
    private static void run() throws InterruptedException {
        // Forty rounds of 25 ms real sleep, about 1 s for background threads, each followed by 100
        // ms of main-looper time, 4 s of virtual time in all.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
