/*
 * Runs on the UI thread after a response code that resets the login state, and closes the
 * pass-through progress dialog only if the request showed it.
 */
package com.jaltatia.mf.cloud;

class DismissProgressOnAuthRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;

    DismissProgressOnAuthRunnable(PassThroughRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
    }
}
