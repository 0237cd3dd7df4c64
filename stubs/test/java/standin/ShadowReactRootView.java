// Stand-in for the part of React Native's host that meets its JS engine: without the JS bundle there is no
// instance manager (see MainApplication), and a ReactRootView given none stays empty, as the screens on
// ReactContainerActivity leave it, instead of failing.
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ReactRootView.class)
public class ShadowReactRootView extends ShadowViewGroup {

    @RealObject
    private ReactRootView view;

    @Implementation
    protected void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle options, String template) {
        if (manager != null) {
            reflector(RootView.class, view).startReactApplication(manager, moduleName, options, template);
        }
    }

    @ForType(ReactRootView.class)
    interface RootView {
        @Direct
        void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle options, String template);
    }
}
