/*
 * Sets the router up as a WDS bridge to an upstream router and, on success, sends the user back
 * through app start-up. The form is seeded from intent extras and from the router's current Wi-Fi
 * settings, and the save button stays disabled until a field changes. Saving runs a chain of
 * requests, each sent from the event listener when the previous one reports success. The chain
 * sets WDS and reads its status, detects the upstream DHCP server and the address it gave this
 * router, then commits the remaining data and applies the LAN config. The loading dialog covers
 * the whole chain, and failures dismiss it.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.RouterDetectDhcpClientBean;
import com.jaltatia.mf.bean.RouterDetectDhcpServerBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.validator.StaticIpValidator;
import com.jaltatia.mf.ui.validator.WirelessKeyValidator;
import com.jaltatia.mf.ui.validator.WirelessSsidValidator;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RouterWdsSettingsDetailsActivity extends BaseTitleActivity implements TextWatcher, View.OnClickListener {
    private TPEditor serverSsidEditor;
    private TPEditor serverKeyEditor;
    private TPEditor slaveSsidEditor;
    private TPEditor slaveKeyEditor;
    private TPEditor slaveIpEditor;
    /**
     * Band index from the bandType extra, or -1 when the extra is absent. initViews fills the
     * slave fields only when it is above -1.
     */
    private int bandType;
    /**
     * The listener matches event.id against these request ids to tell which step of the chain
     * replied.
     */
    private int detectRequestId;
    /**
     * Address the upstream DHCP server gave this router, kept in the int form that AppUtil.intToIp
     * turns into text.
     */
    private int slaveIp;
    private int setWdsRequestId;
    private int commitRequestId;
    private int commitLanRequestId;
    private WirelessHostBean wirelessHostInfo;
    private LinearLayout wdsPwdBlock;
    private LinearLayout slaveWifiBlock;
    /**
     * Posts the delayed success dialog. Its callbacks are dropped in onDestroy, so the dialog
     * never fires after the screen is gone.
     */
    private final Handler successDialogHandler = new Handler();
    private MFAppEvent.AppEventHandler eventListener = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            int reqId = event.id;
            if (reqId == setWdsRequestId) {
                switch (event.param0) {
                    // 0只是设置wds完成
                    case 0:
                        // A status of 2 is the only value that moves on to DHCP detection. Any
                        // other value ends the attempt with a failure toast.
                        int setWdsAndGetSettingStatus = appContext.appGetSetWdsAndGetSettingStatus(bandType);
                        if (setWdsAndGetSettingStatus == 2) {
                            detectRequestId = appContext.devReqDetectServerAndGetWdsDhcpClientInfo(bandType);
                        } else {
                            loadingDialog.dismiss();
                            String errMsg = getString(R.string.wan_settings_wds_fail);
                            ToastUtils.showRedDotToast(errMsg);
                        }
                        break;
                    case -10:
                        // Every reply with this lparam resubmits the current form. That validates
                        // again and shows the loading dialog again, instead of reporting an error.
                        if (event.lparam == -40209) {
                            Logger.logError("PARAM ERR", "参数错误：event.lparam= " + event.lparam);
                            //重新提交设置
                            submitSettings();
                        } else {
                            loadingDialog.dismiss();
                            handleAppEvent(event);//显示失败原因
                        }
                        return;

                    default:
                        loadingDialog.dismiss();
                        handleAppEvent(event);//显示失败原因
                        break;
                }
            } else if (reqId == detectRequestId) {
                // Dismissed up front so every detection outcome ends the spinner. The success case
                // shows it again for the commit step.
                loadingDialog.dismiss();
                switch (event.param0) {
                    case 0:
                        RouterDetectDhcpServerBean dhcpServer = appContext.appGetDetectServerInfo();
                        RouterDetectDhcpClientBean dhcpSlave = appContext.appGetDetectClientInfo();
                        // Only mResult 0 and 1 are acted on, and inside 1 only mStatus 1 and 2.
                        // Other values end with just the dialog dismissed.
                        switch (dhcpServer.mResult) {
                            case 0:
                                //主路由DHCP被禁用
                                String errMsg = getString(R.string.wan_settings_wds_dhcp_server_disable);
                                ToastUtils.showRedDotToast(errMsg);
                                break;

                            case 1:
                                switch (dhcpSlave.mStatus) {
                                    case 1:
                                        //分配IP地址失败
                                        errMsg = getString(R.string.wan_settings_wds_fail);
                                        ToastUtils.showRedDotToast(errMsg);
                                        break;
                                    case 2:
                                        //分配IP地址成功
                                        slaveIp = dhcpSlave.mIp;
                                        slaveIpEditor.setText(AppUtil.intToIp(slaveIp));
                                        loadingDialog.show();
                                        String slaveSSID = slaveSsidEditor.getText().toString();
                                        String slaveKey = slaveKeyEditor.getText().toString();
                                        // An empty slave key is sent with the enable flag 0; any
                                        // other key is sent with 1.
                                        boolean slaveKeyIsEnable = !slaveKey.equals("");
                                        int dBandType = bandType;
                                        // When band steering is supported and enabled, the commit
                                        // targets band 4 instead of the chosen band, the same rule
                                        // initViews uses when reading the host Wi-Fi.
                                        if (appContext.supportFeature(MFAppContext.WLAN_BS) && appContext.appGetRouterAllWlanInfo().wlan_bs != null && CommonUtils.isPositive(appContext.appGetRouterAllWlanInfo().wlan_bs.bs_enable)) {
                                            dBandType = 4;
                                        }
                                        commitRequestId = appContext.devReqCommitRemainDataForWdsConfig(dBandType, slaveIp, slaveSSID, slaveKeyIsEnable ? 1 : 0, slaveKey);
                                        break;
                                }
                                break;
                        }
                        break;
                    case -10:
                        if (event.lparam == -40209) {
                            //重新提交设置
                            submitSettings();
                        } else {
                            handleAppEvent(event);
                        }
                        break;

                    default:
                        handleAppEvent(event);
                        break;
                }
            } else if (reqId == commitRequestId) {
                if (event.param0 == 0) {
                    // The LAN apply request goes out 500 ms later from the Timer's own background
                    // thread rather than the main thread. The success dialog is timed separately
                    // on the main-thread handler.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            commitLanRequestId = appContext.devReqCommitApplyLANConfig();
                        }
                    }, 500);
                    //延迟15S 弹窗
                    successDialogHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            showSuccessDialog();
                        }
                    }, 15000);
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);//显示失败原因
                }
            }
        }
    };

    @Override
    protected void findView(View view) {
        TextView headerRouterNameTv = (TextView) view.findViewById(R.id.tv_wds_header_router_name);
        wdsPwdBlock = (LinearLayout) view.findViewById(R.id.wds_server_pwd_text_editor);
        LinearLayout serverPwdBlock = (LinearLayout) view.findViewById(R.id.settings_wds_server_pwd_block);

        slaveSsidEditor = (TPEditor) view.findViewById(R.id.te_wds_slave_router_ssid);
        slaveKeyEditor = (TPEditor) view.findViewById(R.id.te_wds_slave_router_key);
        slaveIpEditor = (TPEditor) view.findViewById(R.id.te_wds_slave_lan_ip);
        serverSsidEditor = (TPEditor) view.findViewById(R.id.te_wds_server_router_ssid);
        serverKeyEditor = (TPEditor) view.findViewById(R.id.te_wds_server_router_key);
        slaveWifiBlock = (LinearLayout) view.findViewById(R.id.wds_slave_wifi_settings_block);
    }

    private void initViews() {
        // serverSsid locks the server SSID field when it is not blank. needPwd defaults to true
        // and hides the server password block when false. existedServerRouter defaults to false,
        // and false shows the slave Wi-Fi block.
        String ssid = getIntent().getStringExtra("serverSsid");
        Boolean needPwd = getIntent().getBooleanExtra("needPwd", true);
        Boolean existedServerRouter = getIntent().getBooleanExtra("existedServerRouter", false);
        if (!CommonUtils.isNullOrBlank(ssid)) {
            serverSsidEditor.setText(ssid);
            serverSsidEditor.setEnabled(false);
        }
        if (!needPwd) {
            wdsPwdBlock.setVisibility(View.GONE);
            findViewById(R.id.layout_line_password_divider).setVisibility(View.GONE);
        } else {
            serverKeyEditor.requestFocus();
        }

        if (!existedServerRouter) {
            slaveWifiBlock.setVisibility(View.VISIBLE);
        }

        // The slave SSID and key start from the router's current host Wi-Fi for the chosen band,
        // using band 4 when band steering is on. The key is copied only when encryption is
        // positive, so an unencrypted network leaves the key field empty.
        if (bandType > -1) {
            int dBandType = bandType;
            if (appContext.supportFeature(MFAppContext.WLAN_BS) && appContext.appGetRouterAllWlanInfo().wlan_bs != null && CommonUtils.isPositive(appContext.appGetRouterAllWlanInfo().wlan_bs.bs_enable)) {
                dBandType = 4;
            }
            wirelessHostInfo = appContext.appGetRouterAllWlanInfo().getHostWlanInfo(dBandType);
            slaveSsidEditor.setText(wirelessHostInfo.ssid);
            if (CommonUtils.isPositive(wirelessHostInfo.encryption)) {
                slaveKeyEditor.setText(wirelessHostInfo.key);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // onLoadData disables the save button, and the first edit in any of the five editors
        // enables it. Nothing here disables it again.
        if (!getRightButton().isEnabled()) {
            AppUtil.setButtonEnabledOnUi(this, getRightButton(), true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_base_title_bar_right:
                submitSettings();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        successDialogHandler.removeCallbacksAndMessages(null);
        appContext.unregisterEventListener(eventListener);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onInitFinished() {
        initViews();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_settings_wds_details);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventListener);
        // Defaults to -1 when the extra is missing, which makes initViews skip prefilling the
        // slave fields.
        bandType = getIntent().getIntExtra("bandType", -1);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        serverKeyEditor.addTextChangedListener(this);
        serverSsidEditor.addTextChangedListener(this);
        slaveSsidEditor.addTextChangedListener(this);
        slaveKeyEditor.addTextChangedListener(this);
        slaveIpEditor.addTextChangedListener(this);
        // The slave IP is not editable by the user; it is filled in from the DHCP detection
        // result.
        slaveIpEditor.setEnabled(false);

        getRightButton().setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.wan_settings_wds_details_title);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setEnabled(false);
        loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.wan_settings_wds_config_connecting));
        dialog = AppUtil.createCancelDialog(this);

        // The slave key is the only validator set up with true, the same flag passed to isValid
        // for that field in submitSettings and in the strength check.
        slaveIpEditor.setValidator(false, new StaticIpValidator());
        serverSsidEditor.setValidator(false, new WirelessSsidValidator());
        serverKeyEditor.setValidator(R.string.edit_error_wifi_pwd_not_valid, false, new WirelessKeyValidator());
        slaveSsidEditor.setValidator(false, new WirelessSsidValidator());
        slaveKeyEditor.setValidator(R.string.edit_error_wifi_pwd_not_valid, true, new WirelessKeyValidator());

        slaveKeyEditor.setTextChanger(new ClearEditText.TextChangeListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // Returns early when the field lacks focus, so text set from code while the field
                // is unfocused shows no strength popup.
                if (!slaveKeyEditor.isFocused())
                    return;
                if (RouterWdsSettingsDetailsActivity.this.slaveKeyEditor.isValid(true)) {
                    RouterWdsSettingsDetailsActivity.this.slaveKeyEditor.hidePopup();
                    // 根据密码强度显示提示
                    switch (RouterWdsSettingsDetailsActivity.this.appContext.appDevSanityCheck("wireless", "wlan_host_2g", "key", s.toString()).getErrorCode()) {
                        case 5:
                            slaveKeyEditor.showPopup(CommonUtils.createColorResourceText(R.string.password_err_weak, 5, 6, CommonUtils.getColor(R.color.color_type_orange)));
                            return;
                        case 4:
                            slaveKeyEditor.showPopup(CommonUtils.createColorResourceText(R.string.password_err_middle, 5, 6, CommonUtils.getColor(R.color.color_type_orange)));
                            return;
                        case 3:
                            slaveKeyEditor.showPopup(CommonUtils.createColorResourceText(R.string.password_err_strong, 5, 6, CommonUtils.getColor(R.color.color_type_light_blue)));
                            return;
                    }
                } else {
                    slaveKeyEditor.hideHint();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    protected void showSuccessDialog() {
        // A one-button dialog. OK dismisses it and restarts the app through
        // redirectToInitAppOnRestore, the same exit the reset screen uses.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(R.string.wan_settings_wds_connected_success);
        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
        dialog.onContentUpdated(1);
        dialog.getMiddleButton().setText(R.string.dialog_ok);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtil.redirectToInitAppOnRestore(RouterWdsSettingsDetailsActivity.this);
            }
        });
        dialog.show();
    }

    private void submitSettings() {
        // Checks run in order and stop at the first failure: server SSID, then the server key
        // (only when needPwd is true), then slave SSID and slave key. The slave key error is only
        // checked and shown once the slave SSID is valid.
        if (!serverSsidEditor.showErrorIf(!serverSsidEditor.isValid(false))) {
            if (!(getIntent().getBooleanExtra("needPwd", true) && !serverKeyEditor.isValid(false) == true)) {
                if (!slaveSsidEditor.showErrorIf(!slaveSsidEditor.isValid(false))
                        && !slaveKeyEditor.showErrorIf(!slaveKeyEditor.isValid(true))) {
                    boolean needPwd = getIntent().getBooleanExtra("needPwd", true);
                    int pwdNeeded = needPwd ? 1 : 0;
                    // With needPwd false, the password sent is empty and the password flag is 0.
                    String pwd = pwdNeeded == 1 ? serverKeyEditor.getText().toString() : "";
                    String ssid = serverSsidEditor.getText().toString();
                    String serverBssid = getIntent().getStringExtra("serverBssid");
                    loadingDialog.show();
                    // The fifth argument is fixed at 1. serverBssid is null when the intent
                    // carries no serverBssid extra, since getStringExtra returns null for a
                    // missing key.
                    setWdsRequestId = appContext.devReqSetWdsAndGetSettingStatus(bandType, ssid, pwdNeeded, pwd, 1, serverBssid);
                }
            }
        }
    }
}
