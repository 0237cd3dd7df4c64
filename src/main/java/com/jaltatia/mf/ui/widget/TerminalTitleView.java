package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;

/**
 * Title line of a terminal row: the host name, followed by a "this device" tag on the phone's
 * own row.
 */
public class TerminalTitleView extends LinearLayout {

    private TextView titleText;
    private View hostTag;

    public TerminalTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre gravity keeps the host tag level with the title text.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The layout's children are attached to this view itself.
        View.inflate(context, R.layout.view_terminal_title, this);
        titleText = (TextView) findViewById(R.id.tv_terminal_title);
        hostTag = findViewById(R.id.tv_terminal_title_host);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. GONE also frees the tag's space in the row.
     */
    public void setHostVisibility(int visibility) {
        hostTag.setVisibility(visibility);
    }
}
