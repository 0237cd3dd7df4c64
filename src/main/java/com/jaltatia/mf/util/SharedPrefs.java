/*
 * Keeps tokens, the last router's address, the app version announced by the cloud, badge flags and
 * agreement state as key-value pairs in the private file named by PREFS_NAME. The file is reached
 * through the application context on every call. Every writer commits with apply, so later reads
 * in this process see the change at once while the disk write runs in the background. Getters
 * without an argument default to null, false or 0. Each helper from putString to remove opens its
 * own editor, so two setter calls make two separate writes.
 */
package com.jaltatia.mf.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;

/**
 * The app's stored settings, in one SharedPreferences file. Getters that take an argument
 * return it when nothing is stored. The router's admin token is stored under the key
 * "com_mercury_preference_router" that callers pass to saveAccessToken/getAccessToken.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "mf_preferences";
    /**
     * Read by getRouterAccessToken and removed by clearRouterAccessToken; a token saved through
     * saveAccessToken under any other key is not seen by either.
     */
    private static final String ROUTER_TOKEN = "com_mercury_preference_router";
    private static final String CLOUD_TOKEN = "cloud_access_token";
    private static final String USER_EMAIL = "user_email";
    private static final String ROUTER_MAC = "router_mac";
    private static final String ROUTER_IP = "router_ip";
    private static final String ROUTER_LAN_IP_NETMASK = "router_lan_ip_netmask";
    private static final String APP_VERSION_CODE = "app_version_code";
    private static final String APP_VERSION_NAME = "app_version_name";
    private static final String APP_VERSION_LOG = "app_version_log";
    private static final String APP_VERSION_URL = "app_version_url";
    private static final String APP_DOWNLOAD_ID = "app_download_id";
    private static final String HAS_APP_UPDATE = "has_app_update";
    private static final String HAS_FEEDBACK_UPDATE = "has_feedback_update";
    private static final String MAC_UPDATE_TIME = "mac_update_time";
    private static final String PERMISSION_LOCATION_SHOW = "global_permission_location_show";
    private static final String HAS_AGREE_USER_PROTOCOL = "global_has_agree_user_protocol";
    private static final String AGREE_USER_PROTOCOL_UPDATE = "global_agree_user_protocol_update";
    private static final String AGREE_USER_PROTOCOL_VERSION = "global_agree_user_protocol_version";
    private static final String AGREE_USER_PROTOCOL_URL = "global_agree_user_protocol_url";
    private static final String AGREE_PRIVACY_POLICY_VERSION = "global_agree_privacy_policy_version";
    private static final String AGREE_PRIVACY_POLICY_URL = "global_agree_privacy_policy_url";

    /**
     * getSharedPreferences returns the same cached instance for a name within one process, so
     * after the first load this call costs a lookup, not a file read. It needs
     * MainApplication.getContext() to return a context.
     */
    private static SharedPreferences prefs() {
        return MainApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        // apply returns before the value reaches disk; a crash right after the call may lose it,
        // although reads in this process already see it.
        prefs().edit().putString(key, value).apply();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * After a removal the getters fall back to their defaults; for example, getRouterAccessToken
     * then returns null.
     */
    private static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    // Tokens and account

    public static void saveAccessToken(String key, String token) {
        // The key is free-form, and this method and getAccessToken work with any key; a null token
        // is stored as a removal of the key.
        putString(key, token);
    }

    public static String getAccessToken(String key) {
        return prefs().getString(key, null);
    }

    public static String getRouterAccessToken() {
        return getAccessToken(ROUTER_TOKEN);
    }

    public static void clearRouterAccessToken() {
        remove(ROUTER_TOKEN);
    }

    public static void setCloudAccessToken(String token) {
        putString(CLOUD_TOKEN, token);
    }

    /**
     * Null when no cloud account is logged in.
     */
    public static String getCloudAccessToken() {
        return prefs().getString(CLOUD_TOKEN, null);
    }

    public static void clearCloudAccessToken() {
        remove(CLOUD_TOKEN);
    }

    public static void setUserEmail(String email) {
        putString(USER_EMAIL, email);
    }

    public static String getUserEmail() {
        return prefs().getString(USER_EMAIL, null);
    }

    // The router last used

    public static void setRouterMac(String mac) {
        putString(ROUTER_MAC, mac);
    }

    public static String getRouterMac(String defaultMac) {
        // defaultMac comes back only when no MAC was ever saved or the key was removed; a stored
        // empty string is returned as it is.
        return prefs().getString(ROUTER_MAC, defaultMac);
    }

    public static void setRouterIp(String ip) {
        putString(ROUTER_IP, ip);
    }

    public static String getRouterIp(String defaultIp) {
        return prefs().getString(ROUTER_IP, defaultIp);
    }

    /**
     * Keeps the MAC and the IP address of a discovered router.
     */
    public static void saveRouterDatagram(RouterDiscoverDatagram router) {
        // Both values go through one editor, so the MAC and the IP are written together rather
        // than as two separate applies. router must not be null.
        prefs().edit().putString(ROUTER_MAC, router.mac).putString(ROUTER_IP, router.ipAddr).apply();
    }

    public static void setRouterLanIpNetmask(String ipNetmask) {
        putString(ROUTER_LAN_IP_NETMASK, ipNetmask);
    }

    // Newest app version as announced by the cloud

    public static void setAppVersionCode(int versionCode) {
        putInt(APP_VERSION_CODE, versionCode);
    }

    public static int getAppVersionCode(int defaultCode) {
        // Returns defaultCode until setAppVersionCode has run once; for example, with nothing
        // stored, getAppVersionCode(12) gives 12.
        return prefs().getInt(APP_VERSION_CODE, defaultCode);
    }

    public static void setAppVersionName(String versionName) {
        putString(APP_VERSION_NAME, versionName);
    }

    public static void setAppVersionLog(String versionLog) {
        putString(APP_VERSION_LOG, versionLog);
    }

    public static String getAppVersionLog() {
        // Null until a version log has been saved with setAppVersionLog.
        return prefs().getString(APP_VERSION_LOG, null);
    }

    public static void setAppVersionUrl(String url) {
        putString(APP_VERSION_URL, url);
    }

    public static String getAppVersionUrl() {
        return prefs().getString(APP_VERSION_URL, null);
    }

    public static void setAppDownloadId(long downloadId) {
        // Stored as a long, so it must be read back with getAppDownloadId; reading the key as an
        // int throws ClassCastException.
        putLong(APP_DOWNLOAD_ID, downloadId);
    }

    public static long getAppDownloadId(long defaultId) {
        return prefs().getLong(APP_DOWNLOAD_ID, defaultId);
    }

    // Badges

    public static void setHasAppUpdate(boolean hasUpdate) {
        putBoolean(HAS_APP_UPDATE, hasUpdate);
    }

    public static boolean hasAppUpdate() {
        // Badge flags read false until a setter stores true.
        return prefs().getBoolean(HAS_APP_UPDATE, false);
    }

    public static void setHasFeedbackUpdate(boolean hasUpdate) {
        putBoolean(HAS_FEEDBACK_UPDATE, hasUpdate);
    }

    public static boolean hasFeedbackUpdate() {
        return prefs().getBoolean(HAS_FEEDBACK_UPDATE, false);
    }

    // MAC vendor table

    public static void setMacUpdateTime(long time) {
        putLong(MAC_UPDATE_TIME, time);
    }

    public static long getMacUpdateTime() {
        // 0 when no update time has been stored yet.
        return prefs().getLong(MAC_UPDATE_TIME, 0L);
    }

    // Location permission notice

    public static void setGlobalPermissionLocationShow(boolean show) {
        putBoolean(PERMISSION_LOCATION_SHOW, show);
    }

    public static boolean isGlobalPermissionLocationShow() {
        return prefs().getBoolean(PERMISSION_LOCATION_SHOW, false);
    }

    // User agreement and privacy policy

    public static void setGlobalHasAgreeUserProtocol(boolean agreed) {
        putBoolean(HAS_AGREE_USER_PROTOCOL, agreed);
    }

    public static boolean hasAgreedUserProtocol() {
        // False until set, so a fresh install reads as not agreed.
        return prefs().getBoolean(HAS_AGREE_USER_PROTOCOL, false);
    }

    public static void setGlobalAgreeUserProtocolUpdate(boolean hasUpdate) {
        putBoolean(AGREE_USER_PROTOCOL_UPDATE, hasUpdate);
    }

    public static boolean hasUserProtocolUpdate() {
        return prefs().getBoolean(AGREE_USER_PROTOCOL_UPDATE, false);
    }

    public static void setGlobalAgreeUserProtocolVersion(int version) {
        putInt(AGREE_USER_PROTOCOL_VERSION, version);
    }

    public static int getGlobalAgreeUserProtocolVersion() {
        // 0 when nothing is stored, so a version stored as 0 reads the same as none.
        return prefs().getInt(AGREE_USER_PROTOCOL_VERSION, 0);
    }

    public static void setGlobalAgreeUserProtocolUrl(String url) {
        putString(AGREE_USER_PROTOCOL_URL, url);
    }

    public static String getGlobalAgreeUserProtocolUrl() {
        return prefs().getString(AGREE_USER_PROTOCOL_URL, null);
    }

    public static void setGlobalAgreePrivacyPolicyVersion(int version) {
        putInt(AGREE_PRIVACY_POLICY_VERSION, version);
    }

    public static int getGlobalAgreePrivacyPolicyVersion() {
        // Kept under its own key, separate from the user agreement version.
        return prefs().getInt(AGREE_PRIVACY_POLICY_VERSION, 0);
    }

    public static void setGlobalAgreePrivacyPolicyUrl(String url) {
        putString(AGREE_PRIVACY_POLICY_URL, url);
    }

    public static String getGlobalAgreePrivacyPolicyUrl() {
        return prefs().getString(AGREE_PRIVACY_POLICY_URL, null);
    }
}
