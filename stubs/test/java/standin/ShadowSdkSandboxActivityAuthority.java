// Stand-in for a part of the Android host that Robolectric leaves out: it has no SDK sandbox (and no
// system context to ask), so no intent is a sandbox intent. ActivityThread asks this when
// LocalActivityManager starts the tab host's child screens.
package standin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Ignores both arguments, unlike the platform's own check.
        return false;
    }
}
