package com.jaltatia.mf.ui.widget;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

/**
 * Greys out the spanned part of a text.
 */
public class GreySpan extends ForegroundColorSpan {

    /**
     * Color.GRAY is fixed, so every instance greys text alike.
     */
    public GreySpan() {
        super(Color.GRAY);
    }
}
