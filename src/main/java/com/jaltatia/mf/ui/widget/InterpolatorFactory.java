package com.jaltatia.mf.ui.widget;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolator of the ripple: fast at first, slowing down as the circle grows.
 */
final class InterpolatorFactory {

    /**
     * Holds no state; only the static factory method is called.
     */
    private InterpolatorFactory() {
    }

    static Interpolator createInterpolator() {
        // The default factor of 1.0 gives the curve 1 - (1 - t)^2.
        return new DecelerateInterpolator();
    }
}
