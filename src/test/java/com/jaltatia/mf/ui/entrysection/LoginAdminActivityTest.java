package com.jaltatia.mf.ui.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.base.InitAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin login's retry dialog, shown when the router did not answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginAdminActivityTest {

    @Test
    public void retryAfterAnUnansweredBindCheckChecksTheBindingAgain() {
        LoginAdminActivity login = (LoginAdminActivity) RouterSession.loginScreen();
        // first a login, then a bind check, that the router left unanswered: the dialog is shown twice
        new ErrorDialogTask(login, 0).run();
        new ErrorDialogTask(login, 1).run();
        RouterSession.idle();
        Button retry = login.errorDialog.getRightButton();
        assertTrue(retry.isShown() && retry.isEnabled());
        retry.performClick();
        RouterSession.idle();

        // the bind check goes on to the module spec and the app's restart; a second login (nothing typed) would fail
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("extra_login_type", -1));
    }
}
