package com.jaltatia.mf.ui.entrysection;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

/**
 * Builds the shared error dialog once, then sets both buttons for the given action each time the
 * dialog is shown.
 */
class ErrorDialogTask implements Runnable {
    final LoginAdminActivity activity;
    // 0: the login request failed, 1: the bind status or module spec request failed
    final int action;

    ErrorDialogTask(LoginAdminActivity loginAdminActivity, int action) {
        this.activity = loginAdminActivity;
        this.action = action;
    }

    @Override
    public void run() {
        if (this.activity.errorDialog == null) {
            LoginAdminActivity loginAdminActivity = this.activity;
            loginAdminActivity.errorDialog = new BasicDialog(loginAdminActivity);
            this.activity.errorDialog.setCancelable(false);
            this.activity.errorDialog.setContent(R.string.dialog_activity_title);
            this.activity.errorDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
            this.activity.errorDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        }
        // The right button retries the action of this task, so it is set each time the dialog is
        // shown.
        this.activity.errorDialog.getRightButton().setOnClickListener(new ConfirmClickListener(this));
        // After a login failure the left button leaves to the initial screen. Otherwise it only
        // closes the dialog and enables the button again.
        if (this.action == 0) {
            this.activity.errorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
            this.activity.errorDialog.getLeftButton().setOnClickListener(new GoToInitClickListener(this));
        } else {
            this.activity.errorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
            this.activity.errorDialog.getLeftButton().setOnClickListener(new EnableButtonClickListener(this));
        }
        this.activity.errorDialog.show();
    }
}
