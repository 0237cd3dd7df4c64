package com.jaltatia.mf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.entrysection.LocalDeviceActivity;
import com.jaltatia.mf.ui.entrysection.LoginAdminActivity;
import com.jaltatia.mf.ui.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.PasswordEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.PrintStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import standin.RouterHttp;

/**
 * The start: does the host's part (the phone on the router's Wi-Fi, the router's web API on this
 * machine) and starts the app as Android would, from the manifest's Application and the launcher
 * activity. The app then runs its own flow; the launcher only acts as the user would (agrees to
 * the privacy terms, picks the router, types the admin password) and prints each screen.
 *
 * <pre>mvn test -Dtest=AppStart [-Dstandin.setup=false] [-Dstandin.password=...] [-Dstart.password=...]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start.password wins over standin.password, and admin123 is used when neither is set.
        run(System.getProperty("start.password", System.getProperty("standin.password", "admin123")), System.out);
    }

    /** Runs the app until no screen follows; returns the screen it stays on. */
    public static Activity run(String password, PrintStream out) throws Exception {
        // answered is static, so it is cleared for each run. Otherwise a dialog left over from an
        // earlier run could count as already answered.
        answered.clear();
        connectWifi();
        RouterHttp.start();
        Activity screen = show(Robolectric.buildActivity(InitAppActivity.class).setup().get(), out);
        // a screen that neither moves on nor asks anything of the user for a few seconds is the last
        for (int quiet = 0, step = 0; quiet < 6 && step < 40; quiet++, step++) {
            // Each step is one second, so a run ends after six quiet seconds in a row, or after at
            // most 40 steps.
            idle(Duration.ofSeconds(1));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            out.flush();
            if (next != null) {
                // Built from the started intent itself, so the new screen sees its extras.
                screen = show(Robolectric.buildActivity(activityClass(next), next).setup().get(), out);
                // -1 because quiet++ runs next and brings the count back to 0. step is never
                // reset, so the 40-step cap always holds.
                quiet = -1;
            } else if (actAsUser(screen, password, out)) {
                quiet = -1;
            }
        }
        return screen;
    }

    /** The phone is on the router's Wi-Fi; the Wi-Fi's DHCP names this machine as its DNS. */
    static void connectWifi() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setSSID("Router_Wi-Fi");
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.dns1 = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the main looper and the app's own threads run for a while. */
    static void idle(Duration time) throws InterruptedException {
        // Works in 50 ms slices: a real sleep lets the app's threads post, then the looper runs
        // what falls due in that slice. One second gives 20 slices, and anything under 50 ms still
        // gives one.
        for (long left = time.toMillis(); left > 0; left -= 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Screens and dialogs the user has already answered: each once. */
    private static final Set<Object> answered = new HashSet<>();

    /** What a user does on this screen; false when there is nothing left to do. */
    private static boolean actAsUser(Activity screen, String password, PrintStream out) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // answered.add is false for a dialog already seen, so each dialog is looked at only once,
        // even while it stays showing.
        if (dialog instanceof ConfirmDialog && dialog.isShowing() && answered.add(dialog)) {
            List<String> texts = texts(dialog.getWindow().getDecorView());
            out.println("   dialog: " + texts);
            // the privacy terms are agreed to; any other question is left for the user to answer
            if (texts.contains(screen.getString(R.string.user_protocol_warm_tip))) {
                ((ConfirmDialog) dialog).getRightButton().performClick();
                return true;
            }
            return false;
        }
        // Each screen is acted on once, and a finishing screen is not acted on at all.
        if (screen.isFinishing() || !answered.add(screen)) {
            return false;
        }
        if (screen instanceof LocalDeviceActivity) {
            ListView routers = screen.findViewById(R.id.router_select_list);
            if (routers.getAdapter() == null || routers.getAdapter().getCount() == 0) {
                // The list is empty while discovery is still running. Removing the screen lets a
                // later pass try again.
                answered.remove(screen);
                return false;
            }
            out.println("   picks the router " + texts(routers));
            // Always takes the first router in the list.
            routers.performItemClick(routers.getAdapter().getView(0, null, routers), 0, 0);
            return true;
        }
        if (screen instanceof LoginAdminActivity) {
            out.println("   types the admin password and logs in");
            ((TextView) screen.findViewById(R.id.router_admin_passwd_edt)).setText(password);
            View confirm = screen.findViewById(R.id.router_admin_confirm);
            // The app's own input check decides whether the button is enabled. Returning false
            // lets the quiet count run out on the login screen.
            if (!confirm.isEnabled()) {
                out.println("   the Log in button stays off: the password is too short");
                return false;
            }
            confirm.performClick();
            return true;
        }
        if (screen instanceof SettingAdminPasswordActivity) {
            out.println("   sets the admin password");
            ((PasswordEditText) screen.findViewById(R.id.admin_password)).setText(password);
            ((PasswordEditText) screen.findViewById(R.id.admin_confirm_password)).setText(password);
            screen.findViewById(R.id.admin_password_confirm_btn).performClick();
            return true;
        }
        return false;
    }

    private static Activity show(Activity screen, PrintStream out) {
        // Runs what the new screen posted while starting, so the printed texts are those after its
        // start-up work.
        idle0();
        out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        return screen;
    }

    private static void idle0() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of a screen, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected. Empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Expects an explicit intent, since only its component's class name is used.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
