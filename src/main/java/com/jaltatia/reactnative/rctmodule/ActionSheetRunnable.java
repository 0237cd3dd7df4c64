/*
 * Builds a bottom popup menu from a React Native options array and shows it; it runs as a Runnable
 * posted to the UI thread. Each option except the cancel index gets a button, and each button gets
 * an OptionClickListener that reads the package-visible callback and cancelIndex fields.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.jaltatia.mf.ui.widget.BottomPopupMenu;

class ActionSheetRunnable implements Runnable {
    final Callback callback;
    final ReadableArray options;
    final String title;
    final Activity activity;
    final int cancelIndex;
    final int destructiveIndex;

    ActionSheetRunnable(MFRctActionSheetAndroidModule module, String title, Activity activity,
                        ReadableArray options, int cancelIndex, int destructiveIndex, Callback callback) {
        this.title = title;
        this.activity = activity;
        this.options = options;
        this.cancelIndex = cancelIndex;
        this.destructiveIndex = destructiveIndex;
        this.callback = callback;
    }

    @Override
    public void run() {
        final BottomPopupMenu menu = new BottomPopupMenu(title, activity);
        // Buttons are added from the last index down to 0; for options [A, B, C] with cancelIndex
        // 2, B is added, then A, and C gets no button.
        for (int i = options.size() - 1; i >= 0; i--) {
            String option = options.getString(i);
            // 2 is the default button style, 1 the destructive one
            int sb = 2;
            if (i != cancelIndex) {
                if (i == destructiveIndex) {
                    sb = 1;
                }
                menu.addButton(option, true, sb,
                        new OptionClickListener(this, menu, i));
            }
        }
        menu.show();
    }
}
