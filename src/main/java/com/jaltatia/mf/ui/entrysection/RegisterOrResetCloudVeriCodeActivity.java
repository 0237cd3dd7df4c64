/*
 * Second step of cloud account registration or password reset: it asks the cloud service to send a
 * verification code to the account passed in, and checks the code the user types before opening
 * the password screen. A code is requested as soon as setup finishes, and the get-code button then
 * waits out a countdown before it can be used again. Each request returns an id, and
 * appEventHandler matches every incoming event against the two stored ids to decide how to react.
 * The countdown passes between countdownTask on a background executor and countdownHandler on the
 * main thread, which share remainingWaitTime.
 */
package com.jaltatia.mf.ui.entrysection;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;
import com.jaltatia.mf.ui.base.BaseProgressActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.InstallationId;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;

public class RegisterOrResetCloudVeriCodeActivity extends BaseProgressActivity {
    /**
     * Widgets
     */
    private ClearEditText veriCodeEditText;
    private TextView warningText;
    private Button getVeriCodeButton;
    private Button nextStepButton;
    private LinearLayout accountPasswordLayout;
    /**
     * Request
     */
    private int getVeriCodeRequestId;
    private int validateRequestId;
    /**
     * Data Value
     */
    private String cloudAccount;
    private int accountType = 0; // 0: 邮箱 1：手机
    /**
     * Seconds the get-code button stays disabled after a code is sent; copied into
     * remainingWaitTime, which the countdown lowers by one each second.
     */
    private int veriCodeWaitTime = 60;
    private int remainingWaitTime = 0;
    /**
     * Selects the request mode, 1 for reset and 0 for registration, in both the get-code and
     * validate calls, and is passed on to the password screen.
     */
    private boolean isResetPassword;
    private int entryType;
    private int bindDeviceFlag;

    public void jumpAction(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void findView(View rootView) {
        veriCodeEditText = (ClearEditText) findViewById(R.id.et_register_cloud_vericode);
        // The error view and warningText are the same TextView, so hideWarning also hides messages
        // the field shows.
        veriCodeEditText.setErrorMsgView((TextView) findViewById(R.id.tv_register_cloud_account_warning));
        warningText = (TextView) findViewById(R.id.tv_register_cloud_account_warning);
        getVeriCodeButton = (Button) findViewById(R.id.btn_register_cloud_get_vericdoe);
        nextStepButton = (Button) findViewById(R.id.btn_register_cloud_veri_code_next_step);
        accountPasswordLayout = (LinearLayout) findViewById(R.id.layout_register_cloud_account_password);
        // Stays disabled until afterTextChanged finds text in the field.
        nextStepButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // Simulates a tap so a code is requested as soon as the screen is ready, with the button
        // disabled and the loading dialog shown.
        getVeriCodeButton.performClick();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_register_veri_code_account);
    }

    @Override
    protected void onPreLoad() {
        entryType = getIntent().getIntExtra(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE, 0);
        bindDeviceFlag = getIntent().getIntExtra(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING, 0);
        cloudAccount = getIntent().getStringExtra("register_cloud_account");
        isResetPassword = getIntent().getBooleanExtra("isResetCloudPassword", false);
        // Registers the handler that receives both request replies; onDestroy removes it.
        appContext.registerEventListener(appEventHandler);
    }

    @Override
    protected void onPostLoad() {
        veriCodeEditText.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppUtil.setUnderlineFocused(accountPasswordLayout, hasFocus);
                // On leaving the field the code is checked with true as the last argument, the
                // same as the next-step check; while typing, afterTextChanged passes false.
                if (!hasFocus) {
                    AppUtil.checkVerifyCode(accountPasswordLayout, veriCodeEditText, true);
                }
            }
        });
        veriCodeEditText.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppUtil.checkVerifyCode(accountPasswordLayout, veriCodeEditText, false);
                updateNextButtonState();
            }
        });
        getVeriCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot send duplicate requests; it is enabled
                // again only by a failed reply or by the end of the countdown.
                AppUtil.setViewEnabledOnUi(RegisterOrResetCloudVeriCodeActivity.this, getVeriCodeButton, false);
                // A phone number gives type 1 and an email address type 0; an account matching
                // neither keeps the previous value, 0 at first, so it is sent as type 0.
                if (CommonUtils.isPhoneNumber(cloudAccount)) {
                    accountType = 1;
                } else if (CommonUtils.isValidEmailAddress(cloudAccount)) {
                    accountType = 0;
                }
                getVeriCodeRequestId = appContext.cloudReqGetVeriCode(isResetPassword ? 1 : 0, cloudAccount, accountType + "", InstallationId.getInstallationId());
                loadingDialog = AppUtil.createLoadingDialog(RegisterOrResetCloudVeriCodeActivity.this, null);
                loadingDialog.show();
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWarning();
                // Returns early when the check fails, so no dialog is shown and no request is
                // sent.
                if (!AppUtil.checkVerifyCode(accountPasswordLayout, veriCodeEditText, true)) {
                    return;
                }
                loadingDialog = AppUtil.createLoadingDialog(RegisterOrResetCloudVeriCodeActivity.this, null);
                validateRequestId = appContext.cloudReqValidateVeriCode(isResetPassword ? 1 : 0, cloudAccount, veriCodeEditText.getText().toString());
                loadingDialog.show();
            }
        });
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        showBackButton();
        setSubTitle(R.string.register_cloud_vericode_title);
    }

    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Events with other ids are ignored; each reply closes the loading dialog opened by
            // its request.
            if (event.id == getVeriCodeRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    setThirdTitle(accountType == 0 ? CommonUtils.getStringSafe(R.string.register_cloud_vericode_third_title_mail, cloudAccount) : CommonUtils.getStringSafe(R.string.register_cloud_vericode_third_title_phone, cloudAccount));
                    AppUtil.setViewEnabledOnUi(RegisterOrResetCloudVeriCodeActivity.this, getVeriCodeButton, false);
                    // Starting from 60, the first tick shows 59 and the button is enabled again on
                    // the sixtieth tick, about a minute later.
                    remainingWaitTime = veriCodeWaitTime;
                    LazyCachedExecutorHolder.getExecutor().execute(countdownTask);
                } else if (event.param0 == -10) {
                    getVeriCodeButton.setEnabled(true);
                    AppUtil.handleCloudError(RegisterOrResetCloudVeriCodeActivity.this, event.lparam);
                    setThirdTitle(CommonUtils.getErrorMessage(event.lparam));
                } else {
                    getVeriCodeButton.setEnabled(true);
                    handleAppEvent(event);
                }
            } else if (event.id == validateRequestId) {
                loadingDialog.dismiss();
                // On success the entered code and every entry extra are forwarded to the password
                // screen; this activity is not finished, so it stays on the back stack.
                if (event.param0 == 0) {
                    Intent intent = new Intent(RegisterOrResetCloudVeriCodeActivity.this, RegisterOrResetCloudPasswordActivity.class);
                    intent.putExtra("cloudUserName", cloudAccount);
                    intent.putExtra("veriCode", veriCodeEditText.getText().toString());
                    intent.putExtra("accountType", accountType);
                    intent.putExtra(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE, entryType);
                    intent.putExtra(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING, bindDeviceFlag);
                    intent.putExtra("isResetCloudPassword", isResetPassword);
                    startActivity(intent);
                } else if (event.param0 == -10) {
                    AppUtil.handleCloudError(RegisterOrResetCloudVeriCodeActivity.this, event.lparam);
                    // Here the error text appears under the code field rather than in the title.
                    AppUtil.showErrorText(veriCodeEditText.getmErrorMsgTv(), accountPasswordLayout, CommonUtils.getErrorMessage(event.lparam));
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    private void updateNextButtonState() {
        // Only the presence of text is tested here; the code itself is checked by checkVerifyCode
        // on next step.
        nextStepButton.setEnabled(!CommonUtils.isEmptyText(veriCodeEditText));
    }

    /**
     * Runs on the shared executor: sleeps one second, decrements the counter and posts to
     * countdownHandler, which schedules the next run while time remains, so only one run is
     * pending at a time. If the sleep is interrupted, no message is posted and the chain stops.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                remainingWaitTime--;
                countdownHandler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Built without a Looper, so it uses the looper of the thread that creates the activity, the
     * main thread, which lets it update the button.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // At 3, for example, the label shows 3 and another tick is scheduled; once the counter
            // reaches 0 the button is enabled and its normal label restored.
            if (remainingWaitTime > 0) {
                getVeriCodeButton.setText(String.format(CommonUtils.getString(R.string.vericode_wait_for_time), remainingWaitTime));
                LazyCachedExecutorHolder.getExecutor().execute(countdownTask);
            } else {
                getVeriCodeButton.setEnabled(true);
                getVeriCodeButton.setText(R.string.vericode_get_name);
            }
            return false;
        }
    });

    private void hideWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the text's space in the layout, so the views below do not shift.
                warningText.setVisibility(View.INVISIBLE);
            }
        });
    }
}
