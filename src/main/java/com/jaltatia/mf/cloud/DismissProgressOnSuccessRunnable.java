/*
 * Posted to the UI thread when the cloud reports error code zero; closes the pass-through progress
 * dialog only if the request showed one.
 */
package com.jaltatia.mf.cloud;

class DismissProgressOnSuccessRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;

    DismissProgressOnSuccessRunnable(PassThroughRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
    }
}
