/*
 * Checks the cloud login screen in two ways. Reached from InitAppActivity, it must refuse an empty
 * account before any request is sent. With a registered account, it must keep the token and email,
 * switch the app to cloud mode and go back through InitAppActivity. Activities are built directly
 * with Robolectric, and the main looper is drained after each request so that its reply is handled
 * before the asserts run.
 */
package com.jaltatia.mf.ui.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Router;

@RunWith(RobolectricTestRunner.class)
public class LoginCloudActivityTest {

    @Test
    public void cloudLoginFromTheLauncherRefusesAnEmptyAccountWithoutARequest() {
        // Login type 7 makes InitAppActivity forward to the cloud login. create() alone is enough
        // for that redirect to be recorded.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class)
                .putExtra("extra_login_type", 7);
        InitAppActivity init = Robolectric.buildActivity(InitAppActivity.class, start).create().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(LoginCloudActivity.class.getName(), next.getComponent().getClassName());

        // setup() runs the lifecycle far enough that the views and their click listeners exist.
        // The activity receives the redirect intent, so it sees the same extras.
        LoginCloudActivity login = Robolectric.buildActivity(LoginCloudActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.et_login_cloud_account)).setText("");
        login.findViewById(R.id.btn_login_cloud_login).performClick();

        // The text is compared with the user_not_empty resource as a String, because getText
        // returns a CharSequence.
        assertEquals(login.getString(R.string.user_not_empty),
                ((TextView) login.findViewById(R.id.tv_login_cloud_error_msg_account)).getText().toString());
        // The loading dialog goes up with the request; none means nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginKeepsTheTokenAndCloudModeAndOpensTheDeviceList() {
        // an account registered the way RegisterOrResetCloudPasswordActivity does it
        MainApplication.setCloudMode(false);
        // Cloud mode is switched off first, so the assertTrue at the end shows that the login
        // turned it on.
        MFAppContext cloud = MainApplication.instance.getAppContext();
        // Registration goes straight through the app context. The test asks for a code, lets the
        // main looper deliver the reply, and then registers with the code that
        // Router.verificationCode gives for the same address.
        cloud.cloudReqGetVeriCode(0, "user@example.com", "0", "terminal");
        shadowOf(Looper.getMainLooper()).idle();
        cloud.cloudReqRegisterReset(0, "user@example.com", "secret123", Router.verificationCode("user@example.com"));
        shadowOf(Looper.getMainLooper()).idle();

        LoginCloudActivity login = Robolectric.buildActivity(LoginCloudActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_cloud_account)).setText("user@example.com");
        ((TextView) login.findViewById(R.id.et_login_cloud_password)).setText("secret123");
        login.findViewById(R.id.btn_login_cloud_login).performClick();
        // Draining the looper lets the login reply arrive and the next activity start before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MainApplication.isCloudMode());
        // The token saved in SharedPrefs must equal the token the app context holds after the
        // login.
        assertEquals(cloud.appGetCloudToken(), SharedPrefs.getCloudAccessToken());
        assertEquals("user@example.com", SharedPrefs.getUserEmail());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        // Type 8 is what a successful cloud login passes back to InitAppActivity.
        assertEquals(8, next.getIntExtra("extra_login_type", -1));
    }
}
