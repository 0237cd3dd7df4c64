package com.jaltatia.mf.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    /**
     * Handler built on the looper of the constructing thread.
     */
    public ActivityHandler(Activity activity) {
        new WeakReference<>(activity);
    }
}
