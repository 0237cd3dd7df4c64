/*
 * Changes the cloud account password and then logs in again with the new one. Three editors are
 * checked as the user types or leaves them: appCloudSanityCheck covers format rules, and a text
 * comparison covers the repeated password. The confirm button reruns the checks in a fixed order
 * and stops at the first failure. A passing form sends a modify request; its success event
 * triggers a login with the new password. That login's success stores the cloud login and token
 * and restarts the app through the relogin redirect, while a failure of either request closes the
 * loading dialog and goes to handleAppEvent.
 */
package com.jaltatia.mf.ui.accountmanage;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.InstallationId;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

public class CloudAccountModifyPasswordActivity extends BaseTitleActivity {

    private TPEditor oldPasswordEditor;
    private TPEditor newPasswordEditor;
    private TPEditor confirmPasswordEditor;

    private Button confirmButton;
    private TextView strengthText;

    /**
     * Account name used by both the modify and the login request, read from
     * SharedPrefs.getUserEmail in onPreLoad.
     */
    private String cloudUsername;

    /**
     * Ids of the two chained requests. The handler uses them to tell the modify reply from the
     * login reply.
     */
    private int modifyRequestId;
    private int loginRequestId;

    // App event handler
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == modifyRequestId) {
                // On modify success the loading dialog stays open because the login request
                // follows. The login reads the new editor's current text, so that editor must
                // still hold the new password when this event arrives.
                if (event.param0 == 0) {
                    loginRequestId = appContext.cloudReqLogin(cloudUsername, newPasswordEditor.getText().toString(), MFAppConstants.APP_TYPE, InstallationId.getInstallationId());
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
            } else if (event.id == loginRequestId) {
                // Either outcome of the login ends the busy state.
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // The login state is stored before the toast and the redirect, so the
                    // restarted app starts with cloud mode and the new token already saved.
                    saveCloudLogin();
                    ToastUtils.showToast(CommonUtils.getString(R.string.password_modify_success));
                    AppUtil.redirectToInitAppOnRelogin(activity);
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Shows the sanity result for a new password. A non-negative error code means the password is
     * allowed: its message is shown as the strength text and the editor's error line is hidden. A
     * negative code hides the strength text and shows the message as the editor's error. A null
     * argument is only logged.
     */
    private void checkNewPassword(String args) {
        if (args == null) {
            Log.d("NEW_PWD","new password param is null !");
            return;
        }
        MFSanityError error = appContext.appCloudSanityCheck("modifyCloudPassword", "newCloudPassword", args);
        if (error.getErrorCode() >= 0) {
            newPasswordEditor.setExtraErrorMsg(null);
            newPasswordEditor.getmErrorMsgTv().setVisibility(View.GONE);
            strengthText.setVisibility(View.VISIBLE);
            strengthText.setText(error.getErrorMsg());
        } else {
            strengthText.setText(null);
            strengthText.setVisibility(View.GONE);
            newPasswordEditor.getmErrorMsgTv().setVisibility(View.VISIBLE);
            newPasswordEditor.setExtraErrorMsg(error.getErrorMsg());
        }
    }

    private void saveCloudLogin(){
        // The app context is refreshed first, and the login flag is set on the context fetched
        // from MainApplication.instance. The token is then read through this activity's appContext
        // field and saved to SharedPrefs. Finally cloud mode is switched on and the flag is also
        // set on appContext.
        MainApplication.refreshAppContext();
        MainApplication.instance.getAppContext().appSetCloudLogin(1);
        SharedPrefs.setCloudAccessToken(appContext.appGetCloudToken());
        MainApplication.setCloudMode(true);
        appContext.appSetCloudLogin(1);
    }

    // Activity life cycle
    @Override
    protected void findView(View contentLayout) {
        oldPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_pwd_old_pwd);
        // The editors come from the activity's findViewById, while their error TextViews come from
        // contentLayout.
        oldPasswordEditor.setErrorMsgView((TextView) contentLayout.findViewById(R.id.tv_modify_cloud_pwd_error_msg_old));

        newPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_pwd_new_pwd);
        newPasswordEditor.setErrorMsgView((TextView) contentLayout.findViewById(R.id.tv_modify_cloud_pwd_error_msg_new));

        confirmPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_pwd_input_new_pwd_again);
        confirmPasswordEditor.setErrorMsgView((TextView) contentLayout.findViewById(R.id.tv_modify_cloud_pwd_error_msg_again));

        confirmButton = (Button) findViewById(R.id.btn_cloud_account_modify_password_confirm);
        strengthText = (TextView) findViewById(R.id.tv_modify_cloud_pwd_strength);
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(eventHandler);

        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_account_modify_password);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventHandler);

        cloudUsername = SharedPrefs.getUserEmail();
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPasswordEditor.disableLongClickSelection();
        newPasswordEditor.disableLongClickSelection();
        confirmPasswordEditor.disableLongClickSelection();

        oldPasswordEditor.setAlwayShow(true);
        oldPasswordEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the old-password field clears its error at once. The format check
                // waits until focus leaves the field.
                oldPasswordEditor.setExtraErrorMsg(null);
            }
        });
        oldPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus is lost, not when it is gained.
                if (hasFocus) {
                    return;
                }
                MFSanityError error = appContext.appCloudSanityCheck("modifyCloudPassword", "oldCloudPassword", oldPasswordEditor.getText().toString());
                if (error.getErrorCode() < 0) {
                    oldPasswordEditor.setExtraErrorMsg(error.getErrorMsg());
                } else {
                    oldPasswordEditor.setExtraErrorMsg(null);
                }
            }
        });

        newPasswordEditor.setAlwayShow(true);
        newPasswordEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The new password is checked on every edit, so the strength text follows the
                // input as it is typed.
                String args = s.toString();
                checkNewPassword(args);
            }
        });
        newPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                // Leaving the field repeats the same check, which also covers a focus change with
                // no edit.
                String args = newPasswordEditor.getText().toString();
                checkNewPassword(args);
            }
        });

        confirmPasswordEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPasswordEditor.setExtraErrorMsg(null);
            }
        });
        confirmPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                // On leaving the confirm field, its text is compared with the new password through
                // CommonUtils.equalsExact. For example, new "abc1" with confirm "abc" sets
                // password_not_match, while equal texts clear the error.
                if (CommonUtils.equalsExact(newPasswordEditor.getText().toString(), confirmPasswordEditor.getText().toString())) {
                    confirmPasswordEditor.setExtraErrorMsg(null);
                } else {
                    confirmPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_not_match));
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: old empty, old format,
                // new empty, new format, confirm empty, confirm format, then equality. For
                // example, a valid old password with an empty new one shows password_new_not_empty
                // and sends nothing.
                if (CommonUtils.isEmptyText(oldPasswordEditor)) {
                    oldPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_old_not_empty));
                    return;
                }

                // All three sanity checks are computed before any of the following early returns.
                // So on every press that gets past the empty-old test, all three run.
                MFSanityError oldPwdError = appContext.appCloudSanityCheck("modifyCloudPassword", "oldCloudPassword", oldPasswordEditor.getText().toString());
                MFSanityError newPwdError = appContext.appCloudSanityCheck("modifyCloudPassword", "newCloudPassword", newPasswordEditor.getText().toString());
                MFSanityError newPwd2Error = appContext.appCloudSanityCheck("modifyCloudPassword", "newCloudPassword2", confirmPasswordEditor.getText().toString());
                if (oldPwdError.getErrorCode() < 0) {
                    oldPasswordEditor.setExtraErrorMsg(oldPwdError.getErrorMsg());
                    return;
                }
                if (CommonUtils.isEmptyText(newPasswordEditor)) {
                    newPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_new_not_empty));
                    return;
                }
                if (newPwdError.getErrorCode() < 0) {
                    newPasswordEditor.setExtraErrorMsg(newPwdError.getErrorMsg());
                    return;
                }
                if (CommonUtils.isEmptyText(confirmPasswordEditor)) {
                    confirmPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_new_again_not_empty));
                    return;
                }
                if (newPwd2Error.getErrorCode() < 0) {
                    confirmPasswordEditor.setExtraErrorMsg(newPwd2Error.getErrorMsg());
                    return;
                }
                // This last comparison uses String.equals, so the repeated password must match
                // character for character.
                if (!newPasswordEditor.getText().toString().equals(confirmPasswordEditor.getText().toString())) {
                    confirmPasswordEditor.setExtraErrorMsg(CommonUtils.getString(R.string.password_not_match));
                    return;
                }

                // Errors are cleared only once all checks pass, just before the request is sent.
                oldPasswordEditor.setExtraErrorMsg(null);
                newPasswordEditor.setExtraErrorMsg(null);
                newPasswordEditor.getmErrorMsgTv().setVisibility(View.GONE);
                confirmPasswordEditor.setExtraErrorMsg(null);

                // A new loading dialog with no message is made for each attempt. It stays open
                // across both the modify and the login request, until the handler dismisses it.
                loadingDialog = AppUtil.createLoadingDialog(activity, null);
                modifyRequestId = appContext.cloudReqModifyPwd(cloudUsername, oldPasswordEditor.getText().toString(), newPasswordEditor.getText().toString());
                loadingDialog.show();
            }
        });
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.cloud_account_manage_modify_password_title);
        showBackButton();
        hideRightButton();
    }
}
