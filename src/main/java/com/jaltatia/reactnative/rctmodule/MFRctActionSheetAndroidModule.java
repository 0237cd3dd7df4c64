/*
 * Exposes showActionSheetWithOptions to JavaScript under the name MFAndroidActionSheet. It reads
 * the title, the options array and the destructive and cancel indices from the JS map, finds the
 * outermost activity, and posts an ActionSheetRunnable to that activity's UI thread. The callback
 * is invoked later by OptionClickListener, only for a tapped non-cancel option.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "MFAndroidActionSheet")
public class MFRctActionSheetAndroidModule extends ReactContextBaseJavaModule {

    public MFRctActionSheetAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // Must equal the @ReactModule name, since JavaScript looks the module up by this string.
        return "MFAndroidActionSheet";
    }

    @ReactMethod
    public void showActionSheetWithOptions(ReadableMap options, final Callback callback) {
        // Without an options array nothing is shown and the callback is never invoked.
        if (!options.hasKey("options")) {
            return;
        }

        String title = null;
        // -1 matches no array index, so when a key is absent no option is hidden and none gets the
        // destructive style.
        int cancelIndex = -1, destructiveIndex = -1;
        if (options.hasKey("title")) {
            title = options.getString("title");
        }
        ReadableArray buttons = options.getArray("options");

        if (options.hasKey("destructiveButtonIndex")) {
            destructiveIndex = options.getInt("destructiveButtonIndex");
        }
        if (options.hasKey("cancelButtonIndex")) {
            cancelIndex = options.getInt("cancelButtonIndex");
        }

        // The sheet is shown on the top-most parent activity
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Activity tempActivity = activity;
        // Walks up to the outermost parent activity; a child activity inside a group hosts the
        // sheet poorly. Nothing is shown if there is no current activity.
        while (tempActivity.getParent() != null) {
            tempActivity = tempActivity.getParent();
        }
        Runnable runnable = new ActionSheetRunnable(this, title, tempActivity, buttons,
                cancelIndex, destructiveIndex, callback);
        // @ReactMethod calls arrive on the bridge's native-modules thread, so building and showing
        // the menu is posted with runOnUiThread.
        tempActivity.runOnUiThread(runnable);
    }
}
