/*
 * Wraps the platform picker so that listeners receive this subclass instead of the base type; the
 * constructor adds nothing of its own.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hour and minute picker whose change listener receives this class.
 */
public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        // Hour and minute are forwarded unchanged; only the view argument is swapped for
        // TimePicker.this.
        super.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                listener.onTimeChanged(TimePicker.this, hourOfDay, minute);
            }
        });
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }
}
