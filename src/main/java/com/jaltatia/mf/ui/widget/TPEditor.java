package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.validator.DhcpServerIpChecker;
import com.jaltatia.mf.ui.validator.ResourceErrorValidator;
import com.jaltatia.mf.ui.validator.TextValidator;
import com.jaltatia.mf.util.CommonUtils;

/**
 * Settings field checked by one of the ui.validator rules. isValid stores the rule's error text
 * (shown later by showErrorIf or checkError); the message of a TextValidator falls back to the
 * resource given with it.
 */
public class TPEditor extends ClearEditText {

    /**
     * isValid tries textValidator, then resourceValidator, then ipChecker, and uses only the first
     * that is set. The setters never clear the others.
     */
    private TextValidator textValidator;
    private int errorResId;
    private ResourceErrorValidator resourceValidator;
    private DhcpServerIpChecker ipChecker;
    private String ipSection;
    private boolean allowEmpty;

    public TPEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * errorResId is the fallback message, used when the validator gives none or the text is empty.
     */
    public void setValidator(int errorResId, boolean allowEmpty, TextValidator validator) {
        this.errorResId = errorResId;
        this.allowEmpty = allowEmpty;
        this.textValidator = validator;
    }

    public void setValidator(boolean allowEmpty, ResourceErrorValidator validator) {
        this.allowEmpty = allowEmpty;
        this.resourceValidator = validator;
    }

    /**
     * Checks the text as a DHCP pool address of the given section ("pool_start" or "pool_end");
     * poolStart tells the two fields apart for the caller.
     */
    public void setIpRangeChecker(boolean poolStart, boolean allowEmpty, DhcpServerIpChecker checker, String section) {
        this.allowEmpty = allowEmpty;
        this.ipChecker = checker;
        this.ipSection = section;
    }

    /**
     * Runs the rule on the current text and keeps its message as the error to show, or clears the
     * error when the text passes.
     */
    public boolean isValid(boolean allowEmpty) {
        String text = getText().toString();
        String error = null;
        if (textValidator != null) {
            if (!textValidator.isValid(text, allowEmpty)) {
                // Empty text that fails always gets the fallback. For example, "" with allowEmpty
                // false shows errorResId's string.
                error = text.length() == 0 ? null : textValidator.getErrorMessage(text);
                if (CommonUtils.isNullOrBlank(error)) {
                    error = getResources().getString(errorResId);
                }
            }
        } else if (resourceValidator != null) {
            int resId = resourceValidator.getErrorResId(text, allowEmpty);
            // A resource id of 0 means the text passes.
            error = resId == 0 ? null : getResources().getString(resId);
        } else if (ipChecker != null) {
            int resId = ipErrorResId(ipChecker.checkDhcpAddress(text, allowEmpty, ipSection), text);
            error = resId == 0 ? null : getResources().getString(resId);
        }
        setErrorText(error);
        return error == null;
    }

    /**
     * Codes: 0 passes; 1 is invalid, or empty when the text is ""; 2, 3 and 4 map to their own
     * strings; any other code shows edit_error_unknow.
     */
    private static int ipErrorResId(int code, String text) {
        switch (code) {
            case 0:
                return 0;
            case 1:
                return text.length() == 0 ? R.string.edit_error_field_must_not_be_empty_ip : R.string.edit_error_ip_not_valid;
            case 2:
                return R.string.edit_error_ip_net_error;
            case 3:
                return R.string.edit_error_ip_addr_D;
            case 4:
                return R.string.edit_error_ip_addr_E;
            default:
                return R.string.edit_error_unknow;
        }
    }

    /**
     * Checks with the allowEmpty given to the validator. The error is shown only when show is
     * true (callers pass false while one is already up). Returns true when the text fails.
     */
    public boolean checkError(boolean show) {
        boolean error = !isValid(allowEmpty);
        if (show) {
            showErrorIf(error);
        }
        return error;
    }

    /**
     * Read-only fields keep their text and look but take no focus or input.
     */
    public void setReadOnly(boolean readOnly) {
        // Only focus changes, so the view still draws as enabled.
        setFocusable(!readOnly);
        setFocusableInTouchMode(!readOnly);
    }
}
