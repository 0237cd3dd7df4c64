/*
 * Hosts the SettingList React screen and turns its navigation requests into native activity
 * launches. navigateTo handles a few targets itself (firmware upgrade, account unbinding with the
 * current username, admin protection after a host-info request, and WDS only outside cloud mode)
 * and falls back to the jumpTargets table for the rest. While resumed it listens for app events
 * and push broadcasts, matching incoming events against request ids stored when commands were
 * sent. The results update the screen's props or shared preferences, or start further activities.
 * onPreCreate reads a one-time jump_type, which the first resume performs instead of refreshing
 * the bind state.
 */
package com.jaltatia.reactnative.componententry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.facebook.react.ReactActivity;
import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.LanInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageUnbindActivity;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageUnlinkActivity;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.advancesetting.ModifyAdminPasswordAndNameActivity;
import com.jaltatia.mf.ui.advancesetting.RebootOrResetActivity;
import com.jaltatia.mf.ui.advancesetting.RouterCheckFwVersionActivity;
import com.jaltatia.mf.ui.advancesetting.RouterDHCPSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterElinkModeSwitchActivity;
import com.jaltatia.mf.ui.advancesetting.RouterElinkModuleSettingActivity;
import com.jaltatia.mf.ui.advancesetting.RouterGuestNetSettingActivity;
import com.jaltatia.mf.ui.advancesetting.RouterHnatSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterHostSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterLanSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterNetSettingsActivity;
import com.jaltatia.mf.ui.advancesetting.RouterWdsSettingsMainActivity;
import com.jaltatia.mf.ui.advancesetting.SysPermissionActivity;
import com.jaltatia.mf.ui.devicemanage.AdminProtectionActivity;
import com.jaltatia.mf.ui.wifison.WifiSonCheckFwVersionActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;
import common.react.event.bridge.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class MFRctSettingsActivity extends ReactContainerActivity {

    /**
     * Maps target names from the screen to activity classes for the default branch of navigateTo.
     * The map is static but filled by the instance initializer blocks below, so each new instance
     * puts the same entries again and leaves the contents unchanged.
     */
    private static final Map<String, Class<? extends Activity>> jumpTargets = new HashMap<>(10);

    { jumpTargets.put("showNetworkSetting", RouterNetSettingsActivity.class); }
    { jumpTargets.put("showLANSetting", RouterLanSettingsActivity.class); }
    { jumpTargets.put("showDHCPSetting", RouterDHCPSettingsActivity.class); }
    { jumpTargets.put("showWiFiSetting", RouterHostSettingsActivity.class); }
    { jumpTargets.put("showGuestNetworkSetting", RouterGuestNetSettingActivity.class); }
    { jumpTargets.put("showWds", RouterWdsSettingsMainActivity.class); }
    { jumpTargets.put("showRebootReset", RebootOrResetActivity.class); }
    { jumpTargets.put("showAbout", AboutActivity.class); }
    //云账号
    { jumpTargets.put("jumpToBundleMercuryId", CloudAccountManageUnlinkActivity.class); }
    { jumpTargets.put("jumpToUnbundleMercuryId", CloudAccountManageUnbindActivity.class); }

    { jumpTargets.put("showElinkSetting", RouterElinkModuleSettingActivity.class); }
    { jumpTargets.put("showModeSwitch", RouterElinkModeSwitchActivity.class); }
    { jumpTargets.put("showHnat", RouterHnatSettingsActivity.class); }
    { jumpTargets.put("showResetAdminPw", ModifyAdminPasswordAndNameActivity.class); }
    { jumpTargets.put("showSysPermission", SysPermissionActivity.class); }

    private Context context;

    /**
     * Id returned by devReqGetHostInfoAndLimitTime; the event handler matches it to either open
     * AdminProtectionActivity or show the error.
     */
    private int hostInfoReqId;

    private Handler handler;
    /**
     * Id of the delayed LAN status request; onPause cancels it together with the bind-info
     * request.
     */
    private int lanStatusReqId;
    /**
     * Taken from the jump_type extra: 0 opens network settings and 1 opens firmware upgrade, while
     * -1 (the default when the extra is absent) or any other value does nothing.
     */
    private int jumpType;
    /**
     * Set in onPreCreate and cleared by the first onResume that has a usable jumpType, so the jump
     * happens at most once per activity instance; when jumpType is -1 the flag stays true but has
     * no effect.
     */
    private boolean pendingJump = false;

    /**
     * The targets named in the switch are handled before the table lookup; a target that is
     * neither in the switch nor in jumpTargets does nothing.
     */
    @Override
    public void navigateTo(String target) {
        Class<? extends Activity> targetCls = null;
        switch (target) {
            case "showSoftUpgrade": {
                openFirmwareUpgrade();
                break;
            }
            // Handled here rather than through jumpTargets so that the username in initialProps,
            // set by showBindState or by the cloud launch bundle, is passed along; it is null if
            // neither stored one. NO_HISTORY keeps the unbind page off the back stack once the
            // user leaves it.
            case "jumpToUnbundleMercuryId": {
                Intent intent = new Intent(this, CloudAccountManageUnbindActivity.class);
                intent.putExtra("username", initialProps.getString("username"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            }
            case "showHostGuard": {
                // Only sends the request; a positive id means it went out and the result arrives
                // later in appEventHandler, while zero or a negative id shows a send-failure
                // toast.
                hostInfoReqId = appContext.devReqGetHostInfoAndLimitTime();
                if(hostInfoReqId>0) {
                }else
                    ToastUtils.showRedDotToast(getString(R.string.send_command_fail));
                break;
            }
            // In cloud mode WDS is refused with a toast, so navigateTo never uses the showWds
            // table entry.
            case "showWds": {
                if (MainApplication.isCloudMode()) {
                    ToastUtils.showToast(R.string.wan_settings_wds_only_support_local);
                } else {
                    targetCls = RouterWdsSettingsMainActivity.class;
                    AppUtil.startActivity(this, targetCls);
                }
                break;
            }
            default: {
                if (jumpTargets.containsKey(target)) {
                    targetCls = jumpTargets.get(target);
                    AppUtil.startActivity(this, targetCls);
                }
                break;
            }
        }
    }

    @Override
    protected String getMainComponentName() {
        return "SettingList";
    }


    /**
     * Runs two seconds after each resume; the lanStatusReqId branch of appEventHandler handles the
     * reply.
     */
    private void requestLanStatus() {
        this.lanStatusReqId = appContext.devReqGetLANStatus(false);
    }


    /**
     * The id is kept in MFRctControlModule's static field, where appEventHandler matches it and
     * onPause cancels it.
     */
    private void requestBindInfo(){
        MFRctControlModule.sBindInfoReqId = appContext.devReqAcquireBindInfo();
    }

    /**
     * Case 0 goes through navigateTo so the jumpTargets mapping for showNetworkSetting applies.
     */
    private void handleJumpType() {
        switch (jumpType) {
            case 0:
                navigateTo("showNetworkSetting");
                break;
            case 1:
                openFirmwareUpgrade();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the showSoftUpgrade target and jump_type 1; a router with either the WIFI_SON or
     * the WIFI_SON_MESH feature gets the WifiSon upgrade page.
     */
    private void openFirmwareUpgrade() {
        boolean isWifiSon = appContext.supportFeature(MFAppContext.WIFI_SON) ||
                appContext.supportFeature(MFAppContext.WIFI_SON_MESH);
        Intent intent;
        if (isWifiSon)
            intent = new Intent(this, WifiSonCheckFwVersionActivity.class);
        else
            intent = new Intent(this, RouterCheckFwVersionActivity.class);

        startActivity(intent);
    }

    /**
     * Any state other than 1 marks the screen unbound. State 1 needs at least one username
     * argument and reads username[0], so calling it with none throws
     * ArrayIndexOutOfBoundsException. The whole initialProps bundle is then pushed to the running
     * React root; for example showBindState(2) sends isBind=false and leaves any earlier username
     * in place.
     */
    private void showBindState(int currentState,String... username) {
        if (1 != currentState) {
            initialProps.putBoolean("isBind", false);
        } else {
            initialProps.putBoolean("isBind", true);
            initialProps.putString("username", username[0]);
        }
        updateAppProperties(initialProps);
    }

    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            // Bind-info replies: in cloud mode the device counts as bound to the stored user email
            // whatever the reply says. In local mode param0 0 means success, and then
            // appGetBindStatus 0 means unbound while any other value means bound to
            // appGetBindUserName.
            if (appEvent.id == MFRctControlModule.sBindInfoReqId) {
                if (MainApplication.isCloudMode()) {
                    showBindState(1, SharedPrefs.getUserEmail());
                } else {
                    if (appEvent.param0 == 0) {
                        if (appContext.appGetBindStatus() == 0) {
                            showBindState(2);
                        } else {
                            showBindState(1, appContext.appGetBindUserName());
                        }
                    } else {
                        AppUtil.handleCloudError(MFRctSettingsActivity.this, appEvent.lparam);
                    }
                }
            }
            else if(lanStatusReqId == appEvent.id){
                if (appEvent.param0 == 0) {
                    /* 当返回 lan info 后,保存当前的IP地址和掩码 */
                    LanInfoBean info = appContext.appGetLanConfig();
                    String ipNetMask = info.ipaddr + "/" + info.netmask;
                    SharedPrefs.setRouterLanIpNetmask(ipNetMask);
                }
            }else if(MFRctControlModule.sFeedBackReqId==appEvent.id){
                new EventDispatcher().dispatch("FeedbackUploadEvent",appEvent);
            }
            else if (appEvent.id == hostInfoReqId) {
                if (appEvent.param0 == 0) {
                    // The cast holds because onPreCreate set context to this activity; when param0
                    // is non-zero, the lparam error code is shown as a toast instead.
                    AppUtil.startActivity((ReactActivity) context, AdminProtectionActivity.class);
                }else {
                    ToastUtils.showRedDotToast(CommonUtils.getErrorMessage(appEvent.lparam));
                }
            }
        }
    };

    /**
     * Handles push broadcasts: newFirmware turns on the firmware update indicator and newApp
     * records that an app update is available.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity msg =
                    intent.getParcelableExtra("msg_service_extra");
            if (null != msg.msgType) {
                if (CommonUtils.equalsExact(msg.msgType, "newFirmware"))
                    MainApplication.setUpdateIndicator(true, "newFirmware");
                else if (CommonUtils.equalsExact(msg.msgType, "newApp"))
                    SharedPrefs.setHasAppUpdate(true);
                else
                    CommonUtils.equalsExact(msg.msgType, "newFeedback");
            }
        }
    };

    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!SharedPrefs.hasAppUpdate()){
                SharedPrefs.hasFeedbackUpdate();
            }
        }
    };

    /**
     * Undoes what onResume set up: stops event delivery, drops the pending delayed LAN request,
     * unregisters both receivers and cancels the LAN status and bind-info tasks. Every onResume
     * registers the receivers again, so onPause and onResume have to stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        appContext.unregisterEventListener(appEventHandler);
        // Removes the two-second LAN status runnable if it has not run yet, so no request goes out
        // after the activity pauses.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(pushReceiver);
        unregisterReceiver(indicatorReceiver);
        appContext.appCancelTaskByIDs(lanStatusReqId,MFRctControlModule.sBindInfoReqId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks JavaScript to refresh its configuration each time the screen returns to the
        // foreground.
        emitDeviceEvent("UpdateConfigEvent",0);
        appContext.registerEventListener(appEventHandler);
        // Both receivers accept broadcasts only from senders holding
        // BasePushService.pushPermission.
        registerReceiver(pushReceiver,
                new IntentFilter(BasePushService.msgBroadcastAction),
                BasePushService.pushPermission, null);
        registerReceiver(indicatorReceiver,
                new IntentFilter("com.fast.cloudapp.update_indicator"),
                BasePushService.pushPermission, null);
        // The first resume with a jump_type performs the jump instead of refreshing the bind
        // state; every later resume takes the else branch.
        if (pendingJump && jumpType != -1) {
            pendingJump = false;
            handleJumpType();
        } else {
            // Cloud mode needs no request because the screen is marked bound to the stored email
            // at once; in local mode the bind state arrives later through appEventHandler.
            if (MainApplication.isCloudMode()) {
                showBindState(1, SharedPrefs.getUserEmail());
                if (null != MainApplication.currentCloudDevice)
                    MainApplication.getPushMsgDao().setCurrentMac(MainApplication.currentCloudDevice.getMac());
            } else {
                // The push message store is pointed at the saved router MAC here, and at the
                // current cloud device's MAC in cloud mode.
                requestBindInfo();
                MainApplication.getPushMsgDao().setCurrentMac(SharedPrefs.getRouterMac(""));
            }
        }
        if(AppUtil.getVersionCode(context)<SharedPrefs.getAppVersionCode(-1)
                || SharedPrefs.hasAppUpdate() || SharedPrefs.hasFeedbackUpdate()){
            SharedPrefs.hasFeedbackUpdate();
        }
        // The LAN status request waits 2000 ms, and onPause removes it if the activity pauses
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLanStatus();
            }
        },2000);
    }

    /**
     * Called from the base onCreate before super.onCreate, so context, jumpType and handler exist
     * before onResume uses them.
     */
    @Override
    protected void onPreCreate(){
        // The super call sets appContext, which navigateTo and the launch bundle need.
        super.onPreCreate();
        context = this;
        jumpType = getIntent().getIntExtra("jump_type", -1);
        pendingJump = true;
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }
}
