/*
 * Draws a piece of text as a Drawable, styled from the theme's textAppearance. The constructor
 * reads size, typeface, style and color from that appearance and puts them into one TextPaint.
 * Each setter that changes how the text measures calls updateLayout, which rebuilds a StaticLayout
 * sized to the text and stores that size in bounds. draw then paints the layout at the drawable's
 * bounds, or paints the text along textPath when a path is set. The color follows the drawable
 * state through the ColorStateList in textColors.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LeaseTimeUnitHint extends Drawable {

    /**
     * Order matters: the constructor's switch reads attributes by their index in this array, with
     * 0 for size, 1 for typeface, 2 for style and 3 for color.
     */
    private static final int[] TEXT_VIEW_ATTRS = new int[] { android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor };
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[] { android.R.attr.textAppearance };

    private Resources resources;
    private TextPaint paint;
    /**
     * Written both by updateLayout, with the text size, and by onBoundsChange, with the size the
     * host sets; getIntrinsicWidth and getIntrinsicHeight report whichever was written last.
     */
    private Rect bounds;
    private CharSequence text = "";
    private android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_NORMAL;
    private Path textPath;
    private ColorStateList textColors;
    /**
     * Built by updateLayout; it is null while textPath is set.
     */
    private StaticLayout layout;

    public LeaseTimeUnitHint(Context context) {
        resources = context.getResources();
        bounds = new Rect();

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        final TypedArray typedTextViewArr = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // A value of -1 marks a theme without a textAppearance; the array is recycled at once
        // because only the id is needed.
        int appearanceResId = typedTextViewArr.getResourceId(0, -1);
        typedTextViewArr.recycle();

        TypedArray appearance = null;
        if (appearanceResId != -1) {
            appearance = context.obtainStyledAttributes(appearanceResId, TEXT_VIEW_ATTRS);
        }

        // Defaults used when the appearance is missing or lacks an attribute: 15 pixels, no
        // typeface and no style. The color falls back to black below.
        int textSize = 15;
        int typeface = -1;
        int textStyle = -1;
        ColorStateList textColors = null;

        if (appearance != null) {
            // getIndexCount and getIndex cover only the attributes the style actually sets, so the
            // defaults above stay in place for the rest.
            for (int i = 0; i < appearance.getIndexCount(); i++) {
                int attr = appearance.getIndex(i);
                switch (attr) {
                    case 0:
                        textSize = appearance.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        typeface = appearance.getInt(attr, typeface);
                        break;
                    case 2:
                        textStyle = appearance.getInt(attr, textStyle);
                        break;
                    case 3:
                        textColors = appearance.getColorStateList(attr);
                        break;
                    default:
                        break;
                }
            }
            appearance.recycle();
        }

        if (textColors == null)
            textColors = ColorStateList.valueOf(Color.BLACK);

        setTextColor(textColors);
        setTextSize(textSize);

        Typeface font = null;
        // Values follow the android:typeface enum: 1 sans, 2 serif, 3 monospace. Any other value
        // leaves font null, so setTextStyle uses the default family.
        switch (typeface) {
            case 1:
                font = Typeface.SANS_SERIF;
                break;
            case 2:
                font = Typeface.SERIF;
                break;
            case 3:
                font = Typeface.MONOSPACE;
                break;
            default:
                font = null;
                break;
        }

        setTextStyle(font, textStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();

        // save and restoreToCount keep the translation from carrying over into whatever the canvas
        // draws next.
        int saveCount = canvas.save();
        // The layout draws from its own origin, so the canvas is shifted to the drawable's
        // top-left corner first.
        canvas.translate(b.left, b.top);

        if (textPath == null)
            layout.draw(canvas);
        else
            canvas.drawTextOnPath(text.toString(), textPath, 0, 0, paint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicHeight() {
        // Returning -1 tells the framework the drawable has no intrinsic size, which holds while
        // bounds is empty, for example while a path is set.
        if (bounds.isEmpty())
            return -1;
        else
            return bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        if (bounds.isEmpty())
            return -1;
        else
            return bounds.right - bounds.left;
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha();
    }

    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true only when the paint color actually changed, which tells the framework
        // whether the look changed.
        return updateColorForState(state);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha)
            paint.setAlpha(alpha);
        return;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf)
            paint.setColorFilter(cf);
    }

    private void updateLayout() {
        if (textPath != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            // Rounding up keeps the text inside the layout width. For example, a measured 42.3 px
            // gives 43, while truncating to 42 could wrap the last glyph.
            double d = Math.ceil(Layout.getDesiredWidth(text, paint));
            int width = (int) d;

            // A spacing multiplier of 1 and extra spacing of 0 keep the font's own line height;
            // bounds then takes the layout's size, anchored at the origin.
            layout = new StaticLayout(text, paint, width, alignment, 1, 0, false);
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }

        invalidateSelf();
    }

    private void setTextSize(float textSize) {
        // Skips the rebuild when the size is unchanged.
        if (textSize != paint.getTextSize()) {
            paint.setTextSize(textSize);
            updateLayout();
        }
    }

    private boolean updateColorForState(int[] state) {
        int color = textColors.getColorForState(state, -1);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        }
        return false;
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList colors) {
        textColors = colors;
        // Applies the color for the drawable's current state right away, so a new list takes
        // effect without waiting for a state change.
        updateColorForState(getState());
    }

    public void setTypeface(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateLayout();
        }
    }

    public void setTextStyle(Typeface font, int style) {
        // Style bits follow Typeface: 1 is bold and 2 is italic.
        if (style > 0) {
            if (font == null) {
                font = Typeface.defaultFromStyle(style);
            } else {
                font = Typeface.create(font, style);
            }

            setTypeface(font);
            int typefaceStyle = font != null ? font.getStyle() : 0;
            // Bits the chosen font cannot provide are faked. For example, style 3 with a font
            // whose style is 1 gives need 2, so only a -0.25 skew is added and the bold comes from
            // the font.
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & 1) != 0);
            paint.setTextSkewX((need & 2) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(font);
        }

    }

    public void setText(CharSequence text) {
        // Null becomes empty text, so measuring in updateLayout never receives null.
        if (text == null)
            text = "";
        this.text = text;
        updateLayout();
    }

}
