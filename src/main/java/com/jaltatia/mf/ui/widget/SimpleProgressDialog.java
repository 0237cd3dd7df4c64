/*
 * Keeps a reference count on the progress dialog: each show() adds one and each dismiss() removes
 * one. The dialog closes only when the count falls to zero, so overlapping tasks can share one
 * spinner. Instances come only from create2, with the no-text layout.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fast.cloudrouter.R;

public class SimpleProgressDialog extends ProgressDialog {

    public static SimpleProgressDialog create2(Activity activity) {
        SimpleProgressDialog customProgressDialog = new SimpleProgressDialog(activity,
                R.style.custom_progress_dialog_without_text);

        customProgressDialog.activity = activity;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_process_without_text,
                null);
        customProgressDialog.setContentView(view, layoutParams);

        customProgressDialog.setCancelable(false);

        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }


    private SimpleProgressDialog(Activity context, int theme) {
        super(context, theme);
    }

    private int showCount;

    @Override
    public void dismiss() {
        // Example: show, show, dismiss leaves the count at 1 and the dialog open; the next dismiss
        // reaches 0 and closes it. An extra dismiss takes the count to -1, which is reset to 0.
        showCount--;
        if (showCount <= 0) {
            super.dismiss();
            showCount = 0;
        }
    }

    @Override
    public void show() {
        // Counts every call, even when the base show() declines because the activity is finishing.
        showCount++;
        if (!isShowing())
            super.show();
    }
}
