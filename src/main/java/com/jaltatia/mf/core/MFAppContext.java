/*
 * Wraps one native router-management context behind Java methods and a private event bus. Class
 * initialization loads the JNI library, and a field initializer creates the native context, so
 * every wrapper can pass that handle as its first native argument; the constructor then starts
 * sync with a query built from device and app details. Most public methods forward their arguments
 * unchanged, but a few reshape results in Java: display names have their mixed suffix rewritten,
 * discovered routers are filtered by status, guest and wireless beans are flattened into
 * positional native arguments, and feature flags are derived from the module spec. postAppEvent
 * and postAppBroadcastEvent turn four numbers into event objects and post them on this instance's
 * own EventBus, so listeners must register through this object. appDeInit stops sync before it
 * releases the native context.
 */
package com.jaltatia.mf.core;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AdminProtectingTerminalDeviceBean;
import com.jaltatia.mf.bean.AppNewVersionInfo;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.bean.DevHyFiSearchedBean;
import com.jaltatia.mf.bean.DhcpConfigBean;
import com.jaltatia.mf.bean.FwUpgradeInfoBean;
import com.jaltatia.mf.bean.FwUpgradeProcessInfo;
import com.jaltatia.mf.bean.GuestNetSettingBean;
import com.jaltatia.mf.bean.LanInfoBean;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.PPPoETransferBean;
import com.jaltatia.mf.bean.RouterDetectDhcpClientBean;
import com.jaltatia.mf.bean.RouterDetectDhcpServerBean;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.bean.RouterHostAndWdsBean;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.bean.RouterLanDhcpcInfoBean;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.bean.RouterSettingTimeItemBean;
import com.jaltatia.mf.bean.RouterWdsInfo;
import com.jaltatia.mf.bean.RouterWdsScanBean;
import com.jaltatia.mf.bean.RouterWiredRelayStatusBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.entity.CloudEventAttribute;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.InstallationId;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.concurrent.SingleThreadExecutorHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MFAppContext {

    /**
     * Prefixes the log lines written by postAppEvent and postAppBroadcastEvent, so those entries
     * show the class they came from.
     */
    private static final String TAG = MFAppContext.class.getSimpleName();

    /**
     * Instance field initializers run before the constructor body, so this handle already exists
     * when the constructor calls appSyncStart. All four feedback flags are passed as false. Every
     * wrapper below hands this value to native code, and the shown code never assigns it again.
     */
    private long mNativeContextPointer = appInit(false, false, false, false);

    /**
     * This is a private bus for this context, not greenrobot's default instance, so events posted
     * here reach only subscribers registered through this object or through this field. The field
     * is public, so other code can also post or register on it directly.
     */
    public EventBus mEventBus = new EventBus();

    /**
     * The admin user name and login type are kept only on the Java side. They are read and written
     * through their getters and setters, and no call in this class sends them to native code.
     */
    private String mAdminUserName;
    private int mAdminLoginType;

    /**
     * These band selectors are used only by isSupportWlanServiceAttr, where each one picks a
     * wlan_service_attr key and the matching module-spec list. They are private, so callers choose
     * a band through the WLAN_AUTH/TWT/OFDMA feature IDs instead.
     */
    private static final int BAND_2G = 0;
    private static final int BAND_5G = 1;
    private static final int BAND_5G_1 = 2;
    private static final int BAND_5G_4 = 3;

    /**
     * Feature IDs for supportFeature. The values 4 to 65 stay clear of CLOUD, EPT_MANAGE and
     * PLUGIN_MANAGE (1 to 3), so EPT_MANAGE can sit in the same switch without a duplicate case
     * label. A new ID must not reuse an existing value, or the switch will not compile.
     */
    public static final int WAN_CONFIG = 4;
    public static final int LAN_CONFIG = 5;
    public static final int MAC_CONFIG = 6;
    public static final int DHCP_SERVER = 7;
    public static final int WLAN_2G = 8;
    public static final int WLAN_5G = 9;
    public static final int TIME_CONFIG = 10;
    public static final int SOFTWARE_UPGRADE = 11;
    public static final int RESTORE_FACTORY = 12;
    public static final int BACKUP_AND_RESTORE = 13;
    public static final int REBOOT = 14;
    public static final int MODIFY_PASSWORD = 15;
    public static final int SYSTEM_LOG = 16;
    /**
     * NAS and TIME_REGULAR have cases in supportFeature that return false without reading the
     * module spec.
     */
    public static final int NAS = 17;
    public static final int HYFI = 18;
    public static final int WLAN_DOUBLE = 19;
    public static final int WLAN_TRIPLE = 20;
    public static final int WLAN_BS = 21;
    public static final int MIMO_5G = 22;
    /**
     * supportFeature answers ITEM_REGULAR from the spec's mHostDomainMng flag, not from a flag
     * that shares its name.
     */
    public static final int ITEM_REGULAR = 23;
    public static final int MIMO_5G_1 = 24;
    public static final int MIMO_5G_4 = 25;
    public static final int WIFI_SON = 26;
    public static final int GUEST_5G = 27;
    public static final int ELINK_MODULE = 28;
    public static final int CUSTOM_ELINK = 29;
    public static final int USERNAME_CHANGEABLE = 30;
    public static final int WIFI_SWITCH = 31;
    public static final int MODE_SWITCH = 32;
    public static final int HNAT = 33;
    public static final int PPPOE_TRANSFER = 34;
    public static final int TIME_REGULAR = 35;
    public static final int WIFI_SON_MESH = 36;
    public static final int WAN_PORT_DETECT = 37;
    public static final int WLAN_11AX_2G = 38;
    public static final int WLAN_BANDWIDTH_SUPPORT_160M = 39;
    public static final int WLAN_AUTH_2G = 40;
    public static final int WLAN_AUTH_5G = 41;
    public static final int WLAN_AUTH_5G_1 = 42;
    public static final int WLAN_AUTH_5G_4 = 43;
    public static final int WLAN_TWT_2G = 44;
    public static final int WLAN_TWT_5G = 45;
    public static final int WLAN_TWT_5G_1 = 46;
    public static final int WLAN_TWT_5G_4 = 47;
    public static final int WLAN_OFDMA_2G = 48;
    public static final int WLAN_OFDMA_5G = 49;
    public static final int WLAN_OFDMA_5G_1 = 50;
    public static final int WLAN_OFDMA_5G_4 = 51;
    public static final int MIMO_2G = 52;
    public static final int POWER_LIST_TURBO = 53;
    public static final int WLAN_11AX_5G = 54;
    public static final int WLAN_11AX_5G_1 = 55;
    public static final int WLAN_11AX_5G_4 = 56;
    public static final int SMART_DFS_WAIT = 57;
    public static final int WLAN_5G_SUPPORT_BAND3 = 58;
    public static final int WLAN_5G_SUPPORT_160M = 59;
    public static final int SUPPORT_CUSTOM_PORT = 60;
    public static final int DOUBLE_WAN_PORT = 61;
    public static final int SUPPORT_WIRED_RELAY = 62;
    public static final int SUPPORT_WDS_RELAY = 63;
    public static final int SUPPORT_WIRED_COMPACT_MODE = 64;
    public static final int WAN_PORT_SELECT = 65;

    /**
     * Of these three, supportFeature checks only EPT_MANAGE, against mIfSupportEptMng. CLOUD and
     * PLUGIN_MANAGE fall through to the default case, which returns false.
     */
    public static final int CLOUD = 1;
    public static final int EPT_MANAGE = 2;
    public static final int PLUGIN_MANAGE = 3;

    /**
     * Construction has side effects. It creates a native context through the field initializer,
     * then starts sync, which reads MainApplication's context, the installation id and locale, so
     * that application context must be available before anyone constructs this class.
     */
    public MFAppContext() {
        appSyncStart();
    }


    static {
        // Runs once when the class is initialized, which is always before any instance field
        // initializer can call appInitNative. Without it, every native method here would throw
        // UnsatisfiedLinkError on its first call.
        System.loadLibrary("RouterAppContextJNI");
    }


    private native boolean isRouterCommExistNative(long nativeContextPointer);

    /**
     * This is the only native method that takes no handle, because it produces one. Its return
     * value becomes mNativeContextPointer, and the four booleans are forwarded from appInit
     * unchanged.
     */
    private native long appInitNative(boolean deleteDiscoverDatagramFromFeedback, boolean deleteUnknowDatagramFromFeedback, boolean deleteNotLoopbackFromFeedback, boolean reserved);

    private native int appDeInitNative(long nativeContextPointer);

    private native String appGetDeviceIDNative(long nativeContextPointer);

    private native void appSetDeviceIDNative(long nativeContextPointer, String deviceID);

    private native int appSetTokenNative(long nativeContextPointer, String token);

    private native String appGetCloudTokenNative(long nativeContextPointer);

    private native int appSetStokNative(long nativeContextPointer, String stok);

    private native String appGetAdminTokenNative(long nativeContextPointer);

    private native int appSetDevLoginNative(long nativeContextPointer, int devLoginByLocal);

    private native int appSetCloudLoginNative(long nativeContextPointer, int cloudLogin);

    private native int appGetAuthCodeNative(long nativeContextPointer);

    private native int appGetAuthLeftTimesNative(long nativeContextPointer);

    private native int appGetIBindStatusNative(long nativeContextPointer);

    /**
     * appSyncStart is the only caller shown; it passes syncType 1 and the query string it builds
     * from device and app details.
     */
    private native int appSyncStartNative(long nativeContextPointer, int syncType, String deviceQuery);

    /**
     * Called only from the Runnable in appCancelTaskByID, so it runs on the executor thread and
     * never on the caller's thread.
     */
    private native int appCancelTaskByIDNative(long nativeContextPointer, int taskID);

    private native int appSyncStopNative(long nativeContextPointer);

    private native int appDeleteAndCreateRouterCommNative(long nativeContextPointer, String ip, int port);

    /**
     * The cloud and device sanity checks each come as int, long and String natives. The public
     * appCloudSanityCheck and appDevSanityCheck overloads pick one of them at compile time by the
     * static type of the value argument.
     */
    private native MFSanityError appCloudSanityCheckIntNative(long nativeContextPointer, String category, String key, int value);

    private native MFSanityError appCloudSanityCheckLongNative(long nativeContextPointer, String category, String key, long value);

    private native MFSanityError appCloudSanityCheckStringNative(long nativeContextPointer, String category, String key, String value);

    private native MFSanityError appDevSanityCheckIntNative(long nativeContextPointer, String type, String category, String key, int value);

    private native MFSanityError appDevSanityCheckLongNative(long nativeContextPointer, String type, String category, String key, long value);

    private native MFSanityError appDevSanityCheckStringNative(long nativeContextPointer, String type, String category, String key, String value);

    /**
     * This native and those following it are public and take the handle explicitly, so code
     * holding this object can call them directly; the public wrappers always pass this instance's
     * own handle.
     */
    public native ArrayList<CloudEventAttribute> appGetAllPushMsgListNative(long nativeContextPointer);

    public native int appGetHyFiScanStatusNative(long nativeContextPointer);

    public native int appGetTotalSecRuntimeNative(long nativeContextPointer);

    public native int appGetIHnatEnableNative(long nativeContextPointer);

    public native int appGetIBridgeStatusNative(long nativeContextPointer);

    public native int appGetWdsStatusNative(long nativeContextPointer, int band);

    public native int appGetWdsConfigStatusNative(long nativeContextPointer, int band);

    public native int appGetWifiSonUpdateStatusNative(long nativeContextPointer);

    public native int appGetWifiSonCheckStatusNative(long nativeContextPointer);

    public native int appGetSysModeNative(long nativeContextPointer);

    public native int appGetIWanProtoNative(long nativeContextPointer);

    public native int appGetIConnectStatusNative(long nativeContextPointer);

    public native int appGetIAuthCodeNative(long nativeContextPointer);

    public native int appGetIWaitTimeNative(long nativeContextPointer);

    public native int appGetParentConfigEnableNative(long nativeContextPointer);

    public native int appGetIApplyLanWaitTimeNative(long nativeContextPointer);

    public native int appGetBElinkSynEnableNative(long nativeContextPointer);

    public native int appGetBTotalWifiEnableNative(long nativeContextPointer);

    public native int appGetCommonAuthCodeNative(long nativeContextPointer);

    public native int appGetCommonLeftTimeNative(long nativeContextPointer);

    public native RouterDetectDhcpClientBean appGetDetectClientInfoNative(long nativeContextPointer);

    public native RouterDetectDhcpServerBean appGetDetectServerInfoNative(long nativeContextPointer);

    public native FwUpgradeProcessInfo appGetFwUpgradeProcessInfoNative(long nativeContextPointer);

    public native RouterModuleSpec appGetModuleSpecNative(long nativeContextPointer);

    /**
     * This and the cloud account methods that follow pass their arguments through unchanged with
     * this context's handle. The int they return comes straight from native code and is not
     * inspected on the Java side.
     */
    public int cloudReqLogin(String account, String password, String appType, String terminalId) {
        return cloudReqLoginNative(mNativeContextPointer, account, password, appType, terminalId);
    }

    public int cloudReqLogout(String account) {
        return cloudReqLogoutNative(mNativeContextPointer, account);
    }

    public int cloudReqGetVeriCode(int isReset, String account, String accountType, String terminalId) {
        return cloudReqGetVeriCodeNative(mNativeContextPointer, isReset, account, accountType, terminalId);
    }

    public int cloudReqValidateVeriCode(int isReset, String account, String verifyCode) {
        return cloudReqValidateVeriCodeNative(mNativeContextPointer, isReset, account, verifyCode);
    }

    public int cloudReqRegisterReset(int isReset, String account, String password, String verifyCode) {
        return cloudReqRegisterResetNative(mNativeContextPointer, isReset, account, password, verifyCode);
    }

    public int cloudReqModifyPwd(String account, String oldPassword, String newPassword) {
        return cloudReqModifyPwdNative(mNativeContextPointer, account, oldPassword, newPassword);
    }

    /**
     * Unlike the other cloud calls, this one builds its own arguments: the package name constant,
     * the version code read from the application context, the fixed platform string "ANDROID" and
     * the normalized OS version.
     */
    public int cloudReqRetrieveNewestApp() {
        return cloudReqRetrieveNewestAppNative(mNativeContextPointer,
                MFAppConstants.PACKAGE_NAME, AppUtil.getVersionCode(MainApplication.getContext()), "ANDROID", AppUtil.normalizeVersion(AppUtil.getOsVersion()));
    }

    public int cloudReqAcquireDeviceList() {
        // Always requests the device list with the fixed user_Function value 2; callers cannot
        // choose another value through this wrapper.
        return cloudReqAcquireDeviceListNative(mNativeContextPointer, 2);
    }

    public int cloudReqSetAlias(String alias, String deviceId) {
        return cloudReqSetAliasNative(mNativeContextPointer, alias, deviceId);
    }

    public int cloudReqUnbindDevice(String deviceId, String account) {
        return cloudReqUnbindDeviceNative(mNativeContextPointer, deviceId, account);
    }

    public int cloudReqUploadFeedback(String appType, String problem, String deviceModel, String hwVersion, String fwVersion, int hasEmail, String email, String platform, String osVersion, String appVersion) {
        return cloudReqUploadFeedbackNative(mNativeContextPointer, appType, problem, deviceModel, hwVersion, fwVersion, hasEmail, email, platform, osVersion, appVersion);
    }

    /**
     * The overload is chosen by the static type of value: a literal 5 goes to the int native, 5L
     * or a long variable to the long native, and a String to the string native. Boxed or widened
     * values can therefore land on a different native check than expected.
     */
    public MFSanityError appCloudSanityCheck(String category, String key, int value) {
        return appCloudSanityCheckIntNative(mNativeContextPointer, category, key, value);
    }

    public MFSanityError appCloudSanityCheck(String category, String key, long value) {
        return appCloudSanityCheckLongNative(mNativeContextPointer, category, key, value);
    }

    public MFSanityError appCloudSanityCheck(String category, String key, String value) {
        return appCloudSanityCheckStringNative(mNativeContextPointer, category, key, value);
    }

    /**
     * Same overload rule as the cloud checks, with an extra leading type argument; each overload
     * forwards to its own device-side native.
     */
    public MFSanityError appDevSanityCheck(String type, String category, String key, int value) {
        return appDevSanityCheckIntNative(mNativeContextPointer, type, category, key, value);
    }

    public MFSanityError appDevSanityCheck(String type, String category, String key, long value) {
        return appDevSanityCheckLongNative(mNativeContextPointer, type, category, key, value);
    }

    public MFSanityError appDevSanityCheck(String type, String category, String key, String value) {
        return appDevSanityCheckStringNative(mNativeContextPointer, type, category, key, value);
    }

    /**
     * The caller's IP string is passed through unchanged.
     */
    public int devReqDiscoverDevice(String phoneIp) {
        return devReqDiscoverDeviceNative(mNativeContextPointer, phoneIp);
    }

    /**
     * Login with a password alone; devReqAdminLoginWithUserName is the variant that also sends a
     * user name. Neither one updates mAdminUserName or mAdminLoginType.
     */
    public int devReqAdminLogin(String password) {
        return devReqAdminLoginNative(mNativeContextPointer, password);
    }

    public int devReqAdminLoginWithUserName(String username, String password) {
        return devReqAdminLoginWithUserNameNative(mNativeContextPointer, username, password);
    }

    public int devReqBind(String username, String password) {
        return devReqBindNative(mNativeContextPointer, username, password);
    }

    /**
     * The LAN IP arrives as an int and is passed through as is; its native method is declared
     * right after this wrapper.
     */
    public int devReqCommitWdsRelayLanIp(int lanIp){
        return devReqCommitWdsRelayLanIpNative(mNativeContextPointer, lanIp);
    }

    public native int devReqCommitWdsRelayLanIpNative(long nativeContextPointer, int lanIp);

    public int devReqConnect(boolean byManual) {
        return devReqConnectNative(mNativeContextPointer, byManual);
    }

    /**
     * The isWan2 flag is forwarded unchanged here and in the other WAN calls that take it, such as
     * renew, status and the PPPoE and static setters.
     */
    public int devReqDisconnect(boolean isWan2) {
        return devReqDisconnectNative(mNativeContextPointer, isWan2);
    }

    public int devReqDetectWANType() {
        return devReqDetectWANTypeNative(mNativeContextPointer);
    }

    public int devReqCheckCfgStatus() {
        return devReqCheckCfgStatusNative(mNativeContextPointer);
    }

    public int devReqRebootRouter() {
        return devReqRebootRouterNative(mNativeContextPointer);
    }

    public int devReqResetRouter() {
        return devReqResetRouterNative(mNativeContextPointer);
    }

    public int devReqGetUpgradeInfo() {
        return devReqGetUpgradeInfoNative(mNativeContextPointer);
    }

    public int devReqCheckUpgradeInfo() {
        return devReqCheckUpgradeInfoNative(mNativeContextPointer);
    }

    /**
     * The set and get pair for sys mode use separate natives; the value read back by appGetSysMode
     * comes from yet another native.
     */
    public int devReqSetSysMode(int sysmode) {
        return devReqSetSysModeNative(mNativeContextPointer, sysmode);
    }

    public int devReqGetSysMode() {
        return devReqGetSysModeNative(mNativeContextPointer);
    }

    public int devReqGetBridgeStatus() {
        return devReqGetBridgeStatusNative(mNativeContextPointer);
    }

    public int devReqSetBridgeStatus(int bridgeStatus) {
        return devReqSetBridgeStatusNative(mNativeContextPointer, bridgeStatus);
    }

    /**
     * The HyFi device index is a String here and in the remove, alias, reboot and reset calls, and
     * it is passed through untouched.
     */
    public int devReqAddHyfiDevice(String deviceIndex) {
        return devReqAddHyfiDeviceNative(mNativeContextPointer, deviceIndex);
    }

    public int devReqRemoveHyfiDevice(String idx) {
        return devReqRemoveHyfiDeviceNative(mNativeContextPointer, idx);
    }

    public int devReqSetHyfiAlias(String alias, String idx) {
        return devReqSetHyfiAliasNative(mNativeContextPointer, alias, idx);
    }

    public int devReqRebootHyfiDevice(String idx) {
        return devReqRebootHyfiDeviceNative(mNativeContextPointer, idx);
    }

    public int devReqResetHyfiDevice(String idx) {
        return devReqResetHyfiDeviceNative(mNativeContextPointer, idx);
    }

    public int devReqScanHyfiStatus() {
        return devReqScanHyfiStatusNative(mNativeContextPointer);
    }

    public int devReqStartFindHyfiDevice() {
        return devReqStartFindHyfiDeviceNative(mNativeContextPointer);
    }

    public int devReqStopScanHyfiDevice() {
        return devReqStopScanHyfiDeviceNative(mNativeContextPointer);
    }

    public int devReqGetHyfiConnectedDevice() {
        return devReqGetHyfiConnectedDeviceNative(mNativeContextPointer);
    }

    /**
     * isCreate is forwarded as the native parameter named _new.
     */
    public int devReqGetLANStatus(boolean isCreate) {
        return devReqGetLANStatusNative(mNativeContextPointer, isCreate);
    }

    /**
     * mode, ip and netmask are plain ints forwarded in this order; the wrapper does no range or
     * format checking.
     */
    public int devReqCommitLANData(int mode, int ip, int netmask) {
        return devReqCommitLANDataNative(mNativeContextPointer, mode, ip, netmask);
    }

    public int devReqUpdateUpgradeInfo() {
        return devReqUpdateUpgradeInfoNative(mNativeContextPointer);
    }

    public int devReqUpgradeFirmware() {
        return devReqUpgradeFirmwareNative(mNativeContextPointer);
    }

    public int devReqCheckUpgradeProgress() {
        return devReqCheckUpgradeProgressNative(mNativeContextPointer);
    }

    /**
     * Returns 1 for every type without calling native code, so it has no effect on the router.
     */
    public int devReqSpecificForTest(int type) {
        return 1;
    }

    public int devReqGetNetworkStatus(int bandType, boolean isWan2) {
        return devReqGetNetworkStatusNative(mNativeContextPointer, bandType, isWan2);
    }

    public int devReqRenewIP(boolean isWan2) {
        return devReqRenewIPNative(mNativeContextPointer, isWan2);
    }

    public int devReqGetWANStatus(boolean isWan2) {
        return devReqGetWANStatusNative(mNativeContextPointer, isWan2);
    }

    /**
     * Band steering support is sent as an int flag rather than a boolean, alongside the band type.
     */
    public int devReqGetWLANStatus(int bandType, int supportsBandSteering) {
        return devReqGetWLANStatusNative(mNativeContextPointer, bandType, supportsBandSteering);
    }

    public int devReqCheckIfSupportRuntime() {
        return devReqCheckIfSupportRuntimeNative(mNativeContextPointer);
    }

    /**
     * All ten PPPoE values are forwarded in the same order the native signature declares;
     * reqSetPPPoEAdSetting sends the same tail of values without mode, username and password.
     */
    public int devReqSetPPPoE(int mode, String username, String password, int wanRate, int dialMode, int connMode, int mtu, String server, String serviceName, boolean isWan2) {
        return devReqSetPPPoENative(mNativeContextPointer, mode, username, password, wanRate, dialMode, connMode, mtu, server, serviceName, isWan2);
    }

    public int devReqGetDoubleWANStatus() {
        return devReqGetDoubleWANStatusNative(mNativeContextPointer);
    }

    /**
     * Although it is named devGet, this forwards to devReqGetDoubleWANStatusDetailNative.
     */
    public int devGetDoubleWANStatusDetail() {
        return devReqGetDoubleWANStatusDetailNative(mNativeContextPointer);
    }

    /**
     * Three different natives sit behind these WAN-port-detect calls: this one uses the devReq
     * native, and the next two use the devGet natives.
     */
    public int devReqGetWanPortDetectConfig() {
        return devReqGetWanPortDetectConfigNative(mNativeContextPointer);
    }

    public int devGetWanPortDetectConfig() {
        return devGetWanPortDetectConfigNative(mNativeContextPointer);
    }

    public int devGetWanPortDetectConfigFixWanPort() {
        return devGetWanPortDetectConfigFixWanPortNative(mNativeContextPointer);
    }

    public int devReqPPPoETransfer(boolean isCreate) {
        return devReqPPPoETransferNative(mNativeContextPointer, isCreate);
    }

    public int devReqGetModuleSpec() {
        return devReqGetModuleSpecNative(mNativeContextPointer);
    }

    public int devReqStartWdsRelay(int bandType, int deviceID) {
        return devReqStartWdsRelayNative(mNativeContextPointer, bandType, deviceID);
    }

    /**
     * The MAC address is passed as a long here, as in the HyFi update and check calls.
     */
    public int devReqSetInitPPPoE(String account, String passwd, long mac, boolean isWan2) {
        return devReqSetInitPPPoENative(mNativeContextPointer, account, passwd, mac, isWan2);
    }

    public int devReqSetIsFactory() {
        return devReqSetIsFactoryNative(mNativeContextPointer);
    }

    public int devReqSetStatic(int mode, int wanRate, int mtu, int ip, int netmask, int gateway, int dns1, int dns2, boolean isWan2) {
        return devReqSetStaticNative(mNativeContextPointer, mode, wanRate, mtu, ip, netmask, gateway, dns1, dns2, isWan2);
    }

    public int devReqAcquireWanAndWDSAndCfgInfo(int bandType, boolean isWan2) {
        return devReqAcquireWanAndWDSAndCfgInfoNative(mNativeContextPointer, bandType, isWan2);
    }

    public int devReqGetHostAndWdsAndCfgInfo(int bandType){
        return devReqGetHostAndWdsAndCfgInfoNative(mNativeContextPointer, bandType);
    }

    /**
     * Forwards to devReqParentConfigNative, whose name differs from this wrapper's.
     */
    public int devReqGetParentConfig() {
        return devReqParentConfigNative(mNativeContextPointer);
    }

    public int devReqSetParentConfigEnable(int enable) {
        return devReqSetParentConfigEnableNative(mNativeContextPointer, enable);
    }

    public int appGetParentConfigEnable(){
        return appGetParentConfigEnableNative(mNativeContextPointer);
    }

    public int appGetDoubleWANStatus() {
        return appGetDoubleWANStatusNative(mNativeContextPointer);
    }

    public native int appGetDoubleWANStatusNative(long nativeContextPointer);

    public int appGetDfsWaitTime() {
        return appGetDfsWaitTimeNative(mNativeContextPointer);
    }

    /**
     * The 21 leading ints are radio tuning values passed through unchanged; the WirelessBean
     * supplies the per-band settings.
     */
    public int devReqSetWlanConfig(int ad_rssi, int ntt_retry, int ntt_rssi, int ntt_enable,
                                   int timeout, int tx_nonagg_rts_count, int aggressive_retry, int stk_point,
                                   int beacon, int iapp_enable, int ecwmax, int ecwmin,
                                   int aifs, int retry_interval, int fragment, int rts,
                                   int immediate_pspoll_resp, int bintval, int resend_buf0, int resend_buf1,
                                   int reserved,
                                   WirelessBean wirelessBean) {
        // Flattens the bean into 89 positional arguments after the handle: the 21 tuning ints,
        // then 15 fields for each of 2G, 5G, 5G-1 and 5G-4 (enable, ssidbrd, encryption, channel,
        // mode, bandwidth, vhtmubfer, power, ssid, key, cipher, auth, ofdma, twt, isolate), then 8
        // band-steering fields. The order must match devReqSetWlanConfigNative exactly, because
        // native code reads the values by position. All four band objects and wlan_bs must be
        // non-null, since each is dereferenced here.
        return devReqSetWlanConfigNative(mNativeContextPointer, ad_rssi, ntt_retry, ntt_rssi, ntt_enable,
                timeout, tx_nonagg_rts_count, aggressive_retry, stk_point,
                beacon, iapp_enable, ecwmax, ecwmin,
                aifs, retry_interval, fragment, rts,
                immediate_pspoll_resp, bintval, resend_buf0, resend_buf1,
                reserved,
                wirelessBean.wlan_host_2g.enable,
                wirelessBean.wlan_host_2g.ssidbrd,
                wirelessBean.wlan_host_2g.encryption,
                wirelessBean.wlan_host_2g.channel,
                wirelessBean.wlan_host_2g.mode,
                wirelessBean.wlan_host_2g.bandwidth,
                wirelessBean.wlan_host_2g.vhtmubfer,
                wirelessBean.wlan_host_2g.power,
                wirelessBean.wlan_host_2g.ssid,
                wirelessBean.wlan_host_2g.key,
                wirelessBean.wlan_host_2g.cipher,
                wirelessBean.wlan_host_2g.auth,
                wirelessBean.wlan_host_2g.ofdma,
                wirelessBean.wlan_host_2g.twt,
                wirelessBean.wlan_host_2g.isolate,
                wirelessBean.wlan_host_5g.enable,
                wirelessBean.wlan_host_5g.ssidbrd,
                wirelessBean.wlan_host_5g.encryption,
                wirelessBean.wlan_host_5g.channel,
                wirelessBean.wlan_host_5g.mode,
                wirelessBean.wlan_host_5g.bandwidth,
                wirelessBean.wlan_host_5g.vhtmubfer,
                wirelessBean.wlan_host_5g.power,
                wirelessBean.wlan_host_5g.ssid,
                wirelessBean.wlan_host_5g.key,
                wirelessBean.wlan_host_5g.cipher,
                wirelessBean.wlan_host_5g.auth,
                wirelessBean.wlan_host_5g.ofdma,
                wirelessBean.wlan_host_5g.twt,
                wirelessBean.wlan_host_5g.isolate,
                wirelessBean.wlan_host_5g_1.enable,
                wirelessBean.wlan_host_5g_1.ssidbrd,
                wirelessBean.wlan_host_5g_1.encryption,
                wirelessBean.wlan_host_5g_1.channel,
                wirelessBean.wlan_host_5g_1.mode,
                wirelessBean.wlan_host_5g_1.bandwidth,
                wirelessBean.wlan_host_5g_1.vhtmubfer,
                wirelessBean.wlan_host_5g_1.power,
                wirelessBean.wlan_host_5g_1.ssid,
                wirelessBean.wlan_host_5g_1.key,
                wirelessBean.wlan_host_5g_1.cipher,
                wirelessBean.wlan_host_5g_1.auth,
                wirelessBean.wlan_host_5g_1.ofdma,
                wirelessBean.wlan_host_5g_1.twt,
                wirelessBean.wlan_host_5g_1.isolate,
                wirelessBean.wlan_host_5g_4.enable,
                wirelessBean.wlan_host_5g_4.ssidbrd,
                wirelessBean.wlan_host_5g_4.encryption,
                wirelessBean.wlan_host_5g_4.channel,
                wirelessBean.wlan_host_5g_4.mode,
                wirelessBean.wlan_host_5g_4.bandwidth,
                wirelessBean.wlan_host_5g_4.vhtmubfer,
                wirelessBean.wlan_host_5g_4.power,
                wirelessBean.wlan_host_5g_4.ssid,
                wirelessBean.wlan_host_5g_4.key,
                wirelessBean.wlan_host_5g_4.cipher,
                wirelessBean.wlan_host_5g_4.auth,
                wirelessBean.wlan_host_5g_4.ofdma,
                wirelessBean.wlan_host_5g_4.twt,
                wirelessBean.wlan_host_5g_4.isolate,
                wirelessBean.wlan_bs.bs_enable,
                wirelessBean.wlan_bs.wifi_enable,
                wirelessBean.wlan_bs.ssidbrd,
                wirelessBean.wlan_bs.encryption,
                wirelessBean.wlan_bs.ssid,
                wirelessBean.wlan_bs.key,
                wirelessBean.wlan_bs.cipher,
                wirelessBean.wlan_bs.auth
        );
    }

    public int reqSetPPPoEAdSetting(int wanRate, int dialMode, int connMode, int mtu, String server, String serviceName, boolean isWan2) {
        return reqSetPPPoEAdSettingNative(mNativeContextPointer, wanRate, dialMode, connMode, mtu, server, serviceName, isWan2);
    }

    /**
     * Callers index the returned list by enum values taken from RouterModuleSpec, so the list must
     * keep the native list's length and order.
     */
    public ArrayList<String> appGetDefaultEnumDisplayNames(String type, String category, String key) {
        // The native list is read without a null check, and every element is dereferenced by
        // endsWith, so neither the list nor its entries may be null.
        ArrayList<String> list = appGetDefaultEnumDisplayNamesNative(mNativeContextPointer, type, category, key);
        ArrayList<String> retList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            // String.replace swaps every occurrence of the suffix, not only the trailing one. For
            // example, a name ending in that suffix after "11bgn/ax" becomes "11bgn/ax mixed",
            // which is the exact text has11AxMode compares against.
            if (str.endsWith("混合")) {
                str = str.replace("混合", " mixed");
            }
            // Every entry is added, changed or not, at its original position, which keeps index i
            // in the result matched to index i in the native list.
            retList.add(str);
        }
        return retList;
    }

    /**
     * The index is handed to appGetGuestSettingInfo, a private native whose name lacks the Native
     * suffix.
     */
    public GuestNetSettingBean appGetGuestInfo(int index) {
        return appGetGuestSettingInfo(mNativeContextPointer, index);
    }

    /**
     * Returns the guest timing rules for the given index, read through the private native
     * appGetGuestPlanRuleList.
     */
    public ArrayList<RouterSettingTimeItemBean> appGetGuestTimingOpenRules(int index) {
        return appGetGuestPlanRuleList(mNativeContextPointer, index);
    }

    /**
     * Sends both guest networks in a single native call of 20 values, ten for 2.4G followed by ten
     * for 5G. The 2.4G bean must be non-null because its fields are read directly.
     */
    public int devReqGuestSetInfo(GuestNetSettingBean _24g, GuestNetSettingBean _5g) {
        GuestNetSettingBean guest5g = _5g;
        // A null 5G bean is replaced by a placeholder whose eight int fields are all 0, so routers
        // without a 5G guest network can still make the call.
        if (guest5g == null) {
            guest5g = new GuestNetSettingBean(0, 0, 0, 0, 0, 0, 0, 0, "", "");
        }
        // Maps each bean's fields in order: enabled, ssid, encrypt, key, accright, upload,
        // download, timeLimit, limitType, duration. These fill the native slots enable_ssid, ssid,
        // encrypt, key, acc_right, upload, download, max_time, max_time_type and left_time.
        return devReqSetGuestNetworkInfo(mNativeContextPointer,
                _24g.enabled, _24g.ssid, _24g.encrypt, _24g.key, _24g.accright, _24g.upload, _24g.download, _24g.timeLimit, _24g.limitType, _24g.duration,
                guest5g.enabled, guest5g.ssid, guest5g.encrypt, guest5g.key, guest5g.accright, guest5g.upload, guest5g.download, guest5g.timeLimit, guest5g.limitType, guest5g.duration);
    }

    public int devReqGuestGetInfo() {
        return devReqGetGuestNetworkInfo(mNativeContextPointer);
    }

    public int devReqGuestGetOpeningRules() {
        return devReqGetGuestNetworkPlanRule(mNativeContextPointer);
    }

    /**
     * Returns 5210 on every call without consulting native code; devReqGetGuestNetworkLeftTime is
     * declared but this method does not call it.
     */
    public int appGetGuestRemainingTime() {
        return 5210;
    }

    /**
     * Returns 2 on every call without sending any request.
     */
    public int devReqGuestGetRemainingTime() {
            return  2;
    }

    /**
     * Passes the seven day flags, then bean.itemSuffix into the native parameter named enable,
     * then the start time, end time and name. The index argument fills the last slot, named
     * isGuest5G.
     */
    public int devReqGuestAddOpeningRule(RouterSettingTimeItemBean bean, int index) {
        return devReqAddGuestNetworkPlanRule(mNativeContextPointer, bean.mon, bean.tue, bean.wed, bean.thu, bean.fri, bean.sat, bean.sun, bean.itemSuffix, bean.startTime, bean.endTime, bean.name, index);
    }

    /**
     * ruleIdx and isGuest5G are forwarded as given, with isGuest5G as an int flag rather than a
     * boolean.
     */
    public int devReqGuestdeleteOpeningRule(int ruleIdx, int isGuest5G) {
        return devReqDeleteGuestNetworkPlanRule(mNativeContextPointer, ruleIdx, isGuest5G);
    }

    public int devReqGetHostInfoAndLimitTime() {
        return devReqGetHostInfoAndLimitTimeNative(mNativeContextPointer);
    }

    /**
     * The upgrade-info bean is built by native code; this wrapper returns it without a null check.
     */
    public FwUpgradeInfoBean appGetRouterFwInfo() {
        return appGetRouterFwInfoNative(mNativeContextPointer);
    }

    public FwUpgradeProcessInfo appGetFwUpgradeProcessInfo() {
        return appGetFwUpgradeProcessInfoNative(mNativeContextPointer);
    }

    public RouterProtocolBean appGetNetSetting() {
        return appGetNetSettingNative(mNativeContextPointer);
    }

    public RouterLanDhcpcInfoBean appGetLanDhcpc() {
        return appGetLanDhcpcNative(mNativeContextPointer);
    }

    public int devReqGetLanDhcpc() {
        return devReqGetLanDhcpcNative(mNativeContextPointer);
    }

    public DhcpConfigBean appGetDhcpConfig() {
        return appGetDhcpConfigNative(mNativeContextPointer);
    }

    /**
     * Returns whatever list native code builds; the devReqSetHostInfo path further down writes a
     * single host back.
     */
    public ArrayList<RouterHostInfoBean> appGetHostInfoList() {
        return appGetHostInfoListNative(mNativeContextPointer);
    }

    /**
     * Forwards to appGetRouterAllHostInfoNative, so the method name and the native name differ.
     */
    public WirelessBean appGetRouterAllWlanInfo() {
        return appGetRouterAllHostInfoNative(mNativeContextPointer);
    }

    /**
     * The LAN MAC comes back as a long, the same type that the lmac parameters elsewhere in this
     * class use.
     */
    public long appGetLanMac() {
        return appGetLanMacNative(mNativeContextPointer);
    }

    public LanInfoBean appGetLanConfig() {
        return appGetLanConfigNative(mNativeContextPointer);
    }

    public AppNewVersionInfo appGetAppNewVersionInfo() {
        return appGetAppNewVersionInfoNative(mNativeContextPointer);
    }

    public String appGetBindUserName() {
        return appGetBindUserNameNative(mNativeContextPointer);
    }

    /**
     * Both token setters return native status codes and keep no copy on the Java side; the getters
     * below read the values back from native code.
     */
    public int appSetToken(String token) {
        return appSetTokenNative(mNativeContextPointer, token);
    }

    public int appSetStok(String stok) {
        return appSetStokNative(mNativeContextPointer, stok);
    }

    public String appGetAdminToken() {
        return appGetAdminTokenNative(mNativeContextPointer);
    }

    public String appGetCloudToken() {
        return appGetCloudTokenNative(mNativeContextPointer);
    }

    public ArrayList<CloudDeviceInfoBean> appGetCloudDeviceList() {
        return appGetCloudDeviceListNative(mNativeContextPointer);
    }

    public int appGetCommonAuthCode() {
        return appGetCommonAuthCodeNative(mNativeContextPointer);
    }

    public int appGetCommonLeftTime() {
        return appGetCommonLeftTimeNative(mNativeContextPointer);
    }

    public RouterDetectDhcpClientBean appGetDetectClientInfo() {
        return appGetDetectClientInfoNative(mNativeContextPointer);
    }

    public RouterDetectDhcpServerBean appGetDetectServerInfo() {
        return appGetDetectServerInfoNative(mNativeContextPointer);
    }

    /**
     * These two wrappers drop the B in the native names (appGetBElinkSynEnableNative,
     * appGetBTotalWifiEnableNative).
     */
    public int appGetElinkSynEnable() {
        return appGetBElinkSynEnableNative(mNativeContextPointer);
    }

    public int appGetTotalWifiEnable() {
        return appGetBTotalWifiEnableNative(mNativeContextPointer);
    }

    public int appGetHyFiScanStatus() {
        return appGetHyFiScanStatusNative(mNativeContextPointer);
    }

    public int appGetIApplyLanWaitTime() {
        return appGetIApplyLanWaitTimeNative(mNativeContextPointer);
    }

    public int appGetIAuthCode() {
        return appGetIAuthCodeNative(mNativeContextPointer);
    }

    public int appGetIBridgeStatus() {
        return appGetIBridgeStatusNative(mNativeContextPointer);
    }

    public int appGetIConnectStatus() {
        return appGetIConnectStatusNative(mNativeContextPointer);
    }

    public int appGetIHnatEnable() {
        return appGetIHnatEnableNative(mNativeContextPointer);
    }

    public int appGetIWaitTime() {
        return appGetIWaitTimeNative(mNativeContextPointer);
    }

    public int appGetIWanProto() {
        return appGetIWanProtoNative(mNativeContextPointer);
    }

    public int appGetSysMode() {
        return appGetSysModeNative(mNativeContextPointer);
    }

    public int appGetTotalSecRuntime() {
        return appGetTotalSecRuntimeNative(mNativeContextPointer);
    }

    /**
     * Returns the native list as is, with no filtering, unlike appGetLocalRouterDeviceList.
     */
    public ArrayList<RouterDetectDhcpClientBean> appGetWdsRelayDhcpc() {
        return appGetWdsRelayDhcpcNative(mNativeContextPointer);
    }

    // Returns fixed sample values; the band argument is not used.
    public RouterHostAndWdsBean appGetRouterHostAndWdsInfo(int band) {
        // A new bean is built on each call, so callers may change it without affecting later
        // calls.
        RouterHostAndWdsBean bean = new RouterHostAndWdsBean();
        bean.mHostEnable = 1;
        bean.mHostEncryption = 1;
        bean.mHostKey = "12345678";
        bean.mHostSsid = "本路由SSID";
        bean.mWdsEnable = 1;
        bean.mWdsSsid = "主路由SSID";
        bean.mWdsEncryption = 1;
        bean.mWdsKey = "1111111";
        bean.mWdsStatus = 1;
        return bean;
    }

    public int devReqAcquireBindInfo() {
        return devReqAcquireBindInfoNative(mNativeContextPointer);
    }

    public int devReqCheckBindStatus() {
        return devReqCheckBindStatusNative(mNativeContextPointer);
    }

    /**
     * The account string is forwarded to a single native that covers both the unbind step and the
     * status check.
     */
    public int devReqUnbindAndCheckStatus(String account) {
        return devReqUnbindAndCheckStatusNative(mNativeContextPointer, account);
    }

    public int devReqCommitChangePassword(String oldPassword, String password) {
        return devReqCommitChangePasswordNative(mNativeContextPointer, oldPassword, password);
    }

    public int devReqCommitChangePasswordAndName(String oldUserName, String oldPassword, String userName, String password) {
        return devReqCommitChangePasswordAndNameNative(mNativeContextPointer, oldUserName, oldPassword, userName, password);
    }

    /**
     * strength is an int forwarded with the new password; the Java side does not compute or
     * validate it.
     */
    public int devReqSetAdminPwdAndLogin(String password, int strength) {
        return devReqSetAdminPwdAndLoginNative(mNativeContextPointer, password, strength);
    }

    public int devReqSetAdminUserNamePwdAndLogin(String username, String password, int strength) {
        return devReqSetAdminUserNamePwdAndLoginNative(mNativeContextPointer, username, password, strength);
    }

    public int devReqGetElinkStatus() {
        return devReqGetElinkStatusNative(mNativeContextPointer);
    }

    public int devReqSetElinkSynEnable(int enable) {
        return devReqSetElinkSynEnableNative(mNativeContextPointer, enable);
    }

    public int devReqGetHnatEnable() {
        return devReqGetHnatEnableNative(mNativeContextPointer);
    }

    public int devReqGetWiredRelayStatus() {
        return devReqGetWiredRelayStatusNative(mNativeContextPointer);
    }

    public int devReqGetWiredRelayCompactMode() {
        return devReqGetWiredRelayCompactModeNative(mNativeContextPointer);
    }

    public int devReqStartHyfiDeviceUpdate(String idx, long mac) {
        return devReqStartHyfiDeviceUpdateNative(mNativeContextPointer, idx, mac);
    }

    /**
     * This method is called from the field initializer before the constructor body runs, so it
     * must not rely on other instance state. It only forwards its four flags and returns the new
     * handle.
     */
    public long appInit(boolean deleteDiscoverDatagramFromFeedback, boolean deleteUnknowDatagramFromFeedback, boolean deleteNotLoopbackFromFeedback, boolean reserved) {
        return appInitNative(deleteDiscoverDatagramFromFeedback, deleteUnknowDatagramFromFeedback, deleteNotLoopbackFromFeedback, reserved);
    }

    /**
     * From here on, the natives take a handle parameter named contextPointer; the wrappers always
     * supply mNativeContextPointer.
     */
    public native int appGetDfsWaitTimeNative(long contextPointer);

    public native int appGetSetWdsAndGetSettingStatusNative(long contextPointer, int band);

    public native WirelessBean appGetRouterAllHostInfoNative(long contextPointer);

    public native long appGetLanMacNative(long contextPointer);

    public native AppNewVersionInfo appGetAppNewVersionInfoNative(long contextPointer);

    public native int devReqPPPoETransferNative(long contextPointer, boolean isCreate);

    public native FwUpgradeInfoBean appGetRouterFwInfoNative(long contextPointer);

    public native int devReqSetPPPoENative(long contextPointer, int mode, String username, String password, int wanRate, int dialMode, int connMode, int mtu, String server, String serviceName, boolean isWan2);

    public native int reqSetPPPoEAdSettingNative(long contextPointer, int wanRate, int dialMode, int connMode, int mtu, String server, String serviceName, boolean isWan2);

    public native int devReqGetSysModeNative(long contextPointer);

    public native int devReqRebootRouterNative(long contextPointer);

    public native int devReqGetUpgradeInfoNative(long contextPointer);

    public native int devReqCheckUpgradeInfoNative(long contextPointer);

    public native int devReqGetModuleSpecNative(long contextPointer);

    public native int devReqStartWdsRelayNative(long contextPointer, int bandType, int deviceNum);

    public native int devReqSetSysModeNative(long contextPointer, int sysMode);

    public native int devReqGetBridgeStatusNative(long contextPointer);

    public native int devReqSetBridgeStatusNative(long contextPointer, int bridgeStatus);

    /**
     * Private, so the password-only login is reachable only through devReqAdminLogin.
     */
    private native int devReqAdminLoginNative(long contextPointer, String password);

    public native int devReqAdminLoginWithUserNameNative(long contextPointer, String username, String password);

    public native int devReqAddHyfiDeviceNative(long contextPointer, String deviceIndex);

    public native int devReqRemoveHyfiDeviceNative(long contextPointer, String idx);

    public native int devReqSetHyfiAliasNative(long contextPointer, String alias, String idx);

    public native int devReqRebootHyfiDeviceNative(long contextPointer, String idx);

    public native int devReqResetHyfiDeviceNative(long contextPointer, String idx);

    public native int devReqCheckUpgradeProgressNative(long contextPointer);

    public native int devReqScanHyfiStatusNative(long contextPointer);

    public native int devReqGetLANStatusNative(long contextPointer, boolean _new);

    public native int devReqCheckIfSupportRuntimeNative(long contextPointer);

    public native int devReqBindNative(long contextPointer, String username, String password);

    public native int devReqCheckCfgStatusNative(long contextPointer);

    public native int devReqParentConfigNative(long contextPointer);

    public native int devReqSetParentConfigEnableNative(long contextPointer, int enable);

    /**
     * Private, so display names are reachable only through appGetDefaultEnumDisplayNames, which
     * rewrites the mixed suffix that has11AxMode depends on.
     */
    private native ArrayList<String> appGetDefaultEnumDisplayNamesNative(long contextPointer, String type, String category, String key);

    public native DhcpConfigBean appGetDhcpConfigNative(long contextPointer);

    public native ArrayList<RouterHostInfoBean> appGetHostInfoListNative(long contextPointer);

    public native String appGetBindUserNameNative(long contextPointer);

    public native int devReqResetRouterNative(long contextPointer);

    public native int devReqUpdateUpgradeInfoNative(long contextPointer);

    public native int devReqCommitLANDataNative(long contextPointer, int mode, int ip, int netmask);

    public native int devReqUpgradeFirmwareNative(long contextPointer);

    public native LanInfoBean appGetLanConfigNative(long contextPointer);

    /**
     * appGetReqGetAuthLeftTime reads this value; it is a different native from
     * appGetAuthLeftTimesNative and appGetCommonLeftTimeNative.
     */
    public native int appGetReqGetAuthLeftTimeNative(long contextPointer);

    public native int devReqStartFindHyfiDeviceNative(long contextPointer);

    public native int devReqGetHyfiConnectedDeviceNative(long contextPointer);

    public native int devReqCommitHnatEnableNative(long contextPointer, int hnatEnable);

    public native int devReqStopScanHyfiDeviceNative(long contextPointer);

    public native ArrayList<RouterDiscoverDatagram> appGetLocalRouterDeviceListNative(long contextPointer);

    public native ArrayList<DevHyFiConnectedBean> appGetConnectedDeviceHyFiListNative(long contextPointer);

    public native ArrayList<DevHyFiSearchedBean> appGetSearchedDeviceHyFiListNative(long contextPointer);

    public native int devReqGetDoubleWANStatusNative(long contextPointer);

    public native int devReqGetDoubleWANStatusDetailNative(long contextPointer);

    public native int devReqGetWanPortDetectConfigNative(long contextPointer);

    public native int devGetWanPortDetectConfigNative(long contextPointer);

    public native int devGetWanPortDetectConfigFixWanPortNative(long contextPointer);

    /**
     * The band argument is filled by appGetWdsServerRouterList with its index parameter.
     */
    public native ArrayList<RouterWdsScanBean> appGetWdsScanListNative(long contextPointer, int band);

    public native ArrayList<CloudDeviceInfoBean> appGetCloudDeviceListNative(long contextPointer);

    public native int cloudReqLoginNative(long contextPointer, String account, String password, String appType, String terminalId);

    public native int cloudReqLogoutNative(long contextPointer, String account);

    public native int cloudReqGetVeriCodeNative(long contextPointer, int isReset, String account, String accountType, String terminalId);

    public native int cloudReqValidateVeriCodeNative(long contextPointer, int isReset, String account, String verifyCode);

    public native int cloudReqRetrieveNewestAppNative(long contextPointer, String packageName, int appVersionCode, String platformType, String osVersion);

    public native int appGetWdsCfgStatusNative(long contextPointer, int band);

    public native int cloudReqAcquireDeviceListNative(long contextPointer, int user_Function);

    public native int devReqGetWifiEnableNative(long contextPointer);

    public native int devReqSetFluxLimitNative(long contextPointer, long lmac, String hostname, int upLimit, int downLimit);

    public native int devReqBandDeviceNative(long contextPointer, long lmac, String hostname, int upLimit, int downLimit);

    public native int devReqSetDeviceNameNative(long contextPointer, long lmac, int upLimit, int downLimit, String name);

    public native int devReqUnbandDeviceNative(long contextPointer, long lmac, String hostname);

    public native int devReqAcquirePushMsgNative(long contextPointer, int seq);

    public native int devReqAcquireBindInfoNative(long contextPointer);

    public native int devReqCheckBindStatusNative(long contextPointer);

    public native int devReqUnbindAndCheckStatusNative(long contextPointer, String account);

    public native int devReqCommitChangePasswordNative(long contextPointer, String oldPassword, String password);

    public native int devReqCommitChangePasswordAndNameNative(long contextPointer, String oldUserName, String oldPassword, String userName, String password);

    public native int devReqSetAdminUserNamePwdAndLoginNative(long contextPointer, String username, String password, int strength);

    public native int devReqGetElinkStatusNative(long contextPointer);

    public native int devReqSetElinkSynEnableNative(long contextPointer, int enable);

    public native int devReqGetHnatEnableNative(long contextPointer);

    public native int devReqGetWiredRelayStatusNative(long contextPointer);

    public native int devReqStartHyfiDeviceUpdateNative(long contextPointer, String idx, long mac);

    public native int devReqDiscoverDeviceNative(long contextPointer, String phoneIp);

    public native int devReqConnectNative(long contextPointer, boolean byManual);

    public native int devReqDisconnectNative(long contextPointer, boolean isWan2);

    public native int devReqDetectWANTypeNative(long contextPointer);

    public native int devReqGetNetworkStatusNative(long contextPointer, int bandType, boolean isWan2);

    public native int devReqRenewIPNative(long contextPointer, boolean isWan2);

    public native int devReqGetWANStatusNative(long contextPointer, boolean isWan2);

    public native int devReqGetWLANStatusNative(long contextPointer, int bandType, int supportsBandSteering);

    public native int devReqSetInitPPPoENative(long contextPointer, String account, String passwd, long mac, boolean isWan2);

    public native int devReqSetIsFactoryNative(long contextPointer);

    public native int devReqSetStaticNative(long contextPointer, int mode, int wanRate, int mtu, int ip, int netmask, int gateway, int dns1, int dns2, boolean isWan2);

    public native int devReqGetHostInfoAndLimitTimeNative(long contextPointer);

    public native int devReqGetLanDhcpcNative(long contextPointer);

    public native int devReqDetectServerAndGetWdsDhcpClientInfoNative(long contextPointer, int bandType);

    /**
     * These private natives lack the Native suffix. The admin-protection wrappers reach the
     * WlanAccess ones, and devReqWdsSetOpeningStatus reaches devReqSetWdsEnable.
     */
    private native int appGetWlanAccessEnableNative(long contextPointer);

    private native ArrayList<AdminProtectingTerminalDeviceBean> appGetWlanAccessWhiteList(long contextPointer);

    private native ArrayList<AdminProtectingTerminalDeviceBean> appGetWlanAccessBlockList(long contextPointer);

    private native int devReqGetWlanAccessEnable(long contextPointer);

    private native int devReqSetWlanAccessEnable(long contextPointer, int enable);

    private native int devReqGetWlanAccessWhiteList(long contextPointer);

    private native int devReqGetWlanAccessBlockList(long contextPointer);

    private native int devReqAddWlanAccessWhiteList(long contextPointer, String name, long lmac);

    private native int devReqDeleteWlanAccessWhiteList(long contextPointer, int itemSuffix);

    private native int devReqGetScanWdsStatus(long contextPointer, int band);

    private native int devReqGetScanWdsInfo(long contextPointer, int band);

    private native int devReqStartScanWds(long contextPointer, int band);

    private native int devReqGetWdsStatus(long contextPointer, int band);

    private native int devReqStartWds(long contextPointer, int band);

    private native int devReqDetectWdsDhcpServer(long contextPointer);

    private native int devReqGetWdsDhcpServer(long contextPointer);

    private native int devReqGetWdsDhcpClientInfo(long contextPointer, int band);

    private native int devReqCommitRemainDataForWdsConfig(long contextPointer, int bandType, int lanIp, String ssid, int encrypt, String key);

    public native int devReqSetWdsAndGetSettingStatusNative(long contextPointer, int bandType, String ssid, int encrypt, String key, int channel, String bssid);

    public native int cloudReqSetAliasNative(long contextPointer, String alias, String deviceid);

    public native int cloudReqUploadFeedbackNative(long contextPointer, String appType, String problem, String deviceModel, String hwVersion, String fwVersion, int hasEmail, String email, String platform, String osVersion, String appVersion);

    public native int cloudReqUnbindDeviceNative(long contextPointer, String deviceId, String account);

    private native int devReqSetWdsEnable(long contextPointer, int band, int enable);

    public native ArrayList<RouterSettingTimeItemBean> appGetLimitTimeListNative(long contextPointer);

    /**
     * The list of item indices is passed through to native code as a boxed ArrayList, without
     * being copied on the Java side.
     */
    private native int devReqDeleteLimitTimeItemsNative(long contextPointer, ArrayList<Integer> items);

    /**
     * The parameter order is index, seven day flags, suffix, then name, start time and end time;
     * devReqAddLimitTimeToPool fills them in exactly this order.
     */
    private native int devReqAddLimitTimeToPoolNative(long contextPointer, int index,
                                                      int mon, int tue, int wed, int thu, int fri, int sat, int sun,
                                                      int suffix, String nickName, String startTimeStr, String endTimeStr);

    public native int devReqCommitApplyLANConfigNative(long contextPointer);

    public native int devReqCommitRemainDataForWdsConfigNative(long contextPointer, int bandType, int lanIp, String ssid, int encrypt, String key);

    public native int devReqSetAdminPwdAndLoginNative(long contextPointer, String password, int strength);

    private native int devReqSetHostInfoNative(long contextPointer, long mnLmac, int blocked, String hostname, int up_limit, int down_limit, String limit_time, String forbid_domain);

    public native RouterProtocolBean appGetNetSettingNative(long contextPointer);

    public native RouterLanDhcpcInfoBean appGetLanDhcpcNative(long contextPointer);

    public native ArrayList<RouterDetectDhcpClientBean> appGetWdsRelayDhcpcNative(long contextPointer);

    private native GuestNetSettingBean appGetGuestSettingInfo(long contextPointer, int index);

    private native ArrayList<RouterSettingTimeItemBean> appGetGuestPlanRuleList(long contextPointer, int index);

    /**
     * The first ten values describe the 2.4G guest network and the last ten the 5G one, in the
     * same field order on each side; devReqGuestSetInfo supplies both halves.
     */
    private native int devReqSetGuestNetworkInfo(long contextPointer,
                                                 int enable_ssid_2g,
                                                 String ssid_2g,
                                                 int encrypt_2g,
                                                 String key_2g,

                                                 int acc_right_2g,
                                                 int upload_2g,
                                                 int download_2g,
                                                 int max_time,
                                                 int max_time_type,
                                                 int left_time_2g,

                                                 int enable_ssid_5g,
                                                 String ssid_5g,
                                                 int encrypt_5g,
                                                 String key_5g,
                                                 int acc_right_5g,
                                                 int upload_5g,
                                                 int download_5g,
                                                 int max_time_5g,
                                                 int max_time_type_5g,
                                                 int left_time_5g);


    private native int devReqGetGuestNetworkInfo(long contextPointer);

    private native int devReqGetGuestNetworkLeftTime(long contextPointer);

    private native int devReqDeleteGuestNetworkPlanRule(long contextPointer, int ruleIdx, int isGuest5G);

    /**
     * devReqGuestAddOpeningRule fills enable with the rule's itemSuffix and isGuest5G with its
     * index argument.
     */
    private native int devReqAddGuestNetworkPlanRule(long contextPointer,
                                                     int mon, int tue, int wed, int thu, int fri, int sat, int sun,
                                                     int enable,
                                                     String beginStr, String endStr,
                                                     String ruleName,
                                                     int isGuest5G);

    private native int devReqGetGuestNetworkPlanRule(long contextPointer);

    public native int devReqSetDHCPNative(long contextPointer, int mode, int wanRate, int mtu, String hostname, boolean isWan2);

    public native int devReqGetDHCPConfigNative(long contextPointer);

    public native int devReqSetWifiEnableNative(long contextPointer, int enable);

    public native int cloudReqModifyPwdNative(long contextPointer, String account, String oldPassword, String newPassword);

    public native int devReqCommitDHCPDataNative(long contextPointer, int modeChanged, int enable, int auto, int poolStart, int poolEnd, int leaseTime, int gateway, int dns1, int dns2);

    public native int cloudReqRegisterResetNative(long contextPointer, int isReset, String account, String password, String verifyCode);

    /**
     * Sets SSIDs and keys for band steering, 2G, 5G and a second 5G band together;
     * devReqSetWirelessParam forwards all twelve values in this order.
     */
    public native int devReqSetWirelessParamNative(long contextPointer, int bandType, int supportsBandSteering, int bandSteeringOn,
                                                    int reserved, String bsSsid,
                                                    String bsKey,
                                                    String ssid2g,
                                                    String key2g,
                                                    String ssid5g,
                                                    String key5g,
                                                    String ssid5g2,
                                                    String key5g2);


    /**
     * The positional layout here is the contract that devReqSetWlanConfig flattens into: per band,
     * 8 ints, then ssid and key, then 5 ints.
     */
    public native int devReqSetWlanConfigNative(long contextPointer, int ad_rssi, int ntt_retry, int ntt_rssi, int ntt_enable,
                                                 int timeout, int tx_nonagg_rts_count, int aggressive_retry, int stk_point,
                                                 int beacon, int iapp_enable, int ecwmax, int ecwmin,
                                                 int aifs, int retry_interval, int fragment, int rts,
                                                 int immediate_pspoll_resp, int bintval, int resend_buf0, int resend_buf1,
                                                 int reserved,
                                                 int two_g_wlan_host_enable, int two_g_wlan_host_ssidbrd, int two_g_wlan_host_encryption, int two_g_wlan_host_channel,
                                                 int two_g_wlan_host_mode, int two_g_wlan_host_bandwidth, int two_g_wlan_host_vhtmubfer, int two_g_wlan_host_power,
                                                 String two_g_wlan_host_ssid, String two_g_wlan_host_key, int two_g_wlan_host_cipher, int two_g_wlan_host_auth,
                                                 int two_g_wlan_host_ofdma, int two_g_wlan_host_twt, int two_g_wlan_host_isolate,
                                                 int five_g_wlan_host_enable, int five_g_wlan_host_ssidbrd, int five_g_wlan_host_encryption, int five_g_wlan_host_channel,
                                                 int five_g_wlan_host_mode, int five_g_wlan_host_bandwidth, int five_g_wlan_host_vhtmubfer, int five_g_wlan_host_power,
                                                 String five_g_wlan_host_ssid, String five_g_wlan_host_key, int five_g_wlan_host_cipher, int five_g_wlan_host_auth,
                                                 int five_g_wlan_host_ofdma, int five_g_wlan_host_twt, int five_g_wlan_host_isolate,
                                                 int five_g_1_wlan_host_enable, int five_g_1_wlan_host_ssidbrd, int five_g_1_wlan_host_encryption, int five_g_1_wlan_host_channel,
                                                 int five_g_1_wlan_host_mode, int five_g_1_wlan_host_bandwidth, int five_g_1_wlan_host_vhtmubfer, int five_g_1_wlan_host_power,
                                                 String five_g_1_wlan_host_ssid, String five_g_1_wlan_host_key, int five_g_1_wlan_host_cipher, int five_g_1_wlan_host_auth,
                                                 int five_g_1_wlan_host_ofdma, int five_g_1_wlan_host_twt, int five_g_1_wlan_host_isolate,
                                                 int five_g_4_wlan_host_enable, int five_g_4_wlan_host_ssidbrd, int five_g_4_wlan_host_encryption, int five_g_4_wlan_host_channel,
                                                 int five_g_4_wlan_host_mode, int five_g_4_wlan_host_bandwidth, int five_g_4_wlan_host_vhtmubfer, int five_g_4_wlan_host_power,
                                                 String five_g_4_wlan_host_ssid, String five_g_4_wlan_host_key, int five_g_4_wlan_host_cipher, int five_g_4_wlan_host_auth,
                                                 int five_g_4_wlan_host_ofdma, int five_g_4_wlan_host_twt, int five_g_4_wlan_host_isolate,

                                                 int band_steering_bs_enable, int band_steering_wifi_enable, int band_steering_ssidbrd, int band_steering_encryption,
                                                 String band_steering_ssid, String band_steering_key, int band_steering_cipher, int band_steering_auth);


    /**
     * Wraps the four values into an AppEvent and posts it on this context's bus. Subscribers
     * registered through registerEventListener receive it through greenrobot's type-based
     * dispatch.
     */
    public void postAppEvent(int eventId, int opType, int opResult, long param) {
        // Every event is logged at error level, whatever its result, so error-level logs include
        // routine traffic.
        Logger.logError(TAG + ":postAppEvent id=" + eventId + ",param0=" + opType + ",param1=" + opResult + ",lparam=" + param);
        MFAppEvent.AppEvent appEvent = new MFAppEvent.AppEvent(eventId, opType, opResult, param);
        // greenrobot EventBus routes by event class, so only subscriber methods that take
        // MFAppEvent.AppEvent see this; broadcast events use a separate class and separate
        // handlers.
        mEventBus.post(appEvent);
    }

    /**
     * Same flow as postAppEvent, but it posts an AppBroadcastEvent, so it reaches a different set
     * of handlers.
     */
    public void postAppBroadcastEvent(int eventID, int opType, int opResult, long param) {
        Logger.logError(TAG +":postAppBroadcastEvent id=" + eventID + ",param0=" + opType + ", param1=" + opResult + ", lparam=" + param);
        MFAppEvent.AppBroadcastEvent appBroadcastEvent = new MFAppEvent.AppBroadcastEvent(eventID,opType,opResult,param);
        mEventBus.post(appBroadcastEvent);
    }

    public void registerEventListener(Object subscriber) {
        mEventBus.register(subscriber);
    }

    /**
     * registerSticky also hands the subscriber the most recent event that was posted with
     * postSticky on this bus, if any; the shown posting methods use only plain post.
     */
    public void registerStickyEventListener(Object object) {
        mEventBus.registerSticky(object);
    }


    /**
     * Unregister every object registered here when it is discarded, because the bus keeps a
     * reference to each registered subscriber.
     */
    public void unregisterEventListener(Object subscriber) {
        mEventBus.unregister(subscriber);
    }

    /**
     * Sync is stopped first, so native sync work ends before the context it uses is torn down.
     * Only the de-init result is returned, and the stop result is discarded.
     */
    public int appDeInit() {
        appSyncStop();
        return appDeInitNative(mNativeContextPointer);
    }

    public String appGetDeviceID() {
        return appGetDeviceIDNative(mNativeContextPointer);
    }

    public void appSetDeviceID(String deviceID) {
        appSetDeviceIDNative(mNativeContextPointer, deviceID);
    }

    public int appSetDevLogin(int loginByLocal) {
        return appSetDevLoginNative(mNativeContextPointer, loginByLocal);
    }

    public int appSetCloudLogin(int login) {
        return appSetCloudLoginNative(mNativeContextPointer, login);
    }

    public int appGetReqGetAuthLeftTime() {
        return appGetReqGetAuthLeftTimeNative(mNativeContextPointer);
    }

    public int appGetAuthCode() {
        return appGetAuthCodeNative(mNativeContextPointer);
    }

    public int appGetBindStatus() {
        return appGetIBindStatusNative(mNativeContextPointer);
    }

    /**
     * Called from the constructor and public, so it can be called again later; each call rebuilds
     * the query from current device, network and locale details.
     */
    public int appSyncStart() {
        // The query combines the device model, normalized OS version, app version name,
        // installation id, current network type and locale tag, in the order buildRequestQuery
        // receives them.
        String cloud_token_query = AppUtil.buildRequestQuery(AppUtil.getDeviceModel(),
                AppUtil.normalizeVersion(AppUtil.getOsVersion()), AppUtil.getAppVersionName(),
                InstallationId.getInstallationId(),
                AppUtil.getNetworkType(MainApplication.getContext(), false), AppUtil.getLocaleTag());
        // Sync type 1 is the only value passed anywhere in the shown code.
        return appSyncStartNative(mNativeContextPointer, 1, cloud_token_query);
    }

    // The native cancel runs on a background executor; the result is always 0.
    public int appCancelTaskByID(final int taskID) {
        // The caller's thread is never blocked by the cancel. Tasks submitted to the executor run
        // after any work already queued there.
        SingleThreadExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                appCancelTaskByIDNative(mNativeContextPointer, taskID);
            }
        });
        return 0;
    }

    /**
     * An empty or absent varargs array returns 0 and queues nothing. Otherwise every ID is queued
     * through appCancelTaskByID and the method returns 1 at once, before any cancel has run.
     */
    public int appCancelTaskByIDs(int... taskIDs) {
        if (taskIDs.length == 0) {
            return 0;
        }
        // Duplicate IDs are not removed, so an ID listed twice is cancelled twice.
        for (int taskid : taskIDs) {
            appCancelTaskByID(taskid);
        }
        return 1;
    }

    public int appSyncStop() {
        return appSyncStopNative(mNativeContextPointer);
    }

    public int appDeleteAndCreateRouterComm(String ip, int port) {
        return appDeleteAndCreateRouterCommNative(mNativeContextPointer, ip, port);
    }

    public ArrayList<CloudEventAttribute> appGetAllPushMsgList() {
        return appGetAllPushMsgListNative(mNativeContextPointer);
    }

    public int devReqAcquirePushMsg(int getLatestPushMsgSeq) {
        return devReqAcquirePushMsgNative(mNativeContextPointer, getLatestPushMsgSeq);
    }

    public boolean isRouterCommExist() {
        return isRouterCommExistNative(mNativeContextPointer);
    }

    // Only routers whose discovery status is 9 are returned.
    public ArrayList<RouterDiscoverDatagram> appGetLocalRouterDeviceList() {
        // The native list is read without a null check, and each entry's mStatus is read directly.
        ArrayList<RouterDiscoverDatagram> datagrams = appGetLocalRouterDeviceListNative(mNativeContextPointer);
        ArrayList<RouterDiscoverDatagram> retDatagram = new ArrayList<>();
        for (int i = 0; i < datagrams.size(); i++) {
            // For example, datagrams with statuses [9, 3, 9] yield a two-element list holding the
            // first and third entries, in their original order.
            if (datagrams.get(i).mStatus == 9) {
                retDatagram.add(datagrams.get(i));
            }
        }
        // The result is always a new list, so changing it does not affect the native result.
        return retDatagram;
    }

    public RouterModuleSpec appGetModuleSpec() {
        return appGetModuleSpecNative(mNativeContextPointer);
    }

    /**
     * All six WDS values go to a single native that both applies the settings and reports status;
     * appGetSetWdsAndGetSettingStatus reads the result back for a band.
     */
    public int devReqSetWdsAndGetSettingStatus(int bandType, String ssid, int encrypt, String key, int channel, String bssid) {
        return devReqSetWdsAndGetSettingStatusNative(mNativeContextPointer, bandType, ssid, encrypt, key, channel, bssid);
    }

    public int appGetSetWdsAndGetSettingStatus(int bandType) {
        return appGetSetWdsAndGetSettingStatusNative(mNativeContextPointer, bandType);
    }

    public int devReqDetectServerAndGetWdsDhcpClientInfo(int bandType){
        return devReqDetectServerAndGetWdsDhcpClientInfoNative(mNativeContextPointer,bandType);
    }

    public int devReqCommitRemainDataForWdsConfig(int bandType, int lanIp, String ssid, int encrypt, String key) {
        return devReqCommitRemainDataForWdsConfigNative(mNativeContextPointer, bandType, lanIp, ssid, encrypt, key);
    }

    /**
     * One native both starts the scan and fetches the scan info; appGetWdsServerRouterList returns
     * the scan list.
     */
    public int devReqScanAndGetScanWdsInfo(int bandType) {
        return devReqScanAndGetScanWdsInfoNative(mNativeContextPointer, bandType);
    }
    
    public native int devReqScanAndGetScanWdsInfoNative(long contextPointer, int bandType);

    /**
     * The three WDS status readers call three different natives: appGetWdsStatusNative,
     * appGetWdsCfgStatusNative and appGetWdsConfigStatusNative.
     */
    public int appGetWdsStatus(int band) {
        return appGetWdsStatusNative(mNativeContextPointer, band);
    }

    public int appGetWdsCfgStatus(int band) {
        return appGetWdsCfgStatusNative(mNativeContextPointer, band);
    }

    public int appGetWdsConfigStatus(int band) {
        return appGetWdsConfigStatusNative(mNativeContextPointer, band);
    }

    /**
     * Host calls identify a device by its lmac long; hostname and the up/down limits are passed
     * unchanged.
     */
    public int devReqSetFluxLimit(long lmac, String hostname, int upLimit, int downLimit) {
        return devReqSetFluxLimitNative(mNativeContextPointer, lmac, hostname, upLimit, downLimit);
    }

    public int devReqSetDeviceName(long lmac, int upLimit, int downLimit, String name) {
        return devReqSetDeviceNameNative(mNativeContextPointer, lmac, upLimit, downLimit, name);
    }

    public int devReqUnbandDevice(long lmac, String hostname) {
        return devReqUnbandDeviceNative(mNativeContextPointer, lmac, hostname);
    }

    public int devReqBandDevice(long lmac, String hostname, int upLimit, int downLimit) {
        return devReqBandDeviceNative(mNativeContextPointer, lmac, hostname, upLimit, downLimit);
    }

    public int devReqCommitApplyLANConfig() {
        return devReqCommitApplyLANConfigNative(mNativeContextPointer);
    }

    /**
     * The admin-protection methods map onto the WlanAccess natives: enable status, white list and
     * block list.
     */
    public int appGetAdminProtectionOpeningStatus() {
        return appGetWlanAccessEnableNative(mNativeContextPointer);
    }

    public int devReqAdminProtectionGetOpeningStatus() {
        return devReqGetWlanAccessEnable(mNativeContextPointer);
    }

    public int devReqAdminProtectionSetOpeningStatus(int enable) {
        return devReqSetWlanAccessEnable(mNativeContextPointer, enable);
    }

    public ArrayList<AdminProtectingTerminalDeviceBean> appGetAdminProtectionWhiteList() {
        return appGetWlanAccessWhiteList(mNativeContextPointer);
    }

    public int devReqAdminProtectionGetWhiteList() {
        return devReqGetWlanAccessWhiteList(mNativeContextPointer);
    }

    /**
     * Adds to the white list through devReqAddWlanAccessWhiteList, although the method name says
     * device list.
     */
    public int devReqAdminProtectionAddToDeviceList(String name, long lmac) {
        return devReqAddWlanAccessWhiteList(mNativeContextPointer, name, lmac);
    }

    /**
     * Removal is by itemSuffix, not by MAC or name.
     */
    public int devReqAdminProtectionRemoveFromWhiteList(int itemSuffix) {
        return devReqDeleteWlanAccessWhiteList(mNativeContextPointer, itemSuffix);
    }

    public ArrayList<AdminProtectingTerminalDeviceBean> appGetAdminProtectionBlockList() {
        return appGetWlanAccessBlockList(mNativeContextPointer);
    }

    public int devReqAdminProtectionGetBlockList() {
        return devReqGetWlanAccessBlockList(mNativeContextPointer);
    }

    public int appGetWifiSonUpdateStatus() {
        return appGetWifiSonUpdateStatusNative(mNativeContextPointer);
    }

    public int appGetWifiSonCheckStatus() {
        return appGetWifiSonCheckStatusNative(mNativeContextPointer);
    }

    /**
     * Forwards band and open to the private native devReqSetWdsEnable.
     */
    public int devReqWdsSetOpeningStatus(int band, int open) {
        return devReqSetWdsEnable(mNativeContextPointer, band, open);
    }

    public ArrayList<RouterSettingTimeItemBean> appGetLimitTimeList() {
        return appGetLimitTimeListNative(mNativeContextPointer);
    }

    public int devReqDeleteLimitTimeItems(ArrayList<Integer> items) {
        return devReqDeleteLimitTimeItemsNative(mNativeContextPointer, items);
    }

    /**
     * The bean's day flags, itemSuffix, name, startTime and endTime fill the native's suffix,
     * nickName, startTimeStr and endTimeStr slots in that order.
     */
    public int devReqAddLimitTimeToPool(int index, RouterSettingTimeItemBean timeItemBean) {
        return devReqAddLimitTimeToPoolNative(mNativeContextPointer, index, timeItemBean.mon, timeItemBean.tue, timeItemBean.wed, timeItemBean.thu, timeItemBean.fri,
                timeItemBean.sat, timeItemBean.sun, timeItemBean.itemSuffix, timeItemBean.name, timeItemBean.startTime, timeItemBean.endTime);
    }

    public int devReqGetWifiEnable() {
        return devReqGetWifiEnableNative(mNativeContextPointer);
    }

    public int devReqSetWifiEnable(int enable) {
        return devReqSetWifiEnableNative(mNativeContextPointer, enable);
    }

    // 2: has a 5G-1 band, 1: has a 5G band, 0: 2.4G only
    public int appGetRouterType() {
        // The result is 0 unless one of the checks below finds channels.
        int dualband = 0;
        // The module spec is fetched from native code again for each check, and its channel lists
        // must be non-null.
        int bandTest = appGetModuleSpec().mWireless5g1Channel.size();
        Logger.logInfo("wireless5g_1_channel: " + bandTest);
        // The 5G-1 list is checked first, so a router that lists both 5G-1 and 5G channels returns
        // 2. For example, 5G-1 size 0 and 5G size 13 give 1.
        if (bandTest > 0) {
            dualband = 2;
        } else {
            bandTest = appGetModuleSpec().mWireless5gChannel.size();
            Logger.logInfo("wireless5g_channel: " + bandTest);
            if (bandTest > 0) {
                dualband = 1;
            }
        }
        return dualband;
    }

    /**
     * The nine DHCP values are forwarded in this order, with modeChanged first; no check is made
     * on the pool range.
     */
    public int devReqCommitDHCPData(int modeChanged, int enable, int auto, int poolStart, int poolEnd, int leaseTime, int gateway, int dns1, int dns2) {
        return devReqCommitDHCPDataNative(mNativeContextPointer,
                modeChanged, enable, auto,
                poolStart, poolEnd, leaseTime, gateway, dns1, dns2);
    }

    public int devReqGetDHCPConfig() {
        return devReqGetDHCPConfigNative(mNativeContextPointer);
    }

    public int devReqCommitHnatEnable(int hnatEnable) {
        return devReqCommitHnatEnableNative(mNativeContextPointer, hnatEnable);
    }

    public int devReqSetDHCP(int mode, int wanRate, int mtu, String hostname, boolean isWan2) {
        return devReqSetDHCPNative(mNativeContextPointer, mode, wanRate, mtu, hostname, isWan2);
    }

    /**
     * Sends one host's lmac, blocked flag, hostname, limits, limit_time and forbid_domain from the
     * bean; the item must be non-null.
     */
    public int devReqSetHostInfo(RouterHostInfoBean item){
        return devReqSetHostInfoNative(mNativeContextPointer, item.lmac,
                item.blocked, item.hostname, item.up_limit, item.down_limit, item.limit_time, item.forbid_domain);
    }

    public ArrayList<DevHyFiConnectedBean> appGetConnectedDeviceHyFiList() {
        return appGetConnectedDeviceHyFiListNative(mNativeContextPointer);
    }

    public ArrayList<DevHyFiSearchedBean> appGetSearchedDeviceHyFiList() {
        return appGetSearchedDeviceHyFiListNative(mNativeContextPointer);
    }

    /**
     * Forwards to devReqAcquireWDSConnectInfoNative.
     */
    public int devReqGetWdsRelayStatus(final int bandType) {
        return devReqAcquireWDSConnectInfoNative(mNativeContextPointer, bandType);
    }

    public native int devReqAcquireWDSConnectInfoNative(long contextPointer, int bandType);

    public int devReqFetchHyfiDeviceCheck() {
        return devReqFetchHyfiDeviceCheckNative(mNativeContextPointer);
    }

    public native int devReqFetchHyfiDeviceCheckNative(long contextPointer);

    public int devReqStartHyfiDeviceCheck(String idx, long mac) {
        return devReqStartHyfiDeviceCheckNative(mNativeContextPointer, idx, mac);
    }

    public native int devReqStartHyfiDeviceCheckNative(long contextPointer, String idx, long mac);

    public int devReqFetchHyfiDeviceUpdate() {
        return devReqFetchHyfiDeviceUpdateNative(mNativeContextPointer);
    }

    public native int devReqFetchHyfiDeviceUpdateNative(long contextPointer);

    public int devReqFinishWdsRelay() {
        return devReqFinishWdsRelayNative(mNativeContextPointer);
    }

    public int devReqSetWdsRelayEnable(int bandType, int enable) {
        return devReqSetWdsRelayEnableNative(mNativeContextPointer, bandType, enable);
    }

    public int devReqGetWdsRelayDhcpc(int bandType) {
        return devReqGetWdsRelayDhcpcNative(mNativeContextPointer, bandType);
    }

    public native int devReqGetWdsRelayDhcpcNative(long contextPointer, int bandType);

    public native int devReqSetWdsRelayEnableNative(long contextPointer, int bandType, int enabled);

    /**
     * The index parameter is forwarded as the band argument of appGetWdsScanListNative.
     */
    public ArrayList<RouterWdsScanBean> appGetWdsServerRouterList(int index) {
        return appGetWdsScanListNative(mNativeContextPointer, index);
    }

    public int appGetNetworkWanIp() {
        return appGetNetworkWanIpNative(mNativeContextPointer);
    }

    public native int appGetNetworkWanIpNative(long contextPointer);

    public native int devReqFinishWdsRelayNative(long contextPointer);

    public native int devReqAcquireWanAndWDSAndCfgInfoNative(long contextPointer, int bandType, boolean isWan2);

    public native int devReqGetHostAndWdsAndCfgInfoNative(long contextPointer, int bandType);

    public PPPoETransferBean appGetPPPoETransferInfo() {
        return appGetPPPoETransferInfoNative(mNativeContextPointer);
    }

    public native PPPoETransferBean appGetPPPoETransferInfoNative(long contextPointer);

    public RouterWiredRelayStatusBean appGetWiredRelayStatus() {
        return appGetWiredRelayStatusNative(mNativeContextPointer);
    }

    public native RouterWiredRelayStatusBean appGetWiredRelayStatusNative(long contextPointer);

    public int devReqSetWiredRelayCompactMode(int enable) {
        return devReqSetWiredRelayCompactModeNative(mNativeContextPointer, enable);
    }

    public native int devReqGetWiredRelayCompactModeNative(long contextPointer);

    public native int devReqSetWiredRelayCompactModeNative(long contextPointer, int enable);

    public int appGetWiredRelayCompactMode() {
        return appGetWiredRelayCompactModeNative(mNativeContextPointer);
    }

    public native int appGetWiredRelayCompactModeNative(long contextPointer);

    public RouterWdsInfo appGetRouterWdsInfo() {
        return appGetRouterWdsInfoNative(mNativeContextPointer);
    }

    public native RouterWdsInfo appGetRouterWdsInfoNative(long contextPointer);

    /**
     * The twelve values go through in the order bandType, steering flags, reserved, then SSID and
     * key pairs for band steering, 2G, 5G and the second 5G band.
     */
    public int devReqSetWirelessParam(int bandType, int supportsBandSteering, int bandSteeringOn, int reserved,
                                      String bsSsid, String bsKey, String ssid2g, String key2g,
                                      String ssid5g, String key5g, String ssid5g2, String key5g2) {
        return devReqSetWirelessParamNative(mNativeContextPointer, bandType, supportsBandSteering, bandSteeringOn, reserved,
                bsSsid, bsKey, ssid2g, key2g, ssid5g,
                key5g, ssid5g2, key5g2);
    }

    /**
     * Returns the value last given to setAdminLoginType, or 0 if it was never set.
     */
    public int getAdminLoginType() {
        return mAdminLoginType;
    }

    public void setAdminLoginType(int adminLoginType) {
        mAdminLoginType = adminLoginType;
    }

    /**
     * Returns null until setAdminUserName is called.
     */
    public String getAdminUserName() {
        return mAdminUserName;
    }

    public void setAdminUserName(String mAdminUserName) {
        this.mAdminUserName = mAdminUserName;
    }

    /**
     * Each call fetches a fresh module spec from native code, so the answer reflects the router
     * currently known to the context. Any feature ID without a case returns false.
     */
    public boolean supportFeature(int feature) {

        // The spec must be non-null for every case that reads it; several cases fetch it again
        // instead of using this local.
        RouterModuleSpec moduleSpec = appGetModuleSpec();
        switch (feature) {
            case NAS:
                return false;
            case HYFI:
                // Any positive mIfSupportHyfi counts as support, whereas most other flags here
                // must equal exactly 1.
                if (moduleSpec.mIfSupportHyfi > 0) {
                    Logger.logInfo("支持plc");
                    return true;
                } else {
                    Logger.logInfo("不支持plc");
                    return false;
                }
            // WLAN_DOUBLE is true only when the 5G-1 list is empty and the 5G list is not. For
            // example, 5G-1 size 0 and 5G size 13 give true, 5G-1 size 4 gives false, and both
            // empty gives false.
            case WLAN_DOUBLE:
                int bandTest = moduleSpec.mWireless5g1Channel.size();
                Logger.logInfo("wireless5g_1_channel: " + bandTest);
                if (bandTest > 0) {
                    Logger.logInfo("不支持双频");
                    return false;
                } else {
                    bandTest = moduleSpec.mWireless5gChannel.size();
                    Logger.logInfo("wireless5g_channel: " + bandTest);
                    if (bandTest > 0) {
                        Logger.logInfo("支持双频");
                        return true;
                    } else {
                        Logger.logInfo("不支持双频");
                        return false;
                    }
                }
            // WLAN_TRIPLE is true only when the 5G-1 list has entries, so it is never true at the
            // same time as WLAN_DOUBLE.
            case WLAN_TRIPLE:
                bandTest = moduleSpec.mWireless5g1Channel.size();
                Logger.logInfo("wireless5g_1_channel: " + bandTest);
                if (bandTest > 0) {
                    Logger.logInfo("支持三双频");
                    return true;
                } else {
                    bandTest = moduleSpec.mWireless5gChannel.size();
                    Logger.logInfo("wireless5g_channel: " + bandTest);
                    if (bandTest > 0) {
                        Logger.logInfo("不支持三双频");
                        return false;
                    } else {
                        Logger.logInfo("支持三双频");
                        return false;
                    }
                }
            case WLAN_BS:
                if (moduleSpec.mIfSupportWlanBS == 1) {
                    Logger.logInfo("支持BS");
                    return true;
                } else {
                    Logger.logInfo("不支持BS");
                    return false;
                }
            case MIMO_5G:
                if (moduleSpec.mMIMO5g == 1) {
                    Logger.logInfo("支持MIMO_5G");
                    return true;
                } else {
                    Logger.logInfo("不支持MIMO_5G");
                    return false;
                }
            case ITEM_REGULAR:
                if (moduleSpec.mHostDomainMng == 1) {
                    Logger.logInfo("支持域名规则池管理");
                    return true;
                } else {
                    Logger.logInfo("不支持域名规则池管理");
                    return false;
                }
            case MIMO_5G_1:
                if (moduleSpec.mMIMO5g1 == 1) {
                    Logger.logInfo("支持MIMO_5G1");
                    return true;
                } else {
                    Logger.logInfo("不支持MIMO_5G1");
                    return false;
                }
            case MIMO_5G_4:
                if (moduleSpec.mMIMO5g4 == 1) {
                    Logger.logInfo("支持MIMO_5G4");
                    return true;
                } else {
                    Logger.logInfo("不支持MIMO_5G4");
                    return false;
                }
            case WIFI_SON:
                if (moduleSpec.mIfSupportWifiSon == 1) {
                    Logger.logInfo("支持WIFI_SON");
                    return true;
                } else {
                    Logger.logInfo("不支持WIFI_SON");
                    return false;
                }
            case GUEST_5G:
                if (moduleSpec.mIfSupportGuest5g == 1) {
                    return true;
                } else {
                    return false;
                }
            case ELINK_MODULE:
                if (moduleSpec.mIfSupportElink == 1) {
                    return true;
                } else {
                    return false;
                }
            case CUSTOM_ELINK:
                // Any non-empty mLinkType list counts as custom Elink support.
                if (moduleSpec.mLinkType.size() == 0) {
                    return false;
                } else {
                    return true;
                }
            case USERNAME_CHANGEABLE:
                // Username change is supported only when mUserNameChangeable equals 10.
                if (Integer.valueOf(moduleSpec.mUserNameChangeable) == 10) {
                    return true;
                } else {
                    return false;
                }
            case WIFI_SWITCH:
                if (moduleSpec.mIfSupportWifiSwitch == 1) {
                    return true;
                } else {
                    return false;
                }
            case MODE_SWITCH:
                if (moduleSpec.mIfSupportModeSwitch == 1) {
                    return true;
                } else {
                    return false;
                }
            case HNAT:
                if (moduleSpec.mIfSupportHnat == 1) {
                    Logger.logInfo("支持硬件NAT");
                    return true;
                } else {
                    Logger.logInfo("不支持硬件NAT");
                    return false;
                }
            case PPPOE_TRANSFER:
                if (moduleSpec.mIfSupportPPPoETransfer == 1) {
                    Logger.logInfo("支持宽带账号迁移");
                    return true;
                } else {
                    Logger.logInfo("不支持宽带账号迁移");
                    return false;
                }
            case TIME_REGULAR:
                Logger.logInfo("不支持时间规则池管理");
                return false;
            case WIFI_SON_MESH:
                if (moduleSpec.mIfSupportWifiSonMesh == 1) {
                    Logger.logInfo("支持Mesh");
                    return true;
                } else {
                    Logger.logInfo("不支持Mesh");
                    return false;
                }
            case WAN_PORT_DETECT:
                if (moduleSpec.mIfSupportWanPortDetect == 1) {
                    Logger.logInfo("支持Wan口自动检测");
                    return true;
                } else {
                    Logger.logInfo("不支持Wan口自动检测");
                    return false;
                }
            // Each 11AX case asks has11AxMode about one band's mode key, and the result depends on
            // the rewritten mixed display names.
            case WLAN_11AX_2G:
                if (has11AxMode("wireless2g_mode")) {
                    Logger.logInfo("2G支持11AX");
                    return true;
                } else {
                    Logger.logInfo("2G不支持11AX");
                    return false;
                }
            case WLAN_11AX_5G:
                if (has11AxMode("wireless5g_mode")) {
                    Logger.logInfo("5G支持11AX");
                    return true;
                } else {
                    Logger.logInfo("5G不支持11AX");
                    return false;
                }
            case WLAN_11AX_5G_1:
                if (has11AxMode("wireless5g_1_mode")) {
                    Logger.logInfo("5G1支持11AX");
                    return true;
                } else {
                    Logger.logInfo("5G1不支持11AX");
                    return false;
                }
            case WLAN_11AX_5G_4:
                if (has11AxMode("wireless5g_4_mode")) {
                    Logger.logInfo("5G4支持11AX");
                    return true;
                } else {
                    Logger.logInfo("5G4不支持11AX");
                    return false;
                }
            // True if 160MHz appears among the bandwidths of either 5G or 5G-1;
            // WLAN_5G_SUPPORT_160M checks 5G alone.
            case WLAN_BANDWIDTH_SUPPORT_160M:
                boolean support160m = false;
                String key5g = "wireless5g_bandwidth";
                ArrayList<String> displayNames5g = appGetDefaultEnumDisplayNames("function", "module_spec", key5g);
                ArrayList<Integer> moduleSpecList5g = appGetModuleSpec().mWireless5gBandwidth;
                for (int i = 0; i < moduleSpecList5g.size(); i++) {
                    // Each spec entry is an index into the display names for the key. For example,
                    // spec [0, 3] with names [20MHz, 40MHz, 80MHz, 160MHz] matches at index 3. An
                    // index past the end of the names list throws.
                    String item = displayNames5g.get(moduleSpecList5g.get(i));
                    if (item.equals("160MHz")) {
                        support160m = true;
                    }
                }

                String key5g_1 = "wireless5g_1_bandwidth";
                ArrayList<String> displayNames5g_1 = appGetDefaultEnumDisplayNames("function", "module_spec", key5g_1);
                ArrayList<Integer> moduleSpecList5g_1 = appGetModuleSpec().mWireless5g1Bandwidth;
                for (int i = 0; i < moduleSpecList5g_1.size(); i++) {
                    String item = displayNames5g_1.get(moduleSpecList5g_1.get(i));
                    if (item.equals("160MHz")) {
                        // Same effect as assigning true: once either band matches, the flag stays
                        // set.
                        support160m |= true;
                    }
                }
                if (support160m) {
                    Logger.logInfo("频段带宽支持160MHz");
                } else {
                    Logger.logInfo("频段带宽不支持160MHz");
                }
                return support160m;
            // The auth, TWT and OFDMA cases each pass a private band selector and an attribute
            // name to isSupportWlanServiceAttr.
            case WLAN_AUTH_2G:
                return isSupportWlanServiceAttr(BAND_2G, "auth");
            case WLAN_AUTH_5G:
                return isSupportWlanServiceAttr(BAND_5G, "auth");
            case WLAN_AUTH_5G_1:
                return isSupportWlanServiceAttr(BAND_5G_1, "auth");
            case WLAN_AUTH_5G_4:
                return isSupportWlanServiceAttr(BAND_5G_4, "auth");
            case WLAN_TWT_2G:
                return isSupportWlanServiceAttr(BAND_2G, "twt");
            case WLAN_TWT_5G:
                return isSupportWlanServiceAttr(BAND_5G, "twt");
            case WLAN_TWT_5G_1:
                return isSupportWlanServiceAttr(BAND_5G_1, "twt");
            case WLAN_TWT_5G_4:
                return isSupportWlanServiceAttr(BAND_5G_4, "twt");
            case WLAN_OFDMA_2G:
                return isSupportWlanServiceAttr(BAND_2G, "ofdma");
            case WLAN_OFDMA_5G:
                return isSupportWlanServiceAttr(BAND_5G, "ofdma");
            case WLAN_OFDMA_5G_1:
                return isSupportWlanServiceAttr(BAND_5G_1, "ofdma");
            case WLAN_OFDMA_5G_4:
                return isSupportWlanServiceAttr(BAND_5G_4, "ofdma");
            case MIMO_2G:
                if (moduleSpec.mMIMO2g == 1) {
                    Logger.logInfo("支持MIMO_2G");
                    return true;
                } else {
                    Logger.logInfo("不支持MIMO_2G");
                    return false;
                }
            case POWER_LIST_TURBO:
                // Turbo counts as supported only when the power list has exactly two entries; one
                // or three entries give false.
                boolean support = (appGetModuleSpec().mPowerList.size() == 2);
                Logger.logInfo(support ? "支持power list turbo" : "不支持power list turbo");
                return support;
            // This is the shared EPT_MANAGE value 2, which is safe because the feature IDs start
            // at 4.
            case EPT_MANAGE:
                if (moduleSpec.mIfSupportEptMng == 1)
                    return true;
                else
                    return false;
            case SMART_DFS_WAIT:
                if (moduleSpec.mIfSupportSmartDfsWait == 1) {
                    Logger.logInfo("支持DFS");
                    return true;
                } else {
                    Logger.logInfo("不支持DFS");
                    return false;
                }
            // Looks up each 5G channel index in the channel display names and is true if any entry
            // reads "104".
            case WLAN_5G_SUPPORT_BAND3:
                boolean isSupportBand3 = false;
                String key5gChannel = "wireless5g_channel";
                ArrayList<String> displayNames5gChannel = appGetDefaultEnumDisplayNames("function", "module_spec", key5gChannel);
                ArrayList<Integer> moduleSpecList5gChannel = appGetModuleSpec().mWireless5gChannel;
                for (int i = 0; i < moduleSpecList5gChannel.size(); i++) {
                    String item = displayNames5gChannel.get(moduleSpecList5gChannel.get(i));
                    if (item.equals("104")) {
                        isSupportBand3 = true;
                    }
                }
                Logger.logInfo(isSupportBand3 ? "5G支持Band3" : "5G不支持Band3");
                return isSupportBand3;
            case WLAN_5G_SUPPORT_160M:
                boolean is5GSupport160MHZ = false;
                key5g = "wireless5g_bandwidth";
                displayNames5g = appGetDefaultEnumDisplayNames("function", "module_spec", key5g);
                moduleSpecList5g = appGetModuleSpec().mWireless5gBandwidth;
                for (int i = 0; i < moduleSpecList5g.size(); i++) {
                    String item = displayNames5g.get(moduleSpecList5g.get(i));
                    if (item.equals("160MHz")) {
                        is5GSupport160MHZ = true;
                    }
                }
                Logger.logInfo(is5GSupport160MHZ ? "5G支持160MHz" : "5G不支持160MHz");
                return is5GSupport160MHZ;
            case SUPPORT_CUSTOM_PORT:
                if (moduleSpec.supportPortCustom == 1) {
                    return true;
                } else {
                    return false;
                }
            case DOUBLE_WAN_PORT:
                if (moduleSpec.supportPortCustom == 1) {
                    // Dual WAN needs both custom-port support and a sub-function list containing
                    // "mwan"; a null list gives false.
                    if (moduleSpec.portCustomSubFuncList != null && moduleSpec.portCustomSubFuncList.contains("mwan")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case SUPPORT_WIRED_RELAY:
                // Wired relay needs sys mode 1 and WDS relay needs sys mode 2 in sysModeList; the
                // two are checked independently.
                if (moduleSpec.sysModeList.contains(Integer.valueOf(1))) {
                    return true;
                } else {
                    return false;
                }
            case SUPPORT_WDS_RELAY:
                if (moduleSpec.sysModeList.contains(Integer.valueOf(2))) {
                    return true;
                } else {
                    return false;
                }
            case SUPPORT_WIRED_COMPACT_MODE:
                if (moduleSpec.mIfSupportWiredRelayCompatMode == 1) {
                    return true;
                } else {
                    return false;
                }
            case WAN_PORT_SELECT:
                int wanPortListSize = moduleSpec.wanPortList.size();
                int wanPortListIndexSize = moduleSpec.wanPortIndexList.size();
                // Either the WAN port list or the WAN port index list being non-empty is enough.
                boolean supportWanPortSelect = wanPortListSize > 0 || wanPortListIndexSize > 0;
                String result = supportWanPortSelect ? "支持LAN/WAN切换" : "不支持LAN/WAN切换";
                Logger.logInfo(result);
                return supportWanPortSelect;
            default:
                return false;
        }
    }

    /**
     * Returns true on the first mode whose display name is one of the two 11ax mixed strings, and
     * false if none match.
     */
    private boolean has11AxMode(String wlanKey) {
        String key = wlanKey;
        ArrayList<String> displayNames = appGetDefaultEnumDisplayNames("function", "module_spec", key);
        ArrayList<Integer> moduleSpecList = null;
        // The key selects which mode list of the module spec to index, and the same key also
        // fetched the display names above.
        switch (key) {
            case "wireless2g_mode":
                moduleSpecList = appGetModuleSpec().mWireless2gMode;
                break;
            case "wireless5g_mode":
                moduleSpecList = appGetModuleSpec().mWireless5gMode;
                break;
            case "wireless5g_1_mode":
                moduleSpecList = appGetModuleSpec().mWireless5g1Mode;
                break;
            case "wireless5g_4_mode":
                moduleSpecList = appGetModuleSpec().mWireless5g4Mode;
                break;
            default:
                break;
        }
        for (int i = 0; i < moduleSpecList.size(); i++) {
            String item = displayNames.get(moduleSpecList.get(i));
            // These strings exist only after appGetDefaultEnumDisplayNames replaces the suffix
            // with " mixed", so that rewrite must stay in step with this check.
            if (item.equals("11bgn/ax mixed") || item.equals("11a/n/ac/ax mixed")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a private band to its wlan_service_attr key and spec list, then reports whether any
     * listed index names the given attribute.
     */
    private boolean isSupportWlanServiceAttr(int band, String attr) {
        String key = "";
        ArrayList<Integer> moduleSpecList = null;
        switch (band) {
            case BAND_2G:
                key = "wlan_service_attr_2g";
                moduleSpecList = appGetModuleSpec().mWlanServiceAttr2g;
                break;
            case BAND_5G:
                key = "wlan_service_attr_5g";
                moduleSpecList = appGetModuleSpec().mWlanServiceAttr5g;
                break;
            case BAND_5G_1:
                key = "wlan_service_attr_5g_1";
                moduleSpecList = appGetModuleSpec().mWlanServiceAttr5g1;
                break;
            case BAND_5G_4:
                key = "wlan_service_attr_5g_4";
                moduleSpecList = appGetModuleSpec().mWlanServiceAttr5g4;
                break;
        }

        ArrayList<String> displayNames = appGetDefaultEnumDisplayNames("function", "module_spec", key);
        boolean support = false;
        for (int i = 0; i < moduleSpecList.size(); i++) {
            // Display names are compared exactly, so "auth" matches only an entry that is exactly
            // "auth". The loop keeps going after a match, but the result stays true.
            if (displayNames.get(moduleSpecList.get(i)).equals(attr)) {
                support = true;
            }
        }
        // Logs the key and attribute together with the outcome, so each band and attribute check
        // leaves its own line.
        Logger.logInfo(support ? key + "支持" + attr : key + "不支持" + attr);
        return support;
    }
}
