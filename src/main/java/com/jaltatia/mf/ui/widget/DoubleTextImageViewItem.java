package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;

/**
 * Settings row: a label on the left, a value on the right and an arrow image after it. The label
 * and a first value come from the TextViewItem attributes (0 left text, 4 right text).
 */
public class DoubleTextImageViewItem extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView rightImageView;

    public DoubleTextImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflated into this row, so the layout's views become its children and the lookups below
        // find them.
        View.inflate(context, R.layout.double_text_image_view_item, this);
        leftTextView = (TextView) findViewById(R.id.tv_double_text_image_view_item_left);
        rightTextView = (TextView) findViewById(R.id.tv_double_text_image_view_item_right);
        rightImageView = (ImageView) findViewById(R.id.iv_double_text_image_view_item_right);
        // The TextViewItem styleable is shared. 0 and 4 are positions within it, so reordering its
        // attributes changes what is read here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewItem);
        try {
            leftTextView.setText(a.getString(0));
            // A missing attribute gives null, which leaves that text empty.
            rightTextView.setText(a.getString(4));
        } finally {
            // Recycled in finally, so the TypedArray is released even if setText throws.
            a.recycle();
        }
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    /**
     * A disabled row takes no clicks and hides its arrow.
     */
    public void setEnableWithArrow(boolean enabled) {
        setEnabled(enabled);
        // GONE rather than INVISIBLE, so the right text moves up to the row's edge.
        rightImageView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setRightText(int resId) {
        rightTextView.setText(resId);
    }

    public void setMaxWidthOfRightTextView(int maxPixels) {
        rightTextView.setMaxWidth(maxPixels);
    }
}
