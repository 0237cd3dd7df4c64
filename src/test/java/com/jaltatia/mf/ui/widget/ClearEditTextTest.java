/*
 * Checks that ClearEditText shows a right-hand clear icon while it holds text. Tapping that icon
 * must empty the field, report the change to the listener set through setTextChanger, and remove
 * the icon. The field sits in a plain started activity and is laid out before it is touched, so
 * its width is known.
 */
package com.jaltatia.mf.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    @Test
    public void tappingTheClearIconEmptiesTheFieldAndTellsTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity, null);
        activity.setContentView(edit);
        // Idling the main looper runs layout, so getWidth() below is no longer zero.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts as "-" so that an empty result proves afterTextChanged ran with the emptied text,
        // rather than never running.
        final StringBuilder seen = new StringBuilder("-");
        edit.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                seen.setLength(0);
                seen.append(s);
            }
        });

        edit.requestFocus();
        edit.setText("admin");
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is the clear icon.
        assertNotNull(edit.getCompoundDrawables()[2]);

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x = width - 1, the rightmost pixel, lands on the icon. onTouchEvent is
        // called directly, with no DOWN before it.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getWidth() - 1, 1, 0));
        assertEquals("", edit.getText().toString());
        assertEquals("", seen.toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
