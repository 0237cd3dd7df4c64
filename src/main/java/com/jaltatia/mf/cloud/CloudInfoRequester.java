/*
 * Builds request maps for router status queries and hands them to NetworkRequester, choosing a
 * cloud relay or a direct router call by the app's cloud mode. Each public getter fills a
 * CloudRequstHashMap with a nested section and a "get" method, then delegates to sendCloudRequest.
 * sendCloudRequest picks the URL and the transport.
 */
package com.jaltatia.mf.cloud;

import android.app.Activity;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.SharedPrefs;

import java.util.HashMap;

public class CloudInfoRequester implements CloudApi {

    public static void getClientInfo(Activity activity, boolean showProgress, String dialogMessage, ResponseCallback callback) {
        CloudRequstHashMap hashMap = new CloudRequstHashMap();
        HashMap<String, Object> cloudStatus = new CloudRequstHashMap();
        cloudStatus.put("name", "client_info");
        // Resulting shape: {"cloud_status": {"name": "client_info"}, "method": "get"}.
        hashMap.put("cloud_status", cloudStatus);
        hashMap.put("method", "get");
        sendCloudRequest(activity, showProgress, dialogMessage, hashMap, callback);
    }

    // In cloud mode the request is relayed through the cloud, otherwise it goes straight to the router.
    protected static void sendCloudRequest(Activity activity, boolean showProgress, String dialogMessage, CloudRequstHashMap hashMap, ResponseCallback callback) {
        String url;
        if (MainApplication.isCloudMode()) {
            url = "https://api.service-portal.example?token=" + SharedPrefs.getCloudAccessToken();
            // Cloud mode passes the map object itself, with the cloud access token appended as a
            // query parameter; serialization happens later on the pass-through path.
            NetworkRequester.sendCloudRequestOnUi(activity, showProgress, dialogMessage, url, hashMap, callback);
        } else {
            String token = SharedPrefs.getAccessToken("com_mercury_preference_router");
            String encodedToken = CommonUtils.urlEncode(token);
            // A token that fails to encode becomes empty, giving a path of "/stok=/ds" rather than
            // "/stok=null/ds".
            if (encodedToken == null) {
                encodedToken = "";
            }
            String routerIp = SharedPrefs.getRouterIp("192.168.1.1");
            url = "http://" + routerIp;
            String path = "/stok=" + encodedToken + "/ds";
            url = url + path;
            // The local path sends a ready JSON string, unlike the cloud path, which sends the
            // map.
            String json = GsonUtil.toJson(hashMap);
            NetworkRequester.sendRouterRequestOnUi(activity, showProgress, dialogMessage, url, json, callback);
        }
    }

    public static void getRealtimePushMsg(Activity activity, boolean showProgress, String dialogMessage, ResponseCallback callback) {
        CloudRequstHashMap hashMap = new CloudRequstHashMap();
        HashMap<String, Object> cloudStatus = new CloudRequstHashMap();
        cloudStatus.put("table", "realtime_push_msg");
        // Same shape as getClientInfo but under the "system" key with a "table" entry, e.g.
        // {"system": {"table": "realtime_push_msg"}, "method": "get"}.
        hashMap.put("system", cloudStatus);
        hashMap.put("method", "get");
        sendCloudRequest(activity, showProgress, dialogMessage, hashMap, callback);
    }
}
