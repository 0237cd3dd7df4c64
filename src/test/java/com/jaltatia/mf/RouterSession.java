package com.jaltatia.mf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.entrysection.LoginAdminActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** For the job tests: a session with the stand-in router, opened the way the app opens it. */
public final class RouterSession {

    public static final String MAC = "02-11-22-33-44-55";

    private RouterSession() {
    }

    /** With the phone on the router's Wi-Fi, logs in through the app's own admin login screen. */
    public static void login() {
        AppStart.connectWifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAdminActivity.class)
                .putExtra("extra_login_type", 2).putExtra("extra_router_mac", MAC);
        Activity login = start(intent);
        ((TextView) login.findViewById(R.id.router_admin_passwd_edt)).setText("admin123");
        login.findViewById(R.id.router_admin_confirm).performClick();
        idle();
        while (nextStartedActivity() != null) {
            // the login's own redirect to the tab host is not part of the job under test
        }
    }

    /** Runs what the app and the stand-in have posted to the main thread, delayed steps included. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen that the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
