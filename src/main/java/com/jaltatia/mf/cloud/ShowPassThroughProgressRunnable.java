/*
 * Shows the pass-through progress dialog on the UI thread; it is posted only when showProgress is
 * set.
 */
package com.jaltatia.mf.cloud;

class ShowPassThroughProgressRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;

    ShowPassThroughProgressRunnable(PassThroughRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        retryRunnable.progressDialog.show();
    }
}
