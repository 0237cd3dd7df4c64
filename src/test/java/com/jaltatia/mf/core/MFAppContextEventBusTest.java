/*
 * Checks the app event bus: an event posted from a worker thread reaches a registered handler
 * once, on the main thread, with its fields intact, and nothing more arrives after the handler is
 * unregistered.
 */
package com.jaltatia.mf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.mf.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MFAppContextEventBusTest {

    @Test
    public void eventPostedOnAnyThreadReachesRegisteredHandlerOnMainThreadUntilUnregistered() throws Exception {
        final MFAppContext appContext = MainApplication.instance.getAppContext();
        final List<MFAppEvent.AppEvent> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        MFAppEvent.AppEventHandler handler = new MFAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(MFAppEvent.AppEvent event) {
                received.add(event);
                threads.add(Thread.currentThread());
            }
        };
        appContext.registerEventListener(handler);

        Thread poster = new Thread(() -> appContext.postAppEvent(42, -10, 0, -40401L));
        poster.start();
        // join makes sure the post has happened before the main looper is idled; without it the
        // idle could run first and find nothing queued.
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(42, received.get(0).id);
        assertEquals(-10, received.get(0).param0);
        assertEquals(-40401L, received.get(0).lparam);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        // Posting again after unregistering and draining the looper shows the handler gets nothing
        // more, so the count stays at one.
        appContext.unregisterEventListener(handler);
        appContext.postAppEvent(43, 0, 0, -1L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
