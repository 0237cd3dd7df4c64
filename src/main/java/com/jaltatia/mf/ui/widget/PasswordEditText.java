/*
 * Builds a vertical password input from up to three inflated parts: an optional header label, a
 * clearable edit field and a strength line, all configured from XML attributes. Most public
 * methods forward to the inner ClearEditText, which owns the text, the input filters and the error
 * message view. The strength line and the field's error message are shown alternately:
 * setPasswordStrength hides the error and shows the strength, and setExtraErrorMsg does the
 * reverse. The header follows focus only if the caller attaches the listener returned by
 * getFocusChangeListener.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.CommonUtils;

public class PasswordEditText extends LinearLayout {

    /**
     * Read from attribute index 0. A null or blank value means no header is inflated, and
     * headerText then stays null.
     */
    private String headerLabel;

    private ClearEditText passwordEdit;

    private TextView headerText;

    private TextView strengthText;

    public PasswordEditText(Context context) {
        super(context);
        initLayout(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }

    /**
     * Inflates the children in a fixed order (header, edit field, strength text), so they stack
     * from top to bottom. Each findViewById runs after its own inflate, because the id exists only
     * once that layout is attached.
     */
    private void initLayout(Context context, AttributeSet attrs) {
        Log.v(PasswordEditText.class.getName(), "initLayout");
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String hint = null;
        Integer inputType = -1;
        boolean isForWifiSetting = false;
        // Attributes are read by index (0 header label, 1 input type, 2 hint, 3 Wi-Fi layout
        // flag), so the order of R.styleable.ClearEdittextWithHeader must stay in step.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ClearEdittextWithHeader);
        if (typedArray != null) {
            hint = typedArray.getString(2);
            inputType = typedArray.getInt(1, 0);
            isForWifiSetting = typedArray.getBoolean(3, false);
            headerLabel = typedArray.getString(0);
            typedArray.recycle();
        }

        if (!CommonUtils.isNullOrBlank(headerLabel)) {
            inflater.inflate(R.layout.widget_textview_header, this);
            headerText = (TextView) findViewById(R.id.tv_textview_header);
            headerText.setText(headerLabel);
        }

        // The Wi-Fi flag only chooses between two edit layouts. Both must hold a ClearEditText
        // with id password_widget_edittext, or the cast and every later forwarded call fail.
        inflater.inflate(
                isForWifiSetting ? R.layout.widget_wireless_password_edit
                        : R.layout.widget_password_edit, this);
        passwordEdit = (ClearEditText) findViewById(R.id.password_widget_edittext);
        // A hint from the attributes replaces the hint the inflated layout sets. Without the
        // attribute, the layout's own hint stays.
        if (hint != null) {
            passwordEdit.setHint(hint);
            Log.v(PasswordEditText.class.getName(), "initLayout hint " + hint);
        }

        inflater.inflate(R.layout.widget_password_strength, this);
        strengthText = (TextView) findViewById(R.id.password_widget_strength);
    }

    public void disableTextActions() {
        passwordEdit.disableLongClickSelection();
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        passwordEdit.addTextChangedListener(textWatcher);
    }

    public void setErrorView(TextView errorView) {
        passwordEdit.setErrorMsgView(errorView);
    }

    /**
     * Validity is just the inverse of the inner field's error-shown flag. No check of the text is
     * made here.
     */
    public boolean isValid() {
        return !passwordEdit.isErrorShown();
    }

    public EditText getEditText() {
        return passwordEdit;
    }

    /**
     * Each call makes a new listener. It enables the header while the field is focused and
     * disables it otherwise, and does nothing when no header was inflated.
     */
    public OnFocusChangeListener getFocusChangeListener() {
        return new OnFocusChangeListener() {

            public void onFocusChange(View view, boolean isFocus) {
                setHeader(isFocus);
            }
        };
    }

    public Editable getText() {
        return passwordEdit.getText();
    }

    public ClearEditText getmPasswordEdit() {
        return passwordEdit;
    }

    public void setEditable(boolean isEditable) {
        if (!isEditable) {
            // Keep the existing text for any edit, which rejects all input
            passwordEdit.setFilters(new InputFilter[] { new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    return dest.subSequence(dstart, dend);
                }
            } });
        } else {
            // An empty array removes every input filter on the field, not only the blocking one.
            // Any other filter set earlier is dropped too.
            passwordEdit.setFilters(new InputFilter[] {});
        }
    }

    /**
     * Makes the error view visible and hides the strength text, so the two never show together.
     * The inner field sets the message itself.
     */
    public void setExtraErrorMsg(String str) {
        passwordEdit.getmErrorMsgTv().setVisibility(VISIBLE);
        strengthText.setVisibility(GONE);
        passwordEdit.setExtraErrorMsg(str);
    }


    public void setHeader(boolean isFocus) {
        if (headerText != null) {
            headerText.setEnabled(isFocus);
        }
    }

    public void setPasswordHint(String hit){
        if(hit != null){
            passwordEdit.setHint(hit);
        }
    }

    /**
     * Levels 1, 2 and 3 pick the weak, middle and strong text. Any other level still shows the
     * view and resets its colour, but keeps the previous text.
     */
    public void setPasswordStrength(int level) {
        if (passwordEdit.getmErrorMsgTv() != null) {
            passwordEdit.getmErrorMsgTv().setVisibility(GONE);
        }
        strengthText.setVisibility(VISIBLE);
        if (level == 1) {
            strengthText.setText(R.string.password_err_weak);
        }
        if (level == 2) {
            strengthText.setText(R.string.password_err_middle);
        }
        if (level == 3) {
            strengthText.setText(R.string.password_err_strong);
        }
        strengthText.setTextColor(getResources().getColor(R.color.common_textview_enable_normal));
    }

    public void setText(String text) {
        passwordEdit.setText(text);
    }

    /**
     * Empties the field and hides its error.
     */
    public void reset() {
        // The strength text's visibility is left unchanged.
        passwordEdit.setText("");
        passwordEdit.setExtraErrorMsg(null);
    }


}
