/*
 * Shows a non-cancelable, centred loading dialog with a spinning image and an optional message
 * line. Instances come from the static factories, which inflate one of two layouts and record the
 * activity. show() refuses to display over a missing or finishing activity, and dismiss() acts
 * only while the dialog is showing. The message setters look up the text view on each call and
 * skip it when the layout lacks it.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.Logger;

public class ProgressDialog extends Dialog {

    protected Activity activity;

    protected ProgressDialog(Activity activity, int theme) {
        super(activity, theme);

    }

    public static ProgressDialog create(Activity activity) {
        return createWithText(activity, false);
    }

    /**
     * isHaveText chooses both theme and layout. true gives custom_progress_dialog with
     * dialog_process; false gives custom_progress_dialog_without_text with
     * dialog_process_without_text, replacing the first inflation.
     */
    public static ProgressDialog createWithText(Activity activity, boolean isHaveText) {
        ProgressDialog customProgressDialog = null;

        if (isHaveText)
            customProgressDialog = new ProgressDialog(activity, R.style.custom_progress_dialog);
        else
            customProgressDialog = new ProgressDialog(activity,
                    R.style.custom_progress_dialog_without_text);
        customProgressDialog.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_process, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isHaveText)
            customProgressDialog.setContentView(view, layoutParams);
        else {
            view = LayoutInflater.from(activity).inflate(R.layout.dialog_process_without_text,
                    null);
            customProgressDialog.setContentView(view, layoutParams);
        }
        customProgressDialog.setCancelable(false);

        // Gravity is written into the window's attribute object in place rather than through
        // setAttributes.
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }


    /**
     * Same as createWithText except the theme is custom_progress_dialog in both cases; only the
     * layout follows isHaveText.
     */
    public static ProgressDialog build(Activity activity, boolean isHaveText) {
        ProgressDialog customProgressDialog = new ProgressDialog(activity, R.style.custom_progress_dialog);

        customProgressDialog.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_process, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isHaveText)
            customProgressDialog.setContentView(view, layoutParams);
        else {
            view = LayoutInflater.from(activity).inflate(R.layout.dialog_process_without_text,
                    null);
            customProgressDialog.setContentView(view, layoutParams);
        }
        customProgressDialog.setCancelable(false);

        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }

    public TextView getMessageView() {
        return (TextView) findViewById(R.id.tv_process_dialog_msg);
    }

    /**
     * Sets the text from a resource and logs the resolved text with a "Dialog:" prefix through
     * Logger.logError, or a fixed note when the view is absent. Unlike the String overload, it
     * runs on the calling thread.
     */
    public ProgressDialog setMessage(int strId) {

        TextView tvMsg = (TextView) this.findViewById(R.id.tv_process_dialog_msg);
        String msg = "Dialog:Msg is null";
        if (tvMsg != null) {
            tvMsg.setText(strId);
            msg = tvMsg.getText().toString();
            msg = "Dialog:" + msg;
        }

        Logger.logError(msg);
        return this;

    }

    public ProgressDialog setMessage(final String message) {

        // Posting through runOnUiThread lets this be called from a worker thread. In that case it
        // returns before the text is set.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView tvMsg = (TextView) ProgressDialog.this
                        .findViewById(R.id.tv_process_dialog_msg);
                if (tvMsg != null) {
                    tvMsg.setText(message);
                    Logger.logError("Dialog:" + tvMsg.getText().toString());
                }

            }
        });

        return this;

    }

    @Override
    public void dismiss() {
        if (activity != null && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Shows only for a live activity. The animation is started afterwards through
        // runOnUiThread, which runs it at once when already on the UI thread.
        if (activity != null && !activity.isFinishing()) {
            super.show();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // This id is used without a null check, so both layouts must contain the image
                    // view.
                    ImageView imageView = (ImageView) ProgressDialog.this
                            .findViewById(R.id.iv_process_dialog_img);
                    // 加载动画
                    Animation animation = AnimationUtils.loadAnimation(MainApplication.getContext(),
                            R.anim.round_loading);
                    // 使用ImageView显示动画
                    imageView.startAnimation(animation);
                }
            });
        }
    }
}
