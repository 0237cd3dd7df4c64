/*
 * Shows and edits a router's DHCP server settings: the mode (auto, on or off), the address pool,
 * the lease time, the gateway and the DNS fields. Loading is a chain of device requests started by
 * onInitFinished: an optional bridge-status or system-mode query, then a DHCP config query. Each
 * reply arrives in eventHandler and is matched by the request id stored in a field. A successful
 * config reply is passed to uiHandler, which fills the form from appGetDhcpConfig. Saves go
 * through commitDhcpSettings, either from the save button or straight after a mode is picked;
 * modeChanged, autoMode and enableMode are the state shared by those paths and by the commit
 * reply.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DhcpConfigBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.validator.DhcpGatewayValidator;
import com.jaltatia.mf.ui.validator.DhcpPriDnsValidator;
import com.jaltatia.mf.ui.validator.DhcpSndDnsValidator;
import com.jaltatia.mf.ui.validator.DhcpServerIpChecker;
import com.jaltatia.mf.ui.validator.LeaseTimeValidator;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LeaseTimeUnitHint;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.widget.ResultDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

import java.util.ArrayList;

public class RouterDHCPSettingsActivity extends BaseTitleActivity {
    // View
    private TPEditor gatewayEditor;
    private TPEditor ipPoolStartEditor;
    private TPEditor ipPoolEndEditor;
    private TPEditor leaseTimeEditor;
    private TPEditor priDnsEditor;
    private TPEditor sndDnsEditor;
    private LinearLayout settingsLayout;
    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    private LeaseTimeUnitHint leaseTimeUnitHint;

    // Data
    private DhcpConfigBean dhcpConfig;
    /**
     * Display names of the DHCP server modes; onActivityResult picks an entry from it by the index
     * string returned by the option screen.
     */
    private ArrayList<String> modeList;
    /**
     * autoMode and enableMode hold the mode that will be committed. The loaded config sets them
     * only when modeChanged is false, and a mode pick overwrites them.
     */
    private int autoMode = 0;
    private int enableMode;
    /**
     * True from a mode pick until the next successful config reload. While it is set, the commit
     * reply reloads the page instead of closing it, and uiHandler leaves the editors and both mode
     * fields as they are.
     */
    private boolean modeChanged = false;

    // Event
    private int dhcpConfigMsgId;
    /**
     * Each id field holds the id returned by the matching devReq call, and eventHandler compares
     * event.id against it. Because a new request overwrites the field, only the reply to the
     * latest request of each kind is recognised.
     */
    private int commitMsgId;
    private int bridgeStatusMsgId;
    private int sysModeMsgId;

    /**
     * Read from appGetIBridgeStatus after a successful bridge-status reply; the value 1 blocks the
     * page with a dialog.
     */
    private int bridgeStatus;
    /**
     * Set only when the relay-feature branch of onInitFinished runs; otherwise it keeps the Java
     * default of 0 when uiHandler compares it with SYS_MODE_ROUTER.
     */
    private int sysMode;

    private DoubleTextImageViewItem modeItem;

    /**
     * Routes device replies by request id; in each branch, a param0 of 0 counts as success and any
     * other value goes to handleAppEvent.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == dhcpConfigMsgId) {
                // The config itself is not read here. A Message with arg1 0 hands the rest to
                // uiHandler, which applies the config and stops the loading view.
                if (event.param0 == 0) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                    handleAppEvent(event);
                }
            } else if (event.id == commitMsgId) {
                // The loading dialog is shown by commitDhcpSettings before every commit and closed here
                // whatever the result.
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    if (modeChanged) {
                        onInitFinished();
                    } else {
                        showSuccessAndFinish();
                    }
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == bridgeStatusMsgId) {
                if (event.param0 == 0) {
                    // With bridge status 1, the DHCP config is never requested, and the dialog's
                    // button closes the activity.
                    bridgeStatus = appContext.appGetIBridgeStatus();
                    if (bridgeStatus == 1) {
                        loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                        showBridgeModeDialog();
                    } else {
                        dhcpConfigMsgId = appContext.devReqGetDHCPConfig();
                    }
                } else {
                    loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                    handleAppEvent(event);
                }
            } else if (event.id == sysModeMsgId) {
                if (event.param0 == 0) {
                    // The system mode is stored before the config request so that uiHandler can
                    // use it when the config arrives.
                    sysMode = appContext.appGetSysMode();
                    dhcpConfigMsgId = appContext.devReqGetDHCPConfig();
                } else {
                    loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity. An
     * arg1 of 0 fills the form from the loaded config; any other arg1 shows msg.obj as an error.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                // 0 is the value of View.VISIBLE, so this shows both the settings layout and the
                // mode item.
                setSettingsVisibility(0);
                dhcpConfig = appContext.appGetDhcpConfig();
                // The mode label comes from the mAuto and mEnable pair; for example, mAuto 1 with
                // mEnable 0 shows the auto-off text. The tag stores the plain mode name that the
                // option screen receives. The fields are hidden whenever the server is not
                // enabled.
                if (dhcpConfig.mAuto == 1) {
                    if (dhcpConfig.mEnable != 1) {
                        modeItem.setRightText(R.string.dhcp_setting_mode_auto_off);
                        modeItem.setTag(getString(R.string.dhcp_setting_mode_auto));
                        settingsLayout.setVisibility(View.INVISIBLE);
                    } else {
                        modeItem.setRightText(R.string.dhcp_setting_mode_auto_on);
                        modeItem.setTag(getString(R.string.dhcp_setting_mode_auto));
                        settingsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dhcpConfig.mEnable != 1) {
                        modeItem.setRightText(R.string.dhcp_setting_mode_off);
                        modeItem.setTag(getString(R.string.dhcp_setting_mode_off));
                        settingsLayout.setVisibility(View.INVISIBLE);
                    } else {
                        modeItem.setRightText(R.string.dhcp_setting_mode_on);
                        modeItem.setTag(getString(R.string.dhcp_setting_mode_on));
                        settingsLayout.setVisibility(View.VISIBLE);
                    }
                }
                // After a mode change, the editors keep what the user typed, and autoMode and
                // enableMode keep the picked mode, so only the label and visibility follow the
                // device.
                if (!modeChanged) {
                    autoMode = dhcpConfig.mAuto;
                    enableMode = dhcpConfig.mEnable;
                    ipPoolStartEditor.setText(CommonUtils.intToIp(dhcpConfig.mPoolStart));
                    ipPoolEndEditor.setText(CommonUtils.intToIp(dhcpConfig.mPoolEnd));
                    priDnsEditor.setText(CommonUtils.intToIp(dhcpConfig.mPriDns));
                    sndDnsEditor.setText(CommonUtils.intToIp(dhcpConfig.mSndDns));
                    gatewayEditor.setText(CommonUtils.intToIp(dhcpConfig.mGateway));
                    // The device stores the lease time in seconds and the editor shows minutes, so
                    // 7200 is shown as 120.
                    leaseTimeEditor.setText("" + dhcpConfig.mLeaseTime / 60);
                }
                // In any system mode other than router, the mode item is shown but disabled, a
                // relay warning is shown, and the save button is disabled even though the next
                // line makes it visible.
                if (sysMode != MFAppConstants.SYS_MODE_ROUTER) {
                    modeItem.setEnabled(false);
                    modeItem.setBackgroundColor(getResources().getColor(R.color.white));
                    modeItem.setLeftTextColor(getResources().getColor(R.color.black));
                    modeItem.setRightTextColor(getResources().getColor(R.color.color_type_17_50_alpha));
                    setWarnTip(sysMode == MFAppConstants.SYS_MODE_WDS_RELAY ? R.string.dhcp_setting_wds_relay_tip : R.string.dhcp_setting_wired_relay_tip);
                    setWarnTipVisible(true);
                    getRightButton().setEnabled(false);
                }
                getRightButton().setVisibility(View.VISIBLE);
            } else {
                getRightButton().setVisibility(View.GONE);
                setSettingsVisibility(View.INVISIBLE);
                // The error view gives the user a retry, which restarts the whole load chain.
                errorView.setErrorMessage(activity, msg.obj.toString());
                errorView.show(activity);
            }
            // Cleared only after a reload has been applied, which ends the mode-change cycle
            // started in onActivityResult.
            modeChanged = false;
            loadingView.stopLoading(activity);
            return false;
        }
    });

    /**
     * The dialog's only button closes the activity, because the settings cannot be used in bridge
     * mode.
     */
    private void showBridgeModeDialog() {
        final ConfirmDialog confirmDialog = ConfirmDialog.create(context);
        confirmDialog.setContent(R.string.advanced_settings_elink_bridge_dhcp_hint);
        confirmDialog.getMiddleButton().setText(R.string.dialog_ok);
        confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The result dialog stays for 3000 ms and then closes the activity.
     */
    private void showSuccessAndFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResultDialog resultDialog = new ResultDialog(context);
                resultDialog.getResultText().setText(R.string.action_result_right);
                resultDialog.showThenDismiss(3000, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Posted through runOnUiThread so that callers on any thread can use it; the mode item is
     * shown or hidden together with the fields.
     */
    private void setSettingsVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsLayout.setVisibility(visibility);
                findViewById(R.id.dtiv_cloud_dhcp_settings_mode).setVisibility(visibility);
            }
        });

    }

    /**
     * The first argument is 0 only when the commit is not a mode change and at least one mode flag
     * is non-zero. For example, saving with enable 1 and auto 0 sends 0, while a mode pick or a
     * save with both flags 0 sends 1. The lease minutes are multiplied by 60, so 30 becomes 1800
     * seconds. An empty lease field keeps the loaded value.
     */
    private void commitDhcpSettings() {
        loadingDialog.setMessage(R.string.dhcp_setting_doing);
        commitMsgId = appContext.devReqCommitDHCPData(!modeChanged && (enableMode != 0 || autoMode != 0) ? 0 : 1,
                enableMode, autoMode, CommonUtils.ipToInt(ipPoolStartEditor.getText().toString()),
                CommonUtils.ipToInt(ipPoolEndEditor.getText().toString()),
                leaseTimeEditor.getText().toString().isEmpty() ? dhcpConfig.mLeaseTime : Integer.parseInt(leaseTimeEditor.getText().toString()) * 60,
                CommonUtils.ipToInt(gatewayEditor.getText().toString()),
                CommonUtils.ipToInt(priDnsEditor.getText().toString()), CommonUtils.ipToInt(sndDnsEditor.getText().toString()));
        loadingDialog.show();
    }

    @Override
    protected void findView(View contentLayout) {
        modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_dhcp_settings_mode);
        gatewayEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_gateway);
        ipPoolStartEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_ip_pool_start);
        ipPoolEndEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_ip_pool_end);
        leaseTimeEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_lease_time);
        priDnsEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_dns_pri);
        sndDnsEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_dns_snd);
        settingsLayout = (LinearLayout) findViewById(R.id.layout_cloud_dhcp_settings_all);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_dhcp_settings_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_dhcp_settings_error);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_dhcp_settings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as a mode choice whatever the request code; a cancelled pick
        // changes nothing and sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Marks the commit below as a mode change, which makes commitDhcpSettings send 1 as its first
            // argument and makes the reply reload the page.
            modeChanged = true;
            // The option screen returns the chosen position as a string, which is parsed and used
            // as an index into modeList.
            String index = data.getStringExtra("value");
            String mode = modeList.get(Integer.parseInt(index));
            // Choosing auto leaves enableMode unchanged, so the fields stay visible only if the
            // server was already enabled. The label shows plain auto until the reload replaces it
            // with the on or off form.
            if (mode.equals(getString(R.string.dhcp_setting_mode_auto))) {
                autoMode = 1;
                if (enableMode != 1) {
                    modeItem.setRightText(R.string.dhcp_setting_mode_auto);
                    modeItem.setTag(getString(R.string.dhcp_setting_mode_auto));
                    settingsLayout.setVisibility(View.INVISIBLE);
                } else {
                    modeItem.setRightText(R.string.dhcp_setting_mode_auto);
                    modeItem.setTag(getString(R.string.dhcp_setting_mode_auto));
                    settingsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Choosing on or off clears autoMode, so the later commit never has both the auto
                // and the manual modes set.
                autoMode = 0;
                if (mode.equals(getString(R.string.dhcp_setting_mode_on))) {
                    enableMode = 1;
                    modeItem.setRightText(R.string.dhcp_setting_mode_on);
                    modeItem.setTag(getString(R.string.dhcp_setting_mode_on));
                    settingsLayout.setVisibility(View.VISIBLE);
                } else {
                    enableMode = 0;
                    modeItem.setRightText(R.string.dhcp_setting_mode_off);
                    modeItem.setTag(getString(R.string.dhcp_setting_mode_off));
                    settingsLayout.setVisibility(View.INVISIBLE);
                }
            }
            // A mode pick is committed at once, without validation of the other fields.
            commitDhcpSettings();
        }
    }

    @Override
    protected void onPreLoad() {
        // The mode list, the loading dialog and the event listener are set up here, and
        // eventHandler is removed again in onDestroy.
        modeList = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "dhcpserver_mode");
        loadingDialog = AppUtil.createLoadingDialog(this, null);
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
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 为空则修改为默认值
                if (gatewayEditor.getText().toString().compareTo("") == 0) {
                    gatewayEditor.setText("0.0.0.0");
                }
                if (priDnsEditor.getText().toString().compareTo("") == 0) {
                    priDnsEditor.setText("0.0.0.0");
                }
                if (sndDnsEditor.getText().toString().compareTo("") == 0) {
                    sndDnsEditor.setText("0.0.0.0");
                }

                // validation is skipped when both auto and enable are 0
                if (((autoMode == 0) && (enableMode == 0))
                        || (!ipPoolStartEditor.showErrorIf(!ipPoolStartEditor.isValid(false))
                        && !ipPoolEndEditor.showErrorIf(!ipPoolEndEditor.isValid(false))
                        && !leaseTimeEditor.showErrorIf(!leaseTimeEditor.isValid(false)) && !gatewayEditor.showErrorIf(!gatewayEditor.isValid(true))
                        && !priDnsEditor.showErrorIf(!priDnsEditor.isValid(true)) && !sndDnsEditor.showErrorIf(!sndDnsEditor.isValid(true)))){
                	
                // The swap runs after validation, so only values already accepted are moved
                // between the editors.
                if (CommonUtils.isZeroIpText(priDnsEditor) && !CommonUtils.isZeroIpText(sndDnsEditor)) {
                    // 交换dns地址
                    priDnsEditor.setText(sndDnsEditor.getText());
                    sndDnsEditor.setText("0.0.0.0");
                }

                    // Every editor is compared with the loaded config as IP text; an empty lease
                    // field counts as unchanged. For example, 60 typed against a stored 3600
                    // seconds is not a change.
                    boolean modified = !ipPoolStartEditor.getText().toString().equals(CommonUtils.intToIp(dhcpConfig.mPoolStart))
                            || !ipPoolEndEditor.getText().toString().equals(CommonUtils.intToIp(dhcpConfig.mPoolEnd))
                            || !leaseTimeEditor.getText().toString().isEmpty() && Integer.parseInt(leaseTimeEditor.getText().toString()) * 60 != dhcpConfig.mLeaseTime
                            || !gatewayEditor.getText().toString().equals(CommonUtils.intToIp(dhcpConfig.mGateway))
                            || !priDnsEditor.getText().toString().equals(CommonUtils.intToIp(dhcpConfig.mPriDns))
                            || !sndDnsEditor.getText().toString().equals(CommonUtils.intToIp(dhcpConfig.mSndDns));
                    // With nothing changed, the page closes without sending a commit or showing
                    // the result dialog.
                    if (!modified) {
                        finish();
                    } else {
                        commitDhcpSettings();
                    }
                    }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.hide(RouterDHCPSettingsActivity.this);
                // Retrying restarts the load from the first request, including the bridge-status
                // or system-mode step.
                onInitFinished();
            }
        });
        modeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "dhcp_server_mode");
                // The tag holds the current mode name set by uiHandler or onActivityResult; the
                // choice comes back through onActivityResult.
                intent.putExtra("dhcp_server_mode", modeItem.getTag().toString());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.advanced_settings_dhcp_setting);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        // The save button stays hidden until uiHandler has applied a loaded config.
        getRightButton().setVisibility(View.GONE);
        leaseTimeUnitHint = new LeaseTimeUnitHint(this);
        leaseTimeUnitHint.setText(CommonUtils.getString(R.string.dhcp_lease_time_unit));
        leaseTimeUnitHint.setTextColor(CommonUtils.getColor(R.color.hint_alpha));
        // Each editor gets its own validator, and the save handler calls isValid on them. The
        // lease editor also shows a unit hint as its right drawable.
        leaseTimeEditor.setValidator(R.string.edit_error_lease_time_not_valid, false, new LeaseTimeValidator());
        AppUtil.setEditTextRightDrawable(leaseTimeEditor, leaseTimeUnitHint);     
        // The pool start and pool end editors share the DhcpServerIpChecker type, and the first
        // flag and the key tell them apart.
        ipPoolStartEditor.setIpRangeChecker(true, false, new DhcpServerIpChecker(),"pool_start");
        ipPoolEndEditor.setIpRangeChecker(false, false, new DhcpServerIpChecker(),"pool_end");
        priDnsEditor.setValidator(R.string.edit_error_dns_not_valid, true, new DhcpPriDnsValidator());
        sndDnsEditor.setValidator(R.string.edit_error_dns_not_valid, true, new DhcpSndDnsValidator());
        gatewayEditor.setValidator(R.string.edit_error_gateway_not_valid, true, new DhcpGatewayValidator());
        // The fields stay hidden until the config has loaded.
        setSettingsVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Closes at once, with no check for unsaved edits.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here, so replies that arrive after the activity is gone are not delivered
        // to this handler.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
        // The elink feature is checked first, so a device that has it never has its system mode
        // queried. Without either feature, the config is requested directly and sysMode keeps its
        // current value.
        loadingView.startLoading(activity);
        if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK)) {
            bridgeStatusMsgId = appContext.devReqGetBridgeStatus();
        } else if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)
            || appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) {
            sysModeMsgId = appContext.devReqGetSysMode();
        } else {
            dhcpConfigMsgId = appContext.devReqGetDHCPConfig();
        }
    }
}
