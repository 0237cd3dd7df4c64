package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;

/**
 * "Try again" state of a screen: an error image and message, tapped as a whole to retry (the
 * screen sets the click listener). It starts hidden; changes run on the activity's UI thread.
 */
public class ErrorTryAgain extends LinearLayout {

    private TextView messageText;

    public ErrorTryAgain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.view_error_try_again, this);
        messageText = (TextView) findViewById(R.id.tv_error_try_again);
        // Hidden until show() is called.
        setVisibility(GONE);
    }

    public void init(Activity activity, int messageResId) {
        setErrorMessage(activity, activity.getString(messageResId));
    }

    public void setErrorMessage(Activity activity, final String message) {
        // Posted through the activity, so callers on other threads can use it; on the UI thread it
        // runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageText.setText(message);
            }
        });
    }

    public void show(Activity activity) {
        setVisibility(activity, VISIBLE);
    }

    public void hide(Activity activity) {
        setVisibility(activity, GONE);
    }

    /**
     * The activity is needed only to reach its UI thread.
     */
    private void setVisibility(Activity activity, final int visibility) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an int only, this calls View.setVisibility(int), not the private overload
                // above.
                setVisibility(visibility);
            }
        });
    }
}
