/*
 * Runs a router firmware upgrade screen, from the upgrade request through the router's restart to
 * a check that the router can be reached again. Requests go out through appContext, and their
 * answers come back to appEventHandler. It matches each answer to its request by the stored event
 * id and turns it into a numbered message for uiHandler, which updates the views, schedules the
 * next poll and picks the next step. When the phone is on the router's Wi-Fi, the wireless
 * settings are read and saved before the upgrade, and the reconnect screen opens after the
 * download. Otherwise a one-second ticker estimates the restart from the router's wait time. After
 * the restart, the router is looked for in the cloud device list or by local discovery, with up to
 * ten failed attempts before an error redirect.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.FwUpgradeProcessInfo;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.bean.WirelessBandSteeringBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.bean.entity.GuidanceEntity;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.wifison.WifiSonCheckFwVersionActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class RouterUpdateFwActivity extends BaseTitleActivity {

    /**
     * Delay in milliseconds before a discovery retry and before the redirect that follows a final
     * failure.
     */
    private static final long ONE_SECOND_MS = 1000L;
    private TextView statusText;
    private ProgressBar progressBar;
    private ImageView loadingView;
    private ImageView errorView;

    /**
     * Id returned by the latest request of each kind; appEventHandler compares an incoming event's
     * id with these to learn which request it answers.
     */
    private int wlanStatusEventId, upgradeEventId, progressEventId, cloudListEventId, discoverEventId;
    private Animation loadingAnimation;
    /**
     * Holds the download percentage while the firmware downloads; during the restart wait it is
     * reset and reused by progressTicker as a count of elapsed seconds.
     */
    private int downloadProgress = 0;

    /**
     * Gate for queryCloudDeviceList: it is cleared when a cloud list request goes out and set
     * again when an answer arrives, so at most one request is outstanding; onPreLoad sets it so
     * the first request can be sent.
     */
    private boolean needCloudRefresh;
    /**
     * Filled from a successful cloud list answer and replaced with an empty list when that answer
     * yields null.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;
    /**
     * Filled from a successful discovery answer and scanned by message 8 for the saved router MAC.
     */
    private ArrayList<RouterDiscoverDatagram> discoveredRouters;

    /**
     * Number of failed discovery attempts (message 7) that ends the search; the cloud path
     * (message 6) compares against the literal 10 instead.
     */
    private int maxRetry = 10;
    /**
     * Failed cloud or discovery checks so far; reset to 0 when the restart wait ends in message 2,
     * so the equality tests against 10 start counting from zero.
     */
    private int retryCount;
    /**
     * ssid and bssid are captured from the current Wi-Fi connection in onInitFinished, and
     * wifiPassword is taken from the router's WLAN info; all three are passed to the reconnect
     * screen.
     */
    private String ssid, wifiPassword, bssid;
    /**
     * netId comes from the current connection; waitTime is read once the upgrade is accepted and
     * serves as the reconnect offline time and as progressTicker's divisor.
     */
    private int netId, waitTime;

    /**
     * Result of AppUtil.isRouterMacInRange at start; it decides whether WLAN settings are read
     * before the upgrade and whether the reconnect screen or the ticker follows the download.
     */
    private boolean wasOnWifi = false;

    /**
     * Feature flags read in onPreLoad; band steering also selects the mode of the WLAN status
     * query.
     */
    private boolean supportsDualBand = false;
    private boolean supportsTriBand = false;
    private boolean supportsBandSteering = false;

    /**
     * Called only after saveWirelessConfig, so the Wi-Fi credentials are stored before the router
     * starts upgrading.
     */
    private void startUpgrade() {
        requestFirmwareUpgrade();
    }

    /**
     * Starts one local discovery attempt; a failure in any form is routed to message 7, which
     * counts it and retries.
     */
    private void discoverRouters() {
        if (!AppUtil.isWifiConnected(this)) {
            // Without Wi-Fi no discovery can run, so this counts as a failed attempt and takes the
            // same retry path as a failed discovery answer.
            this.uiHandler.sendEmptyMessage(7);
            return;
        }
        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // The phone's current IPv4 address, converted to text by intToIp, is passed to the
        // discovery request; the answer arrives under discoverEventId.
        this.discoverEventId = appContext.devReqDiscoverDevice(CommonUtils.intToIp(wifiInfo.getIpAddress()));
    }

    private void queryWlanStatus() {
        // Band type is derived from MainApplication.wlanBandInfo and the band steering flag, and
        // the flag is also sent as 1 or 0.
        this.wlanStatusEventId = appContext.devReqGetWLANStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, this.supportsBandSteering), this.supportsBandSteering ? 1 : 0);
    }

    private void requestFirmwareUpgrade() {
        // The answer arrives under upgradeEventId; on success it carries the router's wait time.
        this.upgradeEventId = appContext.devReqUpgradeFirmware();
    }

    /**
     * Posted to the UI thread because callers such as showStatus and showProgress can run from
     * other paths; clearing the animation stops the rotation along with hiding the view.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RouterUpdateFwActivity.this.loadingView.setVisibility(View.GONE);
                RouterUpdateFwActivity.this.loadingView.clearAnimation();
            }
        });
    }

    /**
     * Looks up the host entry for the currently connected SSID to get its key as the reconnect
     * password, then copies the band steering, 2.4 GHz and each 5 GHz SSID and key into
     * MainApplication.guidanceEntity.
     */
    private void saveWirelessConfig(WirelessBean wirelessBean) {
        WirelessHostBean wirelessHostBeanBySsid = wirelessBean.getWiressHostBeanBySsid(this.ssid);
        if (wirelessHostBeanBySsid != null) {
            this.wifiPassword = wirelessHostBeanBySsid.key;
        }
        // An SSID with no matching host entry leaves the password null, so it becomes an empty
        // string before it is put into the reconnect intent.
        if (this.wifiPassword == null) {
            this.wifiPassword = "";
        }
        // enableBS is true only when bs_enable equals exactly 1.
        MainApplication.guidanceEntity.enableBS = wirelessBean.wlan_bs.bs_enable == 1;
        GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
        WirelessBandSteeringBean wirelessBandSteeringBean = wirelessBean.wlan_bs;
        guidanceEntity.wifiBSSSID = wirelessBandSteeringBean.ssid;
        guidanceEntity.wifiBSPWD = wirelessBandSteeringBean.key;
        // The sub-beans are dereferenced without checks, so each of wlan_bs, wlan_host_2g,
        // wlan_host_5g, wlan_host_5g_1 and wlan_host_5g_4 must be non-null or a
        // NullPointerException is thrown.
        WirelessHostBean host2g = wirelessBean.wlan_host_2g;
        guidanceEntity.wifi2GSSID = host2g.ssid;
        guidanceEntity.wifi2GPWD = host2g.key;
        WirelessHostBean host5g = wirelessBean.wlan_host_5g;
        guidanceEntity.wifi5GSSID = host5g.ssid;
        guidanceEntity.wifi5GPWD = host5g.key;
        WirelessHostBean host5g1 = wirelessBean.wlan_host_5g_1;
        guidanceEntity.wifi5G1SSID = host5g1.ssid;
        guidanceEntity.wifi5G1PWD = host5g1.key;
        WirelessHostBean host5g4 = wirelessBean.wlan_host_5g_4;
        guidanceEntity.wifi5G4SSID = host5g4.ssid;
        guidanceEntity.wifi5G4PWD = host5g4.key;
    }

    /**
     * Receives every app event on the main thread and acts only on those whose id matches one of
     * the stored request ids; param0 is the result (0 success, -1 passed to handleAppEvent,
     * anything else an error) and lparam carries an error code.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            // Filled by the error branches and completed at the end, where the error text for
            // errorCode is attached and the message is sent; branches that return early skip that
            // step.
            Message message;
            long errorCode;
            if (appEvent.id == RouterUpdateFwActivity.this.wlanStatusEventId) {
                int result = appEvent.param0;
                if (result == 0) {
                    // The WLAN info is saved before the upgrade is requested, so the credentials
                    // for the reconnect screen are in place once the router restarts.
                    RouterUpdateFwActivity.this.saveWirelessConfig(RouterUpdateFwActivity.this.appContext.appGetRouterAllWlanInfo());
                    RouterUpdateFwActivity.this.startUpgrade();
                    return;
                } else if (result == -1) {
                    RouterUpdateFwActivity.this.handleAppEvent(appEvent);
                    return;
                } else {
                    // A failed WLAN read is reported like a failed upgrade request (message 4 with
                    // arg1 1), which shows the retry dialog.
                    message = new Message();
                    message.what = 4;
                    message.arg1 = 1;
                    errorCode = appEvent.lparam;
                }
            } else if (appEvent.id == RouterUpdateFwActivity.this.upgradeEventId) {
                int result = appEvent.param0;
                if (result == 0) {
                    message = new Message();
                    message.what = 4;
                    message.arg1 = 0;
                    // Read now because both openReconnect and progressTicker need the wait time
                    // after the download ends.
                    RouterUpdateFwActivity.this.waitTime = RouterUpdateFwActivity.this.appContext.appGetIWaitTime();
                    RouterUpdateFwActivity.this.uiHandler.sendMessage(message);
                    return;
                } else if (result == -1) {
                    RouterUpdateFwActivity.this.handleAppEvent(appEvent);
                    return;
                } else {
                    // handleCloudError gets the code first; a retry dialog is still shown
                    // afterwards through message 4.
                    AppUtil.handleCloudError(RouterUpdateFwActivity.this, appEvent.lparam);
                    message = new Message();
                    message.what = 4;
                    message.arg1 = 1;
                    errorCode = appEvent.lparam;
                }
            } else if (appEvent.id == RouterUpdateFwActivity.this.progressEventId) {
                int result = appEvent.param0;
                if (result == 0) {
                    Message progressMessage = new Message();
                    progressMessage.what = 3;
                    // The progress details are fetched from appContext after the event rather than
                    // carried in it.
                    FwUpgradeProcessInfo processInfo = RouterUpdateFwActivity.this.appContext.appGetFwUpgradeProcessInfo();
                    int downloadStatus = processInfo.mDownloadStatus;
                    int progress = processInfo.mDownloadProgress;
                    // Maps download status to message 3: status 0 is a download failure; status 1
                    // or 3 passes the progress through (57 stays 57); status 2 gives 100 for 100,
                    // an illegal-firmware error for -1, and 99 for anything else; any other status
                    // sends progress 0, which just polls again.
                    if (downloadStatus != 0) {
                        progressMessage.arg1 = 0;
                        if (downloadStatus != 1 && downloadStatus != 3) {
                            if (downloadStatus == 2) {
                                if (progress == 100) {
                                    progressMessage.arg2 = 100;
                                } else if (progress == -1) {
                                    progressMessage.arg2 = 0;
                                    progressMessage.arg1 = 1;
                                    progressMessage.obj = CommonUtils.getString(R.string.device_update_firmware_illegal);
                                } else {
                                    progressMessage.arg2 = 99;
                                }
                            }
                        } else {
                            progressMessage.arg2 = progress;
                        }
                    } else {
                        progressMessage.arg1 = 1;
                        progressMessage.obj = CommonUtils.getString(R.string.device_update_firmware_download_fail);
                    }
                    RouterUpdateFwActivity.this.uiHandler.sendMessage(progressMessage);
                    return;
                } else if (result == -1) {
                    // Result -1 puts the error code in arg2 with arg1 2, so message 3 can test the
                    // code against its list of codes treated as a finished download.
                    message = new Message();
                    message.what = 3;
                    message.arg1 = 2;
                    errorCode = appEvent.lparam;
                    message.arg2 = (int) errorCode;
                } else {
                    // Any other result puts the error code itself in arg1, where message 3 tests
                    // it directly.
                    message = new Message();
                    message.what = 3;
                    errorCode = appEvent.lparam;
                    message.arg1 = (int) errorCode;
                }
            } else if (appEvent.id != RouterUpdateFwActivity.this.cloudListEventId) {
                if (appEvent.id == RouterUpdateFwActivity.this.discoverEventId) {
                    // A successful discovery stores the router list for message 8; a failed one
                    // counts as a retry and is also passed to the base handler.
                    if (appEvent.param0 == 0) {
                        RouterUpdateFwActivity.this.discoveredRouters = RouterUpdateFwActivity.this.appContext.appGetLocalRouterDeviceList();
                        RouterUpdateFwActivity.this.uiHandler.sendEmptyMessage(8);
                        return;
                    }
                    RouterUpdateFwActivity.this.uiHandler.sendEmptyMessage(7);
                    RouterUpdateFwActivity.this.handleAppEvent(appEvent);
                    return;
                }
                return;
            } else {
                boolean found = false;
                // Re-armed on every cloud list answer, success or not, so the next retry in
                // message 6 can send a new request.
                RouterUpdateFwActivity.this.needCloudRefresh = true;
                int result = appEvent.param0;
                if (result == 0) {
                    RouterUpdateFwActivity.this.cloudDevices = RouterUpdateFwActivity.this.appContext.appGetCloudDeviceList();
                    // A null list becomes empty, so the loop does nothing and the code falls
                    // through to a retry.
                    if (RouterUpdateFwActivity.this.cloudDevices == null) {
                        RouterUpdateFwActivity.this.cloudDevices = new ArrayList<>();
                    }
                    Iterator it = RouterUpdateFwActivity.this.cloudDevices.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        CloudDeviceInfoBean cloudDeviceInfoBean = (CloudDeviceInfoBean) it.next();
                        // The current device is found by MAC, ignoring case; when it is online,
                        // the fresh entry replaces MainApplication.currentCloudDevice before
                        // success is reported.
                        if (CommonUtils.equalsIgnoreCase(cloudDeviceInfoBean.deviceMac, MainApplication.currentCloudDevice.deviceMac)) {
                            if (cloudDeviceInfoBean.status == CloudDeviceInfoBean.ON_LINE) {
                                MainApplication.currentCloudDevice = cloudDeviceInfoBean;
                                RouterUpdateFwActivity.this.uiHandler.sendEmptyMessage(5);
                            } else {
                                RouterUpdateFwActivity.this.uiHandler.sendEmptyMessage(6);
                            }
                            found = true;
                            break;
                        }
                    }
                    // When no entry matches the current MAC, the code falls through to message 6
                    // and counts as a failed check.
                    if (found) {
                        return;
                    }
                } else if (result != -1 && AppUtil.handleSessionError(RouterUpdateFwActivity.this, (int) appEvent.lparam)) {
                    return;
                }
                RouterUpdateFwActivity.this.uiHandler.sendEmptyMessage(6);
                return;
            }
            // Turns the lparam error code into text for message 4 and message 3 error handling.
            message.obj = CommonUtils.getErrorMessage(errorCode);
            RouterUpdateFwActivity.this.uiHandler.sendMessage(message);
        }
    };
    /**
     * Handler on the main thread that runs the screen's steps by message number: 2 ticker or
     * reconnect done, 3 progress result, 4 upgrade request result, 5 cloud device online, 6 cloud
     * check failed, 7 discovery failed, 8 discovery results, 9 final failure; every case returns
     * false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            Message nextMessage;
            switch (message.what) {
                case 1:
                    int status = message.arg1;
                    if (status == 0) {
                        RouterUpdateFwActivity.this.retryCount = 0;
                        RouterUpdateFwActivity.this.downloadProgress = message.arg2;
                        RouterUpdateFwActivity.this.showProgress(RouterUpdateFwActivity.this.downloadProgress);
                        if (RouterUpdateFwActivity.this.downloadProgress == 100) {
                            RouterUpdateFwActivity.this.statusText.setText(R.string.device_update_firmware_download_success);
                            if (RouterUpdateFwActivity.this.wasOnWifi) {
                                RouterUpdateFwActivity.this.openReconnect(RouterUpdateFwActivity.this.waitTime);
                            } else {
                                RouterUpdateFwActivity.this.showLoadingText(R.string.device_update_firmware_wait_doing);
                                LazyCachedExecutorHolder.getExecutor().execute(RouterUpdateFwActivity.this.progressTicker);
                            }
                        } else {
                            RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                                public void run() {
                                    LazyCachedExecutorHolder.getExecutor().execute(RouterUpdateFwActivity.this.progressQueryTask);
                                }
                            }, RouterUpdateFwActivity.ONE_SECOND_MS);
                        }
                        return false;
                    }
                    if (status == 1) {
                        RouterUpdateFwActivity.this.showErrorText(message.obj.toString());
                        RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                            public void run() {
                                if (!RouterUpdateFwActivity.this.appContext.supportFeature(MFAppContext.WIFI_SON)) {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                } else {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, WifiSonCheckFwVersionActivity.class);
                                }
                            }
                        }, 2000);
                        return false;
                    } else {
                        int errorCode = message.arg2;
                        if (errorCode == -90100 || errorCode == -20571 || errorCode == -20002 || errorCode == -10100 || errorCode == -90101) {
                            nextMessage = new Message();
                            nextMessage.what = 3;
                            nextMessage.arg1 = 0;
                            nextMessage.arg2 = 100;
                        } else {
                            RouterUpdateFwActivity.this.showErrorText(message.obj.toString());
                            RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                                public void run() {
                                    if (!RouterUpdateFwActivity.this.appContext.supportFeature(MFAppContext.WIFI_SON)) {
                                        AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                    } else {
                                        AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, WifiSonCheckFwVersionActivity.class);
                                    }
                                }
                            }, 2000);
                            return false;
                        }
                    }
                    RouterUpdateFwActivity.this.uiHandler.sendMessage(nextMessage);
                    return false;
                // arg1 is an estimated percentage from progressTicker, or 100 sent by
                // onActivityResult after the reconnect screen returns.
                case 2:
                    // Once the restart wait is over, the retry count restarts and the router is
                    // looked for in the cloud list in cloud mode, or by local discovery otherwise.
                    if (message.arg1 >= 100) {
                        RouterUpdateFwActivity.this.retryCount = 0;
                        int textRes = R.string.router_reboot_wifi_device_check_online;
                        if (MainApplication.isCloudMode()) {
                            RouterUpdateFwActivity.this.queryCloudDeviceList();
                        } else {
                            textRes = R.string.router_reboot_wifi_discovering;
                            RouterUpdateFwActivity.this.discoverRouters();
                        }
                        RouterUpdateFwActivity.this.showLoadingText(textRes);
                        // Clears the new-firmware indicator once the upgrade has been carried
                        // through the restart wait.
                        MainApplication.setUpdateIndicator(false, "newFirmware");
                        return false;
                    }
                    // Each ticker run sleeps one second before sending message 2 again, so this
                    // loop advances about once a second until the estimate reaches 100.
                    LazyCachedExecutorHolder.getExecutor().execute(RouterUpdateFwActivity.this.progressTicker);
                    return false;
                // Result of a progress query: arg1 0 carries the percentage in arg2, 1 is an error
                // with text in obj, 2 means arg2 holds the error code, and any other value is the
                // error code itself.
                case 3:
                    int code = message.arg1;
                    if (code == 0) {
                        RouterUpdateFwActivity.this.retryCount = 0;
                        RouterUpdateFwActivity.this.downloadProgress = message.arg2;
                        RouterUpdateFwActivity.this.showProgress(RouterUpdateFwActivity.this.downloadProgress);
                        // When the download is complete, after one second either the reconnect
                        // screen opens (phone on the router's Wi-Fi) or downloadProgress is reset
                        // to 0 so the ticker counts restart seconds from zero.
                        if (RouterUpdateFwActivity.this.downloadProgress >= 100) {
                            RouterUpdateFwActivity.this.statusText.setText(R.string.device_update_firmware_download_success);
                            RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                                public void run() {
                                    if (RouterUpdateFwActivity.this.wasOnWifi) {
                                        RouterUpdateFwActivity.this.openReconnect(RouterUpdateFwActivity.this.waitTime);
                                        return;
                                    }
                                    RouterUpdateFwActivity.this.downloadProgress = 0;
                                    RouterUpdateFwActivity.this.showLoadingText(R.string.device_update_firmware_wait_doing);
                                    LazyCachedExecutorHolder.getExecutor().execute(RouterUpdateFwActivity.this.progressTicker);
                                }
                            }, 1000);
                        } else {
                            // Below 100, progress is queried again after 100 ms, so polling
                            // continues until it reaches 100 or an error arrives.
                            RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                                public void run() {
                                    LazyCachedExecutorHolder.getExecutor().execute(RouterUpdateFwActivity.this.progressQueryTask);
                                }
                            }, 100);
                        }
                        return false;
                    }
                    // For an arg1 of 2 the real code sits in arg2, so both code sources share the
                    // checks below.
                    if (code == 2) {
                        code = message.arg2;
                    }
                    // An error shows its text and, after two seconds, returns to the firmware
                    // check screen; the WIFI_SON feature decides which check screen opens.
                    if (code == 1) {
                        RouterUpdateFwActivity.this.showErrorText(message.obj.toString());
                        RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                            public void run() {
                                if (!RouterUpdateFwActivity.this.appContext.supportFeature(MFAppContext.WIFI_SON)) {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                } else {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, WifiSonCheckFwVersionActivity.class);
                                }
                            }
                        }, 2000);
                        return false;
                    } else if (code == -90100 || code == -20571 || code == -20002 || code == -10100 || code == -90101) {
                        nextMessage = new Message();
                        nextMessage.what = 3;
                        nextMessage.arg1 = 0;
                        nextMessage.arg2 = 100;
                        RouterUpdateFwActivity.this.uiHandler.sendMessage(nextMessage);
                        return false;
                    } else {
                        RouterUpdateFwActivity.this.showErrorText(message.obj.toString());
                        RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                            public void run() {
                                if (!RouterUpdateFwActivity.this.appContext.supportFeature(MFAppContext.WIFI_SON)) {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                } else {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, WifiSonCheckFwVersionActivity.class);
                                }
                            }
                        }, 2000);
                        return false;
                    }
                // Result of the upgrade request: arg1 0 starts progress polling from 0 with
                // left-aligned status text; anything else offers a retry with the error text in
                // obj.
                case 4:
                    if (message.arg1 == 0) {
                        // Informs MainApplication that the router has accepted the upgrade, before
                        // any progress is polled.
                        MainApplication.onFirmwareUpgradeStarted();
                        RouterUpdateFwActivity.this.statusText.setGravity(Gravity.LEFT);
                        RouterUpdateFwActivity.this.statusText.setText(R.string.device_update_firmware_doing);
                        RouterUpdateFwActivity.this.downloadProgress = 0;
                        RouterUpdateFwActivity.this.showProgress(RouterUpdateFwActivity.this.downloadProgress);
                        LazyCachedExecutorHolder.getExecutor().execute(RouterUpdateFwActivity.this.progressQueryTask);
                        return false;
                    }
                    RouterUpdateFwActivity.this.showRetryDialog(message.obj.toString());
                    return false;
                // The current device is online in the cloud list: success is shown, and after two
                // seconds the app is redirected.
                case 5:
                    RouterUpdateFwActivity.this.showSuccessResource(R.string.router_reboot_wifi_device_online);
                    RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                        public void run() {
                            AppUtil.redirectToInitAppOnUnbind(RouterUpdateFwActivity.this);
                        }
                    }, 2000);
                    return false;
                // Cloud check failed: with retryCount at 0, the first failure makes it 1 and
                // queries again after three seconds; the tenth failure sends message 9 with reason
                // 10 instead.
                case 6:
                    RouterUpdateFwActivity.this.retryCount++;
                    if (RouterUpdateFwActivity.this.retryCount == 10) {
                        nextMessage = new Message();
                        nextMessage.what = 9;
                        nextMessage.arg1 = 10;
                    } else {
                        RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                            public void run() {
                                // The query goes out only because the cloud answer that led here
                                // set needCloudRefresh again.
                                RouterUpdateFwActivity.this.queryCloudDeviceList();
                            }
                        }, 3000);
                        return false;
                    }
                    RouterUpdateFwActivity.this.uiHandler.sendMessage(nextMessage);
                    return false;
                // Discovery failed: same counting as message 6, but it retries after one second,
                // stops at maxRetry and reports reason 11.
                case 7:
                    RouterUpdateFwActivity.this.retryCount++;
                    if (RouterUpdateFwActivity.this.retryCount == RouterUpdateFwActivity.this.maxRetry) {
                        nextMessage = new Message();
                        nextMessage.what = 9;
                        nextMessage.arg1 = 11;
                    } else {
                        RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                            public void run() {
                                RouterUpdateFwActivity.this.discoverRouters();
                            }
                        }, RouterUpdateFwActivity.ONE_SECOND_MS);
                        return false;
                    }
                    RouterUpdateFwActivity.this.uiHandler.sendMessage(nextMessage);
                    return false;
                // Checks the discovered routers against the router MAC saved in SharedPrefs; with
                // no saved MAC nothing can match, so it counts as a failed discovery.
                case 8:
                    String routerMac = SharedPrefs.getRouterMac(null);
                    Iterator it = RouterUpdateFwActivity.this.discoveredRouters.iterator();
                    boolean found = false;
                    while (it.hasNext()) {
                        RouterDiscoverDatagram routerDiscoverDatagram = (RouterDiscoverDatagram) it.next();
                        if (routerMac != null && CommonUtils.equalsIgnoreCase(routerMac, routerDiscoverDatagram.mac)) {
                            // Every matching entry is saved, so with duplicates the last match in
                            // the list is the one that stays.
                            SharedPrefs.saveRouterDatagram(routerDiscoverDatagram);
                            found = true;
                        }
                    }
                    if (found) {
                        RouterUpdateFwActivity.this.showSuccessResource(R.string.router_reboot_discover_right);
                        RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                            public void run() {
                                AppUtil.redirectToInitAppOnRestore(RouterUpdateFwActivity.this);
                            }
                        }, 2000);
                        return false;
                    }
                    RouterUpdateFwActivity.this.uiHandler.sendEmptyMessage(7);
                    return false;
                // Reason 10 shows the device-offline text, 11 the no-router-found text, and
                // anything else a generic error; after one second it redirects to log in again in
                // cloud mode, or to restore otherwise.
                case 9:
                    int reason = message.arg1;
                    int errorTextRes = reason != 10 ? reason != 11 ? R.string.router_reboot_wifi_back_action_error : R.string.router_reboot_wifi_discover_no_router : R.string.router_reboot_wifi_device_offline;
                    RouterUpdateFwActivity.this.showErrorResource(errorTextRes);
                    RouterUpdateFwActivity.this.uiHandler.postDelayed(new Runnable() {

                        public void run() {
                            if (MainApplication.isCloudMode()) {
                                AppUtil.redirectToInitAppOnRelogin(RouterUpdateFwActivity.this);
                            } else {
                                AppUtil.redirectToInitAppOnRestore(RouterUpdateFwActivity.this);
                            }
                        }
                    }, ONE_SECOND_MS);
                // Message 9 falls through to here, and both return false.
                default:
                    return false;
            }
        }
    });
    // Advances the estimated progress once per second while the router applies the firmware
    Runnable progressTicker = new Runnable() {

        // Runs on an executor thread, so the one-second sleep does not block the UI; the result is
        // sent to uiHandler as message 2.
        public void run() {
            Message message = new Message();
            RouterUpdateFwActivity.this.downloadProgress++;
            // Estimated percentage of the wait time elapsed, with a waitTime of 120: tick 1 gives
            // 0.83, cast to 0; tick 30 gives 25; tick 120 gives 100. A waitTime of 0 gives float
            // infinity, which casts to Integer.MAX_VALUE and ends the wait at once.
            message.arg1 =  (int) ((((float) RouterUpdateFwActivity.this.downloadProgress) * 1.0f / ((float) RouterUpdateFwActivity.this.waitTime)) * 100.0f);
            message.what = 2;
            // The percentage is computed before the sleep and sent after it, so each message
            // reports the tick that has just elapsed.
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                RouterUpdateFwActivity.this.uiHandler.sendMessage(message);
                throw th;
            }
            RouterUpdateFwActivity.this.uiHandler.sendMessage(message);
        }
    };
    Runnable progressQueryTask = new Runnable() {

        public void run() {
            // Issues the progress request from an executor thread; its answer arrives in
            // appEventHandler under progressEventId.
            RouterUpdateFwActivity.this.progressEventId = RouterUpdateFwActivity.this.appContext.devReqCheckUpgradeProgress();
        }
    };

    /**
     * Shows a final result: it hides the spinner and progress bar, centers the text, and shows the
     * tick icon for status 0 or the red point icon for any other value.
     */
    private void showStatus(final String text, final int status) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (RouterUpdateFwActivity.this.loadingView.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.hideLoading();
                }
                if (RouterUpdateFwActivity.this.progressBar.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.progressBar.setVisibility(View.GONE);
                }
                RouterUpdateFwActivity.this.statusText.setGravity(Gravity.CENTER_HORIZONTAL);
                RouterUpdateFwActivity.this.statusText.setText(text);
                if (status == 0) {
                    RouterUpdateFwActivity.this.errorView.setImageResource(R.drawable.icon_right);
                } else {
                    RouterUpdateFwActivity.this.errorView.setImageResource(R.drawable.point_red);
                }
                RouterUpdateFwActivity.this.errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showErrorText(String text) {
        showStatus(text, 1);
    }

    /**
     * The right button reruns onInitFinished, which reads the Wi-Fi state again and repeats the
     * first request; the left button, or any other click, closes the screen.
     */
    private void showRetryDialog(String text) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(text);
        confirmDialog.onContentUpdated(1);
        confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        confirmDialog.getRightButton().setText(R.string.dialog_try_again);
        confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {

            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                if (view.getId() == confirmDialog.getRightButton().getId()) {
                    RouterUpdateFwActivity.this.onInitFinished();
                } else {
                    RouterUpdateFwActivity.this.finish();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Opens the reconnect screen with the saved Wi-Fi details and the router's wait time, so it
     * can rejoin the network after the restart.
     */
    private void openReconnect(int waitSeconds) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 6);
        String ssidName = this.ssid;
        // WifiInfo.getSSID can return the name inside double quotes; when isQuotedString accepts
        // it, the first and last characters are dropped, so "Home" in quotes becomes Home.
        if (CommonUtils.isQuotedString(ssidName)) {
            ssidName = ssidName.substring(1, ssidName.length() - 1);
        }
        intent.putExtra("ssid", ssidName);
        intent.putExtra("passwd", this.wifiPassword);
        intent.putExtra("wifimanager_netid", this.netId);
        intent.putExtra("offline_time", waitSeconds);
        intent.putExtra("bssid", this.bssid);
        // Request code 0 is the only code onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    /**
     * Shows the download bar at the given value and hides the spinner and result icon; the work is
     * posted to the UI thread.
     */
    private void showProgress(final int progress) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (RouterUpdateFwActivity.this.loadingView.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.hideLoading();
                }
                if (RouterUpdateFwActivity.this.errorView.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.errorView.setVisibility(View.GONE);
                }
                RouterUpdateFwActivity.this.progressBar.setProgress(progress);
                if (RouterUpdateFwActivity.this.progressBar.getVisibility() != View.VISIBLE) {
                    RouterUpdateFwActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showErrorResource(int textRes) {
        showErrorText(CommonUtils.getString(textRes));
    }

    private void showSuccessResource(int textRes) {
        showStatus(CommonUtils.getString(textRes), 0);
    }

    /**
     * Shows the spinner with the given text, hides the progress bar and result icon, and restarts
     * the rotation each time it is called.
     */
    private void showLoadingText(final int textRes) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (RouterUpdateFwActivity.this.progressBar.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.progressBar.setVisibility(View.GONE);
                }
                if (RouterUpdateFwActivity.this.errorView.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.errorView.setVisibility(View.GONE);
                }
                RouterUpdateFwActivity.this.loadingView.startAnimation(RouterUpdateFwActivity.this.loadingAnimation);
                RouterUpdateFwActivity.this.statusText.setGravity(Gravity.CENTER_HORIZONTAL);
                RouterUpdateFwActivity.this.statusText.setText(textRes);
                if (RouterUpdateFwActivity.this.loadingView.getVisibility() != View.VISIBLE) {
                    RouterUpdateFwActivity.this.loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends a cloud list request only when the previous one has been answered; otherwise the call
     * does nothing.
     */
    private void queryCloudDeviceList() {
        if (this.needCloudRefresh) {
            this.needCloudRefresh = false;
            this.cloudListEventId = this.appContext.cloudReqAcquireDeviceList();
        }
    }

    @Override
    protected boolean isProtocolRequired() {
        return true;
    }

    @Override
    protected void findView(View view) {
        // Views come from the activity's layout; the rotation animation is loaded from the
        // application context.
        this.statusText = (TextView) findViewById(R.id.tv_cloud_update_fw_title);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_cloud_update_fw_process);
        this.loadingView = (ImageView) findViewById(R.id.iv_cloud_update_fw_view_loading);
        this.errorView = (ImageView) findViewById(R.id.iv_cloud_update_fw_error);
        this.loadingAnimation = AnimationUtils.loadAnimation(MainApplication.getContext(), R.anim.round_loading);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked during the upgrade; a toast tells the user to wait.
        ToastUtils.showToast(R.string.device_update_firmware_wait_doing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: any return from the reconnect screen counts as the end
        // of the restart wait, and arg1 100 jumps straight to the device check.
        if (requestCode != 0) {
            return;
        }
        Message message = new Message();
        message.what = 2;
        message.arg1 = 100;
        this.uiHandler.sendMessage(message);
    }

    @Override
    protected void onInitFinished() {
        showLoadingText(R.string.device_update_firmware_prepareing);
        // Captured once per run; the retry dialog calls this method again, so the Wi-Fi details
        // are captured again too.
        this.wasOnWifi = AppUtil.isRouterMacInRange();
        if (this.wasOnWifi) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            this.bssid = wifiManager.getConnectionInfo().getBSSID();
            this.ssid = connectionInfo.getSSID();
            this.netId = connectionInfo.getNetworkId();
        }
        // On the router's Wi-Fi the settings are read first, and the upgrade is requested after
        // they are saved; otherwise the upgrade is requested at once.
        if (this.wasOnWifi) {
            queryWlanStatus();
        } else {
            requestFirmwareUpgrade();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onPreLoad, so no events reach this screen after it is
        // destroyed.
        this.appContext.unregisterEventListener(this.appEventHandler);
        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_update_fw);
    }

    @Override
    protected void onPreLoad() {
        // Registered before any request is sent, so no answer can arrive unhandled.
        this.appContext.registerEventListener(this.appEventHandler);
        this.supportsDualBand = this.appContext.supportFeature(MFAppContext.WLAN_DOUBLE);
        this.supportsTriBand = this.appContext.supportFeature(MFAppContext.WLAN_TRIPLE);
        this.supportsBandSteering = this.appContext.supportFeature(MFAppContext.WLAN_BS);
        // Band steering without dual-band or tri-band support only shows a toast; the flow goes
        // on.
        if (this.supportsBandSteering) {
            if (!this.supportsTriBand && !this.supportsDualBand) {
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
            }
        }
        // Allows the first cloud list request to be sent.
        this.needCloudRefresh = true;
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.device_update_firmware_online);
        // The left title button is hidden; the exit button redirects to the cloud login in cloud
        // mode, or to restore otherwise.
        getLeftButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(getString(R.string.common_exit));
        getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (MainApplication.isCloudMode()) {
                    AppUtil.redirectToInitAppOnCloudLogin(RouterUpdateFwActivity.this);
                } else {
                    AppUtil.redirectToInitAppOnRestore(RouterUpdateFwActivity.this);
                }
            }
        });
    }
}
