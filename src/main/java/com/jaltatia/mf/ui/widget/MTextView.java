/*
 * A plain TextView built from layout attributes; setMText only hands its string to setText and
 * changes nothing else.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of one router log message.
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(String text) {
        setText(text);
    }
}
