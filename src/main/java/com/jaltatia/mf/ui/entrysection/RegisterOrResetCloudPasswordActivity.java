/*
 * Lets the user type a new cloud password twice, checks it against the app's cloud rules as they
 * type, and sends either a register or a reset request using the user name and verification code
 * passed in the start intent. Each server request returns an id that is stored in a field, and the
 * event handler matches each reply to its step by that id. When the intent did not mark the screen
 * as opened from the login path, a successful register or reset moves on to binding this device,
 * and a bind-status reply can poll again through the handler message queue. The event listener is
 * registered in onPreLoad and removed in onDestroy, so replies are only handled while the activity
 * exists.
 */
package com.jaltatia.mf.ui.entrysection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;
import com.jaltatia.mf.ui.base.BaseProgressActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

/**
 * 重设云账号密码或注册新账号
 */
public class RegisterOrResetCloudPasswordActivity extends BaseProgressActivity {
    private ClearEditText etPassword, etPasswordAgain;
    private Button btnNextStep;
    private TextView tvPasswordStrength;
    /**
     * User name and verification code come from the intent and are sent unchanged with the
     * request; password holds the text captured when the next-step button is pressed.
     */
    private String cloudUserName, verifyCode, password;
    private Bundle intentExtras;
    /**
     * Chooses the rule set passed to the sanity check, the request type (1 for reset, 0 for
     * register) and the wording of the success messages.
     */
    private boolean isResetPassword;
    private int registerResetRequestId, bindRequestId, bindStatusRequestId;//重设密码请求号、绑定设备请求号和绑定状态查询请求号
    private int flowMode, sourceType; //流程状态
    /**
     * Counts bind-status replies with status 1 or 2, so polling stops after 60 of them; it is set
     * back to 0 on each new bind request and after success or timeout.
     */
    private int pollCount = 0;

    //向服务器查询绑定状态
    private void requestBindStatus() {
        // The progress dialog stays up until a reply leads to a redirect or to the result dialog.
        showProgressDialog();
        bindStatusRequestId = appContext.devReqCheckBindStatus();
    }

    //向服务器请求绑定设备
    private void requestBind() {
        showProgressDialog();
        // Sends the password field's current text, not the stored password field, so a retry from
        // the dialog uses whatever the field holds at that moment.
        bindRequestId = appContext.devReqBind(cloudUserName, etPassword.getText().toString());
        pollCount = 0;
    }

    private void showBindResultDialog() {
        // Runs on the UI thread so it can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                final ConfirmDialog dialog = new ConfirmDialog(RegisterOrResetCloudPasswordActivity.this);
                dialog.setTitleText(isResetPassword ? R.string.reset_password_success : R.string.bind_cloud_auto_bind_register_success);
                dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                dialog.setContent(R.string.bind_cloud_auto_bind_fail);
                dialog.getLeftButton().setText(R.string.dialog_hop);
                dialog.getRightButton().setText(R.string.dialog_try_again);
                dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The right button ("try again") sends message 0, which runs requestBind
                        // again; any other click only leads to a redirect when sourceType is 1,
                        // and otherwise just closes the dialog and leaves the user on this screen.
                        if (v.getId() == dialog.getRightButton().getId()) {
                            handler.sendEmptyMessage(0);
                        } else {
                            if (sourceType == 1) {
                                if (flowMode == 1) {
                                    AppUtil.redirectToInitAppOnReset(RegisterOrResetCloudPasswordActivity.this);
                                } else {
                                    AppUtil.redirectToInitAppOnUnbind(RegisterOrResetCloudPasswordActivity.this);
                                }
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Message 0 starts a bind request and message 1 asks for the bind status again, so retries and
     * polling go through the message queue rather than being called directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestBind();
                    break;
                case 1:
                    requestBindStatus();
                    break;
                default:
                    break;
            }
            // Returning false lets the message also reach Handler.handleMessage, which does
            // nothing here because Handler is not subclassed.
            return false;
        }
    });

    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // A reply counts only if its id matches the last request of that kind, so replies to
            // older requests are ignored.
            if (event.id == registerResetRequestId) {
                if (event.param0 == 0) {
                    SharedPrefs.setUserEmail(cloudUserName);
                    ToastUtils.showToast(isResetPassword ? R.string.reset_password_success : R.string.cloud_account_manage_register_did_success);
                    // sourceType 0 means the screen was opened from the login path: after success
                    // it goes to the post-login start and skips binding. Any other value goes on
                    // to bind, and the progress dialog stays up.
                    if (sourceType == 0) {
                        dismissProgressDialog();
                        AppUtil.redirectToInitAppOnCloudLogin(RegisterOrResetCloudPasswordActivity.this);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    dismissProgressDialog();
                    // The server error, taken from event.lparam, appears under the confirm field.
                    etPasswordAgain.setExtraErrorMsg(CommonUtils.getErrorMessage(event.lparam));
                }

            } else if (event.id == bindRequestId) {
                //绑定设备请求回复

                if (event.param0 == 0) {
                    dismissProgressDialog();
                    if (flowMode == 1) {
                        AppUtil.redirectToInitAppOnReset(RegisterOrResetCloudPasswordActivity.this);
                    } else {
                        AppUtil.redirectToInitAppOnUnbind(RegisterOrResetCloudPasswordActivity.this);
                    }
                    return;
                } else {
                    showBindResultDialog();
                }
            } else if (event.id == bindStatusRequestId) {
                if (event.param0 == 0) {
                    // A zero param0 only means the status query worked; the bind state is then
                    // read from appContext.
                    switch (appContext.appGetBindStatus()) {
                        case 4:
                            pollCount = 0;
                            dismissProgressDialog();
                            if (flowMode == 1) {
                                AppUtil.redirectToInitAppOnReset(RegisterOrResetCloudPasswordActivity.this);
                            } else {
                                AppUtil.redirectToInitAppOnUnbind(RegisterOrResetCloudPasswordActivity.this);
                            }
                            break;
                        // Cases fall through on purpose. Statuses 1 and 2 add one to the count and
                        // poll again; status 3 polls again without counting. After the 60th
                        // counted reply, for example status 2 sixty times, the check fails, the
                        // count resets and the code falls into the failure dialog.
                        case 1:
                        case 2:
                            pollCount++;
                            // 状态3继续轮询但不计数
                        case 3:
                            if (pollCount < 60) {
                                handler.sendEmptyMessage(1);
                                break;
                            }
                            pollCount = 0;
                        // Statuses 0 and 5 show the failure dialog straight away; any status not
                        // listed gets no response.
                        case 0:
                        case 5:
                            showBindResultDialog();
                            break;
                        default:
                            break;
                    }
                } else {
                    showBindResultDialog();
                }
            }
        }
    };

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_register_cloud_password);
    }

    @Override
    protected void findView(View contentView) {
        tvPasswordStrength = (TextView) findViewById(R.id.tv_register_cloud_pwd_strength);
        etPassword = (ClearEditText) findViewById(R.id.et_register_cloud_password);
        etPassword.setErrorMsgView((TextView) findViewById(R.id.tv_register_cloud_error_msg_password));
        etPasswordAgain = (ClearEditText) findViewById(R.id.et_register_cloud_password_again);
        etPasswordAgain.setErrorMsgView((TextView) findViewById(R.id.tv_register_cloud_error_msg_password_again));
        btnNextStep = (Button) findViewById(R.id.btn_register_cloud_password_next_step);
    }

    @Override
    protected void onDestroy() {
        // Removed here so events are no longer sent to an activity that has been destroyed.
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    /**
     * Closes the screen without sending any request.
     */
    public void jumpAction(View view) {
        finish();
    }

    @Override
    protected void onPreLoad() {
        intentExtras = getIntent().getExtras();
        // With no extras, fixed defaults are used: register mode, sourceType 0, flowMode 0, and a
        // built-in user name and verification code.
        if (intentExtras == null) {
            isResetPassword = false;
            sourceType = 0;
            cloudUserName = "TestUserName";
            verifyCode = "111111";
            flowMode = 0;
        } else {
            sourceType = intentExtras.getInt(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE);
            flowMode = intentExtras.getInt(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING);
            cloudUserName = intentExtras.getString("cloudUserName");
            verifyCode = intentExtras.getString("veriCode");
            isResetPassword = intentExtras.getBoolean("isResetCloudPassword");
        }
        appContext.registerEventListener(appEventHandler);
    }

    @Override
    protected void onPostLoad() {
        etPassword.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A space stops checking at once: the strength text is hidden and a no-spaces
                // error shown. This path returns before the next-step button's enabled state is
                // updated.
                if (editable.toString().contains(" ")) {
                    tvPasswordStrength.setVisibility(View.GONE);
                    etPassword.setExtraErrorMsg(getString(R.string.register_cloud_register_password_not_space));
                    return;
                }

                MFSanityError result = appContext.appCloudSanityCheck(isResetPassword ? "resetCloudPassword" : "register", "cloudPassword", editable.toString());
                // A negative error code means the password breaks a rule and the message is an
                // error. Zero or more means it is valid, and the same message is shown as the
                // strength text.
                if (result.getErrorCode() < 0) {
                    tvPasswordStrength.setText(null);
                    tvPasswordStrength.setVisibility(View.GONE);
                    etPassword.getmErrorMsgTv().setVisibility(View.VISIBLE);
                    etPassword.setExtraErrorMsg(result.getErrorMsg());
                } else {
                    tvPasswordStrength.setText(result.getErrorMsg());
                    tvPasswordStrength.setVisibility(View.VISIBLE);
                    etPassword.setExtraErrorMsg(null);
                    etPassword.getmErrorMsgTv().setVisibility(View.GONE);
                }
                // The button is enabled only when the password is valid and both fields match
                // exactly.
                btnNextStep.setEnabled(result.getErrorCode() >= 0 && CommonUtils.equalsExact(etPasswordAgain.getText().toString(), etPassword.getText().toString()));
            }
        });
        etPassword.disableLongClickSelection();
        etPasswordAgain.disableLongClickSelection();
        etPassword.setFocusChanger(new ClearEditText.FocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the password again whenever focus changes, in either direction, so the
                // error or strength text matches what is in the field.
                String password = etPassword.getText().toString();
                MFSanityError result = appContext.appCloudSanityCheck(isResetPassword ? "resetCloudPassword" : "register", "cloudPassword", password);
                if (result.getErrorCode() < 0) {
                    tvPasswordStrength.setVisibility(View.GONE);
                    etPassword.getmErrorMsgTv().setVisibility(View.VISIBLE);
                    etPassword.setExtraErrorMsg(result.getErrorMsg());
                } else {
                    etPassword.setExtraErrorMsg(null);
                    etPassword.getmErrorMsgTv().setVisibility(View.GONE);
                    tvPasswordStrength.setVisibility(View.VISIBLE);
                    tvPasswordStrength.setText(result.getErrorMsg());
                }
            }
        });
        etPasswordAgain.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etPasswordAgain.setExtraErrorMsg(null);
                // The check runs on the confirm text; since the button also needs the two fields
                // to be equal, this works the same as checking the password itself.
                MFSanityError result = appContext.appCloudSanityCheck(isResetPassword ? "resetCloudPassword" : "register", "cloudPassword", editable.toString());
                btnNextStep.setEnabled(result.getErrorCode() >= 0 && CommonUtils.equalsExact(etPasswordAgain.getText().toString(), etPassword.getText().toString()));
            }
        });
        etPasswordAgain.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mismatch message appears only when the confirm field loses focus, so it does
                // not flash while the user is still typing.
                if (!hasFocus) {
                    etPasswordAgain.setExtraErrorMsg(null);
                    if (!CommonUtils.equalsExact(etPasswordAgain.getText().toString(), etPassword.getText().toString())) {
                        etPasswordAgain.setExtraErrorMsg(CommonUtils.getString(R.string.password_not_match));
                    }
                }
            }
        });

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, because the enabled state can be out of date, for
                // example after the early return when a space is typed.
                if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
                    //云密码与确认密码不同
                    etPasswordAgain.setExtraErrorMsg(CommonUtils.getString(R.string.password_not_match));
                } else {
                    password = etPassword.getText().toString();
                    // The returned id is kept so that only the reply to this request takes the
                    // register/reset branch of the event handler.
                    registerResetRequestId = appContext.cloudReqRegisterReset(isResetPassword ? 1 : 0, cloudUserName, password, verifyCode);
                    showProgressDialog();
                }
            }
        });

        // The title bar's left button uses the base class back behaviour.
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        // This subtitle is set in both register and reset modes.
        setSubTitle(R.string.cloud_account_reset_password_title);
        showBackButton();
        etPassword.disableLongClickSelection();
        etPasswordAgain.disableLongClickSelection();
    }
}
