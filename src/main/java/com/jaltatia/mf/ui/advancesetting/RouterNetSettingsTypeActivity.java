/*
 * Lets the user pick the router's WAN connection type (DHCP, static, PPPoE, wired relay or WDS
 * relay), shows the form for that type and saves it through a chain of asynchronous device
 * requests. onPreLoad reads the stored net settings, WDS info and system mode and fixes both
 * connectionType and initialConnectionType. The radio group changes connectionType and swaps the
 * form shown in typeContainer. Saving runs validateAndSave, then checkConflictAndSave (which may
 * first ask for confirmation), then startSave and dispatchSaveByType. Each device call stores its
 * request id, and appEventHandler matches incoming events against those ids to start the next
 * step, poll again after one second through handler, or report an error. finishSave then opens the
 * reconnect screen, restarts the app flow or returns RESULT_OK, depending on whether a relay mode
 * was entered or left.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterDetectDhcpClientBean;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.bean.RouterWdsInfo;
import com.jaltatia.mf.bean.RouterWiredRelayStatusBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.ReconnectFailedActivity;
import com.jaltatia.mf.ui.validator.DhcpPriDnsValidator;
import com.jaltatia.mf.ui.validator.LanNetmaskValidator;
import com.jaltatia.mf.ui.validator.OptionalStaticDnsValidator;
import com.jaltatia.mf.ui.validator.PppoePasswordValidator;
import com.jaltatia.mf.ui.validator.PppoeUsernameValidator;
import com.jaltatia.mf.ui.validator.StaticGatewayValidator;
import com.jaltatia.mf.ui.validator.StaticIpValidator;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.reactnative.componententry.MFRctFeatureConflictTipActivity;
import com.jaltatia.reactnative.componententry.MFRctNetSettingWdsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose and save the WAN connection type.
 */
public class RouterNetSettingsTypeActivity extends BaseTitleActivity {
    /**
     * System mode values: they are compared with appGetSysMode in onPreLoad and sent through
     * devReqSetSysMode, router for plain WAN types and wired relay for setWiredRelayMode.
     */
    private static final int SYS_MODE_ROUTER = 0;
    private static final int SYS_MODE_WIRED_RELAY = 1;
    private static final int SYS_MODE_IS_WIRELESS_RELAY = 2;
    /**
     * Retry budget shared by the three polling loops. Wired relay polls while the counter is 0 to
     * 20 (the test is <=), and the WDS loops give up once the counter passes 20, so each loop
     * retries at most 21 times, about 21 seconds at one second apart.
     */
    private static final int MAX_RELAY_STATUS_POLL_CNT = 20;
    /**
     * Type selected right now. It stays null when the device is not in a relay mode and reports a
     * proto other than 0, 1 or 2, until the user taps a radio button.
     */
    private RouterNetSettingsActivity.WanMode connectionType;
    /**
     * Snapshot of connectionType taken at load. checkConflictAndSave, finishSave and onBackPressed
     * compare against it to detect a switch into or out of a relay mode or an unsaved change.
     */
    private RouterNetSettingsActivity.WanMode initialConnectionType;
    /**
     * Stays 0 (router) unless a relay feature is supported, because onPreLoad reads it from the
     * device only in that case.
     */
    private int sysMode;
    /**
     * Filled from appGetIBridgeStatus after the bridge-status request. A value of 1 stops the
     * PPPoE save and shows a hint instead.
     */
    private int bridgeStatus;
    private RouterProtocolBean protocolBean;
    private RouterWdsInfo wdsInfo;
    /**
     * Passed through to every WAN save request and to the WDS info request, so the same screen can
     * edit the second WAN.
     */
    private boolean isWan2;
    private RadioGroup typeGroup;
    private LinearLayout typeContainer;
    private View staticView;
    private View dhcpView;
    private View pppoeView;
    private TextView autoDetectResultView;
    private TPEditor ipEditor;
    private TPEditor netmaskEditor;
    private TPEditor gatewayEditor;
    private TPEditor priDnsEditor;
    private TPEditor sndDnsEditor;
    private TPEditor pppoeUsernameEditor;
    private TPEditor pppoePasswordEditor;
    /**
     * Passed in by the caller. When leaving a relay mode for a plain type, false lets the
     * port-detect config decide whether the conflict screen can be skipped.
     */
    private boolean hasCustomPort;
    /**
     * LAN address in int form, taken from the WDS relay DHCP client list. It is committed to the
     * device and later given as dotted text to the reconnect screen.
     */
    private int wdsLanIp;
    /**
     * Form last added to typeContainer. getEditorText looks editors up only inside this view, so
     * it must be the form that belongs to connectionType when a save reads it.
     */
    private View currentView;
    /**
     * Each request id below holds the value returned by the latest device request of its kind.
     * appEventHandler tells steps apart only by comparing event.id with these fields.
     */
    private int bridgeStatusRequestId;
    private int staticSaveRequestId;
    private int pppoeSaveRequestId;
    private int dhcpSaveRequestId;
    private int sysModeRequestId;
    private int wiredRelayStatusRequestId;
    private int acquireInfoRequestId;
    private int setWdsRelayEnableRequestId;
    private int startWdsRelayRequestId;
    private int wdsRelayStatusRequestId;
    private int wdsDhcpcRequestId;
    private int finishWdsRelayRequestId;
    private int setWanEnableRequestId;
    private int setSysModeRequestId;
    /**
     * Created in onPreLoad. It runs the one-second delayed poll requests.
     */
    private Handler handler;
    /**
     * Poll counters. Each one is reset to 0 right before its polling sequence begins.
     */
    private int wiredRelayPollCount = 0;
    private int wdsRelayPollCount = 0;
    private int wdsDhcpcPollCount = 0;
    private int commitWdsLanIpRequestId;
    /**
     * Central dispatcher for device responses. A branch that returns ends the step or hands off to
     * the next request. A branch that falls through to the end (successful static, PPPoE, DHCP or
     * WDS finish, or the end of wired relay polling) shows the success toast and calls finishSave.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // param0 0 means success and falls through. Any other value stops the save here.
            if (event.id == staticSaveRequestId) {
                loadingDialog.dismiss();
                if (event.param0 != 0) {
                    // A param0 of -10 turns lparam into a code for showErrorMessage. Other nonzero
                    // codes go to the shared handleAppEvent.
                    if (event.param0 == -10) {
                        showErrorMessage((int) event.lparam);
                    } else {
                        handleAppEvent(event);
                    }
                    return;
                }
            } else if (event.id == pppoeSaveRequestId) {
                loadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == dhcpSaveRequestId) {
                loadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == bridgeStatusRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // The loading dialog from checkBridgeStatus is already dismissed here, and
                    // savePppoeConfig creates its own dialog for the save request.
                    bridgeStatus = appContext.appGetIBridgeStatus();
                    if (bridgeStatus == 1) {
                        showBridgeHintDialog();
                        return;
                    }
                    savePppoeConfig();
                    return;
                } else {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == sysModeRequestId) {
                // Sys mode is now wired relay. The loading dialog stays up while the relay status
                // is polled, and the counter restarts at 0 for this sequence.
                if (event.param0 == 0) {
                    wiredRelayPollCount = 0;
                    wiredRelayStatusRequestId = appContext.devReqGetWiredRelayStatus();
                    return;
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == wiredRelayStatusRequestId) {
                if (event.param0 != 0) {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                    return;
                }
                RouterWiredRelayStatusBean wiredRelayStatus = appContext.appGetWiredRelayStatus();
                // Keep polling until the relay reports state 3, or state 2 with an address, or the retries run out
                if (wiredRelayStatus.state != 3 && (wiredRelayStatus.state != 2 || wiredRelayStatus.ipAddr <= 0)
                        && wiredRelayPollCount <= MAX_RELAY_STATUS_POLL_CNT) {
                    // The counter rises before each retry, and each delayed poll replaces
                    // wiredRelayStatusRequestId, so only the latest poll's response reaches this
                    // branch again.
                    wiredRelayPollCount++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wiredRelayStatusRequestId = appContext.devReqGetWiredRelayStatus();
                        }
                    }, 1000);
                    return;
                }
                // A settled state and a used-up poll budget both reach this point, and both fall
                // through to the success toast and finishSave.
                loadingDialog.dismiss();
            } else if (event.id == acquireInfoRequestId) {
                if (event.param0 == 0) {
                    // Collects the WDS config status per band: band 0 always, band 1 when the
                    // bandwidth type is 1, and bands 2 and 3 when it is 2. For example, type 2
                    // yields four entries.
                    List<Integer> statusList = new ArrayList<>();
                    int status = appContext.appGetWdsConfigStatus(0);
                    statusList.add(status);
                    if (AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)) == 1) {
                        status = appContext.appGetWdsConfigStatus(1);
                        statusList.add(status);
                    } else if (AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)) == 2) {
                        status = appContext.appGetWdsConfigStatus(2);
                        statusList.add(status);
                        status = appContext.appGetWdsConfigStatus(3);
                        statusList.add(status);
                    }

                    // Any band with a status from 1 to 4 continues the relay chain by enabling WDS
                    // relay with value 1. This return keeps the loading dialog up.
                    if (statusList.contains(1) || statusList.contains(2) || statusList.contains(3) || statusList.contains(4)) {
                        setWdsRelayEnableRequestId = appContext.devReqSetWdsRelayEnable(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)), 1);
                        return;
                    }
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                    return;
                }
                // No band had such a status. The dialog closes and the WDS configuration screen
                // opens; this path never reaches finishSave.
                loadingDialog.dismiss();
                startActivity(new Intent(RouterNetSettingsTypeActivity.this, MFRctNetSettingWdsActivity.class));
                return;
            } else if (event.id == setWdsRelayEnableRequestId) {
                if (event.param0 == 0) {
                    // Enable succeeded, so the relay start request follows, for the same bandwidth
                    // type.
                    startWdsRelayRequestId = appContext.devReqStartWdsRelay(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)), 0);
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
                return;
            } else if (event.id == startWdsRelayRequestId) {
                if (event.param0 == 0) {
                    // The counter is reset after the request is sent. That is harmless because it
                    // is read only when the response arrives.
                    wdsRelayStatusRequestId = appContext.devReqGetWdsRelayStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
                    wdsRelayPollCount = 0;
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
                return;
            } else if (event.id == wdsRelayStatusRequestId) {
                if (event.param0 == 0) {
                    // Same band selection as the config-status list above, this time over the live
                    // WDS status values.
                    List<Integer> statusList = new ArrayList<>();
                    int status = appContext.appGetWdsStatus(0);
                    statusList.add(status);
                    if (AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)) == 1) {
                        status = appContext.appGetWdsStatus(1);
                        statusList.add(status);
                    } else if (AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)) == 2) {
                        status = appContext.appGetWdsStatus(2);
                        statusList.add(status);
                        status = appContext.appGetWdsStatus(3);
                        statusList.add(status);
                    }

                    // Any band at status 2 moves on to polling the relay's DHCP clients. Statuses
                    // 0 or 1 keep polling the relay status, and any other combination fails at
                    // once with the reconfigure toast.
                    if (statusList.contains(2)) {
                        wdsDhcpcPollCount = 0;
                        wdsDhcpcRequestId = appContext.devReqGetWdsRelayDhcpc(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
                    } else if (statusList.contains(0) || statusList.contains(1)) {
                        // Once the counter reaches 21 the loop gives up with the reconfigure toast
                        // and does not call handleAppEvent.
                        if (wdsRelayPollCount > MAX_RELAY_STATUS_POLL_CNT) {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(R.string.wan_settings_wds_relay_fail_reconfigure);
                        } else {
                            wdsRelayPollCount++;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    wdsRelayStatusRequestId = appContext.devReqGetWdsRelayStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
                                }
                            }, 1000);
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(R.string.wan_settings_wds_relay_fail_reconfigure);
                    }
                } else {
                    // A failed status request is retried under the same budget and is not passed
                    // to handleAppEvent.
                    if (wdsRelayPollCount > MAX_RELAY_STATUS_POLL_CNT) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(R.string.wan_settings_wds_relay_fail_reconfigure);
                    } else {
                        wdsRelayPollCount++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wdsRelayStatusRequestId = appContext.devReqGetWdsRelayStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
                            }
                        }, 1000);
                    }
                }
                return;
            } else if (event.id == wdsDhcpcRequestId) {
                if (event.param0 == 0) {
                    // Builds two parallel lists in the same order, so an index in stateList points
                    // at the matching IP in ipList.
                    ArrayList<RouterDetectDhcpClientBean> result = appContext.appGetWdsRelayDhcpc();
                    List<Integer> stateList = new ArrayList<>();
                    List<Integer> ipList = new ArrayList<>();
                    for (RouterDetectDhcpClientBean entry : result) {
                        stateList.add(entry.mStatus);
                        ipList.add(entry.mIp);
                    }

                    // indexOf takes the first client with status 2, and its IP must be nonzero.
                    // With states [1, 2] and IPs [0, 5], index 1 gives wdsLanIp 5. With states [2,
                    // 2] and IPs [0, 7], index 0 has IP 0, so polling continues.
                    int index = stateList.indexOf(2);
                    if (index >= 0 && ipList.get(index) != 0) {
                        wdsLanIp = ipList.get(index);
                        // The chosen address is sent to the device. The commit response then
                        // starts the finish step.
                        commitWdsLanIpRequestId = appContext.devReqCommitWdsRelayLanIp(wdsLanIp);
                    } else {
                        if (wdsDhcpcPollCount > MAX_RELAY_STATUS_POLL_CNT) {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(R.string.wan_settings_wds_relay_fail_reconfigure);
                        } else {
                            wdsDhcpcPollCount++;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    wdsDhcpcRequestId = appContext.devReqGetWdsRelayDhcpc(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
                                }
                            }, 1000);
                        }
                    }

                } else {
                    // A failed DHCP client request is retried under the same budget as an empty
                    // result.
                    if (wdsDhcpcPollCount > MAX_RELAY_STATUS_POLL_CNT) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(R.string.wan_settings_wds_relay_fail_reconfigure);
                    } else {
                        wdsDhcpcPollCount++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wdsDhcpcRequestId = appContext.devReqGetWdsRelayDhcpc(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
                            }
                        }, 1000);
                    }
                }
                return;
            } else if (event.id == commitWdsLanIpRequestId) {
                if (event.param0 == 0) {
                    // Commit succeeded. The finish request's success is the only WDS path that
                    // reaches finishSave.
                    finishWdsRelayRequestId = appContext.devReqFinishWdsRelay();
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
                return;
            } else if (event.id == finishWdsRelayRequestId) {
                // On success this branch falls through to the success toast and finishSave, which
                // reads wdsLanIp for the reconnect screen.
                loadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
            } else if (event.id == setWanEnableRequestId) {
                if (event.param0 != 0) {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                    return;
                }
                // This runs after relay mode has been turned off (see startSave). With feature 62,
                // a non-wired-relay type must also set sys mode back to router before the WAN
                // settings are saved. A wired-relay target skips this, because setWiredRelayMode
                // sets sys mode itself.
                if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY) && connectionType != RouterNetSettingsActivity.WanMode.WIRED_RELAY) {
                    setSysModeRequestId = appContext.devReqSetSysMode(SYS_MODE_ROUTER);
                    return;
                }
                // No sys-mode reset is needed, so this dialog closes, and the dispatched save step
                // opens its own loading dialog.
                loadingDialog.dismiss();
                dispatchSaveByType();
                return;
            } else if (event.id == setSysModeRequestId) {
                // Sys mode is back to router, so the plain WAN save for the selected type can run.
                loadingDialog.dismiss();
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
                dispatchSaveByType();
                return;
            } else {
                // Events whose id matches none of this screen's requests are ignored.
                return;
            }

            // Only successful final steps get here, so the toast and finishSave run once per
            // completed save.
            ToastUtils.showToast(R.string.common_save_success);
            finishSave();
        }
    };

    /**
     * Chooses what happens after a successful save: the WDS relay path, a restart of the app flow,
     * or a plain result back to the caller.
     */
    private void finishSave() {
        if (connectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY) {
            // Reads the device's wireless settings after the relay finished and copies each band's
            // SSID and key, plus the band-steering flag, into the shared guidance state for later
            // screens.
            WirelessBean bean = appContext.appGetRouterAllWlanInfo();
            MainApplication.guidanceEntity.enableBS = bean.wlan_bs.bs_enable == 1;
            MainApplication.guidanceEntity.wifiBSSSID = bean.wlan_bs.ssid;
            MainApplication.guidanceEntity.wifiBSPWD = bean.wlan_bs.key;
            MainApplication.guidanceEntity.wifi2GSSID = bean.wlan_host_2g.ssid;
            MainApplication.guidanceEntity.wifi2GPWD = bean.wlan_host_2g.key;
            MainApplication.guidanceEntity.wifi5GSSID = bean.wlan_host_5g.ssid;
            MainApplication.guidanceEntity.wifi5GPWD = bean.wlan_host_5g.key;
            MainApplication.guidanceEntity.wifi5G1SSID = bean.wlan_host_5g_1.ssid;
            MainApplication.guidanceEntity.wifi5G1PWD = bean.wlan_host_5g_1.key;
            MainApplication.guidanceEntity.wifi5G4SSID = bean.wlan_host_5g_4.ssid;
            MainApplication.guidanceEntity.wifi5G4PWD = bean.wlan_host_5g_4.key;

            // The LAN IP is turned into dotted form with intToIp, and relay_success tells the next
            // screen that the relay setup finished.
            Intent intent = new Intent(this, ReconnectFailedActivity.class).putExtra("lan_ip", AppUtil.intToIp(wdsLanIp)).putExtra("relay_success", true);
            startActivity(intent);
        } else if ((connectionType == RouterNetSettingsActivity.WanMode.WIRED_RELAY && initialConnectionType != RouterNetSettingsActivity.WanMode.WIRED_RELAY) ||
                (connectionType != RouterNetSettingsActivity.WanMode.WIRED_RELAY && initialConnectionType == RouterNetSettingsActivity.WanMode.WIRED_RELAY) ||
                (connectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY && initialConnectionType != RouterNetSettingsActivity.WanMode.WDS_RELAY) ||
                (connectionType != RouterNetSettingsActivity.WanMode.WDS_RELAY && initialConnectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY)) {
            // Entering or leaving wired relay, or leaving WDS relay, changes how the device is
            // reached, so the app goes back to its restore entry and does not just return to the
            // caller.
            AppUtil.redirectToInitAppOnRestore(this);
        } else {
            // Switching among DHCP, static and PPPoE only returns RESULT_OK to the caller.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_wan_settings_type);
    }

    @Override
    protected void findView(View parent) {

        typeGroup = (RadioGroup) findViewById(R.id.rg_cloud_wan_settings_type);
        autoDetectResultView = (TextView) findViewById(R.id.tv_cloud_wan_settings_auto_detect_result);
        typeContainer = (LinearLayout) findViewById(R.id.layout_cloud_wan_settings_type);
    }

    @Override
    protected void onPreLoad() {
        // The handler must exist before any poll is posted. The listener registered here is
        // removed in onDestroy.
        handler = new Handler();
        appContext.registerEventListener(appEventHandler);
        // Both snapshots are read once. The forms are prefilled from protocolBean, and
        // onBackPressed compares edits against it.
        protocolBean = appContext.appGetNetSetting();
        wdsInfo = appContext.appGetRouterWdsInfo();
        isWan2 = getIntent().getBooleanExtra("isWan2", false);
        hasCustomPort = getIntent().getBooleanExtra("hasCustomPort", false);
        // A relay system mode takes precedence over the stored WAN proto when the type is chosen.
        if (appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY) || appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)) {
            sysMode = appContext.appGetSysMode();
        }
        if (sysMode == SYS_MODE_WIRED_RELAY) {
            connectionType = RouterNetSettingsActivity.WanMode.WIRED_RELAY;
        } else if (sysMode == SYS_MODE_IS_WIRELESS_RELAY) {
            connectionType = RouterNetSettingsActivity.WanMode.WDS_RELAY;
        } else {
            // Proto values 0, 1 and 2 map to DHCP, static and PPPoE. Any other value leaves
            // connectionType null until the user picks a type.
            int proto = protocolBean.mNetSettingWanStatus.proto;
            if (proto == 0) {
                connectionType = RouterNetSettingsActivity.WanMode.DHCP;
                showDhcpView();
            } else if (proto == 1) {
                connectionType = RouterNetSettingsActivity.WanMode.STATIC;
                showStaticView();
            } else if (proto == 2) {
                connectionType = RouterNetSettingsActivity.WanMode.PPPOE;
                showPppoeView();
            }
        }
        // Taken after any initial form is shown, so it matches the type the device reported at
        // load.
        initialConnectionType = connectionType;
        isWdsOpen();
    }

    @Override
    protected void onPostLoad() {
        // Each new check replaces the form: removeAllViews clears the container and showTypeForm
        // adds the cached view again. Because the views are inflated once, typed values survive
        // when the user switches back.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_cloud_wan_settings_type_pppoe:
                        connectionType = RouterNetSettingsActivity.WanMode.PPPOE;
                        break;
                    case R.id.btn_cloud_wan_settings_type_dhcp:
                        connectionType = RouterNetSettingsActivity.WanMode.DHCP;
                        break;
                    case R.id.btn_cloud_wan_settings_type_static:
                        connectionType = RouterNetSettingsActivity.WanMode.STATIC;
                        break;
                    case R.id.btn_cloud_wan_settings_type_wired_relay:
                        connectionType = RouterNetSettingsActivity.WanMode.WIRED_RELAY;
                        break;
                    case R.id.btn_cloud_wan_settings_type_wds_relay:
                        connectionType = RouterNetSettingsActivity.WanMode.WDS_RELAY;
                        break;
                }
                typeContainer.removeAllViews();
                showTypeForm();
            }
        });

        // The back button goes through onBackPressed so unsaved edits are checked before leaving.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Save is the right title-bar button. It stays disabled until a text edit or a type change
        // enables it.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }

    private void validateAndSave() {
        // The save goes on when the WDS relay feature is supported or no WDS band is open.
        // Otherwise the only result is a red toast.
        if ((appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) || !isWdsOpen()) {
            if (connectionType == RouterNetSettingsActivity.WanMode.STATIC) {
                // Editors are checked in the order IP, netmask, gateway, primary DNS, secondary
                // DNS, and the first one that reports an error stops the save.
                if (ipEditor.checkError(!CommonUtils.isEmptyText(ipEditor))) {
                    return;
                }

                if (netmaskEditor.checkError(!CommonUtils.isEmptyText(netmaskEditor))) {
                    return;
                }

                if (gatewayEditor.checkError(!CommonUtils.isEmptyText(gatewayEditor))) {
                    return;
                }

                if (priDnsEditor.checkError(!CommonUtils.isEmptyText(priDnsEditor))) {
                    return;
                }

                if (sndDnsEditor.checkError(!CommonUtils.isEmptyText(sndDnsEditor))) {
                    return;
                }
            } else if (connectionType == RouterNetSettingsActivity.WanMode.PPPOE) {
                // PPPoE fields are checked by the device-side sanity check through appContext. A
                // negative code for either field gives one generic error toast. DHCP and the relay
                // types skip field checks.
                MFSanityError errorUsername = appContext.appDevSanityCheck("protocol", "pppoe", "username", pppoeUsernameEditor.getText().toString());
                MFSanityError errorPassword = appContext.appDevSanityCheck("protocol", "pppoe", "password", pppoePasswordEditor.getText().toString());
                if (errorUsername.getErrorCode() < 0 || errorPassword.getErrorCode() < 0) {
                    ToastUtils.showRedDotToast(R.string.edit_error_fields_have_error);
                    return;
                }
            }

            checkConflictAndSave();
        } else {
            ToastUtils.showRedDotToast(CommonUtils.getString(R.string.wan_settings_wds_open));
        }
    }

    /**
     * Decides whether the save needs confirmation first. Moving from a plain WAN type to a relay
     * mode opens the conflict tip screen: entrance 3 for wired, 2 for WDS. Switching between the
     * two relay modes shows a warning dialog. A confirmed result (code 1 for request 100) comes
     * back through onActivityResult into startSave.
     */
    private void checkConflictAndSave() {
        if (connectionType == RouterNetSettingsActivity.WanMode.WIRED_RELAY) {
            if (initialConnectionType == RouterNetSettingsActivity.WanMode.DHCP || initialConnectionType == RouterNetSettingsActivity.WanMode.PPPOE
                    || initialConnectionType == RouterNetSettingsActivity.WanMode.STATIC) {
                startActivityForResult(new Intent(this, MFRctFeatureConflictTipActivity.class).putExtra("entrance_type", 3), 100);
                return;
            }
        }
        if (connectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY) {
            if (initialConnectionType == RouterNetSettingsActivity.WanMode.DHCP || initialConnectionType == RouterNetSettingsActivity.WanMode.PPPOE
                    || initialConnectionType == RouterNetSettingsActivity.WanMode.STATIC) {
                startActivityForResult(new Intent(this, MFRctFeatureConflictTipActivity.class).putExtra("entrance_type", 2), 100);
                return;
            }
        }
        if ((connectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY && initialConnectionType == RouterNetSettingsActivity.WanMode.WIRED_RELAY)
                || (connectionType == RouterNetSettingsActivity.WanMode.WIRED_RELAY && initialConnectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY)) {
            showSwitchWarningDialog();
            return;
        }
        // A relay target that reaches this point, such as the same relay mode as at load or an
        // initial type of null, saves without confirmation.
        if (connectionType != RouterNetSettingsActivity.WanMode.DHCP && connectionType != RouterNetSettingsActivity.WanMode.PPPOE
                && connectionType != RouterNetSettingsActivity.WanMode.STATIC) {
            startSave();
            return;
        }
        // A plain target saves directly unless it leaves a relay mode, and even then it does when
        // there is no custom port and the port-detect config is nonzero. For example, wired relay
        // to DHCP with hasCustomPort false and config 0 falls through to the conflict screen with
        // entrance 1.
        if ((initialConnectionType != RouterNetSettingsActivity.WanMode.WIRED_RELAY && initialConnectionType != RouterNetSettingsActivity.WanMode.WDS_RELAY)
                || (!hasCustomPort && appContext.devGetWanPortDetectConfig() != 0)) {
            startSave();
            return;
        }
        startActivityForResult(new Intent(this, MFRctFeatureConflictTipActivity.class).putExtra("entrance_type", 1), 100);
    }

    @Override
    protected void onInitFinished() {
        // The radio check may run the type listener, which enables save. Disabling afterwards
        // keeps save off until the user makes a change.
        checkTypeRadio();
        getRightButton().setEnabled(false);
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.wan_settings_type);
        getLeftButton().setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.title_bar_save);
        // Relay choices and their dividers are shown only when the device reports support for
        // them.
        if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)) {
            findViewById(R.id.view_divider_wired_relay).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_cloud_wan_settings_type_wired_relay).setVisibility(View.VISIBLE);
        }
        if (appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) {
            findViewById(R.id.view_divider_wds_relay).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_cloud_wan_settings_type_wds_relay).setVisibility(View.VISIBLE);
        }
    }

    private void showStaticView() {
        // The static form is inflated once and its editors are prefilled from protocolBean. A
        // stored 0 turns into an empty field through getIpStringOrNull.
        if (staticView == null) {
            staticView = View.inflate(context, R.layout.activity_cloud_wan_settings_static, null);
            gatewayEditor = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_gateway);
            gatewayEditor.setValidator(false, new StaticGatewayValidator());
            gatewayEditor.setText(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticGateway));
            ipEditor = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_ip);
            ipEditor.setValidator(false, new StaticIpValidator());
            ipEditor.setText(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticIpAddr));
            netmaskEditor = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_netmask);
            netmaskEditor.setValidator(R.string.edit_error_netmask_not_valid, false, new LanNetmaskValidator());
            netmaskEditor.setText(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticNetmask));
            priDnsEditor = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_pri_dns);
            priDnsEditor.setValidator(R.string.edit_error_dns_not_valid, false, new DhcpPriDnsValidator());
            priDnsEditor.setText(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticPridns));
            sndDnsEditor = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_snd_dns);
            sndDnsEditor.setValidator(false, new OptionalStaticDnsValidator());
            sndDnsEditor.setText(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticSnddns));

            // Removing before adding keeps the shared watcher registered only once per editor.
            ipEditor.removeTextChangedListener(textWatcher);
            ipEditor.addTextChangedListener(textWatcher);
            netmaskEditor.removeTextChangedListener(textWatcher);
            netmaskEditor.addTextChangedListener(textWatcher);
            gatewayEditor.removeTextChangedListener(textWatcher);
            gatewayEditor.addTextChangedListener(textWatcher);
            priDnsEditor.removeTextChangedListener(textWatcher);
            priDnsEditor.addTextChangedListener(textWatcher);
            sndDnsEditor.removeTextChangedListener(textWatcher);
            sndDnsEditor.addTextChangedListener(textWatcher);

            // In cloud mode every static field and the save button are disabled, so the values can
            // be viewed but not changed.
            if (MainApplication.isCloudMode()) {
                AppUtil.setViewTreeEnabled(staticView.findViewById(R.id.layout_cloud_wan_settings_static_gateway), false);
                AppUtil.setViewTreeEnabled(staticView.findViewById(R.id.layout_cloud_wan_settings_static_ip), false);
                AppUtil.setViewTreeEnabled(staticView.findViewById(R.id.layout_cloud_wan_settings_static_netmask), false);
                AppUtil.setViewTreeEnabled(staticView.findViewById(R.id.layout_cloud_wan_settings_static_pri_dns), false);
                AppUtil.setViewTreeEnabled(staticView.findViewById(R.id.layout_cloud_wan_settings_static_snd_dns), false);
                AppUtil.setViewTreeEnabled(getRightButton(), false);
            }
        }
        currentView = staticView;
        typeContainer.addView(currentView);
    }

    /**
     * True when any of the four WDS bands reports open.
     */
    private boolean isWdsOpen() {
        return wdsInfo.wds2GInfo.isOpen() || wdsInfo.wds5GInfo.isOpen() || wdsInfo.wds5G1Info.isOpen() || wdsInfo.wds5G4Info.isOpen();
    }

    private void showDhcpView() {
        // The DHCP form has no input fields. New layout params are built on each show to give it a
        // top margin before it is added.
        if (dhcpView == null) {
            dhcpView = View.inflate(context, R.layout.activity_cloud_wan_settings_dhcp, null);
        }
        currentView = dhcpView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int top = (int) getResources().getDimension(R.dimen.item_margin_middle);
        int left = 0;
        layoutParams.setMargins(left, top, 0, 0);
        typeContainer.addView(currentView, layoutParams);
    }

    private void showPppoeView() {
        if (pppoeView == null) {
            pppoeView = View.inflate(context, R.layout.activity_cloud_wan_settings_pppoe, null);
            final LinearLayout layout = (LinearLayout) pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_layout);
            final ScrollView scrollView = (ScrollView) pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_scroll_view);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            // After each layout pass the scroll view is moved so the password editor's bottom
            // lines up with its visible bottom. With an editor bottom of 300 inside a parent at
            // top 200 and a scroll height of 400, the offset is 100. The listener stays
            // registered, so it runs again on every layout of the form.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int bottom = pppoePasswordEditor.getBottom();
                    bottom += ((LinearLayout) pppoePasswordEditor.getParent()).getTop();
                    bottom -= scrollView.getHeight();
                    final int finalBottom = bottom;
                    // The scroll is posted so it runs after the current layout pass has finished.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, finalBottom);
                        }
                    });
                }
            });
            pppoeUsernameEditor = (TPEditor) pppoeView.findViewById(R.id.et_cloud_wan_settings_pppoe_username);
            pppoeUsernameEditor.setValidator(R.string.edit_error_pppoe_username_not_valid, true, new PppoeUsernameValidator());
            pppoeUsernameEditor.setText(protocolBean.mNetSettingProtocol.mPppoeUsername);
            pppoePasswordEditor = (TPEditor) pppoeView.findViewById(R.id.et_cloud_wan_settings_pppoe_password);
            pppoePasswordEditor.setValidator(R.string.edit_error_pppoe_password_not_valid, true, new PppoePasswordValidator());
            // The password is shown as visible text so the user can check it before saving.
            pppoePasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pppoePasswordEditor.setText(protocolBean.mNetSettingProtocol.mPppoePassword);
            if (MainApplication.isCloudMode()) {
                AppUtil.setViewTreeEnabled(pppoeView.findViewById(R.id.layout_cloud_wan_settings_pppoe_username), false);
                AppUtil.setViewTreeEnabled(pppoeView.findViewById(R.id.layout_cloud_wan_settings_pppoe_password), false);
            }
        }
        currentView = pppoeView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int left = 0;
        int top = (int) getResources().getDimension(R.dimen.item_margin_8);
        layoutParams.setMargins(left, top, 0, 0);
        typeContainer.addView(currentView, layoutParams);

        // These run on every show, not only the first inflate. Removing first prevents a second
        // registration when the user switches back to PPPoE.
        pppoeUsernameEditor.removeTextChangedListener(textWatcher);
        pppoeUsernameEditor.addTextChangedListener(textWatcher);
        pppoePasswordEditor.removeTextChangedListener(textWatcher);
        pppoePasswordEditor.addTextChangedListener(textWatcher);

    }

    /**
     * Any edit in a watched field enables save. Nothing here disables it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getRightButton().setEnabled(true);
        }
    };

    private void checkTypeRadio() {
        // A null type leaves every radio unchecked.
        if (connectionType == null) {
            return;
        }
        switch (connectionType) {
            case PPPOE:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_pppoe);
                break;
            case STATIC:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_static);
                break;
            case DHCP:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_dhcp);
                break;
            case WIRED_RELAY:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_wired_relay);
                break;
            case WDS_RELAY:
                typeGroup.check(R.id.btn_cloud_wan_settings_type_wds_relay);
                break;
            default:
                break;
        }
    }

    private void checkBridgeStatus() {
        // With CUSTOM_ELINK the bridge status is fetched first, and the response continues in
        // appEventHandler. Without it the PPPoE save starts at once.
        if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK)) {
            loadingDialog = AppUtil.createLoadingDialog(activity, null);
            loadingDialog.show();
            bridgeStatusRequestId = appContext.devReqGetBridgeStatus();
        } else {
            savePppoeConfig();
        }
    }

    private void savePppoeConfig() {
        sendPppoeConfig();
    }

    private void saveStaticConfig() {
        // Values are read by id from currentView and turned into ints with ipToInt, so the static
        // form must be the one currently shown.
        sendStaticConfig(
                AppUtil.ipToInt(getEditorText(R.id.et_cloud_wan_settings_static_ip)),
                AppUtil.ipToInt(getEditorText(R.id.et_cloud_wan_settings_static_netmask)),
                AppUtil.ipToInt(getEditorText(R.id.et_cloud_wan_settings_static_gateway)),
                AppUtil.ipToInt(getEditorText(R.id.et_cloud_wan_settings_static_pri_dns)),
                AppUtil.ipToInt(getEditorText(R.id.et_cloud_wan_settings_static_snd_dns)));
    }

    private void dispatchSaveByType() {
        // Runs on the UI thread because it creates dialogs and may be reached from event
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (connectionType) {
                    case DHCP:
                        sendDhcpConfig();
                        break;
                    case STATIC:
                        saveStaticConfig();
                        break;
                    case PPPOE:
                        checkBridgeStatus();
                        break;
                    case WDS_RELAY:
                        requestWanAndWdsInfo();
                        break;
                    case WIRED_RELAY:
                        setWiredRelayMode();
                        break;
                }
            }
        });
    }

    /**
     * First step of the WDS relay chain. The response is handled in the acquireInfoRequestId
     * branch, which keeps this dialog open through the later steps.
     */
    private void requestWanAndWdsInfo() {
        loadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.common_setting));
        loadingDialog.show();
        acquireInfoRequestId = appContext.devReqAcquireWanAndWDSAndCfgInfo(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)), isWan2);
    }

    private void sendPppoeConfig() {
        loadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.common_saving));
        // Only the username and password come from the form. Rate, dial mode, connection mode,
        // MTU, server and access are sent back unchanged from protocolBean.
        pppoeSaveRequestId = appContext.devReqSetPPPoE(0,
                getEditorText(R.id.et_cloud_wan_settings_pppoe_username),
                getEditorText(R.id.et_cloud_wan_settings_pppoe_password),
                protocolBean.mNetSettingProtocol.mWanRate,
                protocolBean.mNetSettingProtocol.mPppoeDialMode,
                protocolBean.mNetSettingProtocol.mPppoeConnMode,
                protocolBean.mNetSettingProtocol.mPppoeMtu, protocolBean.mNetSettingProtocol.mPppoeServer,
                protocolBean.mNetSettingProtocol.mPppoeAccess, isWan2);
        loadingDialog.show();
    }

    private void returnResult() {
        Intent intent = new Intent();
        if (connectionType != null) {
            // The caller receives the enum ordinal as protocol, and the extra is left out when no
            // type was ever chosen.
            intent.putExtra("protocol", connectionType.ordinal());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A changed type always counts as unsaved. Field values are compared only for PPPoE and
        // static, and DHCP or relay types with an unchanged type return at once.
        boolean isFormChanged = connectionType != initialConnectionType;
        if (!isFormChanged) {
            if (connectionType == RouterNetSettingsActivity.WanMode.PPPOE) {
                isFormChanged |= !pppoeUsernameEditor.getText().toString().equals(protocolBean.mNetSettingProtocol.mPppoeUsername);
                isFormChanged |= !pppoePasswordEditor.getText().toString().equals(protocolBean.mNetSettingProtocol.mPppoePassword);
            } else if (connectionType == RouterNetSettingsActivity.WanMode.STATIC) {
                isFormChanged |= !ipEditor.getText().toString().equals(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticIpAddr));
                isFormChanged |= !netmaskEditor.getText().toString().equals(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticNetmask));
                isFormChanged |= !gatewayEditor.getText().toString().equals(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticGateway));
                isFormChanged |= !priDnsEditor.getText().toString().equals(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticPridns));
                // The secondary DNS may be empty when the stored value is 0: getIpStringOrNull
                // gives null, so equals alone would report a change, and the second clause cancels
                // that case.
                isFormChanged |= (!sndDnsEditor.getText().toString().equals(getIpStringOrNull(protocolBean.mNetSettingProtocol.mStaticSnddns)) &&
                        !(protocolBean.mNetSettingProtocol.mStaticSnddns == 0 && TextUtils.isEmpty(sndDnsEditor.getText())));
            }
        }
        if (isFormChanged) {
            showBackNotSaveDialog();
        } else {
            returnResult();
        }
    }

    private void sendDhcpConfig() {
        loadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.common_saving));
        // Rate, DHCP MTU and host name are sent back unchanged from protocolBean. The DHCP form
        // has no fields of its own.
        dhcpSaveRequestId = appContext.devReqSetDHCP(0, protocolBean.mNetSettingProtocol.mWanRate,
                protocolBean.mNetSettingProtocol.mDhcpMtu, protocolBean.mNetSettingProtocol.mDhcpHostName, isWan2);
        loadingDialog.show();
    }

    private void setWiredRelayMode() {
        loadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.common_setting));
        loadingDialog.show();
        // First step of the wired relay chain. The sys-mode response starts the relay status
        // polling.
        sysModeRequestId = appContext.devReqSetSysMode(SYS_MODE_WIRED_RELAY);
    }

    private void showTypeForm() {
        // Choosing any type enables save and hides the tip text, and the WIRED_RELAY and WDS_RELAY
        // cases show it again.
        getRightButton().setEnabled(true);
        autoDetectResultView.setVisibility(View.GONE);
        switch (connectionType) {
            case PPPOE:
                showPppoeView();
                break;
            case STATIC:
                showStaticView();
                break;
            case DHCP:
                showDhcpView();
                break;
            case WIRED_RELAY:
                showTipText(getString(R.string.setting_wan_wired_relay_tips));
                showTipText(getString(R.string.wan_settings_wired_relay_tips));
                break;
            case WDS_RELAY:
                autoDetectResultView.setVisibility(View.VISIBLE);
                if (appContext.supportFeature(MFAppContext.WIFI_SON_MESH)) {
                    // Two spaces are added so the span can cover the first of them: with 10
                    // characters of tip text, start is 10 and end is 11. The ImageSpan draws a 16
                    // dp help icon in that slot.
                    String tips = getString(R.string.wan_settings_wds_relay_tips_mesh) + "  ";
                    int start = tips.length() - 2;
                    int end = tips.length() - 1;
                    Drawable drawable = ContextCompat.getDrawable(RouterNetSettingsTypeActivity.this, R.drawable.help_16);
                    //此处代码用来设置图片的大小
                    drawable.setBounds(0, 0, AppUtil.dpToPx(16.0F), AppUtil.dpToPx(16.0F));
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ImageSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The ClickableSpan covers the same one-character range as the icon, so
                    // tapping the icon opens the conflict tip screen with type 1.
                    // LinkMovementMethod is what makes the span react to taps.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                            startActivity(new Intent(RouterNetSettingsTypeActivity.this, MFRctFeatureConflictTipActivity.class)
                                    .putExtra("type", 1));
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    autoDetectResultView.setMovementMethod(LinkMovementMethod.getInstance());
                    autoDetectResultView.setText(spannableString);
                } else {
                    autoDetectResultView.setText(R.string.wan_settings_wds_relay_tips);
                }
                break;
            default:
                break;
        }
    }

    private void showBridgeHintDialog() {
        // Single OK button that only closes the dialog. The PPPoE save does not continue after
        // this hint.
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setContent(R.string.advanced_settings_elink_net_settings_bridge_hint);
        dialog.getMiddleButton().setText(R.string.dialog_ok);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSwitchWarningDialog() {
        // The default text covers WDS relay to wired relay. It is replaced for the opposite
        // switch, wired relay to WDS relay.
        int contentRes = R.string.wan_settings_wds_switch_wired_warning;
        if (connectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY) {
            if (initialConnectionType == RouterNetSettingsActivity.WanMode.WIRED_RELAY) {
                contentRes = R.string.wan_settings_wired_switch_wds_warning;
            }
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(contentRes);
        confirmDialog.getLeftButton().setText(R.string.common_cancel);
        confirmDialog.getRightButton().setText(R.string.common_ok);
        confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();

                // Only the right (OK) button continues with startSave. Cancel just closes the
                // dialog.
                if (view.getId() == confirmDialog.getRightButton().getId()) {
                    startSave();
                }
            }
        });
        confirmDialog.show();
    }

    private void startSave() {
        // Without relay features, or when the target is WDS relay, the save is dispatched
        // directly. Otherwise WDS relay is turned off first (value 0), and the
        // setWanEnableRequestId branch continues the chain.
        if ((!appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY) && !appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)) || connectionType == RouterNetSettingsActivity.WanMode.WDS_RELAY) {
            dispatchSaveByType();
        } else {
            loadingDialog = AppUtil.createLoadingDialog(activity, null);
            loadingDialog.show();
            setWanEnableRequestId = appContext.devReqSetWdsRelayEnable(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops device events from reaching this activity after it is destroyed.
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    private void sendStaticConfig(int ip, int netmask, int gateway, int priDns, int sndDns) {
        loadingDialog = AppUtil.createLoadingDialog(activity, CommonUtils.getString(R.string.common_saving));
        // Rate and static MTU come unchanged from protocolBean. Only the five addresses come from
        // the form.
        staticSaveRequestId = appContext.devReqSetStatic(0, protocolBean.mNetSettingProtocol.mWanRate,
                protocolBean.mNetSettingProtocol.mStaticMtu, ip, netmask,
                gateway, priDns, sndDns, isWan2);
        loadingDialog.show();
    }

    private void showTipText(CharSequence text) {
        autoDetectResultView.setText(text);
        autoDetectResultView.setVisibility(View.VISIBLE);
    }

    private String getEditorText(int editorId) {
        // The editor is cast to EditText and looked up in currentView, so the id must belong to
        // the form shown now.
        return ((EditText) currentView.findViewById(editorId)).getText().toString();
    }

    private String getIpStringOrNull(int ip) {
        // Zero stands for no address here, so the editor is left empty and not filled with
        // 0.0.0.0.
        return ip == 0 ? null : AppUtil.intToIp(ip);
    }

    private void showErrorMessage(int errorCode) {
        // The code is mapped to a string resource named error_ plus its absolute value, so -5
        // looks up error_5. getIdentifier returns 0 when no such resource exists.
        int resId = getResources().getIdentifier("error_" + Math.abs(errorCode), "string", getPackageName());
        String errorMsg = CommonUtils.getString(resId);
        ToastUtils.showRedDotToast(errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with result 1 from the conflict tip screen continues the save. Any
        // other result, such as backing out of that screen, does nothing.
        if (requestCode == 100 && resultCode == 1) {
            startSave();
        }
    }
}
