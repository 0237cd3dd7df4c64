/*
 * Builds the terminal tab through the full activity lifecycle and checks that its terminal list
 * view exists, then tears it down in lifecycle order.
 */
package com.jaltatia.mf.ui.devicemanage;

import static org.junit.Assert.assertNotNull;

import com.fast.cloudrouter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouterNormalTerminalActivityTest {

    @Test
    public void terminalsTabShowsTheTerminalList() {
        ActivityController<RouterNormalTerminalActivity> tab = Robolectric.buildActivity(RouterNormalTerminalActivity.class).setup();
        assertNotNull(tab.get().findViewById(R.id.normal_terminal_listvu));
        // pausing the fragment stops its polling timer
        tab.pause().stop().destroy();
    }
}
