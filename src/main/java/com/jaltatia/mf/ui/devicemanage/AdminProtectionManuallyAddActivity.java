/*
 * Lets the user add a device to the admin protection white list by typing a name and a MAC
 * address, then sends an add request to the router. Each field is checked when it loses focus, and
 * both are checked again on save, with the same three steps: not empty, a local rule (byte length
 * or MAC format), then the app's sanity check for the white list. Save shows a loading dialog and
 * stores the request id. The registered event handler waits for an event with that id, closes the
 * dialog, and either finishes with a success toast or passes the error to handleAppEvent.
 */
package com.jaltatia.mf.ui.devicemanage;

import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

public class AdminProtectionManuallyAddActivity extends BaseTitleActivity implements View.OnClickListener {

    private TPEditor nameEditor;
    private TPEditor macEditor;
    /**
     * Upper bound on the name's length in bytes, read from the module spec in onLoadData; it is 0
     * until then, so before that any non-empty name fails the length check.
     */
    private int maxNameLength;
    /**
     * Id of the last add request, compared with incoming event ids to pick out its reply.
     */
    private int requestId;

    /**
     * Attaches checks that run when a field loses focus, so errors show as soon as the user leaves
     * a field; saveTerminal repeats the same checks because a field the user never focused is
     * never checked here.
     */
    private void setupFieldValidation() {
        this.nameEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor vSwitchEditor = (TPEditor) v;
                if (!hasFocus) {
                    String text = vSwitchEditor.getText().toString();
                    if (text.length() == 0) {
                        String errorMsg = getString(R.string.edit_error_field_must_not_be_empty);
                        nameEditor.setExtraErrorMsg(errorMsg);
                        return;
                    } else if (vSwitchEditor.getText().toString().getBytes().length > maxNameLength){
                        String errorMsg = CommonUtils.getFormattedString(R.string.device_manage_admin_protection_add_terminal_name_error_msg, maxNameLength);
                        nameEditor.setExtraErrorMsg(errorMsg);
                        return;
                    } else {
                        // Asks the app's rules for the white list name field; a negative error
                        // code means the value is rejected, and its message is shown under the
                        // field.
                        MFSanityError mfSanityError = appContext.appDevSanityCheck("wlan_access", "white_list", "name", vSwitchEditor.getText().toString());
                        if (mfSanityError.getErrorCode() < 0) {
                            String errorMsg = mfSanityError.getErrorMsg();
                            nameEditor.setExtraErrorMsg(errorMsg);
                            return;
                        }
                        vSwitchEditor = nameEditor;
                    }
                }
                // Reached on focus gain or when every check passes; either way the previous error
                // message is cleared.
                vSwitchEditor.setExtraErrorMsg(null);
            }
        });

        this.macEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor tePppoePassword = (TPEditor) v;
                if (!hasFocus) {
                    String text = tePppoePassword.getText().toString();
                    if (text.length() == 0) {
                        String errorMsg = getString(R.string.edit_error_field_must_not_be_empty);
                        macEditor.setExtraErrorMsg(errorMsg);
                        return;
                    } else if (!CommonUtils.isValidMacAddress(tePppoePassword.getText().toString())) {
                        String errorMsg = getString(R.string.edit_error_mac_not_valid);
                        macEditor.setExtraErrorMsg(errorMsg);
                        return;
                    } else {
                        // The sanity check takes the MAC as a number from macToLong, not as the
                        // typed text.
                        MFSanityError mfSanityError = appContext.appDevSanityCheck("wlan_access", "white_list", "mac", AppUtil.macToLong(tePppoePassword.getText().toString()));
                        if (mfSanityError.getErrorCode() < 0) {
                            String errorMsg = mfSanityError.getErrorMsg();
                            macEditor.setExtraErrorMsg(errorMsg);
                            return;
                        }
                        tePppoePassword = macEditor;
                    }
                }
                tePppoePassword.setExtraErrorMsg(null);
            }
        });
    }

    /**
     * Runs every check on both fields without stopping at the first failure, so name and MAC
     * errors can show together, and a field that passes has its old error cleared; the request is
     * sent only when both fields pass.
     */
    private void saveTerminal() {
        String name = nameEditor.getText().toString();
        String mac = macEditor.getText().toString();
        boolean err = false;
        if (name.length() == 0) {
            nameEditor.setExtraErrorMsg(getString(R.string.edit_error_field_must_not_be_empty));
            err = true;
        } else if (name.getBytes().length > maxNameLength) {
            String errorMsg = CommonUtils.getFormattedString(R.string.device_manage_admin_protection_add_terminal_name_error_msg, maxNameLength);
            nameEditor.setExtraErrorMsg(errorMsg);
            err = true;
        } else {
            MFSanityError mfSanityError = appContext.appDevSanityCheck("wlan_access", "white_list", "name", name);
            if (mfSanityError.getErrorCode() < 0) {
                String errorMsg = mfSanityError.getErrorMsg();
                nameEditor.setExtraErrorMsg(errorMsg);
                err = true;
            } else {
                nameEditor.setExtraErrorMsg(null);
            }
        }

        if (mac.length() == 0) {
            macEditor.setExtraErrorMsg(getString(R.string.edit_error_field_must_not_be_empty));
            err = true;
        } else if (!CommonUtils.isValidMacAddress(mac)) {
            String errorMsg = getString(R.string.edit_error_mac_not_valid);
            macEditor.setExtraErrorMsg(errorMsg);
            err = true;
        } else {
            MFSanityError mfSanityError = appContext.appDevSanityCheck("wlan_access", "white_list", "mac", AppUtil.macToLong(mac));
            if (mfSanityError.getErrorCode() < 0) {
                String errorMsg = mfSanityError.getErrorMsg();
                macEditor.setExtraErrorMsg(errorMsg);
                err = true;
            } else {
                macEditor.setExtraErrorMsg(null);
            }
        }

        if (err) {
            return;
        }

        // The dialog stays up until the event handler sees the reply with the matching id.
        loadingDialog.show();
        // The returned id is kept so the event handler can match the router's reply to this
        // request.
        requestId = appContext.devReqAdminProtectionAddToDeviceList(name, AppUtil.macToLong(mac));
    }

    @Override
    protected void findView(View parentView) {
        this.nameEditor = (TPEditor) parentView.findViewById(R.id.te_admin_protection_terminal_name);
        this.macEditor = (TPEditor) parentView.findViewById(R.id.te_admin_protection_mac_address);
        TextView limitView = (TextView) parentView.findViewById(R.id.tv_admin_protection_termianl_name_limit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's right (save) button is wired to this listener, in onPostLoad.
            case R.id.btn_base_title_bar_right:
                saveTerminal();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this activity; pairs with the registration in onPreLoad.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_admin_protection_manually_add);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventHandler);
        loadingDialog = AppUtil.createLoadingDialog(this, null);
    }

    @Override
    protected void onPostLoad() {
        getLeftSecondButton().setOnClickListener(getBackClickListener());
        getRightButton().setOnClickListener(this);
        setupFieldValidation();
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.device_manage_admin_protection_manually_add_terminal_title);
        getLeftSecondButton().setVisibility(View.VISIBLE);
        getLeftSecondButton().setText(R.string.cancel);
        getRightButton().setText(R.string.title_bar_save);
        this.nameEditor.setErrorMsgView((TextView) findViewById(R.id.tv_error_msg_name));
        // Both the focus checks and saveTerminal compare against this value.
        this.maxNameLength = appContext.appGetModuleSpec().mHostnameMaxLength;
        this.macEditor.setErrorMsgView((TextView) findViewById(R.id.tv_error_msg_mac_addr));
    }

    /**
     * Runs on the main thread and ignores events for other requests; for its own reply it closes
     * the dialog, treats a param0 of 0 as success, and hands any other value to the base class's
     * handleAppEvent.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        @SuppressWarnings("unused")
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == requestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.common_save_success);
                    finish();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };
}
