package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;

/**
 * Edit text with a clear button on the right while it has focus and text. Errors go to the
 * TextView given by setErrorMsgView (with a red underline on the field), or to the popup of
 * BaseEditText when there is none. Screens listen through setTextChanger and setFocusChanger,
 * because the field listens to its own text and focus.
 */
public class ClearEditText extends BaseEditText {

    private Drawable clearIcon;
    private TextView errorMsgTv;
    private boolean errorShown;
    private TextChangeListener textChanger;
    private FocusChangeListener focusChanger;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws nothing without bounds, unlike the WithIntrinsicBounds
        // variant.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The field's own watcher (error popup) runs before the screen's listener.
        addTextChangedListener(this);
        // The icon is updated after each edit, before the screen's afterTextChanged runs.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChanger != null) {
                    textChanger.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChanger != null) {
                    textChanger.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (textChanger != null) {
                    textChanger.afterTextChanged(s);
                }
            }
        });
        // The field is its own focus listener. A screen calling setOnFocusChangeListener would
        // replace it and lose the icon handling, so screens use setFocusChanger.
        setOnFocusChangeListener(this);
    }

    /**
     * The clear icon takes the right-hand slot only while the field is focused, editable and not
     * empty; otherwise the slot is emptied unless it holds the error icon.
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // A field that is not focusable, and so read only, never shows the icon even when it has
        // text.
        boolean show = hasFocus() && isFocusable() && length() > 0;
        // Example: with the error icon in slot 2 and no text the slot is left alone; with the
        // clear icon there it is emptied.
        if (show || drawables[2] == clearIcon) {
            setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the clear icon empties the field instead of moving the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearIcon
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            // setText fires the watchers, so the icon hides and the screen hears the change.
            setText("");
            // Consumed, so the base class does not handle this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The icon follows the new focus before the base class and the screen's listener run.
        updateClearIcon();
        super.onFocusChange(view, hasFocus);
        if (focusChanger != null) {
            focusChanger.onFocusChange(view, hasFocus);
        }
    }

    public void setTextChanger(TextChangeListener textChanger) {
        this.textChanger = textChanger;
    }

    public void setFocusChanger(FocusChangeListener focusChanger) {
        this.focusChanger = focusChanger;
    }

    public void setErrorMsgView(TextView errorMsgTv) {
        this.errorMsgTv = errorMsgTv;
    }

    public TextView getmErrorMsgTv() {
        return errorMsgTv;
    }

    public boolean isErrorShown() {
        return errorShown;
    }

    /**
     * Shows the message (null hides it) and turns the underline red while it is shown.
     */
    public void setExtraErrorMsg(String msg) {
        setExtraErrorMsgWithoutLine(msg);
        setErrorMode(msg != null);
    }

    /**
     * Shows the message (null hides it) without touching the underline. Without an error view
     * the message goes to the popup.
     */
    public void setExtraErrorMsgWithoutLine(String msg) {
        // errorShown follows the message in popup mode too.
        errorShown = msg != null;
        if (errorMsgTv == null) {
            // setError(null) clears the popup.
            setError(msg);
            return;
        }
        errorMsgTv.setText(msg);
        // GONE rather than INVISIBLE, so the layout closes the gap while no error is shown.
        errorMsgTv.setVisibility(errorShown ? VISIBLE : GONE);
    }

    public void setErrorMode(boolean error) {
        setBackgroundResource(error ? R.drawable.edit_text_underline_red_layer_list
                : R.drawable.common_edit_text_background);
    }

    /**
     * kind 0 is an MTU (4 digits), 1 a host name, 4 a Wi-Fi key. Set it after the initial text,
     * because the filter also cuts text set later.
     */
    public void setMaxInputLength(int kind) {
        // Example: kind 0 gives 4, kind 4 gives 64, and every other kind, 1 included, gives 63.
        int max = kind == 0 ? 4 : kind == 4 ? 64 : 63;
        // Replaces every filter set before, an XML maxLength included.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
    }

    /**
     * No long-press selection and no copy/paste menu, as for password fields.
     */
    public void disableLongClickSelection() {
        // Without long clicks, no selection can start from a long press.
        setLongClickable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false keeps the selection menu from starting, so nothing can be copied
                // or pasted.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    public interface TextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public interface FocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
