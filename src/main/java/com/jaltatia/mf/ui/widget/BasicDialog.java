package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Dialog extending {@link ConfirmDialog}.
 */
public class BasicDialog extends ConfirmDialog {
    /**
     * The flag and lock are static, so they are shared by every BasicDialog. While one is showing,
     * show() on any other instance does nothing until dismiss() clears the flag.
     */
    private static boolean showing;   // BasicDialog showing status flag.
    private static ReentrantLock lock = new ReentrantLock();   // Lock for assuring only one BasicDialog showing.

    public BasicDialog(Context context) {
        super(context);
    }

    /**
     * Bind close button's listener.
     * @param target Activity to be finished after dialog close.
     */
    public void bindCloseButton(final Activity target) {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (target != null) {
                    target.finish();
                }
            }
        });
    }

    /**
     * Bind confirm button's listener.
     * @param confirmAction Confirm action to be run off main thread.
     */
    public void bindConfirmButton(final Runnable confirmAction) {
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action goes to the shared executor, not the main thread. The dialog
                // is dismissed right away without waiting for the action.
                LazyCachedExecutorHolder.getExecutor().execute(confirmAction);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        lock.lock();
        showing = false;
        lock.unlock();
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clear the flag also when the window goes away without dismiss(), e.g. on activity destroy.
        lock.lock();
        showing = false;
        lock.unlock();
        super.onDetachedFromWindow();
    }

    /**
     * Show basic dialog. If {@link #showing} is true, nothing is shown.
     */
    @Override
    public synchronized void show() {
        // The check and the set happen under one lock, so two concurrent show() calls cannot both
        // pass the check.
        lock.lock();
        if (!showing) {
            super.show();
            showing = true;
        }
        lock.unlock();
    }
}
