/*
 * Handles a click on one action-sheet button: it dismisses the menu, then passes its option index
 * to the JavaScript callback unless that index equals the cancel index.
 */
package com.jaltatia.reactnative.rctmodule;

import android.view.View;

import com.jaltatia.mf.ui.widget.BottomPopupMenu;

class OptionClickListener implements View.OnClickListener {
    final ActionSheetRunnable runnable;

    final BottomPopupMenu actionSheet;
    final int optionIndex;

    OptionClickListener(ActionSheetRunnable runnable, BottomPopupMenu actionSheet, int optionIndex) {
        this.runnable = runnable;
        this.actionSheet = actionSheet;
        this.optionIndex = optionIndex;
    }

    @Override
    public void onClick(View v) {
        actionSheet.dismiss();
        if (optionIndex != runnable.cancelIndex) {
            // The index is boxed because Callback.invoke takes Object arguments.
            runnable.callback.invoke(new Integer(optionIndex));
        }
    }
}
