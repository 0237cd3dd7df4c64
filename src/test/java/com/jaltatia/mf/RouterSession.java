package com.jaltatia.mf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.entrysection.LocalDeviceActivity;
import com.jaltatia.mf.util.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import standin.RouterHttp;

/** For the job tests: a session with the stand-in router, opened the way the app opens it. */
public final class RouterSession {

    public static final String MAC = "02-11-22-33-44-55";

    private RouterSession() {
    }

    /**
     * With the phone on the router's Wi-Fi (privacy terms agreed before), picks the discovered router
     * on the app's own device list and logs in through its admin login screen.
     */
    public static void login() {
        Activity login = loginScreen();
        View confirm = login.findViewById(R.id.router_admin_confirm);
        assertFalse(confirm.isEnabled()); // nothing typed yet
        ((TextView) login.findViewById(R.id.router_admin_passwd_edt)).setText("admin123");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        idle();
        while (nextStartedActivity() != null) {
            // the login's own redirect to the tab host is not part of the job under test
        }
    }

    /** The admin login screen of the router that the app's own device list discovered and the user picked. */
    public static Activity loginScreen() {
        AppStart.connectWifi();
        try {
            RouterHttp.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SharedPrefs.setGlobalHasAgreeUserProtocol(true);
        Intent devices = new Intent(RuntimeEnvironment.getApplication(), LocalDeviceActivity.class)
                .putExtra("isFromInit", true);
        ListView routers = start(devices).findViewById(R.id.router_select_list);
        routers.performItemClick(routers.getAdapter().getView(0, null, routers), 0, 0);
        idle();
        return start(nextStartedActivity());
    }

    /** The text of the popup that the app showed last (an input error's tip). */
    public static String popupText() {
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getText().toString();
    }

    /** The text of the toast that the app showed last. */
    public static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /** Taps the buttons of the popup menu that the app showed last, as confirming it. */
    public static void tapPopupButtons() {
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_func_btn_layout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof Button) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Runs what the app and the stand-in have posted to the main thread, delayed steps included,
     * giving the app's own worker threads a moment between the steps.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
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

    /** Starts the screen the app asked for, as Android would, once it is the one expected. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** The next screen that the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
