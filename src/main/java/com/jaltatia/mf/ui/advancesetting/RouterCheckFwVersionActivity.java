/*
 * Shows the router's current firmware version and walks a check for newer firmware through a chain
 * of device requests. Each request returns an id, and the shared event handler matches every
 * reply's id against the stored id fields to choose the next step. The steps are: refresh the info
 * and show the current version, start a check, poll the info while the router reports progress,
 * then ask once more and let the Handler show either "newest" or the new version with its release
 * log. While a step runs, a spinner replaces the check button. A "newFirmware" push, received only
 * between onResume and onPause, restarts the chain, and the update button opens
 * RouterUpdateFwActivity after confirmation.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.FwUpgradeInfoBean;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

/**
 * You can check the new firmware information and update firmware in this Activity.
 * 检测路由器固件更新界面
 */
public class RouterCheckFwVersionActivity extends BaseTitleActivity {
    private TextView currentVersionView;
    private TextView newVersionView;
    private TextView releaseLogView;
    private LinearLayout newVersionLayout;
    private Button updateButton;
    private Button checkButton;
    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    private LinearLayout checkingLayout;
    private ImageView loadingImage;

    /**
     * Replaced from appGetRouterFwInfo after each successful reply, so the Handler and the status
     * switch read the data of the latest reply.
     */
    private FwUpgradeInfoBean fwUpgradeInfo;
    /**
     * Each id field holds the id of the latest request of its kind, and the event handler routes a
     * reply by comparing msg.id with these fields.
     */
    private int startUpdateRequestId;
    private int checkRequestId;
    private int getInfoRequestId;
    private int refreshStatusRequestId;
    /**
     * Counts consecutive re-requests while the status is 1 to 3. It is reset on statuses 0, 4 and
     * 5 and when the cap is reached, but not on status 6.
     */
    private int pollCount = 0;

    @Override
    protected void findView(View root) {
        currentVersionView = (TextView) findViewById(R.id.tv_current_router_version);
        newVersionView = (TextView) findViewById(R.id.tv_new_router_version);
        releaseLogView = (TextView) findViewById(R.id.tv_cloud_check_fw_version_log);
        newVersionLayout = (LinearLayout) findViewById(R.id.layout_cloud_check_fw_version_new_version);
        updateButton = (Button) findViewById(R.id.btn_cloud_check_fw_version_update);
        checkButton = (Button) findViewById(R.id.btn_check_for_new_router_version);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_check_fw_version_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_check_fw_version_error);
        checkingLayout = (LinearLayout) findViewById(R.id.ll_check_new_version_now);
        // The spinner image is looked up inside checkingLayout, so it appears and disappears
        // together with that layout.
        loadingImage = (ImageView) checkingLayout.findViewById(R.id.iv_loding_img);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loadingView reports loading; the title's left button also calls
        // this method, so both ways out are blocked.
        if ((loadingView != null && loadingView.isLoading())) {
            return;
        }
        finish();
    }

    private void requestUpgradeInfo() {
        // Each poll calls this again and overwrites the id, so only the reply to the newest info
        // request reaches the getInfoRequestId branch.
        getInfoRequestId = appContext.devReqGetUpgradeInfo();
    }

    private void startFwInfoUpdate() {
        startUpdateRequestId = appContext.devReqUpdateUpgradeInfo();
        // The dialog created in onLoadData stays up until the reply for startUpdateRequestId
        // arrives, where it is dismissed first.
        loadingDialog.show();
    }

    private void showCurrentVersion(String fwVersion) {
        currentVersionView.setText(fwVersion);
        currentVersionView.setTag(fwVersion);
        // Hiding the new-version section and the update button clears any result left from an
        // earlier check before the next one starts.
        newVersionLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        hideCheckingAnimation();
    }

    /**
     * The Handler is built on the thread that constructs the Activity, so its messages run there.
     * Messages with what 2 come from the refreshStatusRequestId branch: arg1 0 means mNewNotify
     * was 0, and 1 means any other number.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 2) {
                int flag = msg.arg1;
                if (flag == 0) {
                    // Clears the app-wide "newFirmware" indicator that is set when a new version
                    // or a push is seen.
                    MainApplication.setUpdateIndicator(false, "newFirmware");
                    ToastUtils.showToast(R.string.device_update_firmware_newest_fw);
                    String newData = CommonUtils
                            .getString(R.string.device_update_firmware_newest_append);
                    // The tag holds the bare version set in showCurrentVersion, while the text may
                    // already carry the suffix. Building from the tag keeps the suffix from
                    // stacking when the check is repeated. For "1.0.2", the text is always "1.0.2"
                    // plus one suffix. If the first update failed, the tag is set here from the
                    // fetched info.
                    if (currentVersionView.getTag() == null) {
                        showCurrentVersion(CommonUtils.getFirstToken(fwUpgradeInfo.mCurrentVersion));
                    }
                    String newVersion = currentVersionView.getTag().toString();
                    newVersion = newVersion + newData;
                    currentVersionView.setText(newVersion);
                    newVersionLayout.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                } else if (flag == 1) {
                    // Sets the indicator and fills in the new version (first token only) and the
                    // release log, with its line breaks rebuilt by formatReleaseLog.
                    MainApplication.setUpdateIndicator(true, "newFirmware");
                    String version = CommonUtils.getFirstToken(fwUpgradeInfo.mNewVersion);
                    newVersionView.setText(version);
                    String content = formatReleaseLog(fwUpgradeInfo.mReleaseLog);
                    releaseLogView.setText(content);
                    newVersionLayout.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                } else {
                    errorView.setErrorMessage(RouterCheckFwVersionActivity.this, msg.obj.toString());
                    errorView.show(RouterCheckFwVersionActivity.this);
                }

                hideCheckingAnimation();
            }
            return false;
        }
    });
    /**
     * Replace the newline characters in the release log with Unix ones
     */
    private String formatReleaseLog(String content) {
        if (null != content) {
            content = content.replace("\r\n", "\n").replace("\\r\\n", "\n").replace("\\n", "\n");
        }

        return content;
    }

    /**
     * Start requesting the latest FW version information from the device
     */
    private void startUpgradeCheck() {
        // The check button calls this directly, skipping the info refresh. A successful reply
        // carries no data and only triggers the first info request.
        checkRequestId = appContext.devReqCheckUpgradeInfo();
        showCheckingAnimation();
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent msg) {
            // The flow for one check runs in this order: update info, then startUpgradeCheck's check
            // request, then info polling while the status is 1 to 3. Status 4 leads to requestRefreshStatus'
            // second update, and its reply decides between "newest" and "new version" through the
            // handler. Each reply is matched to its step by the stored request id.
            if (msg.id == startUpdateRequestId) {
                loadingDialog.dismiss();
                // On 0 the current version is shown before the check starts. That path hides the
                // spinner and then shows it again, and both run at once when the call is already
                // on the UI thread.
                if (msg.param0 == 0) {
                    fwUpgradeInfo = appContext.appGetRouterFwInfo();
                    showCurrentVersion(CommonUtils.getFirstToken(fwUpgradeInfo.mCurrentVersion));
                    startUpgradeCheck();
                } else if (msg.param0 == -10) {
                    String errorMsg = CommonUtils.getErrorMessage(msg.lparam);
                    errorView.setErrorMessage(RouterCheckFwVersionActivity.this, errorMsg);
                    errorView.show(RouterCheckFwVersionActivity.this);
                } else {
                    handleAppEvent(msg);
                }
            } else if (msg.id == checkRequestId) {
                if (msg.param0 == 0) {
                    requestUpgradeInfo();
                } else {
                    hideCheckingAnimation();
                    handleAppEvent(msg);
                }
            } else if (msg.id == getInfoRequestId) {
                if (msg.param0 == 0) {
                    fwUpgradeInfo = appContext.appGetRouterFwInfo();
                    int status = fwUpgradeInfo.mActionStatus;
                    // Status 6 only stops the spinner without a toast. For statuses 1 to 3, the
                    // first info reply comes with pollCount 0, so up to 20 further requests
                    // follow, 21 in all. If the 21st reply still shows progress, the spinner stops
                    // silently. A poll is sent as soon as the previous reply arrives.
                    switch (status) {
                        case 0:
                        case 5: // Refresh failed or timed out
                            pollCount = 0;
                            ToastUtils.showRedDotToast
                                    (status == 0 ? R.string.device_update_firmware_refresh_fw_failed :
                                            R.string.device_update_firmware_refresh_fw_timeout);
                            hideCheckingAnimation();
                            break;
                        case 6:
                            hideCheckingAnimation();
                            break;
                        case 1:
                        case 2:
                        case 3: // Still in progress: poll again, at most 20 times
                            if (pollCount < 20) {
                                pollCount++;
                                requestUpgradeInfo();
                            } else {
                                pollCount = 0;
                                hideCheckingAnimation();
                            }
                            break;
                        case 4: // Refresh finished
                            pollCount = 0;
                            // Status 4 does not decide the result itself; a second refresh
                            // supplies the mNewNotify value used for the final choice.
                            requestRefreshStatus();
                            break;
                    }
                } else {
                    hideCheckingAnimation();
                    handleAppEvent(msg);
                }
            } else if (msg.id == refreshStatusRequestId) {
                hideCheckingAnimation();
                if (msg.param0 == 0) {
                    Message mmsg = new Message();
                    mmsg.what = 2;
                    fwUpgradeInfo = appContext.appGetRouterFwInfo();
                    // mNewNotify is parsed as a decimal string, and the choice is posted to the
                    // Handler instead of updating the views here.
                    if (Integer.parseInt(fwUpgradeInfo.mNewNotify) == 0) {
                        mmsg.arg1 = 0;
                    } else {
                        mmsg.arg1 = 1;
                    }
                    handler.sendMessage(mmsg);
                } else {
                    handleAppEvent(msg);
                }
            }
        }
    };

    /**
     * Perform an additional request to check if there is an update
     */
    private void requestRefreshStatus() {
        // Uses the same device call as startFwInfoUpdate but stores the id in a different field.
        // Its reply therefore reaches the final branch instead of restarting the chain, and no
        // loading dialog is shown.
        refreshStatusRequestId = appContext.devReqUpdateUpgradeInfo();
    }

    /**
     * Open an animation that looks for a new firmware version
     */
    private void showCheckingAnimation() {
        // Wrapped in runOnUiThread so callers on any thread can use it. The rotation is loaded
        // again from R.anim.round_loading on each call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation operatingAnimation = AnimationUtils.loadAnimation(
                        RouterCheckFwVersionActivity.this, R.anim.round_loading);
                checkingLayout.setVisibility(View.VISIBLE);
                loadingImage.startAnimation(operatingAnimation);
                checkButton.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Hide the animation that finds the new firmware version
     */
    private void hideCheckingAnimation() {
        // Called on nearly every path that ends a check. Calling it again only sets the same
        // visibility again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.clearAnimation();
                checkingLayout.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "newFirmware" type acts. It sets the indicator and restarts the whole
            // chain, including the loading dialog.
            AppPushMsgBroadcastEntity msg = intent
                    .getParcelableExtra("msg_service_extra");
            String type = msg.msgType;
            if (type != null) {
                if (CommonUtils.equalsExact(type, "newFirmware")) {
                    MainApplication.setUpdateIndicator(true, "newFirmware");
                    onInitFinished();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling the pending tasks and unregistering the listener stops replies from reaching
        // this handler after the Activity is gone.
        appContext.appCancelTaskByIDs(startUpdateRequestId, checkRequestId);
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so pushes are only handled
        // while the screen is in front.
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter(BasePushService.msgBroadcastAction);
        // The permission string from R.string.send_push_msg limits delivery to senders that hold
        // that permission.
        registerReceiver(pushReceiver, intentFilter,
                getApplicationContext().getString(R.string.send_push_msg), null);
        super.onResume();
    }

    @Override
    protected void onInitFinished() {
        // Starts the chain. The error view's retry and the push receiver reuse it to start a fresh
        // check.
        startFwInfoUpdate();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_check_fw_version);
    }

    @Override
    protected void onPreLoad() {
        // The listener is registered before any request is sent, so no reply can arrive unseen,
        // and onDestroy removes it.
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The update button asks for confirmation before opening the upgrade page
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(
                        RouterCheckFwVersionActivity.this);
                confirmDialog.setContent(R.string.update_notice);
                confirmDialog.getLeftButton().setText(R.string.cancel);
                confirmDialog.getRightButton().setText(R.string.continue_upgrade);
                confirmDialog.getRightButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(context, RouterUpdateFwActivity.class);
                        // All of the app's notifications are cleared before the upgrade page
                        // opens. finish then removes this screen, so Back from the upgrade page
                        // does not return here.
                        NotificationManager nv = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nv.cancelAll();
                        startActivity(intent);
                        finish();
                    }
                });
                confirmDialog.getLeftButton().setOnClickListener(confirmDialog.getDismissListener());
                confirmDialog.show();
            }
        });

        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the chain from the info refresh and then hides the error view.
                onInitFinished();
                errorView.hide(RouterCheckFwVersionActivity.this);
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgradeCheck();
            }
        });
    }

    @Override
    protected void onLoadData() {
        // Creates the dialog that startFwInfoUpdate shows. The new-version section starts hidden
        // until a check finds a new version.
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        setSubTitle(R.string.advanced_settings_update_firmware);
        showBackButton();
        hideRightButton();
        newVersionLayout.setVisibility(View.GONE);
    }

}
