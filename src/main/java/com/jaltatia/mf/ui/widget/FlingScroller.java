/*
 * Computes scroll positions over time in two modes. startScroll (mode 0) moves by a fixed delta
 * over a given duration, and fling (mode 1) derives a duration and an end point from a starting
 * velocity and clamps them to bounds. Callers poll computeScrollOffset on each frame and then read
 * getCurrY; it returns false once finished. Fling progress comes from the splinePositions table
 * built once in the static block. Plain scrolls use the given interpolator or, if it is null,
 * getSplinePosition. With flywheel on, a fling in the same direction as an unfinished one adds the
 * remaining velocity.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller supporting plain scrolls and flings with spline deceleration.
 */
public class FlingScroller {
    /**
     * ln 0.75 / ln 0.9 ≈ 2.7304, used as the exponent that links velocity to fling duration and
     * distance.
     */
    private static float decelerationRate = (float) (Math.log(0.75) / Math.log(0.9));
    private static float flingInflexion = 800;
    private static float splineP1 = 0.4F;
    private static float splineP2 = 1.0F - splineP1;

    private static final float[] splinePositions;

    private float deltaX, deltaY, velocity;
    private float durationReciprocal;
    private float flingFriction;
    private final float physicalCoeff;

    private boolean finished = true;
    private boolean flywheel;

    private Interpolator interpolator;

    private int currX, currY;
    private int duration;
    private int finalX, finalY;
    private int maxX, maxY, minX, minY;
    private int mode;
    private int startX, startY;
    private long startTime;

    private static float splineNormalize;
    private static float splineTimeScale;

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0F;
        // Friction is physicalCoeff × 386.0878 × the platform scroll friction. getCurrVelocity
        // uses it to reduce speed linearly over time.
        flingFriction = getFriction(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private float getFriction(float scrollFriction) {
        return physicalCoeff * (386.0878F) * scrollFriction;
    }

    static {
        // For each of 101 sample times t = i/100, bisects for the curve parameter x where
        // 3x(1-x)(P1(1-x) + P2·x) + x³ equals t within 1e-5, and stores the position 3x(1-x) + x³.
        // xMin carries over because t only grows, so each search starts at the previous root.
        splinePositions = new float[101];

        // Bisection for the spline parameter; the lower bound carries over between samples.
        float xMin = 0;
        float x = 0;
        float xMax = 1;
        int count = 0;
        while (count <= 100) {
            float t = count / 100F;
            xMax = 1;
            while (true) {
                x = xMin + (xMax - xMin) / 2.0F;
                float coef = 3F * x * (1F - x);
                float xCubed = x * x * x;
                float tx = coef * (splineP1 * (1.0F - x) + splineP2 * x) + xCubed;
                if (Math.abs(tx - t) >= 1e-05) {
                    if (tx > t)
                        xMax = x;
                    else
                        xMin = x;
                } else {
                    splinePositions[count] = xCubed + coef;
                    ++count;
                    break;
                }
            }
        }
        splinePositions[100] = 1.0F;
        splineTimeScale = 8.0F;
        splineNormalize = 1.0F;
        // splineNormalize is first set to 1 so this call returns the raw value at input 1. The
        // factor then makes getSplinePosition(1) return 1.
        splineNormalize = 1.0F / getSplinePosition(1.0F);
    }

    /**
     * Scales input by 8. Below 1 it returns s - (1 - e^-s), and from 1 up it returns 0.3679 +
     * 0.6321(1 - e^(1-s)); both parts give e^-1 at s = 1. Example: input 0.0625 gives s = 0.5 and
     * 0.5 - (1 - 0.6065) = 0.1065 before normalizing.
     */
    static float getSplinePosition(float input) {
        float scaled = input * splineTimeScale;
        float position;
        if (scaled < 1.0F) {
            position = (scaled - (1.0F - (float) Math.exp(-scaled)));
        } else {
            float rise = 1.0F - (float) Math.exp(1.0F - scaled);
            position = 0.36787945F + 0.63212055F * rise;
        }
        return position * splineNormalize;
    }

    public void startScroll(int startX, int startY, int deltaX, int deltaY, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = (startX + deltaX);
        finalY = (startY + deltaY);
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        // Lets each frame multiply rather than divide. With a duration of 0 this is infinite, but
        // computeScrollOffset then jumps straight to the end because timePassed < 0 fails.
        durationReciprocal = (1.0F / this.duration);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {

        // Projects the current speed onto the direction of the running fling and adds it only when
        // both axis signs match the new velocity.
        if (flywheel && !finished) {
            float oldVel = getCurrVelocity();

            float dx = finalX - this.startX;
            float dy = finalY - this.startY;
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        finished = false;
        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        this.velocity = velocity;
        // duration = 1000·exp(ln(0.4v/800)/(r-1)). Example: v = 4000 gives ln 2 / 1.7304 = 0.4006
        // and exp 0.4006 = 1.4927, so 1492 ms. v = 0 gives a duration of 0.
        duration = (int) (1000.0 * Math.exp(Math.log(splineP1 * velocity / flingInflexion) / (decelerationRate - 1.0)));

        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        float coeffX = 0;
        // The coefficients are the unit direction of the velocity. At zero velocity both are 1,
        // but the distance is 0, so the end equals the start.
        if (velocity != 0)
            coeffX = velocityX / velocity;
        if (velocity == 0)
            coeffX = 1.0F;

        float coeffY = 0;
        if (velocity != 0)
            coeffY = velocityY / velocity;
        if (velocity == 0)
            coeffY = 1.0F;
        // distance = 800·exp(r/(r-1)·ln(0.4v/800)), truncated. Example: v = 4000 gives 1.5779 ×
        // 0.6931 = 1.0937, exp = 2.985, so 2388 px along the direction before clamping.
        float totalDistance = (int) (flingInflexion
                * Math.exp(decelerationRate / (decelerationRate - 1.0) * Math.log(splineP1 * velocity / flingInflexion)));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        finalX = startX + Math.round(coeffX * totalDistance);
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(coeffY * totalDistance);
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns true on every call after a start, including the one that snaps to the end. It
     * returns false only once finished is already set.
     */
    public boolean computeScrollOffset() {
        float distanceCoef = 1.0F;
        if (this.finished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        if (timePassed < this.duration) {
            switch (this.mode) {
                case 0:
                    float progress = timePassed * this.durationReciprocal;
                    if (this.interpolator == null) {
                        distanceCoef = getSplinePosition(progress);
                    } else {
                        distanceCoef = this.interpolator.getInterpolation(progress);
                    }
                    currX = (startX + Math.round(deltaX * distanceCoef));
                    currY = (startY + Math.round(distanceCoef * deltaY));
                    break;
                case 1:
                    float t = (float) timePassed / duration;
                    // index = floor(100t), and the position is interpolated linearly between
                    // neighbouring samples. Example: t = 0.257 uses entries 25 and 26 at fraction
                    // 0.7.
                    int index = (int) (100.0f * t);

                    float t_inf = index / 100.0f;
                    float t_sup = (index + 1) / 100.0f;
                    float d_inf = splinePositions[index];
                    float d_sup = splinePositions[index + 1];
                    float flingDistanceCoef = d_inf + (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf);

                    currX = startX + Math.round((finalX - startX) * flingDistanceCoef);
                    currX = Math.min(currX, this.maxX);
                    currX = Math.max(currX, this.minX);

                    currY = startY + Math.round(flingDistanceCoef * (finalY - startY));
                    currY = Math.min(currY, this.maxY);
                    currY = Math.max(currY, this.minY);

                    // A fling can finish before its duration once both clamped coordinates reach
                    // their end.
                    if (currX == finalX && currY == finalY) {
                        this.finished = true;
                    }
                    break;
            }
        } else {
            // When time runs out, snaps to the final position and marks the scroll finished.
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        return true;
    }

    public float getCurrVelocity() {
        // Initial speed minus friction × elapsed ms / 2000, a straight-line decay that fling reads
        // for the flywheel boost.
        return velocity - flingFriction * getTimePassed() / 2000.0F;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public int getTimePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
