/*
 * Lets the user change the router admin password, and the admin username as well when two feature
 * flags are both true, checking each field as it is edited before sending a change request through
 * the app context. Requests are asynchronous: each request call returns an id that is kept in a
 * field, and the event handler matches incoming events against those ids to run the steps in turn.
 * The steps are change, log in again with the new credentials, fetch the module spec, then show a
 * result dialog that finishes the activity. In cloud mode the chain ends once the change succeeds,
 * and the loading dialog stays up until a step fails or the last step answers.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ResultDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;

public class ModifyAdminPasswordAndNameActivity extends BaseTitleActivity {

    private LinearLayout usernameLayout;

    private LinearLayout newUsernameLayout;

    private TPEditor oldUsernameEditor;

    private TPEditor newUsernameEditor;

    private TPEditor oldPasswordEditor;

    private TPEditor newPasswordEditor;

    private TPEditor confirmPasswordEditor;

    private Button confirmButton;

    private TextView strengthTextView;

    /**
     * Ids returned by the app context's request calls; the event handler compares event.id with
     * each of them to tell which step of the change chain has answered.
     */
    private int loginRequestId;
    private int passwordChangeRequestId;
    private int moduleSpecRequestId;

    /**
     * Username fields are shown, checked on confirm and sent only when both flags are true; both
     * flags are read once in onPreLoad.
     */
    private boolean supportsUsernameChange;
    private boolean supportsCloudAccount;

    /**
     * Runs on the main thread for every app event, so it must only act on events whose id matches
     * one of the stored request ids.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {

            if (event.id == passwordChangeRequestId) {

                loadingDialog.dismiss();

                // param0 carries the result code: zero is success, and any other value goes to the
                // inherited handleAppEvent for generic error handling.
                if (event.param0 != 0) {
                    handleAppEvent(event);
                } else {
                    // Outside cloud mode the router is logged in to again with the new
                    // credentials, and the loading dialog stays shown for that step.
                    if (!MainApplication.isCloudMode()) {
                        // log in again with the new credentials
                        loginWithNewCredentials();
                    }
                    else {
                        showResultAndClose(R.string.action_result_right, false);
                    }
                }
            } else if (event.id == loginRequestId) {

                if (event.param0 == 0) {
                    // The login worked, so the module spec is requested next and the loading
                    // dialog is left open until that request answers.
                    moduleSpecRequestId = ModifyAdminPasswordAndNameActivity.this.appContext.devReqGetModuleSpec();
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
            } else if (event.id == moduleSpecRequestId) {
                loadingDialog.dismiss();

                if (event.param0 == 0) {
                    // Stores the fresh module spec and the new admin token before the React Native
                    // side is told, so later readers see the updated values.
                    MainApplication.setRouterModuleSpec(ModifyAdminPasswordAndNameActivity.this.appContext.appGetModuleSpec());
                    SharedPrefs.saveAccessToken("com_mercury_preference_router", ModifyAdminPasswordAndNameActivity.this.appContext.appGetAdminToken());
                    if (!MainApplication.isCloudMode()) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("token", appContext.appGetAdminToken());
                        // The new token is sent to the JavaScript side under the name
                        // UpdateConfigEvent so it can refresh its own config.
                        emitRctEvent("UpdateConfigEvent", writableMap);
                    }
                    Logger.logError("appGetAdminToken", "admin token refreshed");
                    showResultAndClose(R.string.action_result_right, false);
                } else {
                    // The dialog is already dismissed at this point and the activity stays open.
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Posts the result dialog to the UI thread; every caller here passes false, so the activity
     * finishes after the dialog closes.
     */
    private void showResultAndClose(int resId, boolean b) {
        ModifyAdminPasswordAndNameActivity.this.runOnUiThread(new ResultToastRunnable(this, resId, b));
    }

    @Override
    protected void findView(View view) {
        usernameLayout = (LinearLayout) findViewById(R.id.cloud_account_modify_username_layout);
        newUsernameLayout = (LinearLayout) findViewById(R.id.cloud_account_modify_new_username_layout);
        oldUsernameEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_username);
        // Each editor is linked to its own error text view, which setExtraErrorMsg later fills.
        oldUsernameEditor.setErrorMsgView((TextView) view.findViewById(R.id.tv_modify_admin_name_error_msg_old));

        newUsernameEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_username);
        newUsernameEditor.setErrorMsgView((TextView) view.findViewById(R.id.tv_modify_admin_name_error_msg_new));

        oldPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_password_old_pwd);
        oldPasswordEditor.setErrorMsgView((TextView) view.findViewById(R.id.tv_modify_admin_pwd_error_msg_old));

        newPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password);
        newPasswordEditor.setErrorMsgView((TextView) view.findViewById(R.id.tv_modify_admin_pwd_error_msg_new));

        confirmPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password_again);
        confirmPasswordEditor.setErrorMsgView((TextView) view.findViewById(R.id.tv_modify_admin_pwd_error_msg_again));
        TextView textView = (TextView) findViewById(R.id.tv_modify_admin_pwd_error_msg_again);

        confirmButton = (Button) findViewById(R.id.btn_cloud_account_modify_password_confirm);

        strengthTextView = (TextView) findViewById(R.id.tv_modify_admin_stength);
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_admin_modify_password_name);
    }

    @Override
    protected void onPreLoad() {
        // Must be matched by the unregister call in onDestroy, or events would still reach a
        // destroyed activity.
        appContext.registerEventListener(appEventHandler);
        // Shared by the confirm click and the event handler, which show and dismiss it across the
        // request chain.
        loadingDialog = AppUtil.createLoadingDialog(this, null);

        supportsUsernameChange = appContext.supportFeature(MFAppContext.CUSTOM_ELINK);
        supportsCloudAccount = appContext.supportFeature(MFAppContext.USERNAME_CHANGEABLE);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Turns off long-click text selection on all five credential fields.
        oldUsernameEditor.disableLongClickSelection();
        newUsernameEditor.disableLongClickSelection();
        oldPasswordEditor.disableLongClickSelection();
        newPasswordEditor.disableLongClickSelection();
        confirmPasswordEditor.disableLongClickSelection();

        // Checks the old username again after every edit, so its error message follows the typed
        // text.
        oldUsernameEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUsername(oldUsernameEditor);
            }
        });

        // Losing focus checks the username; gaining focus clears the message so the user can type
        // without an error showing.
        oldUsernameEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateUsername(oldUsernameEditor);
                } else {
                    oldUsernameEditor.setExtraErrorMsg(null);
                }
            }
        });

        // On blur an empty old password gets the not-empty message, and any other value goes to
        // the sanity check.
        oldPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String oldPwdStr = oldPasswordEditor.getText().toString();
                    if (CommonUtils.isNullOrBlank(oldPwdStr)) {
                        oldPasswordEditor.setExtraErrorMsg(CommonUtils
                                .getString(R.string.password_not_empty));
                    } else {
                        showOldPasswordError(oldPasswordEditor.getText().toString());
                    }
                }
            }
        });

        oldPasswordEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the sanity check after every edit, so the old-password message clears as
                // soon as the text passes.
                showOldPasswordError(oldPasswordEditor.getText().toString());
            }
        });

        newUsernameEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUsername(newUsernameEditor);
            }
        });

        newUsernameEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    validateUsername(newUsernameEditor);
                } else {
                    newUsernameEditor.setExtraErrorMsg(null);
                }
            }
        });

        newPasswordEditor.setTextChanger(newPasswordWatcher);
        // On blur the error is cleared first and then rebuilt: a blank value gives the not-empty
        // message, and a negative sanity code shows its message. Codes 3, 4 or 5 put their message
        // in the strength view. If the confirm field is non-empty and differs, a mismatch is
        // flagged, for example new "abc1" against confirm "abd1".
        newPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    String newPwdStr = newPasswordEditor.getText().toString();
                    showNewPasswordError(null);
                    if (CommonUtils.isNullOrBlank(newPwdStr)) {
                        showNewPasswordError(CommonUtils.getString(R.string.password_not_empty));
                    } else {
                        MFSanityError err = appContext.appDevSanityCheck("system", "chg_pwd", "new_pwd", newPwdStr);
                        if (err.getErrorCode() < 0) {
                            showNewPasswordError(err.getErrorMsg());
                        } else {
                            // non-negative codes 3 to 5 carry a strength hint
                            if (err.getErrorCode() == 5
                                    || err.getErrorCode() == 4
                                    || err.getErrorCode() == 3) {
                                strengthTextView.setText(err.getErrorMsg());
                            }

                            String confirmPwdStr = confirmPasswordEditor.getText().toString();
                            if (!CommonUtils.equalsExact(confirmPwdStr, newPasswordEditor.getText().toString())
                                    && !confirmPasswordEditor.getText().toString().equals("")) {
                                confirmPasswordEditor.setExtraErrorMsg(CommonUtils
                                        .getString(R.string.password_not_match));
                            }
                        }
                    }
                }
            }
        });

        confirmPasswordEditor.setTextChanger(confirmPasswordWatcher);
        // On blur the confirm field is compared exactly with the new password, and the result sets
        // or clears both the message and error mode.
        confirmPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!CommonUtils.equalsExact(newPasswordEditor.getText().toString(),
                            confirmPasswordEditor.getText().toString())) {
                        confirmPasswordEditor.setExtraErrorMsg(CommonUtils
                                .getString(R.string.password_not_match));
                        confirmPasswordEditor.setErrorMode(true);
                    } else {
                        confirmPasswordEditor.setExtraErrorMsg(null);
                        confirmPasswordEditor.setErrorMode(false);
                    }
                }
            }
        });

        // The checks run in a fixed order and the first one that fails sets its message and
        // returns without sending anything. That order is username errors (only when both flags
        // are true), empty old, empty new, empty confirm, mismatch, then the sanity check.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportsUsernameChange && supportsCloudAccount
                        && (oldUsernameEditor.isErrorShown() || newUsernameEditor.isErrorShown())) {
                    return;
                }
                if (CommonUtils.isEmptyText(oldPasswordEditor)) {
                    oldPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_old_not_empty));
                    return;
                }
                if (CommonUtils.isEmptyText(newPasswordEditor)) {
                    showNewPasswordError(CommonUtils.getString(R.string.password_new_not_empty));
                    return;
                }
                if (CommonUtils.isEmptyText(confirmPasswordEditor)) {
                    confirmPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_new_again_not_empty));
                    return;
                }
                if (!CommonUtils.equalsExact(newPasswordEditor.getText().toString(),
                        confirmPasswordEditor.getText().toString())) {
                    confirmPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_err_not_match));
                    return;
                }
                // By this point confirm equals new, so checking the confirm text checks the new
                // password too.
                MFSanityError err = appContext.appDevSanityCheck("system", "chg_pwd", "new_pwd",
                        confirmPasswordEditor.getText().toString());
                if (err.getErrorCode() < 0) {
                    confirmPasswordEditor.setExtraErrorMsg(err.getErrorMsg());
                    return;
                }
                // Clears any stale messages before the request is sent.
                oldPasswordEditor.setExtraErrorMsg(null);
                showNewPasswordError(null);
                confirmPasswordEditor.setExtraErrorMsg(null);
                if (supportsUsernameChange && supportsCloudAccount) {
                    // The returned id is kept so the event handler can recognise the reply.
                    passwordChangeRequestId = appContext.devReqCommitChangePasswordAndName(
                            oldUsernameEditor.getText().toString(), oldPasswordEditor.getText().toString(),
                            newUsernameEditor.getText().toString(), newPasswordEditor.getText().toString());
                } else {
                    passwordChangeRequestId = appContext.devReqCommitChangePassword(
                            oldPasswordEditor.getText().toString(), newPasswordEditor.getText().toString());
                }
                loadingDialog.setMessage(R.string.password_name_modify_doing);
                loadingDialog.show();
            }
        });
    }

    /**
     * Clears the new-password error after every edit. A blank value leaves the strength view's
     * text unchanged. Otherwise a negative sanity code writes its message into the strength view,
     * and any other code empties it.
     */
    private ClearEditText.TextChangeListener newPasswordWatcher = new ClearEditText.TextChangeListener() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            showNewPasswordError(null);
            if (!CommonUtils.isNullOrBlank(s.toString())) {
                MFSanityError err = appContext.appDevSanityCheck("system", "chg_pwd", "new_pwd", s.toString());
                if (err.getErrorCode() < 0) {
                    strengthTextView.setText(err.getErrorMsg());
                } else {
                    strengthTextView.setText("");
                }
            }

        }
    };

    /**
     * Switches between the error view and the strength view so only one is visible: a null or
     * blank message hides the error and shows the strength view, and any other message does the
     * reverse.
     */
    private void showNewPasswordError(String errorMsg) {
        newPasswordEditor.setExtraErrorMsg(errorMsg);
        if (CommonUtils.isNullOrBlank(errorMsg)) {
            newPasswordEditor.getmErrorMsgTv().setVisibility(View.GONE);
            strengthTextView.setVisibility(View.VISIBLE);

        } else {
            newPasswordEditor.getmErrorMsgTv().setVisibility(View.VISIBLE);
            strengthTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A sanity code of zero or above clears the message; a negative code shows the message
     * returned with it.
     */
    private void showOldPasswordError(String password) {
        MFSanityError error = appContext.appDevSanityCheck("system", "chg_pwd", "old_pwd", password);
        if (error.getErrorCode() >= 0) {
            oldPasswordEditor.setExtraErrorMsg(null);
        } else {
            oldPasswordEditor.setExtraErrorMsg(error.getErrorMsg());
        }
    }

    /**
     * Typing in the confirm field only clears its error; a mismatch is checked again on blur or on
     * the confirm click.
     */
    private ClearEditText.TextChangeListener confirmPasswordWatcher = new ClearEditText.TextChangeListener() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            confirmPasswordEditor.setExtraErrorMsg(null);
            confirmPasswordEditor.setErrorMode(false);
        }
    };

    /**
     * Used for both the old and the new username editor, and always checks against the "old_usr"
     * field. Returns true and clears the message when the code is zero or above; otherwise it
     * shows the message and returns false.
     */
    private boolean validateUsername(TPEditor oldUsernameTv) {
        MFSanityError err = appContext.appDevSanityCheck("system", "chg_pwd", "old_usr", oldUsernameTv.getText().toString());
        if (err.getErrorCode() < 0) {
            oldUsernameTv.setExtraErrorMsg(err.getErrorMsg());
            return false;
        }

        oldUsernameTv.setExtraErrorMsg(null);
        return true;
    }

    /**
     * Stores the id of the login request so the handler can chain the module-spec fetch. The
     * username-and-password login is used only when both flags are true.
     */
    private void loginWithNewCredentials() {
        loadingDialog.setMessage("");
        loadingDialog.show();

        if (supportsUsernameChange && supportsCloudAccount) {
            loginRequestId = appContext.devReqAdminLoginWithUserName(newUsernameEditor.getText().toString(),
                    newPasswordEditor.getText().toString());
        } else {
            loginRequestId = appContext.devReqAdminLogin(newPasswordEditor.getText().toString());
        }
    }

    @Override
    protected void onLoadData() {
        // The username layouts are made visible only when both flags are true.
        if (supportsUsernameChange && supportsCloudAccount) {
            setSubTitle(R.string.title_bar_modify_router_password_name);
            usernameLayout.setVisibility(View.VISIBLE);
            newUsernameLayout.setVisibility(View.VISIBLE);
        } else {
            setSubTitle(R.string.title_bar_modify_router_password);
        }
        showBackButton();
        hideRightButton();
    }

    /**
     * Sends an event to JavaScript through the device event emitter held by the static React
     * context. It does nothing when that context is null, and any exception thrown while emitting
     * is caught.
     */
    public void emitRctEvent(String eventName, WritableMap params) {
        ReactContext mReactContext = MFRctControlModule.sReactContext;
        if (mReactContext != null) {
            try {
                DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                jsModule.emit(eventName, params);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs once the result dialog has been dismissed: closeOnFinish true redirects to the app's
     * start flow, and false just finishes the activity.
     */
    private class CloseOnDismissRunnable implements Runnable {

        final ResultToastRunnable resultToast;

        CloseOnDismissRunnable(ResultToastRunnable closeRunnable) {
            this.resultToast = closeRunnable;
        }

        @Override
        public void run() {
            ResultToastRunnable outer = this.resultToast;
            if (outer.closeOnFinish) {
                AppUtil.redirectToInitAppOnRestore(outer.activity);
            } else {
                outer.activity.finish();
            }
        }
    }

    /**
     * Holds the activity, message and close choice so the dialog can be built on the UI thread.
     */
    private class ResultToastRunnable implements Runnable {
        final ModifyAdminPasswordAndNameActivity activity;
        final int messageResId;
        final boolean closeOnFinish;

        ResultToastRunnable(ModifyAdminPasswordAndNameActivity activity, int messageResId, boolean closeOnFinish) {
            this.activity = activity;
            this.messageResId = messageResId;
            this.closeOnFinish = closeOnFinish;
        }

        public void run() {
            ResultDialog toast = new ResultDialog(this.activity.context);
            toast.getResultText().setText(this.messageResId);
            // The dialog is shown, closed after the 3000 passed here, and then the close runnable
            // runs.
            toast.showThenDismiss(3000, new CloseOnDismissRunnable(this));
        }
    }

}
