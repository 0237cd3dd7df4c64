/*
 * Lets the static DNS field be left blank.
 */
package com.jaltatia.mf.ui.validator;

public class OptionalStaticDnsValidator extends StaticDnsValidator {

    @Override
    public int getErrorResId(String text, boolean allowEmpty) {

        if (0 == text.length() || 0 == text.compareTo("0.0.0.0")) {
            return 0;
        }

        return super.getErrorResId(text, allowEmpty);
    }
}
