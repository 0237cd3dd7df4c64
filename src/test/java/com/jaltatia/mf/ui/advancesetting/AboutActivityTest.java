package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.fast.cloudrouter.R;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudPasswordActivityTest;
import com.jaltatia.mf.ui.entrysection.UserAgreementActivity;
import com.jaltatia.reactnative.componententry.MFRctFeedBackActivity;
import com.jaltatia.reactnative.componententry.MFRctSettingsActivityTest;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** About screen: agreements and the app update check; its push receiver. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void checkingWhenUpToDateSaysSoAndThePrivacyItemOpensThePolicy() {
        AboutActivity about = RouterSession.start(AboutActivity.class);
        about.findViewById(R.id.btn_check_for_new_version).performClick();
        RouterSession.idle();
        // The up-to-date result is shown as a toast, read back through its message view.
        assertEquals(about.getString(R.string.app_settings_last_version), RouterSession.toastText());

        about.findViewById(R.id.dtiv_cloud_app_settings_privacy_policy).performClick();
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra returns -1 when the extra is missing, so 1 proves the item set the agreement
        // type.
        assertEquals(1, next.getIntExtra("user_agreement_type", -1));
        WebView page = RouterSession.start(next).findViewById(R.id.wb_cloud_registration_protocol);
        assertNotNull(shadowOf(page).getLastLoadedUrl()); // no address stored yet: the page's own
    }

    @Test
    public void aNewerAppInTheCloudIsOfferedForUpdate() {
        // The property is process-wide, so it is set before the screen starts and cleared in
        // finally, letting later tests in the same run see no newer app. Its last comma-separated
        // field is the text the log view is expected to show.
        System.setProperty("standin.newestApp", "2,1.1,http://127.0.0.1/app-1.1.apk,Fixes.");
        try {
            AboutActivity about = RouterSession.start(AboutActivity.class);
            TextView check = about.findViewById(R.id.btn_check_for_new_version);
            assertTrue(check.isShown());
            check.performClick();
            RouterSession.idle();
            // The check button itself is relabelled, and the new version's log text is filled in
            // from the offer.
            assertEquals(about.getString(R.string.common_update_new_version), check.getText().toString());
            assertEquals("Fixes.", ((TextView) about.findViewById(R.id.tv_new_version_log)).getText().toString());
        } finally {
            System.clearProperty("standin.newestApp");
        }
    }

    /** In cloud mode the feedback row opens the feedback screen, which hands the page the replies to its
     *  cloud login and its feedback upload. */
    @Test
    public void feedbackRowOpensTheFeedbackScreenThatPassesTheUploadResultToThePage() throws Exception {
        // This sets up the cloud mode the feedback row needs in order to be shown, as the isShown
        // check confirms.
        RegisterOrResetCloudPasswordActivityTest.chooseTheRouterBoundTo("user@example.com", "secret123");
        View feedback = RouterSession.start(AboutActivity.class).findViewById(R.id.dtiv_cloud_app_settings_feedback);
        assertTrue(feedback.isShown());
        feedback.performClick();
        Intent next = RouterSession.nextStartedActivity();
        assertEquals(MFRctFeedBackActivity.class.getName(), next.getComponent().getClassName());
        RouterSession.start(next);

        List<Object[]> toJs = new ArrayList<>();
        // control hands back the page's control module with each event it sends to the page
        // recorded into toJs as name then body, the form the assertions below read.
        MFRctControlModule page = MFRctSettingsActivityTest.control(toJs);
        page.cloudLogin("user@example.com", "secret123", args -> { });
        // Idling between the calls lets the login reply arrive before the upload is asked for,
        // which fixes the order of the two recorded events.
        RouterSession.idle();
        page.cloudReqUploadFeedback("The Wi-Fi drops", "user@example.com");
        RouterSession.idle();
        assertEquals(List.of("CloudLoginEvent", "FeedbackUploadEvent"), toJs.stream().map(e -> e[0]).collect(Collectors.toList()));
        assertEquals(MFRctControlModule.sLoginReqId, ((ReadableMap) toJs.get(0)[1]).getInt("id"));
        assertEquals(MFRctControlModule.sFeedBackReqId, ((ReadableMap) toJs.get(1)[1]).getInt("id"));
        // param0 carries the upload's result code, 0 for this successful upload.
        assertEquals(0, ((ReadableMap) toJs.get(1)[1]).getInt("param0"));
    }

    /** A "newApp" push, broadcast in the app as the push services send it, marks the update item. */
    @Test
    public void aNewAppPushMarksTheUpdateItem() {
        AboutActivity about = RouterSession.start(AboutActivity.class);
        DoubleTextImageViewItem update = about.findViewById(R.id.dtiv_cloud_app_settings_update);
        assertNotEquals(View.VISIBLE, update.getRightTextView().getVisibility());

        AppPushMsgBroadcastEntity push = new AppPushMsgBroadcastEntity();
        push.msgType = "newApp";
        // The second argument is the receiver permission, the app's own push-message permission
        // string, so only receivers holding it get the broadcast; the entity travels in the
        // msg_service_extra extra.
        about.sendBroadcast(new Intent(BasePushService.msgBroadcastAction).putExtra("msg_service_extra", push),
                about.getString(R.string.recv_push_msg));
        // Under Robolectric the broadcast is delivered through the main looper, so nothing changes
        // until it is idled.
        RouterSession.idle();
        assertEquals(View.VISIBLE, update.getRightTextView().getVisibility());
        assertTrue(SharedPrefs.hasAppUpdate());
    }
}
