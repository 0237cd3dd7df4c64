package com.jaltatia.mf.ui.advancesetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A change of the router's status may change its cloud binding, so the bind info is asked for
 * again.
 */
class RouterStatusReceiver extends BroadcastReceiver {
    final MFRouterSettingsActivity activity;

    RouterStatusReceiver(MFRouterSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast it is registered for triggers the request; the intent's action and extras
        // are not read.
        activity.requestBindInfo();
    }
}
