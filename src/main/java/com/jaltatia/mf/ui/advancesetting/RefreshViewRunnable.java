package com.jaltatia.mf.ui.advancesetting;

import android.view.View;

/**
 * Shows the settings list once the module spec is known, in place of the loading view.
 */
class RefreshViewRunnable implements Runnable {
    final MFRouterSettingsActivity activity;

    RefreshViewRunnable(MFRouterSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Touches views, so it must run on the UI thread.
        activity.loadingView.stopLoading(activity);
        activity.allLayout.setVisibility(View.VISIBLE);
    }
}
