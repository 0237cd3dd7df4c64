/*
 * Handles the right-hand retry button of the shared error dialog. It dismisses the dialog, then
 * retries the login for action 0 or the bind-status check for action 1; any other action only
 * dismisses.
 */
package com.jaltatia.mf.ui.entrysection;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener{
    final ErrorDialogTask task;

    ConfirmClickListener(ErrorDialogTask errorDialogTask) {
        this.task = errorDialogTask;
    }

    @Override
    public void onClick(View view) {
        this.task.activity.errorDialog.dismiss();
        if (this.task.action != 0) {
            if (this.task.action == 1) {
                this.task.activity.checkBindStatus();
            }
        } else {
            this.task.activity.login();
        }
    }
}
