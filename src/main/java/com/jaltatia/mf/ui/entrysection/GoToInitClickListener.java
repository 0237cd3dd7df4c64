/*
 * Handles the left-hand button of the error dialog after a failed login (action 0). It dismisses
 * both dialogs, clears the stored router access token, opens the init screen with the given flag
 * and closes this activity.
 */
package com.jaltatia.mf.ui.entrysection;

import android.view.View;

import com.jaltatia.mf.util.SharedPrefs;

class GoToInitClickListener implements View.OnClickListener {
    final ErrorDialogTask task;
    GoToInitClickListener(ErrorDialogTask errorDialogTask) {
        this.task = errorDialogTask;
    }

    @Override
    public void onClick(View view) {
        if (this.task.activity.progressDialog != null) {
            this.task.activity.progressDialog.dismiss();
        }
        this.task.activity.errorDialog.dismiss();
        SharedPrefs.clearRouterAccessToken();
        this.task.activity.gotoInitAppAndClear();
        this.task.activity.finish();
    }
}
