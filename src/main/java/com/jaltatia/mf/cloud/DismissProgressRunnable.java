/*
 * Closes the router request's progress dialog on the UI thread; the caller posts it only when
 * progress is shown, so there is no check here.
 */
package com.jaltatia.mf.cloud;

class DismissProgressRunnable implements Runnable {
    final RetryRequestRunnable retryRunnable;

    DismissProgressRunnable(RetryRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        retryRunnable.progressDialog.dismiss();
    }
}
