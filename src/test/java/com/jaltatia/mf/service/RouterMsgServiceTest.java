/*
 * Drives RouterMsgService through a real admin login and checks what its polls produce. Each test
 * logs in, saves the first discovered router and starts the service, then fires the service's
 * scheduled alarm by hand instead of waiting for it. The first test collects the broadcast
 * messages and notifications. The second ends the admin session so the poll is refused, then
 * checks how many alarm receivers the restarted service keeps registered.
 */
package com.jaltatia.mf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.RouterHttp;

/** The router's real-time messages, polled over its web API on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class RouterMsgServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager holds the alarms the service schedules, so tests can read and
     * fire them.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Logged in on the router, the service started as the router status screen starts it, its first poll due. */
    private ServiceController<RouterMsgService> start() throws Exception {
        RouterSession.login();
        RouterHttp.start();
        // The service needs a saved router to poll; the first device on the app's list is the one
        // RouterSession.login picked.
        SharedPrefs.saveRouterDatagram(MainApplication.instance.getAppContext().appGetLocalRouterDeviceList().get(0));
        // One start command with startId 1, as the status screen sends it; the next poll is then
        // scheduled as an alarm.
        return Robolectric.buildService(RouterMsgService.class, new Intent(app, RouterMsgService.class)).create().startCommand(0, 1);
    }

    @Test
    public void aNewRouterMessageIsNotifiedAndBroadcast() throws Exception {
        start();
        // Firing the earliest scheduled alarm triggers the first poll right away.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());

        List<String> received = new ArrayList<>();
        // The poll's answer comes back through the app's worker threads, so this waits in real
        // time, up to 5 s, for two messages.
        for (long end = System.currentTimeMillis() + 5000; received.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // getBroadcastIntents returns every broadcast sent so far, so the list is rebuilt on
            // each pass rather than appended to.
            received.clear();
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (BasePushService.msgBroadcastAction.equals(sent.getAction())) {
                    received.add(sent.<AppPushMsgBroadcastEntity>getParcelableExtra("msg_service_extra").content);
                }
            }
        }
        // the router's log so far: its start and the admin login
        assertEquals(List.of("Router started", "Admin logged in"), received);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification for each of the two messages.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertTrue(MainApplication.sHasNewLog);
    }

    @Test
    public void aServiceStoppedByARefusedPollAndStartedAgainPollsOnceAnAlarm() throws Exception {
        ServiceController<RouterMsgService> service = start();
        // Kept so the same session can be restored after the refusal.
        String token = SharedPrefs.getAccessToken("com_mercury_preference_router");
        SharedPrefs.saveAccessToken("com_mercury_preference_router", "ended"); // the admin session has ended
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle(); // the poll, and the next alarm, 4 s on
        for (long end = System.currentTimeMillis() + 5000; shadowOf(alarms).peekNextScheduledAlarm() != null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The service schedules no further alarm once its poll is refused.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm()); // the refused poll stopped the service

        SharedPrefs.saveAccessToken("com_mercury_preference_router", token); // logged in again
        // startId 2 brings the service back on the restored token.
        service.startCommand(0, 2);
        Intent alarm = new Intent("com.jaltatia.routermsgpush.broadcast");
        // Exactly one receiver for the alarm action, so the restart did not register a second one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(alarm).size());
        service.destroy();
        // Destroying the service unregisters that receiver.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(alarm).size());
    }
}
