/*
 * Lets the user unbind the current device from the account named by the "username" intent extra,
 * after a confirmation dialog. Pressing the unbind button opens the dialog. On OK, the activity
 * sends either a cloud or a local-device unbind request, chosen by MainApplication.isCloudMode(),
 * and keeps the returned request id. The registered event handler waits for the event with that id
 * and closes the loading dialog. On success it leaves for the unlinked screen or for the app's
 * relogin start. The handler is registered in onPreLoad and removed in onDestroy.
 */
package com.jaltatia.mf.ui.accountmanage;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.ToastUtils;

public class CloudAccountManageUnbindActivity extends BaseTitleActivity implements View.OnClickListener{

    private Button unbindButton;
    private TextView loginIdText;

    /**
     * Id returned by the last unbind request. The event handler acts only on events whose id
     * equals it and ignores events for other requests.
     */
    private int unbindRequestId;

    private String username;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == unbindRequestId) {
                loadingDialog.dismiss();
                // A param0 of zero is the success case, which shows the success toast. Any other
                // value is passed to handleAppEvent.
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.action_result_unbind_success);
                    // Outside cloud mode the user goes to the unlinked-account screen. In cloud
                    // mode the app is sent back through AppUtil.redirectToInitAppOnRelogin
                    // instead.
                    if(!MainApplication.isCloudMode()){
                        Intent i = new Intent(CloudAccountManageUnbindActivity.this, CloudAccountManageUnlinkActivity.class);
                        startActivity(i);
                    } else {
                        AppUtil.redirectToInitAppOnRelogin(CloudAccountManageUnbindActivity.this);
                    }
                }else {
                    handleAppEvent(event);
                }
            }
        }
    };


    @Override
    protected void findView(View contentLayout) {
        unbindButton = (Button) contentLayout.findViewById(R.id.btn_unbind_device);
        loginIdText = (TextView) contentLayout.findViewById(R.id.tv_loged_id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_unbind_device) {
            confirmUnbind();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_account_unbind_device);
    }

    @Override
    protected void onPreLoad() {
        // The loading dialog is built here, before any request can be sent, because both the
        // dialog's OK path and the event handler call it.
        loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.unbinding_device));
        appContext.registerEventListener(eventHandler);
        Intent i =getIntent();
        // getStringExtra gives null when the extra is missing. That value is then shown in
        // loginIdText and sent with the unbind request.
        username = i.getStringExtra("username");
    }

    @Override
    protected void onPostLoad() {
        unbindButton.setOnClickListener(this);
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.advanced_settings_bind_account);
        showBackButton();
        // Relies on findView having set loginIdText and onPreLoad having read username before this
        // runs.
        loginIdText.setText(username);
    }

    /**
     * Asks for confirmation and, on OK, starts the unbind. Cancel just
     * dismisses the dialog.
     */
    public void confirmUnbind(){
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setContent(R.string.unbind_device_sub_title_1);
        confirmDialog.onContentUpdated(3);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        confirmDialog.getRightButton().setText(R.string.dialog_ok);
        confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK (right) button sends a request. Both buttons reach the dismiss
                // below.
                if (v.getId() == confirmDialog.getRightButton().getId()) {
                    // The request kind follows the app mode at the moment of confirming. The cloud
                    // request also passes the device id, while the local one passes only the
                    // username.
                    if (MainApplication.isCloudMode()) {
                        unbindRequestId = appContext.cloudReqUnbindDevice(appContext.appGetDeviceID(), username);
                    }
                    else {
                        unbindRequestId = appContext.devReqUnbindAndCheckStatus(username);
                    }
                    loadingDialog.show();
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

}
