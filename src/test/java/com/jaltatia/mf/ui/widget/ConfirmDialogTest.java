/*
 * Tests two dialog widgets. ConfirmDialog hands each button click to the listener the screen set
 * and stays open. BasicDialog runs its bound action on confirm and dismisses itself; on close it
 * dismisses and finishes the bound activity.
 */
package com.jaltatia.mf.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * A started activity gives the dialogs a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buttonsReachTheListenerTheScreenSet() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // A one-element array lets the anonymous listener record which view was clicked.
        final View[] clicked = new View[1];
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        dialog.show();

        dialog.getRightButton().performClick();
        // assertSame: the listener receives the button view itself, not a copy or its id.
        assertSame(dialog.getRightButton(), clicked[0]);
        dialog.getLeftButton().performClick();
        assertSame(dialog.getLeftButton(), clicked[0]);
        // Only the screen's handler closes the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void basicDialogRetriesWithConfirmAndLeavesWithClose() throws InterruptedException {
        BasicDialog dialog = new BasicDialog(activity);
        // The latch lets the Runnable run later or on another thread. await waits up to 5 seconds
        // for its single countDown.
        final CountDownLatch retried = new CountDownLatch(1);
        dialog.bindConfirmButton(new Runnable() {
            @Override
            public void run() {
                retried.countDown();
            }
        });
        dialog.bindCloseButton(activity);
        dialog.show();

        dialog.getRightButton().performClick();
        assertTrue(retried.await(5, TimeUnit.SECONDS));
        // Confirm closes the dialog as well as running the action.
        assertFalse(dialog.isShowing());

        // The same dialog is shown again to test the close path on its own.
        dialog.show();
        dialog.getLeftButton().performClick();
        assertFalse(dialog.isShowing());
        // bindCloseButton ties the close button to finishing the activity it was given.
        assertTrue(activity.isFinishing());
    }
}
