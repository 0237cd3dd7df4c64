/*
 * Shows the actions for one device passed in the launching intent. Renaming is done here through a
 * request; reboot, delete and reset are only confirmed here and passed back to the caller as an
 * option code. The rename request id is matched by the event handler, and on success it updates
 * the device name, the subtitle and nameChanged, so the result carries the new name. Back, the
 * title's left button and each confirmation all leave through finishWithResult, which sets
 * RESULT_OK.
 */
package com.jaltatia.mf.ui.wifison;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.InputDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.ToastUtils;

public class WifiSonDevDetailInfoActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView modifyNameView;
    private TextView rebootView;
    private TextView disconnectView;
    private TextView resetView;

    private DevHyFiConnectedBean device;
    /**
     * Set only after a successful rename. It is returned so the caller can update its own copy of
     * the entry.
     */
    private boolean nameChanged = false;
    /**
     * Name sent in the latest rename request. It is applied to the device only when that request's
     * success event arrives.
     */
    private String pendingName = "";
    private int requestId;
    protected ProgressDialog renameLoadingDialog;
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(final MFAppEvent.AppEvent event) {
            if (event.id == requestId) {
                // Dismissed before param0 is checked, so the spinner closes on both success and
                // failure.
                renameLoadingDialog.dismiss();
                if (event.param0 == 0) {
                    nameChanged = true;
                    device.setName(pendingName);
                    setSubTitle(pendingName);
                    ToastUtils.showToast(getString(R.string.wifi_son_modify_name_success));
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };
    /**
     * Confirming finishes with option 1, and the caller then sends the reboot request; Cancel only
     * closes the dialog.
     */
    private void showRebootConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(R.string.wifi_son_reboot_confirm);
        dialog.getRightButton().setText(R.string.common_reboot);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_dialog_warning_right) {
                    dialog.dismiss();
                    finishWithResult(1);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Confirming finishes with option 3 for the caller to send the reset request; any other button
     * only closes the dialog.
     */
    private void showResetConfirm(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(R.string.wifi_son_reset_confirm);
        dialog.getRightButton().setText(R.string.wifi_son_reset_lable);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btn_dialog_warning_right){
                    dialog.dismiss();
                    finishWithResult(3);
                }else{
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Pre-fills and focuses the input when name is non-null, and shows err when it is non-null,
     * otherwise hiding the error view.
     */
    private void showModifyNameDialog(final String name, String err) {
        final InputDialog dialog = new InputDialog(context, false);
        dialog.setTitle(R.string.alias_modify);
        dialog.hideSubTitle();
        dialog.setInputInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setOkText(R.string.dialog_ok);
        dialog.setCancelText(R.string.dialog_cancel);

        if (err == null) {
            dialog.getErrorView().setVisibility(View.GONE);
        } else {
            dialog.showError(err);
        }

        if (name != null) {
            dialog.setInputText(name);
            dialog.focusInput();
        }
        dialog.setOnConfirmListener(new InputDialog.InputConfirmListener() {
            @Override
            public void onConfirm(View v, String input) {
                if (v.getId() == R.id.btn_dialog_input_ok) {
                    // Returning before dismiss keeps the input dialog open, so an empty name only
                    // produces a toast.
                    if (input.length() == 0) {
                        ToastUtils.showToast(getString(R.string.wifi_son_modify_name_empty));
                        return;
                    }
                    renameLoadingDialog.show();
                    // The returned id is kept so the handler can match the answer; pendingName
                    // records the name to apply on success.
                    requestId = appContext.devReqSetHyfiAlias(input,device.getIdx());
                    pendingName = input;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The device extra, renamed in place after a successful rename, goes back with the flag and
     * option.
     */
    private void finishWithResult(int option) {
        Intent intent = new Intent();
        intent.putExtra("name_changed", nameChanged);
	/* 0: not changed 1: reboot 2:delete 3:reset */
        intent.putExtra("wifison_option", option);
        intent.putExtra(DevHyFiConnectedBean.TAG, device);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Confirming finishes with option 2, and the caller then sends the delete request; Cancel only
     * closes the dialog.
     */
    private void showRemoveConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(R.string.wifi_son_delete_confirm);
        dialog.getRightButton().setText(R.string.wifi_son_delete_lable);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_dialog_warning_right) {
                    dialog.dismiss();
                    finishWithResult(2);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void findView(final View view) {
        super.findView(view);
        modifyNameView = (TextView) view.findViewById(R.id.wifi_son_detail_modify_name);
        rebootView = (TextView) view.findViewById(R.id.wifi_son_detail_router_reboot);
        disconnectView = (TextView) view.findViewById(R.id.wifi_son_detail_router_disconnect);
        resetView = (TextView) view.findViewById(R.id.wifi_son_detail_reset_router);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(0);
    }

    @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wifi_son_detail_modify_name:
                    showModifyNameDialog(device.getName(), null);
                    // A new loading dialog is created on each click, before the user can confirm,
                    // because confirming shows renameLoadingDialog.
                    renameLoadingDialog = AppUtil.createLoadingDialog(this, null);
                    break;

                case R.id.wifi_son_detail_router_reboot:
                    showRebootConfirm();
                    break;

                case R.id.wifi_son_detail_router_disconnect:
                    showRemoveConfirm();
                    break;

                case R.id.wifi_son_detail_reset_router:
                    showResetConfirm();
                    break;
            }
        }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the handler is unregistered, so a rename answer that arrives then is not
        // handled here.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first keeps a single registration, even though onPreLoad also registers
        // the same handler.
        appContext.unregisterEventListener(eventHandler);
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_wifi_son_dev_detail_info);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        appContext.registerEventListener(eventHandler);
        // The device comes from the launching intent; the later methods use it without a null
        // check.
        device = getIntent().getParcelableExtra(DevHyFiConnectedBean.TAG);
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(0);
            }
        });
        modifyNameView.setOnClickListener(this);
        rebootView.setOnClickListener(this);
        disconnectView.setOnClickListener(this);
        resetView.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        getLeftButton().setVisibility(View.VISIBLE);
        setSubTitle(device.getName());
        // The MAC line is shown only when the value is positive, formatted and upper-cased after
        // the label.
        if (device.getMac() > 0) {
            setThirdTitle(getString(R.string.mac_address) + AppUtil.formatMacAddress(device.getMac()).toUpperCase());
        }
    }
}
