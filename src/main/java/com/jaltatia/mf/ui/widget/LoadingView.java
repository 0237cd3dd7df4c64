package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.AppUtil;

/**
 * Inline loading state of a screen: a turning image with an optional text. It starts hidden.
 * The loading flag changes at once; the view changes on the activity's UI thread, so handlers
 * and timers may call it.
 */
public class LoadingView extends LinearLayout {

    private ImageView loadingImage;
    private TextView loadingText;
    /**
     * Set on the caller's thread before the UI change runs, so isLoading answers at once.
     */
    private boolean loading;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Being clickable, it takes the touches meant for the views it covers while loading.
        setClickable(true);
        View.inflate(context, R.layout.view_loading, this);
        loadingImage = (ImageView) findViewById(R.id.iv_loading_view);
        loadingText = (TextView) findViewById(R.id.tv_loading_view);
        setVisibility(GONE);
    }

    /**
     * runOnUiThread runs the change at once on the UI thread, and otherwise posts it.
     */
    public void startLoading(Activity activity) {
        loading = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                AppUtil.startLoadingAnimation(loadingImage, getContext());
            }
        });
    }

    /**
     * The text is queued before the view is shown, so both changes land in that order.
     */
    public void startLoading(Activity activity, int textResId) {
        updateText(activity, textResId);
        startLoading(activity);
    }

    /**
     * The text is only ever made visible here. A later startLoading without text still shows the
     * last one.
     */
    public void updateText(Activity activity, final int textResId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingText.setText(textResId);
                loadingText.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * The animation is cleared first, so the hidden image does not keep turning.
     */
    public void stopLoading(Activity activity) {
        loading = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.clearAnimation();
                setVisibility(GONE);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
