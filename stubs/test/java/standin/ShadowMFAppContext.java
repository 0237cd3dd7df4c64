// Stand-in for the native library RouterAppContextJNI behind com.jaltatia.mf.core.MFAppContext: a
// Robolectric shadow answering every native the app calls from the one router and cloud in Router.
// A request returns a fresh id at once and, after the state has changed, posts its one result on the
// main looper through the real object's postAppEvent(id, param0, 0, lparam): (0,0,0) success,
// (-10,0,code) an error code from the router or the cloud, (-1,0,-1) no answer.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.bean.RouterLanDhcpcInfoBean;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.bean.RouterSettingTimeItemBean;
import com.jaltatia.mf.bean.RouterWdsInfo;
import com.jaltatia.mf.bean.RouterWdsScanBean;
import com.jaltatia.mf.bean.RouterWiredRelayStatusBean;
import com.jaltatia.mf.bean.WdsRouterBasicInfo;
import com.jaltatia.mf.bean.WirelessBandSteeringBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.bean.entity.CloudEventAttribute;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.util.AppUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

@Implements(MFAppContext.class)
public class ShadowMFAppContext {

    // Error codes: router ones as the screens test them; the cloud ones have no text in the app.
    private static final int UNAUTHORIZED = -40401, INVALID = -40209, WAN_NOT_LINKED = -50105, APP_NEWEST = -23001,
            TOKEN_EXPIRED = -20651, NO_ACCOUNT = -20600, WRONG_PASSWORD = -20601, ACCOUNT_EXISTS = -20602,
            WRONG_CODE = -20607, CLOUD_OFFLINE = -20571; // the last: one of the codes the firmware upgrade takes for a lost link

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static final Set<Integer> CANCELLED = ConcurrentHashMap.newKeySet();

    @RealObject
    private MFAppContext real;

    // this app's native context: where it talks to, the cloud device and token it uses
    private String routerComm, deviceId = "", cloudToken = "";
    private int pushSeq;

    private static Router r() { return Router.get(); }

    /** Returns a new request id; its result (0 ok, -1 no answer, else an error code) follows on the main looper. */
    private int answer(int code) {
        int id = NEXT_ID.getAndIncrement();
        MFAppContext target = real;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!CANCELLED.remove(id)) {
                target.postAppEvent(id, code == 0 ? 0 : code == -1 ? -1 : -10, 0, code);
            }
        });
        return id;
    }

    private int ok() { return answer(0); }
    private int set(String flag, int value) { r().flags.put(flag, value); return ok(); }

    // ---- lifecycle and session

    /** A new app process (under Robolectric: a new test) meets the router and the cloud as router.properties and the
     *  system properties standin.setup / standin.password describe them. */
    @Implementation
    protected long appInitNative(boolean a, boolean b, boolean c, boolean d) {
        Router.clear();
        return 1;
    }

    @Implementation protected int appSyncStartNative(long p, int type, String query) { return 0; }
    @Implementation protected boolean isRouterCommExistNative(long p) { return routerComm != null; }
    @Implementation protected int appDeleteAndCreateRouterCommNative(long p, String ip, int port) { routerComm = ip; return 0; }
    @Implementation protected int appCancelTaskByIDNative(long p, int id) { CANCELLED.add(id); return 0; }
    @Implementation protected String appGetDeviceIDNative(long p) { return deviceId; }
    @Implementation protected void appSetDeviceIDNative(long p, String id) { deviceId = id == null ? "" : id; }
    @Implementation protected int appSetTokenNative(long p, String token) { cloudToken = token == null ? "" : token; return 0; }
    @Implementation protected String appGetCloudTokenNative(long p) { return cloudToken; }
    @Implementation protected String appGetAdminTokenNative(long p) { return r().stok; }
    @Implementation protected int appSetCloudLoginNative(long p, int on) { return 0; }

    // ---- admin login

    /** The reachability probe: the router always answers "unauthorized"; appGetIAuthCode tells more. */
    @Implementation protected int devReqCheckCfgStatusNative(long p) { return answer(UNAUTHORIZED); }
    @Implementation protected int appGetIAuthCodeNative(long p) { return r().initialised ? -40401 : -40405; }
    @Implementation protected int devReqAdminLoginNative(long p, String password) { return login(null, password); }
    @Implementation protected int devReqAdminLoginWithUserNameNative(long p, String user, String password) { return login(user, password); }

    /** Auth codes: -40405 not set up, -40401 wrong password (attempts left), -40404 locked. */
    private int login(String user, String password) {
        Router r = r();
        if (!r.initialised) {
            r.authCode = -40405;
        } else if (r.attempts <= 0) {
            r.authCode = -40404;
        } else if (r.pwd.equals(password) && (user == null || user.equals(r.user))) {
            r.stok = Router.newToken();
            r.attempts = r.maxAttempts;
            r.authCode = 0;
            r.log("Admin logged in");
            return ok();
        } else {
            r.authCode = --r.attempts > 0 ? -40401 : -40404;
        }
        return answer(UNAUTHORIZED);
    }

    @Implementation protected int appGetAuthCodeNative(long p) { return r().authCode; }
    @Implementation protected int appGetReqGetAuthLeftTimeNative(long p) { return r().attempts; }
    @Implementation protected int devReqSetAdminPwdAndLoginNative(long p, String password, int strength) { return setAdmin(null, password); }

    @Implementation
    protected int devReqSetAdminUserNamePwdAndLoginNative(long p, String user, String password, int strength) {
        return setAdmin(user, password);
    }

    private int setAdmin(String user, String password) {
        Router r = r();
        r.user = user == null ? r.user : user;
        r.pwd = password;
        r.initialised = true;
        r.stok = Router.newToken();
        r.authCode = 0;
        r.log("Admin password set");
        return ok();
    }

    @Implementation
    protected int devReqCommitChangePasswordNative(long p, String oldPassword, String password) {
        return changeAdmin(oldPassword, null, password, null);
    }

    @Implementation
    protected int devReqCommitChangePasswordAndNameNative(long p, String oldUser, String oldPassword, String user, String password) {
        return changeAdmin(oldPassword, oldUser, password, user);
    }

    private int changeAdmin(String oldPassword, String oldUser, String password, String user) {
        Router r = r();
        if (!r.pwd.equals(oldPassword) || oldUser != null && !oldUser.equals(r.user)) {
            return answer(INVALID);
        }
        r.pwd = password;
        r.user = user == null ? r.user : user;
        r.log("Admin password changed");
        return ok();
    }

    // ---- binding the router to a cloud account, the cloud account service

    @Implementation protected int devReqAcquireBindInfoNative(long p) { return ok(); }
    @Implementation protected int devReqCheckBindStatusNative(long p) { return ok(); }

    /** 0 unbound, 4 bound. */
    @Implementation protected int appGetIBindStatusNative(long p) { return r().bind; }
    @Implementation protected String appGetBindUserNameNative(long p) { return r().bindUser; }
    @Implementation protected int appGetIConnectStatusNative(long p) { return r().connect; }

    @Implementation
    protected int devReqBindNative(long p, String account, String password) {
        Router r = r();
        if (r.connect == 0) {
            return answer(CLOUD_OFFLINE);
        }
        if (password == null || !password.equals(Router.accounts.get(account))) {
            return answer(WRONG_PASSWORD);
        }
        r.bind = 4;
        r.bindUser = account;
        return ok();
    }

    @Implementation
    protected int devReqUnbindAndCheckStatusNative(long p, String account) {
        r().bind = 0;
        r().bindUser = "";
        return ok();
    }

    /** Arguments as the callers pass them: account, plain password, app type, terminal id. */
    @Implementation
    protected int cloudReqLoginNative(long p, String account, String password, String appType, String termId) {
        if (password == null || !password.equals(Router.accounts.get(account))) {
            return answer(WRONG_PASSWORD);
        }
        cloudToken = Router.newToken();
        Router.tokens.put(cloudToken, account);
        return ok();
    }

    @Implementation
    protected int cloudReqLogoutNative(long p, String account) {
        Router.tokens.remove(cloudToken);
        cloudToken = "";
        return ok();
    }

    /** flow 0 register, 1 reset password; the code goes where Router.verificationCode reads it. */
    @Implementation
    protected int cloudReqGetVeriCodeNative(long p, int flow, String account, String accountType, String termId) {
        if ((flow == 0) == Router.accounts.containsKey(account)) {
            return answer(flow == 0 ? ACCOUNT_EXISTS : NO_ACCOUNT);
        }
        Router.codes.put(account, Router.newCode());
        return ok();
    }

    @Implementation
    protected int cloudReqValidateVeriCodeNative(long p, int flow, String account, String code) {
        return answer(code != null && code.equals(Router.codes.get(account)) ? 0 : WRONG_CODE);
    }

    @Implementation
    protected int cloudReqRegisterResetNative(long p, int flow, String account, String password, String code) {
        if (code == null || !code.equals(Router.codes.remove(account))) {
            return answer(WRONG_CODE);
        }
        Router.accounts.put(account, password);
        return ok();
    }

    @Implementation
    protected int cloudReqModifyPwdNative(long p, String account, String oldPassword, String password) {
        if (oldPassword == null || !oldPassword.equals(Router.accounts.get(account))) {
            return answer(WRONG_PASSWORD);
        }
        Router.accounts.put(account, password);
        return ok();
    }

    @Implementation
    protected int cloudReqAcquireDeviceListNative(long p, int function) {
        return answer(Router.tokens.containsKey(cloudToken) ? 0 : TOKEN_EXPIRED);
    }

    /** The stand-in router, when it is bound to the account signed in. */
    @Implementation
    protected ArrayList<CloudDeviceInfoBean> appGetCloudDeviceListNative(long p) {
        Router r = r();
        ArrayList<CloudDeviceInfoBean> list = new ArrayList<>();
        if (r.bind == 4 && r.bindUser.equals(Router.tokens.get(cloudToken))) {
            list.add(new CloudDeviceInfoBean(r.connect, r.mac, r.alias.isEmpty() ? r.model : r.alias, r.deviceId,
                    r.model, r.hwVer, r.fwCur, "ROUTER"));
        }
        return list;
    }

    @Implementation
    protected int cloudReqSetAliasNative(long p, String alias, String deviceId) {
        if (!r().deviceId.equals(deviceId)) {
            return answer(INVALID);
        }
        r().alias = alias;
        return ok();
    }

    @Implementation
    protected int cloudReqUnbindDeviceNative(long p, String deviceId, String account) {
        if (!r().deviceId.equals(deviceId)) {
            return answer(INVALID);
        }
        return devReqUnbindAndCheckStatusNative(p, account);
    }

    /** Arguments as the caller passes them: app type, problem, device model, hardware and firmware version, 1 with an
     *  e-mail, e-mail, platform, OS version, app version; the cloud keeps them. */
    @Implementation
    protected int cloudReqUploadFeedbackNative(long p, String category, String contact, String content, String scenes,
                                               String screenshots, int included, String oid, String sn, String sid, String urls) {
        Router.feedback.add(new Object[] {category, contact, content, scenes, screenshots, included, oid, sn, sid, urls});
        return ok();
    }

    /** Ok when the cloud's newest app is newer than the version asking, else "already the newest". */
    @Implementation
    protected int cloudReqRetrieveNewestAppNative(long p, String packageName, int versionCode, String platform, String os) {
        return answer(Router.i(r().newestApp[0]) > versionCode ? 0 : APP_NEWEST);
    }

    @Implementation
    protected AppNewVersionInfo appGetAppNewVersionInfoNative(long p) {
        String[] app = r().newestApp;
        return new AppNewVersionInfo(Router.i(app[0]), 0, app[1], app[3], app[2]);
    }

    // ---- the router's log

    /** seq: the last message already read (0: all of them). */
    @Implementation protected int devReqAcquirePushMsgNative(long p, int seq) { pushSeq = seq; return ok(); }

    @Implementation
    protected ArrayList<CloudEventAttribute> appGetAllPushMsgListNative(long p) {
        List<CloudEventAttribute> log = r().log;
        return new ArrayList<>(log.subList(Math.min(pushSeq, log.size()), log.size()));
    }

    // ---- discovery, module spec, enum names, input checks

    @Implementation protected int devReqDiscoverDeviceNative(long p, String phoneIp) { return ok(); }

    /** The router, at the address the setting standin.routerIp gives (RouterHttp sets it), else its LAN IP. */
    @Implementation
    protected ArrayList<RouterDiscoverDatagram> appGetLocalRouterDeviceListNative(long p) {
        Router r = r();
        RouterDiscoverDatagram d = new RouterDiscoverDatagram(9, AppUtil.formatMacAddress(r.mac), r.model,
                System.getProperty("standin.routerIp", Router.ip(r.lanIp)), r.alias, r.hwVer, r.loginType, r.user);
        d.isInitialized = r.initialised ? 1 : 0;
        ArrayList<RouterDiscoverDatagram> list = new ArrayList<>();
        list.add(d);
        return list;
    }

    @Implementation protected long appGetLanMacNative(long p) { return r().mac; }
    @Implementation protected int devReqGetModuleSpecNative(long p) { return ok(); }
    @Implementation protected RouterModuleSpec appGetModuleSpecNative(long p) { return r().spec; }

    @Implementation
    protected ArrayList<String> appGetDefaultEnumDisplayNamesNative(long p, String type, String category, String key) {
        return Router.names(key);
    }

    @Implementation
    protected MFSanityError appCloudSanityCheckIntNative(long p, String category, String key, int value) {
        return Router.sanity("cloud", category, key, value);
    }

    @Implementation
    protected MFSanityError appCloudSanityCheckLongNative(long p, String category, String key, long value) {
        return Router.sanity("cloud", category, key, value);
    }

    @Implementation
    protected MFSanityError appCloudSanityCheckStringNative(long p, String category, String key, String value) {
        return Router.sanity("cloud", category, key, value == null ? "" : value);
    }

    @Implementation
    protected MFSanityError appDevSanityCheckIntNative(long p, String type, String category, String key, int value) {
        return Router.sanity(type, category, key, value);
    }

    @Implementation
    protected MFSanityError appDevSanityCheckLongNative(long p, String type, String category, String key, long value) {
        return Router.sanity(type, category, key, value);
    }

    @Implementation
    protected MFSanityError appDevSanityCheckStringNative(long p, String type, String category, String key, String value) {
        return Router.sanity(type, category, key, value == null ? "" : value);
    }

    // ---- WAN

    private static Router.Wan wan(boolean wan2) {
        Router r = r();
        r.lastWan = wan2 ? 1 : 0;
        return r.wan[r.lastWan];
    }

    private int linked(Router.Wan w) {
        w.link = 1;
        r().log("WAN set to " + new String[] {"", "dynamic IP", "static IP", "PPPoE"}[w.proto]);
        return answer(w.phy == 0 ? WAN_NOT_LINKED : 0);
    }

    @Implementation protected int devReqDetectWANTypeNative(long p) { return ok(); }

    /** 1 DHCP, 2 static, 3 PPPoE, 0 no cable. */
    @Implementation protected int appGetIWanProtoNative(long p) { Router.Wan w = r().wan[0]; return w.phy == 0 ? 0 : w.proto; }

    /** Arguments as the callers pass them: mode, WAN rate, MTU, host name, WAN2. */
    @Implementation
    protected int devReqSetDHCPNative(long p, int mode, int rate, int mtu, String hostname, boolean wan2) {
        Router.Wan w = wan(wan2);
        w.proto = 1;
        w.rate = rate;
        w.dhcpMtu = mtu > 0 ? mtu : w.dhcpMtu;
        w.host = hostname == null ? "" : hostname;
        return linked(w);
    }

    /** mode, WAN rate, MTU, IP, mask, gateway, DNS 1, DNS 2, WAN2. */
    @Implementation
    protected int devReqSetStaticNative(long p, int mode, int rate, int mtu, int ip, int mask, int gateway, int dns1, int dns2, boolean wan2) {
        Router.Wan w = wan(wan2);
        w.proto = 2;
        w.rate = rate;
        w.sMtu = mtu > 0 ? mtu : w.sMtu;
        w.sIp = ip;
        w.sMask = mask;
        w.sGw = gateway;
        w.sDns1 = dns1;
        w.sDns2 = dns2;
        return linked(w);
    }

    @Implementation
    protected int devReqSetInitPPPoENative(long p, String user, String password, long cloneMac, boolean b) {
        Router.Wan w = wan(false);
        w.proto = 3;
        w.user = user;
        w.pass = password;
        return linked(w);
    }

    /** 0, user, password, WAN rate, dial mode, connect mode, MTU, server, access, WAN2. */
    @Implementation
    protected int devReqSetPPPoENative(long p, int c, String user, String password, int rate, int dial, int conn, int mtu,
                                      String server, String access, boolean wan2) {
        Router.Wan w = wan(wan2);
        w.proto = 3;
        w.user = user;
        w.pass = password;
        pppoeOptions(w, rate, dial, conn, mtu, server, access);
        return linked(w);
    }

    @Implementation
    protected int reqSetPPPoEAdSettingNative(long p, int rate, int dial, int conn, int mtu, String server, String access, boolean wan2) {
        pppoeOptions(wan(wan2), rate, dial, conn, mtu, server, access);
        return ok();
    }

    private static void pppoeOptions(Router.Wan w, int rate, int dial, int conn, int mtu, String server, String access) {
        w.rate = rate;
        w.dial = dial;
        w.conn = conn;
        w.pppoeMtu = mtu > 0 ? mtu : w.pppoeMtu;
        w.server = server == null ? "" : server;
        w.access = access == null ? "" : access;
    }

    @Implementation protected int devReqDisconnectNative(long p, boolean wan2) { wan(wan2).link = 0; return ok(); }
    @Implementation protected int devReqRenewIPNative(long p, boolean wan2) { wan(wan2).link = 1; return ok(); }
    @Implementation protected int devReqGetWANStatusNative(long p, boolean wan2) { wan(wan2); return ok(); }
    @Implementation protected int appGetNetworkWanIpNative(long p) { return r().wanStatus(r().lastWan).ipaddr; }
    @Implementation protected int devReqGetNetworkStatusNative(long p, int band, boolean wan2) { wan(wan2); return ok(); }
    @Implementation protected int devReqAcquireWanAndWDSAndCfgInfoNative(long p, int band, boolean wan2) { wan(wan2); return ok(); }

    /** The status and protocol of the WAN last asked about, then WAN2's status. */
    @Implementation
    protected RouterProtocolBean appGetNetSettingNative(long p) {
        Router r = r();
        return new RouterProtocolBean(r.wanStatus(r.lastWan), r.wanStatus(1), r.protocol(r.lastWan));
    }

    @Implementation protected int devReqGetDoubleWANStatusNative(long p) { return ok(); }

    /** A router model with the multi-WAN port function ("mwan") runs both of its WANs. */
    @Implementation protected int appGetDoubleWANStatusNative(long p) { return r().spec.portCustomSubFuncList.contains("mwan") ? 1 : 0; }
    @Implementation protected int devReqGetDoubleWANStatusDetailNative(long p) { return ok(); }
    @Implementation protected int devReqGetWanPortDetectConfigNative(long p) { return ok(); }
    @Implementation protected int devGetWanPortDetectConfigNative(long p) { return r().flag("portDetect"); }
    @Implementation protected int devGetWanPortDetectConfigFixWanPortNative(long p) { return r().flag("fixWanPort"); }
    @Implementation protected int devReqGetLanDhcpcNative(long p) { return ok(); }

    @Implementation
    protected RouterLanDhcpcInfoBean appGetLanDhcpcNative(long p) {
        Router r = r();
        return new RouterLanDhcpcInfoBean(r.lanIp, r.lanMask, r.dynGw, r.dynDns, 0, 1, 0, 3600);
    }

    @Implementation protected int devReqPPPoETransferNative(long p, boolean b) { return ok(); }

    /** The PPPoE account and MAC read from the old router on the WAN port. */
    @Implementation
    protected PPPoETransferBean appGetPPPoETransferInfoNative(long p) {
        Router r = r();
        return new PPPoETransferBean(r.transferUser.isEmpty() ? -10000 : 10000, r.transferUser, r.transferPassword, r.mac + 1);
    }

    // ---- LAN, DHCP server

    @Implementation protected int devReqGetLANStatusNative(long p, boolean b) { return ok(); }

    @Implementation
    protected LanInfoBean appGetLanConfigNative(long p) {
        Router r = r();
        return new LanInfoBean(r.lanMode, r.lanIp, r.lanMask, r.mac);
    }

    /** mode (0 manual, 1 dynamic), IP, mask; applied by devReqCommitApplyLANConfig. */
    @Implementation
    protected int devReqCommitLANDataNative(long p, int mode, int ip, int mask) {
        r().lanPending = new int[] {mode, ip, mask};
        return ok();
    }

    @Implementation
    protected int devReqCommitApplyLANConfigNative(long p) {
        Router r = r();
        if (r.lanPending != null) {
            r.lanMode = r.lanPending[0];
            r.lanIp = r.lanPending[1] != 0 ? r.lanPending[1] : r.lanIp;
            r.lanMask = r.lanPending[2] != 0 ? r.lanPending[2] : r.lanMask;
            r.lanPending = null;
        }
        return ok();
    }

    @Implementation protected int appGetIApplyLanWaitTimeNative(long p) { return r().waitTime; }
    @Implementation protected int devReqGetDHCPConfigNative(long p) { return ok(); }

    @Implementation
    protected DhcpConfigBean appGetDhcpConfigNative(long p) {
        Router r = r();
        return new DhcpConfigBean(r.dhcpEnable, r.dhcpAuto, r.poolStart, r.poolEnd, r.lease, r.dhcpGw, r.dhcpDns1, r.dhcpDns2);
    }

    /** mode changed, enable, auto, pool start, pool end, lease (s), gateway, DNS 1, DNS 2; a pool that starts above its
     *  end is refused. */
    @Implementation
    protected int devReqCommitDHCPDataNative(long p, int changed, int enable, int auto, int start, int end, int lease,
                                             int gateway, int dns1, int dns2) {
        if (Integer.compareUnsigned(Integer.reverseBytes(start), Integer.reverseBytes(end)) > 0) {
            return answer(INVALID);
        }
        Router r = r();
        r.dhcpEnable = enable;
        r.dhcpAuto = auto;
        r.poolStart = start;
        r.poolEnd = end;
        r.lease = lease;
        r.dhcpGw = gateway;
        r.dhcpDns1 = dns1;
        r.dhcpDns2 = dns2;
        return ok();
    }

    // ---- Wi-Fi, guest network

    @Implementation protected int devReqGetWLANStatusNative(long p, int band, int type) { return ok(); }
    @Implementation protected WirelessBean appGetRouterAllHostInfoNative(long p) { return r().wlan.clone(); }

    /** band type, supports BS, BS on, 0, then SSID and key of BS, 2.4G, 5G (5G-1), 5G-4. */
    @Implementation
    protected int devReqSetWirelessParamNative(long p, int bandType, int supportBs, int bsOn, int unused, String bsSsid, String bsKey,
                                              String ssid2g, String key2g, String ssid5g, String key5g, String ssid5g4, String key5g4) {
        Router r = r();
        WirelessBean w = r.wlan;
        w.wlan_bs.bs_enable = bsOn;
        if (bsOn == 1) {
            w.wlan_bs.ssid = bsSsid;
            w.wlan_bs.key = bsKey;
            w.wlan_bs.encryption = bsKey.isEmpty() ? 0 : 1;
        }
        setBand(w.wlan_host_2g, ssid2g, key2g);
        setBand(r.spec.mWireless5g1Channel.isEmpty() ? w.wlan_host_5g : w.wlan_host_5g_1, ssid5g, key5g);
        setBand(w.wlan_host_5g_4, ssid5g4, key5g4);
        return ok();
    }

    private static void setBand(WirelessHostBean band, String ssid, String key) {
        if (ssid != null && !ssid.isEmpty()) {
            band.ssid = ssid;
            band.key = key;
            band.encryption = key.isEmpty() ? 0 : 1;
        }
    }

    /** The Wi-Fi settings page's save: 21 radio tuning values (not kept), then each band 2.4G, 5G, 5G-1, 5G-4 with the
     *  fields of WirelessHostBean in its constructor's order, then band steering. */
    @Implementation
    protected int devReqSetWlanConfigNative(long p,
            int t1, int t2, int t3, int t4, int t5, int t6, int t7, int t8, int t9, int t10, int t11,
            int t12, int t13, int t14, int t15, int t16, int t17, int t18, int t19, int t20, int t21,
            int on0, int brd0, int enc0, int ch0, int mode0, int bw0, int mu0, int pw0, String ssid0, String key0, int ci0, int au0, int of0, int tw0, int iso0,
            int on1, int brd1, int enc1, int ch1, int mode1, int bw1, int mu1, int pw1, String ssid1, String key1, int ci1, int au1, int of1, int tw1, int iso1,
            int on2, int brd2, int enc2, int ch2, int mode2, int bw2, int mu2, int pw2, String ssid2, String key2, int ci2, int au2, int of2, int tw2, int iso2,
            int on3, int brd3, int enc3, int ch3, int mode3, int bw3, int mu3, int pw3, String ssid3, String key3, int ci3, int au3, int of3, int tw3, int iso3,
            int bsOn, int wifiOn, int bsBrd, int bsEnc, String bsSsid, String bsKey, int bsCipher, int bsAuth) {
        WirelessBean w = r().wlan;
        w.wlan_host_2g = new WirelessHostBean(on0, brd0, enc0, ch0, mode0, bw0, mu0, pw0, ssid0, key0, ci0, au0, of0, tw0, iso0);
        w.wlan_host_5g = new WirelessHostBean(on1, brd1, enc1, ch1, mode1, bw1, mu1, pw1, ssid1, key1, ci1, au1, of1, tw1, iso1);
        w.wlan_host_5g_1 = new WirelessHostBean(on2, brd2, enc2, ch2, mode2, bw2, mu2, pw2, ssid2, key2, ci2, au2, of2, tw2, iso2);
        w.wlan_host_5g_4 = new WirelessHostBean(on3, brd3, enc3, ch3, mode3, bw3, mu3, pw3, ssid3, key3, ci3, au3, of3, tw3, iso3);
        w.wlan_bs = new WirelessBandSteeringBean(bsOn, wifiOn, bsBrd, bsEnc, bsSsid, bsKey, bsCipher, bsAuth);
        return ok();
    }

    @Implementation protected int devReqGetWifiEnableNative(long p) { return ok(); }
    @Implementation protected int appGetBTotalWifiEnableNative(long p) { return r().flag("wifi"); }
    @Implementation protected int devReqSetWifiEnableNative(long p, int on) { return set("wifi", on); }
    @Implementation protected int appGetDfsWaitTimeNative(long p) { return 0; }
    @Implementation protected int devReqGetGuestNetworkInfo(long p) { return ok(); }

    @Implementation
    protected GuestNetSettingBean appGetGuestSettingInfo(long p, int band) {
        GuestNetSettingBean g = r().guest[band];
        return new GuestNetSettingBean(g.enabled, g.encrypt, g.accright, g.upload, g.download, g.timeLimit, g.duration,
                g.limitType, g.ssid, g.key);
    }

    /** Per band: enabled, SSID, encrypt, key, access right, upload, download, time limit, limit type, duration. */
    @Implementation
    protected int devReqSetGuestNetworkInfo(long p, int on2, String ssid2, int enc2, String key2, int acc2, int up2, int down2,
                                            int limit2, int type2, int time2, int on5, String ssid5, int enc5, String key5,
                                            int acc5, int up5, int down5, int limit5, int type5, int time5) {
        Router r = r();
        r.guest[0] = new GuestNetSettingBean(on2, enc2, acc2, up2, down2, limit2, time2, type2, ssid2, key2);
        r.guest[1] = new GuestNetSettingBean(on5, enc5, acc5, up5, down5, limit5, time5, type5, ssid5, key5);
        return ok();
    }

    /** A Java method of MFAppContext that answers nothing on its own; here it is a request like the others. */
    @Implementation protected int devReqGuestGetRemainingTime() { return ok(); }
    @Implementation protected int devReqGetGuestNetworkPlanRule(long p) { return ok(); }

    @Implementation
    protected ArrayList<RouterSettingTimeItemBean> appGetGuestPlanRuleList(long p, int band) {
        ArrayList<RouterSettingTimeItemBean> list = new ArrayList<>();
        for (RouterSettingTimeItemBean x : r().rules.get(band)) {
            list.add(new RouterSettingTimeItemBean(x.itemSuffix, x.mon, x.tue, x.wed, x.thu, x.fri, x.sat, x.sun, x.name,
                    x.startTime, x.endTime));
        }
        return list;
    }

    /** The rule's suffix arrives in the "enable" slot: -1 adds a rule, another replaces that one. */
    @Implementation
    protected int devReqAddGuestNetworkPlanRule(long p, int mon, int tue, int wed, int thu, int fri, int sat, int sun,
                                               int suffix, String begin, String end, String name, int band) {
        Router r = r();
        RouterSettingTimeItemBean rule = new RouterSettingTimeItemBean(suffix < 0 ? ++r.ruleSuffix : suffix,
                mon, tue, wed, thu, fri, sat, sun, name, begin, end);
        r.rules.get(band).removeIf(x -> x.itemSuffix == rule.itemSuffix);
        r.rules.get(band).add(rule);
        return ok();
    }

    @Implementation
    protected int devReqDeleteGuestNetworkPlanRule(long p, int suffix, int band) {
        r().rules.get(band).removeIf(x -> x.itemSuffix == suffix);
        return ok();
    }

    // ---- connected hosts, Wi-Fi access whitelist

    @Implementation protected int devReqGetHostInfoAndLimitTimeNative(long p) { return ok(); }

    @Implementation
    protected ArrayList<RouterHostInfoBean> appGetHostInfoListNative(long p) {
        ArrayList<RouterHostInfoBean> list = new ArrayList<>();
        for (RouterHostInfoBean h : r().hosts) {
            list.add(h.clone());
        }
        return list;
    }

    private int host(long lmac, Consumer<RouterHostInfoBean> change) {
        for (RouterHostInfoBean h : r().hosts) {
            if (h.lmac == lmac) {
                change.accept(h);
                return ok();
            }
        }
        return answer(INVALID);
    }

    /** Blocks the host: lmac, host name, up and down limit. */
    @Implementation
    protected int devReqBandDeviceNative(long p, long lmac, String hostname, int up, int down) {
        return host(lmac, h -> h.blocked = 1);
    }

    @Implementation protected int devReqUnbandDeviceNative(long p, long lmac, String hostname) { return host(lmac, h -> h.blocked = 0); }

    /** lmac, up limit, down limit, new name. */
    @Implementation
    protected int devReqSetDeviceNameNative(long p, long lmac, int up, int down, String name) {
        return host(lmac, h -> h.hostname = name);
    }

    /** lmac, host name, up limit, down limit. */
    @Implementation
    protected int devReqSetFluxLimitNative(long p, long lmac, String hostname, int up, int down) {
        return host(lmac, h -> {
            h.up_limit = up;
            h.down_limit = down;
        });
    }

    @Implementation protected int devReqGetWlanAccessEnable(long p) { return ok(); }
    @Implementation protected int appGetWlanAccessEnableNative(long p) { return r().flag("wlanAccess"); }
    @Implementation protected int devReqSetWlanAccessEnable(long p, int on) { return set("wlanAccess", on); }
    @Implementation protected int devReqGetWlanAccessWhiteList(long p) { return ok(); }

    @Implementation
    protected ArrayList<AdminProtectingTerminalDeviceBean> appGetWlanAccessWhiteList(long p) {
        ArrayList<AdminProtectingTerminalDeviceBean> list = new ArrayList<>();
        for (AdminProtectingTerminalDeviceBean b : r().white) {
            list.add(new AdminProtectingTerminalDeviceBean(b.itemSuffix, b.mLmac, b.mName));
        }
        return list;
    }

    /** name, lmac */
    @Implementation
    protected int devReqAddWlanAccessWhiteList(long p, String name, long lmac) {
        Router r = r();
        r.white.add(new AdminProtectingTerminalDeviceBean(++r.whiteSuffix, lmac, name));
        return ok();
    }

    @Implementation
    protected int devReqDeleteWlanAccessWhiteList(long p, int suffix) {
        r().white.removeIf(b -> b.itemSuffix == suffix);
        return ok();
    }

    @Implementation protected int devReqGetWlanAccessBlockList(long p) { return ok(); }

    /** Wi-Fi hosts kept out while the whitelist is on. */
    @Implementation
    protected ArrayList<AdminProtectingTerminalDeviceBean> appGetWlanAccessBlockList(long p) {
        Router r = r();
        ArrayList<AdminProtectingTerminalDeviceBean> list = new ArrayList<>();
        for (RouterHostInfoBean h : r.hosts) {
            if (r.flag("wlanAccess") == 1 && h.type != 0 && r.white.stream().noneMatch(w -> w.mLmac == h.lmac)) {
                list.add(new AdminProtectingTerminalDeviceBean(h.mItemSuffix, h.lmac, h.hostname));
            }
        }
        return list;
    }

    // ---- switches: HNAT, parental control, bridge, eLink, system mode, wired relay

    @Implementation protected int devReqGetHnatEnableNative(long p) { return ok(); }
    @Implementation protected int appGetIHnatEnableNative(long p) { return r().flag("hnat"); }
    @Implementation protected int devReqCommitHnatEnableNative(long p, int on) { return set("hnat", on); }
    @Implementation protected int devReqParentConfigNative(long p) { return ok(); }
    @Implementation protected int appGetParentConfigEnableNative(long p) { return r().flag("parent"); }
    @Implementation protected int devReqSetParentConfigEnableNative(long p, int on) { return set("parent", on); }
    @Implementation protected int devReqGetBridgeStatusNative(long p) { return ok(); }
    @Implementation protected int appGetIBridgeStatusNative(long p) { return r().flag("bridge"); }
    @Implementation protected int devReqSetBridgeStatusNative(long p, int on) { return set("bridge", on); }
    @Implementation protected int devReqGetElinkStatusNative(long p) { return ok(); }
    @Implementation protected int appGetBElinkSynEnableNative(long p) { return r().flag("elink"); }
    @Implementation protected int devReqSetElinkSynEnableNative(long p, int on) { return set("elink", on); }
    @Implementation protected int devReqGetSysModeNative(long p) { return ok(); }

    /** 0 router, 1 wired relay, 2 WDS relay. */
    @Implementation protected int appGetSysModeNative(long p) { return r().flag("sysMode"); }
    @Implementation protected int devReqSetSysModeNative(long p, int mode) { return set("sysMode", mode); }
    @Implementation protected int devReqGetWiredRelayStatusNative(long p) { return ok(); }

    /** 3 with the LAN IP once in wired relay mode, else 0 (idle). */
    @Implementation
    protected RouterWiredRelayStatusBean appGetWiredRelayStatusNative(long p) {
        Router r = r();
        return r.flag("sysMode") == 1 ? new RouterWiredRelayStatusBean(3, r.lanIp) : new RouterWiredRelayStatusBean(0, 0);
    }

    @Implementation protected int devReqGetWiredRelayCompactModeNative(long p) { return ok(); }
    @Implementation protected int appGetWiredRelayCompactModeNative(long p) { return r().flag("compact"); }
    @Implementation protected int devReqSetWiredRelayCompactModeNative(long p, int on) { return set("compact", on); }

    // ---- WDS bridge and WDS relay

    @Implementation protected int devReqGetHostAndWdsAndCfgInfoNative(long p, int band) { return ok(); }

    @Implementation
    protected RouterWdsInfo appGetRouterWdsInfoNative(long p) {
        WdsRouterBasicInfo[] w = r().wds;
        return new RouterWdsInfo(copy(w[0]), copy(w[1]), copy(w[2]), copy(w[3]));
    }

    private static WdsRouterBasicInfo copy(WdsRouterBasicInfo w) {
        return new WdsRouterBasicInfo(w.mEncryption, w.mEnable, w.mBssid, w.mSsid, w.mKey);
    }

    @Implementation
    protected int devReqSetWdsEnable(long p, int band, int on) {
        Router r = r();
        r.wds[band].mEnable = on;
        r.wdsCfg[band] = on == 0 ? 0 : r.wdsCfg[band];
        return ok();
    }

    @Implementation protected int devReqScanAndGetScanWdsInfoNative(long p, int band) { return ok(); }

    @Implementation
    protected ArrayList<RouterWdsScanBean> appGetWdsScanListNative(long p, int band) {
        ArrayList<RouterWdsScanBean> list = new ArrayList<>();
        for (RouterWdsScanBean s : r().scan) {
            if (s.mBandType == band) {
                list.add(new RouterWdsScanBean(s.mEncryption, s.mRssi, s.mBssid, s.mBandType, s.mSsid));
            }
        }
        return list;
    }

    /** band, upstream SSID, encrypt, key, 1, upstream BSSID: connects when that AP is in the scan and the key is its own. */
    @Implementation
    protected int devReqSetWdsAndGetSettingStatusNative(long p, int band, String ssid, int encrypt, String key, int channel, String bssid) {
        Router r = r();
        r.wdsUpstream = null;
        for (RouterWdsScanBean s : r.scan) {
            if (s.mBandType == band && s.mSsid.equals(ssid) && (s.mEncryption == 0 || s.mKey.equals(key))) {
                r.wdsUpstream = new RouterWdsScanBean(s.mEncryption, s.mRssi, s.mBssid, band, ssid);
                r.wdsUpstream.mKey = key;
            }
        }
        r.wdsSet[band] = r.wdsUpstream != null ? 2 : 0;
        return ok();
    }

    /** 2 connected to the upstream AP. */
    @Implementation protected int appGetSetWdsAndGetSettingStatusNative(long p, int band) { return r().wdsSet[band]; }
    @Implementation protected int devReqDetectServerAndGetWdsDhcpClientInfoNative(long p, int band) { return ok(); }
    @Implementation protected RouterDetectDhcpServerBean appGetDetectServerInfoNative(long p) { return new RouterDetectDhcpServerBean(2, 1); }

    @Implementation
    protected RouterDetectDhcpClientBean appGetDetectClientInfoNative(long p) {
        return new RouterDetectDhcpClientBean(2, r().wdsClientIp);
    }

    /** band (4 = band steering), this router's new LAN IP (applied with the LAN config), its SSID, encrypt, key. */
    @Implementation
    protected int devReqCommitRemainDataForWdsConfigNative(long p, int band, int lanIp, String ssid, int encrypt, String key) {
        Router r = r();
        RouterWdsScanBean u = r.wdsUpstream;
        if (u == null) {
            return answer(-1);
        }
        r.wds[u.mBandType] = new WdsRouterBasicInfo(u.mEncryption, 1, Router.mac(u.mBssid), u.mSsid, u.mKey);
        r.wdsCfg[u.mBandType] = 4;
        r.lanPending = new int[] {r.lanMode, lanIp, r.lanMask};
        if (band == 4) {
            r.wlan.wlan_bs.ssid = ssid;
            r.wlan.wlan_bs.key = key;
        } else {
            setBand(r.wlan.getHostWlanInfo(band), ssid, key);
        }
        return ok();
    }

    /** 0 idle, 1 connecting, 2 fail, 3 unfinished, 4 success. */
    @Implementation protected int appGetWdsConfigStatusNative(long p, int band) { return band >= 0 && band < 4 ? r().wdsCfg[band] : 0; }
    @Implementation protected int appGetWdsCfgStatusNative(long p, int band) { return appGetWdsConfigStatusNative(p, band); }
    @Implementation protected int devReqSetWdsRelayEnableNative(long p, int band, int on) { r().relay = on == 0 ? 0 : r().relay; return ok(); }
    @Implementation protected int devReqStartWdsRelayNative(long p, int band, int deviceNum) { r().relay = 2; return ok(); }
    @Implementation protected int devReqAcquireWDSConnectInfoNative(long p, int band) { return ok(); }

    /** 2 connected. */
    @Implementation protected int appGetWdsStatusNative(long p, int band) { return r().relay; }
    @Implementation protected int devReqGetWdsRelayDhcpcNative(long p, int band) { return ok(); }

    @Implementation
    protected ArrayList<RouterDetectDhcpClientBean> appGetWdsRelayDhcpcNative(long p) {
        ArrayList<RouterDetectDhcpClientBean> list = new ArrayList<>();
        list.add(new RouterDetectDhcpClientBean(2, r().wdsClientIp));
        return list;
    }

    @Implementation protected int devReqCommitWdsRelayLanIpNative(long p, int lanIp) { r().lanIp = lanIp; return ok(); }
    @Implementation protected int devReqFinishWdsRelayNative(long p) { return set("sysMode", 2); }

    // ---- firmware, reboot, reset

    @Implementation protected int devReqUpdateUpgradeInfoNative(long p) { return ok(); }
    @Implementation protected int devReqCheckUpgradeInfoNative(long p) { return ok(); }
    @Implementation protected int devReqGetUpgradeInfoNative(long p) { return ok(); }

    /** Action status 4: the check is done. */
    @Implementation
    protected FwUpgradeInfoBean appGetRouterFwInfoNative(long p) {
        Router r = r();
        return new FwUpgradeInfoBean(4, 0, r.fwCur, r.fwNew, r.fwNotify, r.fwLog);
    }

    @Implementation protected int devReqUpgradeFirmwareNative(long p) { r().fwProgress = 0; return ok(); }

    /** Each poll downloads half; at 100 the new firmware runs. */
    @Implementation
    protected int devReqCheckUpgradeProgressNative(long p) {
        Router r = r();
        if (r.fwProgress >= 0 && r.fwProgress < 100 && (r.fwProgress += 50) == 100) {
            r.fwCur = r.fwNew;
            r.fwNotify = "0";
            r.stok = "";
            r.log("Firmware upgraded to " + r.fwCur);
        }
        return ok();
    }

    /** Download status 1 with the percentage, 2 with 100 when done, 0 when no upgrade runs. */
    @Implementation
    protected FwUpgradeProcessInfo appGetFwUpgradeProcessInfoNative(long p) {
        int progress = r().fwProgress;
        return progress < 0 ? new FwUpgradeProcessInfo(0, 0, 0, 0)
                : new FwUpgradeProcessInfo(1, 0, progress >= 100 ? 2 : 1, progress);
    }

    /** Ends the admin session and any lock-out. */
    @Implementation
    protected int devReqRebootRouterNative(long p) {
        Router r = r();
        r.stok = "";
        r.attempts = r.maxAttempts;
        r.fwProgress = -1;
        r.log("Router rebooted");
        return ok();
    }

    @Implementation protected int devReqResetRouterNative(long p) { Router.factoryReset(); return ok(); }
    @Implementation protected int appGetIWaitTimeNative(long p) { return r().waitTime; }

    /** The set-up wizard is finished or skipped. */
    @Implementation protected int devReqSetIsFactoryNative(long p) { return ok(); }

    // ---- mesh satellites

    private DevHyFiConnectedBean satellite(String idx) {
        for (DevHyFiConnectedBean d : r().mesh) {
            if (d.getIdx().equals(idx)) {
                return d;
            }
        }
        return null;
    }

    private int removeSatellite(String idx) { return answer(r().mesh.remove(satellite(idx)) ? 0 : INVALID); }
    @Implementation protected int devReqGetHyfiConnectedDeviceNative(long p) { return ok(); }

    @Implementation
    protected ArrayList<DevHyFiConnectedBean> appGetConnectedDeviceHyFiListNative(long p) {
        ArrayList<DevHyFiConnectedBean> list = new ArrayList<>();
        for (DevHyFiConnectedBean d : r().mesh) {
            list.add(new DevHyFiConnectedBean(d.getIp(), d.getStaNumHost(), d.getStaNumGuest(), d.getMac(), d.getIdx(),
                    d.getName(), d.getModel(), d.getCurFwVersion(), d.getNewestFwVersion(), d.getHwVersion()));
        }
        return list;
    }

    /** The search for new satellites runs for 30 s. */
    @Implementation protected int devReqStartFindHyfiDeviceNative(long p) { r().meshScanUntil = SystemClock.uptimeMillis() + 30000; return ok(); }
    @Implementation protected int devReqScanHyfiStatusNative(long p) { return ok(); }

    /** 1 scanning, 0 finished. */
    @Implementation protected int appGetHyFiScanStatusNative(long p) { return SystemClock.uptimeMillis() < r().meshScanUntil ? 1 : 0; }

    @Implementation
    protected ArrayList<DevHyFiSearchedBean> appGetSearchedDeviceHyFiListNative(long p) {
        ArrayList<DevHyFiSearchedBean> list = new ArrayList<>();
        for (DevHyFiSearchedBean f : r().found) {
            list.add(new DevHyFiSearchedBean(f.getDeviceIndex(), f.getDeviceName()));
        }
        return list;
    }

    /** Joins a found satellite to the mesh. */
    @Implementation
    protected int devReqAddHyfiDeviceNative(long p, String index) {
        Router r = r();
        for (DevHyFiSearchedBean f : r.found) {
            if (f.getDeviceIndex().equals(index)) {
                r.found.remove(f);
                r.mesh.add(r.satellite(r.lanIp + 2 + r.mesh.size(), r.mac + 0x10000 + r.mesh.size(), f.getDeviceName(),
                        r.model, r.fwCur, r.fwNew, r.hwVer));
                return ok();
            }
        }
        return answer(INVALID);
    }

    @Implementation protected int devReqStopScanHyfiDeviceNative(long p) { r().meshScanUntil = 0; return ok(); }
    @Implementation protected int devReqRebootHyfiDeviceNative(long p, String idx) { return answer(satellite(idx) != null ? 0 : INVALID); }

    /** A satellite reset to factory leaves the mesh. */
    @Implementation protected int devReqResetHyfiDeviceNative(long p, String idx) { return removeSatellite(idx); }
    @Implementation protected int devReqRemoveHyfiDeviceNative(long p, String idx) { return removeSatellite(idx); }

    /** new name, satellite index */
    @Implementation
    protected int devReqSetHyfiAliasNative(long p, String name, String idx) {
        DevHyFiConnectedBean d = satellite(idx);
        if (d == null) {
            return answer(INVALID);
        }
        d.setName(name);
        return ok();
    }

    /** 1 a newer firmware exists for the satellite, 2 none. */
    @Implementation
    protected int devReqStartHyfiDeviceCheckNative(long p, String idx, long mac) {
        DevHyFiConnectedBean d = satellite(idx);
        r().meshCheck = d != null && !d.getCurFwVersion().equals(d.getNewestFwVersion()) ? 1 : 2;
        return ok();
    }

    @Implementation protected int devReqFetchHyfiDeviceCheckNative(long p) { return ok(); }
    @Implementation protected int appGetWifiSonCheckStatusNative(long p) { return r().meshCheck; }

    /** 5 updated, 6 failed. */
    @Implementation
    protected int devReqStartHyfiDeviceUpdateNative(long p, String idx, long mac) {
        DevHyFiConnectedBean d = satellite(idx);
        if (d != null) {
            d.setCurFwVersion(d.getNewestFwVersion());
        }
        r().meshUpdate = d != null ? 5 : 6;
        return ok();
    }

    @Implementation protected int devReqFetchHyfiDeviceUpdateNative(long p) { return ok(); }
    @Implementation protected int appGetWifiSonUpdateStatusNative(long p) { return r().meshUpdate; }
}
