/*
 * Shows a non-cancelable dialog that counts down whole seconds in its content text and calls
 * onTimeout on a listener when the count reaches zero. The countdown starts in the constructor,
 * not when the dialog is shown. A handler reposts tickRunnable every intervalMs, and onStop
 * removes any pending tick.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.fast.cloudrouter.R;

public class DfsCountdownDialog extends Dialog {

    private TextView titleView, contentView;

    private int secondsLeft = 70;// dfs倒计时，单位秒

    private int intervalMs = 1000;// 倒计时间隔1s

    private DismissListener listener;

    private Handler handler = new Handler();

    public DfsCountdownDialog(Context context, int seconds) {
        super(context, R.style.custom_dialog);
        secondsLeft = seconds;
        setContentView(R.layout.dialog_dfs);
        bindViews();
        setCancelable(false);
        // The first tick fires one interval after construction.
        handler.postDelayed(tickRunnable, intervalMs);
    }

    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_dfs_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_dfs_content);
    }


    Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                secondsLeft--;
                contentView.setText(secondsLeft + "s");
                if (secondsLeft <= 0) {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                } else {
                    handler.postDelayed(this, intervalMs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(tickRunnable);
        handler = null;
    }

    public interface DismissListener {
        public void onTimeout();
    }
}
