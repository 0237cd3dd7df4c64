/*
 * Drives the whole app start through AppStart.run with a right and a wrong admin password,
 * throwing away the printed screens, and checks where each run comes to rest.
 */
package com.jaltatia.mf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.base.TabActivityGroup;
import com.jaltatia.mf.ui.entrysection.LoginAdminActivity;
import com.jaltatia.mf.ui.statussection.MFRouterStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The start, from the launcher, against the stand-in router (set up, admin password admin123). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void rightPasswordReachesTheRouterStatus() throws Exception {
        // run returns once no new screen opens and the user has nothing left to do for a few idle
        // seconds, so screen is the last one reached.
        Activity screen = AppStart.run("admin123", new PrintStream(new ByteArrayOutputStream()));

        assertTrue(screen instanceof TabActivityGroup);
        // The tab host keeps each tab's activity under a string id in its LocalActivityManager;
        // this is the id the status activity is expected under.
        Activity status = ((ActivityGroup) screen).getLocalActivityManager().getActivity("\u72b6\u6001");
        assertTrue(status instanceof MFRouterStatusActivity);
        assertTrue(AppStart.texts(status.getWindow().getDecorView()).contains("Router_4455"));

        // back on the Status tab goes to the home screen
        screen.onBackPressed();
        assertTrue(RouterSession.nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenAndShowsItsError() throws Exception {
        // The login screen is answered only once, so after the rejected login nothing is left for
        // the user to do and run stops on that screen.
        Activity screen = AppStart.run("not-the-password", new PrintStream(new ByteArrayOutputStream()));

        assertTrue(screen instanceof LoginAdminActivity);
        assertFalse(screen.isFinishing());
        TextView error = screen.findViewById(R.id.router_admin_passwd_error_hint);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(error.getText().toString().isEmpty());
    }
}
