/*
 * Fetches a router's port-management tables (dev_info, mwan and iptv) with one asynchronous JSON
 * POST and passes the parsed beans to a PortManageCallback. In cloud mode, as reported by
 * MainApplication, the request is wrapped in a passthrough envelope for the current cloud device,
 * and the reply is unwrapped from result.responseData. Otherwise the plain request and reply are
 * used. The callback runs on OkHttp's background thread. It is reached only when error_code is 0
 * and parsing gets through, and a network failure is only logged.
 */
package com.jaltatia.mf.util;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.PortManageDevInfoBean;
import com.jaltatia.mf.bean.PortManageIptvBean;
import com.jaltatia.mf.bean.PortManageMwanBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortManageApi {

    public static void fetchPortManage(String url, final PortManageCallback callback) {
        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        client.newBuilder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

        //使用JSONObject或其他方式，往json对象中存入数据
        String jsonValue = "";
        // Builds {"method":"get","port_manage":{"table":["dev_info","mwan","iptv"]}}.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject port_manage = new JSONObject();
            JSONArray tableArray = new JSONArray();
            tableArray.put("dev_info");
            tableArray.put("mwan");
            tableArray.put("iptv");
            port_manage.put("table", tableArray);
            jsonObject.put("method", "get");
            jsonObject.put("port_manage", port_manage);
            jsonValue = jsonObject.toString();
            // Cloud mode nests that same object as params.requestData next to the target deviceId:
            // {"method":"passthrough","params":{"deviceId":...,"requestData":{...}}}.
            // currentCloudDevice must be set whenever cloud mode is on.
            if (MainApplication.isCloudMode()) {
                JSONObject wrapObject = new JSONObject();
                wrapObject.put("method", "passthrough");
                JSONObject pasParams = new JSONObject();
                pasParams.put("deviceId", MainApplication.currentCloudDevice.deviceId);
                pasParams.put("requestData", jsonObject);
                wrapObject.put("params", pasParams);
                jsonValue = wrapObject.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonValue);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logWarning("onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp's body().string() reads the whole body and closes it, so the body can be
                // consumed only once.
                String portManageStr = response.body().string();
                Logger.logError("onResponse: " + portManageStr);
                try {
                    final JSONObject jsonObject = new JSONObject(portManageStr);
                    // If error_code is missing, getInt throws and the catch below logs it. A
                    // nonzero code ends processing without any callback.
                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 0){
                        JSONObject port_manage;
                        if (MainApplication.isCloudMode()){
                            // The reply path must mirror the request wrapping: cloud replies carry
                            // port_manage under result.responseData.
                            port_manage = jsonObject.getJSONObject("result").getJSONObject("responseData").getJSONObject("port_manage");
                        }else {
                            port_manage = jsonObject.getJSONObject("port_manage");
                        }
                        // getString turns a nested JSON value into its JSON text, so dev_info can
                        // be handed to Gson as a string below.
                        String dev_info = port_manage.getString("dev_info");
                        String iptv = "";
                        JSONArray iptvArray = port_manage.getJSONArray("iptv");
                        ArrayList<HashMap<String, PortManageIptvBean>> iptvBeans = new ArrayList<>();
                        // Each iptv element must be an object keyed by its 1-based position:
                        // element 0 holds iptv_1, element 1 holds iptv_2. A mismatched key makes
                        // getString throw, and then no callback is sent. Each bean is put in a
                        // one-entry map under that same key.
                        for (int i = 0; i < iptvArray.length(); i++) {
                            JSONObject o = (JSONObject) iptvArray.get(i);
                            iptv = o.getString("iptv_" + (i + 1));
                            PortManageIptvBean iptvBean = new Gson().fromJson(iptv, PortManageIptvBean.class);
                            HashMap<String, PortManageIptvBean> map = new HashMap<>();
                            map.put("iptv_" + (i + 1), iptvBean);
                            iptvBeans.add(map);
                        }
                        String mwan = "";
                        JSONArray mwanArray = port_manage.getJSONArray("mwan");
                        ArrayList<HashMap<String, PortManageMwanBean>> mwanBeans = new ArrayList<>();
                        // mwan uses the same 1-based key scheme: mwan_1, mwan_2, and so on.
                        for (int i = 0; i < mwanArray.length(); i++) {
                            JSONObject o = (JSONObject) mwanArray.get(i);
                            mwan = o.getString("mwan_" + (i + 1));
                            PortManageMwanBean mwanBean = new Gson().fromJson(mwan, PortManageMwanBean.class);
                            HashMap<String, PortManageMwanBean> map = new HashMap<>();
                            map.put("mwan_" + (i + 1), mwanBean);
                            mwanBeans.add(map);
                        }


                        // The TypeToken keeps the generic element type, so Gson builds
                        // PortManageDevInfoBean items rather than generic maps.
                        Type listType = new TypeToken<ArrayList<PortManageDevInfoBean>>() {
                        }.getType();
                        ArrayList<PortManageDevInfoBean> devInfoList = new Gson().fromJson(dev_info, listType);

                        callback.onPortManageResult(devInfoList, mwanBeans, iptvBeans);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The list order of each table follows the order of the matching array in the reply.
     */
    public interface PortManageCallback {
        void onPortManageResult(ArrayList<PortManageDevInfoBean> devInfoList,
                                ArrayList<HashMap<String, PortManageMwanBean>> mwanBeans,
                                ArrayList<HashMap<String, PortManageIptvBean>> iptvBeans);
    }
}
