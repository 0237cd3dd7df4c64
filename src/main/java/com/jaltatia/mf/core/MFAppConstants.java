/*
 * Collects the integer codes and labels shared across the app: Wi-Fi band names and indexes,
 * system and WAN modes, PPPoE transfer states, password strength levels and error codes. Several
 * string constants are read from Android resources during class initialization through
 * MainApplication.getContext(), so that context must be ready before any member of this class is
 * first used. If it is null at that moment, class initialization throws and the class cannot be
 * used. The int groups are plain codes, compared by value.
 */
package com.jaltatia.mf.core;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;

public class MFAppConstants {
    public static final int ERROR_INPUT_PARA_ERROR = -1;
    public static final int ERROR_INTERNEL_ERROR = -2;

    /**
     * Resolved once at class load, so a later resource or locale change does not update these
     * values.
     */
    public static final String APP_TYPE = MainApplication.getContext().getString(R.string.app_type);
    public static final String PACKAGE_NAME = MainApplication.getContext().getString(R.string.package_name);

    /**
     * Display labels for each band; G25 is the generic label with no band prefix.
     */
    public static final String G2 = "2.4G Wi-Fi";
    public static final String G5 = "5G Wi-Fi";
    public static final String G51 = "5G1 Wi-Fi";
    public static final String G54 = "5G2 Wi-Fi";
    public static final String G25 = "Wi-Fi";

    /**
     * Keys read from resources; like APP_TYPE they are fixed at class load.
     */
    public static final String PPPOE_PW_KEY = MainApplication.getContext().getString(R.string.setting_wan_pppoe_password_key);
    public static final String PPPOE_ACCOUNT_KEY = MainApplication.getContext().getString(R.string.setting_wan_pppoe_account_key);
    public static final String PPPOE_MACADDR_KEY = MainApplication.getContext().getString(R.string.setting_wan_pppoe_macaddr_key);

    public static final int BIND_ACCOUNT_FROM_SETTING = 1;

    /**
     * Four channel numbers held as strings, in ascending order.
     */
    public static final String[] band2Array = {"52", "56", "60", "64"};

    /**
     * Band indexes 0 to 4; the first four match the MF_ROUTER_BAND_TYPE values below, while
     * BAND_GBS has no counterpart there.
     */
    public static final int BAND_G2 = 0;
    public static final int BAND_G5 = 1;
    public static final int BAND_G51 = 2;
    public static final int BAND_G54 = 3;
    public static final int BAND_GBS = 4;

    public static final int MF_ROUTER_BAND_TYPE_24G = 0;
    public static final int MF_ROUTER_BAND_TYPE_5G = 1;
    public static final int MF_ROUTER_BAND_TYPE_5G1 = 2;
    public static final int MF_ROUTER_BAND_TYPE_5G4 = 3;

    /**
     * 0    仅支持2.4G
     * 1    支持2.4G+5G
     */
    public static final int Support2GOnly = 0;
    /**
     * Values 2 to 4 extend the scale past the two levels the comment above documents.
     */
    public static final int Support25G = 1;
    public static final int Support25GBS = 2;
    public static final int Support25G14 = 3;
    public static final int Support25G14BS = 4;

    /**
     * The two relay modes have WAN type counterparts, but the numbers differ (1 vs 4, 2 vs 5), so
     * a system mode cannot be passed where a WAN type is expected.
     */
    public static final int SYS_MODE_ROUTER = 0;
    public static final int SYS_MODE_WIRED_RELAY = 1;
    public static final int SYS_MODE_WDS_RELAY = 2;

    /**
     * One scale for link state and connection type: -3 while detecting, 0 when the WAN port has no
     * link, and 1 to 5 for each connection type.
     */
    public final static int WAN_TYPE_DETECTING = -3;
    public final static int WAN_IFACE_NOT_LINK = 0;
    public final static int WAN_TYPE_DHCP = 1;
    public final static int WAN_TYPE_STATIC = 2;
    public final static int WAN_TYPE_PPPOE = 3;
    public final static int WAN_TYPE_WIRED_RELAY = 4;
    public final static int WAN_TYPE_WDS_RELAY = 5;

    /**
     * ROUTER_MODE    路由模式
     * BRIDGE_MODE    桥接模式
     */
    public static final int ELINK_ROUTER_MODE = 0;
    public static final int ELINK_BRIDGE_MODE = 1;

    /**
     * 管理员账号
     * ADMIN_DEFAULT    默认
     * ADMIN_RANDOM_PASSWORD    随机生成的密码
     * ADMIN_CONFIGURABLE_USERNAME    可设置用户名
     */
    public static final int ADMIN_DEFAULT = 0;
    public static final int ADMIN_RANDOM_PASSWORD = 1;
    public static final int ADMIN_CONFIGURABLE_USERNAME = 2;

    /**
     * 上网限制方式
     * TYPE_TIMEOUT    按时间
     * TYPE_SCHEDULE    按时间段
     */
    public static final int GUEST_LIMIT_TYPE_TIMEOUT = 0;
    public static final int GUEST_LIMIT_TYPE_SCHEDULE = 1;

    public static final String CLOUD_ID = "cloudId";

    public static final long WDS_DELAY_TIME = 500L;

    public static final int PPPOE_TRANSFER_REQ_CODE = 0;

    //pppoe 转换状态
    public static final int PPPOE_TRANSFER_STATUS_TRANSFERING = 10001;
    /**
     * Success is 10000 and in-progress 10001, while every failure state is negative, so a sign
     * check separates failures from the rest.
     */
    public static final int PPPOE_TRANSFER_STATUS_SUCCESS = 10000;
    public static final int PPPOE_TRANSFER_STATUS_ERROR = -10000;
    public static final int PPPOE_TRANSFER_STATUS_TIMEOUT = -10001;
    public static final int PPPOE_TRANSFER_STATUS_NOCABLE = -10002;

    public static final int TYPE_DOUBLE_BS = 4;
    public static final int TYPE_TRIPLE_BS = 5;

    /**
     * These codes are not consecutive (0, 7, 10), so they cannot be treated as a range.
     */
    public static final int CHANGENAME_NOINIT_HASNAME_NOINITPWD = 10;
    public static final int NOCHANGENAME_NOTINIT_NONAME_NOINITPWD = 0;
    public static final int NOCHANGENAME_INIT_HASNAME_INITPWD = 7;

    /**
     * Strength codes start at 3, not 0.
     */
    public static final int SLP_PASSWORD_STRONG = 3;
    public static final int SLP_PASSWORD_NORMAL = 4;
    public static final int SLP_PASSWORD_WEAK = 5;

    public static final int MF_ROUTER_TYPE_SINGLE = 0;
    public static final int MF_ROUTER_TYPE_DOUBLE = 1;
    public static final int MF_ROUTER_TYPE_TRIPLE = 2;

    public static final int DEFAULT_RECONNECT_WAIT_TIME = 30;

    public static final int LAN_STATUS_MANUAL = 0;
    public static final int LAN_STATUS_DYNAMIC = 1;

    /**
     * The order differs from WAN_TYPE (PPPoE is 0 here but 3 there), so convert explicitly between
     * the two scales.
     */
    public static final int NET_PROTOCAL_TYPE_PPPOE = 0;
    public static final int NET_PROTOCAL_TYPE_STATIC = 1;
    public static final int NET_PROTOCAL_TYPE_DHCP = 2;

    /**
     * MF_EC_OK is 0 and every error code here is negative; MF_EC_GENERAL shares -1 with
     * ERROR_INPUT_PARA_ERROR, so the two cannot be told apart by value.
     */
    public static final int MF_EC_RVAL = -10;
    public static final int MF_EC_INVAL = -40209;
    public static final int MF_EC_GENERAL = -1;
    public static final int MF_EC_OK = 0;
    public static final int MF_EC_WAN_NOT_LINK = -50105;

}
