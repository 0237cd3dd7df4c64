/*
 * Shows reboot and reset entries for the router. Tapping one opens a confirm dialog; confirming
 * cancels all of the app's notifications and starts the matching reboot or reset activity. In
 * cloud mode, reset shows a one-button notice instead of the dialog.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;

public class RebootOrResetActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView rebootTextView;
    private TextView resetTextView;

    /**
     * Any button dismisses the dialog, and only the right button goes on to reboot. Existing
     * notifications are cancelled first, then the reboot activity is started.
     */
    private void showRebootDialog() {
        ConfirmDialog rebootDialog = new ConfirmDialog(this);
        rebootDialog.setTitleText(R.string.router_reboot_notice_1);
        rebootDialog.getRightButton().setText(R.string.common_reboot);
        rebootDialog.getLeftButton().setText(R.string.dialog_cancel);
        rebootDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
                if (v.getId() == rebootDialog.getRightButton().getId()) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    AppUtil.startActivity(RebootOrResetActivity.this, RouterRebootActivity.class);
                }
            }
        });
        rebootDialog.setCancelable(true);
        rebootDialog.show();
    }

    private void showResetDialog() {

        // Unlike the reboot dialog, each button gets its own listener here: left only dismisses,
        // and right cancels notifications and opens the reset activity.
        final ConfirmDialog resetDialog = new ConfirmDialog(this);
        resetDialog.setTitleText(R.string.router_reset_dialog_notice_1);
        resetDialog.setContent(R.string.router_reset_dialog_notice_content);
        resetDialog.getLeftButton().setText(R.string.cancel);
        resetDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
            }
        });
        resetDialog.getRightButton().setText(R.string.router_reset);
        resetDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                AppUtil.startActivity(RebootOrResetActivity.this, RouterResetActivity.class);
            }
        });
        resetDialog.setCancelable(true);
        resetDialog.show();
    }

    /**
     * A single middle button, which only dismisses, so reset cannot be reached from this dialog.
     */
    private void showResetNotAllowedDialog() {
        final ConfirmDialog noAllowDialog = new ConfirmDialog(this);
        noAllowDialog.setTitleText(R.string.advanced_settings_reset_router_no_allow);

        noAllowDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
        noAllowDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noAllowDialog.dismiss();
            }
        });
        noAllowDialog.show();
    }

    @Override
    protected void findView(View view) {
        rebootTextView = (TextView) view.findViewById(R.id.tv_router_reboot);
        resetTextView = (TextView) view.findViewById(R.id.tv_router_reset);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_reboot_or_reset);
    }

    @Override
    protected void onPostLoad() {
        rebootTextView.setOnClickListener(this);
        resetTextView.setOnClickListener(this);
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.router_reboot_or_reset_title);
        showBackButton();
    }

    @Override
    public void onClick(View v) {

        // Tapping either entry gets here, because both text views register this activity as their
        // click listener in onPostLoad.
        switch (v.getId()) {
            case R.id.tv_router_reboot:
                showRebootDialog();
                break;
            case R.id.tv_router_reset:
                // Cloud mode blocks reset with a notice, while reboot stays available in both
                // modes.
                if (MainApplication.isCloudMode()) {
                    showResetNotAllowedDialog();
                } else {
                    showResetDialog();
                }
                break;
        }
    }
}
