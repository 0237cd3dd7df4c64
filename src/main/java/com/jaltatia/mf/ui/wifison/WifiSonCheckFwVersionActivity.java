/*
 * Shows the main router's current firmware, lets the user check for newer router firmware and hand
 * off to RouterUpdateFwActivity, and lists mesh-connected devices with per-device check and update
 * actions. Every request goes through appContext, which returns an id stored in one of the
 * request-id fields. Results come back as events to eventHandler, which picks a branch by
 * comparing event.id with those fields and often issues the next request in a chain. Polling state
 * lives in pollCount, updateCount and selectedDevice. The router-check result is passed to a
 * Handler to update the version views, and a push receiver re-fetches router info when a firmware
 * push arrives.
 */
package com.jaltatia.mf.ui.wifison;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.bean.FwUpgradeInfoBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.ui.adapter.WifisonUpdateAdapter;
import com.jaltatia.mf.ui.advancesetting.RouterUpdateFwActivity;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.SimpleProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WifiSonCheckFwVersionActivity extends BaseTitleActivity {

    private static final String TAG = WifiSonCheckFwVersionActivity.class.getSimpleName();
    private TextView mainRouterNameView;
    private TextView currentVersionView;
    private TextView newVersionView;
    private TextView releaseLogView;
    private LinearLayout newVersionLayout;
    private Button checkButton;
    private Button updateNowButton;
    private LoadingView loadingView;
    /**
     * Latest router firmware info read from appContext; refreshed on each successful fetch-info,
     * get-info and update-info event, and read later by the handler when it fills the version
     * views.
     */
    private FwUpgradeInfoBean fwUpgradeInfo;
    private ListView connectedDeviceList;
    /**
     * Backing list for the device adapter; replaced by a new list from appContext on each
     * successful list fetch, so any later use must go through this field rather than an earlier
     * reference.
     */
    private ArrayList<DevHyFiConnectedBean> connectedDevices;
    /**
     * Devices whose check reported an update; it only grows, and its entries are re-marked on each
     * list refresh because the refreshed list holds new objects.
     */
    private ArrayList<DevHyFiConnectedBean> devicesWithUpdate;
    private WifisonUpdateAdapter deviceAdapter;

    /**
     * Each request-id field holds the id of the latest request of its kind, so a reply to an older
     * request of the same kind no longer matches any branch in eventHandler.
     */
    private int fetchInfoRequestId;
    private int checkUpgradeRequestId;
    private int getInfoRequestId;
    private int updateRequestId;
    /**
     * Number of re-polls of router upgrade info while its status is 1, 2 or 3; reset whenever the
     * status poll ends.
     */
    private int pollCount = 0;

    private int hyfiListRequestId;
    /**
     * Device whose check or update is running; set on tap and read when the check reports an
     * update or the update succeeds.
     */
    private DevHyFiConnectedBean selectedDevice;
    private int hyfiCheckStartRequestId;
    private int hyfiCheckRequestId;

    private int hyfiUpdateStartRequestId;
    private int hyfiUpdateRequestId;
    /**
     * Counts status-4 (updating) replies during one device update; compared with
     * MAX_FETCH_HYFIDEVICE_UPDATE_TIME when a status fetch fails.
     */
    private int updateCount = 0;


    @Override
    protected void findView(View contentView) {
        mainRouterNameView = (TextView) findViewById(R.id.tv_current_main_router_name);
        currentVersionView = (TextView) findViewById(R.id.tv_current_router_version);
        newVersionView = (TextView) findViewById(R.id.tv_new_router_version);
        releaseLogView = (TextView) findViewById(R.id.tv_cloud_check_fw_version_log);
        newVersionLayout = (LinearLayout) findViewById(R.id.layout_cloud_check_fw_version_new_version);
        checkButton = (Button) findViewById(R.id.btn_check_for_new_router_version);
        updateNowButton = (Button) findViewById(R.id.btn_update_to_new_version_now);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_check_fw_version_loading_action);
        connectedDeviceList = (ListView) findViewById(R.id.wifison_device_connected_update_list);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loadingView reports loading, so the screen cannot be left
        // mid-action.
        if (loadingView != null && loadingView.isLoading()) {
            return;
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // Only the fetch-info and check-upgrade tasks are cancelled; after the listener is
        // removed, any other replies still arriving are not handled here.
        appContext.appCancelTaskByIDs(fetchInfoRequestId, checkUpgradeRequestId);
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so pushes are only processed while this screen
        // is in the foreground.
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter(BasePushService.msgBroadcastAction);
        // The permission argument limits delivery to broadcasters holding that permission.
        registerReceiver(pushReceiver, filter, getApplicationContext().getString(R.string.send_push_msg), null);
        super.onResume();
    }

    @Override
    protected void onInitFinished() {
        // Also called from pushReceiver, so a firmware push re-reads the current router version.
        requestRouterUpdateInfo();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_wifison_check_fw_version);

    }

    @Override
    protected void onPreLoad() {
        // eventHandler must be registered before replies arrive, otherwise their events never
        // reach this screen.
        appContext.registerEventListener(eventHandler);
        connectedDevices = new ArrayList<>();
        devicesWithUpdate = new ArrayList<>();
        // Uses connectedDeviceList from findView; the adapter starts on the empty list and is
        // later given fetched lists with setItems.
        deviceAdapter = new WifisonUpdateAdapter(this, connectedDevices);
        connectedDeviceList.setAdapter(deviceAdapter);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(WifiSonCheckFwVersionActivity.this);
                confirmDialog.setContent(R.string.update_notice);
                confirmDialog.getLeftButton().setText(R.string.cancel);
                confirmDialog.getRightButton().setText(R.string.continue_upgrade);
                confirmDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Leaving for RouterUpdateFwActivity clears all of the app's notifications
                        // first and then finishes this screen, so Back from the upgrade screen
                        // does not return here.
                        Intent intent = new Intent(context, RouterUpdateFwActivity.class);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        startActivity(intent);
                        finish();
                    }
                });
                confirmDialog.getLeftButton().setOnClickListener(confirmDialog.getDismissListener());
                confirmDialog.show();
            }
        });

        deviceAdapter.setListener(new WifisonUpdateAdapter.UpdateActionListener() {
            @Override
            public void onUpdateNow(View view, int position) {
                // Device updates use the separate deviceUpdateLoadingDialog, whose message shows the update
                // stage.
                deviceUpdateLoadingDialog.show();
                // position indexes connectedDevices, which is the same list last given to the
                // adapter, so the tapped row and the device match.
                selectedDevice = connectedDevices.get(position);
                // The reply arrives as an event matching hyfiUpdateStartRequestId, which starts
                // status polling.
                hyfiUpdateStartRequestId = appContext.devReqStartHyfiDeviceUpdate(selectedDevice.getIdx(), selectedDevice.getMac());
            }

            @Override
            public void onCheckNewVersion(View view, int position) {
                // Device checks share loadingDialog with the router requests; it stays up until
                // the check branch in eventHandler dismisses it.
                loadingDialog.show();
                selectedDevice = connectedDevices.get(position);
                hyfiCheckStartRequestId = appContext.devReqStartHyfiDeviceCheck(selectedDevice.getIdx(), selectedDevice.getMac());
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckUpgradeInfo();
            }
        });
        Timer timer = new Timer();
        TimerTask updata = new TimerTask() {
            @Override
            public void run() {
            }
        };

    }

    @Override
    protected void onLoadData() {
        // Both dialogs must exist before requestHyfiDeviceList below, because every request helper
        // calls show() on one of them.
        loadingDialog = SimpleProgressDialog.create2(this);
        deviceUpdateLoadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.wifi_son_update_status_prepare));
        setSubTitle(R.string.advanced_settings_update_firmware);
        showBackButton();
        hideRightButton();
        mainRouterNameView.setText(MainApplication.currentDeviceAlias);
        // The new-version block stays hidden until the handler receives
        // NOTIFY_ALERT_VERSION_LATEST.
        newVersionLayout.setVisibility(View.GONE);
        requestHyfiDeviceList();
    }

    /**
     * Starts the router check chain: check, then get-info polling, then update-info, whose result
     * goes to the handler.
     */
    private void requestCheckUpgradeInfo() {
        checkUpgradeRequestId = appContext.devReqCheckUpgradeInfo();
        loadingDialog.show();
    }

    /**
     * Same appContext call as requestRouterUpdateInfo but stored in updateRequestId, so its reply
     * decides between newest and new version instead of only showing the current version.
     */
    private void requestWifiSonUpdateInfo() {
        updateRequestId = appContext.devReqUpdateUpgradeInfo();
        loadingDialog.show();
    }

    /**
     * Re-issued by eventHandler on each poll; each call replaces getInfoRequestId so only the
     * newest reply is handled.
     */
    private void requestUpgradeInfo() {
        getInfoRequestId = appContext.devReqGetUpgradeInfo();
        loadingDialog.show();
    }

    private void requestRouterUpdateInfo() {
        fetchInfoRequestId = appContext.devReqUpdateUpgradeInfo();
        loadingDialog.show();
    }

    /**
     * Shows no dialog; the dialog shown by onCheckNewVersion stays up through the polling.
     */
    private void requestHyfiCheck() {
        hyfiCheckRequestId = appContext.devReqFetchHyfiDeviceCheck();
    }

    private void requestHyfiDeviceList() {
        loadingDialog.show();
        hyfiListRequestId = appContext.devReqGetHyfiConnectedDevice();
    }

    /**
     * Called repeatedly while the device update runs; deviceUpdateLoadingDialog stays open and
     * only its message changes.
     */
    private void requestHyfiUpdateStatus() {
        hyfiUpdateRequestId = appContext.devReqFetchHyfiDeviceUpdate();
    }

    /**
     * Separate dialog for device updates so its message can show the update stage without touching
     * loadingDialog.
     */
    protected ProgressDialog deviceUpdateLoadingDialog;
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // param0 of 0 means success in every branch; other codes go to handleAppEvent, except
            // -10 here, which shows the error text derived from lparam.
            if (event.id == fetchInfoRequestId) {
                if (event.param0 == 0) {
                    fwUpgradeInfo = appContext.appGetRouterFwInfo();
                    // Shows only the first token of the version string; showCurrentVersion also
                    // stores it as the tag used later for the newest-version label.
                    showCurrentVersion(CommonUtils.getFirstToken(fwUpgradeInfo.mCurrentVersion));
                } else if (event.param0 == -10) {
                    ToastUtils.showToast(CommonUtils.getErrorMessage(event.lparam));
                } else {
                    handleAppEvent(event);
                }
                loadingDialog.dismiss();
            } else if (event.id == checkUpgradeRequestId) {
                if (0 == event.param0) {
                    // Success of the check only means it started; the result is read by polling
                    // get-info.
                    requestUpgradeInfo();
                } else {
                    handleAppEvent(event);
                }
                loadingDialog.dismiss();
            } else if (event.id == getInfoRequestId) {
                if (0 == event.param0) {
                    fwUpgradeInfo = appContext.appGetRouterFwInfo();
                    int curStr = fwUpgradeInfo.mActionStatus;
                    // Statuses 1 to 3 re-poll up to 20 times, then show a timeout; 4 moves on to
                    // update-info; 0 and 5 report a failure and timeout respectively. Example:
                    // after 20 re-polls pollCount is 20, so the next reply with status 2 shows the
                    // timeout and resets it to 0.
                    switch (fwUpgradeInfo.mActionStatus) {
                        case 0:
                            pollCount = 0;
                            if (0 == curStr) {
                                ToastUtils.showRedDotToast(R.string.device_update_firmware_refresh_fw_failed);
                            } else {
                                ToastUtils.showRedDotToast(R.string.device_update_firmware_refresh_fw_timeout);
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            if (pollCount < 20) {
                                pollCount++;
                                requestUpgradeInfo();
                            } else {
                                pollCount = 0;
                                ToastUtils.showRedDotToast(getString(R.string.device_update_firmware_refresh_fw_timeout));
                            }
                            break;
                        case 4:
                            pollCount = 0;
                            requestWifiSonUpdateInfo();
                            break;
                        case 5:
                            pollCount = 0;
                            ToastUtils.showRedDotToast(R.string.device_update_firmware_refresh_fw_timeout);
                            break;
                        default:
                            break;
                    }
                } else {
                    handleAppEvent(event);
                }
                loadingDialog.dismiss();
            } else if (event.id == updateRequestId) {
                if (0 == event.param0) {
                    // The UI update is posted to handler, which is bound to the thread that built
                    // the activity, and handled in its callback.
                    Message msgobj = new Message();
                    msgobj.what = MSG_NOTIFY_UI;
                    fwUpgradeInfo = appContext.appGetRouterFwInfo();
                    // mNewNotify must be a numeric string; 0 selects the newest-version message,
                    // any other number the new-version one.
                    if (0 == Integer.parseInt(fwUpgradeInfo.mNewNotify)) {
                        msgobj.arg1 = NOTIFY_ALERT_VERSION_NEWEST;
                    } else {
                        msgobj.arg1 = NOTIFY_ALERT_VERSION_LATEST;
                    }
                    handler.sendMessage(msgobj);
                } else {
                    handleAppEvent(event);
                }
                loadingDialog.dismiss();
            } else if (event.id == hyfiListRequestId) {
                if (0 == event.param0) {
                    connectedDevices = appContext.appGetConnectedDeviceHyFiList();
                    // With no devices the list is hidden and the adapter keeps its old items.
                    if (connectedDevices.size() == 0) {
                        connectedDeviceList.setVisibility(View.GONE);
                    } else {
                        // Re-applies update marks from earlier checks, matching devices by
                        // getMac(); the inner break marks at most one device per entry of
                        // devicesWithUpdate.
                        for (DevHyFiConnectedBean devicenew : devicesWithUpdate) {
                            for (DevHyFiConnectedBean deviceold : connectedDevices) {
                                if (devicenew.getMac() == deviceold.getMac()) {
                                    deviceold.setHasUpdateMsg(true);
                                    break;
                                }
                            }
                        }
                        deviceAdapter.setItems(connectedDevices);
                        connectedDeviceList.setVisibility(View.VISIBLE);
                    }
                } else {
                    handleAppEvent(event);
                }
                loadingDialog.dismiss();
            } else if (event.id == hyfiCheckStartRequestId) {
                if (0 == event.param0) {
                    // A started check is followed by a status fetch; loadingDialog stays shown
                    // until the check ends.
                    requestHyfiCheck();
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
            } else if (event.id == hyfiCheckRequestId) {
                if (0 == event.param0) {
                    Logger.logError(TAG, String.valueOf(appContext.appGetWifiSonCheckStatus()));
                    // Status 0 means still checking and re-polls after 2000 ms with no limit; 1
                    // records the device and reloads the list so it is marked; 2 dismisses the
                    // dialog and shows a fixed failure toast. Other values do nothing.
                    switch (appContext.appGetWifiSonCheckStatus()) {
                        case 0:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestHyfiCheck();
                                }
                            }, 2000);
                            break;
                        case 1:
                            devicesWithUpdate.add(selectedDevice);
                            requestHyfiDeviceList();
                            loadingDialog.dismiss();
                            break;
                        case 2:
                            loadingDialog.dismiss();
                            ToastUtils.showRedDotToast("检查更新失败");
                            break;
                        default:
                            break;
                    }
                } else {
                    loadingDialog.dismiss();
                    handleAppEvent(event);
                }
            } else if (event.id == hyfiUpdateStartRequestId) {
                if (0 == event.param0) {
                    // The count starts at 0 for each new device update.
                    updateCount = 0;
                    requestHyfiUpdateStatus();
                } else {
                    deviceUpdateLoadingDialog.dismiss();
                    handleAppEvent(event);
                }
            } else if (event.id == hyfiUpdateRequestId) {
                if (0 == event.param0) {
                    Logger.logError(TAG, String.valueOf(appContext.appGetWifiSonUpdateStatus()));
                    // Status 0 re-polls after 1000 ms; 1 to 4 re-poll at once and show the current
                    // stage; 5 marks success; 6 and 7 show the failure toast. Only status 4 raises
                    // updateCount.
                    switch (appContext.appGetWifiSonUpdateStatus()) {
                        case 0:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestHyfiUpdateStatus();
                                }
                            }, 1000);
                            break;
                        case 1:
                            requestHyfiUpdateStatus();
                            deviceUpdateLoadingDialog.setMessage(getString(R.string.wifi_son_update_status_prepare_loading));
                            break;
                        case 2:
                            requestHyfiUpdateStatus();
                            deviceUpdateLoadingDialog.setMessage(getString(R.string.wifi_son_update_status_loading));
                            break;
                        case 3:
                            requestHyfiUpdateStatus();
                            deviceUpdateLoadingDialog.setMessage(getString(R.string.wifi_son_update_status_prepare_update));
                            break;
                        case 4:
                            updateCount++;
                            requestHyfiUpdateStatus();
                            deviceUpdateLoadingDialog.setMessage(getString(R.string.wifi_son_update_status_updating));
                            break;
                        case 5:
                            updateCount = 0;
                            deviceUpdateLoadingDialog.dismiss();
                            onHyfiUpdateSuccess();
                            break;
                        case 6:
                        case 7:
                            deviceUpdateLoadingDialog.dismiss();
                            ToastUtils.showRedDotToast(getString(R.string.wifi_son_update_fail));
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failed status fetch after more than 4 updating replies is treated as
                    // success after 45 seconds. Example: 5 status-4 replies then an error gives 5
                    // > 4, so success is shown later; after 3 replies the error is reported at
                    // once.
                    if (updateCount > MAX_FETCH_HYFIDEVICE_UPDATE_TIME) {
                        Logger.logWarning("mFetchHyfiDeviceUpdateCount > MAX_FETCH_HYFIDEVICE_UPDATE_TIME");
                        // The device stopped answering while updating: treat the update as done after a delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deviceUpdateLoadingDialog.dismiss();
                                onHyfiUpdateSuccess();
                            }
                        }, 45 * 1000);
                    } else {
                        deviceUpdateLoadingDialog.dismiss();
                        handleAppEvent(event);
                    }
                    // Reset in both cases so a later update starts counting from zero.
                    updateCount = 0;
                }
            }
        }
    };


    /**
     * Values for arg1 of MSG_NOTIFY_UI messages, chosen from mNewNotify in eventHandler.
     */
    private static final int NOTIFY_ALERT_VERSION_NEWEST = 0;
    private static final int NOTIFY_ALERT_VERSION_LATEST = 1;
    private static final int MSG_NOTIFY_UI = 2;
    /**
     * Threshold of status-4 replies after which a failed status fetch counts as a finished update.
     */
    private static final int MAX_FETCH_HYFIDEVICE_UPDATE_TIME = 4;


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (MSG_NOTIFY_UI == msg.what) {
                loadingDialog.dismiss();
                switch (msg.arg1) {
                    case NOTIFY_ALERT_VERSION_LATEST:
                        // Sets the app-wide update indicator under the same "newFirmware" key that
                        // pushReceiver uses.
                        MainApplication.setUpdateIndicator(true, "newFirmware");
                        newVersionView.setText(CommonUtils.getFirstToken(fwUpgradeInfo.mNewVersion));
                        String releaseLog = formatReleaseLog(fwUpgradeInfo.mReleaseLog);
                        releaseLogView.setText(releaseLog);
                        newVersionLayout.setVisibility(View.VISIBLE);
                        checkButton.setVisibility(View.GONE);
                        updateNowButton.setVisibility(View.VISIBLE);
                        break;
                    case NOTIFY_ALERT_VERSION_NEWEST:
                        MainApplication.setUpdateIndicator(false, "newFirmware");
                        ToastUtils.showToast(R.string.device_update_firmware_newest_fw);
                        // The tag holds the bare version, so the suffix is appended to it and not
                        // to text that may already carry one. Example: tag "1.0.2" gives "1.0.2"
                        // followed by the suffix.
                        String sign = CommonUtils.getString(R.string.device_update_firmware_newest_append);
                        // This uses the tag set by showCurrentVersion; if the current-version
                        // fetch has not set it yet, it is set here from the fetched info.
                        if (currentVersionView.getTag() == null) {
                            showCurrentVersion(CommonUtils.getFirstToken(fwUpgradeInfo.mCurrentVersion));
                        }
                        String currentVerStr = currentVersionView.getTag().toString() + sign;
                        currentVersionView.setText(currentVerStr);
                        newVersionLayout.setVisibility(View.GONE);
                        break;
                    default:
                        ToastUtils.showToast(msg.obj.toString());
                }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Stores the version as the view's tag so the newest-version branch can rebuild the label from
     * the bare value.
     */
    private void showCurrentVersion(String version) {
        currentVersionView.setText(version);
        currentVersionView.setTag(version);
        newVersionLayout.setVisibility(View.GONE);
    }

    /**
     * Turns real CRLF pairs and escaped backslash-r-backslash-n or backslash-n sequences into
     * newlines; the escaped CRLF is replaced before the lone backslash-n, otherwise it would leave
     * a stray backslash-r in front of the newline. Null input returns null.
     */
    private String formatReleaseLog(String changeLog) {
        if (changeLog == null) return null;
        return changeLog.replace("\r\n", "\n")
                .replace("\\r\\n", "\n")
                .replace("\\n", "\n");
    }

    /**
     * Finds the updated device in connectedDevices by getMac() and copies its newest version into
     * its current version; if no device matches, the list is only redrawn.
     */
    private void onHyfiUpdateSuccess() {
        ToastUtils.showToast(getString(R.string.wifi_son_update_status_success));
        for (DevHyFiConnectedBean device : connectedDevices) {
            if (selectedDevice.getMac() == device.getMac()) {
                device.setCurFwVersion(device.getNewestFwVersion());
                break;
            }
        }
        deviceAdapter.setItems(connectedDevices);
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push payload is read from the "msg_service_extra" parcelable extra; only a
            // "newFirmware" type sets the indicator and re-fetches router info.
            AppPushMsgBroadcastEntity appPushEntity = (AppPushMsgBroadcastEntity) intent.getParcelableExtra("msg_service_extra");
            String pushType = appPushEntity.msgType;
            if (pushType != null && CommonUtils.equalsExact(pushType, "newFirmware")) {
                MainApplication.setUpdateIndicator(true, "newFirmware");
                onInitFinished();
            }
        }
    };



}
