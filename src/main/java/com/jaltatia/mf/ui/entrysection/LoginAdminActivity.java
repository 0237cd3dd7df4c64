/*
 * Runs the router admin login and the checks that follow it, one asynchronous request at a time.
 * Pressing confirm shows a progress dialog and sends the login; each request returns an id, and
 * eventHandler matches incoming events against the stored ids. A successful login saves the MAC
 * and token and posts message 2, which starts the bind-status check; bind success saves the LAN
 * MAC and requests the module spec; module-spec success posts message 5, which redirects through
 * AppUtil. A failure with lparam -1 opens the retry dialog, and other failures go to
 * AppUtil.handleRouterError. The admin login type (0, 1 or 2) decides which fields are shown,
 * focused and required.
 */
package com.jaltatia.mf.ui.entrysection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.ModuleSpecEntity;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.SharedPrefs;

public class LoginAdminActivity extends BaseActivity {
    /**
     * Created on the first confirm press and reused after that; the dialog listeners also dismiss
     * it, so it is null-checked everywhere.
     */
    ProgressDialog progressDialog;
    private TextView forgetPasswordView;
    /**
     * Enabled or disabled by the text watchers according to the minimum lengths; the inline
     * login-error paths enable it again.
     */
    Button confirmButton;
    private ClearEditText passwordEdit;
    private ClearEditText usernameEdit;
    private TextView usernameErrorHint;

    private ConfirmDialog noWifiDialog;
    /**
     * Ids returned by the appContext requests, used to route each event to its own branch; each is
     * overwritten every time its request is sent again.
     */
    private int loginRequestId;
    private int bindStatusRequestId;
    private int moduleSpecRequestId;

    /**
     * Set on back press so that handler messages arriving afterwards are dropped instead of
     * starting more steps.
     */
    private boolean isLeaving;

    /**
     * Built lazily by ErrorDialogTask and reused, with listeners reset each time it is shown.
     */
    BasicDialog errorDialog;

    /**
     * Read from the "extra_router_mac" intent extra in onPreLoad; it is null if the extra is
     * absent, and it is saved only when login succeeds.
     */
    private String routerMac;

    /**
     * Receives every app event on the main thread and dispatches on the event id; the module-spec
     * id is checked first, then login, then bind status, and events with any other id are ignored.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            if (appEvent.id == LoginAdminActivity.this.moduleSpecRequestId) {
                // Success: stores the module spec globally and posts message 5, which finishes the
                // flow in the handler.
                if (appEvent.param0 == 0) {
                    MainApplication.setRouterModuleSpec(LoginAdminActivity.this.appContext.appGetModuleSpec());
                    Message message = new Message();
                    message.what = 5;
                    ModuleSpecEntity aModuleSpecEntity = new ModuleSpecEntity();
                    aModuleSpecEntity.app_version = MainApplication.moduleSpec.mModuleSpecVersion;
                    message.obj = aModuleSpecEntity;
                    LoginAdminActivity.this.handler.sendMessage(message);
                    return;
                }
                // An lparam other than -1 carries a router error code, which is handled by AppUtil
                // once the progress dialog is closed.
                if (appEvent.lparam != -1L) {
                    if (LoginAdminActivity.this.progressDialog != null) {
                        LoginAdminActivity.this.progressDialog.dismiss();
                    }
                    AppUtil.handleRouterError(LoginAdminActivity.this, (int) appEvent.lparam);
                    return;
                }
                // Action 1 retry re-runs checkBindStatus instead of the module-spec request, so a
                // retry goes through the bind check again and then requests the module spec.
                LoginAdminActivity.this.showErrorDialog(1);
                return;
            }
            if (appEvent.id == LoginAdminActivity.this.loginRequestId) {
                LoginAdminActivity.this.handleLoginEvent(appEvent);
                return;
            }
            if (appEvent.id != LoginAdminActivity.this.bindStatusRequestId) {
                return;
            }
            // Bind check succeeded: saves the formatted LAN MAC, then chains to the module-spec
            // request.
            if (appEvent.param0 == 0) {
                SharedPrefs.setRouterMac(AppUtil.formatMacAddress(LoginAdminActivity.this.appContext.appGetLanMac()));
                LoginAdminActivity.this.requestModuleSpec();
                return;
            }
            if (appEvent.lparam != -1L) {
                if (LoginAdminActivity.this.progressDialog != null) {
                    LoginAdminActivity.this.progressDialog.dismiss();
                }
                AppUtil.handleRouterError(LoginAdminActivity.this, (int) appEvent.lparam);
                return;
            }
            LoginAdminActivity.this.showErrorDialog(1);
        }
    };
    /**
     * Drives the steps after login on the main thread: -1 only closes the progress dialog, 2
     * leaves cloud mode and starts the bind check, 5 closes the dialog and hands off to
     * AppUtil.redirectToInitAppOnUnbind, and every other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // After back has been pressed, pending steps are skipped so no new request or redirect
            // starts.
            if (LoginAdminActivity.this.isLeaving) {
                return;
            }
            int what = message.what;
            if (what != -1) {
                if (what == 2) {
                    MainApplication.setCloudMode(false);
                    LoginAdminActivity.this.checkBindStatus();
                    return;
                } else {
                    if (what != 5) {
                        return;
                    }
                    if (LoginAdminActivity.this.progressDialog != null) {
                        LoginAdminActivity.this.progressDialog.dismiss();
                    }
                    AppUtil.redirectToInitAppOnUnbind(LoginAdminActivity.this);
                    return;
                }
            }
            if (LoginAdminActivity.this.progressDialog != null) {
                LoginAdminActivity.this.progressDialog.dismiss();
            }
        }
    };

    /**
     * Called from handler message 2 and from the action-1 retry button; the result arrives in
     * eventHandler under bindStatusRequestId.
     */
    final void checkBindStatus() {
        this.bindStatusRequestId = this.appContext.devReqCheckBindStatus();
    }

    /**
     * Clears the previous session before each attempt. Login type 0 sends only the password; any
     * other type sends the username field as well, which type 1 prefills and locks in onLoadData.
     */
    final void login() {
        MainApplication.clearSession();
        MainApplication.setCloudMode(false);
        this.loginRequestId = this.appContext.getAdminLoginType() == 0 ? this.appContext.devReqAdminLogin(this.passwordEdit.getText().toString()) : this.appContext.devReqAdminLoginWithUserName(this.usernameEdit.getText().toString(), this.passwordEdit.getText().toString());
    }

    private void requestModuleSpec() {
        this.moduleSpecRequestId = this.appContext.devReqGetModuleSpec();
    }

    /**
     * Opens cloud login from the title bar's right button and closes this screen.
     */
    private void gotoLoginCloud() {
        startActivity(new Intent(this, (Class<?>) LoginCloudActivity.class));
        finish();
    }

    private void gotoAdminPassword() {
        startActivity(new Intent(this, (Class<?>) SettingAdminPasswordActivity.class));
        finish();
    }

    /**
     * Used by GoToInitClickListener, which calls finish itself after this returns.
     */
    final void gotoInitAppAndClear() {
        SharedPrefs.clearRouterAccessToken();
        Intent intent = new Intent(this, (Class<?>) InitAppActivity.class);
        intent.putExtra("extra_login_type", 10);
        intent.addFlags(67108864);
        startActivity(intent);
    }

    /**
     * Unlike gotoInitAppAndClear, this keeps the stored access token; it uses setFlags, which
     * replaces any flags already on the fresh intent.
     */
    private void gotoInitApp() {
        Intent intent = new Intent(this, (Class<?>) InitAppActivity.class);
        intent.putExtra("extra_login_type", 10);
        intent.setFlags(67108864);
        startActivity(intent);
    }

    /**
     * Requests focus now and shows the soft keyboard 500 ms later through a post on the view.
     */
    private void focusPasswordInput() {
        this.passwordEdit.setFocusable(true);
        this.passwordEdit.setFocusableInTouchMode(true);
        this.passwordEdit.requestFocus();
        this.passwordEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) LoginAdminActivity.this.passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(LoginAdminActivity.this.passwordEdit, 0);
            }
        }, 500L);
    }

    private void focusUsernameInput() {
        this.usernameEdit.setFocusable(true);
        this.usernameEdit.setFocusableInTouchMode(true);
        this.usernameEdit.requestFocus();
        this.usernameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) LoginAdminActivity.this.usernameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(LoginAdminActivity.this.usernameEdit, 0);
            }
        }, 500L);
    }

    /**
     * Built once and reused. The left button only dismisses it, and the right one dismisses it and
     * opens the system Wi-Fi settings; onResume closes it if Wi-Fi comes back.
     */
    private void showNoWifiDialog() {
        if (this.noWifiDialog == null) {
            this.noWifiDialog = new ConfirmDialog(this);
            this.noWifiDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
            this.noWifiDialog.setContent(R.string.login_no_wifi_network_content);
            this.noWifiDialog.setCancelable(true);
            this.noWifiDialog.getLeftButton().setText(R.string.login_no_network_left_btn);
            this.noWifiDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginAdminActivity.this.noWifiDialog.dismiss();
                }
            });
            this.noWifiDialog.getRightButton().setText(R.string.login_no_network_right_btn);
            this.noWifiDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginAdminActivity.this.noWifiDialog.dismiss();
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    LoginAdminActivity.this.startActivity(intent);
                }
            });
        }
        this.noWifiDialog.show();
    }

    /**
     * Success saves the MAC and token and posts message 2. The inline-error paths (-40401, -40404,
     * -40408) close the progress dialog and re-enable confirm; -40405 leaves for the admin
     * password screen.
     */
    private void handleLoginEvent(MFAppEvent.AppEvent appEvent) {
        int param0 = appEvent.param0;
        int errorHeadRes = R.string.router_admin_login_passwd_err_head;
        if (param0 == 0) {
            MainApplication.setCloudMode(false);
            SharedPrefs.setRouterMac(this.routerMac);
            SharedPrefs.saveAccessToken("com_mercury_preference_router", this.appContext.appGetAdminToken());
            this.handler.sendEmptyMessage(2);
            return;
        }
        // -40401 means further detail comes from appGetAuthCode. Known codes get an inline message
        // or a redirect, and any other code falls through to AppUtil.handleRouterError.
        if (appEvent.lparam == -40401L) {
            // Only -40401, -40404, -40405 and -40408 are handled here; any other auth code closes
            // the progress dialog and falls through to handleRouterError with lparam -40401.
            int appGetAuthCode = this.appContext.appGetAuthCode();
            if (appGetAuthCode == -40401) {
                // The value is placed between the head and end strings, e.g. head + 3 + end when
                // the call returns 3; type 2 uses the head variant that mentions the username.
                int appGetReqGetAuthLeftTime = this.appContext.appGetReqGetAuthLeftTime();
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                this.confirmButton.setEnabled(true);
                if (this.appContext.getAdminLoginType() == 2) {
                    errorHeadRes = R.string.router_admin_login_passwd_with_name_err_head;
                }
                this.passwordEdit.setExtraErrorMsg(getResources().getString(errorHeadRes) + appGetReqGetAuthLeftTime + getResources().getString(R.string.router_admin_login_passwd_err_end));
                return;
            }
            if (appGetAuthCode == -40404 || appGetAuthCode == -40408) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                this.confirmButton.setEnabled(true);
                this.passwordEdit.setExtraErrorMsg(CommonUtils.getErrorText(appGetAuthCode));
                return;
            }
            if (appGetAuthCode == -40405) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                // gotoAdminPassword finishes this activity, so confirm is not re-enabled here.
                gotoAdminPassword();
                return;
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } else {
            // param0 -1 keeps the progress dialog open; the error dialog's left button closes it,
            // and retry sends the login again behind it.
            if (param0 == -1) {
                showErrorDialog(0);
                return;
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
        AppUtil.handleRouterError(this, (int) appEvent.lparam);
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread, otherwise it posts it
     * there.
     */
    private void showErrorDialog(int action) {
        runOnUiThread(new ErrorDialogTask(this, action));
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        this.forgetPasswordView = (TextView) findViewById(R.id.router_admin_forget_passwd_tv);
        TextView passwordErrorHint = (TextView) findViewById(R.id.router_admin_passwd_error_hint);
        this.confirmButton = (Button) findViewById(R.id.router_admin_confirm);
        // The ClearEditText fields show setExtraErrorMsg text in these hint views; the watchers
        // clear that text on every edit.
        this.passwordEdit = (ClearEditText) findViewById(R.id.router_admin_passwd_edt);
        this.passwordEdit.setErrorMsgView((TextView) findViewById(R.id.router_admin_passwd_error_hint));
        this.usernameEdit = (ClearEditText) findViewById(R.id.router_admin_username_edt);
        this.usernameErrorHint = (TextView) findViewById(R.id.router_admin_username_error_hint);
        this.usernameEdit.setErrorMsgView((TextView) findViewById(R.id.router_admin_username_error_hint));
    }

    /**
     * Does not call super, so the activity is not finished here; isLeaving is set first so pending
     * handler steps stop.
     */
    @Override
    public void onBackPressed() {
        this.isLeaving = true;
        gotoInitApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onPreLoad so no events reach a destroyed activity.
        this.appContext.unregisterEventListener(this.eventHandler);
        ConfirmDialog confirmDialog = this.noWifiDialog;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            this.noWifiDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the no-Wi-Fi dialog only when Wi-Fi is now connected and the dialog is showing,
        // for example after the user returns from Wi-Fi settings.
        if (AppUtil.isWifiConnected(this)) {
            ConfirmDialog confirmDialog = this.noWifiDialog;
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                return;
            }
            this.noWifiDialog.dismiss();
        }
    }

    @Override
    protected void onInitFinished() {
        // Types 0 and 1 need only a password, since type 1's username is prefilled and disabled;
        // other types start at the username.
        if (this.appContext.getAdminLoginType() == 0 || this.appContext.getAdminLoginType() == 1) {
            focusPasswordInput();
        } else {
            focusUsernameInput();
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_login_router_account);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // Registered before any request can be sent, so no response event is missed; onDestroy
        // unregisters it.
        this.appContext.registerEventListener(this.eventHandler);
        this.isLeaving = false;
        this.routerMac = getIntent().getStringExtra("extra_router_mac");
    }

    @Override
    public void onPostLoad() {
        this.forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "forgot password" link calls showForgotPasswordTip, whose behaviour is
                // defined in the base class.
                LoginAdminActivity.this.showForgotPasswordTip();
            }
        });
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAdminActivity.this.gotoLoginCloud();
            }
        });
        // Without Wi-Fi, only the no-Wi-Fi dialog is shown and no request is sent. Otherwise the
        // non-cancelable progress dialog is shown before login, and event handling closes it
        // later.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isWifiConnected(LoginAdminActivity.this)) {
                    LoginAdminActivity.this.showNoWifiDialog();
                    return;
                }
                if (LoginAdminActivity.this.progressDialog == null) {
                    LoginAdminActivity.this.progressDialog = ProgressDialog.create(LoginAdminActivity.this);
                    LoginAdminActivity.this.progressDialog.setCancelable(false);
                }
                LoginAdminActivity.this.progressDialog.show();
                LoginAdminActivity.this.login();
            }
        });
        this.usernameEdit.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LoginAdminActivity.this.usernameEdit.setExtraErrorMsg(null);
                // Always checks both minimum lengths, whatever the login type.
                if (LoginAdminActivity.this.usernameEdit.getText().length() >= LoginAdminActivity.this.getResources().getInteger(R.integer.admin_username_min_len) && LoginAdminActivity.this.passwordEdit.getText().length() >= LoginAdminActivity.this.getResources().getInteger(R.integer.admin_password_min_len)) {
                    LoginAdminActivity.this.confirmButton.setEnabled(true);
                } else {
                    LoginAdminActivity.this.confirmButton.setEnabled(false);
                }
            }
        });
        this.passwordEdit.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LoginAdminActivity.this.passwordEdit.setExtraErrorMsg(null);
                // Type 2 needs both fields long enough; other types need only the password length.
                if (LoginAdminActivity.this.appContext.getAdminLoginType() == 2) {
                    if (LoginAdminActivity.this.usernameEdit.getText().length() >= LoginAdminActivity.this.getResources().getInteger(R.integer.admin_username_min_len) && LoginAdminActivity.this.passwordEdit.getText().length() >= LoginAdminActivity.this.getResources().getInteger(R.integer.admin_password_min_len)) {
                        LoginAdminActivity.this.confirmButton.setEnabled(true);
                        return;
                    } else {
                        LoginAdminActivity.this.confirmButton.setEnabled(false);
                        return;
                    }
                }
                if (LoginAdminActivity.this.passwordEdit.getText().length() >= LoginAdminActivity.this.getResources().getInteger(R.integer.admin_password_min_len)) {
                    LoginAdminActivity.this.confirmButton.setEnabled(true);
                } else {
                    LoginAdminActivity.this.confirmButton.setEnabled(false);
                }
            }
        });
        // The title bar's left button behaves like the system back button.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAdminActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onLoadData() {
        getRightButton().setText(R.string.login_and_register);
        getRightButton().setVisibility(View.VISIBLE);
        // Type 0 hides the username field, type 1 shows the stored admin username locked, and type
        // 2 leaves it editable; any other type keeps the layout's defaults.
        if (this.appContext.getAdminLoginType() == 0) {
            setSubTitle(R.string.router_admin_login_password_title);
            this.usernameEdit.setVisibility(View.GONE);
            this.usernameErrorHint.setVisibility(View.GONE);
        } else if (this.appContext.getAdminLoginType() == 1) {
            setSubTitle(R.string.router_admin_login_password_title);
            this.usernameEdit.setVisibility(View.VISIBLE);
            this.usernameErrorHint.setVisibility(View.VISIBLE);
            this.usernameEdit.setText(this.appContext.getAdminUserName());
            this.usernameEdit.setEnabled(false);
        } else if (this.appContext.getAdminLoginType() == 2) {
            setSubTitle(R.string.router_admin_login_username_password_title);
            this.usernameEdit.setVisibility(View.VISIBLE);
            this.usernameErrorHint.setVisibility(View.VISIBLE);
            this.usernameEdit.setEnabled(true);
        }
        showBackButton();
    }
}
