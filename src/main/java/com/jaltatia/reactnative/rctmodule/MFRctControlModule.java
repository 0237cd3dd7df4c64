/*
 * Bridges the JavaScript side of the setup and cloud screens to native Android, exposed to JS
 * under the name "MFAndroidControl". Navigation methods turn JS maps into Intent extras or into
 * fields on MainApplication.guidanceEntity, then start a native Activity from the stored React
 * context or the current Activity. Cloud methods start requests through the shared MFAppContext
 * and keep each returned request id in a static field. The constructor must run before any method,
 * because it sets both the static React context and the app context that the other methods use.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.WirelessSettingBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.advancesetting.RouterNetSettingsActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.base.ReconnectFailedActivity;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.initsetting.SettingWirelessActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.InstallationId;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.reactnative.componententry.MFRctFeatureConflictTipActivity;

/**
 *  控制方法统一汇总
 */
public class MFRctControlModule extends ReactContextBaseJavaModule {

    /**
     * Event name strings, public so other code can emit or match these events by the same name.
     */
    public static final String sCloudLoginEvent = "CloudLoginEvent";
    public static final String sFeedbackUploadEvent = "FeedbackUploadEvent";
    /**
     * Each request id field holds only the latest id of its kind, because every new request
     * overwrites it.
     */
    public static int sLoginReqId;
    public static int sFeedBackReqId;
    /**
     * Static and set on every construction, so it always points at the context of the most
     * recently built module instance.
     */
    public static ReactContext sReactContext;
    public static int sBindInfoReqId;

    private MFAppContext mAppContext;

    /**
     * Needs MainApplication.instance set before React builds its modules, or the app context
     * lookup fails.
     */
    public MFRctControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sReactContext = reactContext;
        mAppContext = MainApplication.instance.getAppContext();
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        // JS reaches these methods through this name on NativeModules.
        return "MFAndroidControl";
    }

    /**
     * 从react native web界面跳转回原生Activity界面
     */
    @ReactMethod
    public void jumpBackToNativeActivity() {
        try {
            // Finishes whatever Activity is current, then the second block finishes whichever
            // Activity is current after that; any failure is rethrown to JS as an argument
            // exception.
            Activity curAct = getCurrentActivity();
            if(curAct != null){
                curAct.finish();
            }
        }catch (Exception e){
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }

        try {
            Activity curAct = getCurrentActivity();
            if(curAct != null){
                curAct.finish();
            }
        }catch (Exception e){
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void jumpToNativeRouterNetSettingsActivity() {
            Intent intentOpenRouterNet = new Intent(sReactContext, RouterNetSettingsActivity.class);
            // The React context is not an Activity, so Android requires NEW_TASK to start an
            // Activity from it.
            intentOpenRouterNet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sReactContext.startActivity(intentOpenRouterNet);
    }

    @ReactMethod
    public void jumpToWiFiSetting(ReadableMap hostLanNetInfo, ReadableArray wlanList) {
        Intent intent = new Intent(sReactContext, SettingWirelessActivity.class);
        mAppContext.supportFeature(MFAppContext.WLAN_TRIPLE);
        // Marks the wireless screen as opened from this entry, with the value 5.
        intent.putExtra("guide_setting_type", 5);
        if (hostLanNetInfo.hasKey("lanIp")) {
            intent.putExtra("lan_ip", hostLanNetInfo.getString("lanIp"));
        }
        if (hostLanNetInfo.hasKey("mask")) {
            intent.putExtra("mask", hostLanNetInfo.getString("mask"));
        }
        // Entries with isWRSuccess false add nothing, and a later entry of the same band
        // overwrites the extras of an earlier one.
        for (int i = 0; i < wlanList.size(); i++) {
            ReadableMap wlanInfo = wlanList.getMap(i);
            boolean isWRSuccess = wlanInfo.getBoolean("isWRSuccess");
            if (isWRSuccess) {
                // The "&" test comes first because a combined type such as "2.4G&5G" also contains
                // "5G" and would otherwise be stored as plain 5G.
                if (wlanInfo.getString("wlanType").contains("&")) {
                    intent.putExtra("bsSsid", getWifiSsid(wlanInfo));
                    intent.putExtra("bsPwd", getWifiPwd(wlanInfo));
                } else if (wlanInfo.getString("wlanType").equals("2.4G")) {
                    intent.putExtra("2G4Ssid", getWifiSsid(wlanInfo));
                    intent.putExtra("2G4Pwd", getWifiPwd(wlanInfo));
                } else if (wlanInfo.getString("wlanType").contains("5G")) {
                    // For example "5G2" goes to the 5G2 extras, while "5G" and "5G1" both fall to
                    // the plain 5G extras below.
                    if (wlanInfo.getString("wlanType").equals("5G2")) {
                        intent.putExtra("5G2Ssid", getWifiSsid(wlanInfo));
                        intent.putExtra("5G2Pwd", getWifiPwd(wlanInfo));
                    } else {
                        // 5G, and the first 5G band (5G1) of a tri-band router: the wireless screen's 5G.
                        intent.putExtra("5GSsid", getWifiSsid(wlanInfo));
                        intent.putExtra("5GPwd", getWifiPwd(wlanInfo));
                    }
                }
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    /**
     * 功能冲突提示
     *
     * @param entranceType 功能入口类型
     */
    @ReactMethod
    public void jumpToNativeFeatureConflictTip(int entranceType) {
        Intent intentForward = new Intent(sReactContext, MFRctFeatureConflictTipActivity.class);
        intentForward.putExtra("entrance_type", entranceType);
        intentForward.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intentForward);
    }

    @ReactMethod
    public void jumpToNativeSetRelaySuccess(ReadableMap hostWirelessInfo, ReadableMap hostLanNetInfo) {
        // Reset first so that a missing or null wlan_bs leaves band steering off instead of
        // keeping a value from an earlier run.
        MainApplication.guidanceEntity.enableBS = false;

        if (hostWirelessInfo.hasKey("wlan_bs")) {
            ReadableMap wlan_bs = hostWirelessInfo.getMap("wlan_bs");
            if (wlan_bs != null) {
                MainApplication.guidanceEntity.enableBS = wlan_bs.getBoolean("bs_enable");
                // Within a band map that is present, a missing ssid or key is written as null and
                // replaces any earlier value.
                MainApplication.guidanceEntity.wifiBSSSID = wlan_bs.hasKey("ssid") ? wlan_bs.getString("ssid") : null;
                MainApplication.guidanceEntity.wifiBSPWD = wlan_bs.hasKey("key") ? wlan_bs.getString("key") : null;
            }
        }

        if (hostWirelessInfo.hasKey("wlan_host_2g")) {
            ReadableMap wlan_host_2g = hostWirelessInfo.getMap("wlan_host_2g");
            if (wlan_host_2g != null) {
                MainApplication.guidanceEntity.wifi2GSSID = wlan_host_2g.hasKey("ssid") ? wlan_host_2g.getString("ssid") : null;
                MainApplication.guidanceEntity.wifi2GPWD = wlan_host_2g.hasKey("key") ? wlan_host_2g.getString("key") : null;
            }
        }

        if (hostWirelessInfo.hasKey("wlan_host_5g")) {
            ReadableMap wlan_host_5g = hostWirelessInfo.getMap("wlan_host_5g");
            if (wlan_host_5g != null) {
                MainApplication.guidanceEntity.wifi5GSSID = wlan_host_5g.hasKey("ssid") ? wlan_host_5g.getString("ssid") : null;
                MainApplication.guidanceEntity.wifi5GPWD = wlan_host_5g.hasKey("key") ? wlan_host_5g.getString("key") : null;
            }
        }

        if (hostWirelessInfo.hasKey("wlan_host_5g_1")) {
            ReadableMap wlan_host_5g_1 = hostWirelessInfo.getMap("wlan_host_5g_1");
            if (wlan_host_5g_1 != null) {
                MainApplication.guidanceEntity.wifi5G1SSID = wlan_host_5g_1.hasKey("ssid") ? wlan_host_5g_1.getString("ssid") : null;
                MainApplication.guidanceEntity.wifi5G1PWD = wlan_host_5g_1.hasKey("key") ? wlan_host_5g_1.getString("key") : null;
            }
        }

        if (hostWirelessInfo.hasKey("wlan_host_5g_4")) {
            ReadableMap wlan_host_5g_4 = hostWirelessInfo.getMap("wlan_host_5g_4");
            if (wlan_host_5g_4 != null) {
                MainApplication.guidanceEntity.wifi5G4SSID = wlan_host_5g_4.hasKey("ssid") ? wlan_host_5g_4.getString("ssid") : null;
                MainApplication.guidanceEntity.wifi5G4PWD = wlan_host_5g_4.hasKey("key") ? wlan_host_5g_4.getString("key") : null;
            }
        }

        Intent intent = new Intent(sReactContext, ReconnectFailedActivity.class);
        // relay_success is set only together with a lan_ip; without that key the screen opens with
        // neither extra.
        if (hostLanNetInfo.hasKey("lan_ip")) {
            intent.putExtra("lan_ip", hostLanNetInfo.getString("lan_ip"));
            intent.putExtra("relay_success", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeSetupSuccess(ReadableMap args) {
        // With no reconnect needed, the user goes straight back to InitAppActivity with login type
        // 4, as in skipConfigGuide.
        if (!args.getBoolean("need_reconnect")) {
            Intent intent;
            intent = new Intent(getCurrentActivity(), InitAppActivity.class);
            intent.putExtra("extra_login_type", 4);
            // CLEAR_TOP brings back an existing InitAppActivity by removing the Activities above
            // it; the start uses the current Activity, so no NEW_TASK is needed here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getCurrentActivity().startActivity(intent);
            return;
        }

        WirelessSettingBean wirelessSettingBean = new WirelessSettingBean();
        wirelessSettingBean.mGet24GSsid = args.getString("mGet24GSsid");
        wirelessSettingBean.mGet5GSsid = args.getString("mGet5GSsid");
        wirelessSettingBean.mGet5G2Ssid = args.getString("mGet5G2Ssid");
        wirelessSettingBean.mGetBSSsid = args.getString("mGetBSSsid");
        // The BS and 2.4G values and the 5G and 5G4 values go into the bean here; the 5G1 net id
        // is read below with no 5G1 name passed in.
        wirelessSettingBean.initWifiSetting(args.getInt("currentType"), args.getBoolean("enableBS"), args.getString("bsssid"),
                args.getString("bspwd"), args.getString("m24gssid"), args.getString("m24gpwd"),
                args.getString("m5gssid"), args.getString("m5gpwd"), args.getString("m5g4ssid"),
                args.getString("m5g4pwd"));

        // The net id fields are read from the bean only after this call has run on it.
        AppUtil.updateWifiConfigurations(wirelessSettingBean);
        int netId = 0;
        int reconnectType = args.getInt("reconnectType");
        // 1: 2.4G, 2: 5G, 3: 5G1, 4: 5G4, 5: 双频合一
        switch (reconnectType) {
            case 1:
                netId = wirelessSettingBean.m2GNetId;
                break;
            case 2:
                netId = wirelessSettingBean.m5GNetId;
                break;
            case 3:
                netId = wirelessSettingBean.m5G1NetId;
                break;
            case 4:
                netId = wirelessSettingBean.m5G4NetId;
                break;
            case 5:
                netId = wirelessSettingBean.mBSNetId;
                break;
        }
        Intent intent = new Intent(getCurrentActivity(), SettingReconnectActivity.class);
        intent.putExtra("ssid", args.getString("ssid"));
        intent.putExtra("passwd", args.getString("passwd"));
        intent.putExtra("wifimanager_netid", netId);
        intent.putExtra("bssid", args.getString("bssid"));
        intent.putExtra("offline_time", args.getInt("offline_time"));
        // Always true here, because the method returned earlier when need_reconnect was false.
        intent.putExtra("need_reconnect", args.getBoolean("need_reconnect"));
        intent.putExtra("isWiredRelay", args.getBoolean("isWiredRelay"));
        intent.putExtra("isWirelessRelay", args.getBoolean("isWirelessRelay"));
        intent.putExtra("lanIp", args.getString("lanIp"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void skipConfigGuide() {
        Intent intent;
        intent = new Intent(getCurrentActivity(), InitAppActivity.class);
        intent.putExtra("extra_login_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Needs a current Activity, since it both builds the Intent and starts it.
        getCurrentActivity().startActivity(intent);
    }

    /**
     * Returns the ssid, or "" when the map has no ssid key, and logs the value either way.
     */
    public static String getWifiSsid(ReadableMap wlanInfo) {
        String ssid = "";
        Logger.logError("devlog", "ssid " + (wlanInfo.hasKey("ssid") ? wlanInfo.getString("ssid") : ""));
        if (wlanInfo.hasKey("ssid")) {
            ssid = wlanInfo.getString("ssid");
        }
        return ssid;
    }

    public static String getWifiPwd(ReadableMap wlanInfo) {
        String encryption = "";
        // Returns the key only when encryption is present and not "0" and a key exists; for
        // example encryption "0" gives "", an open network with no password.
        if ((wlanInfo.hasKey("encryption") && !wlanInfo.getString("encryption").equals("0")) && wlanInfo.hasKey("key")) {
            encryption = wlanInfo.getString("key");
        }
        return encryption;
    }

    @ReactMethod
    public void requestGetCloudConfig() {
        // Nothing goes back to JS; only the returned id is kept.
        sBindInfoReqId = mAppContext.devReqAcquireBindInfo();
    }

    @ReactMethod
    public void cloudLogin(String userName, String password, Callback callback) {
        sLoginReqId = mAppContext.cloudReqLogin(userName, password, MFAppConstants.APP_TYPE, InstallationId.getInstallationId());
        // The callback fires as soon as the request call returns, before any login result exists.
        callback.invoke("发送成功");
    }

    @ReactMethod
    public void cloudReqUploadFeedback(String problem, String email) {
        // The Android OS release string, sent as the system version beside the app version.
        String versionName = "" + Build.VERSION.RELEASE;
        String appVersion = AppUtil.getAppVersionName();
        // Requires MainApplication.currentCloudDevice to be set before this call, or it throws on
        // null.
        CloudDeviceInfoBean deviceInfo = MainApplication.currentCloudDevice;
        // The email flag is 1 only for a non-null, non-empty email; for example "" or null gives
        // 0.
        sFeedBackReqId = mAppContext.cloudReqUploadFeedback(
                MFAppConstants.APP_TYPE, problem, deviceInfo.deviceModel, deviceInfo.deviceHwVer,
                deviceInfo.fwVer, email != null && !email.equals("") ? 1 : 0,
                email, "Android", versionName, appVersion);
        Logger.logInfo("发送过去:" + sFeedBackReqId);
    }
}
