/*
 * A Handler base class that holds its Activity only through a weak reference, so subclasses must
 * check mActivity.get() for null.
 */
package com.jaltatia.mf.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    protected final WeakReference<Activity> mActivity;

    public ActivityHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }
}
