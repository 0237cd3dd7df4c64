/*
 * Reboots the router and then waits for it to come back, driving each step through request replies
 * and handler messages. onInitFinished starts the flow: on the router's own Wi-Fi it first reads
 * the WLAN status to capture the password and then sends the reboot, otherwise it sends the reboot
 * at once. A successful reboot reply posts message 1, which either opens the reconnect screen
 * (same network) or starts a one-second polling loop on a background executor until targetWaitTime
 * ticks pass. Message 4 then checks that the router is back, through the cloud device list in
 * cloud mode or LAN discovery otherwise, retrying until success or ten failures. Request ids,
 * counters and fetched lists are shared between the event handler, the message handler and the
 * polling runnable.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.bean.WirelessBandSteeringBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.bean.entity.GuidanceEntity;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Relies on BaseTitleActivity calling findView, onPreLoad, onPostLoad, onLoadData and
 * onInitFinished, and on the inherited appContext for device and cloud requests.
 */
public class RouterRebootActivity extends BaseTitleActivity {

    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    private ImageView rebootImage;
    private TextView statusText;
    private LinearLayout resultLayout;
    private Button returnButton;

    /**
     * Raw SSID from WifiInfo, set only when sameNetwork; it may be wrapped in quotes, which
     * startReconnect removes.
     */
    private String ssid;
    /**
     * Key of the joined network, filled from the WLAN status before the reboot; it is forced to ""
     * rather than left null so the reconnect screen always receives a string.
     */
    private String password;
    /**
     * Network id and BSSID are passed to the reconnect screen; bssid is read whenever Wi-Fi is
     * connected, networkId only on the same network.
     */
    private int networkId;
    private String bssid;
    private WifiManager wifiManager;

    /**
     * Each id holds the value returned by the latest matching appContext request; appEventHandler
     * compares event.id with them to route replies. Reissuing a request overwrites its id, so only
     * the newest reply of that kind is acted on.
     */
    private int rebootRequestId;
    private int discoverRequestId;
    private int wlanStatusRequestId;
    private int cloudListRequestId;

    /**
     * Filled from appContext when discovery or the cloud list succeeds, and read by messages 8 and
     * the cloud-list loop.
     */
    private ArrayList<RouterDiscoverDatagram> routerList;
    private ArrayList<CloudDeviceInfoBean> cloudDeviceList;

    /**
     * Number of one-second ticks to wait when not on the router's network. It comes from
     * appGetIWaitTime, plus 10 in cloud mode: a wait time of 60 gives 70 ticks.
     */
    private int targetWaitTime = -1;
    /**
     * Stays -1 until off-network polling starts, and is raised by pollRunnable on the executor
     * thread. onBackPressed treats any other value as a reboot in progress.
     */
    private int elapsedAttempts = -1;
    private boolean sameNetwork = false;
    /**
     * Shared by the cloud retry path (message 7) and the discovery retry path (message 9); message
     * 4 resets it to 0, and failure is shown when it reaches exactly 10.
     */
    private int retryCount = 0;

    /**
     * Read from appContext in onPreLoad; supportsBandSteering also picks the bandwidth type and
     * the flag sent in queryWlanStatus.
     */
    private boolean supportsDualBand = false;
    private boolean supportsTriBand = false;
    private boolean supportsBandSteering = false;

    /**
     * Runs on the main thread and matches each event id against the stored request ids; events for
     * other requests are ignored.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == RouterRebootActivity.this.rebootRequestId) {
                int type = event.param0;
                // A non-zero param0 is an error code; it is shown through message 2 with the text
                // from CommonUtils.getErrorText.
                if (type != 0) {
                    AppUtil.handleRouterError(RouterRebootActivity.this, type);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = CommonUtils.getErrorText(event.param0);
                    RouterRebootActivity.this.messageHandler.sendMessage(msg);
                } else {
                    // In local mode the login state, the cloud-login flag and the stored cloud
                    // access token are cleared once the reboot is accepted.
                    if (!MainApplication.isCloudMode()) {
                        MainApplication.resetLoginState();
                        MainApplication.instance.getAppContext().appSetCloudLogin(0);
                        SharedPrefs.clearCloudAccessToken();
                    }
                    Message msg1 = new Message();
                    msg1.what = 1;
                    // The router's expected offline time travels in arg1 to message 1.
                    msg1.arg1 = RouterRebootActivity.this.appContext.appGetIWaitTime();
                    RouterRebootActivity.this.messageHandler.sendMessage(msg1);
                }
            } else if (event.id == RouterRebootActivity.this.wlanStatusRequestId) {
                // The WLAN status is read before the reboot is sent, so the password for the
                // reconnect screen is captured while the router still replies; on failure
                // handleAppEvent runs and no reboot is sent.
                if (event.param0 == 0) {
                    RouterRebootActivity.this.applyWirelessInfo(RouterRebootActivity.this.appContext.appGetRouterAllWlanInfo());
                    if (RouterRebootActivity.this.password == null) {
                        RouterRebootActivity.this.password = "";
                    }
                    RouterRebootActivity.this.requestReboot();
                } else {
                    RouterRebootActivity.this.handleAppEvent(event);
                }
            } else if (event.id == RouterRebootActivity.this.cloudListRequestId) {
                // Looks for the current cloud device by MAC, ignoring case. Online posts 6
                // (success); offline, or absent from the list, posts 7 to retry.
                boolean found = false;
                if (event.param0 == 0) {
                    RouterRebootActivity.this.cloudDeviceList = RouterRebootActivity.this.appContext.appGetCloudDeviceList();
                    for (CloudDeviceInfoBean bean : RouterRebootActivity.this.cloudDeviceList) {
                        if (CommonUtils.equalsIgnoreCase(bean.deviceMac, MainApplication.currentCloudDevice.deviceMac)) {
                            found = true;
                            if (bean.status == CloudDeviceInfoBean.ON_LINE) {
                                RouterRebootActivity.this.messageHandler.sendEmptyMessage(6);
                                break;
                            } else {
                                RouterRebootActivity.this.messageHandler.sendEmptyMessage(7);
                                break;
                            }
                        }
                    }
                    if (!found) {
                        RouterRebootActivity.this.messageHandler.sendEmptyMessage(7);
                    }
                } else if (event.param0 == -1 || !AppUtil.handleSessionError(RouterRebootActivity.this.activity, (int) event.lparam)) {
                    RouterRebootActivity.this.messageHandler.sendEmptyMessage(7);
                    return;
                } else {
                    return;
                }
            } else if (event.id == RouterRebootActivity.this.discoverRequestId) {
                // On success, message 8 checks the discovered list for the stored router. On
                // failure, message 9 counts a failed attempt and handleAppEvent also runs.
                if (event.param0 == 0) {
                    RouterRebootActivity.this.routerList = RouterRebootActivity.this.appContext.appGetLocalRouterDeviceList();
                    RouterRebootActivity.this.messageHandler.sendEmptyMessage(8);
                    return;
                }
                RouterRebootActivity.this.messageHandler.sendEmptyMessage(9);
                RouterRebootActivity.this.handleAppEvent(event);
            }
        }
    };

    /**
     * Created on the main thread, so each case may touch views. Every message hides the left
     * button first, so the title back button stays hidden until message 2 shows the back button
     * again.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            RouterRebootActivity.this.hideLeftButton();
            switch (msg.what) {
                // Message 1, reboot accepted: arg1 holds the router's wait time.
                case 1:
                    // On the router's network, the reconnect screen opens after 2 s. Its result
                    // reaches onActivityResult, which posts 4.
                    if (RouterRebootActivity.this.sameNetwork) {
                        final int waitTime = msg.arg1;
                        RouterRebootActivity.this.messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RouterRebootActivity.this.startReconnect(waitTime);
                            }
                        }, 2000);
                    } else {
                        // Off the network, the count is reset to 0 and one poll tick is started;
                        // message 3 keeps the loop going.
                        RouterRebootActivity.this.targetWaitTime = msg.arg1;
                        if (MainApplication.isCloudMode()) {
                            RouterRebootActivity.this.targetWaitTime += 10;
                        }
                        RouterRebootActivity.this.elapsedAttempts = 0;
                        LazyCachedExecutorHolder.getExecutor().execute(RouterRebootActivity.this.pollRunnable);
                    }
                    return false;
                // Message 2: replaces the spinner with the error view, whose click restarts the
                // flow through onInitFinished.
                case 2:
                    RouterRebootActivity.this.loadingView.stopLoading(RouterRebootActivity.this);
                    RouterRebootActivity.this.errorView.setErrorMessage(RouterRebootActivity.this, msg.obj.toString());
                    RouterRebootActivity.this.errorView.show(RouterRebootActivity.this);
                    RouterRebootActivity.this.showBackButton();
                    return false;
                // Message 3, one tick done: with targetWaitTime 70 the loop runs ticks 1 to 70,
                // and when elapsedAttempts reaches 70 message 4 starts the online check instead of
                // another tick.
                case 3:
                    if (RouterRebootActivity.this.elapsedAttempts >= RouterRebootActivity.this.targetWaitTime) {
                        RouterRebootActivity.this.messageHandler.sendEmptyMessage(4);
                    } else {
                        LazyCachedExecutorHolder.getExecutor().execute(RouterRebootActivity.this.pollRunnable);
                    }
                    return false;
                // Message 4 starts a fresh round of up to ten checks and updates the spinner text
                // to the mode in use.
                case 4:
                    RouterRebootActivity.this.retryCount = 0;
                    int noticeText = R.string.router_reboot_wifi_device_check_online;
                    if (MainApplication.isCloudMode()) {
                        RouterRebootActivity.this.requestCloudDeviceList();
                    } else {
                        noticeText = R.string.router_reboot_wifi_discovering;
                        RouterRebootActivity.this.discoverDevice();
                    }
                    RouterRebootActivity.this.loadingView.updateText(RouterRebootActivity.this, noticeText);
                    return false;
                // Message 5, final failure: arg1 4 means the cloud device stayed offline, 5 means
                // discovery never found the router, and anything else falls back to the generic
                // text. The return button stays visible so the user can leave.
                case 5:
                    int text = R.string.router_reboot_wifi_back_action_error;
                    switch (msg.arg1) {
                        case 4:
                            text = R.string.router_reboot_wifi_device_offline;
                            break;
                        case 5:
                            text = R.string.router_reboot_wifi_discover_no_router;
                            break;
                    }
                    RouterRebootActivity.this.loadingView.stopLoading(RouterRebootActivity.this);
                    RouterRebootActivity.this.statusText.setText(text);
                    RouterRebootActivity.this.resultLayout.setVisibility(View.VISIBLE);
                    return false;
                // Message 6, cloud device online: shows the success state and hides the return
                // button, then redirects to relogin after 2 s.
                case 6:
                    RouterRebootActivity.this.loadingView.stopLoading(RouterRebootActivity.this);
                    RouterRebootActivity.this.rebootImage.setImageResource(R.drawable.icon_right);
                    RouterRebootActivity.this.statusText.setText(R.string.router_reboot_wifi_device_online);
                    RouterRebootActivity.this.returnButton.setVisibility(View.GONE);
                    RouterRebootActivity.this.resultLayout.setVisibility(View.VISIBLE);
                    RouterRebootActivity.this.messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.redirectToInitAppOnRelogin(RouterRebootActivity.this);
                        }
                    }, 2000);
                    return false;
                // Message 7, cloud check failed: attempts 1 to 9 re-request the list after 3 s,
                // and the tenth posts 5 with arg1 4.
                case 7:
                    RouterRebootActivity.this.retryCount = RouterRebootActivity.this.retryCount + 1;
                    if (RouterRebootActivity.this.retryCount == 10) {
                        Message subMsg = new Message();
                        subMsg.what = 5;
                        subMsg.arg1 = 4;
                        RouterRebootActivity.this.messageHandler.sendMessage(subMsg);
                    } else {
                        RouterRebootActivity.this.messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RouterRebootActivity.this.requestCloudDeviceList();
                            }
                        }, 3000);
                    }
                    return false;
                // Message 8: searches the discovered list for the stored router MAC, ignoring
                // case, and saves the matching datagram. With no stored MAC nothing matches, so
                // this counts as a failure through 9.
                case 8:
                    boolean inRouterList = false;
                    String routerMac = SharedPrefs.getRouterMac(null);
                    for (RouterDiscoverDatagram router : RouterRebootActivity.this.routerList) {
                        if (routerMac != null && CommonUtils.equalsIgnoreCase(routerMac, router.mac)) {
                            inRouterList = true;
                            SharedPrefs.saveRouterDatagram(router);
                        }
                    }
                    if (inRouterList) {
                        RouterRebootActivity.this.loadingView.stopLoading(RouterRebootActivity.this);
                        RouterRebootActivity.this.rebootImage.setImageResource(R.drawable.icon_right);
                        RouterRebootActivity.this.statusText.setText(R.string.router_reboot_discover_right);
                        RouterRebootActivity.this.returnButton.setVisibility(View.GONE);
                        RouterRebootActivity.this.resultLayout.setVisibility(View.VISIBLE);
                        // On a match, the success state shows and the app restarts on the restore
                        // path after 2 s.
                        RouterRebootActivity.this.messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.redirectToInitAppOnRestore(RouterRebootActivity.this);
                            }
                        }, 2000);
                    } else {
                        RouterRebootActivity.this.messageHandler.sendEmptyMessage(9);
                    }
                    return false;
                // Message 9, discovery failed: attempts 1 to 9 rediscover after 1 s, and the tenth
                // posts 5 with arg1 5.
                case 9:
                    RouterRebootActivity.this.retryCount = RouterRebootActivity.this.retryCount + 1;
                    if (RouterRebootActivity.this.retryCount == 10) {
                        Message failMsg = new Message();
                        failMsg.what = 5;
                        failMsg.arg1 = 5;
                        RouterRebootActivity.this.messageHandler.sendMessage(failMsg);
                    } else {
                        RouterRebootActivity.this.messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RouterRebootActivity.this.discoverDevice();
                            }
                        }, 1000);
                    }
                    return false;
                default:
                    return false;
            }
        }
    });

    /**
     * One polling tick, run on the shared executor: it sleeps about a second, bumps
     * elapsedAttempts and posts 3. Message 3 schedules the next tick, so ticks run one after
     * another rather than in parallel.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                Message subMsg = new Message();
                RouterRebootActivity.this.elapsedAttempts = RouterRebootActivity.this.elapsedAttempts + 1;
                subMsg.what = 3;
                RouterRebootActivity.this.messageHandler.sendMessage(subMsg);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Message subMsg = new Message();
                RouterRebootActivity.this.elapsedAttempts = RouterRebootActivity.this.elapsedAttempts + 1;
                subMsg.what = 3;
                RouterRebootActivity.this.messageHandler.sendMessage(subMsg);
            } catch (Throwable th) {
                Message subMsg = new Message();
                RouterRebootActivity.this.elapsedAttempts = RouterRebootActivity.this.elapsedAttempts + 1;
                subMsg.what = 3;
                RouterRebootActivity.this.messageHandler.sendMessage(subMsg);
                throw th;
            }
        }
    };

    @Override
    protected boolean isProtocolRequired() {
        return true;
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_reboot_router);
    }

    /**
     * Looks views up on the activity, not on the passed view.
     */
    @Override
    protected void findView(View v) {
        this.loadingView = (LoadingView) findViewById(R.id.lv_reboot_router_loading_action);
        this.errorView = (ErrorTryAgain) findViewById(R.id.eta_reboot_router_error);
        this.returnButton = (Button) findViewById(R.id.btn_reboot_router_return);
        this.rebootImage = (ImageView) findViewById(R.id.iv_reboot_router);
        this.resultLayout = (LinearLayout) findViewById(R.id.layout_reboot_router);
        this.statusText = (TextView) findViewById(R.id.tv_reboot_router_done_notice);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Registers appEventHandler, which onDestroy unregisters, then decides whether the phone is on
     * the router's own Wi-Fi by comparing the connected BSSID with the router MAC.
     */
    @Override
    protected void onPreLoad() {
        this.appContext.registerEventListener(this.appEventHandler);
        if (AppUtil.isWifiConnected(this)) {
            this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.bssid = this.wifiManager.getConnectionInfo().getBSSID();
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            // The BSSID is converted to dash-separated upper case to match the MAC format used by
            // the router.
            String browseBSSID = wifiInfo.getBSSID().replace(":", "-").toUpperCase();
            // The router MAC comes from the current cloud device in cloud mode, otherwise from
            // SharedPrefs.
            String routerMac = MainApplication.isCloudMode() ? MainApplication.currentCloudDevice.getMac() : SharedPrefs.getRouterMac(null);
            if (routerMac != null) {
                routerMac = routerMac.toUpperCase();
                // Only the last octet varies. For AA-BB-CC-DD-EE-10 it parses as 16, giving
                // candidates 16, 18 and 19, that is AA-BB-CC-DD-EE-10, -12 and -13, each compared
                // with the BSSID.
                int pos = routerMac.lastIndexOf("-") + 1;
                int routerMacEnd = Integer.parseInt(routerMac.substring(pos), 16);
                // The connected BSSID belongs to the router if it equals the router MAC plus one of these offsets
                int[] offsets = new int[]{0, 2, 3};
                int count = offsets.length;
                for (int index = 0; index < count; index++) {
                    int tempInt = offsets[index] + routerMacEnd;
                    // Clamping keeps the octet in two hex digits: a last octet FE plus 3 gives
                    // 257, which becomes FF.
                    if (tempInt > 255) {
                        tempInt = 255;
                    } else if (tempInt < 0) {
                        tempInt = 0;
                    }
                    if (browseBSSID.compareTo((routerMac.substring(0, pos) + String.format("%02x", new Object[]{Integer.valueOf(tempInt)})).toUpperCase()) == 0) {
                        this.sameNetwork = true;
                        break;
                    }
                }
                // SSID and network id are kept only for the same-network path, where the reconnect
                // screen needs them.
                if (this.sameNetwork) {
                    this.ssid = wifiInfo.getSSID();
                    Logger.logError("Reboot ssid " + this.ssid);
                    this.networkId = wifiInfo.getNetworkId();
                }
            }
        }
        // Band capabilities of the router; band steering with neither dual nor triple band shows a
        // short toast.
        this.supportsDualBand = this.appContext.supportFeature(MFAppContext.WLAN_DOUBLE);
        this.supportsTriBand = this.appContext.supportFeature(MFAppContext.WLAN_TRIPLE);
        this.supportsBandSteering = this.appContext.supportFeature(MFAppContext.WLAN_BS);
        if (!this.supportsBandSteering) {
            if (!this.supportsTriBand) {
                boolean supported = this.supportsDualBand;
            }
        } else if (!this.supportsTriBand && !this.supportsDualBand) {
            Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The return button restarts the app on the cloud-login path in cloud mode and on the restore
     * path otherwise; an error-view tap reruns the whole flow.
     */
    @Override
    protected void onPostLoad() {
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isCloudMode()) {
                    AppUtil.redirectToInitAppOnCloudLogin(RouterRebootActivity.this);
                } else {
                    AppUtil.redirectToInitAppOnRestore(RouterRebootActivity.this);
                }
            }
        });
        getLeftButton().setOnClickListener(getBackClickListener());
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterRebootActivity.this.onInitFinished();
            }
        });
    }

    /**
     * Shows only the spinner area; the result layout appears when a final message arrives.
     */
    @Override
    protected void onLoadData() {
        setSubTitle((int) R.string.router_reboot);
        hideRightButton();
        this.resultLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point of the reboot flow, also used to retry after an error.
     */
    @Override
    protected void onInitFinished() {
        this.loadingView.startLoading(this, R.string.router_reboot_doing);
        if (this.sameNetwork) {
            queryWlanStatus();
        } else {
            requestReboot();
        }
    }

    /**
     * Stores the request id so appEventHandler can match the reply.
     */
    private void requestReboot() {
        this.rebootRequestId = this.appContext.devReqRebootRouter();
    }

    /**
     * Discovery runs from the phone's current IP, converted by CommonUtils.intToIp. Without Wi-Fi
     * it counts as a failed attempt through message 9 instead of sending a request.
     */
    private void discoverDevice() {
        if (AppUtil.isWifiConnected(this)) {
            this.discoverRequestId = this.appContext.devReqDiscoverDevice(CommonUtils.intToIp(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress()));
            return;
        }
        this.messageHandler.sendEmptyMessage(9);
    }

    private void requestCloudDeviceList() {
        this.cloudListRequestId = this.appContext.cloudReqAcquireDeviceList();
    }

    /**
     * The bandwidth type comes from the global band info and the band-steering flag, and the same
     * flag is sent as 1 or 0.
     */
    private void queryWlanStatus() {
        this.wlanStatusRequestId = this.appContext.devReqGetWLANStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, this.supportsBandSteering), this.supportsBandSteering ? 1 : 0);
    }

    /**
     * Takes the key of the host entry whose SSID matches the joined network and copies the
     * band-steering state and the SSID and key of every band into the shared guidanceEntity.
     */
    private void applyWirelessInfo(WirelessBean bean) {
        WirelessHostBean hostBean = bean.getWiressHostBeanBySsid(this.ssid);
        if (hostBean != null) {
            this.password = hostBean.key;
        }
        if (this.password == null) {
            this.password = "";
        }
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
    }

    /**
     * Opens the reconnect screen for the same network. Quotes from WifiInfo are removed first, so
     * "Home" with quotes is sent as Home, together with the key, network id, BSSID and offline
     * time.
     */
    private void startReconnect(int waitTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 3);
        String newSSID = this.ssid;
        if (CommonUtils.isQuotedString(newSSID)) {
            newSSID = newSSID.substring(1, newSSID.length() - 1);
        }
        intent.putExtra("ssid", newSSID);
        intent.putExtra("passwd", this.password);
        intent.putExtra("wifimanager_netid", this.networkId);
        intent.putExtra("offline_time", waitTime);
        intent.putExtra("bssid", this.bssid);
        startActivityForResult(intent, 0);
    }

    /**
     * Whatever the request or result code, returning from the reconnect screen starts the online
     * check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.messageHandler.sendEmptyMessage(4);
    }

    @Override
    protected void onDestroy() {
        this.appContext.unregisterEventListener(this.appEventHandler);
        super.onDestroy();
    }

    /**
     * Leaving is blocked while polling has started or the spinner runs, and a toast explains that
     * the reboot is still in progress.
     */
    @Override
    public void onBackPressed() {
        if (this.elapsedAttempts != -1 || this.loadingView.isLoading()) {
            ToastUtils.showToast((int) R.string.router_reboot_doing);
        } else {
            finish();
        }
    }
}
