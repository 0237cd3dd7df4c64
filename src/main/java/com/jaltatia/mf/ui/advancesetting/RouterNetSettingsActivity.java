/*
 * Shows and controls a router's WAN connection: it asks the router, through appContext request
 * methods, for system mode, dual-WAN state, relay state and network status, then renders the
 * matching PPPoE, DHCP, static, wired-relay or WDS-relay view. Each request returns an id that is
 * stored in a field. appEventHandler matches incoming events against those ids, often sends the
 * next request in a chain, and finally posts a what-code to uiHandler, which updates the views on
 * the main thread. A Timer started after a successful full render keeps polling, and the busy flag
 * stops polls from overlapping. Buttons renew the IP, connect or disconnect PPPoE, switch compact
 * mode, or open sub-screens whose results replace protocolBean.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.PortManageDevInfoBean;
import com.jaltatia.mf.bean.PortManageIptvBean;
import com.jaltatia.mf.bean.PortManageMwanBean;
import com.jaltatia.mf.bean.PortManagePhyInfoBean;
import com.jaltatia.mf.bean.RouterLanDhcpcInfoBean;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.bean.RouterWdsInfo;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.PortManageApi;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.ui.widget.TextImageViewItem;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.ResultDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.reactnative.componententry.MFRctNetSettingWdsActivity;
import com.jaltatia.reactnative.componententry.MFRctSettingWANActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class RouterNetSettingsActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Row showing the current connection type. Tapping it opens the type chooser with request code
     * 0. onLoadData disables it in cloud mode, and updateWanControls disables it in cloud mode or
     * while WDS is open.
     */
    private DoubleTextImageViewItem typeItem;
    /**
     * WAN port detect entry. The wanDetectReqId branch sets its right-hand text from the port
     * detect config, and isWanRateClickEnabled later compares that text, so both must use the same
     * string resources.
     */
    private DoubleTextImageViewItem wanOptionItem;
    private LoadingView loadingView;
    private ErrorTryAgain errorTryAgain;
    private TextView currentInfoText;
    private TextView currentStatusText;
    /**
     * One action button whose label and action depend on wanMode: renew IP for DHCP, connect or
     * disconnect for PPPoE. The static and relay views hide it.
     */
    private Button functionButton;
    TextImageViewItem advanceOptionItem;//高级设置按钮
    private View tabLayout;
    private Button wan1Button;
    private Button wan2Button;
    private View optionsContainer;
    private View compactModeLayout;
    private SlipButton compactModeSwitch;
    private Button wdsOtherRouterButton;

    /**
     * Latest WAN settings and live status from the router. It is replaced on each successful
     * status event and by the results of the DHCP, static and PPPoE settings screens. The show and
     * status methods dereference it, so they run only after a status load has succeeded.
     */
    private RouterProtocolBean protocolBean;
    private RouterWdsInfo wdsInfo;
    /**
     * Mode picked at the last full render. It stays null until the first successful
     * networkStatusReqId result, and WanStatusPollTask uses that null to decide whether a poll
     * counts as a full reload.
     */
    private WanMode wanMode;
    /**
     * LAN-side address info used by both relay views. Both relay chains read it before their final
     * network status request.
     */
    private RouterLanDhcpcInfoBean lanDhcpcInfo;

    /**
     * Polling timer, non-null only while polling runs. Every stop path cancels it and sets it to
     * null so that startStatusTimer can create a fresh one later.
     */
    private Timer statusTimer;

    /**
     * Set by each poll. Cleared when a network status result arrives or when the failure dialog is
     * confirmed. It is read and written only through synchronized accessors, because the Timer
     * thread and the main thread both use it.
     */
    private boolean busy = false;
    /**
     * Remaining WAN status retries after an IP renewal. handleWanStatusEvent resets it to 10 when
     * an address appears or when the retries run out.
     */
    private int retryCount = 10;
    /**
     * Each id holds the value returned by the most recent request of its kind. appEventHandler
     * compares event.id with these fields, so a newer request of the same kind replaces the id the
     * handler waits for.
     */
    private int wanDetectReqId;
    private int networkStatusReqId;
    private int networkStatusBackupReqId;
    private int pppoeConnectReqId;
    private int dhcpConnectReqId;
    private int disconnectReqId;
    private int renewIpReqId;
    private int wanStatusReqId;
    private int doubleWanReqId;
    private int sysModeReqId;
    private int lanDhcpcReqId;
    private int wiredRelayReqId;
    private int wiredRelayCompactReqId;
    private int setCompactReqId;
    private int wdsCfgReqId;
    /**
     * One dialog reused for every long action. Each action dismisses the old one before creating a
     * new one, and the result branches dismiss it again.
     */
    ProgressDialog wanLoadingDialog = null;

    /**
     * System mode reported by the router, compared with the MFAppConstants SYS_MODE values. It
     * keeps its default of 0 when the device supports neither relay feature, because no sys mode
     * request is sent in that case.
     */
    private int sysMode;
    /**
     * Wired relay state from the router. showWiredRelayStatus treats 3 as connected and any other
     * value as still relaying.
     */
    private int wiredRelayState;
    /**
     * Cached result of isWdsOpen, refreshed on each successful status load. It makes the WAN
     * controls read-only and gates the action buttons.
     */
    private boolean wdsOpen = false;
    /**
     * Makes the read-only notice in updateWanControls appear at most once per activity instance.
     */
    private boolean tipShown = false;
    /**
     * True when the router reports dual-WAN status 1. It controls the WAN tab bar, and
     * isWanRateClickEnabled always allows the rate setting when it is set.
     */
    private boolean doubleWan = false;
    /**
     * Set by the checkCustomPort callback and passed to the type chooser as hasCustomPort.
     */
    private boolean customPort = false;

    private int wanIndex = 0;  //0:wan1   1: wan2   默认wan1

    /**
     * Receives the result of each appContext request on the main thread and dispatches on
     * event.id. param0 0 means success. A non-negative error or -10 goes to handleAppEvent. Any
     * other negative code, in the branches that do not return unconditionally, drops out of the if
     * chain to showConnectFailedDialog.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Last step of every loading chain. A success refreshes protocolBean, wdsInfo and
            // wdsOpen, then posts what 0 with arg1 0, which rebuilds the full view for the current
            // mode and starts polling.
            if (event.id == networkStatusReqId) {
                dismissLoadingDialog();
                setBusy(false);
                if (event.param0 == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    protocolBean = appContext.appGetNetSetting();
                    wdsInfo = appContext.appGetRouterWdsInfo();
                    wdsOpen = isWdsOpen();
                    msg.arg1 = 0;
                    uiHandler.sendMessage(msg);
                    return;
                }
                // Example: param0 3 or -10 goes to handleAppEvent, while param0 -2 skips this
                // block and falls out of the if chain to showConnectFailedDialog.
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == pppoeConnectReqId) {
                // Calls dismiss directly and relies on onPreLoad having created the dialog. A
                // success shows a result dialog for 3000 ms and then finishes the activity.
                wanLoadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
                showSuccessAndFinish();
                return;
            } else if (event.id == dhcpConnectReqId) {
                wanLoadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
                showSuccessAndFinish();
                return;
            } else if (event.id == disconnectReqId) {
                wanLoadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
                showSuccessAndFinish();
                return;
            } else if (event.id == renewIpReqId) {
                wanLoadingDialog.dismiss();
                // A successful renew does not yet mean an address is assigned, so it starts the
                // WAN status check, which retries through retryRunnable until an address shows up.
                if (event.param0 == 0) {
                    requestWanStatus();
                    return;
                }
                handleAppEvent(event);
                return;
            } else if (event.id == networkStatusBackupReqId) {
                dismissLoadingDialog();
                setBusy(false);
                if (event.param0 == 0) {
                    protocolBean = appContext.appGetNetSetting();
                    wdsInfo = appContext.appGetRouterWdsInfo();
                    wdsOpen = isWdsOpen();
                    uiHandler.sendEmptyMessage(2);
                    return;
                }
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == doubleWanReqId) {
                // On success the dual-WAN state decides tab visibility and the port-detect entry.
                // The chain then continues with a full network status request for the selected
                // WAN, so the result arrives on networkStatusReqId and triggers a full render.
                if (event.param0 == 0) {
                    doubleWan = appContext.appGetDoubleWANStatus() == 1;
                    tabLayout.setVisibility(doubleWan ? View.VISIBLE : View.GONE);
                    if (!doubleWan && appContext.supportFeature(MFAppContext.WAN_PORT_DETECT)) {
                        // 双Wan路由器隐藏WAN口带宽设置入口
                        wanOptionItem.setVisibility(View.VISIBLE);
                        findViewById(R.id.tiv_setting_wan_wan_option_divider).setVisibility(View.VISIBLE);
                    } else {
                        wanOptionItem.setVisibility(View.GONE);
                        findViewById(R.id.tiv_setting_wan_wan_option_divider).setVisibility(View.GONE);
                    }
                    if (!doubleWan) {//非双wan时固定选wan1
                        wan1Button.setSelected(true);
                        wan2Button.setSelected(false);
                        wanIndex = 0;
                    }
                    // The WAN 2 flag comes from wanIndex, so a single-WAN router always asks for
                    // WAN 1 after the reset above.
                    networkStatusReqId = appContext.devReqGetNetworkStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)), wanIndex == 1 ? true : false);
                    return;
                }
                dismissLoadingDialog();
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == sysModeReqId) {
                // On success it branches by mode. Wired relay asks for relay status next. WDS
                // relay asks for WAN, WDS and config info. Router mode asks for dual-WAN status
                // when DOUBLE_WAN_PORT is supported, and for network status directly otherwise.
                if (event.param0 == 0) {
                    sysMode = appContext.appGetSysMode();
                    // The compact mode switch appears only in wired relay mode with
                    // SUPPORT_WIRED_COMPACT_MODE. The button that opens the WDS screen appears
                    // only in WDS relay mode.
                    compactModeLayout.setVisibility(sysMode == MFAppConstants.SYS_MODE_WIRED_RELAY && appContext.supportFeature(MFAppContext.SUPPORT_WIRED_COMPACT_MODE) ? View.VISIBLE :View.GONE);
                    wdsOtherRouterButton.setVisibility(sysMode == MFAppConstants.SYS_MODE_WDS_RELAY ? View.VISIBLE :View.GONE);
                    // Relay modes have a single upstream, so the WAN tabs are hidden whatever the
                    // dual-WAN state.
                    if (sysMode != MFAppConstants.SYS_MODE_ROUTER) {
                        tabLayout.setVisibility(View.GONE);
                        if (sysMode == MFAppConstants.SYS_MODE_WIRED_RELAY) {
                            wiredRelayReqId = appContext.devReqGetWiredRelayStatus();
                        } else if (sysMode == MFAppConstants.SYS_MODE_WDS_RELAY) {
                            wdsCfgReqId = appContext.devReqAcquireWanAndWDSAndCfgInfo(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)),
                                    wanIndex == 1 ? true : false);
                        }
                    } else {
                        if (appContext.supportFeature(MFAppContext.DOUBLE_WAN_PORT)) {
                            doubleWanReqId = appContext.devReqGetDoubleWANStatus();
                        } else {
                            networkStatusReqId = appContext.devReqGetNetworkStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)),
                                    wanIndex == 1 ? true : false);
                        }
                    }
                    return;
                }
                dismissLoadingDialog();
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == wiredRelayReqId) {
                // Wired relay chain: relay status, then compact mode when supported, then LAN DHCP
                // client info, then network status.
                if (event.param0 == 0) {
                    wiredRelayState = appContext.appGetWiredRelayStatus().state;
                    if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_COMPACT_MODE)) {
                        wiredRelayCompactReqId = appContext.devReqGetWiredRelayCompactMode();
                    } else {
                        lanDhcpcReqId = appContext.devReqGetLanDhcpc();
                    }
                    return;
                }
                dismissLoadingDialog();
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == wiredRelayCompactReqId) {
                // The compact mode value is not read here; showWiredRelayStatus reads it from
                // appContext when it draws the switch.
                if (event.param0 == 0) {
                    lanDhcpcReqId = appContext.devReqGetLanDhcpc();
                    return;
                }
                dismissLoadingDialog();
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == lanDhcpcReqId) {
                // lanDhcpcInfo must be set before the final status request, because
                // showWiredRelayStatus and showWdsRelayStatus read it once what 0 arrives.
                if (event.param0 == 0) {
                    lanDhcpcInfo = appContext.appGetLanDhcpc();
                    networkStatusReqId = appContext.devReqGetNetworkStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)),
                            wanIndex == 1 ? true : false);
                    return;
                }
                dismissLoadingDialog();
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == setCompactReqId) {
                Message messageDoing = new Message();
                messageDoing.what = 2;
                messageDoing.arg1 = 0;

                uiHandler.sendMessage(messageDoing);

                dismissLoadingDialog();
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.save_success);
                    return;
                }
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == wdsCfgReqId) {
                if (event.param0 == 0) {
                    lanDhcpcReqId = appContext.devReqGetLanDhcpc();
                    return;
                }
                dismissLoadingDialog();
                if (event.param0 >= 0 || event.param0 == -10) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == wanStatusReqId) {
                wanLoadingDialog.dismiss();
                handleWanStatusEvent(event);
                return;
            } else if (event.id == wanDetectReqId) {
                if (event.param0 == 0) {
                    TextView rightTextView = wanOptionItem.getRightTextView();
                    rightTextView.setText(appContext.devGetWanPortDetectConfig() == 1 ? getString(R.string.setting_wan_port_detect_enable) : getString(R.string.setting_wan_port_detect_disable));
                }
                return;
            } else {
                return;
            }
            // Reached only from branches above that neither returned nor matched a condition, that
            // is when param0 is negative and not -10.
            showConnectFailedDialog();
        }
    };

    /**
     * The Handler is created along with the activity, so its callback runs on the main thread.
     * Every message is ignored once the activity is finishing. Codes: 0 full render or error, 1
     * redraw the mode view, 2 status refresh, 3 retry WAN status, 4 renew failure.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (RouterNetSettingsActivity.this != null && !RouterNetSettingsActivity.this.isFinishing()) {
                switch (msg.what) {
                    // arg1 0 means data is loaded. Otherwise obj holds the error text that
                    // errorTryAgain shows.
                    case 0:
                        if (msg.arg1 == 0) {
                            if (sysMode == MFAppConstants.SYS_MODE_WIRED_RELAY) {
                                wanMode = WanMode.WIRED_RELAY;
                                showWiredRelayView();
                            } else if (sysMode == MFAppConstants.SYS_MODE_WDS_RELAY) {
                                wanMode = WanMode.WDS_RELAY;
                                showWdsRelayView();
                            } else if (protocolBean.mNetSettingProtocol.mWanType == 2) {
                                wanMode = WanMode.DHCP;
                                showDhcpView();
                            } else if (protocolBean.mNetSettingProtocol.mWanType == 1) {
                                wanMode = WanMode.STATIC;
                                showStaticView();
                            } else if (protocolBean.mNetSettingProtocol.mWanType == 0) {
                                wanMode = WanMode.PPPOE;
                                showPppoeView();
                            }
                            // Only router mode draws WAN link state and applies the read-only
                            // rules here; relay views set their own status text.
                            if (sysMode == MFAppConstants.SYS_MODE_ROUTER) {
                                updateWanStatus(protocolBean.mNetSettingWanStatus.phy_status,
                                        protocolBean.mNetSettingWanStatus.link_status, protocolBean.mNetSettingWanStatus.error_code);
                                updateWanControls();
                            }
                            // Polling begins only after a successful full render. The call does
                            // nothing if a timer is already running.
                            startStatusTimer();
                        } else {
                            errorTryAgain.setErrorMessage(RouterNetSettingsActivity.this, msg.obj.toString());
                            errorTryAgain.show(RouterNetSettingsActivity.this);
                        }
                        loadingView.stopLoading(RouterNetSettingsActivity.this);
                        break;
                    // Redraws the view for the already chosen wanMode without changing it.
                    case 1:
                        switch (wanMode) {
                            case PPPOE:
                                showPppoeView();
                                break;
                            case DHCP:
                                showDhcpView();
                                break;
                            case STATIC:
                                showStaticView();
                                break;
                            case WIRED_RELAY:
                                showWiredRelayView();
                                break;
                            case WDS_RELAY:
                                showWdsRelayView();
                                break;
                        }
                        break;
                    // Poll refresh: applies the read-only rules, redraws only the status for the
                    // current mode, and ends a loading spinner left from a WAN tab switch or
                    // reload.
                    case 2:
                        updateWanControls();
                        switch (wanMode) {
                            case PPPOE:
                                showPppoeStatus();
                                break;
                            case DHCP:
                                showDhcpStatus();
                                break;
                            case STATIC:
                                showStaticStatus();
                                break;
                            case WIRED_RELAY:
                                showWiredRelayStatus();
                                break;
                            case WDS_RELAY:
                                showWdsRelayStatus();
                                break;
                        }

                        if (loadingView.isLoading()) {
                            loadingView.stopLoading(RouterNetSettingsActivity.this);
                        }
                        break;
                    // Posted by retryRunnable after its one-second pause. arg1 1 asks for a new
                    // WAN status.
                    case 3:
                        if (msg.arg1 == 1) {
                            requestWanStatus();
                        }
                        break;
                    // Shown after retryCount runs out with the WAN address still empty or 0.0.0.0.
                    // The action button stays disabled until a later redraw enables it.
                    case 4:
                        ToastUtils.showRedDotToast(R.string.wan_settings_dhcp_renew_fail);
                        functionButton.setEnabled(false);
                        break;
                }
                return false;
            }
            return false;
        }
    });

    /**
     * Runs on the shared executor, not the main thread, so the one-second sleep does not block the
     * UI. It counts retryCount down and hands the next step back to uiHandler.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000L);
                retryCount--;
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the Timer thread. If the previous poll has not been answered, the tick is skipped,
     * so at most one poll is outstanding. Otherwise it sets busy and asks for status, with fromNet
     * true while wanMode is still null.
     */
    private class WanStatusPollTask extends TimerTask {
        @Override
        public void run() {
            if (isBusy()) {
                return;
            }
            setBusy(true);
            requestNetworkStatus(wanMode == null);
        }
    }

    /**
     * Synchronized so that two callers cannot both create a timer. The first poll comes after 1000
     * ms and the next ones every AppUtil.getRequestTimeout() ms.
     */
    private synchronized void startStatusTimer() {
        if (statusTimer == null) {
            statusTimer = new Timer();
            statusTimer.schedule(new WanStatusPollTask(), 1000L, AppUtil.getRequestTimeout());
        }
    }

    /**
     * Used by the PPPoE action. While WDS counts as open, only a notice is shown and no request is
     * sent.
     */
    private void checkWdsAndConnect() {
        if (isWdsOpen()) {// 若开启了 wds 中继，则提示先关闭 wds 再修改 WAN 口设置
            ToastUtils.showRedDotToast(CommonUtils.getString(R.string.wan_settings_wds_open));
        } else {
            reconnect();
        }
    }

    private void dismissLoadingDialog() {
        if (wanLoadingDialog != null && wanLoadingDialog.isShowing()) {
            wanLoadingDialog.dismiss();
        }
    }

    /**
     * Replaces any previous dialog with one carrying the PPPoE progress text, then sends the
     * disconnect for the selected WAN. The disconnectReqId branch reports the result.
     */
    private void disconnectPppoe() {
        if (wanLoadingDialog != null) {
            wanLoadingDialog.dismiss();
        }
        wanLoadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.wan_settings_pppoe_doing));

        disconnectReqId = appContext.devReqDisconnect(wanIndex == 1);
        wanLoadingDialog.show();
    }

    /**
     * Skipped in cloud mode and when custom ports are not supported, which leaves customPort at
     * its last value, false at first.
     */
    private void checkCustomPort() {
        if (!MainApplication.isCloudMode() && appContext.supportFeature(MFAppContext.SUPPORT_CUSTOM_PORT)) {
            // Fallback used when no router IP is stored. The URL combines the stored IP, the
            // stored access token and the /ds path.
            final String defaultIp = "192.168.1.1";
            final String ip = "http://" + SharedPrefs.getRouterIp(defaultIp)
                    + "/stok=" + SharedPrefs.getAccessToken("com_mercury_preference_router") + "/ds";
            PortManageApi.fetchPortManage(ip, new PortManageApi.PortManageCallback() {
                @Override
                public void onPortManageResult(ArrayList<PortManageDevInfoBean> dev_info, ArrayList<HashMap<String, PortManageMwanBean>> mwan_list, ArrayList<HashMap<String, PortManageIptvBean>> iptv_list) {
                    // Reset first so that each result recomputes the flag; the checks below only
                    // ever set it to true.
                    RouterNetSettingsActivity.this.customPort = false;
                    Iterator<PortManageDevInfoBean> devIt = dev_info.iterator();
                    while (devIt.hasNext()) {
                        PortManageDevInfoBean dev = devIt.next();
                        // Only devices whose cap is "1" are checked. Any physical port on such a
                        // device with a role other than lan marks custom ports in use.
                        if ("1".equals(dev.cap)) {
                            ArrayList<PortManagePhyInfoBean> phyinfos = dev.phy_info;
                            Iterator<PortManagePhyInfoBean> it = phyinfos.iterator();
                            while (it.hasNext()) {
                                PortManagePhyInfoBean pri = it.next();
                                // The break leaves only this inner loop. The outer loops keep
                                // running, but the flag can no longer go back to false.
                                if (!pri.role.equalsIgnoreCase("lan")) {
                                    RouterNetSettingsActivity.this.customPort = true;
                                    break;
                                }
                            }
                        }
                    }
                    Iterator<HashMap<String, PortManageMwanBean>> mwanHMIt = mwan_list.iterator();
                    while (mwanHMIt.hasNext()) {
                        Collection<PortManageMwanBean> mwanC = mwanHMIt.next().values();
                        Iterator<PortManageMwanBean> mwanBeans = mwanC.iterator();
                        while (mwanBeans.hasNext()) {
                            PortManageMwanBean bean = mwanBeans.next();
                            // An enabled multi-WAN entry whose wan_phy is not -1 counts as a
                            // custom port.
                            if (!bean.wan_phy.equals("-1") && bean.enable.equals("1")) {
                                RouterNetSettingsActivity.this.customPort = true;
                                break;
                            }
                        }
                    }
                    Iterator<HashMap<String, PortManageIptvBean>> iptvHMIt = iptv_list.iterator();
                    while (iptvHMIt.hasNext()) {
                        Collection<PortManageIptvBean> iptvC = iptvHMIt.next().values();
                        Iterator<PortManageIptvBean> iptvBeans = iptvC.iterator();
                        while (iptvBeans.hasNext()) {
                            PortManageIptvBean bean = iptvBeans.next();
                            // An enabled IPTV entry that reports mainRouterBeenSet also counts.
                            if (bean.mainRouterBeenSet() && bean.enable.equals("1")){
                                RouterNetSettingsActivity.this.customPort = true;
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The result only sets the port detect label in the wanDetectReqId branch.
     */
    private void requestWanPortDetectConfig() {
        wanDetectReqId = appContext.devReqGetWanPortDetectConfig();
    }

    /**
     * Replaces the loading dialog with a plain ProgressDialog and asks for WAN status for the
     * selected WAN. It is called after a renew and again for each retry.
     */
    private void requestWanStatus() {
        if (wanLoadingDialog != null) {
            wanLoadingDialog.dismiss();
        }
        wanLoadingDialog = ProgressDialog.create(RouterNetSettingsActivity.this);
        wanStatusReqId = appContext.devReqGetWANStatus(wanIndex == 1);
        wanLoadingDialog.show();
    }

    /**
     * DHCP renews the IP, and PPPoE checks WDS before connecting or disconnecting. Other modes
     * hide the button, so they have no case.
     */
    private void onFunctionButtonClick() {
        switch (wanMode) {
            case DHCP:
                renewIp();
                break;
            case PPPOE:
                checkWdsAndConnect();
                break;
        }
    }

    /**
     * Cloud mode only allows viewing, so the action button is disabled there. showDhcpStatus may
     * change the enabled state again from live data.
     */
    private void showDhcpView() {
        typeItem.setEnabled(true);
        typeItem.setRightText(R.string.wan_settings_dhcp);
        functionButton.setText(R.string.wan_settings_refrsh_ip);
        functionButton.setVisibility(View.VISIBLE);
        functionButton.setEnabled(!MainApplication.isCloudMode());
        optionsContainer.setVisibility(View.VISIBLE);

        showDhcpStatus();
    }

    /**
     * The button label is set by updateConnButton, which is called here and again at the end of
     * showPppoeStatus.
     */
    private void showPppoeView() {
        typeItem.setEnabled(true);
        typeItem.setRightText(R.string.wan_settings_pppoe);
        functionButton.setVisibility(View.VISIBLE);
        functionButton.setEnabled(!MainApplication.isCloudMode());
        optionsContainer.setVisibility(View.VISIBLE);

        showPppoeStatus();
        updateConnButton();
    }

    /**
     * Shows the configured static addresses from protocolBean rather than live values. The last
     * line has no trailing newline.
     */
    private void showStaticView() {
        typeItem.setEnabled(true);
        typeItem.setRightText(R.string.wan_settings_static);
        functionButton.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder();
        appendIpLine(builder, R.string.wan_settings_ip, protocolBean.mNetSettingProtocol.mStaticIpAddr, true);
        appendIpLine(builder, R.string.wan_settings_netmask, protocolBean.mNetSettingProtocol.mStaticNetmask, true);
        appendIpLine(builder, R.string.wan_settings_gateway, protocolBean.mNetSettingProtocol.mStaticGateway, true);
        appendIpLine(builder, R.string.wan_settings_pri_dns, protocolBean.mNetSettingProtocol.mStaticPridns, true);
        appendIpLine(builder, R.string.wan_settings_snd_dns, protocolBean.mNetSettingProtocol.mStaticSnddns, false);
        currentInfoText.setText(builder.toString());
        currentInfoText.setVisibility(View.VISIBLE);

        optionsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The WDS relay view has no action button and no options; only the status text and the address
     * info are shown.
     */
    private void showWdsRelayView() {
        typeItem.setEnabled(true);
        typeItem.setRightText(R.string.setting_wan_mode_wds_relay);
        functionButton.setVisibility(View.GONE);
        optionsContainer.setVisibility(View.GONE);

        showWdsRelayStatus();
    }

    /**
     * Same layout as WDS relay. The compact mode switch is set up in showWiredRelayStatus.
     */
    private void showWiredRelayView() {
        typeItem.setEnabled(true);
        typeItem.setRightText(R.string.setting_wan_mode_wired_relay);
        functionButton.setVisibility(View.GONE);
        optionsContainer.setVisibility(View.GONE);

        showWiredRelayStatus();
    }

    /**
     * Paired with setBusy. Both are synchronized because the Timer thread and the main thread use
     * the flag.
     */
    private synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Returns true only when SUPPORT_WDS_RELAY is not a supported feature and at least one of the
     * four bands reports open. When the feature is supported it always returns false. wdsInfo must
     * already be loaded.
     */
    private boolean isWdsOpen() {
        return (!appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY))
                        && (wdsInfo.wds2GInfo.isOpen()
                || wdsInfo.wds5GInfo.isOpen()
                || wdsInfo.wds5G1Info.isOpen()
                || wdsInfo.wds5G4Info.isOpen());
    }

    /**
     * Request code 1. The returned protocol replaces protocolBean in onActivityResult.
     * wanRateClickEnable tells the sub-screen whether the WAN rate may be changed.
     */
    private void openDhcpSettings() {
        Intent intent = new Intent(this, RouterNetSettingsDhcpActivity.class);
        intent.putExtra("wanRateClickEnable", isWanRateClickEnabled());
        intent.putExtra("protocol", protocolBean);
        intent.putExtra("isWan2", wanIndex == 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 3, with the same extras and result handling as the DHCP screen.
     */
    private void openPppoeSettings() {
        Intent intent = new Intent(this, RouterNetSettingsPppoeActivity.class);
        intent.putExtra("wanRateClickEnable", isWanRateClickEnabled());
        intent.putExtra("protocol", protocolBean);
        intent.putExtra("isWan2", wanIndex == 1);
        startActivityForResult(intent, 3);
    }

    /**
     * Request code 2, with the same extras and result handling as the DHCP screen.
     */
    private void openStaticSettings() {
        Intent intent = new Intent(this, RouterNetSettingsStaticActivity.class);
        intent.putExtra("wanRateClickEnable", isWanRateClickEnabled());
        intent.putExtra("protocol", protocolBean);
        intent.putExtra("isWan2", wanIndex == 1);
        startActivityForResult(intent, 2);
    }

    /**
     * All fields start as the reading-data text and are replaced by live addresses only when
     * phy_status and link_status are both 1.
     */
    private void showDhcpStatus() {
        String ip = CommonUtils.getString(R.string.reading_data);
        String mask = CommonUtils.getString(R.string.reading_data);
        String gateway = CommonUtils.getString(R.string.reading_data);
        String primaryDNS = CommonUtils.getString(R.string.reading_data);
        String secondaryDNS = CommonUtils.getString(R.string.reading_data);

        functionButton.setVisibility(View.VISIBLE);

        // When the router is not actually in DHCP, which can happen while the view still shows the
        // DHCP layout, both actions are disabled.
        if (protocolBean.mNetSettingProtocol.mWanType == 2) {
            updateWanStatus(protocolBean.mNetSettingWanStatus.phy_status, protocolBean.mNetSettingWanStatus.link_status, protocolBean.mNetSettingWanStatus.error_code);
            if (protocolBean.mNetSettingWanStatus.phy_status == 1
                    && protocolBean.mNetSettingWanStatus.link_status == 1) {
                gateway = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.gateway);
                ip = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.ipaddr);
                mask = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.netmask);
                primaryDNS = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.pri_dns);
                secondaryDNS = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.snd_dns);
            }
            functionButton.setEnabled(!wdsOpen && !MainApplication.isCloudMode());
            if (protocolBean.mNetSettingWanStatus.ipaddr == 0
                    || "".equals(AppUtil.intToIp(protocolBean.mNetSettingWanStatus.ipaddr))
                    || "0.0.0.0".equals(AppUtil.intToIp(protocolBean.mNetSettingWanStatus.ipaddr))) {
                functionButton.setEnabled(false);
            }
            // The advanced settings stay disabled while WDS is open.
            advanceOptionItem.setEnabled(!wdsOpen);
        } else {
            functionButton.setEnabled(false);
            advanceOptionItem.setEnabled(false);
        }

        StringBuilder builder = new StringBuilder();
        appendTextLine(builder, R.string.wan_settings_ip, ip, true);
        appendTextLine(builder, R.string.wan_settings_netmask, mask, true);
        appendTextLine(builder, R.string.wan_settings_gateway, gateway, true);
        appendTextLine(builder, R.string.wan_settings_pri_dns, primaryDNS, true);
        appendTextLine(builder, R.string.wan_settings_snd_dns, secondaryDNS, false);

        currentInfoText.setVisibility(View.VISIBLE);
        currentInfoText.setText(builder.toString());
    }

    /**
     * Posted through runOnUiThread so the button is always changed on the main thread.
     */
    private void updateConnButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // link_status 0 or 3 offers connect, and 1 or 2 offers disconnect. Other values
                // keep the previous label. These cases mirror togglePppoeConnection.
                if (protocolBean.mNetSettingProtocol.mWanType == 0) {
                    switch (protocolBean.mNetSettingWanStatus.link_status) {
                        case 0:
                        case 3:
                            functionButton.setText(R.string.wan_settings_conn);
                            break;
                        case 1:
                        case 2:
                            functionButton.setText(R.string.wan_settings_conn_dis);
                            break;
                    }
                    // Cloud mode or open WDS disables the button regardless of its label.
                    functionButton.setEnabled(!(wdsOpen || MainApplication.isCloudMode()));
                } else {
                    functionButton.setText(R.string.wan_settings_conn);
                }
            }
        });
    }

    /**
     * Sets the status text and colour and also returns the text, which the callers shown here
     * ignore.
     */
    private String updateWanStatus(int phy, int link, int code) {
        String status = CommonUtils.getString(R.string.wan_phy_status_up);
        // Trace: phy 1 and link 1 with code 0 gives the normal-colour up text. phy 1 and link 2
        // gives the warning-colour linking text. phy 1 and link 0 falls to the else branch and
        // shows the phy-down text.
        if (phy == 1 && link != 0) {
            switch (link) {
                case 1:
                    status = CommonUtils.getString(R.string.wan_link_status_up);
                    setStatusText(status, false);
                    if (code == 0) {
                        return status;
                    }
                    // For link 1 with a non-zero code, the normal text was already set above.
                    // Appending the reason, for example code 8 as the auth-error text in
                    // parentheses, then redraws it in warning colour. An unmapped code adds empty
                    // parentheses.
                    status += "(" + getWanLinkCodeText(code) + ")";
                    break;
                case 2:
                    status = CommonUtils.getString(R.string.wan_link_status_linking_up);
                    break;
                case 3:
                    status = CommonUtils.getString(R.string.wan_link_status_linking_down);
                    break;
                // Any link value above 3 returns without touching the status text, so the previous
                // text stays on screen.
                default:
                    return status;
            }
        } else {
            // Shown when the physical port is down, or when it is up but link_status is 0.
            status = CommonUtils.getString(R.string.wan_phy_status_down);
        }
        setStatusText(status, true);
        return status;
    }

    /**
     * The status line is updated first, whatever the WAN type. The address fields keep the
     * reading-data text unless the line is up.
     */
    private void showPppoeStatus() {
        String ip = CommonUtils.getString(R.string.reading_data);
        String primaryDNS = CommonUtils.getString(R.string.reading_data);
        String secondaryDNS = CommonUtils.getString(R.string.reading_data);
        String onlineTime = CommonUtils.getString(R.string.reading_data);
        updateWanStatus(protocolBean.mNetSettingWanStatus.phy_status, protocolBean.mNetSettingWanStatus.link_status, protocolBean.mNetSettingWanStatus.error_code);
        // The advanced settings are enabled only when the router is in PPPoE and WDS is not open.
        if (protocolBean.mNetSettingProtocol.mWanType == 0) {
            if (protocolBean.mNetSettingWanStatus.phy_status == 1
                    && protocolBean.mNetSettingWanStatus.link_status == 1) {
                ip = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.ipaddr);
                primaryDNS = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.pri_dns);
                secondaryDNS = AppUtil.intToIp(protocolBean.mNetSettingWanStatus.snd_dns);
                onlineTime = CommonUtils.formatDuration((long) protocolBean.mNetSettingWanStatus.up_time);
            }
            advanceOptionItem.setEnabled(!wdsOpen);
        } else {
            advanceOptionItem.setEnabled(false);
        }
        // The username and password are listed as stored in protocolBean.
        StringBuilder builder = new StringBuilder();
        appendTextLine(builder, R.string.status_wan_pppoe_username, protocolBean.mNetSettingProtocol.mPppoeUsername, true);
        appendTextLine(builder, R.string.status_wan_pppoe_password, protocolBean.mNetSettingProtocol.mPppoePassword, true);
        appendTextLine(builder, R.string.wan_settings_ip, ip, true);
        appendTextLine(builder, R.string.wan_settings_pri_dns, primaryDNS, true);
        appendTextLine(builder, R.string.wan_settings_snd_dns, secondaryDNS, false);

        currentInfoText.setVisibility(View.VISIBLE);
        currentInfoText.setText(builder.toString());
        updateConnButton();
    }

    private void updateWanControls() {
        // The controls become read-only while WDS is open or when MainApplication.isCloudMode() is true.
        // Polling also stops here. The explaining dialog is shown only once for each activity
        // instance.
        if (wdsOpen || MainApplication.isCloudMode()) {
            // In router mode, what 0 calls this before startStatusTimer, so in cloud mode a new
            // timer still starts after a full render and is cancelled again at the next what 2
            // refresh.
            if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer = null;
            }

            typeItem.setEnabled(false);
            wanOptionItem.setEnabled(false);

            // 弹框提示用户当前不可更改WAN口设置，只提示一次
            if (!tipShown) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                // The text explains whichever cause applies, with WDS taking priority over cloud
                // mode.
                dialog.setContent(wdsOpen ? R.string.wan_settings_wds_open : R.string.wan_settings_just_show);
                dialog.onContentUpdated(1);
                dialog.setCancelable(true);

                final ConfirmDialog confirmDialog = dialog;
                dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                dialog.show();
                tipShown = true;
            }
        } else {
            typeItem.setEnabled(true);
        }
    }

    /**
     * Static status only updates the link line. The advanced settings are enabled only when the
     * router's type really is static.
     */
    private void showStaticStatus() {
        updateWanStatus(protocolBean.mNetSettingWanStatus.phy_status, protocolBean.mNetSettingWanStatus.link_status, protocolBean.mNetSettingWanStatus.error_code);
        advanceOptionItem.setEnabled(protocolBean.mNetSettingProtocol.mWanType == 1);
    }

    /**
     * Overall status from four WDS config slots, checked in priority order. Example: statuses 3,
     * 4, 0, 0 give success because one slot is 4. Statuses 3, 1, 0, 0 give in progress. Statuses
     * 3, 0, 0, 0 give not finished.
     */
    private void showWdsRelayStatus() {
        ArrayList<Integer> statusList = new ArrayList<Integer>();
        statusList.add(appContext.appGetWdsCfgStatus(0));
        statusList.add(appContext.appGetWdsCfgStatus(1));
        statusList.add(appContext.appGetWdsCfgStatus(2));
        statusList.add(appContext.appGetWdsCfgStatus(3));

        if (statusList.contains(4)) {
            setStatusText(getString(R.string.wan_settings_relay_status_success), false);
        } else if (statusList.contains(1)) {
            setStatusText(getString(R.string.wan_settings_relay_status_doing), true);
        } else if (statusList.contains(3)) {
            setStatusText(getString(R.string.wan_settings_relay_status_not_finish), true);
        } else {
            setStatusText(getString(R.string.wan_settings_relay_status_fail), true);
        }
        // Reads the WDS info again from appContext into a local variable that hides the field.
        // Only bands with a non-empty SSID get a line.
        RouterWdsInfo wdsInfo = appContext.appGetRouterWdsInfo();
        String ip = AppUtil.intToIp(lanDhcpcInfo.ipAddr);
        String primaryDNS = AppUtil.intToIp(lanDhcpcInfo.priDns);
        String secondaryDNS = AppUtil.intToIp(lanDhcpcInfo.sndDns);

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(wdsInfo.wds2GInfo.mSsid))
            appendTextLine(builder, R.string.wan_settings_font_route_24g, wdsInfo.wds2GInfo.mSsid, true);
        if (!TextUtils.isEmpty(wdsInfo.wds5GInfo.mSsid))
            appendTextLine(builder, R.string.wan_settings_font_route_5g, wdsInfo.wds5GInfo.mSsid, true);
        if (!TextUtils.isEmpty(wdsInfo.wds5G1Info.mSsid))
            appendTextLine(builder, R.string.wan_settings_font_route_5g1, wdsInfo.wds5G1Info.mSsid, true);
        if (!TextUtils.isEmpty(wdsInfo.wds5G4Info.mSsid))
            appendTextLine(builder, R.string.wan_settings_font_route_5g2, wdsInfo.wds5G4Info.mSsid, true);
        appendTextLine(builder, R.string.wan_settings_ip, ip, true);
        appendTextLine(builder, R.string.wan_settings_pri_dns, primaryDNS, true);
        appendTextLine(builder, R.string.wan_settings_snd_dns, secondaryDNS, false);

        currentInfoText.setVisibility(View.VISIBLE);
        currentInfoText.setText(builder.toString());
    }

    /**
     * Uses wiredRelayState and lanDhcpcInfo, which the wired relay chain loaded before the final
     * status request.
     */
    private void showWiredRelayStatus() {
        if (wiredRelayState == 3) {
            setStatusText(getString(R.string.wan_settings_relay_status_success), false);
        } else {
            setStatusText(getString(R.string.wan_settings_relay_status_doing), true);
        }

        String ip = AppUtil.intToIp(lanDhcpcInfo.ipAddr);
        String mask = AppUtil.intToIp(lanDhcpcInfo.netmask);
        String gateway = AppUtil.intToIp(lanDhcpcInfo.gateway);
        String primaryDNS = AppUtil.intToIp(lanDhcpcInfo.priDns);
        String secondaryDNS = AppUtil.intToIp(lanDhcpcInfo.sndDns);

        StringBuilder builder = new StringBuilder();
        appendTextLine(builder, R.string.wan_settings_ip, ip, true);
        appendTextLine(builder, R.string.wan_settings_netmask, mask, true);
        appendTextLine(builder, R.string.wan_settings_gateway, gateway, true);
        appendTextLine(builder, R.string.wan_settings_pri_dns, primaryDNS, true);
        appendTextLine(builder, R.string.wan_settings_snd_dns, secondaryDNS, false);

        currentInfoText.setVisibility(View.VISIBLE);
        currentInfoText.setText(builder.toString());

        // A new listener replaces the previous one on each redraw. A toggle sends 1 or 0 and shows
        // a loading dialog, which the setCompactReqId branch dismisses.
        compactModeSwitch.setEnabled(!MainApplication.isCloudMode());
        compactModeSwitch.setTurnOn(appContext.appGetWiredRelayCompactMode() > 0);
        compactModeSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                wanLoadingDialog = AppUtil.createLoadingDialog(activity, null);
                setCompactReqId = appContext.devReqSetWiredRelayCompactMode(checkState ? 1 : 0);
                wanLoadingDialog.show();
            }
        });
    }

    /**
     * Replaces the loading dialog and sends the renew for the selected WAN. The renewIpReqId
     * branch then starts the WAN status check.
     */
    private void renewIp() {
        if (wanLoadingDialog != null) {
            wanLoadingDialog.dismiss();
        }
        wanLoadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.wan_settings_refrsh_ip_doing));

        renewIpReqId = appContext.devReqRenewIP(wanIndex == 1);
        wanLoadingDialog.show();

    }

    /**
     * Uses the last known link_status: 1 or 2 disconnects, 0 or 3 connects, and any other value
     * does nothing. When the router is not in PPPoE it always connects.
     */
    private void togglePppoeConnection() {
        if (protocolBean.mNetSettingProtocol.mWanType == 0) {
            int linkStatus = protocolBean.mNetSettingWanStatus.link_status;
            if (linkStatus == 1 || linkStatus == 2) {
                disconnectPppoe();
                return;
            }
            if (linkStatus != 0 && linkStatus != 3) {
                return;
            }
        }
        connectPppoe();
    }

    /**
     * Posted to the main thread because it creates and shows dialogs. Modes other than PPPoE and
     * DHCP do nothing.
     */
    private void reconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (wanMode) {
                    case PPPOE:
                        togglePppoeConnection();
                        break;
                    case DHCP:
                        connectDhcp();
                        break;
                }
            }
        });
    }

    /**
     * Entry point of every status chain. Relay-capable devices always start from sys mode and
     * dual-WAN devices from dual-WAN status, and both end on networkStatusReqId. Only the plain
     * case uses fromNet to pick between the full-render id and the backup id.
     */
    private void requestNetworkStatus(boolean fromNet) {

        if (appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)
                || appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)) {
            sysModeReqId = appContext.devReqGetSysMode();
        } else {
            if (appContext.supportFeature(MFAppContext.DOUBLE_WAN_PORT)) {
                doubleWanReqId = appContext.devReqGetDoubleWANStatus();
            } else {
                // fromNet true ends in a full render (what 0). false uses the backup id, which
                // only refreshes status (what 2).
                if (fromNet) {
                    networkStatusReqId = appContext.devReqGetNetworkStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)),
                            wanIndex == 1 ? true : false);
                } else {
                    networkStatusBackupReqId = appContext.devReqGetNetworkStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)),
                            wanIndex == 1 ? true : false);
                }
            }
        }
    }

    /**
     * Sends the stored PPPoE settings back to the router with first argument 0 to start dialing.
     * The pppoeConnectReqId branch then finishes the activity on success.
     */
    private void connectPppoe() {
        if (wanLoadingDialog != null) {
            wanLoadingDialog.dismiss();
        }
        wanLoadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.wan_settings_pppoe_doing));

        pppoeConnectReqId = appContext.devReqSetPPPoE(0,
                protocolBean.mNetSettingProtocol.mPppoeUsername, protocolBean.mNetSettingProtocol.mPppoePassword,
                protocolBean.mNetSettingProtocol.mWanRate, protocolBean.mNetSettingProtocol.mPppoeDialMode,
                protocolBean.mNetSettingProtocol.mPppoeConnMode, protocolBean.mNetSettingProtocol.mPppoeMtu,
                protocolBean.mNetSettingProtocol.mPppoeServer, protocolBean.mNetSettingProtocol.mPppoeAccess,
                wanIndex == 1);
        wanLoadingDialog.show();
    }

    /**
     * Creates a dialog only when none exists. After onPreLoad one always exists, so the message
     * argument only matters before that.
     */
    private void showLoadingDialog(String message) {
        if (wanLoadingDialog == null) {
            wanLoadingDialog = AppUtil.createLoadingDialog(this, message);
        }
        wanLoadingDialog.show();
    }

    private synchronized void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    /**
     * Warning text uses the error tip colour and normal text uses the WAN status colour.
     */
    private void setStatusText(String text, boolean isWarn) {
        currentStatusText.setText(text);
        currentStatusText.setTextColor(getResources().getColor(isWarn ? R.color.common_textview_error_tip_color : R.color.color_wan_status_normal));
    }

    /**
     * Appends a "label: a.b.c.d" line, with the address formatted by AppUtil.intToIp. Passing
     * newLine false for the last line leaves no trailing newline.
     */
    private void appendIpLine(StringBuilder builder, int textId, int ip, boolean newLine) {
        builder.append(CommonUtils.getString(textId)).append(": ").append(AppUtil.intToIp(ip));
        if (newLine)
            builder.append("\n");
    }

    /**
     * Same format as appendIpLine, for text that is already formatted.
     */
    private void appendTextLine(StringBuilder builder, int textId, String text, boolean newLine) {
        builder.append(CommonUtils.getString(textId)).append(": ").append(text);
        if (newLine)
            builder.append("\n");
    }

    /**
     * Sends DHCP mode with the stored rate, MTU and host name for the selected WAN. The
     * dhcpConnectReqId branch handles the result.
     */
    private void connectDhcp() {
        if (wanLoadingDialog != null) {
            wanLoadingDialog.dismiss();
        }
        wanLoadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.wan_settings_dhcp_doing));

        dhcpConnectReqId = appContext.devReqSetDHCP(0,
                protocolBean.mNetSettingProtocol.mWanRate, protocolBean.mNetSettingProtocol.mDhcpMtu,
                protocolBean.mNetSettingProtocol.mDhcpHostName, wanIndex == 1);
        wanLoadingDialog.show();
    }

    /**
     * Stops polling and shows the cancel dialog created in onLoadData. Confirming clears busy and
     * restarts polling on the main thread, which also recovers chains that failed before busy was
     * cleared.
     */
    private void showConnectFailedDialog() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        dialog.bindCloseButton(RouterNetSettingsActivity.this);
        dialog.bindConfirmButton(new Runnable() {
            @Override
            public void run() {
                RouterNetSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBusy(false);
                        startStatusTimer();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Maps router link error codes 0 to 11 to their text. Any other code gives an empty string.
     */
    private String getWanLinkCodeText(int code) {
        switch (code) {
            case 0:
                return CommonUtils.getString(R.string.wan_link_code_normal);
            case 1:
                return CommonUtils.getString(R.string.wan_link_code_manual);
            case 2:
                return CommonUtils.getString(R.string.wan_link_code_unknown);
            case 3:
                return CommonUtils.getString(R.string.wan_link_code_deny);
            case 4:
                return CommonUtils.getString(R.string.wan_link_code_phydown);
            case 5:
                return CommonUtils.getString(R.string.wan_link_code_noecho);
            case 6:
                return CommonUtils.getString(R.string.wan_link_code_srvdown);
            case 7:
                return CommonUtils.getString(R.string.wan_link_code_opt_unsupport);
            case 8:
                return CommonUtils.getString(R.string.wan_link_code_auth_err);
            case 9:
                return CommonUtils.getString(R.string.wan_link_code_auth_unsupport);
            case 10:
                return CommonUtils.getString(R.string.wan_link_code_ip_conflict);
            case 11:
                return CommonUtils.getString(R.string.wan_link_code_inet_err);
        }

        return "";
    }

    /**
     * Shows a result dialog for 3000 ms and then finishes the activity. It is posted to the main
     * thread because the callers are event branches.
     */
    private void showSuccessAndFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ResultDialog dialog = new ResultDialog(context);
                dialog.getResultText().setText(R.string.action_result_right);
                dialog.showThenDismiss(3000, new Runnable() {
                    @Override
                    public void run() {
                        RouterNetSettingsActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Does nothing while the failure dialog is showing, so resuming behind that dialog does not
     * start a second chain.
     */
    private void refreshStatus() {
        if (!dialog.isShowing()) {
            loadingView.startLoading(RouterNetSettingsActivity.this);
            requestNetworkStatus(true);
        }
    }

    /**
     * True for dual-WAN routers, or when the port detect label shows the disabled text. Before the
     * port detect result arrives, the label holds its initial text, which normally gives false.
     */
    private boolean isWanRateClickEnabled() {
        TextView rightTextView = wanOptionItem.getRightTextView();
        String text = (String) rightTextView.getText();

        String disable = getString(R.string.setting_wan_port_detect_disable);
        if (doubleWan) { // 多WAN的情况，可以进入WAN口带宽设置
            return true;
        } else if (text.equals(disable))
            return true;
        return false;

    }

    /**
     * Outcomes: a usable WAN IP renders the view; -1 is ignored; otherwise, while retryCount is
     * above 0, it retries after one second. With retryCount at 10, ten retries run and the
     * eleventh failed check reports failure.
     */
    protected void handleWanStatusEvent(MFAppEvent.AppEvent event) {
        Message msg = new Message();
        msg.what = 0;
        switch (event.param0) {
            case 0:
                String ip = AppUtil.intToIp(appContext.appGetNetworkWanIp());
                // A valid address resets the retry budget and refreshes protocolBean, then falls
                // through to post what 0 with arg1 0 for a full render.
                if (ip != null && !ip.equals("0.0.0.0") && !"".equals(ip)) {
                    retryCount = 10;
                    protocolBean = appContext.appGetNetSetting();
                    msg.arg1 = 0;
                    break;
                } else {
                    // An empty address counts as a failed renew: it retries while budget remains,
                    // then posts what 4.
                    if (retryCount > 0) {
                        LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
                    } else {
                        retryCount = 10;
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                        return;
                    }

                    return;
                }
            // -1 stops the check without any message; the loading dialog was already dismissed by
            // the caller.
            case -1:
                return;
            // Other errors retry the same way. When the budget is gone it posts what 0 with arg1 1
            // and the error text, which shows errorTryAgain.
            default:
                if (retryCount > 0) {
                    LazyCachedExecutorHolder.getExecutor().execute(retryRunnable);
                } else {
                    retryCount = 10;
                    msg.arg1 = 1;
                    msg.obj = CommonUtils.getErrorText(event.id);
                    uiHandler.sendMessage(msg);
                }
                return;
        }
        uiHandler.sendMessage(msg);
    }

    /**
     * Binds all views from the activity layout. The cast types must match the widgets declared
     * there.
     */
    @Override
    protected void findView(View view) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_cloud_wan_settings_all);
        typeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_type);
        wanOptionItem = (DoubleTextImageViewItem) findViewById(R.id.tiv_setting_wan_wan_option);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_wan_settings_loading_action);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_cloud_wan_settings_error);
        currentInfoText = (TextView) findViewById(R.id.tv_setting_wan_current_info);
        currentStatusText = (TextView) findViewById(R.id.tv_setting_wan_current_status);
        functionButton = (Button) findViewById(R.id.btn_setting_wan_function);
        advanceOptionItem = (TextImageViewItem) findViewById(R.id.tiv_setting_wan_advance_option);
        tabLayout = findViewById(R.id.layout_tab_cloud_wan_settings);
        wan1Button = (Button) findViewById(R.id.btn_cloud_wan_settings_wan1);
        wan2Button = (Button) findViewById(R.id.btn_cloud_wan_settings_wan2);
        optionsContainer = findViewById(R.id.ll_options_container);
        compactModeLayout = findViewById(R.id.ll_wired_relay_compact_mode);
        compactModeSwitch = (SlipButton) findViewById(R.id.slid_btn_compact_mode);
        wdsOtherRouterButton = (Button) findViewById(R.id.btn_wds_relay_other_router);
    }

    /**
     * Results other than RESULT_OK are ignored. Code 0 from the type chooser reloads everything.
     * Codes 1 to 3 from the settings screens replace protocolBean without redrawing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 0:
                loadingView.startLoading(RouterNetSettingsActivity.this);
                requestNetworkStatus(true);
                break;
            case 1:
                protocolBean = (RouterProtocolBean) data.getSerializableExtra("protocol");
                break;
            case 2:
                protocolBean = (RouterProtocolBean) data.getSerializableExtra("protocol");
                break;
            case 3:
                protocolBean = (RouterProtocolBean) data.getSerializableExtra("protocol");
                break;
        }

    }

    /**
     * All listeners registered in onPostLoad arrive here and are dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_left:
                onBackPressed();
                break;
            case R.id.dtiv_cloud_wan_settings_type:
                // Passes the selected WAN and the customPort flag found by checkCustomPort.
                startActivityForResult(new Intent(this, RouterNetSettingsTypeActivity.class).putExtra("isWan2", wanIndex == 1).putExtra("hasCustomPort", customPort), 0);
                break;
            case R.id.tiv_setting_wan_wan_option:
                // Request code 4 has no case in onActivityResult. The port detect label is
                // refreshed on the next onResume.
                startActivityForResult(new Intent(this, MFRctSettingWANActivity.class), 4);
                break;
            case R.id.eta_cloud_wan_settings_error:
                refreshStatus();
                errorTryAgain.hide(this);
                break;
            case R.id.btn_setting_wan_function:
                onFunctionButtonClick();
                break;
            case R.id.tiv_setting_wan_advance_option:
                openAdvanceSettings();
                break;
            case R.id.btn_cloud_wan_settings_wan1:
                // Switching tabs only acts on a real change. It shows the loading dialog, updates
                // the selection and reloads status with fromNet false.
                if (wanIndex != 0) {
                    showLoadingDialog(null);
                    wanIndex = 0;
                    wan1Button.setSelected(true);
                    wan2Button.setSelected(false);
                    requestNetworkStatus(false);
                }
                break;
            case R.id.btn_cloud_wan_settings_wan2:
                if (wanIndex != 1) {
                    showLoadingDialog(null);
                    wanIndex = 1;
                    wan1Button.setSelected(false);
                    wan2Button.setSelected(true);
                    requestNetworkStatus(false);
                }
                break;
            case R.id.btn_wds_relay_other_router:
                startActivity(new Intent(this, MFRctNetSettingWdsActivity.class));
                break;
        }
    }

    /**
     * Cancels the pending backup status task and unregisters the event handler before stopping
     * polling, so no later result reaches this instance.
     */
    @Override
    protected void onDestroy() {
        appContext.appCancelTaskByID(networkStatusBackupReqId);
        appContext.unregisterEventListener(appEventHandler);
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        // Drops queued uiHandler messages, including any retry posts still pending.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Polling stops whenever the activity leaves the foreground. onResume reloads, and a
     * successful reload starts it again.
     */
    @Override
    protected void onPause() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        super.onPause();
    }

    /**
     * Each resume reloads status, rereads the port detect config and checks custom ports.
     */
    @Override
    protected void onResume() {
        refreshStatus();
        requestWanPortDetectConfig();
        checkCustomPort();
        super.onResume();
    }

    /**
     * Also purges the cancelled timer's queue before releasing it.
     */
    @Override
    protected void onStop() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer.purge();
            statusTimer = null;
        }
        super.onStop();
    }


    @Override
    protected void onInitFinished() {

    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_wan_settings);
    }

    /**
     * Registers the event handler before any request can be sent, so no result is missed.
     */
    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(appEventHandler);
        // Created here so that the event branches that call dismiss() directly on wanLoadingDialog
        // have an object to work with.
        wanLoadingDialog = AppUtil.createLoadingDialog(this, null);
    }

    /**
     * Every clickable view shares this activity's onClick.
     */
    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(this);
        typeItem.setOnClickListener(this);
        wanOptionItem.setOnClickListener(this);
        errorTryAgain.setOnClickListener(this);
        functionButton.setOnClickListener(this);
        advanceOptionItem.setOnClickListener(this);
        wan1Button.setOnClickListener(this);
        wan2Button.setOnClickListener(this);
        wdsOtherRouterButton.setOnClickListener(this);
    }

    /**
     * Initial view state before any data arrives. WAN 1 starts selected, matching wanIndex 0.
     */
    @Override
    protected void onLoadData() {
        setSubTitle(R.string.setting_wan_title);

        // The cancel dialog used by showConnectFailedDialog and checked by refreshStatus; both
        // rely on it being created here.
        dialog = AppUtil.createCancelDialog(this);

        showBackButton();

        if (MainApplication.isCloudMode()) {
            typeItem.setEnabled(false);
        }

        View divider = findViewById(R.id.tiv_setting_wan_wan_option_divider);
        // The port detect entry starts visible when the feature is supported. The dual-WAN result
        // may hide it again later.
        if (appContext.supportFeature(MFAppContext.WAN_PORT_DETECT)) {
            wanOptionItem.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            wanOptionItem.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        wan1Button.setSelected(true);
        wan2Button.setSelected(false);
    }

    /**
     * Opens the settings screen for the current mode. Relay modes have no advanced settings here.
     */
    public void openAdvanceSettings() {
        switch (wanMode) {
            case DHCP:
                openDhcpSettings();
                break;
            case PPPOE:
                openPppoeSettings();
                break;
            case STATIC:
                openStaticSettings();
                break;
        }
    }

    /**
     * Display modes chosen in the what 0 render from sysMode and mWanType.
     */
    public static enum WanMode {
        PPPOE,
        DHCP,
        STATIC,
        WIRED_RELAY,
        WDS_RELAY,
    }

}
