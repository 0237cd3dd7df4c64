/*
 * Covers TPEditor's validation. A validator set on the field decides whether its text is valid.
 * The error text comes from the validator, or from a resource id passed with it when the
 * validator's own message is empty. Errors appear either in a popup by the field or in a TextView
 * the screen supplies. attachedEditor() puts the field in a laid-out activity so that a popup can
 * be shown against it.
 */
package com.jaltatia.mf.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.validator.StaticIpValidator;
import com.jaltatia.mf.ui.validator.TextValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TPEditorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TPEditor attachedEditor() {
        TPEditor editor = new TPEditor(activity, null);
        activity.setContentView(editor);
        // Idling runs attach and layout before any popup is anchored to the field.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void rejectsWhatItsValidatorRejectsAndShowsTheErrorText() {
        TPEditor editor = attachedEditor();
        editor.setValidator(false, new StaticIpValidator());
        // The first octet, 300, is above 255, so the address is invalid.
        editor.setText("300.1.1.1");

        // Returns true when the text has an error; with true as its argument the check also puts
        // up the popup examined below.
        assertTrue(editor.checkError(true));
        // Robolectric records the latest PopupWindow on the application's shadow. Its content view
        // is a TextView holding the message.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.edit_error_ip_not_valid),
                ((TextView) popup.getContentView()).getText().toString());
    }

    @Test
    public void ruleWithoutOwnMessageUsesTheGivenOneAndPassingTextClearsIt() {
        TPEditor editor = attachedEditor();
        // The resource id comes first and serves as the fallback. This validator's getErrorMessage
        // returns "", so the editor's message becomes the resource text.
        editor.setValidator(R.string.edit_error_mtu_not_valid, false, new TextValidator() {
            @Override
            public boolean isValid(String text, boolean allowEmpty) {
                // Digits only: "15x0" fails and "1500" passes.
                return text.matches("\\d+");
            }

            @Override
            public String getErrorMessage(String text) {
                return "";
            }
        });
        editor.setText("15x0");
        assertFalse(editor.isValid(false));
        assertEquals(activity.getString(R.string.edit_error_mtu_not_valid), editor.getErrorMsg());

        editor.setText("1500");
        assertTrue(editor.isValid(false));
        // A passing check resets the message to null, not to "".
        assertNull(editor.getErrorMsg());
    }

    @Test
    public void errorGoesToTheScreensErrorViewAndIsClearedWithNull() {
        // attachedEditor() is not used here because the error view must share the layout with the
        // field, so both go into one LinearLayout.
        LinearLayout layout = new LinearLayout(activity);
        TPEditor editor = new TPEditor(activity, null);
        TextView errorView = new TextView(activity);
        layout.addView(editor);
        layout.addView(errorView);
        activity.setContentView(layout);
        // Once this view is set, errors are written into it instead of a popup.
        editor.setErrorMsgView(errorView);

        editor.setExtraErrorMsg("bad");
        assertTrue(editor.isErrorShown());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("bad", errorView.getText().toString());

        // null clears the error, and the view is hidden with GONE rather than INVISIBLE.
        editor.setExtraErrorMsg(null);
        assertFalse(editor.isErrorShown());
        assertEquals(View.GONE, errorView.getVisibility());
    }
}
