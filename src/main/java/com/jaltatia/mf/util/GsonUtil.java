/*
 * Turns objects into JSON text and reads JSON back into the app's cloud and router beans, all
 * through the single gson instance, which Gson allows to be shared across threads. toJsonRequest
 * builds the cloud call envelope. Each typed parse helper is a one-line call into parseJson with a
 * fixed class, so it throws in the same way.
 */
package com.jaltatia.mf.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaltatia.mf.bean.entity.CloudDefaultRsp;
import com.jaltatia.mf.bean.entity.CloudPushEvent;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.bean.entity.ErrorCodeRsp;
import com.jaltatia.mf.bean.entity.RouterGetRealtimeMsgRsp;
import com.jaltatia.mf.bean.entity.RouterLoginRsp;

/**
 * JSON through one shared Gson. The parse methods throw JsonSyntaxException on malformed input,
 * except parseJsonOrNull, which returns null.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Builds the cloud request body {"method": method, "params": params}.
     */
    public static String toJsonRequest(String method, CloudRequstHashMap params) {
        // The envelope is itself a CloudRequstHashMap, so params is written as a nested object
        // under the "params" key, beside the method name.
        CloudRequstHashMap request = new CloudRequstHashMap();
        request.put("method", method);
        request.put("params", params);
        return gson.toJson(request);
    }

    /**
     * A null or empty json string gives null from Gson rather than an exception.
     */
    public static <T> T parseJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseJsonOrNull(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // Only syntax errors become null here; other Gson exceptions still reach the caller.
            Logger.logError("parseJsonOrNull", e);
            return null;
        }
    }

    public static CloudDefaultRsp parseCloudDefaultRsp(String json) {
        return parseJson(json, CloudDefaultRsp.class);
    }

    public static CloudPushEvent parseCloudPushEvent(String json) {
        return parseJson(json, CloudPushEvent.class);
    }

    public static ErrorCodeRsp parseErrorCodeRsp(String json) {
        return parseJson(json, ErrorCodeRsp.class);
    }

    public static RouterGetRealtimeMsgRsp parseRealtimeMsgRsp(String json) {
        return parseJson(json, RouterGetRealtimeMsgRsp.class);
    }

    public static RouterLoginRsp parseRouterLoginRsp(String json) {
        return parseJson(json, RouterLoginRsp.class);
    }
}
