// Stand-in for React Native's native bridge library (libreactnativejni) behind
// com.facebook.react.bridge.Arguments: its maps live in native code, which cannot load here, so they
// are made as React Native's own Java-only map.
package standin;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        // React Native's Arguments.createMap() gives a WritableNativeMap; this shadow gives a
        // JavaOnlyMap instead.
        return new JavaOnlyMap();
    }
}
