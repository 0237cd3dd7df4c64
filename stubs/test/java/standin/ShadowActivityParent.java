// Stand-in for a part of the Android host that Robolectric leaves out: its Activity shadow answers
// getParent() only for parents a test set, so a screen that LocalActivityManager starts inside the
// tab host (an ActivityGroup) would not see the group that Android attached it to.
package standin;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(activity, "mParent");
    }
}
