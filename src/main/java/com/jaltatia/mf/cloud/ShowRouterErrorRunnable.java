/*
 * Posted for non-zero cloud error codes outside the login and relogin cases. It closes the
 * progress dialog when enabled. Only for -20002 and -20571 does it fill the confirm dialog with
 * that code's error text and show it.
 */
package com.jaltatia.mf.cloud;

import com.jaltatia.mf.bean.entity.CloudDefaultRsp;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.CommonUtils;

class ShowRouterErrorRunnable implements Runnable {
    final PassThroughRequestRunnable retryRunnable;
    final CloudDefaultRsp rsp;

    ShowRouterErrorRunnable(PassThroughRequestRunnable retryRunnable, CloudDefaultRsp rsp) {
        this.retryRunnable = retryRunnable;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        if (retryRunnable.retryTask.showProgress) {
            retryRunnable.progressDialog.dismiss();
        }
        // For other codes this only closes the progress dialog; the TPException thrown by the
        // caller reports them.
        if (rsp.error_code == -20002 || rsp.error_code == -20571) {
            retryRunnable.confirmDialog.setContent(CommonUtils.getErrorText(rsp.error_code));
            retryRunnable.confirmDialog.onContentUpdated(1);
            // -20002 gets the two-button layout and -20571 the one-button layout.
            if (rsp.error_code == -20002) {
                retryRunnable.confirmDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
            } else {
                retryRunnable.confirmDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
            }
            retryRunnable.confirmDialog.show();
        }
    }
}
