/*
 * Runs on the UI thread to prepare the progress dialog and a two-button error dialog for one
 * direct router request, then starts the first attempt on the executor. The error dialog's buttons
 * either leave for the restore flow or re-run the same RetryRequestRunnable. That runnable reads
 * the request fields back through its retryTask reference.
 */
package com.jaltatia.mf.cloud;

import android.app.Activity;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.ui.entrysection.LoginAdminActivity;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;

final class RetryRequestTask implements Runnable {
    final Activity activity;
    final String message;
    final boolean showProgress;
    final String url;
    final String json;


    final ResponseCallback callback;

    RetryRequestTask(Activity activity, String message, boolean showProgress, String url, String json, ResponseCallback callback) {
        this.activity = activity;
        this.message = message;
        this.showProgress = showProgress;
        this.url = url;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ProgressDialog progressDialog = ProgressDialog.create(activity);
        progressDialog.setCancelable(false);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        final BasicDialog errorDialog = new BasicDialog(activity);
        // Created before the listeners so that the retry button can capture it; the same instance
        // serves every retry.
        final Runnable retryRunnable = new RetryRequestRunnable(this, progressDialog, errorDialog);
        errorDialog.setCancelable(false);
        // Default message; RetryRequestRunnable may replace it with a connection-failure text
        // before the dialog is shown.
        errorDialog.setContent(R.string.dialog_activity_title);
        errorDialog.onContentUpdated(1);
        errorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
        errorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
                // On LoginAdminActivity the button only closes the dialog; elsewhere it also
                // redirects to the restore flow.
                if (!(activity instanceof LoginAdminActivity)) {
                    AppUtil.redirectToInitAppOnRestore(activity);
                }
            }
        });
        errorDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        errorDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queues the attempt before dismissing; the new attempt shows progress again if
                // showProgress is set.
                LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
                errorDialog.dismiss();
            }
        });
        // First attempt; the error dialog appears only if an attempt ends in TPException.
        LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
    }
}
