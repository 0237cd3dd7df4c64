package com.jaltatia.mf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.entity.GuidanceEntity;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.PushMsgDao;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.reactnative.MFRctPackage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The application: holds the one MFAppContext of the app, made in onCreate, and the state that
 * the screens share while the app runs (the managed router, cloud or local mode, the router's
 * module spec and Wi-Fi, badges).
 */
public class MainApplication extends Application implements ReactApplication {
    // Sections of the terminal screens that are shown when the router supports them.
    public static final boolean SHOW_HOST_SPEED = true;
    public static final boolean SHOW_HOST_BLOCK = true;
    public static final boolean SHOW_BANDWIDTH_SETTING = true;
    public static final boolean SHOW_LIMIT_SETTING = true;
    public static final boolean hideHostIp = false;

    /**
     * Highest major version of the router's module spec this app understands.
     */
    private static final int MODULE_SPEC_MAJOR_VERSION = 1;

    /**
     * Null until onCreate runs; getContext and refreshAppContext read it, so they must not be used
     * before then.
     */
    public static MainApplication instance;

    /**
     * The router managed through the cloud; null in local mode.
     */
    public static CloudDeviceInfoBean currentCloudDevice;
    public static String currentDeviceAlias;
    public static RouterModuleSpec moduleSpec;
    /**
     * The router's Wi-Fi bands, as set from the module spec: 0 2.4G only, 1 2.4G+5G,
     * 2 2.4G+5G1+5G4, 4 and 5 the same two with band steering.
     */
    public static int wlanBandInfo;
    /**
     * Old and new Wi-Fi names and passwords of a change that needs the phone to reconnect.
     */
    public static GuidanceEntity guidanceEntity = new GuidanceEntity();
    public static String currentHostMac;
    public static boolean deviceBindSucceeded;
    /**
     * Null until the router list first learns whether it was opened by the start screen.
     */
    public static Boolean isFromInit;
    /**
     * A new push message or log arrived for the current router.
     */
    public static boolean sHasNewLog;

    // Wi-Fi state shown by the status screen
    public static String sWifi2gSsid;
    public static boolean sWifi2gEnable;
    public static String sWifi5gSsid;
    public static boolean sWifi5gEnable;
    public static String sWifi5g1Ssid;
    public static boolean sWifi5g1Enable;
    public static String sWifi5g4Ssid;
    public static boolean sWifi5g4Enable;
    public static String sBandSteeringSsid;
    public static boolean sBandSteeringEnable;
    public static boolean sBandSteeringWifiEnable;

    // Terminal controls the router supports
    public static boolean sSupportBlockCtrl;
    public static boolean sSupportSpeedCtrl;
    public static boolean sSupportPlanRule;
    public static boolean sSupportDomainRule;

    /**
     * Changed only through setCloudMode and clearSession.
     */
    private static boolean cloudMode;
    private static boolean needLogin;
    private static String routerIp;
    private static PushMsgDao pushMsgDao;

    private MFAppContext appContext;

    /**
     * Runs the React pages with the app's native modules and views. The pages come as the JS
     * bundle asset, built apart from this app; without it no instance is made and the React
     * screens stay empty.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Without developer support the React pages load from the bundled JS asset, never from
            // a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new MFRctPackage());
        }

        @Override
        public ReactInstanceManager getReactInstanceManager() {
            try {
                // Opening and closing the asset only tests that it exists; nothing is read here.
                getApplication().getAssets().open(getBundleAssetName()).close();
            } catch (IOException e) {
                return null;
            }
            return super.getReactInstanceManager();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the context made next and many static initializers read the app context.
        instance = this;
        // getPushMsgDao returns null until this line has run.
        pushMsgDao = new PushMsgDao(this);
        appContext = new MFAppContext();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public MFAppContext getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return instance;
    }

    public static PushMsgDao getPushMsgDao() {
        return pushMsgDao;
    }

    /**
     * True while a router is managed through the cloud account, false on the router's own LAN.
     */
    public static boolean isCloudMode() {
        return cloudMode;
    }

    public static void setCloudMode(boolean cloud) {
        cloudMode = cloud;
    }

    /**
     * Leaves cloud mode and forgets the cloud router, keeping the name of the router picked in
     * the device list.
     */
    public static void clearSession() {
        cloudMode = false;
        currentCloudDevice = null;
    }

    /**
     * Forgets the managed router and leaves cloud mode.
     */
    public static void resetLoginState() {
        // clearSession runs first; the alias is the one thing it keeps, so it is cleared here.
        clearSession();
        currentDeviceAlias = null;
    }

    public static void setNeedLogin(boolean need) {
        needLogin = need;
    }

    public static String getRouterIp() {
        return routerIp;
    }

    public static void setRouterIp(String ip) {
        routerIp = ip;
    }

    /**
     * Keeps the spec and derives wlanBandInfo from it; null forgets it.
     */
    public static void setRouterModuleSpec(RouterModuleSpec spec) {
        moduleSpec = spec;
        if (spec != null) {
            // Checked in this order, so a router with both 5G-1/5G-4 and plain 5G support counts
            // as 2.
            int bands = CommonUtils.isPositive(spec.mIfSupport5g15g4) ? 2 : CommonUtils.isPositive(spec.mIfSupport5g) ? 1 : 0;
            // Steering adds 3 only when there is a 5G band: 5G-1/5G-4 with steering gives 5, 5G
            // with steering gives 4, and 2.4G only stays 0 even with steering; 3 is never set.
            wlanBandInfo = bands > 0 && CommonUtils.isPositive(spec.mIfSupportWlanBS) ? bands + 3 : bands;
        }
    }

    /**
     * A spec version is supported when its major number (before the first '.') is at most the
     * one this app understands.
     */
    public static boolean isModuleSpecVersionSupported(String version) {
        // A missing version counts as unsupported.
        if (version == null) {
            return false;
        }
        try {
            // "1.2.3" gives 1 and is supported, "2.0" gives 2 and is not; "", ".1" or "v1" have no
            // number before the first dot, so parsing throws and they count as unsupported.
            return Integer.parseInt(version.trim().split("\\.")[0]) <= MODULE_SPEC_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The new firmware may bring another module spec, so the stored one is dropped and fetched again.
     */
    public static void onFirmwareUpgradeStarted() {
        // Only the spec is dropped; wlanBandInfo keeps its last value until the next spec is set.
        setRouterModuleSpec(null);
    }

    public static void onDeviceBound() {
        deviceBindSucceeded = true;
    }

    /**
     * Restarts the context's sync, as its constructor does, so it runs with the new session.
     */
    public static void refreshAppContext() {
        instance.appContext.appSyncStart();
    }

    /**
     * Sets a badge: "newApp" for an app update, otherwise ("newFirmware") the new-firmware badge of
     * the current router; then tells the screens through the update_indicator broadcast.
     */
    public static void setUpdateIndicator(boolean on, String key) {
        // A null or any other key falls to the firmware badge of the current router.
        if ("newApp".equals(key)) {
            SharedPrefs.setHasAppUpdate(on);
        } else {
            getPushMsgDao().setCurrentSettingIndicator(on);
        }
        Intent intent = new Intent("com.fast.cloudapp.update_indicator");
        // The new state goes in this extra: 1 on, 0 off.
        intent.putExtra("update_indicator_extra_setting", on ? 1 : 0);
        // Only receivers holding BasePushService.pushPermission get it.
        getContext().sendBroadcast(intent, BasePushService.pushPermission);
    }
}
