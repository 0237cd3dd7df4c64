package com.jaltatia.mf;

import com.fast.cloudrouter.R;

/**
 * Attribute arrays of TextImageViewItem and PasswordEditText, read by index in the order
 * attrs.xml declares them (ascending ids, as obtainStyledAttributes needs).
 */
public class Styleables {

    /** 0 image, 1 text, 2 text colour, 3 text size. */
    public static final int[] TextImageViewItem = {
            R.attr.item_image, R.attr.item_text, R.attr.item_text_color, R.attr.item_text_size
    };

    /** 0 header label, 1 input type, 2 hint, 3 Wi-Fi password layout flag. */
    public static final int[] ClearEdittextWithHeader = {
            R.attr.header_text, R.attr.input_type, R.attr.hint_text, R.attr.for_wifi_setting
    };
}
