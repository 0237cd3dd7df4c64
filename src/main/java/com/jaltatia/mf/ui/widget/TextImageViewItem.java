/*
 * Builds a horizontal item by inflating a label and a left icon from text_image_view_item and
 * filling them from XML attributes. Enabling or disabling the item passes the state to both
 * children as well as to the layout itself.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;

public class TextImageViewItem extends LinearLayout {

    private TextView labelView;
    private ImageView iconView;

    public TextImageViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Indices 0 to 3 are positions within R.styleable.TextImageViewItem: 0 is the image
        // resource, 1 the text, 2 the colour and 3 the size.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextImageViewItem);
        try {
            setLeftText(array.getString(1));
            // The colour is applied only when the attribute is given; otherwise the layout's own
            // colour stays.
            ColorStateList leftTextColors = array.getColorStateList(2);
            if (leftTextColors != null) {
                setLeftTextColor(leftTextColors);
            }
            // getDimension returns pixels for both the attribute and the text_size_50pt fallback,
            // which is why setLeftTextSize applies the value in COMPLEX_UNIT_PX.
            setLeftTextSize(array.getDimension(3, context.getResources()
                    .getDimension(R.dimen.text_size_50pt)));
            // -1 marks an absent image attribute; the icon is made visible and filled only when
            // one is given.
            Integer left_image_src = array.getResourceId(0, -1);
            if (left_image_src != -1) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(getResources().getDrawable(left_image_src));
            }
        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            array.recycle();
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.text_image_view_item, this);
        labelView = (TextView) findViewById(R.id.tv_text_image_view_item_left);
        iconView = (ImageView) findViewById(R.id.iv_left_image);
    }

    @Override
    public void setEnabled(boolean enabled) {
        labelView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        super.setEnabled(enabled);
    }


    public void setLeftText(String text) {
        labelView.setText(text);
    }

    public void setLeftTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList colors) {
        labelView.setTextColor(colors);
    }

    public void setLeftTextSize(float textSize) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
