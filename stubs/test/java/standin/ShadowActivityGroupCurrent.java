// Stand-in for a part of the Android host that Robolectric leaves out: its ActivityGroup shadow
// answers getCurrentActivity() only with an activity a test set, not with the child screen that the
// group's LocalActivityManager started (the tab host asks it for the back key). As a
// ShadowActivityParent, it also answers getParent() on the group itself. It takes the place of
// Robolectric's ShadowActivityGroup, so Shadows.shadowOf(ActivityGroup) is not for a test's use.
package standin;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ActivityGroup.class)
public class ShadowActivityGroupCurrent extends ShadowActivityParent {

    @RealObject
    private ActivityGroup group;

    @Implementation
    protected Activity getCurrentActivity() {
        return group.getLocalActivityManager().getCurrentActivity();
    }
}
