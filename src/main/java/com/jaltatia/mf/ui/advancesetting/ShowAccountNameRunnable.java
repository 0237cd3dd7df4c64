package com.jaltatia.mf.ui.advancesetting;

import com.jaltatia.mf.util.ToastUtils;

/**
 * Tells the user which cloud account the router is bound to.
 */
class ShowAccountNameRunnable implements Runnable {
    final MFRouterSettingsActivity activity;
    final String accountName;

    ShowAccountNameRunnable(MFRouterSettingsActivity activity, String accountName) {
        this.activity = activity;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        // The name is shown as given; a null name is passed on to ToastUtils unchanged.
        ToastUtils.showToast(accountName);
    }
}
