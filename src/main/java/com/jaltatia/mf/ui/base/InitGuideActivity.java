/*
 * Base for setup-guide screens that turns the title bar's right button into a skip action.
 * Pressing it calls appContext.devReqSetIsFactory() and shows loadingDialog. eventHandler,
 * registered in findView and unregistered in onDestroy, matches the reply by the stored request
 * id. It opens InitAppActivity on success, shows the init error dialog for one specific error, and
 * passes anything else to handleAppEvent. The class also offers a reusable forgot-password notice.
 */
package com.jaltatia.mf.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;

public abstract class InitGuideActivity extends BaseTitleActivity {

    protected View skipConfigButton;
    /**
     * Id returned by devReqSetIsFactory; eventHandler ignores events with any other id.
     */
    private int factoryResetRequestId;
    protected Activity hostActivity;
    private BasicDialog initErrorDialog = null;
    protected ConfirmDialog forgetPasswordDialog;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == factoryResetRequestId) {
                // Dismisses the dialog created in requestFactoryReset, whatever the outcome.
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    Intent intent = new Intent(InitGuideActivity.this, InitAppActivity.class);
                    intent.putExtra("extra_login_type", 4);
                    // With CLEAR_TOP, an InitAppActivity already in the task is brought forward
                    // and everything above it, including this screen, is removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (event.param0 == -10 && event.lparam == -40401L) {
                    showInitErrorDialog();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Built once and kept, with the middle-button listener set again on each call.
     * setCancelable(false) means back does not close it. The middle button resets login state,
     * clears the router access token, starts InitAppActivity with extra 6, and finishes this
     * activity.
     */
    protected void showInitErrorDialog() {
        if (initErrorDialog == null) {
            initErrorDialog = new BasicDialog(this);
            initErrorDialog.setCancelable(false);
            initErrorDialog.setTitleText(R.string.dialog_activity_title);
            initErrorDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
            initErrorDialog.onContentUpdated(1);
            initErrorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
            initErrorDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        }
        initErrorDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initErrorDialog.dismiss();
                MainApplication.resetLoginState();
                SharedPrefs.clearRouterAccessToken();
                Intent intent = new Intent(InitGuideActivity.this, InitAppActivity.class);
                intent.putExtra("extra_login_type", 6);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainApplication.resetLoginState();
                startActivity(intent);
                finish();
            }
        });
        initErrorDialog.show();
    }

    protected void requestFactoryReset() {
        // loadingDialog is assigned before the request, so eventHandler can dismiss it when the
        // reply arrives.
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        factoryResetRequestId = appContext.devReqSetIsFactory();
        loadingDialog.show();
    }

    @Override
    protected void findView(View view) {
        // Runs from initPage during onCreate, so the handler stays registered until onDestroy.
        appContext.registerEventListener(eventHandler);

        hostActivity = this;

        skipConfigButton = getRightButton();
        skipConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               requestFactoryReset();
            }
        });

        getRightButton().setText(R.string.skip_config_guide);
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    /**
     * Built on first use and reused; its single middle button only dismisses it.
     */
    protected void showForgetPasswordDialog() {
        if (forgetPasswordDialog == null) {
            forgetPasswordDialog = new ConfirmDialog(this);
            forgetPasswordDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
            forgetPasswordDialog.setTitleText(R.string.router_admin_login_forget_passwd_comment_1);
            forgetPasswordDialog.setContent(R.string.router_admin_login_forget_passwd_comment_2);
            forgetPasswordDialog.setCancelable(true);
            forgetPasswordDialog.getMiddleButton().setText(R.string.common_known);
            forgetPasswordDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasswordDialog.dismiss();
                }
            });
        }
        forgetPasswordDialog.show();
    }
}
