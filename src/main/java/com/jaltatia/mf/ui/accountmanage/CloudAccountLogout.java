/*
 * Account screen that shows the signed-in email and offers three actions: delete the account,
 * change the password, or sign out. onClick opens the screens for the first two, while sign out
 * first asks for confirmation in a dialog. Confirming resets login state, sends a cloud logout
 * request and keeps its id. eventHandler, registered in onPreLoad and removed in onDestroy, waits
 * for the reply with that id, then clears the stored token and returns to the app's start flow.
 */
package com.jaltatia.mf.ui.accountmanage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;

public class CloudAccountLogout extends BaseTitleActivity implements View.OnClickListener {

	private Button logoffButton;
	private Button changePasswordButton;
	private Button logoutButton;
	private TextView loggedAccountText;
	
	/**
	 * Id of the pending logout request, 0 until the user confirms in the dialog.
	 */
	private int logoutRequestId;
	
	/**
	 * operation click
	 */
	@Override
	public void onClick(View v) {
		// Only the two navigation buttons set a target. Logout shows its dialog and returns, and
		// an unknown id returns without starting anything.
		Class<?> targetActivity = null;
		switch (v.getId()) {
		case R.id.btn_logoff:
			targetActivity = CloudAccountLogoffActivity.class;
			break;
			
		case R.id.btn_change_pwd:
			targetActivity = CloudAccountModifyPasswordActivity.class;
			break;
			
		case R.id.btn_logout:
			showLogoutDialog();
			return;

		default:
			return;
		}
		AppUtil.startActivity(this, targetActivity);
	}
	
	@Override
	protected void onDestroy() {
		appContext.unregisterEventListener(eventHandler);
		super.onDestroy();
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_cloud_account_logout);
	}

	@Override
	protected void onPreLoad() {
		// Uses loggedAccountText, so findView must already have run when onPreLoad is called.
		loggedAccountText.setText(SharedPrefs.getUserEmail());
		appContext.registerEventListener(eventHandler);
	}

	@Override
	protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
		logoffButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	@Override
	protected void onLoadData() {
		showBackButton();
		setSubTitle(R.string.advanced_settings_title);
	}

	@Override
	protected void findView(View view) {
		logoffButton = (Button) view.findViewById(R.id.btn_logoff);
		changePasswordButton = (Button) view.findViewById(R.id.btn_change_pwd);
		logoutButton = (Button) view.findViewById(R.id.btn_logout);
		loggedAccountText = (TextView) view.findViewById(R.id.tv_loged_id);
	}
	
	  private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

	        @Override
	        public void onEventMainThread(MFAppEvent.AppEvent event) {
	           
	            // Acts only on the reply to this screen's logout request. The result code is not
	            // checked, so any matching reply ends the session locally.
	            if (event.id == logoutRequestId) {
	                loadingDialog.dismiss();
	                clearLoginAndRedirect();
	            }
	        }
	    };

	/**
	 * Drops the cloud access token, clears the login flag and restarts at the app's start flow
	 * from this activity.
	 */
	private void clearLoginAndRedirect() {
		SharedPrefs.clearCloudAccessToken();
		MainApplication.instance.getAppContext().appSetCloudLogin(0);
		AppUtil.redirectToInitAppOnCloudLogin(this);
	}

	/**
	 * Either button dismisses the dialog; only the right (OK) button, found by comparing view ids,
	 * starts the logout.
	 */
	protected void showLogoutDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setContent(R.string.dialog_content_logout_account_1);
		confirmDialog.setSecondMessage(R.string.dialog_content_logout_account_2);
		confirmDialog.getRightButton().setText(R.string.dialog_ok);
		confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
		confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
			@Override
			public void onClick(View btnView) {
				confirmDialog.dismiss();
				if (btnView.getId() == confirmDialog.getRightButton().getId()) {
					
					MainApplication.resetLoginState();
					// Login state is cleared locally before the request is sent; the returned id
					// is kept so eventHandler can match the reply.
					MainApplication.instance.getAppContext().appSetCloudLogin(0);
					logoutRequestId = appContext.cloudReqLogout(SharedPrefs.getUserEmail());
					loadingDialog = AppUtil.createLoadingDialog(CloudAccountLogout.this, null);
					loadingDialog.show();
				}
			}
		});
		confirmDialog.show();
	}
	
}
