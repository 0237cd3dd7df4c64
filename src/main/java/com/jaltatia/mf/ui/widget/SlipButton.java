/*
 * Draws an on/off switch from three bitmaps: an on background, an off background and a slider
 * knob. While a finger is down, the background and knob follow the touch x; otherwise they reflect
 * turnOn, with the knob at the left edge when off and flush right when on. The off bitmap's size
 * drives measurement, and the on bitmap's width bounds both the knob and the touchable area.
 * Listeners hear changes made by touch and by updateTurnOn, but not by setTurnOn.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fast.cloudrouter.R;

public class SlipButton extends View
        implements View.OnTouchListener {

    private float downX;
    /**
     * Set once a listener is registered. The touch handlers check both this flag and the listener
     * itself before notifying.
     */
    private boolean hasListener;
    private OnChangedListener listener;
    private Bitmap offBitmap;
    private Rect offRect;
    private Bitmap onBitmap;
    private Rect onRect;
    /**
     * Latest touch x while sliding; only onDraw reads it.
     */
    private float moveX;
    private boolean sliding;
    private Bitmap sliderBitmap;
    private boolean turnOn;

    public SlipButton(Context context) {
        super(context);
        turnOn = false;
        this.sliding = false;
        this.hasListener = false;
        loadBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        turnOn = false;
        this.sliding = false;
        this.hasListener = false;
        loadBitmaps();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        turnOn = false;
        this.sliding = false;
        this.hasListener = false;
        loadBitmaps();
    }

    /**
     * With EXACTLY the given size wins. AT_MOST caps the bitmap height plus padding at the given
     * size, and UNSPECIFIED returns that desired height unchanged.
     */
    private int measureHeight(int measureSpec) {
        int i = MeasureSpec.getMode(measureSpec);
        int j = MeasureSpec.getSize(measureSpec);
        if (i != MeasureSpec.EXACTLY) {
            int desired = offBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
            if (i == MeasureSpec.AT_MOST) {
                return Math.min(desired, j);
            }
            return desired;
        }
        return j;
    }

    private void loadBitmaps() {
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_on);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_off);
        sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_btn);
        offRect = new Rect(0, 0, sliderBitmap.getWidth(), sliderBitmap.getHeight());
        // Knob rectangles for the two end positions: off at the left edge, and on flush with the
        // right edge of the off background.
        onRect = new Rect(offBitmap.getWidth() - sliderBitmap.getWidth(), 0, offBitmap.getWidth(), sliderBitmap.getHeight());
        setOnTouchListener(this);
    }

    /**
     * Same rule as measureHeight, using the off bitmap's width plus horizontal padding.
     */
    private int measureWidth(int measureSpec) {
        int i = MeasureSpec.getMode(measureSpec);
        int j = MeasureSpec.getSize(measureSpec);
        if (i != MeasureSpec.EXACTLY) {
            int desired = offBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
            if (i == MeasureSpec.AT_MOST) {
                return Math.min(desired, j);
            }
            return desired;
        }
        return j;
    }

    /**
     * Unlike setTurnOn, this notifies the listener, and does so even when the value does not
     * change.
     */
    public void updateTurnOn(boolean on) {
        turnOn = on;
        invalidate();
        if (listener != null) {
            listener.onChanged(turnOn);
        }
    }
    public boolean getTurnOn() {
        return turnOn;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        if (sliding) {
            Bitmap slidingBackground;
            // The background flips at half the bitmap width, so it shows as on once the finger
            // passes the middle.
            if (moveX < onBitmap.getWidth() / 2) {
                slidingBackground = offBitmap;
            } else {
                slidingBackground = onBitmap;
            }
            canvas.drawBitmap(slidingBackground, matrix, null);
            float f;
            if (moveX >= onBitmap.getWidth()) {
                f = onBitmap.getWidth() - sliderBitmap.getWidth() / 2;
            } else {
                // Centres the knob on the finger, then clamps it inside the track. With a 100 px
                // background and a 40 px knob, an x of 90 gives 70, which is limited to 60.
                f = moveX - sliderBitmap.getWidth() / 2;
            }
            if (f < 0.0F) {
                f = 0.0F;
            }
            else if (f >= onBitmap.getWidth() - sliderBitmap.getWidth()){
                f = onBitmap.getWidth() - sliderBitmap.getWidth();
            }
            canvas.drawBitmap(sliderBitmap, f, 2.0F, null);
            return;
        }

        float f = 0.0F;
        Bitmap background;
        if (turnOn) {
            f = onRect.left;
            background = onBitmap;
        } else {
            f = offRect.left;
            background = offBitmap;
        }
        canvas.drawBitmap(background, matrix, null);

        if (f < 0.0F) {
            f = 0.0F;
        }
        else if (f >= onBitmap.getWidth() - sliderBitmap.getWidth()){
            f = onBitmap.getWidth() - sliderBitmap.getWidth();
        }
        canvas.drawBitmap(sliderBitmap, f, 2.0F, null);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Returning true after a DOWN inside the background makes this view receive the rest of the
     * gesture. A DOWN past the on bitmap's width or height returns false, and the gesture is
     * ignored.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                if ((event.getX() > onBitmap.getWidth())
                        || (event.getY() > onBitmap.getHeight())) {
                    return false;
                }
                sliding = true;
                downX = event.getX();
                moveX = downX;
                break;

            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                sliding = false;
                boolean wasOnBefore = turnOn;
                measure(0, 0);
                // Release flips the state no matter where the finger ended, so any tap or drag
                // toggles once.
                turnOn = (!turnOn);
                if ((hasListener) && (wasOnBefore != turnOn) && (listener != null)) {
                    listener.onChanged(turnOn);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Midpoint between the off knob's left edge and the on knob's right edge, for
                // example 50 for 0 and 100. A cancelled gesture snaps to on at or past this point.
                int i = (onRect.right + offRect.left) / 2;
                sliding = false;
                boolean bi = turnOn;
                measure(0, 0);
                turnOn = (event.getX() >= i ? true : false);
                if ((hasListener) && (bi != turnOn) && (listener != null)) {
                    listener.onChanged(turnOn);
                }
        }
        invalidate();
        return true;
    }

    public void setOnChangedListener(OnChangedListener changedListener) {
        hasListener = true;
        listener = changedListener;
    }

    /**
     * Changes the state without calling the listener.
     */
    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
        invalidate();
    }

    public static abstract interface OnChangedListener {
        public abstract void onChanged(boolean on);
    }

}
