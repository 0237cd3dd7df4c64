package com.jaltatia.reactnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.reactnative.componententry.MFRctSettingsActivity;
import com.jaltatia.reactnative.rctmodule.MFRctAppUtilModule;
import com.jaltatia.reactnative.rctmodule.MFRctTipModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * How the native modules run here. The JS pages are not part of this project and React Native's
 * JS engine cannot run on this machine, so this does the JS host's part: it opens a React screen
 * (its root view stays empty without the JS bundle), builds the app's package's modules on a
 * ReactApplicationContext resumed with that screen, and calls their @ReactMethods as the
 * settings page would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesExample {

    @Test
    public void settingsPageCallsItsModules() {
        // setup runs the screen through onResume; its root view stays empty because no JS bundle
        // loads.
        MFRctSettingsActivity screen = Robolectric.buildActivity(MFRctSettingsActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(screen.getApplication());
        // Makes the screen the context's current activity, which performSegue starts the next
        // screen from.
        reactContext.onHostResume(screen);
        Map<String, NativeModule> modules = new HashMap<>();
        // Modules are keyed by getName, the name the JS page calls them by.
        for (NativeModule module : new MFRctPackage().createNativeModules(reactContext)) {
            modules.put(module.getName(), module);
        }

        // the page's "About" row: MFAndroidAppUtil.performSegue("showAbout")
        ((MFRctAppUtilModule) modules.get("MFAndroidAppUtil")).performSegue("showAbout");
        assertEquals(AboutActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // MFAndroidTip.show(message, MFAndroidTip.SHORT)
        ((MFRctTipModule) modules.get("MFAndroidTip")).show("Saved", Toast.LENGTH_SHORT);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
