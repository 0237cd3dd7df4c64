/*
 * Drives LocalDeviceActivity as if the init screen had opened it, with isFromInit set, and checks
 * which entry dialog comes up first and where its buttons and links lead. Each test sets any
 * SharedPrefs values before calling startFromInit, reads the newest dialog through dialog(), acts
 * on it, and then asks RouterSession for the activity the app tried to start next.
 */
package com.jaltatia.mf.ui.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The device list's entry dialogs: privacy consent, the agreement pages, the new-version prompt. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceEntryTest {

    /**
     * Sets isFromInit to true, the start on which every test here expects an entry dialog, and
     * returns the started activity.
     */
    private static LocalDeviceActivity startFromInit() {
        return RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), LocalDeviceActivity.class)
                .putExtra("isFromInit", true));
    }

    /**
     * Returns the dialog Robolectric recorded last. The cast fails if the newest dialog is not a
     * ConfirmDialog.
     */
    private static ConfirmDialog dialog() {
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusingThePrivacyTermsTwiceClosesTheApp() {
        startFromInit();
        ConfirmDialog first = dialog();
        first.getLeftButton().performClick();
        ConfirmDialog second = dialog();
        // The first refusal must open a second dialog, a new instance, rather than leave the app
        // at once.
        assertNotSame(first, second);
        second.getLeftButton().performClick();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("extra_login_type", 0));
        // After both refusals the user-protocol consent stays unset.
        assertEquals(false, SharedPrefs.hasAgreedUserProtocol());
    }

    @Test
    public void privacyPolicyLinkOpensThePolicyPage() {
        SharedPrefs.setGlobalAgreePrivacyPolicyUrl("http://127.0.0.1/privacy.html");
        startFromInit();
        Spanned text = (Spanned) ((TextView) dialog().findViewById(R.id.tv_dialog_warning_content)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The test takes the second clickable span in the warning text as the privacy policy link
        // and clicks it with the text view that holds it.
        links[1].onClick(dialog().findViewById(R.id.tv_dialog_warning_content));

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        UserAgreementActivity page = RouterSession.start(next);
        WebView web = page.findViewById(R.id.wb_cloud_registration_protocol);
        // The WebView of the agreement page must have loaded the URL that was stored in
        // SharedPrefs before the screen started.
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newerAppVersionOffersTheUpdateBeforeDiscovery() {
        SharedPrefs.setGlobalHasAgreeUserProtocol(true);
        // Consent is already given and the stored version code is one above the installed one, for
        // example 11 against an installed 10, so the first dialog is the update offer.
        SharedPrefs.setAppVersionCode(AppUtil.getVersionCode(RuntimeEnvironment.getApplication()) + 1);
        startFromInit();
        // Accepting the offer with the right button leads to AboutActivity.
        dialog().getRightButton().performClick();

        Intent next = RouterSession.nextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }
}
