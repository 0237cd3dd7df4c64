/*
 * Validates the two fields, sends a cloud login request and keeps its id, then waits for the reply
 * as an app event on the main thread. The event handler is registered in onPreLoad, before a
 * request can be sent, and unregistered in onDestroy. Only an event whose id equals the stored
 * request id is acted on. A param0 of 0 is a successful login; any other value goes to the shared
 * handleAppEvent.
 */
package com.jaltatia.mf.ui.entrysection;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.InstallationId;
import com.jaltatia.mf.util.SharedPrefs;

/**
 * Cloud account login (e-mail or phone number and password). Success keeps the cloud token and
 * the account in SharedPrefs, turns on cloud mode and opens the cloud device list; register and
 * "forgot password" go to RegisterOrResetCloudAccountActivity.
 */
public class LoginCloudActivity extends BaseTitleActivity {

    private ClearEditText accountEdit;
    private ClearEditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;
    /**
     * Id returned by cloudReqLogin. Each tap replaces it, so only the reply to the latest request
     * passes the check in the handler.
     */
    private int loginRequestId;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // The listener also hears events of other requests, which are ignored here.
            if (event.id != loginRequestId) {
                return;
            }
            // Dismissed for both outcomes, before the branch.
            loadingDialog.dismiss();
            if (event.param0 == 0) {
                // The token is read back from appContext only after success. The stored account is
                // the text in the field, not a value taken from the reply.
                SharedPrefs.setCloudAccessToken(appContext.appGetCloudToken());
                SharedPrefs.setUserEmail(accountEdit.getText().toString());
                MainApplication.setCloudMode(true);
                appContext.appSetCloudLogin(1);
                // LT8: InitAppActivity opens the cloud device list and this screen is dropped.
                AppUtil.redirectToInitAppOnRelogin(LoginCloudActivity.this);
            } else {
                handleAppEvent(event);
            }
        }
    };

    /**
     * reset goes out as the "isResetCloudPassword" extra, which the next screen reads to pick its
     * title and flow; false means register.
     */
    private void openRegisterOrReset(boolean reset) {
        Intent intent = new Intent(this, RegisterOrResetCloudAccountActivity.class);
        intent.putExtra("isResetCloudPassword", reset);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Same as the local device list: leaving the login leaves the app.
        AppUtil.redirectToInitAppOnLaunch(this);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_login_cloud_account);
    }

    @Override
    protected void findView(View view) {
        accountEdit = (ClearEditText) findViewById(R.id.et_login_cloud_account);
        accountEdit.setErrorMsgView((TextView) findViewById(R.id.tv_login_cloud_error_msg_account));
        passwordEdit = (ClearEditText) findViewById(R.id.et_login_cloud_password);
        passwordEdit.setErrorMsgView((TextView) findViewById(R.id.tv_login_cloud_error_msg_pwd));
        loginButton = (Button) findViewById(R.id.btn_login_cloud_login);
        registerText = (TextView) findViewById(R.id.tv_login_cloud_register);
        forgetPasswordText = (TextView) findViewById(R.id.tv_login_cloud_forget_password);
    }

    @Override
    protected void onPreLoad() {
        // Registered before any tap can send a request, so no reply is missed.
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.login);
        showBackButton();
        hideRightButton();
        // The last account (kept at login or registration) is offered again.
        accountEdit.setText(SharedPrefs.getUserEmail());
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until both fields pass; the failing one shows why.
                if (!AppUtil.checkUsername(accountEdit, true) || !AppUtil.checkPassword(passwordEdit, true)) {
                    return;
                }
                // A new dialog is made on each tap that passes both checks. The request id is
                // stored before the dialog shows, so the handler can match the reply.
                loadingDialog = AppUtil.createLoadingDialog(LoginCloudActivity.this, null);
                loginRequestId = appContext.cloudReqLogin(accountEdit.getText().toString(),
                        passwordEdit.getText().toString(), MFAppConstants.APP_TYPE, InstallationId.getInstallationId());
                loadingDialog.show();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegisterOrReset(false);
            }
        });
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegisterOrReset(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onPreLoad; after this, replies no longer reach this
        // screen's handler.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }
}
