/*
 * Makes a run of text clickable: a tap opens UserAgreementActivity for the stored agreement type,
 * and the run is drawn in the main_color color without an underline.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.entrysection.UserAgreementActivity;

/**
 * Span instance for marking user agreement text.
 */
public class AgreementSpan extends ClickableSpan {
    Context context;
    /**
     * Passed unchanged to UserAgreementActivity.start on each click and not read anywhere else in
     * the span.
     */
    int agreementType;

    public AgreementSpan(Context context, int legalAgreementType) {
        this.context = context;
        this.agreementType = legalAgreementType;
    }

    @Override
    public void onClick(View view) {
        UserAgreementActivity.start(context, agreementType);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // ContextCompat.getColor resolves the color against the stored context each time the span
        // is drawn.
        ds.setColor(ContextCompat.getColor(context, R.color.main_color));
        ds.setUnderlineText(false);
    }
}
