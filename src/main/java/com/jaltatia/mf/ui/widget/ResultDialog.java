/*
 * Shows a non-cancelable result dialog whose text callers fill through getResultText.
 * showThenDismiss shows it, closes it after the given delay and then hands an optional action to
 * the shared executor.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog to show operation result.
 */
public class ResultDialog extends Dialog {

    protected TextView resultText;

    /**
     * Constructor.
     *
     * @param context context
     */
    public ResultDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_right_result);
        initViews();
        setCancelable(false);
    }

    private void initViews() {
        resultText = (TextView) findViewById(R.id.tv_right_result);
        ImageView icon = (ImageView) findViewById(R.id.iv_right_result);
    }

    public TextView getResultText() {
        return resultText;
    }

    /**
     * Dismissal runs in a TimerTask on the Timer's own thread after duration milliseconds. The
     * action is submitted only after dismiss is called, so it starts after the close request and
     * off the main thread.
     */
    public void showThenDismiss(int duration, final Runnable action) {
        show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                if (action != null) {
                    LazyCachedExecutorHolder.getExecutor().execute(action);
                }
            }
        }, duration);
    }
}
