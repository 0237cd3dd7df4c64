/*
 * Posted after a failed router attempt: closes the progress dialog if it was enabled, then shows
 * the error dialog with whatever content was last set.
 */
package com.jaltatia.mf.cloud;

class ShowErrorDialogRunnable implements Runnable {
    final RetryRequestRunnable retryRunnable;

    ShowErrorDialogRunnable(RetryRequestRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
        retryRunnable.errorDialog.show();
    }
}
