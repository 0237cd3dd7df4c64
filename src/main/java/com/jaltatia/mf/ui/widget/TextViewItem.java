/*
 * Compound row made of a left and a right TextView, inflated from text_view_item. The text, color,
 * gravity and pixel size of each side come from XML attributes and can be changed later through
 * the setters. The constructor reads the styled attributes once, applies them through those same
 * setters, and recycles the TypedArray.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;

public class TextViewItem extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;

    public TextViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attributes are applied, because every setter writes into the
        // TextViews that inflation creates.
        initViews(context);
        // The attribute indexes follow R.styleable.TextViewItem: 0-3 are the left text, color, size
        // and gravity, and 4-7 are the same for the right.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewItem);
        try {
            String leftText = a.getString(0);
            String rightText = a.getString(4);
            // The fallback is resolved from the color resource, so when the attribute is
            // missing dark gray is used as the color.
            int defaultTextColor = context.getResources().getColor(R.color.dark_gray);
            int leftTextColor = a.getColor(1, defaultTextColor);
            int rightTextColor = a.getColor(5,
                    defaultTextColor);
            // When the gravity attributes are absent, the left text falls back to Gravity.LEFT and
            // the right text to Gravity.RIGHT.
            int leftGravity = a.getInt(3, Gravity.LEFT);
            int rightGravity = a.getInt(7, Gravity.RIGHT);
            // getDimension returns pixels, and both sides fall back to text_size_50pt.
            float textLeftSize = a.getDimension(2,
                    context.getResources().getDimension(R.dimen.text_size_50pt));
            float rightTextSize = a.getDimension(6,
                    context.getResources().getDimension(R.dimen.text_size_50pt));
            setLeftText(leftText);
            setRightText(rightText);
            setLeftTextColor(leftTextColor);
            setRightTextColor(rightTextColor);
            setLeftTextGravity(leftGravity);
            setRightTextGravity(rightGravity);
            setLeftTextSize(textLeftSize);
            setRightTextSize(rightTextSize);
        } finally {
            // Recycling inside finally releases the array even if a setter throws.
            a.recycle();
        }
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        View.inflate(context, R.layout.text_view_item, this);
        leftTextView = (TextView) findViewById(R.id.tv_text_view_item_left);
        rightTextView = (TextView) findViewById(R.id.tv_text_view_item_right);
    }

    public String getRightText() {
        return rightTextView.getText().toString();
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    /**
     * Takes a resolved color value, as the constructor passes from getColor, not a resource id.
     */
    public void setLeftTextColor(int colorId) {
        leftTextView.setTextColor(colorId);
    }

    public void setLeftTextGravity(int leftGravity) {
        leftTextView.setGravity(leftGravity);
    }

    public void setLeftTextSize(float size) {
        // COMPLEX_UNIT_PX keeps the value in pixels to match getDimension, so it is not scaled
        // again as sp.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    public void setRightTextColor(int colorId) {
        rightTextView.setTextColor(colorId);
    }

    public void setRightTextGravity(int rightGravity) {
        rightTextView.setGravity(rightGravity);
    }

    public void setRightTextSize(float size) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
