package com.jaltatia.mf.ui.advancesetting;

/**
 * Posted two seconds after each resume of the settings list: asks the router for its LAN status,
 * whose answer keeps the LAN IP and netmask in SharedPrefs.
 */
class DelayedCheckRunnable implements Runnable {
    final MFRouterSettingsActivity activity;

    DelayedCheckRunnable(MFRouterSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // SettingsEventHandler takes the answer by lanStatusTaskId; a failed answer stores
        // nothing.
        activity.requestLanStatus();
    }
}
