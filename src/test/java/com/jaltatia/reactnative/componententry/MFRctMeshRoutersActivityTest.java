/*
 * Checks that the mesh-router screen starts and stops a JavaScript polling timer with its
 * lifecycle. It builds MFRctControlModule on a context whose JavaScript modules are proxies that
 * record each MeshTimerEvent value.
 */
package com.jaltatia.reactnative.componententry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The Java side of the mesh list: its JavaScript polls only while the screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class MFRctMeshRoutersActivityTest {

    @Test
    public void theMeshTimerStopsWhileTheScreenIsPausedAndRunsAgainOnResume() {
        List<Object> timer = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        new MFRctControlModule(new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // Every call on any JavaScript module lands in this handler; args[0] is taken as
                // the event name and args[1] as its data.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                    if ("MeshTimerEvent".equals(args[0])) {
                        timer.add(args[1]);
                    }
                    return null;
                }));
            }
        });
        Robolectric.buildActivity(MFRctMeshRoutersActivity.class).setup().pause().resume();
        // setup() ends in a resume, giving 0, pause() gives 1, and resume() gives 0 again, so 0
        // runs the timer and 1 stops it.
        assertEquals(List.of(0, 1, 0), timer);
    }
}
