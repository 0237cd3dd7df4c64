/*
 * Shows an error title, looked up from an error code, in a one-button dialog whose middle button
 * closes it.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;

public class ErrorDialog extends ConfirmDialog {

    private Context context;

    public ErrorDialog(Context context, int errorCode) {
        super(context);
        this.context = context;
        setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON); // 默认一个按钮
        setErrorCode(errorCode);
        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setErrorCode(int errorCode) {
        // Looks up a string named by the code's absolute value, so -5 and 5 both give error_5.
        // getIdentifier returns 0 when no such string exists, which falls back to error_unknown.
        int resId = context.getResources().getIdentifier("error_" + Math.abs(errorCode), "string", MainApplication.instance.getPackageName()); // abs: 绝对值
        if (resId == 0) {
            resId = R.string.error_unknown;
        }
        titleView.setText(resId);
        onContentUpdated(1);
    }


}
