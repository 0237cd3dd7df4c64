/*
 * Posted to the UI thread when a pass-through attempt ends in a TPException; closes the progress
 * dialog only if the request showed one.
 */
package com.jaltatia.mf.cloud;

class DismissProgressOnExceptionRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;

    DismissProgressOnExceptionRunnable(PassThroughRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
    }
}
