/*
 * Runs the PPPoE account transfer step of setup across views in one layout: a guide page with a
 * begin button, a transferring page with a loading animation, and a failure page whose button
 * retries. startTransfer sends the request and keeps its id, and appEventHandler matches the
 * result by that id. On a success status it shows a success image, then after two seconds returns
 * the account, password and MAC address to the caller with RESULT_OK. The event listener is
 * registered once in onResume and removed in onDestroy, with eventListenerRegistered guarding
 * both.
 */
package com.jaltatia.mf.ui.initsetting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.PPPoETransferBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;

/**
 * Activity that requests the PPPoE account transfer and returns the received
 * account, password and MAC address as its result.
 */
public class SettingPPPoETransferAccountActivity extends BaseTitleActivity {

    private String pppoeAccount;
    private String pppoePassword;
    private String macAddress;

    /**
     * Set by startTransfer; each retry replaces it, so only the latest request's result is
     * handled.
     */
    private int transferRequestId;

    private boolean eventListenerRegistered;

    private TextView statusText;
    private Button actionButton;
    private ImageView statusImage;

    private LinearLayout beginOrFailedLayout;
    private LinearLayout transferingLayout;

    private LinearLayout guideLayout;
    private LinearLayout failedInfoLayout;
    private LinearLayout noCableLayout;

    /**
     * Register the event listener for the transfer result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered once and removed in onDestroy, so a result that arrives while paused is
        // still handled.
        if (!eventListenerRegistered) {
            appContext.registerEventListener(appEventHandler);
            eventListenerRegistered = true;
        }
    }

    /**
     * @see {@link com.jaltatia.mf.core.MFAppEvent.AppEventHandler AppEventHandler}
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(final MFAppEvent.AppEvent e) {
            if (e.id == transferRequestId) {
                // Stays -10000 when the event reports failure (param0 not 0), and
                // showTransferResult then shows the general failure info rather than the no-cable
                // layout.
                int statusCode = -10000;
                // Stops the loading animation started in startTransfer, whatever the outcome.
                statusImage.clearAnimation();
                if (e.param0 != 0) {
                    Logger.logError("PPPoE","onEventMainThread: event param0: " + e.param0);
                } else {
                    PPPoETransferBean bean = appContext.appGetPPPoETransferInfo();
                    statusCode = bean.getStatusCode();
                    // Only status 10000 counts as success. The account data is kept, and
                    // returnAccount runs 2000 ms later, posted on statusText, so the success image
                    // stays visible meanwhile.
                    if (statusCode == 10000) {
                        statusImage.setImageResource(R.drawable.success);
                        statusText.setText(R.string.setting_wan_pppoe_loading_success);
                        pppoeAccount = bean.getUserAccount();
                        pppoePassword = bean.getPassword();
                        macAddress =bean.getMacAddr();
                        statusText.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                returnAccount();
                            }
                        }, 2000);
                        // Returning here skips the failure page.
                        return;
                    }

                }
                // Any other status, or a failed event, shows the failure page for that code.
                showTransferResult(statusCode);
            }
        }
    };

    private void showTransferResult(int statusCode) {
        // The cancel button hidden during the transfer is shown again.
        getLeftSecondButton().setVisibility(View.VISIBLE);
        transferingLayout.setVisibility(View.GONE);
        guideLayout.setVisibility(View.GONE);
        /*Connection error resons*/
        Logger.logError("PPPoE","onEventMainThread: pppoe status code: " + statusCode);
        // -10002 selects the no-cable layout; every other code shows the general failure info.
        if (statusCode != -10002) {
            noCableLayout.setVisibility(View.GONE);
            failedInfoLayout.setVisibility(View.VISIBLE);
        } else {
            failedInfoLayout.setVisibility(View.GONE);
            noCableLayout.setVisibility(View.VISIBLE);
        }
        // The button moves down 60 dp and becomes retry. Its click listener from onLoadData still
        // calls startTransfer, so retry sends a fresh request.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        params.topMargin = AppUtil.dpToPx(60.0F);
        actionButton.setLayoutParams(params);
        actionButton.setText(R.string.setting_wan_pppoe_transfer_retry_btn);
        beginOrFailedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * After a successful transfer, return the account data to the caller.
     */
    private void returnAccount() {
        Intent intent = new Intent();
        intent.putExtra(MFAppConstants.PPPOE_ACCOUNT_KEY, pppoeAccount);
        intent.putExtra(MFAppConstants.PPPOE_PW_KEY, pppoePassword);
        intent.putExtra(MFAppConstants.PPPOE_MACADDR_KEY, macAddress);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Release the resources of event listener for sync requests.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventListenerRegistered) {
            appContext.unregisterEventListener(appEventHandler);
            eventListenerRegistered = false;
        }
    }

    @Override
    protected void findView(View view) {
        statusImage = (ImageView) findViewById(R.id.iv_pppoe_loading_and_result);
        statusText = (TextView) findViewById(R.id.tv_pppoe_transfer_status);
        actionButton = (Button) findViewById(R.id.btn_pppoe_transfer_or_retry);
        beginOrFailedLayout = (LinearLayout) findViewById(R.id.pppoe_transfer_begin_or_failed_page_layout);
        transferingLayout = (LinearLayout) findViewById(R.id.pppoe_transfering_or_success_page_layout);
        guideLayout = (LinearLayout) findViewById(R.id.pppoe_transfer_guide_layout);
        failedInfoLayout = (LinearLayout) findViewById(R.id.pppoe_transfer_failed_info_layout);
        noCableLayout = (LinearLayout) findViewById(R.id.pppoe_transfer_no_cable_layout);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_setting_pppoe_account_transfer);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // Empty defaults for the account and password until a successful transfer fills them.
        pppoeAccount = "";
        pppoePassword = "";
    }

    @Override
    protected void onLoadData() {
        // Only the second left button stays visible, acting as cancel through the base back
        // listener.
        getLeftButton().setVisibility(View.INVISIBLE);
        getRightButton().setVisibility(View.INVISIBLE);

        getLeftSecondButton().setText(R.string.common_cancel);
        getLeftSecondButton().setOnClickListener(getBackClickListener());
        getLeftSecondButton().setVisibility(View.VISIBLE);

        setSubTitle(CommonUtils.getString(R.string.setting_wan_pppoe_transfering));
        // Starts on the guide page, with the failure layouts and the transferring page hidden and
        // the begin button shown.
        failedInfoLayout.setVisibility(View.GONE);
        noCableLayout.setVisibility(View.GONE);
        guideLayout.setVisibility(View.VISIBLE);
        transferingLayout.setVisibility(View.GONE);

        beginOrFailedLayout.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.setting_wan_pppoe_transfer_begin_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTransfer();
            }
        });
    }
    /**
     * Switch to the transferring page and begin the PPPoE account transfer;
     * the result is handled in appEventHandler.
     */
    private void startTransfer() {
        beginOrFailedLayout.setVisibility(View.GONE);

        AppUtil.startLoadingAnimation(statusImage,this);
        transferingLayout.setVisibility(View.VISIBLE);
        // The cancel button is hidden while the request runs and returns in showTransferResult on
        // failure.
        getLeftSecondButton().setVisibility(View.INVISIBLE);

        // The returned id replaces any earlier one, and the result arrives through
        // appEventHandler.
        transferRequestId = appContext.devReqPPPoETransfer(false);
    }
}
