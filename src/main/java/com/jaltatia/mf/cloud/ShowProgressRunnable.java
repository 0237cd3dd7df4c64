/*
 * Shows the router request's progress dialog on the UI thread; callers post it only when
 * showProgress is set.
 */
package com.jaltatia.mf.cloud;

class ShowProgressRunnable implements Runnable {
    final RetryRequestRunnable retryRunnable;

    ShowProgressRunnable(RetryRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        retryRunnable.progressDialog.show();
    }
}
