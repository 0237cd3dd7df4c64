/*
 * Screen for reading and changing a router's HNAT setting, where every device call returns a
 * request id and each result arrives later as an event on the registered handler. The handler is
 * registered in onPreLoad and removed in onDestroy. On start, when the CUSTOM_ELINK feature is
 * supported, the bridge status is fetched first: status 1 locks the switch off with a tip;
 * anything else goes on to fetch the HNAT flag and parent config. Toggling the switch commits the
 * new value, but turning it on while parent config is enabled first asks for confirmation and also
 * turns parent config off.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

public class RouterHnatSettingsActivity extends BaseTitleActivity {
    private SlipButton hnatSwitch;

    /**
     * Only set on the CUSTOM_ELINK path; the value 1 disables the switch.
     */
    private int bridgeStatus;
    private int hnatEnable;
    /**
     * Value sent with the latest commit, copied into hnatEnable only on success so a failed commit
     * can put the switch back to the last confirmed state.
     */
    private int pendingHnatEnable;
    private int parentConfigEnable;

    /**
     * Ids returned by the devReq calls; the handler compares each event id against them to decide
     * which response it is.
     */
    private int hnatEnableRequestId;
    private int commitRequestId;
    private int bridgeStatusRequestId;
    private int parentConfigRequestId;
    private int setParentConfigRequestId;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // In every branch, param0 of 0 means the request succeeded.
            if (event.id == hnatEnableRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    hnatEnable = appContext.appGetIHnatEnable();
                    hnatSwitch.setTurnOn(CommonUtils.isPositive(hnatEnable));
                } else {
                    onInitPageError();
                }
            } else if (event.id == commitRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // For example, switching on sends pendingHnatEnable 1, and hnatEnable becomes
                    // 1 only here.
                    hnatEnable = pendingHnatEnable;
                    ToastUtils.showToast(R.string.common_save_success);
                } else {
                    // Restores the switch to the last confirmed value, since the device did not
                    // accept the change.
                    hnatSwitch.setTurnOn(CommonUtils.isPositive(hnatEnable));
                    handleAppEvent(event);
                }
            } else if (event.id == bridgeStatusRequestId) {
                if (event.param0 == 0) {
                    bridgeStatus = appContext.appGetIBridgeStatus();
                    // In bridge mode no further requests follow, so the loading dialog is
                    // dismissed here; otherwise it stays up until the HNAT flag response arrives.
                    if (bridgeStatus == 1) {
                        loadingDialog.dismiss();
                        setThirdTitle(R.string.app_settings_bridge_hnat_tip);
                        getThirdTitleMainView().setTextColor(getResources().getColor(R.color.main_color));
                        hnatSwitch.setTurnOn(false);
                        hnatSwitch.setEnabled(false);
                    } else {
                        // Same pair of requests as the non-CUSTOM_ELINK path in onInitFinished.
                        hnatEnableRequestId = appContext.devReqGetHnatEnable();
                        parentConfigRequestId = appContext.devReqGetParentConfig();
                    }
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
            } else if (event.id == parentConfigRequestId) {
                if (event.param0 == 0) {
                    parentConfigEnable = appContext.appGetParentConfigEnable();
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == setParentConfigRequestId) {
                if (event.param0 == 0) {
                    parentConfigEnable = appContext.appGetParentConfigEnable();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    private void confirmHnatEnable() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(getString(R.string.app_settings_hnat_parent_config_tip));
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        confirmDialog.getRightButton().setText(R.string.dialog_ok);
        confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {

            @Override
            public void onClick(final View v) {
                confirmDialog.dismiss();
                if (v.getId() == confirmDialog.getRightButton().getId()) {
                    loadingDialog.show();
                    pendingHnatEnable = 1;
                    commitRequestId = appContext.devReqCommitHnatEnable(pendingHnatEnable);
                    // Parent config is switched off only when it is on, and this request is sent
                    // alongside the commit without waiting for its result.
                    if (parentConfigEnable == 1) {
                        setParentConfigRequestId = appContext.devReqSetParentConfigEnable(0);
                    }
                } else {
                    // Cancelling moves the switch back to off, because the user had just turned it
                    // on.
                    hnatSwitch.setTurnOn(false);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows the cancel dialog, whose confirm button runs the whole page load again through
     * onInitFinished.
     */
    private void onInitPageError() {
        dialog.bindCloseButton(this);
        // Reload the page on the UI thread when the dialog asks for it
        dialog.bindConfirmButton(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInitFinished();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void findView(final View rootView) {
        hnatSwitch = (SlipButton) findViewById(R.id.slid_btn_hnat_module);
    }

    @Override
    protected void onDestroy() {
        // Without this, the handler would keep receiving events after the activity is gone.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
        // Dismissed later by the handler, either in bridge mode or when the HNAT flag response
        // arrives.
        loadingDialog.show();
        if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK)) {
            bridgeStatusRequestId = appContext.devReqGetBridgeStatus();
        } else {
            hnatEnableRequestId = appContext.devReqGetHnatEnable();
            parentConfigRequestId = appContext.devReqGetParentConfig();
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_router_hnat_setting);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hnatSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean flag) {
                // Only enabling while parent config is 1 needs confirmation; disabling, or
                // enabling with parent config off, commits straight away.
                if (flag == true && parentConfigEnable == 1) {
                    confirmHnatEnable();
                } else {
                    loadingDialog.show();
                    pendingHnatEnable = flag ? 1 : 0;
                    commitRequestId = appContext.devReqCommitHnatEnable(pendingHnatEnable);
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.advanced_settings_hnat_module);
        showBackButton();

        // The handler, onInitFinished and onInitPageError all use these two dialogs.
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        dialog = AppUtil.createCancelDialog(this);
    }
}
