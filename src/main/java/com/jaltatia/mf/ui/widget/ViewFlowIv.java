/*
 * Draws its image scaled by a factor, which setSizeScaled stores before requesting a redraw.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaltatia.mf.util.Logger;

public class ViewFlowIv extends ImageView {

    private float scale = 1.0f;

    public ViewFlowIv(Context context) {
        super(context);
    }

    public ViewFlowIv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFlowIv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.logDebug(ViewFlowIv.class.getName(), "ViewFlowIv onDraw " + scale);
        int saveCount = canvas.save();
        // Scales about the bottom centre, so the image grows or shrinks toward the bottom edge.
        // Example: 0.5 on a 200×100 view draws it 100×50, spanning x 50 to 150 and y 50 to 100.
        // save and restoreToCount confine the scale to this draw.
        canvas.scale(scale, scale, getMeasuredWidth() / 2, getMeasuredHeight());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void setSizeScaled(float scale) {
        this.scale = scale;
        invalidate();
    }
}
