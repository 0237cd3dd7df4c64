/*
 * Collects the administrator password during initial setup, plus a username when the admin login
 * type is 2, validates them and asks the device to set them and log in. Text watchers and focus
 * listeners run the same sanity check that submit uses. Errors stay hidden while typing and appear
 * when a field loses focus, and the confirm field stays locked until the password passes.
 * submitPassword stores the request id, and appEventHandler matches the result by it. On success
 * it saves the admin token and posts message 1 to handler, which opens the WAN mode page and
 * closes this one.
 */
package com.jaltatia.mf.ui.initsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.PasswordEditText;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

/**
 * SetAdminPassowrd Class. 初始化流程的管理员密码设置界面
 */
public class SettingAdminPasswordActivity extends BaseTitleActivity implements View.OnClickListener {

    /**用户名*/
    private PasswordEditText usernameEdit;

    /**密码*/
    private PasswordEditText passwordEdit;
    /**确认密码*/
    private PasswordEditText confirmPasswordEdit;
    /** 确认按钮 */
    private Button confirmButton;
    private ConfirmDialog progressDialog;
    private LinearLayout usernameLayout;
    /**
     * Same object as this; used as the context for the loading dialog.
     */
    private Activity activity = this;
    /**
     * Filled by submitPassword from the input fields just before the request is sent.
     */
    private String password;
    private String username;

    /**
     * async request id. <br>
     * Identity field for asynchronous request interface
     */
    private int requestId;

    /**maximum character size*/
    private int maxPasswordLength;

    /**
     * Runs navigation on the main looper: message 1, posted by appEventHandler after a successful
     * login, opens the WAN mode page, and other message codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 1){
                openWanModePage();
            }
        }
    };

    public void openWanModePage(){
        Intent intent = new Intent(SettingAdminPasswordActivity.this, SettingWanModeActivity.class);
       	startActivity(intent);
        // Finishing here removes this page, so back from the WAN mode page does not return to
        // password entry.
        finish();
    }

    /**
     * AppEvent handler. Handle request's result when {@link MFAppEvent} is
     * notified.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent e) {
            // Only the result of the last request sent by submitPassword is handled; events with
            // any other id pass through untouched.
            if (e.id == requestId) {
                // The dialog is dismissed for both outcomes before the result is acted on.
                loadingDialog.dismiss();
                if (e.param0 == 0) {
                    MainApplication.setNeedLogin(false);
                    Logger.logInfo("adminToken updated");
                    // The admin token that appContext holds after the login is saved to the shared
                    // preferences under the given name, and the need-login flag is cleared just
                    // above.
                    SharedPrefs.saveAccessToken("com_mercury_preference_router",appContext.appGetAdminToken());
                    // Navigation is posted through handler rather than called here, so it runs
                    // after this event callback returns.
                    handler.sendEmptyMessage(1);
                } else {
                    // Failures go to the base class handler, and the page stays open so the user
                    // can edit and submit again.
                    handleAppEvent(e);
                }
            }
        }
    };

    /**
     * Display progress dialog and start change password request when confirm
     * button is clicked.
     */
    private void submitPassword() {
        // maxNum minus the non-negative sanity code is sent with the request; for example, a code
        // of 3 gives 2 and a code of 5 gives 0.
        int maxNum = 5;

        // The username is checked only when the login type is not 0, and a negative code stops the
        // submit with a toast.
        if(appContext.getAdminLoginType() != 0){
            username = usernameEdit.getText().toString();
            MFSanityError error = appContext.appDevSanityCheck("set_password", "null",
                    "username", username);
            if( error.getErrorCode() < 0){
                ToastUtils.showRedDotToast( error.getErrorMsg() );
                return;
            }
        }
        password = passwordEdit.getText().toString();
        // This password check result is the one used for the request below; the username result
        // was scoped to the block above.
        MFSanityError error = appContext.appDevSanityCheck("set_password", "null",
                "password", password);
        if( error.getErrorCode() < 0){
            ToastUtils.showRedDotToast( error.getErrorMsg() );
            return;
        }
        // Rechecks strength with messages shown, then that the confirm field is non-empty (which
        // also updates the button), then that the two fields match. The && chain stops at the
        // first failure, and the toast shows whatever text the confirm field's error view holds at
        // that moment.
        if(!(checkPasswordStrength(passwordEdit.getText().toString(), true) && updateConfirmButton(confirmPasswordEdit.getText()) && checkPasswordMatch())){
            ToastUtils.showRedDotToast( confirmPasswordEdit.getmPasswordEdit().getmErrorMsgTv().getText().toString() );
            return;
        }

        loadingDialog = AppUtil.createLoadingDialog(activity, null);

        // Type 0 sets only a password, and any other type also sends the username. The returned id
        // is kept so appEventHandler can match the result.
        if (appContext.getAdminLoginType() == 0) {
            requestId = appContext.devReqSetAdminPwdAndLogin(password, maxNum - error.getErrorCode());
        } else {
            requestId = appContext.devReqSetAdminUserNamePwdAndLogin(username, password, maxNum - error.getErrorCode());
        }
        loadingDialog.show();
    }

    /**
     * Go back to the login page, and clear the activity stack above it.
     */
    private void backToLoginPage(){
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 10);
        // CLEAR_TOP brings an existing InitAppActivity forward and finishes every activity above
        // it in the task, this page included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Check if passwordEdit and cofirmPasswordEdit match.<br>
     * Set error message to confirmPasswordEdit when they don't both the same.
     *
     * @return True when passwordEdit and confirmPasswordEdit match;
     */
    private boolean checkPasswordMatch(){
        // Compares the fields with CommonUtils.equalsExact; for example, "abc1" against "abc1"
        // clears the message and returns true.
        if(!CommonUtils.equalsExact(confirmPasswordEdit.getText().toString(),
                passwordEdit.getText().toString())){
            // An empty confirm field returns false without a message, so no warning shows before
            // anything is typed; a non-empty mismatch sets the not-match message.
            if (!confirmPasswordEdit.getText().toString().equals("")) {
                confirmPasswordEdit.setExtraErrorMsg(CommonUtils.getString(R.string.password_not_match));
            }
            return false;
        }

        // Clearing on a match removes a stale not-match message left by an earlier check.
        confirmPasswordEdit.setExtraErrorMsg(null);
        return true;
    }

    /**
     * Update NextButton state when confirmPasswordEditText is changed. <br>
     * (inactive the button when it is empty)
     *
     * @param s Editable instance
     */
    protected boolean updateConfirmButton(Editable s) {
        boolean en = true;
        // The button is enabled exactly when the confirm field has text, and the same value is
        // returned so submitPassword can chain it.
        if (s.length() == 0) {
            en = false;
        }

        confirmButton.setEnabled(en);
        return en;
    }

    /**
     * 校验密码复杂度
     *
     * @param password      密码
     * @param isFocusLosing 是否焦点正在丢失
     * @return 校验是否通过，并显示用户安全信息提示
     */
    protected boolean checkPasswordStrength(String password, boolean isFocusLosing) {
        // Blank input locks the confirm field and disables the button before any sanity check
        // runs.
        if (CommonUtils.isNullOrBlank(password)) {
            confirmPasswordEdit.setEditable(false);
            confirmButton.setEnabled(false);
            return false;
        }

        // The previous message is cleared first, so a password that now passes shows no old error.
        passwordEdit.setExtraErrorMsg(null);

        MFSanityError error = appContext.appDevSanityCheck("set_password", "null",
                "password", password);
        if(error.getErrorCode() < 0){
            // While typing (isFocusLosing false) a failure is silent; the message is set only on
            // focus loss or on submit.
            if (isFocusLosing) {
                if (appContext.getAdminLoginType() == 0) {
                    passwordEdit.setExtraErrorMsg(error.getErrorMsg());
                } else {
                    passwordEdit.setExtraErrorMsg(error.getErrorMsg());
                }
            }
            // A failing password keeps the confirm field locked, so it cannot be filled until the
            // password passes.
            confirmPasswordEdit.setEditable(false);
            return false;
        }

        confirmPasswordEdit.setEditable(true);

        // Non-negative codes select the strength shown: 5 gives 1, 4 gives 2 and 3 gives 3, while
        // other non-negative codes leave the shown strength unchanged.
        if (error.getErrorCode() == 5) {
            passwordEdit.setPasswordStrength(1);
        } else if (error.getErrorCode() == 4) {
            passwordEdit.setPasswordStrength(2);
        } else if(error.getErrorCode() == 3){
            passwordEdit.setPasswordStrength(3);

        }

        return true;
    }

    /**
     *  检查路由器登录用户名
     * @param username      检查的用户名
     * @param isFocusLosing 是否焦点丢失
     * @return 校验是否通过，并显示用户安全信息提示
     */
    protected boolean checkUsername(String username, boolean isFocusLosing) {
        // A null or empty username disables the button without a message.
        if(username == null || username.length() == 0){
            confirmButton.setEnabled(false);
            return false;
        }
        // The button is enabled before the check and disabled again below if the check fails.
        confirmButton.setEnabled(true);

        usernameEdit.setExtraErrorMsg(null);
        MFSanityError  error = appContext.appDevSanityCheck("set_password", "null",
                "username", username);
        if(error.getErrorCode() < 0){
            if (isFocusLosing) {
                usernameEdit.setExtraErrorMsg(error.getErrorMsg());
            }
            confirmButton.setEnabled(false);
            return false;
        }

        // A valid username also unlocks the confirm field.
        confirmPasswordEdit.setEditable(true);

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, a touch outside the focused view hides the keyboard; the event is
        // still passed to super so normal touch handling runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (AppUtil.isTouchOutsideView(v, ev)) {
                AppUtil.hideSoftKeyboard(v.getWindowToken(), inputManager);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.mf.ui.base.BaseTitleActivity#findView(android.view.View)
     */
    @Override
    protected void findView(View view) {
        passwordEdit = (PasswordEditText) findViewById(R.id.admin_password);
        passwordEdit.setErrorView((TextView) findViewById(R.id.tv_init_admin_error_msg_pwd));
        confirmPasswordEdit = (PasswordEditText) findViewById(R.id.admin_confirm_password);
        confirmPasswordEdit.setErrorView((TextView) findViewById(R.id.tv_init_admin_error_msg_pwd_again));
        confirmButton = (Button) findViewById(R.id.admin_password_confirm_btn);

        usernameEdit = (PasswordEditText)findViewById(R.id.admin_username_et) ;
        usernameLayout = (LinearLayout) findViewById(R.id.login_admin_username_layout);
        usernameEdit.setErrorView((TextView) findViewById(R.id.tv_init_admin_error_msg_username));
        // The visible-password variation shows the username in plain text inside the
        // password-style widget.
        usernameEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back leads to the login page rather than just closing this page.
        backToLoginPage();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        submitPassword();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //remove event listener
        appContext.unregisterEventListener(appEventHandler);
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see com.jaltatia.mf.ui.base.BaseTitleActivity#onInitFinished()
     */
    @Override
    protected void onInitFinished() {
        // Focus goes to the first visible field: the password when type 0 hides the username,
        // otherwise the username.
        AppUtil.focusAndShowKeyboard(appContext.getAdminLoginType() == 0 ? passwordEdit.getmPasswordEdit() : usernameEdit.getmPasswordEdit());
    }

    /* (non-Javadoc)
     * @see com.jaltatia.mf.ui.base.BaseTitleActivity#initContentView()
     */
    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_setting_admin_password);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.mf.ui.base.BaseTitleActivity#onPreLoad()
     */
    @Override
    protected void onPreLoad() {
        // This limit bounds the confirm field's text in its watcher set up in onPostLoad.
        maxPasswordLength = getResources().getInteger(R.integer.admin_password_max_len);
        // Paired with the unregister in onDestroy.
        appContext.registerEventListener(appEventHandler);
    }

    /* (non-Javadoc)
     * @see com.jaltatia.mf.ui.base.BaseTitleActivity#onPostLoad()
     */
    @Override
    protected void onPostLoad() {
        confirmButton.setOnClickListener(this);
        usernameEdit.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validates on every edit without showing messages, which keeps the button state
                // current.
                checkUsername(s.toString(),false);
            }
        });

        usernameEdit.getmPasswordEdit().setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field shows any error, and entering it clears the message while the
                // user corrects the text.
                if(!hasFocus){
                    checkUsername(usernameEdit.getText().toString(), true);
                }else{
                    usernameEdit.setExtraErrorMsg(null);
                }
            }
        });

        passwordEdit.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any password change empties the confirmation, so a match typed earlier cannot
                // carry over to a new password. That edit also fires the confirm watcher, which
                // disables the button.
                confirmPasswordEdit.setText("");
                checkPasswordStrength(s.toString(),false);
            }
        });
        passwordEdit.getmPasswordEdit().setFocusChanger(new ClearEditText.FocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    checkPasswordStrength(passwordEdit.getText().toString(),true);
                }
            }
        });
        // The field starts locked, and checkPasswordStrength unlocks it once the password passes.
        confirmPasswordEdit.setEditable(false);
        confirmPasswordEdit.getmPasswordEdit().setFocusChanger(new ClearEditText.FocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Mismatch messages appear only when the confirm field loses focus.
                    checkPasswordMatch();
                }
            }
        });

        confirmPasswordEdit.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = confirmPasswordEdit.getText();
                int len = editable.length();

                // Truncates the text to maxPasswordLength and keeps the cursor in range. For
                // example, with a limit of 32, pasting to 40 characters with the cursor at 40
                // leaves 32 characters and the cursor at 32. The setText call re-enters this
                // watcher, but the new length is within the limit, so it stops there.
                if (len > maxPasswordLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();

                    String newStr = str.substring(0, maxPasswordLength);
                    confirmPasswordEdit.setText(newStr);
                    editable = confirmPasswordEdit.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button in step with whether the confirmation is empty.
                updateConfirmButton(s);
            }
        });
        getLeftSecondButton().setOnClickListener(getBackClickListener());
    }

    /* (non-Javadoc)
     * @see com.jaltatia.mf.ui.base.BaseTitleActivity#onLoadData()
     */
    @Override
    protected void onLoadData() {
        // Type 0 shows the password-only form and type 2 the username form; any other type leaves
        // this page through AppUtil.redirectToInitAppOnSetup.
        if(appContext.getAdminLoginType() == 0){
            setSubTitle(R.string.setting_admin_password_title);
            setThirdTitle(R.string.setting_admin_password_remind);
            usernameEdit.setVisibility(View.GONE);
            usernameLayout.setVisibility(View.GONE);
        }else if(appContext.getAdminLoginType() == 2){
            setSubTitle(R.string.setting_admin_username_password_title);
            setThirdTitle(R.string.setting_admin_username_password_remind);
            usernameEdit.setVisibility(View.VISIBLE);
            usernameLayout.setVisibility(View.VISIBLE);
        }else{
            AppUtil.redirectToInitAppOnSetup(this);
        }
        getLeftSecondButton().setText(R.string.cancel);
        getLeftSecondButton().setVisibility(View.VISIBLE);
        // Both password fields are reset on each load.
        confirmPasswordEdit.reset();
        passwordEdit.reset();
    }
}
