/*
 * POSTs JSON text and returns the response body only after it parses as a JSON object; failures
 * are mapped to TPException codes with user-facing messages. postJson goes through one lazily
 * built shared client from getHttpClient, whose socket factory is built on a keystore loaded from
 * a raw resource, and it retries once after a socket timeout. postJsonWithUserAgent makes a single
 * attempt on a fresh default client, sends a custom User-Agent, and also accepts a 401 whose body
 * carries error_code -40401.
 */
package com.jaltatia.mf.util.http;

import android.util.Log;

import com.fast.cloudrouter.R;
import com.google.gson.JsonParseException;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.util.AesCipher;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    /**
     * Built once by getHttpClient and shared by every postJson call. It stays null if building
     * fails.
     */
    private static DefaultHttpClient httpClient;

    /**
     * Runs at most two passes, and each pass builds a fresh request. A return or any TPException
     * ends the loop.
     */
    public static String postJson(String url, String param) throws TPException {
        boolean retry = true;
        while (true) {
            try {
                HttpPost httpPost = new HttpPost(url);
                BasicHttpParams params = new BasicHttpParams();
                // This request's connect and read timeouts are 10 s each, longer than the 5 s and
                // 4 s set in the shared client's parameters.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                httpPost.setParams(params);
                Logger.logError("HttpManager", "url: " + url);
                if (param != null) {
                    Logger.logError("HttpManager", "param: " + param);
                    StringEntity strey = new StringEntity(param, "UTF-8");
                    strey.setContentType("application/json; charset=UTF-8");
                    httpPost.setEntity(strey);
                }
                HttpResponse response = getHttpClient().execute(httpPost);
                StatusLine status = response.getStatusLine();
                Logger.logError("HttpManager", "status: " + status);

                if (status.getStatusCode() != 200) {
                    // Reading out the body releases the connection back to the
                    // ThreadSafeClientConnManager pool; without this the connection would stay
                    // leased.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    throw new TPException(-90100, "网络连接失败");
                }
                // EntityUtils.toString decodes with the charset from the response Content-Type and
                // falls back to ISO-8859-1 when none is given.
                String resultStr = EntityUtils.toString(response.getEntity());
                Logger.logError("HttpManager", "Response: " + resultStr);

                // to check json format
                new JSONObject(resultStr);
                // A body that is a JSON array or plain text throws JSONException above and is
                // reported as -99999 instead of being returned.
                return resultStr;
            } catch (TPException e) {
                // Rethrown first so that the status error above is not rewrapped as -99999 by the
                // catch-all Exception clause.
                throw e;
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is an IOException, so this clause must stay above the
                // IOException one, or timeouts would never reach the retry.
                if (!retry) {
                    Log.v(HttpManager.class.getName(), "exit retry");
                    e.printStackTrace();
                    Log.v(HttpManager.class.getName(), "SocketTimeoutException");
                    throw new TPException(-90100, "连接超时，请重试");
                }
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Logger.logDebug(HttpManager.class.getName(), "UnsupportedEncodingException");
                throw new TPException(-99999, "参数编码转化出错");
            } catch (JsonParseException e2) {
                e2.printStackTrace();
                Logger.logDebug(HttpManager.class.getName(), "ParseException");
                throw new TPException(-99999, "返回信息转换出错");
            } catch (IOException e3) {
                // Other I/O failures, such as refused connections or interrupted reads, map to
                // -90101 without a retry.
                e3.printStackTrace();
                Logger.logDebug(HttpManager.class.getName(), "IOException");
                throw new TPException(-90101, "获取返回信息失败");
            } catch (JSONException e4) {
                e4.printStackTrace();
                throw new TPException(-99999, "获取返回信息不是合法内容");
            } catch (Exception e5) {
                // Catch-all for unchecked exceptions, such as a malformed URL rejected by the
                // HttpPost constructor, mapped to -99999.
                e5.printStackTrace();
                throw new TPException(-99999, "通用错误");
            }
            // only a first socket timeout gets here; try once more
            retry = false;
            Log.v(HttpManager.class.getName(), "to end begin retry");
        }
    }

    /**
     * synchronized so that concurrent first callers build only one client; after that, the stored
     * client is returned as is. On failure nothing is stored, so the next call tries again, and
     * the caller gets a TPException with code -1.
     */
    private static synchronized HttpClient getHttpClient() throws TPException {
        if (null == httpClient) {
            try {
                AesCipher cipher = new AesCipher();
                cipher.init();
                // The keystore password is obtained by decrypting a fixed string with AesCipher
                // after init().
                String skey = cipher.decryptString("D77581627D181BFEAEFFC74A3B580981");
                // Loads a Bouncy Castle keystore from the raw resource tclient_new and hands it to
                // TlsSocketFactory.
                KeyStore trustStore = KeyStore.getInstance("BKS");
                trustStore.load(MainApplication.getContext().getResources().openRawResource(R
                        .raw.tclient_new), skey.toCharArray());
                TlsSocketFactory sf = new TlsSocketFactory(trustStore);
                // STRICT_HOSTNAME_VERIFIER requires the server host name to match the certificate,
                // and a wildcard covers only one label.
                sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                BasicHttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                // With expect-continue, a request with a body first sends its headers with Expect:
                // 100-continue and waits for the server's reply before sending the body.
                HttpProtocolParams.setUseExpectContinue(params, true);
                // The longest wait for a pooled connection from the manager, separate from the
                // connect and read timeouts below.
                ConnManagerParams.setTimeout(params, 5000);
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 4000);
                SchemeRegistry schReg = new SchemeRegistry();
                // Both schemes use sf, so plain http URLs on port 80 are also opened through the
                // keystore-backed factory.
                schReg.register(new Scheme("https", sf, 443));
                schReg.register(new Scheme("http", sf, 80));
                // The thread-safe manager lets calls from several threads share the single client.
                ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params,
                        schReg);
                httpClient = new DefaultHttpClient(conMgr, params);
                // http.connection.timeout is the key that
                // HttpConnectionParams.setConnectionTimeout writes, so this sets the 5 s connect
                // timeout again on the client's parameters.
                httpClient.getParams().setParameter("http.connection.timeout",
                        Integer.valueOf(5000));
                // This changes the process-wide default for every HttpsURLConnection, not just for
                // this client.
                HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory
                        .STRICT_HOSTNAME_VERIFIER);
            } catch (Exception e) {
                e.printStackTrace();
                throw new TPException("HttpClient", "ERROR_INVALID_HTTPCLIENT", -1, "网络请求失败");
            }
        }
        return httpClient;
    }

    /**
     * Unlike postJson, this makes a single attempt with a new DefaultHttpClient that uses the
     * library's default socket factories rather than the keystore-backed one.
     */
    public static String postJsonWithUserAgent(String url, String param) throws TPException {
        HttpResponse response;
        HttpPost httpPost = new HttpPost(url);
        BasicHttpParams params = new BasicHttpParams();
        // The User-Agent is a fixed prefix, the app version name from AppUtil, and a fixed suffix.
        HttpProtocolParams.setUserAgent(params, "Android_EXAMPLE-NET_" + AppUtil.getVersionName() +
                "_" + "FROMAPP");
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        httpPost.setParams(params);
        String resultStr = null;
        StatusLine statusLine;
        try {
            Logger.logError("HttpManager", "url: " + url);
            if (param != null) {
                Logger.logError("HttpManager", "param: " + param);
                // UTF-8 is passed to StringEntity here, as in postJson, matching the
                // content-type header.
                StringEntity strey = new StringEntity(param, "UTF-8");
                strey.setContentType("application/json; charset=UTF-8");
                httpPost.setEntity(strey);
            }
            response = new DefaultHttpClient().execute(httpPost);
            statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // A 200 returns the body, a 401 returns it only under the error_code check below, and
            // every other status throws -90100.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                resultStr = EntityUtils.toString(entity);
            } else if (statusCode == 401) {
                HttpEntity entity2 = response.getEntity();
                String rspStr = EntityUtils.toString(entity2);

                // The throw inside this try is caught by its own catch, so a different error_code
                // and an unparsable body both end as the same -90100 error.
                try {
                    if (GsonUtil.parseRouterLoginRsp(rspStr).error_code != -40401) {
                        throw new TPException(-90100, "网络连接失败");
                    }
                } catch (Exception e) {
                    throw new TPException(-90100, "网络连接失败");
                }

                resultStr = rspStr;
            } else {
                throw new TPException(-90100, "网络连接失败");
            }

            // to check json format
            new JSONObject(resultStr);
            // The response is logged only after it passes the JSON check, while postJson logs it
            // before.
            Logger.logError("HttpManager", "Response: " + resultStr);
            return resultStr;
        } catch (SocketTimeoutException e) {
            // There is no retry here: a single timeout ends the call.
            Log.v(HttpManager.class.getName(), "SocketTimeoutException");
            throw new TPException(-90100, "连接超时，请重试");
        } catch (UnsupportedEncodingException e1) {
            Logger.logDebug(HttpManager.class.getName(), "UnsupportedEncodingException");
            throw new TPException(-99999, "参数编码转化出错");
        } catch (JsonParseException e2) {
            Logger.logDebug(HttpManager.class.getName(), "ParseException");
            throw new TPException(-99999, "返回信息转换出错");
        } catch (IOException e3) {
            // I/O failures map to -99999 here, where postJson uses -90101. Unchecked exceptions
            // other than Gson's JsonParseException are not caught and reach the caller unwrapped.
            e3.printStackTrace();
            Logger.logDebug(HttpManager.class.getName(), "IOException");
            throw new TPException(-99999, "获取返回信息失败");
        } catch (JSONException e4) {
            e4.printStackTrace();
            throw new TPException(-99999, "获取返回信息不是合法内容");
        }
    }

}
