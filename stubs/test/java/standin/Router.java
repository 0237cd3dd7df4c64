// Stand-in for what the native library RouterAppContextJNI talks to: one router (a device) kept in
// memory with first-run defaults from standin/router.properties, and the cloud account service
// (accounts, verification codes, tokens). ShadowMFAppContext and RouterHttp read and write it.
package standin;

import com.jaltatia.mf.bean.AdminProtectingTerminalDeviceBean;
import com.jaltatia.mf.bean.CloudWanStatusBean;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.bean.DevHyFiSearchedBean;
import com.jaltatia.mf.bean.GuestNetSettingBean;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.NetSettingProtocolBean;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.RouterSettingTimeItemBean;
import com.jaltatia.mf.bean.RouterWdsScanBean;
import com.jaltatia.mf.bean.WdsRouterBasicInfo;
import com.jaltatia.mf.bean.WirelessBandSteeringBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.bean.entity.CloudEventAttribute;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public final class Router {

    private static final Properties P = load();
    private static final Random RANDOM = new Random();
    private static Router current;

    /** The cloud: account e-mail -> password, account -> last verification code, token -> account. */
    static final Map<String, String> accounts = new HashMap<>(), codes = new HashMap<>(), tokens = new HashMap<>();
    /** Feedback the cloud received, each with its values as the app sent them. */
    static final List<Object[]> feedback = new ArrayList<>();

    static synchronized Router get() {
        if (current == null) {
            current = new Router(!"false".equals(System.getProperty("standin.setup")));
        }
        return current;
    }

    /** Forgets the router and the cloud; the next use starts again from the defaults. */
    static synchronized void clear() {
        current = null;
        accounts.clear();
        codes.clear();
        tokens.clear();
        feedback.clear();
    }

    /** Reset button: the router back to its defaults, not set up. The cloud keeps its accounts. */
    static synchronized void factoryReset() {
        current = new Router(false);
    }

    /** The verification code the cloud last sent to this account (as if by mail), or null. */
    public static synchronized String verificationCode(String account) {
        return codes.get(account);
    }

    /** The router's link to the cloud goes down or comes back, as when its internet does. */
    public static synchronized void connectCloud(boolean up) {
        get().connect = up ? 1 : 0;
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static String newToken() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    // identity and admin account
    final long mac = mac(p("mac"));
    final String model = p("model"), hwVer = p("hwVer"), deviceId = p("deviceId");
    final int loginType = i(p("loginType")), waitTime = i(p("waitTime"));
    String alias = p("alias"), user = p("adminUser"), pwd, stok = "";
    boolean initialised;
    final int maxAttempts = i(p("attempts"));
    int authCode, attempts = maxAttempts;

    // the router's link to the cloud; the newest app the cloud offers: version code, name, download URL, log
    int bind, connect = i(p("cloudConnected"));
    String bindUser = "";
    final String[] newestApp = System.getProperty("standin.newestApp", p("newestApp")).split(",", 4);

    // WAN x2, LAN, DHCP server (DHCP addresses little-endian, all others big-endian)
    final String transferUser = p("transferUser"), transferPassword = p("transferPassword");
    final int dynIp = ip(p("wanIp")), dynMask = ip(p("wanMask")), dynGw = ip(p("wanGateway")), dynDns = ip(p("wanDns"));
    final Wan[] wan = {new Wan(), new Wan()};
    int lastWan, lanMode, lanIp = ip(p("lanIp")), lanMask = ip(p("lanMask"));
    int[] lanPending;
    int dhcpEnable = 1, dhcpAuto, poolStart = le(p("dhcpStart")), poolEnd = le(p("dhcpEnd")),
            lease = i(p("dhcpLease")), dhcpGw = le(p("lanIp")), dhcpDns1 = dhcpGw, dhcpDns2;

    // Wi-Fi, guest network, hosts, access whitelist and on/off switches
    final WirelessBean wlan = new WirelessBean(band(1, p("ssid2g"), p("key2g"), 3), band(1, p("ssid5g"), p("key5g"), 1),
            band(0, "", "", 0), band(0, "", "", 0), new WirelessBandSteeringBean(0, 1, 1, 0, p("ssid2g"), "", 0, 0));
    final GuestNetSettingBean[] guest = {guest(p("guestSsid")), guest(p("guestSsid") + "_5G")};
    final List<List<RouterSettingTimeItemBean>> rules = List.of(new ArrayList<>(), new ArrayList<>());
    int ruleSuffix, whiteSuffix;
    final List<RouterHostInfoBean> hosts = new ArrayList<>();
    final List<AdminProtectingTerminalDeviceBean> white = new ArrayList<>();
    /** hnat, bridge, elink, parent, sysMode, compact, portDetect, fixWanPort, wlanAccess, wifi */
    final Map<String, Integer> flags = new HashMap<>(Map.of("wifi", 1));

    // WDS bridge to an upstream router, WDS relay
    final WdsRouterBasicInfo[] wds = new WdsRouterBasicInfo[4];
    final int[] wdsCfg = new int[4], wdsSet = new int[4];
    final List<RouterWdsScanBean> scan = new ArrayList<>();
    final int wdsClientIp = ip(p("wdsClientIp"));
    RouterWdsScanBean wdsUpstream;
    int relay;

    // firmware: fwProgress -1 while no upgrade runs
    String fwCur = p("fwVersion"), fwNew = p("fwNewVersion"), fwNotify = p("fwNewNotify");
    final String fwLog = p("fwLog");
    int fwProgress = -1;

    // mesh satellites
    final List<DevHyFiConnectedBean> mesh = new ArrayList<>();
    final List<DevHyFiSearchedBean> found = new ArrayList<>();
    int meshIdx, meshCheck, meshUpdate;
    /** Until when (SystemClock.uptimeMillis) the search for new satellites runs. */
    long meshScanUntil;

    final RouterModuleSpec spec = spec();

    /** The router's log, as it pushes its messages (msgId "2_<time ms>_<position + 1>"); realtimeRead: how many the app
     *  has polled. */
    final List<CloudEventAttribute> log = new ArrayList<>();
    int realtimeRead;
    private final long bootTime = System.currentTimeMillis() / 1000;

    private Router(boolean setUp) {
        initialised = setUp;
        pwd = setUp ? System.getProperty("standin.password", p("password")) : "";
        log("Router started" + (setUp ? "" : " with factory settings"));
        for (String[] h : rows("host")) {
            hosts.add(new RouterHostInfoBean(hosts.size(), i(h[0]), i(h[1]), i(h[2]), ip(h[3]), 20, 120, 0, 0, 0, mac(h[4]), h[5], "", ""));
        }
        for (int b = 0; b < 4; b++) {
            wds[b] = new WdsRouterBasicInfo(0, 0, 0, "", "");
        }
        for (String[] s : rows("wdsScan")) {
            RouterWdsScanBean ap = new RouterWdsScanBean(i(s[1]), i(s[2]), s[4], i(s[3]), s[0]);
            ap.mKey = s[5];
            scan.add(ap);
        }
        for (String[] m : rows("mesh")) {
            mesh.add(satellite(ip(m[0]), mac(m[1]), m[2], m[3], m[4], m[5], m[6]));
        }
        for (String[] f : rows("meshFound")) {
            found.add(new DevHyFiSearchedBean(String.valueOf(100 + found.size()), f[0]));
        }
    }

    final class Wan {
        int proto = i(p("wanProto")), rate, phy = 1, link = 1, dhcpMtu = 1500, dial, conn, pppoeMtu = 1480;
        int sIp, sMask, sGw, sDns1, sDns2, sMtu = 1500;
        String host = "", user = "", pass = "", server = "", access = "";
    }

    void log(String text) {
        long now = System.currentTimeMillis() / 1000;
        log.add(new CloudEventAttribute((int) now, (int) (now - bootTime), text, "2_" + System.currentTimeMillis() + "_" + (log.size() + 1)));
    }

    int flag(String name) {
        return flags.getOrDefault(name, 0);
    }

    /** proto: 0 DHCP, 1 static, 2 PPPoE; addresses as the link has them. */
    CloudWanStatusBean wanStatus(int w) {
        Wan x = wan[w];
        boolean up = x.phy != 0 && x.link == 1, st = x.proto == 2;
        return new CloudWanStatusBean(x.proto - 1, x.link, up ? (st ? x.sIp : dynIp) : 0, up ? (st ? x.sMask : dynMask) : 0,
                up ? (st ? x.sGw : dynGw) : 0, up ? (st ? x.sDns1 : dynDns) : 0, up && st ? x.sDns2 : 0, 0, x.phy,
                up ? 3600 : 0, up ? 120 : 0, up ? 860 : 0, lanIp, lanMask);
    }

    /** mWanType: 2 DHCP, 1 static, 0 PPPoE. */
    NetSettingProtocolBean protocol(int w) {
        Wan x = wan[w];
        return new NetSettingProtocolBean(3 - x.proto, x.rate, x.sIp, x.sMask, x.sGw, x.sMtu, x.sDns1, x.sDns2, x.dhcpMtu,
                x.dial, x.conn, x.pppoeMtu, x.host, x.user, x.pass, x.server, x.access);
    }

    DevHyFiConnectedBean satellite(int ip, long mac, String name, String model, String fw, String newestFw, String hw) {
        return new DevHyFiConnectedBean(ip, 1, 0, mac, String.valueOf(++meshIdx), name, model, fw, newestFw, hw);
    }

    /** Display names for an enum key; the 5G-1 / 5G-4 keys use the 5G ones. */
    static ArrayList<String> names(String key) {
        String v = P.getProperty("enum." + key, P.getProperty("enum." + key.replaceAll("(5g)_[14]", "$1"), ""));
        ArrayList<String> list = new ArrayList<>();
        for (String s : v.split(",")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    /** Input rules of the device and the cloud: 0 valid, 3..5 password strength, < 0 invalid. */
    static MFSanityError sanity(String type, String category, String key, Object value) {
        if (value instanceof String) {
            String s = (String) value;
            int n = s.length();
            if ("pppoe".equals(category) && ("username".equals(key) || "password".equals(key))) {
                // a PPPoE account may be left empty: the setup guide offers to go on without one
                return check(n <= 64, "At most 64 characters");
            }
            switch (key) {
                case "ssid":
                    n = s.getBytes(StandardCharsets.UTF_8).length;
                    return check(n >= 1 && n <= 32, "SSID must be 1-32 bytes");
                case "alias":
                    n = s.getBytes(StandardCharsets.UTF_8).length;
                    int max = get().spec.mHostnameMaxLength;
                    return check(n >= 1 && n <= max, "Name must be 1-" + max + " bytes");
                case "key":
                    return n < 8 ? new MFSanityError(-3, "Password must be 8-63 characters")
                            : n <= 63 ? strength(s) : check(false, "Password must be 8-63 characters");
                case "password":
                case "new_pwd":
                case "cloudPassword":
                case "newCloudPassword":
                case "newCloudPassword2":
                    if ("protocol".equals(type)) {
                        return check(n >= 1 && n <= 64, "Password must be 1-64 characters");
                    }
                    return n >= 6 && n <= 32 ? strength(s) : check(false, "Password must be 6-32 characters");
                case "hostname":
                case "server":
                case "access":
                    return check(n <= 64, "At most 64 characters");
                default:
                    return check(n >= 1 && n <= 64, "Must be 1-64 characters");
            }
        }
        long v = ((Number) value).longValue();
        switch (key) {
            case "mtu":
                return check(v >= 576 && v <= ("pppoe".equals(category) ? 1492 : 1500), "MTU must be 576-1500");
            case "lease_time":
                return check(v >= 60 && v <= 172800, "Lease must be 1-2880 minutes");
            case "netmask":
                int m = (int) v;
                return check(m != 0 && (~m & (~m + 1)) == 0, "Invalid subnet mask");
            case "mac":
                return check(v != 0 && (v >>> 40 & 1) == 0, "Invalid MAC address");
            case "upload":
            case "download":
            case "up_limit":
            case "down_limit":
                return check(v >= 0 && v <= 1000000, "Must be 0-1000000");
            default:
                int a = (int) (v >>> 24 & 0xff);
                if (key.startsWith("pool_")) {
                    Router r = get();
                    if (a >= 224) {
                        return new MFSanityError(a >= 240 ? -14 : -13, "Invalid address");
                    }
                    if ((((int) v) & r.lanMask) != (r.lanIp & r.lanMask)) {
                        return new MFSanityError(-12, "Not in the LAN subnet");
                    }
                } else if (v == 0 && "udhcpd".equals(category)) {
                    return check(true, ""); // 0.0.0.0: the DHCP server hands out no gateway / DNS of its own
                }
                return check(a != 0 && a != 127 && a < 224, "Invalid IP address");
        }
    }

    private static MFSanityError check(boolean ok, String msg) {
        return new MFSanityError(ok ? 0 : -1, ok ? "" : msg);
    }

    /** 3 strong, 4 normal, 5 weak; the message is the strength text the cloud screens show. */
    private static MFSanityError strength(String s) {
        int kinds = (s.matches(".*[a-z].*") ? 1 : 0) + (s.matches(".*[A-Z].*") ? 1 : 0)
                + (s.matches(".*[0-9].*") ? 1 : 0) + (s.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        int code = kinds >= 3 && s.length() >= 8 ? 3 : kinds >= 2 ? 4 : 5;
        return new MFSanityError(code, code == 3 ? "Strong" : code == 4 ? "Medium" : "Weak");
    }

    private static WirelessHostBean band(int on, String ssid, String key, int mode) {
        return new WirelessHostBean(on, 1, key.isEmpty() ? 0 : 1, 0, mode, 0, -1, 0, ssid, key, 0, 0, -1, -1, -1);
    }

    private static GuestNetSettingBean guest(String ssid) {
        return new GuestNetSettingBean(0, 0, 0, 0, 0, 0, 0, 0, ssid, "");
    }

    private static RouterModuleSpec spec() {
        RouterModuleSpec s = new RouterModuleSpec();
        for (Field f : RouterModuleSpec.class.getFields()) {
            String v = P.getProperty("spec." + f.getName());
            try {
                if (f.getType() == ArrayList.class) {
                    boolean ints = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == Integer.class;
                    ArrayList<Object> list = new ArrayList<>();
                    for (String x : v == null ? new String[0] : v.split(",")) {
                        list.add(ints ? (Object) Integer.valueOf(x.trim()) : x.trim());
                    }
                    f.set(s, list);
                } else if (f.getType() == int.class) {
                    f.setInt(s, v == null ? 0 : i(v));
                } else if (f.getType() == String.class) {
                    f.set(s, v == null ? "" : v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return s;
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = Router.class.getResourceAsStream("router.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("standin/router.properties not found", e);
        }
        return p;
    }

    private static String p(String key) {
        return P.getProperty(key, "");
    }

    /** Comma-separated rows prefix.1, prefix.2, ... */
    private static List<String[]> rows(String prefix) {
        List<String[]> list = new ArrayList<>();
        for (int n = 1; P.containsKey(prefix + "." + n); n++) {
            list.add(P.getProperty(prefix + "." + n).split(",", -1));
        }
        return list;
    }

    static int i(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    /** Dotted IP -> big-endian int (first octet in the high byte). */
    static int ip(String s) {
        int v = 0;
        for (String part : s.split("\\.")) {
            v = v << 8 | Integer.parseInt(part.trim());
        }
        return v;
    }

    /** Dotted IP -> little-endian int, as the DHCP server bean carries it. */
    static int le(String s) {
        return Integer.reverseBytes(ip(s));
    }

    static String ip(int v) {
        return (v >>> 24) + "." + (v >> 16 & 0xff) + "." + (v >> 8 & 0xff) + "." + (v & 0xff);
    }

    static long mac(String s) {
        return Long.parseLong(s.replaceAll("[-:]", ""), 16);
    }
}
