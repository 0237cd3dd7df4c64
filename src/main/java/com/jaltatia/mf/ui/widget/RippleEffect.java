/*
 * Draws press feedback for a view inside the rectangle given to setBounds. While pressed, it fills
 * the area with a color that changes each quarter of a 2-second cycle and draws expanding circles
 * in four shades of black. After release, it keeps drawing for up to one second into a layer saved
 * with alpha 0 over a widening band. press and release set the state and timestamps, and draw
 * reads them and requests the next frame while animating. setRadius sets a fixed centre circle
 * that is drawn when idle.
 */
package com.jaltatia.mf.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

/**
 * Utility class for circular ripple drawing.
 */
final class RippleEffect {
    private final Paint paint = new Paint();
    private final RectF circleBounds = new RectF();

    private boolean pressed;
    private long startTime;
    private long exitTime;
    private View view;
    private float radiusFraction;
    private int startColor;
    private int midColor;
    private int endColor;
    private int overlayColor;

    private Rect bounds = new Rect();

    private static final Interpolator interpolator = InterpolatorFactory.createInterpolator();

    public RippleEffect(View view) {
        this.view = view;
        // Black at about 70, 50, 30 and 10 percent opacity (alpha 0xB3, 0x80, 0x4D, 0x1A).
        startColor = 0xB3000000;
        midColor = 0x80000000;
        endColor = 0x4D000000;
        overlayColor = 0x1A000000;
    }

    /**
     * Ignored while already pressed, so repeated presses do not restart the 2-second cycle.
     */
    void press() {
        if (!pressed) {
            radiusFraction = 0.0f;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            pressed = true;
            view.postInvalidate();
        }
    }

    /**
     * Invalidates only the stored bounds, so setBounds must already have been called for the new
     * radius to show.
     */
    void setRadius(float flt) {
        radiusFraction = flt;
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    void setBounds(int left, int top, int right, int bottom) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }

    /**
     * The circle's unscaled radius is centerX (half the width), scaled around the centre by the
     * interpolated ratio, so ratio 1 reaches the side edges.
     */
    private void drawRipple(Canvas canvas, float centerX, float centerY, int color, float ratio) {
        paint.setColor(color);
        canvas.save();
        canvas.translate(centerX, centerY);
        float interpolatedRatio = interpolator.getInterpolation(ratio);
        canvas.scale(interpolatedRatio, interpolatedRatio);
        canvas.drawCircle(0, 0, centerX, paint);
        canvas.restore();
    }

    private void drawCenterCircle(Canvas canvas, int centerX, int centerY) {
        paint.setColor(startColor);
        canvas.drawCircle(centerX, centerY, centerX * radiusFraction, paint);
    }

    void draw(Canvas canvas) {
        int width = bounds.width();
        int height = bounds.height();
        int centerX = width / 2;
        int centerY = height / 2;
        float ratio;

        int layerCount = canvas.save();
        // Clips to the bounds; restoreToCount at the end drops the clip and any layer saved during
        // drawing.
        canvas.clipRect(bounds);
        boolean status;
        if (pressed || exitTime > 0) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // percent maps the position in the current 2-second cycle onto 0–99.95, and cycle
            // counts completed cycles. During the first cycle the background is always startColor.
            long elapsed = (now - startTime) % 2000;
            long cycle = (now - startTime) / 2000;
            float percent = elapsed / 20.0F;
            status = false;
            if (!pressed) {
                long sinceExit = now - exitTime;
                if (sinceExit < 1000) {
                    // Exit progress is elapsed/1000. Example: 400 ms gives 0.4 and a band of
                    // half-width centerX·interp(0.4). After 1000 ms, exitTime is cleared so later
                    // draws take the idle branch.
                    ratio = sinceExit % 1000 / 10.0F / 100f;
                    float radius = centerX * interpolator.getInterpolation(ratio);
                    circleBounds.set(centerX - radius, 0, centerX + radius, height);
                    canvas.saveLayerAlpha(circleBounds, 0, 0);
                    status = true;
                } else {
                    exitTime = 0;
                    return;
                }
            }
            int tmpColor;
            if (cycle != 0) {
                if (percent >= 0f && percent < 25f) {
                    tmpColor = overlayColor;
                } else if (percent >= 25f && percent < 50f) {
                    tmpColor = startColor;
                } else if (percent >= 50f && percent < 75f) {
                    tmpColor = midColor;
                } else {
                    tmpColor = endColor;
                }
            } else {
                tmpColor = startColor;
            }
            canvas.drawColor(tmpColor);
            // Each color spans 50 percent points with a ratio from 0 to 1, so two or three circles
            // overlap at any time. Example: at percent 30, midColor is at ratio 0.6 and endColor
            // at 0.1. startColor's 0–25 window continues the circle begun at 75 in the previous
            // cycle.
            if (percent >= 0f && percent <= 25f) {
                drawRipple(canvas, centerX, centerY, startColor, 2f * (percent + 25f) / 100f);
            }
            if (percent >= 0f && percent <= 50f) {
                drawRipple(canvas, centerX, centerY, midColor, 2f * percent / 100f);
            }
            if (percent >= 25f && percent <= 75f) {
                drawRipple(canvas, centerX, centerY, endColor, 2f * (percent - 25f) / 100f);
            }
            if (percent >= 50f && percent <= 100f) {
                drawRipple(canvas, centerX, centerY, overlayColor, 2f * (percent - 50f) / 100f);
            }
            if (percent >= 75f && percent <= 100f) {
                drawRipple(canvas, centerX, centerY, startColor, 2f * (percent - 75f) / 100f);
            }
            // status is true only in the exit phase, and release sets radiusFraction to 0, so this
            // runs only if setRadius has been called since.
            if (radiusFraction > 0f && status) {
                canvas.restoreToCount(layerCount);
                layerCount = canvas.save();
                canvas.clipRect(bounds);
                drawCenterCircle(canvas, centerX, centerY);
            }
            // Requests the next frame for the bounds, which keeps the animation running while
            // pressed or during the exit second.
            ViewCompat.postInvalidateOnAnimation(view, bounds.left, bounds.top, bounds.right, bounds.bottom);
        } else if (radiusFraction > 0f && radiusFraction <= 1.0) {
            drawCenterCircle(canvas, centerX, centerY);
        }
        canvas.restoreToCount(layerCount);
    }

    /**
     * Records exitTime, which the exit branch of draw measures against.
     */
    void release() {
        if (pressed) {
            radiusFraction = 0.0f;
            exitTime = AnimationUtils.currentAnimationTimeMillis();
            pressed = false;
            view.postInvalidate();
        }
    }
}
