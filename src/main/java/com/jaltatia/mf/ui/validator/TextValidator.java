package com.jaltatia.mf.ui.validator;

/**
 * Boolean validity check paired with a text error message.
 */
public interface TextValidator {

    boolean isValid(String text, boolean allowEmpty);

    String getErrorMessage(String text);
}
