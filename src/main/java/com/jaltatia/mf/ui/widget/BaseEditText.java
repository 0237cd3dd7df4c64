/*
 * Shows an inline error for an EditText: an error icon in the right compound-drawable slot and a
 * popup bubble holding the message, placed next to that icon. setError, setErrorText and
 * setErrorMessage record the message in errorMsg and set hasError, and showErrorMessage then sizes
 * and shows the popup through showPopup. Focus changes, layout passes and text edits read the same
 * focused, hasError and errorMsg fields to hide the popup, restore the icon or show it again. The
 * focus and text callbacks run only once this view is registered as its own OnFocusChangeListener
 * and TextWatcher.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fast.cloudrouter.R;

public class BaseEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private boolean focused;
    private boolean hasError;
    private boolean alwaysShow = false;
    private String errorMsg;
    private String popupMsg;
    protected Context context;
    private int windowHeight;
    private InlineErrorPopup popup;

    private Drawable errorIcon;
    private Handler handler;

    public BaseEditText(Context context) {
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        hasError = false;
        // The handler is bound to the thread that builds the view, so showHintTask, posted from
        // the worker thread in onLayout, runs there.
        handler = new Handler();
    }

    private void measurePopup(PopupWindow popupWindow, CharSequence text, TextView popupView) {
        int hPadding = popupView.getPaddingLeft() + popupView.getPaddingRight();
        int vPadding = popupView.getPaddingTop() + popupView.getPaddingBottom();
        int width = getResources().getDimensionPixelSize(R.dimen.textview_error_popup_default_width);

        StaticLayout staticLayout = new StaticLayout(text, popupView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                true);
        float max = 0;
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            if (max < staticLayout.getLineWidth(i)) {
                max = staticLayout.getLineWidth(i);
            }
        }
        width = (int) Math.ceil(max) + hPadding + 5;
        int height = vPadding + staticLayout.getHeight();
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }

    /**
     * X offset for showAsDropDown: view width minus popup width, right padding and half the right
     * drawable's width, plus 16 dp (25 dp when the popup sits above the anchor). Example: width
     * 600, popup 300, padding 20, icon 40, density 2 gives 600 - 300 - 20 - 20 + 32 = 292.
     */
    private int getPopupX() {
        float density = getResources().getDisplayMetrics().density;
        Drawable[] drawables = getCompoundDrawables();
        int offset = 16;
        if (popup.isAboveAnchor())
            offset += 9;
        int i = getWidth() - popup.getWidth() - getPaddingRight() - (drawables[2] == null ? 0 : drawables[2].getIntrinsicWidth()) / 2
                + (int) (offset * density + 0.5F);
        return i;
    }

    /**
     * i is the top of the right drawable when centred in the content area, and j subtracts the
     * view height because showAsDropDown measures from the anchor's bottom. The popup's top
     * therefore lands 2 dp below the icon. Example: height 100, compound paddings 10 and 10, icon
     * 40, density 1 gives i = 10 + (90 - 10 - 40) / 2 = 30 and j = 30 + 40 - 100 + 2 = -28, which
     * puts the top at 72.
     */
    private int getPopupY() {
        int top = getCompoundPaddingTop();
        int bottom = getBottom() - getTop() - getCompoundPaddingBottom();
        Drawable[] drawables = getCompoundDrawables();
        int i = top + (bottom - top - (drawables[2] == null ? 0 : drawables[2].getIntrinsicHeight())) / 2;
        float density = getResources().getDisplayMetrics().density;
        int j = i + (drawables[2] == null ? 0 : drawables[2].getIntrinsicHeight()) - getHeight() + (int) (2.0F * density + 0.5F);
        return j;
    }

    /**
     * A non-null drawable goes straight into the right slot, but it is not kept in errorIcon.
     * setErrorText then records the message with whatever errorIcon already holds.
     */
    public BaseEditText setErrorMessage(CharSequence text, Drawable drawable) {
        String message = text == null ? null : text.toString();
        if (drawable != null) {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
        }
        return setErrorText(message);
    }

    /**
     * Loads the default icon once and gives it bounds shifted 2 px down, since
     * setCompoundDrawables draws a drawable only within the bounds it already has.
     */
    public BaseEditText setErrorText(String errorMessage) {
        if (errorIcon == null) {
            errorIcon = getResources().getDrawable(R.drawable.icon_edit_error);
            errorIcon.setBounds(0, 2, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight() + 2);
        }
        return setErrorMessage(errorMessage, errorIcon);
    }

    /**
     * A null message only clears hasError. A non-null message also stores the icon, which may be
     * null. Nothing is shown here, so callers chain showErrorMessage.
     */
    public BaseEditText setErrorMessage(String errorMessage, Drawable errorIcon) {
        this.errorMsg = errorMessage;
        if (errorMessage == null) {
            hasError = false;
        } else {
            this.errorIcon = errorIcon;
            hasError = true;
        }
        return this;
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * The popup is created once at 200×50 dp and is not focusable, so the field keeps input.
     * measurePopup must run before getPopupX, which reads the popup width. updateBackground
     * follows showAsDropDown because that call decides whether the popup sits above the anchor.
     */
    public void showPopup(CharSequence message) {
        if (popup == null) {
            TextView popupView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.textview_hint, null);
            float density = getResources().getDisplayMetrics().density;
            int width = (int) (200.0F * density + 0.5F);
            int height = (int) (50.0F * density + 0.5F);
            popup = new InlineErrorPopup(popupView, width, height);
            popup.setFocusable(false);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }
        TextView textView = (TextView) popup.getContentView();
        measurePopup(popup, message, textView);
        textView.setText(message);
        popup.showAsDropDown(this, getPopupX(), getPopupY());
        popup.updateBackground(popup.isAboveAnchor());
    }

    /**
     * Returns b unchanged so the call can sit inside a validation condition.
     */
    public boolean showErrorIf(boolean b) {
        if (b) {
            showErrorMessage();
        }
        return b;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The first edit while the popup is visible dismisses it, removes the icon only if the
        // right slot still holds errorIcon (an identity check), and clears hasError. If the popup
        // is not showing, the error state and errorMsg stay as they are.
        if (hasError) {
            if (popup == null || !popup.isShowing()) {
                return;
            }
            popup.dismiss();
            if (getCompoundDrawables()[2] == errorIcon)
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            hasError = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * A non-null message stores a null errorIcon, so a later loss of focus empties the right
     * compound slot.
     */
    public BaseEditText setErrorNoIcon(String error) {
        return setErrorMessage(error, null);
    }

    /**
     * Unlike dismissPopup, this also clears hasError, so focus and layout no longer bring the
     * popup back. errorMsg is kept.
     */
    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        hasError = false;
    }

    public void showErrorMessage() {
        if (errorMsg != null) {
            showPopup(errorMsg);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // While focused with a pending error, the popup is hidden (unless alwaysShow is set) and
        // shown again 300 ms later through showHintTask, so it is placed against the new layout.
        if (focused && hasError && errorMsg != null) {
            if (popup != null && popup.isShowing() && !alwaysShow) {
                popup.dismiss();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(showHintTask);
                }
            }).start();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    private Runnable showHintTask = new Runnable() {

        @Override
        public void run() {
            // Checks the conditions again because focus or the error may have changed during the
            // 300 ms wait.
            if (focused && hasError && errorMsg != null) {
                showPopup(errorMsg);
                invalidate();
            }
        }
    };

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPopupMsg() {
        return popupMsg;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus hides the popup and puts errorIcon in the right slot, so the error stays
        // visible. Gaining focus shows the popup only when the view's top y in the window is below
        // windowHeight minus the view height.
        this.focused = hasFocus;
        if (!hasFocus) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if (hasError) {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], errorIcon, getCompoundDrawables()[3]);
            }
        }
        if (hasFocus && hasError && errorMsg != null) {
            int[] location = new int[] { 0, 0 };
            this.getLocationInWindow(location);
            if (location[1] < windowHeight - this.getHeight()) {
                showPopup(errorMsg);
            }
        }
    }

    /**
     * Read only in onLayout: when true, a visible popup is not dismissed before the delayed
     * re-show.
     */
    public void setAlwayShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    @Override
    public void setError(CharSequence error) {
        // Replaces the framework error display with this popup. A null error clears hasError and
        // errorMsg, so showErrorMessage shows nothing.
        String message = error == null ? null : error.toString();
        setErrorText(message).showErrorMessage();
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        String message = error == null ? null : error.toString();
        // The icon is stored as errorIcon but goes into the right slot only when focus is lost.
        setErrorMessage(message, icon).showErrorMessage();
    }

    public void setErrorWithoudIcon(CharSequence error) {
        String message = error == null ? null : error.toString();
        setErrorNoIcon(message).showErrorMessage();
    }
}
