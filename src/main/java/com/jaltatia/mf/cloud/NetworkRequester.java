/*
 * Sends JSON requests either through the cloud pass-through endpoint or straight to the router, on
 * a shared background executor. When an activity is given, the two *OnUi entry points wrap the
 * request in a UI-thread task that manages the progress and retry dialogs. When the activity is
 * null, they fall back to a background send with no dialogs. Callers see the outcome only through
 * ResponseCallback, invoked on the executor thread. Before posting, the cloud path checks for a
 * selected cloud device, an active network and, on Wi-Fi, a reachable DNS server.
 */
package com.jaltatia.mf.cloud;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.CloudDefaultRsp;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.http.HttpManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequester {
    private static final ReentrantReadWriteLock mRwLock = new ReentrantReadWriteLock();

    /**
     * Sends a pass-through request through the cloud, handling progress and error dialogs on the UI thread.
     * Without an activity the request is sent in the background without dialogs.
     */
    public static void sendCloudRequestOnUi(Activity activity, boolean showProgress, final String dialogMessage, final String url, final CloudRequstHashMap hashMap, final ResponseCallback callback) {
        // Without an activity there is nowhere to show dialogs, so the request goes to the
        // background sender and errors reach only the callback.
        if (activity == null) {
            sendPassThroughToRouter(url, hashMap, callback);
        } else {
            // The task builds its dialogs, so it must run on the UI thread; it then moves the
            // network work onto the executor.
            activity.runOnUiThread(new PassThroughRetryTask(activity, dialogMessage, showProgress, hashMap, url, callback));
        }
    }

    /**
     * Local-router counterpart of sendCloudRequestOnUi: it has the same null-activity fallback,
     * but posts a ready JSON string and lets RetryRequestTask handle the dialogs.
     */
    public static void sendRouterRequestOnUi(Activity activity, boolean showProgress, final String dialogMessage, final String url, final String json, final ResponseCallback callback) {
        if (activity == null) {
            sendLocalRequestAsync(url, json, callback);
        } else {
            activity.runOnUiThread(new RetryRequestTask(activity, dialogMessage, showProgress, url, json, callback));
        }
    }

    /**
     * Background-only pass-through. It wraps the request with the device id and posts it to the
     * cloud URL. Precondition failures are reported through onError; every parsed response, even
     * one carrying a cloud error, goes through onSuccess.
     */
    public static void sendPassThroughToRouter(final String url, final CloudRequstHashMap request, final ResponseCallback callback) {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked first, before any network probing, because the device id is required
                    // in the request body.
                    if (MainApplication.currentCloudDevice == null) {
                        Logger.logError("transferPassThroughCloudToRouter:" + request.toString());
                        throw new TPException(-9999, "无法获取deviceId");
                    }
                    ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A missing connectivity service or no active network fails fast with code
                    // -9999.
                    if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
                        throw new TPException(-9999, "no network exception");
                    } else {
                        connectivityManager.getActiveNetworkInfo();
                    }
                    // Off Wi-Fi the DNS probe is skipped and the network is treated as usable; on
                    // Wi-Fi the DHCP-provided primary DNS server must answer.
                    boolean isDnsReachable = true;
                    if (AppUtil.isWifiConnected(MainApplication.getContext())) {
                        WifiManager wifi = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifi == null) {
                            isDnsReachable = false;
                        } else {
                            Logger.logDebug("dns address " + Formatter.formatIpAddress(wifi.getDhcpInfo().dns1));
                            // dns1 is an int address, which Formatter renders as a dotted string
                            // for the probe; the probe may block for up to its five-second receive
                            // timeout.
                            isDnsReachable = isDnsServerReachable(Formatter.formatIpAddress(wifi.getDhcpInfo().dns1));
                        }
                    }
                    if (!isDnsReachable) {
                        throw new TPException(-9999, "no network exception");
                    }
                    CloudRequstHashMap params = new CloudRequstHashMap();
                    // The body nests the original request under requestData, next to the selected
                    // device's id.
                    params.put("requestData", request);
                    params.put("deviceId", MainApplication.currentCloudDevice.deviceId);
                    String json = GsonUtil.toJsonRequest("passthrough", params);
                    String cloudRsp = HttpManager.postJson(url, json);
                    CloudDefaultRsp rsp = GsonUtil.parseCloudDefaultRsp(cloudRsp);
                    if (rsp.error_code == 0) {
                        JSONObject jsonObject = new JSONObject(cloudRsp);
                        // On success the callback gets only result.responseData, re-serialized,
                        // not the whole cloud envelope; a missing key throws JSONException and
                        // lands in the -10100 branch.
                        callback.onSuccess(jsonObject.getJSONObject("result").getJSONObject("responseData").toString());
                    } else {
                        // A cloud error still goes to onSuccess, e.g. error_code -20571 arrives as
                        // the string {"error_code":-20571}, so callers must inspect error_code.
                        JSONObject object = new JSONObject();
                        object.put("error_code", rsp.error_code);
                        callback.onSuccess(object.toString());
                    }
                } catch (TPException e) {
                    callback.onError(e);
                } catch (JSONException e) {
                    // A malformed response becomes a synthetic {"error_code": -10100} success, so
                    // callers handle it like a cloud error; onError is used only if building that
                    // object itself fails.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("error_code", -10100);
                        callback.onSuccess(object.toString());
                    } catch (JSONException e1) {
                        callback.onError(new TPException(-10100, CommonUtils.getErrorText(-10100)));
                    }
                }
            }
        });
    }

    /**
     * Posts the JSON to the router on the executor and passes the raw response text to onSuccess
     * without inspecting it; transport failures surface as TPException through onError.
     */
    public static void sendLocalRequestAsync(final String url, final String json, final ResponseCallback callback) {
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String routerRsp = HttpManager.postJsonWithUserAgent(url, json);
                    callback.onSuccess(routerRsp);
                } catch (TPException e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Judge whether dns server is reachable using hand-assembled packet.
     */
    public static boolean isDnsServerReachable(String server) {
        // Sends one A-record DNS query over UDP port 53. Any reply whose first two bytes echo the
        // query's identifier counts as proof that the server is reachable.
        byte data[] = new byte[]{// identifier
                0x24, 0x6b,
                // flags
                0x01, 0x00,
                // questions
                0x00, 0x01,
                // answer rrs
                0x00, 0x00,
                // authority rrs
                0x00, 0x00,
                // additional rrs
                0x00, 0x00,
                // query
                0x03, 0x77, 0x61, 0x70, 0x0b, 0x74, 0x70, 0x6c, 0x69,
                0x6e, 0x6b, 0x63, 0x6c, 0x6f, 0x75, 0x64, 0x03, 0x63,
                0x6f, 0x6d, 0x02, 0x63, 0x6e, 0x00,
                // type:A
                0x00, 0x01, 0x00, 0x01};
        DatagramSocket s = null;
        try {
            // An unbound socket gets an ephemeral local port.
            s = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(server), 53);
            s.send(packet);
            byte recv[] = new byte[1024];
            DatagramPacket pRecv = new DatagramPacket(recv, recv.length);
            // The timeout is set before receive, so a silent server makes receive throw after five
            // seconds, and the catch turns that into false.
            s.setSoTimeout(5000);
            s.receive(pRecv);
            // Only the identifier is compared; the rest of the reply, including its response code,
            // is not checked, so an error reply also counts as reachable.
            if (recv[0] == data[0] && recv[1] == data[1]) {
                Logger.logDebug("is the same request");
                //同样的包
                return true;
            }
        } catch (Exception ex) {
            // Unknown host, send failure and timeout all map to false.
            return false;
        } finally {
            // Closes the socket on every exit, including the early return of true.
            if (s != null) {
                s.close();
            }
        }
        // Reached when a reply arrives with a different identifier.
        return false;
    }




    /**
     * Posts the JSON to the router in the background.
     */
    public static void sendLocalRequestAlt(final String url, final String json, final ResponseCallback callback) {
        // Body identical to sendLocalRequestAsync: the raw response goes to onSuccess and
        // TPException to onError, both on the executor thread.
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String routerRsp = HttpManager.postJsonWithUserAgent(url, json);
                    callback.onSuccess(routerRsp);
                } catch (TPException e) {
                    callback.onError(e);
                }
            }
        });
    }
}
