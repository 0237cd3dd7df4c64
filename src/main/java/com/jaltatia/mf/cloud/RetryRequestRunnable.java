/*
 * Makes one attempt of a direct router request on the executor and sorts the reply by its error
 * code and nested data code. Expired-login codes clear the router token and restart the app flow.
 * Three connection-failure codes show the retry dialog with a matching message, and anything else
 * goes to onSuccess as raw text. Dialog work is posted to the UI thread through
 * ShowProgressRunnable, DismissProgressRunnable and ShowErrorDialogRunnable.
 */
package com.jaltatia.mf.cloud;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.ErrorCodeRsp;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.util.http.HttpManager;

class RetryRequestRunnable implements Runnable {
    final RetryRequestTask retryTask;
    final ProgressDialog progressDialog;
    final BasicDialog errorDialog;

    RetryRequestRunnable(RetryRequestTask retryTask, ProgressDialog progressDialog, BasicDialog errorDialog) {
        this.retryTask = retryTask;
        this.progressDialog = progressDialog;
        this.errorDialog = errorDialog;
    }

    @Override
    public void run() {
        if (retryTask.showProgress) {
            retryTask.activity.runOnUiThread(new ShowProgressRunnable(this));
        }
        try {
            // A transport failure throws TPException straight to the catch, skipping the progress
            // dismissal below; ShowErrorDialogRunnable closes the dialog instead.
            String routerRsp = HttpManager.postJsonWithUserAgent(retryTask.url, retryTask.json);

            ErrorCodeRsp rsp = GsonUtil.parseErrorCodeRsp(routerRsp);
            // Closed before any branch runs, so each outcome starts with no progress dialog
            // showing.
            if (retryTask.showProgress) {
                retryTask.activity.runOnUiThread(new DismissProgressRunnable(this));
            }
            // An outer -40401 carries the detail in data.code. For -40401 or -40403 there, the
            // login state and router token are cleared and the app is sent to the restore flow; no
            // callback runs.
            if (rsp.error_code == -40401 && (rsp.data.code == -40401 || rsp.data.code == -40403)) {
                MainApplication.resetLoginState();
                SharedPrefs.clearRouterAccessToken();
                AppUtil.redirectToInitAppOnRestore(retryTask.activity);
                ToastUtils.showRedDotToast(R.string.token_time_out_notice);
            } else if (rsp.error_code == -40401 && rsp.data.code == -40404) {
                // The failure codes are rethrown so that they share the dialog path in the catch;
                // e.g. data.code -40408 throws TPException(-40408), and the catch selects the
                // error_40404 text.
                throw new TPException(-40404, "网络连接失败");
            } else if (rsp.error_code == -40401 && rsp.data.code == -40408) {
                throw new TPException(-40408, "网络连接失败");
            } else if (rsp.error_code == -40401 && rsp.data.code == -40406) {
                throw new TPException(-40406, "网络连接失败");
            } else {
                // Any other reply, including other error codes, is handed over unparsed; the
                // caller must check error_code itself.
                retryTask.callback.onSuccess(routerRsp);
            }
        } catch (TPException e) {
            // Dialog content persists across attempts: a code without its own text, such as a
            // transport failure, shows whatever the dialog last displayed.
            if(e.getErrorCode() == -40408
                    || e.getErrorCode() == -40404){
                errorDialog.setContent(R.string.error_40404);
            }
            if(e.getErrorCode() == -40406){
                errorDialog.setContent(R.string.error_40406);
            }
            // Errors never reach onError here; the dialog lets the user choose between retrying
            // and leaving.
            retryTask.activity.runOnUiThread(new ShowErrorDialogRunnable(this));
        }
    }
}
