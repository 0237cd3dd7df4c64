/*
 * Builds request maps and posts them as JSON to a URL made from the stored router IP and access
 * token. requestModuleSpec sends a get for function module_spec through the path that takes no
 * activity. requestLogout sends a system logout get through the path that takes an activity, a
 * dialog flag and a tag. Both helpers build the same URL and serialize with GsonUtil, and differ
 * only in the NetworkRequester call they make.
 */
package com.jaltatia.mf.cloud;

import android.app.Activity;

import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.SharedPrefs;

import java.util.HashMap;

public class RouterModuleRequest implements CloudApi {

    public static void requestModuleSpec(Activity activity, boolean showDialog, String tag, ResponseCallback responseCallback) {

        HashMap<String, Object> data = new CloudRequstHashMap();
        CloudRequstHashMap retVal = new CloudRequstHashMap();
        // The nested maps serialize as {"function":{"name":"module_spec"},"method":"get"}.
        data.put("name", "module_spec");
        retVal.put("function", data);
        retVal.put("method", "get");

        sendRequestNoActivity(retVal, responseCallback);

    }

    private static void sendRequest(Activity activity, boolean showDialog, String tag, CloudRequstHashMap hashMap, ResponseCallback responseCallback) {
        // The token read under this preference key is URL-encoded; a null result becomes an empty
        // string so the URL still forms.
        String stok = CommonUtils.urlEncode(SharedPrefs.getAccessToken("com_mercury_preference_router"));

        stok = stok == null ? "" : stok;

        String url = "http://";
        String ip = SharedPrefs.getRouterIp("192.168.1.1");
        url += ip;
        url = url.concat("/stok=").concat(stok).concat("/ds");

        String body = GsonUtil.toJson(hashMap);

        NetworkRequester.sendRouterRequestOnUi(activity, showDialog, tag, url, body, responseCallback);
    }

    /**
     * Builds the same URL and body as sendRequest but posts through sendLocalRequestAlt, which
     * takes no activity, dialog flag or tag.
     */
    private static void sendRequestNoActivity(CloudRequstHashMap hashMap, ResponseCallback responseCallback) {
        String stok = CommonUtils.urlEncode(SharedPrefs.getAccessToken("com_mercury_preference_router"));

        String ip = SharedPrefs.getRouterIp("192.168.1.1");
        String url = "http://";
        url += ip;

        stok = stok == null ? "" : stok;
        url = url.concat("/stok=").concat(stok).concat("/ds");

        String body = GsonUtil.toJson(hashMap);

        NetworkRequester.sendLocalRequestAlt(url, body, responseCallback);

    }

    public static void requestLogout(Activity activity, boolean showDialog, String tag,
                                     ResponseCallback responseCallback) {

        CloudRequstHashMap cloudRequstHashMap = new CloudRequstHashMap();
        HashMap<String, Object> data = new CloudRequstHashMap();
        // The logout command is a key with a null value nested under system.
        data.put("logout", null);
        cloudRequstHashMap.put("system", data);
        cloudRequstHashMap.put("method", "get");
        // Uses the activity-bound path, so the caller's dialog flag and tag reach
        // NetworkRequester.sendRouterRequestOnUi.
        sendRequest(activity, showDialog, tag,cloudRequstHashMap, responseCallback);
    }
}
