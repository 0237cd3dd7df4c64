/*
 * Handles the left-hand button of the error dialog for actions other than 0. It dismisses the
 * progress and error dialogs and re-enables the confirm button so the user can submit again.
 */
package com.jaltatia.mf.ui.entrysection;

import android.view.View;

class EnableButtonClickListener implements View.OnClickListener {
    final ErrorDialogTask task;

    EnableButtonClickListener(ErrorDialogTask errorDialogTask) {
        this.task = errorDialogTask;
    }

    @Override
    public void onClick(View view) {
        if (this.task.activity.progressDialog != null) {
            this.task.activity.progressDialog.dismiss();
        }
        this.task.activity.errorDialog.dismiss();
        this.task.activity.confirmButton.setEnabled(true);
    }
}
