/*
 * Checks the events that the settings screen and MFRctControlModule send to JavaScript. A
 * proxy-backed ReactApplicationContext records every JavaScript-module call in a list, and
 * control() builds that module for each test before the screen starts.
 */
package com.jaltatia.reactnative.componententry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudPasswordActivityTest;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Native-to-JS events; the JavaScript side records what it is sent. */
@RunWith(RobolectricTestRunner.class)
public class MFRctSettingsActivityTest {

    /** The events JavaScript receives: {name, data}. */
    private final List<Object[]> toJs = new ArrayList<>();

    /** The JavaScript side, as MFRctControlModule keeps it once React builds the module; it adds what it is sent to toJs. */
    public static MFRctControlModule control(List<Object[]> toJs) {
        Application app = RuntimeEnvironment.getApplication();
        return new MFRctControlModule(new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // Each call's full argument array is stored, so an emitted event appears in toJs
                // as {name, data}.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> toJs.add(args)));
            }
        });
    }

    @Test
    public void theSettingsPageIsToldToReloadOnEveryResume() {
        control(toJs);
        Robolectric.buildActivity(MFRctSettingsActivity.class).setup().pause().resume();
        // setup() ends in a resume and resume() adds another, so exactly two UpdateConfigEvent
        // entries carrying 0 are expected; other events are filtered out.
        assertEquals(2, toJs.stream().filter(e -> "UpdateConfigEvent".equals(e[0]) && Integer.valueOf(0).equals(e[1])).count());
    }

    @Test
    public void theFeedbackResultReachesJsAsAnEvent() throws Exception {
        RegisterOrResetCloudPasswordActivityTest.chooseTheRouterBoundTo("user@example.com", "secret123");
        MFRctControlModule controlModule = control(toJs);
        Robolectric.buildActivity(MFRctSettingsActivity.class).setup();
        // Drops what the screen sent while starting, so index 0 below is the feedback event.
        toJs.clear();
        controlModule.cloudReqUploadFeedback("The Wi-Fi drops", "user@example.com");
        // toJs is read only after RouterSession.idle(), so the feedback result is expected then
        // rather than during the call.
        RouterSession.idle();

        assertEquals("FeedbackUploadEvent", toJs.get(0)[0]);
        ReadableMap event = (ReadableMap) toJs.get(0)[1];
        // The id ties the event to the request number the module keeps in sFeedBackReqId.
        assertEquals(MFRctControlModule.sFeedBackReqId, event.getInt("id"));
        assertEquals(0, event.getInt("param0"));
    }
}
