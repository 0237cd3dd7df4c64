/*
 * Walks a loading view and an error-with-retry view through the states a screen switches between.
 * Both start hidden. startLoading shows the loading view with text from a string resource, and
 * stopLoading hides it again. The error view shows and hides with a message set beforehand, and
 * every call takes the activity as an argument.
 */
package com.jaltatia.mf.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void screenSwitchesBetweenLoadingAndTryAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null attributes, as when the view is built in code rather than inflated from XML.
        LoadingView loading = new LoadingView(activity, null);
        ErrorTryAgain error = new ErrorTryAgain(activity, null);
        assertFalse(loading.isLoading());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // The resource id is turned into text and placed in tv_loading_view, as the check below
        // reads it.
        loading.startLoading(activity, R.string.router_reboot_doing);
        assertTrue(loading.isLoading());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(activity.getString(R.string.router_reboot_doing),
                ((TextView) loading.findViewById(R.id.tv_loading_view)).getText().toString());

        loading.stopLoading(activity);
        // The message is set before show(), and it is the text the error view displays once shown.
        error.setErrorMessage(activity, "timeout");
        error.show(activity);
        assertFalse(loading.isLoading());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("timeout", ((TextView) error.findViewById(R.id.tv_error_try_again)).getText().toString());

        error.hide(activity);
        assertEquals(View.GONE, error.getVisibility());
    }
}
