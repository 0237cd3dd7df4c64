/*
 * Posted to the UI thread when parsing the pass-through response throws JSONException; closes the
 * progress dialog only if it was shown.
 */
package com.jaltatia.mf.cloud;

class DismissProgressOnJsonErrorRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;

    DismissProgressOnJsonErrorRunnable(PassThroughRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
    }
}
