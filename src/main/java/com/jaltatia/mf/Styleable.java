package com.jaltatia.mf;

import com.fast.cloudrouter.R;

/**
 * Attribute array of the two-text rows (TextViewItem, DoubleTextImageViewItem), read by index:
 * 0-3 are the left text, colour, size and gravity, 4-7 the same for the right. The order is the
 * one attrs.xml declares, which keeps the ids ascending as obtainStyledAttributes needs.
 */
public class Styleable {

    public static final int[] TextViewItem = {
            R.attr.left_text, R.attr.left_text_color, R.attr.left_text_size, R.attr.left_text_gravity,
            R.attr.right_text, R.attr.right_text_color, R.attr.right_text_size, R.attr.right_text_gravity
    };
}
