/*
 * Posted to the UI thread before the redirect to the relogin flow for the relogin response codes;
 * closes the progress dialog if it was shown.
 */
package com.jaltatia.mf.cloud;

class DismissProgressOnRetryRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;

    DismissProgressOnRetryRunnable(PassThroughRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
    }
}
