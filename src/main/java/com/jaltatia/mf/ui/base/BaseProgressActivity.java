package com.jaltatia.mf.ui.base;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;

/**
 * Base activity that can show and dismiss a progress dialog.
 */
public abstract class BaseProgressActivity extends BaseTitleActivity {

    protected ProgressDialog progressDialog;

    /**
     * The dialog is created lazily and shown at most once; the work is posted to the UI thread so
     * callers on any thread may use it.
     */
    protected void showProgressDialog() {

        // Get Progress dialog handle
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.create(BaseProgressActivity.this);
                }

                // Show Progress dialog
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }
    /**
     * Tapping outside the focused view hides the soft keyboard before normal dispatch.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (AppUtil.isTouchOutsideView(v, event)) {
                //如果输入法显示，则隐藏
                AppUtil.hideSoftKeyboard(v.getWindowToken(), mInputMethodManager);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Dismisses and drops the dialog so the next showProgressDialog builds a fresh one; calling it with no
     * dialog does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
