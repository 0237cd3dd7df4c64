/*
 * Walks the cloud registration screens in order, account, then verification code, then password,
 * and offers these walks as static helpers that other tests reuse. codeScreen drives the first two
 * screens, register adds the password screen and login drives the cloud login. signIn and
 * chooseTheRouterBoundTo chain these helpers into longer journeys. Each helper clicks a button,
 * lets RouterSession run pending work through idle, and returns the intent the app started next,
 * or null when nothing started. The tests check the extras passed between steps, the refusal of a
 * short code, and binding the LAN router to a new account once the router is online.
 */
package com.jaltatia.mf.ui.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Router;

/** Verification code and password of a new cloud account (and binding the router to it). */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrResetCloudPasswordActivityTest {

    /** The screen asks the cloud for a code on its own; the mailed code opens the password screen for this account. */
    static Intent codeScreen(Intent start, String account) {
        // The caller's intent is started unchanged, so a start from the bind form keeps whatever
        // extras that form set.
        RegisterOrResetCloudAccountActivity first = RouterSession.start(start);
        ((TextView) first.findViewById(R.id.et_register_cloud_account)).setText(account);
        first.findViewById(R.id.btn_register_cloud_account_next_step).performClick();
        // After the next-step click, the intent the app started is taken as the code screen and
        // started in turn.
        RegisterOrResetCloudVeriCodeActivity code = RouterSession.start(RouterSession.nextStartedActivity());
        ((TextView) code.findViewById(R.id.et_register_cloud_vericode)).setText(Router.verificationCode(account));
        // The code entered just above is Router.verificationCode for the same account, so the
        // check is expected to pass.
        code.findViewById(R.id.btn_register_cloud_veri_code_next_step).performClick();
        // idle lets the code check finish before the next intent is read.
        RouterSession.idle();
        return RouterSession.nextStartedActivity();
    }

    /** Registers an account through the app's own screens. */
    public static Intent register(String account, String password) {
        // Starts from a plain account-screen intent that carries no bind extras.
        return register(new Intent(RuntimeEnvironment.getApplication(), RegisterOrResetCloudAccountActivity.class), account, password);
    }

    public static Intent register(Intent start, String account, String password) {
        RegisterOrResetCloudPasswordActivity screen = RouterSession.start(codeScreen(start, account));
        ((TextView) screen.findViewById(R.id.et_register_cloud_password)).setText(password);
        ((TextView) screen.findViewById(R.id.et_register_cloud_password_again)).setText(password);
        // Both password fields hold the same value, so the match between them holds.
        screen.findViewById(R.id.btn_register_cloud_password_next_step).performClick();
        RouterSession.idle();
        // Returns null when the password step started nothing, as happens when the bind after
        // registration fails.
        return RouterSession.nextStartedActivity();
    }

    /** Registers and signs in through the app's cloud login screen, as the user would. */
    public static void signIn(String account, String password) {
        register(account, password);
        login(account, password);
        // Discards started intents until none are left, so later reads see only intents that later
        // steps start.
        while (RouterSession.nextStartedActivity() != null) {
            // the login's redirect to the device list is not part of the job under test
        }
    }

    /** Binds the router on the LAN to a new account, signs in to it and picks the router on the cloud device list. */
    public static void chooseTheRouterBoundTo(String account, String password) throws InterruptedException {
        // A local admin login comes first, because the bind form is used on the LAN.
        RouterSession.login();
        // tv_resigter_now on the bind form opens the registration screens, and the helper below
        // registers through them.
        RouterSession.start(CloudAccountManageBindDeviceActivity.class).findViewById(R.id.tv_resigter_now).performClick();
        register(RouterSession.nextStartedActivity(), account, password);
        // The login's result intent is started. The intent after it is taken as the cloud device
        // list.
        RouterSession.start(login(account, password));
        CloudDeviceActivity list = RouterSession.start(RouterSession.nextStartedActivity());
        // 20 rounds of a 25 ms sleep followed by idle give the list's own threads about 500 ms,
        // and the main looper runs after each round.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25); // the list loads on the app's own threads
            RouterSession.idle();
        }
        ListView rows = list.findViewById(R.id.lv_device_list);
        // getView builds row 0 fresh, and clicking it picks the first router on the list.
        rows.getAdapter().getView(0, null, rows).performClick();
    }

    public static Intent login(String account, String password) {
        LoginCloudActivity login = RouterSession.start(LoginCloudActivity.class);
        ((TextView) login.findViewById(R.id.et_login_cloud_account)).setText(account);
        ((TextView) login.findViewById(R.id.et_login_cloud_password)).setText(password);
        login.findViewById(R.id.btn_login_cloud_login).performClick();
        RouterSession.idle();
        return RouterSession.nextStartedActivity();
    }

    @Test
    public void theMailedCodeOpensThePasswordStepForTheAccount() {
        Intent next = codeScreen(new Intent(RuntimeEnvironment.getApplication(), RegisterOrResetCloudAccountActivity.class),
                "user@example.com");
        assertEquals(RegisterOrResetCloudPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user@example.com", next.getStringExtra("cloudUserName"));
        // The code handed to the password screen is the one that was typed, unchanged.
        assertEquals(Router.verificationCode("user@example.com"), next.getStringExtra("veriCode"));
    }

    @Test
    public void aFiveDigitCodeIsRefusedWithoutARequest() {
        RegisterOrResetCloudAccountActivity first = RouterSession.start(RegisterOrResetCloudAccountActivity.class);
        ((TextView) first.findViewById(R.id.et_register_cloud_account)).setText("user@example.com");
        first.findViewById(R.id.btn_register_cloud_account_next_step).performClick();
        RegisterOrResetCloudVeriCodeActivity code = RouterSession.start(RouterSession.nextStartedActivity());
        ((TextView) code.findViewById(R.id.et_register_cloud_vericode)).setText("12345");
        // The five-digit code typed above fails the format check.
        code.findViewById(R.id.btn_register_cloud_veri_code_next_step).performClick();
        RouterSession.idle();
        // No screen follows, and the warning text must match vericode_wrong_format.
        assertNull(RouterSession.nextStartedActivity());
        assertEquals(code.getString(R.string.vericode_wrong_format),
                ((TextView) code.findViewById(R.id.tv_register_cloud_account_warning)).getText().toString());
    }

    @Test
    public void theNewAccountGoesBackToTheCloudLoginAndSignsInWithItsPassword() {
        Intent next = register("user@example.com", "secret123");
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        // A new account leads back through InitAppActivity with type 7, the same type
        // LoginCloudActivityTest uses to reach the cloud login.
        assertEquals(7, next.getIntExtra("extra_login_type", -1));
        assertEquals("user@example.com", SharedPrefs.getUserEmail());
        // Logging in with the new password gives type 8, as in LoginCloudActivityTest.
        assertEquals(8, login("user@example.com", "secret123").getIntExtra("extra_login_type", -1));
    }

    @Test
    public void registeringFromTheBindFormOnTheLanBindsTheRouterToTheNewAccountOnceTheRouterIsOnline() {
        RouterSession.login();
        // The router starts off the cloud, so the bind at the end of registration cannot complete.
        Router.connectCloud(false);
        RouterSession.start(CloudAccountManageBindDeviceActivity.class).findViewById(R.id.tv_resigter_now).performClick();
        // Registration ends with no next screen. A failure dialog is shown instead.
        assertNull(register(RouterSession.nextStartedActivity(), "user@example.com", "secret123"));
        ConfirmDialog failed = (ConfirmDialog) ShadowDialog.getLatestDialog();
        Button again = failed.getRightButton();
        // The dialog offers a left button and a right "try again" button, and no middle button.
        assertFalse(failed.getMiddleButton().isShown());
        assertTrue(failed.getLeftButton().isShown());
        assertEquals(failed.getContext().getString(R.string.dialog_try_again), again.getText().toString());
        assertTrue(again.isShown());

        // The router comes online before the retry, which lets the bind go through.
        Router.connectCloud(true);
        again.performClick();
        RouterSession.idle();
        // The app context then reports the new account as the one the router is bound to.
        assertEquals("user@example.com", MainApplication.instance.getAppContext().appGetBindUserName());
        assertEquals(4, RouterSession.nextStartedActivity().getIntExtra("extra_login_type", -1));
    }
}
