/*
 * Runs the router status page: WAN state and speeds, relay or main-router details, the Wi-Fi band
 * list and a switch for all Wi-Fi. On each resume it checks the router's module spec, requesting
 * it if absent, and then sends the HNAT, Wi-Fi enable and WLAN status requests. A Timer runs
 * StatusPollTask every 6 seconds; each tick starts a chain of WAN-related requests, and a
 * one-permit semaphore keeps only one chain in flight. Replies reach appEventHandler, which
 * matches them to the request ids stored when they were sent, then updates fields and views or
 * routes errors to showErrorCode. mPaused, guarded by a read-write lock, and mExit hold back
 * handler messages and error dialogs while the page is in the background.
 */
package com.jaltatia.mf.ui.statussection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.bean.RouterStatus;
import com.jaltatia.mf.bean.RouterWdsInfo;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.entity.ModuleSpecEntity;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.service.RouterMsgService;
import com.jaltatia.mf.ui.adapter.RouterStatusAdapter;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.advancesetting.RouterCheckFwVersionActivity;
import com.jaltatia.mf.ui.advancesetting.RouterHostSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterNetSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterWdsSettingsMainActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.base.TabActivityGroup;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.DfsCountdownDialog;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.wifison.WifiSonCheckFwVersionActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Acts as the click listener only for the two "go to settings" texts, and both of them open the
 * WAN settings page through openWanSettings.
 */
public class MFRouterStatusActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Last WLAN status reply. loadWifiInfoFromHost copies its per-band SSIDs and enable flags into
     * static MainApplication fields.
     */
    private WirelessBean mWirelessInfo;
    /**
     * Each request-id field holds the id that appContext returned when that request was sent.
     * appEventHandler compares appEvent.id with these fields to tell which reply arrived. Sending
     * a new request of the same kind overwrites the id, so a late reply to the earlier request
     * matches no branch and is ignored.
     */
    private int mWlanStatusRequestId;
    private int mWifiEnableRequestId;
    private int mWanRequestId;
    /**
     * WDS info taken from the WAN or wired-relay reply. updateWanStatusView reads the open WDS
     * band and the main-router SSIDs from it.
     */
    private RouterWdsInfo mWdsInfo;

    /**
     * Network settings from the latest WAN, wired-relay or double-WAN detail reply. They supply
     * phy, link and error status and the up and down speeds for WAN1, plus WAN2 when double WAN is
     * in use.
     */
    private RouterProtocolBean mNetSettingInfo;
    private int mSysModeRequestId;
    private int mDoubleWanRequestId;
    private int mWanDetailRequestId;
    private int mWifiSetRequestId;

    private List<RouterStatus> mRouterStatusList;
    private TextView mUploadSpeedValue;
    private TextView mUploadSpeedUnits;
    private TextView mDownloadSpeedValue;
    private TextView mDownloadSpeedUnits;
    private TextView mGotoSettingsText;
    private LinearLayout mErrorWanLayout;
    private TextView mErrorWanText;
    private ImageView mErrorWanImage;
    /**
     * Stays -1 until applyModuleSpecSupport derives a value from 0 to 4 out of the band flags. It
     * is passed to AppUtil.getMatchedBandIndex when the user turns Wi-Fi off in cloud mode.
     */
    private int mWanMode = -1;
    private boolean mSupport5G = false;
    private boolean mSupport5G15G4 = false;

    private LinearLayout mSpeedLayout;
    private ImageButton mBackButton;
    private TextView mTitleText;
    private ImageView mLogIndicator;
    private TextView mMainRouterText;
    /**
     * True from pausePolling until onResume clears it. It is written under the write lock and read
     * under the read lock before an error dialog is shown, so a dialog is not shown on a page that
     * is pausing.
     */
    private boolean mPaused;
    private ReentrantReadWriteLock mStateLock;
    private RouterStatusAdapter mAdapter;
    private ListView mStatusListView;
    /**
     * Created with one permit in onPreLoad. StatusPollTask takes the permit; the reply that ends a
     * chain, or onPause, hands it back.
     */
    private Semaphore mSemaphore;
    /**
     * Set by onBackPressed and cleared in onResume. While it is set, mHandler drops every message.
     */
    private boolean mExit = false;

    ArrayList<AppPushMsgBroadcastEntity> bootupMessage = null;
    /**
     * Non-cancelable progress dialog shown while the module spec is being fetched. The WLAN info
     * load, showErrorCode, the not-supported dialog and onPause dismiss it.
     */
    private ProgressDialog mWaitDoorModuleSpec = null;
    /**
     * One shared dialog created once in initErrorDialog. showErrorCode and showCloudRelogin
     * rewrite its content, button mode and listeners on each use, so the most recent caller
     * decides what the buttons do.
     */
    private BasicDialog mErrorDialog = null;
    /**
     * Reset in onPreLoad and set on the first showBootupMessages call, so stored push messages are
     * shown at most once per load.
     */
    private boolean mBootupMessageShown = false;

    /**
     * True after onPreLoad and after showWanError, false after showWanOk. While it is true, the
     * single-WAN speed values show the placeholder text instead of numbers.
     */
    private boolean mWanErrorShown;
    /**
     * The switch listener sets this to the requested state before the device confirms it. The set
     * reply restores the opposite value only when the result is -10.
     */
    private boolean mWifiEnabled = false;
    private SlipButton mWifiSwitchButton;
    private ImageView mWifiSwitchImage;

    private LinearLayout mMainBackgroundLayout;
    private int mWanPhyStatus;
    private int mWanLinkStatus;
    private int mWanErrorCode;
    /**
     * 0 before the first WAN update. updateWanStatusView sets it to 1 for a wired or WDS relay
     * layout and to 2 for a normal WAN; updateDoubleWanStatus also sets 2. openWanSettings and
     * updateWanViewVisibility read it.
     */
    private int mWanLayoutState;
    private int mWanUpSpeed;
    private int mWanDownSpeed;
    /**
     * Polling timer, or null when the page is not polling. onResume and the error dialog's retry
     * button create one only when the field is null; pausePolling and showErrorCode cancel it and
     * null it.
     */
    private Timer mClock;
    /**
     * Created when the activity is constructed, so it runs on the main thread. Message 5 follows a
     * supported module spec, 7 shows the not-supported dialog, 8 the cloud re-login dialog, 6 only
     * logs and 11 shows the bind dialog. The 12 sent after a bind check falls through to the
     * default case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message dropped here is not queued again. After a pause, onResume calls
            // checkModuleAndRefresh, which repeats the module-spec and refresh steps.
            if (mExit || mPaused) {
                return;
            }
            switch (msg.what) {
                case 5: {
                    applyModuleSpecSupport();
                    showElinkSwitch();
                    // Posts the refresh instead of calling it, so requestDeviceStatus runs as a
                    // separate main-thread task after this message has been handled.
                    mHandler.post(mRefreshRunnable);
                    break;
                }

                case 8: {
                    showCloudRelogin();
                    break;
                }

                case 7: {
                    showNotSupportDialog();
                    break;
                }

                case 6: {
                    Logger.logDebug(MFRouterStatusActivity.class.getName(), "goto application tab");
                    break;
                }
                case 11: {
                    AppUtil.showBindHopDialog(MFRouterStatusActivity.this);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * When true, the single-WAN speed layout is made INVISIBLE, keeping its space, instead of
     * VISIBLE.
     */
    private boolean mHnatEnabled;
    private boolean mDoubleWanEnabled;
    private RelativeLayout mElinkSwitchLayout;
    private View mDoubleWanSpeedLayout;
    /**
     * Last system mode reported by the sys-mode reply. It decides which branch updateWanStatusView
     * and updateWanViewVisibility take.
     */
    private int mSysMode;

    private TextView mWan1Text;
    private TextView mWan1UploadValue;
    private TextView mWan1UploadUnits;
    private TextView mWan1DownloadValue;
    private TextView mWan1DownloadUnits;

    private TextView mWan2Text;
    private TextView mWan2UploadValue;
    private TextView mWan2UploadUnits;
    private TextView mWan2DownloadValue;
    private TextView mWan2DownloadUnits;
    private TextView mDoubleWanGotoSettings;
    private int mHnatRequestId;
    /**
     * Set when host settings or About returns RESULT_OK for request code 1. onResume then delays
     * the first poll by 10 seconds and clears the flag.
     */
    private boolean mReturnFromSettings;
    private int mBindStatusRequestId;
    private int mModuleSpecRequestId;

    /**
     * Registered in onResume and unregistered in onPause, so replies that arrive while the page is
     * paused are not delivered here. Branches are tested in order against the stored ids, and an
     * event matching none of them is ignored.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            if (appEvent.id == mModuleSpecRequestId) {

                if (appEvent.param0 == 0) {

                    // Stores the spec globally before its version is checked, so hasModuleSpec
                    // finds it on the next resume whether or not the version is supported.
                    MainApplication.setRouterModuleSpec(appContext.appGetModuleSpec());
                    if (!MainApplication.isModuleSpecVersionSupported(MainApplication.moduleSpec.mModuleSpecVersion)) {
                        mHandler.sendEmptyMessage(7);
                    } else {
                        Message message = Message.obtain();
                        message.what = 5;
                        ModuleSpecEntity entity = new ModuleSpecEntity();
                        entity.app_version = MainApplication.moduleSpec.mModuleSpecVersion;
                        message.obj = entity;
                        // The router message service is started only outside cloud mode.
                        // checkModuleAndRefresh does the same on the path where the spec is
                        // already known.
                        if(!MainApplication.isCloudMode()){
                            startRouterMsgService();
                        }
                        mHandler.sendMessage(message);
                    }
                } else if (appEvent.param0 == -10) {
                    showErrorCode((int) appEvent.lparam);
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == mWlanStatusRequestId) {
                // Retrieve wifi SSID and status
                if (appEvent.param0 == 0) {
                    mWirelessInfo = appContext.appGetRouterAllWlanInfo();
                    // The WLAN reply feeds the band list, then dismisses the spec wait dialog and,
                    // the first time, shows the stored push messages.
                    loadWifiInfoFromHost();
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == mHnatRequestId) {
                if (appEvent.param0 == 0) {
                    int hnatStatus = appContext.appGetIHnatEnable();
                    // Only the value 1 counts as enabled. A failed request also leaves HNAT
                    // treated as disabled, so the speed layout can still be shown.
                    mHnatEnabled = hnatStatus == 1;
                } else {
                    mHnatEnabled = false;
                    handleAppEvent(appEvent);
                }
                // Runs after both success and failure, because mHnatEnabled decides whether the
                // single-WAN speed layout is visible or invisible.
                updateWanViewVisibility();
            } else if (appEvent.id == mBindStatusRequestId) {
                // loadingDialog is created in onLoadData and is dismissed before the result is
                // checked, so a failed bind check still closes it.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (appEvent.param0 == 0) {
                    final String mac = AppUtil.formatMacAddress(appContext.appGetLanMac());
                    // The formatted LAN MAC is stored so showBootupMessages can look up push
                    // messages for this router outside cloud mode.
                    SharedPrefs.setRouterMac(mac);
                    final int bindStatus = appContext.appGetBindStatus();
                    int connectStatus = appContext.appGetIConnectStatus();
                    // Only bind status 0 together with connect status 1 leads to the bind prompt,
                    // message 11. Every other pair sends 12, which the handler ignores.
                    if( bindStatus == 0 && connectStatus == 1){
                        mHandler.sendEmptyMessage(11);
                    } else {
                        mHandler.sendEmptyMessage(12);
                    }
                } else {
                    // Error when getting bind status
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == mWanRequestId) {
                // The WAN reply ends its chain whether the tick sent it directly or it followed a
                // sys-mode or single-WAN double-WAN reply. The permit is released before the
                // result is looked at, so a failure still frees the next tick. Results other than
                // 0 and -10 change nothing more.
                mSemaphore.release();
                if (appEvent.param0 == 0) {
                    mWdsInfo = appContext.appGetRouterWdsInfo();
                    mNetSettingInfo = appContext.appGetNetSetting();
                    updateWanStatusView();
                } else if (appEvent.param0 == -10) {
                    showErrorCode((int) appEvent.lparam);
                }
            } else if (appEvent.id == mWifiEnableRequestId) {
                if (appEvent.param0 == 0) {
                    // Any positive total-enable value counts as on, and the switch is redrawn to
                    // match. A failure other than -10 leaves the switch as it was.
                    mWifiEnabled = CommonUtils.isPositive(appContext.appGetTotalWifiEnable());
                    updateWifiSwitch(mWifiEnabled);
                } else if (appEvent.param0 == -10) {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == mWifiSetRequestId) {

                // Reply to the user's own switch change. On success the switch is redrawn in the
                // state already chosen; on -10 the choice is rolled back and the error handled.
                // Other failure values leave the switch where the user put it.
                loadingDialog.dismiss();
                if (appEvent.param0 == 0) {

                    updateWifiSwitch(mWifiEnabled);

                } else if (appEvent.param0 == -10) {
                    mWifiEnabled = !mWifiEnabled;
                    updateWifiSwitch(mWifiEnabled);
                    handleAppEvent(appEvent);
                }
                // The DFS wait dialog is checked after every set reply, successful or not, and
                // appears only when the feature is supported and the device reports a wait above
                // zero.
                int waittime = appContext.appGetDfsWaitTime();
                if (appContext.supportFeature(MFAppContext.SMART_DFS_WAIT) && waittime > 0) {
                    showDfsWaitDialog(waittime);
                }

            } else if (appEvent.id == mSysModeRequestId) {

                // Middle link of the chain. Mode 0 goes on to the double-WAN query, mode 2 to the
                // WAN/WDS request, and mode 1 to the wired-relay query. Any other mode sends
                // nothing and releases the permit.
                if (appEvent.param0 == 0) {
                    mSysMode = appContext.appGetSysMode();
                    if (mSysMode == MFAppConstants.SYS_MODE_ROUTER) {
                        mDoubleWanRequestId = appContext.devReqGetDoubleWANStatus();
                    } else if (mSysMode == MFAppConstants.SYS_MODE_WDS_RELAY) {
                        mWanRequestId = appContext.devReqAcquireWanAndWDSAndCfgInfo(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, mSupportsWlanBand), false);
                    } else if (mSysMode == MFAppConstants.SYS_MODE_WIRED_RELAY) {
                        mWiredRelayRequestId = appContext.devReqGetWiredRelayStatus();
                    } else {
                        mSemaphore.release();
                    }
                } else {
                    // An error here sends nothing further, so the permit taken for this chain
                    // is released.
                    mSemaphore.release();
                    showErrorCode((int) appEvent.lparam);
                }
            } else if (appEvent.id == mWiredRelayRequestId) {
                // The wired-relay reply ends its chain and releases the permit. Unlike the WAN
                // reply, any failure here goes to showErrorCode.
                mSemaphore.release();
                if (appEvent.param0 == 0) {
                    mWdsInfo = appContext.appGetRouterWdsInfo();
                    mNetSettingInfo = appContext.appGetNetSetting();
                    updateWanStatusView();
                } else {
                    showErrorCode((int) appEvent.lparam);
                }
            } else if (appEvent.id == mDoubleWanRequestId) {
                if (appEvent.param0 == 0) {
                    // Only the value 1 means double WAN is enabled. View visibility is switched
                    // before the next request, so the dual or single layout appears while the
                    // detail or WAN reply is pending. The permit is held until that next reply.
                    mDoubleWanEnabled = appContext.appGetDoubleWANStatus() == 1;
                    updateWanViewVisibility();
                    if (mDoubleWanEnabled)
                        mWanDetailRequestId = appContext.devGetDoubleWANStatusDetail();
                    else {
                        mWanRequestId = appContext.devReqAcquireWanAndWDSAndCfgInfo(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, mSupportsWlanBand), false);
                    }
                } else {
                    // A failed double-WAN query ends the chain and releases the permit.
                    mSemaphore.release();
                    showErrorCode((int) appEvent.lparam);
                }
            } else if (appEvent.id == mWanDetailRequestId) {

                // The detail reply ends a double-WAN chain, and the permit is released before the
                // result is checked.
                mSemaphore.release();
                if (appEvent.param0 == 0) {

                    mNetSettingInfo = appContext.appGetNetSetting();
                    updateDoubleWanStatus();

                } else if (appEvent.param0 == -10) {
                    showErrorCode((int) appEvent.lparam);
                }
            }
        }
    };
    /**
     * Registered in onResume with the push service permission and unregistered in onPause. Only
     * category 0 messages change the log icon, and they choose between the indicator and plain
     * images from MainApplication.sHasNewLog.
     */
    private BroadcastReceiver logIndicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the push entity from the "msg_service_extra" extra and uses it straight away,
            // so the broadcast must carry that extra.
            AppPushMsgBroadcastEntity msg = intent.getParcelableExtra("msg_service_extra");
            if (msg.category == 0) {
                if (MainApplication.sHasNewLog == true) {
                    mLogIndicator.setImageResource(R.drawable.status_all_log_img_indicator);
                    Log.v(MFRouterStatusActivity.class.getName(), "update log indicator true");
                } else {
                    mLogIndicator.setImageResource(R.drawable.status_all_log_img);
                    Log.v(MFRouterStatusActivity.class.getName(), "update log indicator false");
                }
            }
        }
    };
    /**
     * Posted by message 5 so that device status is requested once a freshly fetched module spec
     * has been applied.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestDeviceStatus();

        }
    };
    private ConfirmDialog mNotSupportDialog;
    private int mWiredRelayRequestId;
    /**
     * Set by applyModuleSpecSupport. They decide which 5G bands loadWifiInfoFromHost copies and
     * which rows buildWifiStatusList shows.
     */
    private boolean mSupport5GDual;
    private boolean mSupport5GSingle;
    /**
     * Mirrors the WLAN_BS feature. It selects the band-steering SSID and row, and the last
     * argument of the WLAN status request.
     */
    private boolean mSupportsWlanBand;

    /**
     * Clears the per-router static state in MainApplication, including the module spec, so the
     * next router session starts by requesting the spec again in checkModuleAndRefresh.
     * logoutAndLaunchInit calls it before leaving the page.
     */
    public void resetGlobalRouterState() {

        MainApplication.setRouterModuleSpec(null);
        MainApplication.sWifi2gSsid = null;
        MainApplication.sWifi2gEnable = false;
        MainApplication.sWifi5gSsid = null;
        MainApplication.sWifi5gEnable = false;
        MainApplication.sWifi5g1Ssid = null;
        MainApplication.sWifi5g1Enable = false;
        MainApplication.sWifi5g4Ssid = null;
        MainApplication.sWifi5g4Enable = false;
        MainApplication.sBandSteeringSsid = null;
        MainApplication.sBandSteeringEnable = false;
        MainApplication.sBandSteeringWifiEnable = false;
        MainApplication.sHasNewLog = false;
    }

    /**
     * Copies fields only for bands the module spec reports. Bands outside the spec keep their
     * earlier static values, which resetGlobalRouterState sets to null and false.
     */
    protected void loadWifiInfoFromHost() {
        // SSID and status for 2G
        MainApplication.sWifi2gSsid = mWirelessInfo.wlan_host_2g.ssid;
        MainApplication.sWifi2gEnable = CommonUtils.isPositive(mWirelessInfo.wlan_host_2g.enable);

        // SSID and status for 5G
        if (mSupport5GSingle) {
            MainApplication.sWifi5gSsid = mWirelessInfo.wlan_host_5g.ssid;
            MainApplication.sWifi5gEnable = CommonUtils.isPositive(mWirelessInfo.wlan_host_5g.enable);
        }

        // SSID and status for 5G1
        if (mSupport5GDual) {
            MainApplication.sWifi5g1Ssid = mWirelessInfo.wlan_host_5g_1.ssid;
            MainApplication.sWifi5g1Enable = CommonUtils.isPositive(mWirelessInfo.wlan_host_5g_1.enable);
            // SSID and status for 5G2
            MainApplication.sWifi5g4Ssid = mWirelessInfo.wlan_host_5g_4.ssid;
            MainApplication.sWifi5g4Enable = CommonUtils.isPositive(mWirelessInfo.wlan_host_5g_4.enable);
        }
        // Status for band steering
        if (mSupportsWlanBand) {
            MainApplication.sBandSteeringSsid = mWirelessInfo.wlan_bs.ssid;
            MainApplication.sBandSteeringEnable = CommonUtils.isPositive(mWirelessInfo.wlan_bs.bs_enable);
            MainApplication.sBandSteeringWifiEnable = CommonUtils.isPositive(mWirelessInfo.wlan_bs.wifi_enable);
        }

        // Build WIFI Status List.
        buildWifiStatusList();
        // The WLAN reply is the point where the spec wait dialog, shown by requestModuleSpec, is
        // dismissed on the normal path.
        if (mWaitDoorModuleSpec != null && mWaitDoorModuleSpec.isShowing()) {
            mWaitDoorModuleSpec.dismiss();
        }
        showBootupMessages();
    }

    private void openRouterLog() {
        Intent intent = new Intent(this, RouterLogActivity.class);
        startActivity(intent);
    }

    /**
     * The net settings page opens for a normal WAN layout, state 2, or when either relay feature
     * is supported. Otherwise the WDS settings page opens, but only outside cloud mode; in cloud
     * mode a toast is shown and nothing opens.
     */
    private void openWanSettings() {
        Class clazz = null;
        if (mWanLayoutState == 2 || appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY) || appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)) {
            clazz = RouterNetSettingsActivity.class;
        } else {
            if (MainApplication.isCloudMode()) {
                ToastUtils.showToast(R.string.wan_settings_wds_only_support_local);
                return;
            }
            clazz = RouterWdsSettingsMainActivity.class;
        }
        AppUtil.startActivity(this, clazz);
    }

    /**
     * Called from every onResume. Without a spec it only sends the spec request, and the reply
     * then reaches the same steps through message 5. With a spec whose version is unsupported it
     * shows the dialog and stops; otherwise it runs those steps directly.
     */
    public void checkModuleAndRefresh() {

        boolean hasModuleSpec = hasModuleSpec();
        if(!hasModuleSpec) {
            requestModuleSpec();
        } else {
            String moduleVersion = MainApplication.moduleSpec.mModuleSpecVersion;
            Logger.logDebug(moduleVersion);
            if (!MainApplication.isModuleSpecVersionSupported(moduleVersion)) {
                showNotSupportDialog();
                return;
            } else {
                if(!MainApplication.isCloudMode()){
                    startRouterMsgService();
                }
                applyModuleSpecSupport();
                requestDeviceStatus();
                showElinkSwitch();
            }
        }
    }

    /**
     * The progress dialog is created once and made non-cancelable. Any showing error dialog is
     * dismissed first so the two are not on screen together, and show is skipped if the progress
     * dialog is already visible. The retry buttons of both error paths call this method.
     */
    private void requestModuleSpec() {
        if (mWaitDoorModuleSpec == null) {
            mWaitDoorModuleSpec = ProgressDialog.create(this);
            mWaitDoorModuleSpec.setCancelable(false);
        }
        if( null != mErrorDialog && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        if(!mWaitDoorModuleSpec.isShowing()) {
            mWaitDoorModuleSpec.show();
        }

        mModuleSpecRequestId = appContext.devReqGetModuleSpec();
    }

    private void openHostSettings() {
        Intent intent = new Intent(this, RouterHostSettingsActivity.class);
        // Request code 1 lets onActivityResult mark a return from settings, which delays the next
        // first poll in onResume.
        startActivityForResult(intent, 1);
    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Picks one of three displays: the wired-relay state, the WDS state when the mode is WDS relay
     * or any band has WDS open (band above -1), or the plain WAN state. It then updates the
     * settings link text and shows either speeds or main-router text. Example: phy 1, link 1,
     * error 8 skips the disconnecting, success and connecting tests and shows the PPPoE error.
     */
    public void updateWanStatusView() {
        mWanPhyStatus = mNetSettingInfo.mNetSettingWanStatus.phy_status;
        mWanLinkStatus = mNetSettingInfo.mNetSettingWanStatus.link_status;
        mWanErrorCode = mNetSettingInfo.mNetSettingWanStatus.error_code;
        int newState = 2;
        boolean useNetSettingPage = appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY);
        int band = mWdsInfo.getOpenWdsBand();
        if (mSysMode == MFAppConstants.SYS_MODE_WIRED_RELAY) {

            // Wired relay state 3 shows success and 0 shows idle. Any other value shows the
            // in-progress text with the loading animation.
            int state = appContext.appGetWiredRelayStatus().state;
            if (state == 3) {
                showWanOk(R.string.wan_settings_wired_relay_success);
            } else if (state == 0) {
                showWanError(R.drawable.connecterror, R.drawable.status_wan_disconnect, R.string.wan_settings_wired_relay_idle, false);
            } else {
                showWanError(R.drawable.loading_white, R.drawable.status_wan_disconnect, R.string.wan_settings_wired_relay_doing, true);
            }
            newState = 1;

        } else if (mSysMode == MFAppConstants.SYS_MODE_WDS_RELAY || band > -1) {
            ArrayList<Integer> openWdsStatusList = new ArrayList<>();
            // WDS config status of the four bands.
            openWdsStatusList.add(appContext.appGetWdsCfgStatus(0));
            openWdsStatusList.add(appContext.appGetWdsCfgStatus(1));
            openWdsStatusList.add(appContext.appGetWdsCfgStatus(2));
            openWdsStatusList.add(appContext.appGetWdsCfgStatus(3));

            if (openWdsStatusList.contains(4)) {
                // useNetSettingPage picks relay wording when the WDS relay feature is supported,
                // and WDS configuration wording otherwise.
                showWanOk(useNetSettingPage ? R.string.wan_settings_wds_relay_success : R.string.wan_settings_wds_config_success);
            } else if (openWdsStatusList.contains(1)) {
                showWanError(R.drawable.loading_white, R.drawable.status_wan_disconnect, useNetSettingPage ? R.string.wan_settings_wds_relay_doing : R.string.wan_settings_wds_config_connecting, true);

            } else {
                if (openWdsStatusList.contains(3)) {
                    if (useNetSettingPage) {
                        showWanError(R.drawable.connecterror, R.drawable.status_wan_disconnect, R.string.wan_settings_wds_relay_not_finish, false);
                    } else {
                        showWanError(R.drawable.connecterror, R.drawable.status_wan_disconnect, R.string.wan_settings_wds_config_unfinished, false);
                    }
                } else {
                    showWanError(R.drawable.connecterror, R.drawable.status_wan_disconnect, useNetSettingPage ? R.string.wan_settings_wds_relay_fail : R.string.wan_settings_wds_config_idle, false);
                }

            }
            newState = 1;

        } else {
            // Retrieve wan connection state.
            if (mWanPhyStatus == 0) {
                showWanError(R.drawable.connecterror, R.drawable.status_wan_disconnect, appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) ? R.string.status_wan_no_line_connect_for_wan : R.string.status_wan_no_line_connect, false);
            } else if (mWanLinkStatus == 3) {
                showWanError(R.drawable.connecterror, R.drawable.status_wan_disconnect, R.string.status_wan_disconnecting, false);
            } else if (mWanLinkStatus == 1 && mWanErrorCode == 0) {
                // Wan state normal.
                showWanOk(R.string.wan_settings_success);
            } else if (mWanLinkStatus == 2) {
                showWanError(R.drawable.loading_white, R.drawable.status_connect_error, R.string.status_wan_connecting, true);
            } else if (mWanErrorCode == 8) {
                showWanError(R.drawable.connecterror, R.drawable.status_account_or_password, R.string.status_wan_pppoe_error, false);
            } else {
                // Wan state abnormal.
                showWanError(R.drawable.connecterror, R.drawable.status_connect_error, R.string.status_wan_exception, false);
            }
        }
        // The link text changes only when the layout state changes. A relay layout without the WDS
        // relay feature gets the WDS setting label; every other case gets the WAN settings label.
        if (mWanLayoutState != newState) {
            if (newState == 1 && !useNetSettingPage) {
                mGotoSettingsText.setText(R.string.advanced_settings_wds_setting);
            } else {
                mGotoSettingsText.setText(R.string.setting_wan_title);
            }
            mWanLayoutState = newState;
        }
        // Not a relay layout, so speeds are shown. mWanErrorShown already reflects this update,
        // because showWanOk or showWanError ran above. Speeds go through CommonUtils.formatSpeed,
        // which returns the number under "speed" and the unit under "unit".
        if (mWanLayoutState != 1) {
            updateWanViewVisibility();
            mMainRouterText.setVisibility(View.GONE);
            mWanUpSpeed = mNetSettingInfo.mNetSettingWanStatus.mUpSpeed;
            mWanDownSpeed = mNetSettingInfo.mNetSettingWanStatus.mDownSpeed;
            if (mWanErrorShown) {
                mUploadSpeedValue.setText(R.string.status_no_speed_value);
                mDownloadSpeedValue.setText(R.string.status_no_speed_value);
            } else {
                Bundle up = CommonUtils.formatSpeed(Double.valueOf(mWanUpSpeed), 1);
                mUploadSpeedValue.setText(up.getString("speed"));
                mUploadSpeedUnits.setText(up.getString("unit"));
                Bundle down = CommonUtils.formatSpeed(Double.valueOf(mWanDownSpeed), 1);
                mDownloadSpeedValue.setText(down.getString("speed"));
                mDownloadSpeedUnits.setText(down.getString("unit"));
            }

        } else {
            // In a relay layout the speed row is hidden. The main-router line keeps its space but
            // stays blank for wired relay, and is visible otherwise.
            mSpeedLayout.setVisibility(View.GONE);
            mMainRouterText.setVisibility(mSysMode == MFAppConstants.SYS_MODE_WIRED_RELAY ? View.INVISIBLE : View.VISIBLE);
            updateWanViewVisibility();
            if (useNetSettingPage && mSysMode != MFAppConstants.SYS_MODE_WIRED_RELAY) {
                // Collects non-empty SSIDs in the order 2G, 5G, 5G1, 5G4, skipping duplicates, and
                // writes "label(count)：a、b". Example: 2G "Home", 5G "Home", 5G1 empty, 5G4 "Home5"
                // gives a count of 2 and "Home、Home5".
                ArrayList<String> ssidList = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(mWdsInfo.wds2GInfo.mSsid))
                    ssidList.add(mWdsInfo.wds2GInfo.mSsid);
                if (!TextUtils.isEmpty(mWdsInfo.wds5GInfo.mSsid))
                    if (!ssidList.contains(mWdsInfo.wds5GInfo.mSsid))
                        ssidList.add(mWdsInfo.wds5GInfo.mSsid);
                if (!TextUtils.isEmpty(mWdsInfo.wds5G1Info.mSsid))
                    if (!ssidList.contains(mWdsInfo.wds5G1Info.mSsid))
                        ssidList.add(mWdsInfo.wds5G1Info.mSsid);
                if (!TextUtils.isEmpty(mWdsInfo.wds5G4Info.mSsid))
                    if (!ssidList.contains(mWdsInfo.wds5G4Info.mSsid))
                        ssidList.add(mWdsInfo.wds5G4Info.mSsid);
                sb.append(this.getString(R.string.common_main_router)).append("(").append(ssidList.size()).append(")").append("：");
                for (int i = 0; i < ssidList.size(); i++) {
                    sb.append(ssidList.get(i));
                    if (i < ssidList.size() - 1)
                        sb.append("、");
                }
                mMainRouterText.setText(sb);
            } else if (mSysMode == MFAppConstants.SYS_MODE_ROUTER) {
                // Router mode without the WDS relay feature shows one SSID from getValidRouterWds.
                // Other combinations leave the main-router text unchanged.
                mMainRouterText.setText(this.getString(R.string.common_main_router) + "：" + mWdsInfo.getValidRouterWds().mSsid);
            }
        }
    }

    /**
     * The three requests go out together and are not guarded by the semaphore; appEventHandler
     * handles each reply on its own. Wi-Fi enable and HNAT are asked only when their features are
     * supported.
     */
    private void requestDeviceStatus() {
        if (appContext.supportFeature(MFAppContext.HNAT))
            requestHnatStatus();
        if (appContext.supportFeature(MFAppContext.WIFI_SWITCH))
            mWifiEnableRequestId = appContext.devReqGetWifiEnable();
        mWlanStatusRequestId = appContext.devReqGetWLANStatus(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, mSupportsWlanBand), mSupportsWlanBand ? 1 : 0);

    }

    private void requestHnatStatus() {
        mHnatRequestId = appContext.devReqGetHnatEnable();
    }

    /**
     * Only ever makes the switch visible. Nothing here hides it again when the feature is absent.
     */
    private void showElinkSwitch() {
        if (appContext.supportFeature(MFAppContext.WIFI_SWITCH)) {
            mElinkSwitchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is built once and kept. The left button opens login type 8 in cloud mode, or
     * clears the router token and opens login type 10 otherwise; the right button opens About. Any
     * showing spec wait dialog is dismissed first.
     */
    private void showNotSupportDialog() {
        if (mNotSupportDialog == null) {

            mNotSupportDialog = new ConfirmDialog(this);
            mNotSupportDialog.setContent(R.string.app_not_support_dialog_content);
            mNotSupportDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
            mNotSupportDialog.getLeftButton().setText(R.string.app_not_support_dialog_left_button);
            mNotSupportDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNotSupportDialog.dismiss();
                    if(MainApplication.isCloudMode()){

                        MFRouterStatusActivity.this.openLocalLogin();
                    }else{
                        SharedPrefs.clearRouterAccessToken();
                        MFRouterStatusActivity.this.openRemoteLogin();
                    }
                }
            });
            mNotSupportDialog.getRightButton().setText(R.string.app_not_support_dialog_right_button);
            mNotSupportDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MFRouterStatusActivity.this.openAbout();
                    mNotSupportDialog.dismiss();
                }
            });
        }
        if (null != mWaitDoorModuleSpec && mWaitDoorModuleSpec.isShowing()) {
            mWaitDoorModuleSpec.dismiss();
        }
        mNotSupportDialog.show();
    }
    /**
     * Reuses the shared error dialog and replaces its left and right listeners. Left goes back to
     * login through restartToLogin and right retries the module spec request. The dialog is shown
     * only if the page is not paused.
     */
    private void showCloudRelogin() {
        mErrorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // runOnUiThread runs the action at once when called on the main thread, so the
                // wait dialog is dismissed before the error dialog.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mWaitDoorModuleSpec != null)
                            mWaitDoorModuleSpec.dismiss();
                    }
                });
                mErrorDialog.dismiss();
                /* Back to login page */
                MFRouterStatusActivity.this.restartToLogin();
            }
        });

        mErrorDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mErrorDialog.dismiss();
                requestModuleSpec();
            }
        });
        mErrorDialog.setContent(R.string.dialog_activity_title);
        mErrorDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
        // The read lock is held across the paused check and show, so pausePolling cannot set
        // mPaused between the two.
        this.mStateLock.readLock().lock();
        if(!this.mPaused){
            if(null != mErrorDialog)
                mErrorDialog.show();
        }
        this.mStateLock.readLock().unlock();

    }
    /**
     * Builds a new one-button dialog each time it is called. The list item click shows it when the
     * CUSTOM_ELINK feature is on and Wi-Fi is off.
     */
    private void showElinkWifiOffHint() {
        final ConfirmDialog dialog = new ConfirmDialog(this.context);

        dialog.setContent(R.string.status_elink_wifi_switch_off_hint);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);

        dialog.getMiddleButton().setText(R.string.common_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void initStatusList() {
        mStatusListView = (ListView) findViewById(R.id.lv_router_status);
        mRouterStatusList = new ArrayList<RouterStatus>();
        // The adapter gets the same list instance that buildWifiStatusList later clears, refills
        // and passes back through setItems.
        mAdapter = new RouterStatusAdapter(this, mRouterStatusList);
        mStatusListView.setAdapter(mAdapter);
    }

    /**
     * Built only once. It is non-cancelable, so the user has to pick a button. showErrorCode and
     * showCloudRelogin assume it exists, so this has to run in findView before any reply can
     * arrive.
     */
    private void initErrorDialog() {
        if (null == mErrorDialog) {
            mErrorDialog = new BasicDialog(this);
            mErrorDialog.setCancelable(false);
            //set default property
            mErrorDialog.setContent(R.string.dialog_activity_title);
            mErrorDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
            mErrorDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);

            mErrorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
            mErrorDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        }
    }

    @Override
    protected void findView(View view) {
        // The lock is created here, before any method that locks it can run.
        mPaused = false;
        mStateLock = new ReentrantReadWriteLock();
        mGotoSettingsText = (TextView) view.findViewById(R.id.tv_goto_settings);
        mErrorWanLayout = (LinearLayout) view.findViewById(R.id.ll_error_wan_status);
        mErrorWanText = (TextView) view.findViewById(R.id.tv_error_wan_status);
        mErrorWanImage = (ImageView) view.findViewById(R.id.iv_wan_error_img);
        mBackButton = (ImageButton) view.findViewById(R.id.btn_status_title_left_back);
        // The title's right button is stored as the log indicator and shows a different image when
        // new log entries exist.
        mLogIndicator = (ImageButton) view.findViewById(R.id.btn_status_title_right);
        mTitleText = (TextView) view.findViewById(R.id.tv_status_title_center_text);
        mMainBackgroundLayout = (LinearLayout) view.findViewById(R.id.ll_status_main_background);
        mElinkSwitchLayout = (RelativeLayout) view.findViewById(R.id.router_status_elink_wifi_switch_layout);
        mWifiSwitchButton = (SlipButton) view.findViewById(R.id.router_status_elink_wifi_switch_slip_btn);
        mWifiSwitchImage = (ImageView) view.findViewById(R.id.router_status_elink_wifi_switch_iv);

        mDoubleWanSpeedLayout = view.findViewById(R.id.router_status_double_wan_speed_layout);
        mWan1Text = (TextView) view.findViewById(R.id.router_status_wan1_tv);
        mWan1UploadValue = (TextView) view.findViewById(R.id.router_status_wan1_upload_speed_value);
        mWan1UploadUnits = (TextView) view.findViewById(R.id.router_status_wan1_upload_speed_units);
        mWan1DownloadValue = (TextView) view.findViewById(R.id.router_status_wan1_download_speed_value);
        mWan1DownloadUnits = (TextView) view.findViewById(R.id.router_status_wan1_download_speed_units);
        mWan2Text = (TextView) view.findViewById(R.id.router_status_wan2_tv);
        mWan2UploadValue = (TextView) view.findViewById(R.id.router_status_wan2_upload_speed_value);
        mWan2UploadUnits = (TextView) view.findViewById(R.id.router_status_wan2_upload_speed_units);
        mWan2DownloadValue = (TextView) view.findViewById(R.id.router_status_wan2_download_speed_value);
        mWan2DownloadUnits = (TextView) view.findViewById(R.id.router_status_wan2_download_speed_units);
        mDoubleWanGotoSettings = (TextView) view.findViewById(R.id.tv_double_wan_goto_settings);
        // findSpeedViews looks views up on the activity, not on the passed view, so the content
        // layout must already be set.
        findSpeedViews();
        initStatusList();
        initTitle();
        initErrorDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request code 1 count as a return from settings. Both host settings
        // and About are started with that code.
        if (resultCode == RESULT_OK && requestCode == 1) {
            mReturnFromSettings = true;
        }
    }

    /**
     * Used by the title back button. It stops polling and clears per-router globals. In cloud mode
     * it opens login type 8 and keeps the cloud login; locally it clears the router token, resets
     * login state and opens type 10. CLEAR_TOP plus finish leaves this page off the back stack.
     */
    private void logoutAndLaunchInit() {
        pausePolling();
        resetGlobalRouterState();
        Intent intent = null;
        if (MainApplication.isCloudMode()) {
            intent = new Intent(MFRouterStatusActivity.this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 8);
        } else {
            SharedPrefs.clearRouterAccessToken();
            MainApplication.resetLoginState();
            intent = new Intent(MFRouterStatusActivity.this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 10);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initTitle() {
        hideTitleBar();
        // Hides the base title bar and shows the current device alias in this page's own title
        // view.
        mTitleText.setText(MainApplication.currentDeviceAlias);
    }

    /**
     * Applies the spec's support flags as a side effect whenever a spec is present.
     */
    private boolean hasModuleSpec() {
        if (null == MainApplication.moduleSpec) {
            return false;
        } else {
            applyModuleSpecSupport();
            return true;
        }
    }

    /**
     * Derives band flags and mWanMode from the global spec and returns at once when no spec
     * exists. mWanMode: band steering with dual 5G is 4, band steering with single 5G is 2, and
     * band steering with neither shows a toast and leaves it unchanged. Without band steering,
     * dual 5G is 3, single 5G is 1 and neither is 0. Example: 5g positive, 5g15g4 not, WLAN_BS on
     * gives single 5G and mode 2.
     */
    private void applyModuleSpecSupport() {
        if (null == MainApplication.moduleSpec)
            return;

        // Retrieve support configuration.
        if(CommonUtils.isPositive(MainApplication.moduleSpec.mIfSupport5g15g4)){
            mSupport5GDual = true;
            mSupport5GSingle = false ;
        } else if (CommonUtils.isPositive(MainApplication.moduleSpec.mIfSupport5g)) {
            mSupport5GSingle = true;
            mSupport5GDual = false ;
        } else if (CommonUtils.isPositive(MainApplication.moduleSpec.mIfSupport5g)) {
            mSupport5GSingle = false;
            mSupport5GDual = false;
        }
        mSupport5G = CommonUtils.isPositive(MainApplication.moduleSpec.mIfSupport5g);
        mSupport5G15G4 = CommonUtils.isPositive(MainApplication.moduleSpec.mIfSupport5g15g4);
        mSupportsWlanBand =appContext.supportFeature(MFAppContext.WLAN_BS);
        if(mSupportsWlanBand ){
            if(!mSupport5G15G4) {
                if (mSupport5G)
                    mWanMode = 2;
                else
                    Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
            } else
                mWanMode = 4;
        } else {
            if(!mSupport5G15G4)
                mWanMode = mSupport5G ? 1 : 0;
            else
                mWanMode = 3;
        }

        // Without the endpoint-management feature, four global support flags are forced false.
        // With it, they are left as they are.
        if(!appContext.supportFeature(MFAppContext.EPT_MANAGE)){
            MainApplication.sSupportBlockCtrl = false;
            MainApplication.sSupportSpeedCtrl = false;
            MainApplication.sSupportPlanRule = false;
            MainApplication.sSupportDomainRule = false;
        }
        // getParent is cast to TabActivityGroup, so the page has to be hosted in that group. The
        // mesh sub-tab takes priority over the Wi-Fi SON sub-tab.
        if(appContext.supportFeature(MFAppContext.WIFI_SON_MESH)){
            ((TabActivityGroup)this.getParent()).showMeshSubTab();
        } else if (appContext.supportFeature(MFAppContext.WIFI_SON)) {
            ((TabActivityGroup)this.getParent()).showWifisonSubTab();
        }

        Logger.logInfo("SupportEptManage:"+appContext.supportFeature(MFAppContext.EPT_MANAGE) +"\n" +
                "MainApplication.sSupportBlockCtrl:" + MainApplication.sSupportBlockCtrl+"\n" +
                "MainApplication.sSupportSpeedCtrl:" + MainApplication.sSupportSpeedCtrl+"\n" +
                "MainApplication.sSupportPlanRule:" + MainApplication.sSupportPlanRule+"\n" +
                "MainApplication.sSupportDomainRule:" + MainApplication.sSupportDomainRule+"\n" +
                "SupportHnat:" + appContext.supportFeature(MFAppContext.HNAT));
    }

    /**
     * Sets the flag under the write lock so the error-dialog paths see it consistently. Cancelling
     * the timer stops future ticks, but a tick that is already running still finishes. onPause and
     * logoutAndLaunchInit call it.
     */
    public void pausePolling() {
        mStateLock.writeLock().lock();
        mPaused = true;
        mStateLock.writeLock().unlock();
        if (mClock != null) {
            mClock.cancel();
            mClock = null;
        }
    }

    /**
     * Sends the user to the home screen instead of finishing the activity. mExit makes the handler
     * ignore messages until onResume clears it.
     */
    @Override
    public void onBackPressed() {
        mExit = true;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(mainIntent);
    }

    private void showErrorCode(int error) {

        // These two codes end the session: the wait dialog is closed, login state and the cloud
        // token are cleared, cloud login is set to 0, a toast matching the code is shown, and the
        // user is redirected to the cloud login flow. No dialog is shown.
        if (error == -20651 || error == -20675) {

            if (mWaitDoorModuleSpec != null && mWaitDoorModuleSpec.isShowing()) {
                mWaitDoorModuleSpec.dismiss();
            }
            MainApplication.resetLoginState();

            SharedPrefs.clearCloudAccessToken();
            MainApplication.instance.getAppContext().appSetCloudLogin(0);

            ToastUtils.showRedDotToast(error == -20651 ? R.string.token_time_out_notice : R.string.cloud_relogin_router);

            AppUtil.redirectToInitAppOnCloudLogin(this);

        } else {
            // The message resource is found by name. Example: -20501 becomes "error_20501".
            // getIdentifier returns 0 when no such string exists, and the generic dialog title is
            // used instead.
            final String error_id = "error_" + Math.abs(error);
            int resId = this.getResources().getIdentifier(error_id, "string", this.getPackageName());
            int title = (resId == 0 ? R.string.dialog_activity_title : resId);
            mErrorDialog.setContent(title);
            mErrorDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);

            // This code is refined by the device's auth code into one of three messages and gets a
            // single button.
            if (error == -40401) {
                int authCode = appContext.appGetAuthCode();
                if ((authCode == -40408)
                        || (authCode == -40404)) {
                    mErrorDialog.setContent(R.string.error_40404);
                } else if (authCode == -40406) {
                    mErrorDialog.setContent(R.string.error_40406);
                } else {
                    mErrorDialog.setContent(R.string.error_40401);
                }

                mErrorDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
            }

            // For these codes only the left button is rewired: cloud mode opens login type 8 and
            // finishes, local mode calls restartToLogin. For all other codes both the middle and
            // left buttons call restartToLogin.
            if (error == -20501
                    || error == 20507
                    || error == -20506
                    || error == -20001
                    || error == -20002
                    || error == -20571) {
                mErrorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mWaitDoorModuleSpec != null && mWaitDoorModuleSpec.isShowing())
                                    mWaitDoorModuleSpec.dismiss();
                            }
                        });
                        mErrorDialog.dismiss();
                        if (MainApplication.isCloudMode()) {
                            Intent intent = new Intent(MFRouterStatusActivity.this, InitAppActivity.class);
                            intent.putExtra("extra_login_type", 8);
                            /* Back to login page */
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            MFRouterStatusActivity.this.finish();
                        } else {
                            MFRouterStatusActivity.this.restartToLogin();
                        }
                    }
                });

            } else {
                mErrorDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mWaitDoorModuleSpec != null)
                                    mWaitDoorModuleSpec.dismiss();
                            }
                        });
                        mErrorDialog.dismiss();
                        /* Back to login page */
                        MFRouterStatusActivity.this.restartToLogin();
                    }
                });
                mErrorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mWaitDoorModuleSpec != null && mWaitDoorModuleSpec.isShowing())
                                    mWaitDoorModuleSpec.dismiss();
                            }
                        });
                        mErrorDialog.dismiss();
                        /* Back to login page */
                        MFRouterStatusActivity.this.restartToLogin();
                    }
                });
            }

            // The retry button dismisses, requests the spec again and restarts polling if the
            // timer was stopped when this dialog appeared.
            mErrorDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mErrorDialog.dismiss();
                    requestModuleSpec();
                    if(null == mClock){
                        mClock = new Timer();
                        mClock.schedule(new StatusPollTask(), 0L, 6000L);
                    }
                }
            });

            // Shows the dialog only when the page is not paused, and stops polling while it is
            // visible so no new chain starts behind it. When the page is paused, neither the
            // dialog nor the timer is touched.
            mStateLock.readLock().lock();
            if (!mPaused && mErrorDialog != null) {
                mErrorDialog.show();
                if(null != mClock){
                    mClock.cancel();
                    mClock = null;
                }
            }
            mStateLock.readLock().unlock();
        }
    }

    /**
     * Loads stored push messages for this router: by the cloud device's MAC in cloud mode (skipped
     * when there is no device), or by the saved router MAC otherwise. One dialog shows them one at
     * a time. Its dismiss listener advances a shared iterator, rewrites content and buttons, and
     * shows it again.
     */
    public void showBootupMessages() {
        if (!mBootupMessageShown) {
            mBootupMessageShown = true;
            if (MainApplication.isCloudMode()) {
                if (MainApplication.currentCloudDevice != null)
                    bootupMessage = MainApplication.getPushMsgDao().getMessagesByMac(MainApplication.currentCloudDevice.getMac());
            } else {
                bootupMessage = MainApplication.getPushMsgDao().getMessagesByMac(SharedPrefs.getRouterMac(""));
            }
            if (bootupMessage != null && bootupMessage.size() != 0) {
                //show dialog for bootup messages.
                Logger.logDebug("bootupMessage size " + bootupMessage.size());
                final Iterator<AppPushMsgBroadcastEntity> iterator = bootupMessage.iterator();
                if (iterator.hasNext()) {
                    final AppPushMsgBroadcastEntity msg = iterator.next();
                    final ConfirmDialog dialog = new ConfirmDialog(MFRouterStatusActivity.this);
                    dialog.setCancelable(false);
                    String message = msg.content;

                    try {
                        // The content is URL-decoded with GB2312 when encodeType matches that name
                        // ignoring case, and with UTF-8 otherwise. On any exception, including a
                        // bad escape sequence, the raw content stays.
                        message = msg.encodeType.compareToIgnoreCase("gb2312") == 0 ? URLDecoder.decode(msg.content, "GB2312") : URLDecoder.decode(msg.content, "UTF-8");
                    } catch (Exception e) {
                        // keep the undecoded message
                    }
                    dialog.setContent(message);
                    Logger.logDebug("bootup msgId " + msg.msgId);
                    //if it is firmware message, replace the dialog buttons.
                    dialog.getLeftButton().setText(R.string.welcome_update_dialog_ignore);
                    dialog.getRightButton().setText(R.string.common_update_new_version);
                    if (msg.msgType.compareTo("newFirmware") == 0) {
                        dialog.getLeftButton().setText(R.string.welcome_firmware_dialog_ignore);
                        dialog.getRightButton().setText(R.string.common_update_new_version);
                        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The firmware check page opened depends on the WIFI_SON feature.
                                Class clazz = appContext.supportFeature(MFAppContext.WIFI_SON) ? WifiSonCheckFwVersionActivity.class : RouterCheckFwVersionActivity.class;
                                Intent intent = new Intent(MFRouterStatusActivity.this, clazz);
                                startActivity(intent);
                            }
                        });
                    } else if (msg.msgType.compareTo("newPlugIn") == 0) {
                        dialog.getLeftButton().setText(R.string.welcome_plugin_dialog_ignore);
                        dialog.getRightButton().setText(R.string.welcome_plugin_dialog_update);
                        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The plugin update button only sends message 6, which the handler
                                // logs.
                                mHandler.sendEmptyMessage(6);

                            }
                        });
                    } else {
                        // Only messages that are neither firmware nor plugin are cleared from
                        // storage, by id, when acknowledged. Firmware and plugin messages stay
                        // stored.
                        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                        dialog.getMiddleButton().setText(R.string.welcome_update_dialog_confirm);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                MainApplication.getPushMsgDao().clearBootupByMsgId(msg.msgId);
                            }
                        });

                    }
                    // Runs after every dismissal, including each button press, so every click
                    // moves on to the next stored message. When the iterator is exhausted nothing
                    // more is shown.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (iterator.hasNext()) {
                                final AppPushMsgBroadcastEntity msg = iterator.next();
                                String message = msg.content;
                                try {
                                    message = msg.encodeType.compareToIgnoreCase("gb2312") == 0 ? URLDecoder.decode(msg.content, "GB2312") : URLDecoder.decode(msg.content, "UTF-8");
                                } catch (Exception e) {
                                    // keep the undecoded message
                                }
                                Logger.logDebug("bootup msgId " + msg.msgId);
                                //if it is firmware message, replace the dialog buttons.
                                dialog.setContent(message);
                                if (msg.msgType.compareTo("newFirmware") == 0) {
                                    // The mode is reset to two buttons because an earlier plain
                                    // message may have switched the shared dialog to one button.
                                    dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                                    dialog.getLeftButton().setText(R.string.welcome_firmware_dialog_ignore);
                                    dialog.getRightButton().setText(R.string.common_update_new_version);
                                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            Class clazz = appContext.supportFeature(MFAppContext.WIFI_SON) ? WifiSonCheckFwVersionActivity.class : RouterCheckFwVersionActivity.class;
                                            Intent intent = new Intent(MFRouterStatusActivity.this, clazz);
                                            startActivity(intent);
                                        }
                                    });
                                } else if (msg.msgType.compareTo("newPlugIn") == 0) {
                                    dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                                    dialog.getLeftButton().setText(R.string.welcome_plugin_dialog_ignore);
                                    dialog.getRightButton().setText(R.string.welcome_plugin_dialog_update);
                                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            mHandler.sendEmptyMessage(6);

                                        }
                                    });
                                } else {
                                    dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                                    dialog.getMiddleButton().setText(R.string.welcome_update_dialog_confirm);
                                    dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            MainApplication.getPushMsgDao().clearBootupByMsgId(msg.msgId);
                                        }
                                    });

                                }
                                dialog.show();

                            }
                        }
                    });
                    dialog.show();

                }
            }
        }
    }

    /**
     * Cloud mode is read before resetLoginState, and that value decides the branch. Cloud: clear
     * the cloud token, set cloud login to 0 and open login type 7. Local: clear the router token
     * and open type 10. The page then finishes.
     */
    private void restartToLogin() {
        boolean isRemote = MainApplication.isCloudMode();
        MainApplication.resetLoginState();
        Intent intent = null;
        if (isRemote) {
            SharedPrefs.clearCloudAccessToken();
            MainApplication.instance.getAppContext().appSetCloudLogin(0);
            intent = new Intent(this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 7);
        } else {
            SharedPrefs.clearRouterAccessToken();
            intent = new Intent(this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 10);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_router_status);
    }

    @Override
    protected void onInitFinished() {
        // The bind status check runs only outside cloud mode; its reply stores the router MAC and
        // may show the bind prompt.
        if (!MainApplication.isCloudMode()) {
            loadBindStatus();
        }
    }

    private void loadBindStatus() {

        mBindStatusRequestId= appContext.devReqCheckBindStatus();

    }

    @Override
    protected void onPreLoad() {
        // At this point the spec may still be null, in which case applyModuleSpecSupport returns
        // at once. mWanErrorShown starts true so speeds show the placeholder until the first
        // successful WAN update.
        applyModuleSpecSupport();
        mWanErrorShown = true;
        // A new one-permit semaphore each load, so no count is carried over from an earlier load.
        mSemaphore = new Semaphore(1);
        mBootupMessageShown = false;
        mHnatEnabled = false;

    }

    @Override
    protected void onPostLoad() {

        mLogIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new-log flag is cleared before the log page opens, so onResume shows the
                // plain icon on return.
                MainApplication.sHasNewLog = false;
                openRouterLog();
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title back button logs out and returns to login, unlike the system back key,
                // which only goes to the home screen.
                logoutAndLaunchInit();
            }
        });
        mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With the CUSTOM_ELINK feature and Wi-Fi off, the list shows a hint instead of
                // opening host settings.
                if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK) && !mWifiEnabled) {
                    showElinkWifiOffHint();
                } else {
                    openHostSettings();
                }
            }
        });
        mGotoSettingsText.setOnClickListener(this);
        mDoubleWanGotoSettings.setOnClickListener(this);

        mWifiSwitchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean CheckState) {
                // The new state is stored before any request or dialog, and the set reply or the
                // hint dialog corrects it if needed.
                mWifiEnabled = CheckState;
                if (CheckState) {
                    loadingDialog.show();
                    mWifiSetRequestId = appContext.devReqSetWifiEnable(1);
                } else {
                    // Turning Wi-Fi off is refused outside cloud mode, and in cloud mode whenever
                    // getMatchedBandIndex returns 0 or more. Only a negative index lets the off
                    // request go out.
                    if (!MainApplication.isCloudMode() || AppUtil.getMatchedBandIndex(mWanMode, MainApplication.sBandSteeringWifiEnable) >= 0) {
                        final ConfirmDialog dialog = new ConfirmDialog(MFRouterStatusActivity.this.context);

                        dialog.setContent(R.string.wlan_settings_not_turn_off);
                        dialog.setContentGravity(Gravity.CENTER);
                        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);

                        dialog.getMiddleButton().setText(R.string.common_known);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Restores the on state in both the field and the switch, since
                                // the listener had already stored off.
                                mWifiEnabled = !CheckState;
                                mWifiSwitchButton.setTurnOn(mWifiEnabled);
                            }
                        });

                        dialog.show();
                        return;
                    }
                    loadingDialog.show();
                    mWifiSetRequestId = appContext.devReqSetWifiEnable(0);
                }
            }
        });

    }

    private void openLocalLogin() {
        Intent intent = new Intent(this, InitAppActivity.class);
        // Login type 8 is used here, the same type that logoutAndLaunchInit uses in cloud mode.
        intent.putExtra("extra_login_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    private void openRemoteLogin() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 10);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The loading dialog is created here and used by the bind check and the Wi-Fi switch. Both
        // dismiss it in their replies.
        this.loadingDialog = AppUtil.createLoadingDialog(activity, null);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the not-supported dialog if it is still showing before the activity is
        // destroyed.
        if (mNotSupportDialog != null && mNotSupportDialog.isShowing()) {
            mNotSupportDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logInfo("onPause");
        // Polling stops and listeners are removed first, so no further replies reach
        // appEventHandler. The pending WAN request is cancelled and the permit released, so the
        // first tick after resume can start a chain.
        pausePolling();
        unregisterReceiver(logIndicatorReceiver);
        appContext.unregisterEventListener(appEventHandler);
        appContext.appCancelTaskByID(mWanRequestId);
        mSemaphore.release();
        if (mWaitDoorModuleSpec != null && mWaitDoorModuleSpec.isShowing()) {
            mWaitDoorModuleSpec.dismiss();
        }
    }

    @Override
    protected void onResume() {
        Logger.logInfo("onResume");
        super.onResume();
        mTitleText.setText(MainApplication.currentDeviceAlias);
        // The event listener is registered before checkModuleAndRefresh sends requests, so their
        // replies reach appEventHandler.
        appContext.registerEventListener(appEventHandler);
        mExit = false;
        mStateLock.writeLock().lock();
        mPaused = false;
        mStateLock.writeLock().unlock();
        checkModuleAndRefresh();
        if (MainApplication.sHasNewLog) {
            mLogIndicator.setImageResource(R.drawable.status_all_log_img_indicator_selector);
        } else {
            mLogIndicator.setImageResource(R.drawable.stauts_all_log_selector);
        }
        // A timer is created only if none exists. The first tick comes after 10 seconds when
        // returning from settings and at once otherwise, then every 6 seconds.
        if (mClock == null) {
            mClock = new Timer();
            // Delay the first poll after returning from a settings page.
            if (mReturnFromSettings) {
                mClock.schedule(new StatusPollTask(), 10000L, 6000L);
            } else {
                mClock.schedule(new StatusPollTask(), 0L, 6000L);
            }
        }
        mReturnFromSettings = false;
        // Registered with the push permission, so only senders holding it can reach the log
        // indicator receiver.
        registerReceiver(logIndicatorReceiver, new IntentFilter(BasePushService.msgBroadcastAction), BasePushService.pushPermission, null);
    }

    /**
     * Uses the same decision order as the plain-WAN branch of updateWanStatusView but returns only
     * the text. Example: phy 1, link 3 gives disconnecting; phy 0 gives no-line text whatever the
     * link, in the WAN-port wording when WAN_PORT_DETECT is supported.
     */
    private int getWanStatusText(int phyStatus, int linkStatus, int wanErrorCode){
        int newTitle;
        if (phyStatus == 0) {
            newTitle = appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) ? (R.string.status_wan_no_line_connect_for_wan) : (R.string.status_wan_no_line_connect);
        } else if (linkStatus == 3) {
            newTitle = (R.string.status_wan_disconnecting);
        } else if (linkStatus == 1 && wanErrorCode == 0) {
            newTitle = (R.string.wan_settings_success);
        } else if (linkStatus == 2) {
            newTitle = (R.string.status_wan_connecting);
        } else if (wanErrorCode == 8) {
            newTitle = (R.string.status_wan_pppoe_error);
        } else {
            newTitle = (R.string.status_wan_exception);
        }
        return newTitle;
    }
    /**
     * A WAN counts as successful only with phy not 0, link 1 and error 0. The background shows
     * success if either WAN succeeds. Speeds are filled only for successful WANs; a failed WAN
     * shows placeholders and keeps its old unit text. Layout state 2 lets openWanSettings open the
     * net settings page.
     */
    private void updateDoubleWanStatus() {
        mWanLayoutState = 2;
        mMainRouterText.setVisibility(View.GONE);
        mWan1Text.setText("WAN1 " + this.getString(getWanStatusText(mNetSettingInfo.mNetSettingWanStatus.phy_status, mNetSettingInfo.mNetSettingWanStatus.link_status, mNetSettingInfo.mNetSettingWanStatus.error_code)));
        mWan2Text.setText("WAN2 " + this.getString(getWanStatusText(mNetSettingInfo.mNetSettingWan2Status.phy_status, mNetSettingInfo.mNetSettingWan2Status.link_status, mNetSettingInfo.mNetSettingWan2Status.error_code)));
        boolean isWan1Success = false, isWan2Success = false;
        if (mNetSettingInfo.mNetSettingWanStatus.phy_status != 0 &&
                mNetSettingInfo.mNetSettingWanStatus.link_status == 1 && mNetSettingInfo.mNetSettingWanStatus.error_code == 0)
            isWan1Success = true;
        if (mNetSettingInfo.mNetSettingWan2Status.phy_status != 0 &&
                mNetSettingInfo.mNetSettingWan2Status.link_status == 1 && mNetSettingInfo.mNetSettingWan2Status.error_code == 0)
            isWan2Success = true;

        mMainBackgroundLayout.setBackgroundResource(isWan1Success || isWan2Success ? R.drawable.status_success : R.drawable.status_connect_error);
        if (!isWan1Success) {
            mWan1UploadValue.setText(R.string.status_no_speed_value);
            mWan1DownloadValue.setText(R.string.status_no_speed_value);
        } else {
            Bundle up = CommonUtils.formatSpeed(Double.valueOf(mNetSettingInfo.mNetSettingWanStatus.mUpSpeed), 1);
            mWan1UploadValue.setText(up.getString("speed"));
            mWan1UploadUnits.setText(up.getString("unit"));
            Bundle down = CommonUtils.formatSpeed(Double.valueOf(mNetSettingInfo.mNetSettingWanStatus.mDownSpeed), 1);
            mWan1DownloadValue.setText(down.getString("speed"));
            mWan1DownloadUnits.setText(down.getString("unit"));
        }

        if (!isWan2Success) {
            mWan2UploadValue.setText(R.string.status_no_speed_value);
            mWan2DownloadValue.setText(R.string.status_no_speed_value);
        } else {
            Bundle up = CommonUtils.formatSpeed(Double.valueOf(mNetSettingInfo.mNetSettingWan2Status.mUpSpeed), 1);
            mWan2UploadValue.setText(up.getString("speed"));
            mWan2UploadUnits.setText(up.getString("unit"));
            Bundle down = CommonUtils.formatSpeed(Double.valueOf(mNetSettingInfo.mNetSettingWan2Status.mDownSpeed), 1);
            mWan2DownloadValue.setText(down.getString("speed"));
            mWan2DownloadUnits.setText(down.getString("unit"));
        }
    }

    private void findSpeedViews() {
        mUploadSpeedValue = (TextView) findViewById(R.id.router_status_upload_speed_value);
        mUploadSpeedUnits = (TextView) findViewById(R.id.router_status_upload_speed_units);
        mDownloadSpeedValue = (TextView) findViewById(R.id.router_status_download_speed_value);
        mDownloadSpeedUnits = (TextView) findViewById(R.id.router_status_download_speed_units);

        mSpeedLayout = (LinearLayout) findViewById(R.id.router_status_speed_layout);
        mMainRouterText = (TextView) findViewById(R.id.router_status_main_router_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goto_settings:
            case R.id.tv_double_wan_goto_settings: {
                openWanSettings();
                break;
            }
        }
    }

    /**
     * Starts RouterMsgService; callers do this only outside cloud mode.
     */
    private void startRouterMsgService() {
        Intent signalSchedule = new Intent(this, RouterMsgService.class);
        Logger.logDebug("startRouterMsgService token");
        this.startService(signalSchedule);
    }

    /**
     * The image and the switch position are both set, so the switch tracks device replies as well
     * as user input.
     */
    private void updateWifiSwitch(boolean show) {
        if (show) {
            mWifiSwitchImage.setImageResource(R.drawable.shape_elink_wifi_switch_on);
            mWifiSwitchButton.setTurnOn(show);
        } else {
            mWifiSwitchImage.setImageResource(R.drawable.shape_elink_wifi_switch_off);
            mWifiSwitchButton.setTurnOn(false);
        }
    }

    /**
     * In router mode, double WAN shows the dual layout and hides the single status and its
     * settings link. The speed row is GONE for double WAN or a relay layout, INVISIBLE when HNAT
     * is on, and VISIBLE otherwise. Example: router, single WAN, state 2, HNAT on gives INVISIBLE.
     * Other modes always use the single layout.
     */
    private void updateWanViewVisibility() {
        if (mSysMode == MFAppConstants.SYS_MODE_ROUTER) {
            mDoubleWanSpeedLayout.setVisibility(mDoubleWanEnabled ? View.VISIBLE : View.GONE);
            mErrorWanLayout.setVisibility(mDoubleWanEnabled ? View.GONE : View.VISIBLE);
            mGotoSettingsText.setVisibility(mDoubleWanEnabled ? View.GONE : View.VISIBLE);
            mSpeedLayout.setVisibility((mDoubleWanEnabled || mWanLayoutState == 1) ? View.GONE : (mHnatEnabled ? View.INVISIBLE : View.VISIBLE));
        } else {
            mDoubleWanSpeedLayout.setVisibility(View.GONE);
            mErrorWanLayout.setVisibility(View.VISIBLE);
            mGotoSettingsText.setVisibility(View.VISIBLE);
            mSpeedLayout.setVisibility(mWanLayoutState == 1 ? View.GONE : (mHnatEnabled ? View.INVISIBLE : View.VISIBLE));
        }
    }

    /**
     * Rows come from the static fields, checked in priority order: band steering when supported
     * and enabled gives one "Wi-Fi" row; single 5G gives 2.4G and 5G rows; dual 5G gives 2.4G, 5G1
     * and 5G2 rows; otherwise only 2.4G. Returns without changes when no spec is loaded.
     */
    private void buildWifiStatusList() {
        if (null == MainApplication.moduleSpec)
            return;

        if (mRouterStatusList == null) {
            mRouterStatusList = new ArrayList<RouterStatus>();
        }
        mRouterStatusList.clear();

        if (mSupportsWlanBand && MainApplication.sBandSteeringEnable) {
            if (MainApplication.sBandSteeringWifiEnable) {
                mRouterStatusList.add(new RouterStatus(MainApplication.sBandSteeringSsid, "Wi-Fi", true));
            } else {
                mRouterStatusList.add(new RouterStatus(MainApplication.sBandSteeringSsid, "Wi-Fi", false));
            }
        } else if (mSupport5GSingle) {
            if (MainApplication.sWifi2gEnable)
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi2gSsid, "2.4G Wi-Fi", true));
            else
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi2gSsid, "2.4G Wi-Fi", false));

            if (MainApplication.sWifi5gEnable)
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi5gSsid, "5G Wi-Fi", true));
            else
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi5gSsid, "5G Wi-Fi", false));
        } else if (mSupport5GDual) {
            if (MainApplication.sWifi2gEnable)
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi2gSsid, "2.4G Wi-Fi", true));
            else
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi2gSsid, "2.4G Wi-Fi", false));

            if (MainApplication.sWifi5g1Enable)
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi5g1Ssid, "5G1 Wi-Fi", true));
            else
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi5g1Ssid, "5G1 Wi-Fi", false));

            if (MainApplication.sWifi5g4Enable)
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi5g4Ssid, "5G2 Wi-Fi", true));
            else
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi5g4Ssid, "5G2 Wi-Fi", false));
        } else {
            if (MainApplication.sWifi2gEnable)
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi2gSsid, "2.4G Wi-Fi", true));
            else
                mRouterStatusList.add(new RouterStatus(MainApplication.sWifi2gSsid, "2.4G Wi-Fi", false));
        }

        mAdapter.setItems(mRouterStatusList);
        mStatusListView.setVisibility(View.VISIBLE);
    }

    // The image is always the error icon; the first parameter is not used.
    private void showWanError(int imageResId, int backgroundResId, int textResId, boolean startAnimation) {
        int bk = backgroundResId;
        int txt = textResId;
        mErrorWanImage.clearAnimation();
        mErrorWanImage.setImageDrawable(getResources().getDrawable(R.drawable.router_status_wrong));
        mMainBackgroundLayout.setBackgroundDrawable(getResources().getDrawable(bk));
        // Marks the error state, so updateWanStatusView shows placeholder speeds and a later
        // showWanOk hides the image.
        mWanErrorShown = true;
        mErrorWanText.setText(txt);
        if (startAnimation)
            AppUtil.startLoadingAnimation(mErrorWanImage, this);
    }

    /**
     * The image is hidden only when the previous display was an error, and the flag is cleared so
     * real speeds are shown.
     */
    private void showWanOk(int textResId) {
        int txt = textResId;
        int bk = R.drawable.status_success;
        mErrorWanImage.clearAnimation();
        if (mWanErrorShown)
            mErrorWanImage.setVisibility(View.GONE);
        mWanErrorShown = false;
        mMainBackgroundLayout.setBackgroundDrawable(getResources().getDrawable(bk));
        mErrorWanText.setText(getResources().getString(txt));
    }

    /**
     * The title shows the wait in seconds through the string format, and the content shows it as
     * "Ns". The dialog dismisses itself on timeout.
     */
    private void showDfsWaitDialog(int waittime) {
        final DfsCountdownDialog cdialog = new DfsCountdownDialog(this, waittime);
        cdialog.setTitleText(String.format(this.getResources().getString(R.string.setting_wireless_dfs_dialog_title), waittime));
        cdialog.setContentText(waittime + "s");
        cdialog.setListener(new DfsCountdownDialog.DismissListener() {
            @Override
            public void onTimeout() {
                cdialog.dismiss();
            }
        });
        cdialog.show();
    }

    /**
     * Runs on the Timer thread, not the main thread. It re-checks features on every tick and sends
     * the first request of a chain: sys mode when a relay feature is supported, double-WAN status
     * when the double-port feature is, and the WAN request directly otherwise.
     */
    private class StatusPollTask extends TimerTask {
        @Override
        public void run() {

            try {
                // The permit is handed back by the reply that ends a chain, including a failed or
                // unknown sys mode reply and a failed double-WAN reply, or by onPause. A response
                // that never arrives therefore stops every
                // later tick until the page is paused and resumed.
                if(!mSemaphore.tryAcquire()){
                    return;
                }
            } catch (Exception e) {
            }
            // The feature checked first decides the chain: a relay-capable device always starts
            // with the sys-mode request even if it also has double WAN ports, because the sys-mode
            // reply sends router mode on to the double-WAN query.
            if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY) || appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) {
                mSysModeRequestId = appContext.devReqGetSysMode();
            } else if(appContext.supportFeature(MFAppContext.DOUBLE_WAN_PORT)){
                mDoubleWanRequestId = appContext.devReqGetDoubleWANStatus();
            } else {
                mWanRequestId = appContext.devReqAcquireWanAndWDSAndCfgInfo(AppUtil.toBandwidthType(MainApplication.wlanBandInfo, mSupportsWlanBand),false);
            }
        }
    }
}
