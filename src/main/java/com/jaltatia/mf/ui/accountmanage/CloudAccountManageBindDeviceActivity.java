/*
 * Screen where the user enters a cloud account and password to bind the device to it. Text and
 * focus listeners recheck both fields through updateBindButton, which enables the bind button only
 * when AppUtil accepts both, and error text is shown only when a field loses focus. The bind
 * button checks again with errors shown, then requestBind sends a bind request whose id
 * eventHandler matches on reply. Success shows a result dialog for 3 seconds and then, depending
 * on entryMode from the launching intent, opens the unbind screen or finishes; other results go to
 * handleAppEvent. Links lead to registration and password reset, passing entryMode on.
 */
package com.jaltatia.mf.ui.accountmanage;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudAccountActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ResultDialog;
import com.jaltatia.mf.util.AppUtil;

public class CloudAccountManageBindDeviceActivity extends BaseTitleActivity {

	/**
	 * Intent extra key for entryMode: read in onPreLoad and forwarded to the registration and
	 * reset screens.
	 */
	public static String EXTRA_ENTER_FROM_SETTING = "enter_from_setting";

	private ClearEditText accountEdit;
	private ClearEditText passwordEdit;
	private Button bindButton;
	private TextView registerNowText;
	private int boundRequestId;

	/**
	 * Taken from the launching intent, default 0. A value of 1 sends a successful bind on to the
	 * unbind screen, and any other value just finishes this screen.
	 */
	public int entryMode = 0;

	@Override
	public void onBackPressed() {
		// Back only finishes this screen; the title bar's left button is routed here as well.
		finish();
	}

	/**
	 * Opens the registration screen in password-reset mode with the device bind type, passing
	 * entryMode on.
	 */
	public void jumpResetPassword(View view) {
		Intent intent = new Intent(this, RegisterOrResetCloudAccountActivity.class);
		intent.putExtra("isResetCloudPassword", true);
		intent.putExtra(EXTRA_ENTER_FROM_SETTING, entryMode);
		intent.putExtra(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE, RegisterOrResetCloudAccountActivity.EXTRA_DEVICE_BIND_KEY);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		appContext.unregisterEventListener(eventHandler);
		super.onDestroy();
	}

	@Override
	protected void onInitFinished() {
		// Puts the cursor in the account field and opens the keyboard once setup is done.
		accountEdit.requestFocus();
		AppUtil.focusAndShowKeyboard(accountEdit);
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_cloud_account_manage_bind_device);
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		appContext.registerEventListener(eventHandler);
		Intent intent = getIntent();
		// A missing extra gives 0, which leads to the finish path after a successful bind.
		entryMode = intent.getIntExtra(EXTRA_ENTER_FROM_SETTING, 0);
	}

	@Override
	protected void onPostLoad() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		accountEdit.setTextChanger(new ClearEditText.TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s,int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				accountEdit.setExtraErrorMsg(null);
				// Typing clears the account error and rechecks the button quietly (false), so no
				// error text appears mid-entry.
				updateBindButton(false);
			}
		});
		accountEdit.setFocusChanger(new ClearEditText.FocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					accountEdit.setExtraErrorMsg(null);
				} else {
					// Leaving the field rechecks with error text shown.
					updateBindButton(true);
				}
			}
		});

		passwordEdit.disableLongClickSelection();
		passwordEdit.setTextChanger(new ClearEditText.TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s,int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A password containing a space shows an inline error at once; otherwise the error
				// is cleared. The button state is then rechecked quietly.
				if(s.toString().contains(" ")) {
					passwordEdit.setExtraErrorMsg(getString(R.string.register_cloud_register_password_not_space));
				} else {
					passwordEdit.setExtraErrorMsg(null);
				}
				updateBindButton(false);
			}
		});
		passwordEdit.setFocusChanger(new ClearEditText.FocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordEdit.setExtraErrorMsg(null);
				} else {
					updateBindButton(true);
				}
			}
		});

		bindButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both checks run with errors shown, and the first failing one stops before any
				// request is sent.
				if (!AppUtil.checkUsername(accountEdit, true)) {
                    return;
                }
                if (!AppUtil.checkPassword(passwordEdit, true)) {
                    return;
                }
				requestBind();
			}
		});
		
		registerNowText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CloudAccountManageBindDeviceActivity.this, RegisterOrResetCloudAccountActivity.class);
				intent.putExtra(EXTRA_ENTER_FROM_SETTING, entryMode);
				intent.putExtra(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE, RegisterOrResetCloudAccountActivity.EXTRA_DEVICE_BIND_KEY);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onLoadData() {
		setSubTitle(R.string.cloud_account_manage_bind);
		showBackButton();
		hideRightButton();
		clearFocusOnTouch = false;
	}

	private void updateBindButton(boolean showErrorInfo) {
		// && short-circuits: when the account check fails the password is not checked, so its
		// error text is not shown in that pass.
		bindButton.setEnabled(AppUtil.checkUsername(accountEdit, showErrorInfo)
				&& AppUtil.checkPassword(passwordEdit, showErrorInfo));
	}

	protected void requestBind() {
		// The dialog is created before the request so eventHandler has one to dismiss when the
		// reply arrives.
		loadingDialog = AppUtil.createLoadingDialog(activity, null);
		// request for binding
		boundRequestId = appContext.devReqBind(accountEdit.getText().toString(),
				passwordEdit.getText().toString());
		loadingDialog.show();
	}

	/**
	 * Posted to the UI thread; the result dialog stays up for 3000 ms, then the runnable chooses
	 * the next step from entryMode.
	 */
	private void showBindSuccess() {
		runOnUiThread(new Runnable() {
			public void run() {
				ResultDialog resultDialog = new ResultDialog(context);
				resultDialog.getResultText().setText(R.string.action_result_bind_right);
				resultDialog.showThenDismiss(3000, new Runnable() {
					@Override
					public void run() {
						if (entryMode == 1) {

							MainApplication.onDeviceBound();
	                        MainApplication.onDeviceBound();
							Intent accountManagerIntent = new Intent(
									CloudAccountManageBindDeviceActivity.this, CloudAccountManageUnbindActivity.class);
							accountManagerIntent.putExtra("username",
									accountEdit.getText().toString());
							// With FLAG_ACTIVITY_NO_HISTORY the unbind screen is not kept in the
							// back stack once the user leaves it.
							accountManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(accountManagerIntent);
						} else {
							// Otherwise a static flag on MainApplication records the success for
							// other screens, and this screen closes.
							MainApplication.deviceBindSucceeded = true;
							finish();
						}
					}
				});
			}
		});
	}
	
	private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            //	bind result
            if (event.id == boundRequestId) {
                // Null-checked because the dialog exists only after requestBind has run.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // param0 0 means success; any other code is handed to handleAppEvent.
                if (event.param0 == 0) {
                    showBindSuccess();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

	@Override
	protected void findView(View view) {
		accountEdit = (ClearEditText) findViewById(R.id.et_cloud_account_manager_bind_device_account);
		// Each field is given its own TextView for the error text set through setExtraErrorMsg.
		accountEdit.setErrorMsgView((TextView) findViewById(R.id.tv_bind_error_msg_account));
		passwordEdit = (ClearEditText) findViewById(R.id.et_cloud_account_manager_bind_device_password);
		passwordEdit.setErrorMsgView((TextView) findViewById(R.id.tv_bind_error_msg_pwd));
		TextView pwdErrorMsg = (TextView) findViewById(R.id.tv_bind_error_msg_pwd);
		bindButton = (Button) findViewById(R.id.btn_cloud_account_manager_bind_device_account_bind);
		registerNowText = (TextView) findViewById(R.id.tv_resigter_now);
	}

}
