/*
 * Exercises the status tab that the tab host opens after a local admin login. Each test seeds the
 * shared app context or the push-message store, then opens the tab through open(). It drives the
 * tab with touches and clicks, then checks the app context, the text on screen or the next
 * activity RouterSession records as started. open() comes first in every test because it logs in
 * and starts the host. run() follows each step that needs the tab's own timer thread and the main
 * looper to catch up. Dialogs are found by the text they show rather than by id, through
 * dialogWith() and the recursive texts() walk.
 */
package com.jaltatia.mf.ui.statussection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;
import com.jaltatia.mf.ui.wifison.WifiSonCheckFwVersionActivity;
import com.jaltatia.mf.ui.base.TabActivityGroup;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The status tab after a local admin login. */
@RunWith(RobolectricTestRunner.class)
public class MFRouterStatusActivityTest {

    /**
     * Read as each test instance is built, so MainApplication.instance must already exist by then.
     * Tests write settings into this context and read results back from it.
     */
    private final MFAppContext router = MainApplication.instance.getAppContext();

    @Test
    public void statusPollShowsTheWanConnected() throws Exception {
        // Set before open() so that the title bar already holds this alias when the check below
        // reads it.
        router.cloudReqSetAlias("Study", "0211223344550001"); // the name its owner gave the router
        MFRouterStatusActivity status = open();

        assertEquals("Study", ((TextView) status.findViewById(R.id.tv_status_title_center_text)).getText().toString());

        assertEquals(status.getString(R.string.wan_settings_success),
                ((TextView) status.findViewById(R.id.tv_error_wan_status)).getText().toString());
        // The upload-speed field must no longer hold the no-speed placeholder. That shows a poll
        // result arrived and was drawn.
        assertTrue(!status.getString(R.string.status_no_speed_value).contentEquals(
                ((TextView) status.findViewById(R.id.router_status_upload_speed_value)).getText()));
    }

    @Test
    public void wifiSwitchTurnsTheRouterWifiOn() throws Exception {
        // Starting with Wi-Fi off means one toggle should switch it on, and the context then
        // reports 1.
        router.devReqSetWifiEnable(0);
        MFRouterStatusActivity status = open();
        toggle(status);

        assertEquals(1, router.appGetTotalWifiEnable());
    }

    @Test
    public void wifiCannotBeTurnedOffWhileLoggedInLocally() throws Exception {
        // No Wi-Fi state is seeded here. The test expects turning the switch off to be refused
        // with a dialog, and the total enable still reads 1 after its middle button is pressed.
        MFRouterStatusActivity status = open();
        toggle(status);
        dialogWith(status.getString(R.string.wlan_settings_not_turn_off)).getMiddleButton().performClick();

        assertEquals(1, router.appGetTotalWifiEnable());
    }

    @Test
    public void bootupMessageIsShownOnceAndClearedOnOk() throws Exception {
        // A push message for the session's router MAC with bootup set to 1. The content is
        // percent-encoded, and the dialog is expected to show the decoded "Router restarted", so
        // the tab decodes it using encodeType.
        AppPushMsgBroadcastEntity msg = new AppPushMsgBroadcastEntity();
        msg.msgId = "7";
        msg.mac = RouterSession.MAC;
        msg.bootup = 1;
        msg.msgType = "notice";
        msg.content = "Router%20restarted";
        msg.encodeType = "utf-8";
        MainApplication.getPushMsgDao().saveMessage(msg);
        open();
        dialogWith("Router restarted").getMiddleButton().performClick();

        // After OK nothing is stored for that MAC, and getMessagesByMac answers null rather than
        // an empty list.
        assertNull(MainApplication.getPushMsgDao().getMessagesByMac(msg.mac));
    }

    @Test
    public void aFirmwareMessageAfterANoticeOffersTheUpdate() throws Exception {
        // Each row holds an id, a type and a content, saved in this order. The notice appears
        // first, and the firmware message is expected only after the notice is dismissed and run()
        // lets the tab move on.
        String[][] stored = {{"7", "notice", "Router%20restarted"}, {"8", "newFirmware", "New%20firmware"}};
        for (String[] m : stored) {
            AppPushMsgBroadcastEntity msg = new AppPushMsgBroadcastEntity();
            msg.msgId = m[0];
            msg.mac = RouterSession.MAC;
            msg.bootup = 1;
            msg.msgType = m[1];
            msg.content = m[2];
            msg.encodeType = "utf-8";
            MainApplication.getPushMsgDao().saveMessage(msg);
        }
        MFRouterStatusActivity status = open();
        dialogWith("Router restarted").getMiddleButton().performClick();
        run();
        Button update = dialogWith("New firmware").getRightButton();
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(update.isShown() && update.isEnabled());
        assertEquals(status.getString(R.string.common_update_new_version), update.getText().toString());
        update.performClick();

        assertEquals(WifiSonCheckFwVersionActivity.class.getName(), // the mesh router's firmware page
                RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unboundRouterPromptsToBindAndLoginOpensTheBindScreen() throws Exception {
        MFRouterStatusActivity status = open();
        // This dialog is expected without any extra seeding, so a fresh login alone has to leave
        // the router in the state that raises the bind prompt.
        ConfirmDialog dialog = dialogWith(status.getString(R.string.select_bind_hop_notice_1));
        // ConfirmDialog offers no accessor for this button here, so click() searches the dialog's
        // view tree for a Button with the login text.
        click(dialog.getWindow().getDecorView(), status.getString(R.string.login));

        assertEquals(CloudAccountManageBindDeviceActivity.class.getName(),
                RouterSession.nextStartedActivity().getComponent().getClassName());
    }

    /** The status tab, as the tab host opens it after a local login. */
    private static MFRouterStatusActivity open() throws Exception {
        RouterSession.login();
        // The same string is both the launch_type extra and the id under which the local activity
        // manager registers the tab, so the two must match.
        String tab = "\u72b6\u6001";
        TabActivityGroup tabs = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), TabActivityGroup.class)
                .putExtra("launch_type", tab));
        // Lets the tab finish its first poll before the activity is handed back.
        run();
        // getActivity gives null when no tab is registered under that id, and the test would then
        // fail on a null activity.
        return (MFRouterStatusActivity) tabs.getLocalActivityManager().getActivity(tab);
    }

    /** The user slides the all-Wi-Fi switch. */
    private static void toggle(MFRouterStatusActivity status) throws Exception {
        View slip = status.findViewById(R.id.router_status_elink_wifi_switch_slip_btn);
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point (1, 1) and the same time form the tap that the
        // switch reacts to, since it is sent raw touch events rather than a click.
        slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The switch change is only seen in the context after the tab's thread and the main looper
        // have run.
        run();
    }

    /** The dialog on screen that shows this text, alone or within a longer one. */
    private static ConfirmDialog dialogWith(String text) {
        // Only dialogs still showing count, so ones dismissed in earlier steps are skipped. The
        // first match in shown order wins, and the cast fails if that dialog is not a
        // ConfirmDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The joined text lets a short string match inside one view's longer message, for
            // example "Router restarted" within a notice.
            if (d.isShowing() && String.join("\n", texts(d.getWindow().getDecorView())).contains(text)) {
                return (ConfirmDialog) d;
            }
        }
        // An AssertionError makes a missing dialog a test failure rather than an error.
        throw new AssertionError("no dialog shows " + text);
    }

    /**
     * Collects texts depth-first, each parent's text before its children's.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Clicks every Button in the tree whose text matches, not only the first one.
     */
    private static void click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The status polls on its own timer thread: lets it and the main looper run. */
    private static void run() throws InterruptedException {
        // Forty rounds of 25 ms real sleep and 100 ms of looper time come to about 1 s of wall
        // time and 4 s of simulated main-looper time. The sleep gives the real timer thread time
        // to post. idleFor then runs what it posted, plus any delayed tasks that fall due in that
        // window.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
