/*
 * Performs one attempt of a cloud pass-through request on the executor, driving the dialogs that
 * PassThroughRetryTask created. After network and DNS checks, it posts the request and maps the
 * cloud error_code to an outcome: login reset, relogin redirect, error dialog, thrown error, or
 * success. UI changes are posted to the activity's UI thread through small runnables that share
 * this object's dialogs and the task's showProgress flag. The retry buttons re-run the same
 * instance, which holds only final references and no per-attempt state.
 */
package com.jaltatia.mf.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.CloudDefaultRsp;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.util.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

class PassThroughRequestRunnable implements Runnable {
    final PassThroughRetryTask retryTask;
    final ProgressDialog progressDialog;
    final ConfirmDialog confirmDialog;

    PassThroughRequestRunnable(PassThroughRetryTask retryTask, ProgressDialog progressDialog, ConfirmDialog confirmDialog) {
        this.retryTask = retryTask;
        this.progressDialog = progressDialog;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void run() {
        if (retryTask.showProgress) {
            // Posted asynchronously; the network work below starts without waiting for the dialog
            // to appear.
            retryTask.activity.runOnUiThread(new ShowPassThroughProgressRunnable(this));
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same pre-checks as NetworkRequester.sendPassThroughToRouter, except that here the
            // device check comes after the DNS probe.
            if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
                throw new TPException(-9999, "no network exception");
            } else {
                connectivityManager.getActiveNetworkInfo();
            }
            boolean isDnsReachable = true;
            // Here the Wi-Fi state is read through the activity rather than the application
            // context.
            if (AppUtil.isWifiConnected(retryTask.activity)) {
                WifiManager wifi = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) {
                    isDnsReachable = false;
                } else {
                    Logger.logDebug("dns address " + Formatter.formatIpAddress(wifi.getDhcpInfo().dns1));
                    isDnsReachable = NetworkRequester.isDnsServerReachable(Formatter.formatIpAddress(wifi.getDhcpInfo().dns1));
                }
            }
            if (!isDnsReachable) {
                throw new TPException(-9999, "no network exception");
            }
            Logger.logError("transferPassThroughCloudToRouter:Before post");
            CloudRequstHashMap params = new CloudRequstHashMap();
            params.put("requestData", retryTask.request);
            // A missing currentCloudDevice is reported through the same error path as a missing
            // network.
            if (MainApplication.currentCloudDevice == null) {
                throw new TPException(-9999, "no cloud device");
            }
            params.put("deviceId", MainApplication.currentCloudDevice.deviceId);
            String json = GsonUtil.toJsonRequest("passthrough", params);
            String cloudRsp = HttpManager.postJson(retryTask.url, json);
            Logger.logError("transferPassThroughCloudToRouter:Before post");
            CloudDefaultRsp rsp = GsonUtil.parseCloudDefaultRsp(cloudRsp);
            // Login-reset codes drop the login state and cloud token and show a toast naming the
            // reason (-20651 picks the token time-out text). They then return to the cloud login
            // flow; the callback is not called.
            if (rsp.error_code == -20651 || rsp.error_code == -20675) {
                retryTask.activity.runOnUiThread(new DismissProgressOnAuthRunnable(this));
                MainApplication.resetLoginState();
                SharedPrefs.clearCloudAccessToken();
                ToastUtils.showRedDotToast(rsp.error_code == -20651 ? R.string.token_time_out_notice : R.string.cloud_relogin_router);
                AppUtil.redirectToInitAppOnCloudLogin(retryTask.activity);
            } else if (rsp.error_code == -20001 || rsp.error_code == -20501 || rsp.error_code == -20507 || rsp.error_code == -20506) {
                retryTask.activity.runOnUiThread(new DismissProgressOnRetryRunnable(this));
                AppUtil.redirectToInitAppOnRelogin(retryTask.activity);
            } else if (rsp.error_code != 0) {
                // Every other non-zero code posts ShowRouterErrorRunnable, which closes the
                // progress dialog and shows the confirm dialog only for -20002 and -20571.
                retryTask.activity.runOnUiThread(new ShowRouterErrorRunnable(this, rsp));
                // For those two codes, the user's choice in the confirm dialog decides what
                // follows and no callback runs; any other code is thrown so that it reaches
                // onError below.
                if (rsp.error_code == -20002 || rsp.error_code == -20571) {
                    //do nothing
                } else {
                    throw new TPException(rsp.error_code, CommonUtils.getErrorText(rsp.error_code));
                }
            } else {
                retryTask.activity.runOnUiThread(new DismissProgressOnSuccessRunnable(this));
                // Only result.responseData is passed on; a missing key throws JSONException, which
                // is reported below.
                JSONObject jsonObject = new JSONObject(cloudRsp);
                retryTask.callback.onSuccess(jsonObject.getJSONObject("result").getJSONObject("responseData").toString());
            }
        } catch (TPException e) {
            // Every TPException, including the one thrown above for an unhandled error code,
            // closes the progress dialog and goes to onError. The callback runs on the executor
            // thread, so it must post its own UI work.
            retryTask.activity.runOnUiThread(new DismissProgressOnExceptionRunnable(this));
            retryTask.callback.onError(e);
        } catch (JSONException e) {
            retryTask.activity.runOnUiThread(new DismissProgressOnJsonErrorRunnable(this));
            // JSON failures are reported as -9999 with the parser's message, unlike the background
            // path, which turns them into a -10100 success.
            retryTask.callback.onError(new TPException(-9999, e.getMessage()));
        }
    }
}
