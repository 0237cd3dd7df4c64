package com.jaltatia.mf.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.jaltatia.mf.RouterSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Test screen: its own timer answers its test request, which ends the loading. */
@RunWith(RobolectricTestRunner.class)
public class TestDemoActivityTest {

    @Test
    public void theTimedAnswerEndsTheLoading() throws Exception {
        RouterSession.start(TestDemoActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the answer comes from a Timer after 2 s of wall-clock time
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            // Real sleeps, because the Timer runs on wall-clock time. The third second leaves a
            // margin past its 2 s.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }
}
