/*
 * Shows an inline error text whose background drawable changes with whether the popup sits above
 * or below its anchor, and hides itself about two seconds after being shown as a drop-down.
 * update() checks the placement after each repositioning, and a HideTimer started in
 * showAsDropDown does the dismissing.
 */
package com.jaltatia.mf.ui.widget;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fast.cloudrouter.R;

public class InlineErrorPopup extends PopupWindow {

    private boolean above = false;

    private HideTimer timer;

    private final TextView textView;

    private int belowBackground = 0;

    private int aboveBackground = 0;

    public InlineErrorPopup(TextView contentView, int width, int height) {
        super(contentView, width, height);
        textView = contentView;
        textView.setBackgroundResource(R.drawable.popup_inline_error);
    }

    /**
     * Records the placement so update() only swaps the drawable when it changes. Only the field
     * for the chosen side is assigned; the other keeps its last value.
     */
    public void updateBackground(boolean above) {
        this.above = above;
        if (above) {
            aboveBackground = R.drawable.popup_inline_error_above;
        } else {
            belowBackground = R.drawable.popup_inline_error;
        }
        textView.setBackgroundResource(above ? aboveBackground : belowBackground);
    }

    @Override
    public void dismiss() {
        timer.cancel();
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // The timer runs for 2000ms and ticks every 10ms; each show creates a new one.
        timer = new HideTimer(2000, 10);
        timer.start();
    }

    @Override
    public void update(int x, int y, int w, int h, boolean force) {
        super.update(x, y, w, h, force);
        boolean above = isAboveAnchor();

        if (above != this.above) {
            updateBackground(above);
        }
    }

    private class HideTimer extends CountDownTimer {

        public HideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            this.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Dismisses on the first tick with under 100ms left rather than in onFinish, which
            // only cancels the timer.
            if (millisUntilFinished < 100) {
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    }
}
