/*
 * Runs on the UI thread to build the dialogs for one cloud pass-through request, then starts the
 * first attempt on the executor. It creates a progress dialog, a confirm dialog for router errors
 * and a relogin dialog. Their buttons either redirect to the relogin flow or re-run the same
 * PassThroughRequestRunnable. The fields hold the request parameters that the runnable reads back
 * through its retryTask reference.
 */
package com.jaltatia.mf.cloud;

import android.app.Activity;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.ui.entrysection.CloudDeviceActivity;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;

final class PassThroughRetryTask implements Runnable {
    final Activity activity;
    final String message;
    final boolean showProgress;
    final CloudRequstHashMap request;
    final String url;
    final ResponseCallback callback;

    PassThroughRetryTask(Activity activity, String message, boolean showProgress, CloudRequstHashMap request, String url, ResponseCallback callback) {
        this.activity = activity;
        this.message = message;
        this.showProgress = showProgress;
        this.request = request;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        // The left and middle buttons are labelled exit and the right one try again.
        confirmDialog.getLeftButton().setText(R.string.dialog_exit);
        confirmDialog.getRightButton().setText(R.string.dialog_try_again);
        confirmDialog.getMiddleButton().setText(R.string.dialog_exit);
        final BasicDialog relogin = new BasicDialog(activity);
        final ProgressDialog progressDialog = ProgressDialog.create(activity);
        progressDialog.setCancelable(false);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        // A single runnable instance serves the first attempt and every retry button, so each
        // retry re-sends the same request with the same dialogs.
        final Runnable retryRunnable = new PassThroughRequestRunnable(this, progressDialog, confirmDialog);
        relogin.setCancelable(false);
        relogin.setContent(R.string.dialog_activity_title);
        relogin.onContentUpdated(1);
        relogin.getLeftButton().setText(R.string.dialog_activity_left_btn);
        relogin.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relogin.dismiss();
                // On a CloudDeviceActivity the button only closes the dialog; elsewhere it also
                // redirects to the relogin flow.
                if (!(activity instanceof CloudDeviceActivity)) {
                    AppUtil.redirectToInitAppOnRelogin(activity);
                }
            }
        });
        relogin.getRightButton().setText(R.string.dialog_activity_right_btn);
        relogin.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queues another attempt before dismissing; that attempt posts its own progress
                // dialog when showProgress is set.
                LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
                relogin.dismiss();
            }
        });
        confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                // The left button redirects to relogin and any other click routed here retries;
                // the dialog is dismissed in both cases.
                if (view.getId() == confirmDialog.getLeftButton().getId()) {
                    AppUtil.redirectToInitAppOnRelogin(activity);
                } else {
                    LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The middle button closes the dialog first and then redirects, without retrying.
                confirmDialog.dismiss();
                AppUtil.redirectToInitAppOnRelogin(activity);
            }
        });
        // The first attempt starts right away; the dialogs above come into play only when the
        // attempt posts them.
        LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
    }

}
