package com.jaltatia.mf.ui.advancesetting;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the settings list; only delayed runnables go through it, and onPause
 * drops them.
 */
class SettingsHandler extends Handler {

    SettingsHandler(MFRouterSettingsActivity activity) {
        // Bound to the main looper, so its runnables may update the settings views.
        super(Looper.getMainLooper());
    }
}
