/*
 * Returns a string resource id for the error, or 0 when the text is valid.
 */
package com.jaltatia.mf.ui.validator;

public interface ResourceErrorValidator {

    int getErrorResId(String text, boolean allowEmpty);
}
