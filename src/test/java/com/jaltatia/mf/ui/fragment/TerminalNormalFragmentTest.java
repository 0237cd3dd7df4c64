/*
 * Opens the Terminals tab inside TabActivityGroup after a local login, waits for its host list to
 * poll the router, and reads the rows back by host name. One test clicks a row and checks that
 * TerminalInfoActivity receives the matching host. The other test blocks a host through the app
 * context first and then lets it back in from its row. open does the login and the waiting, and
 * rows maps each built row to its holder's host name.
 */
package com.jaltatia.mf.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.adapter.TerminalListAdapter;
import com.jaltatia.mf.ui.base.TabActivityGroup;
import com.jaltatia.mf.ui.devicemanage.TerminalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Terminals tab lists the router's hosts; a row opens its details, a blocked one can be let back in. */
@RunWith(RobolectricTestRunner.class)
public class TerminalNormalFragmentTest {

    /**
     * The laptop's MAC as a long. It is matched against lmac on the host passed to the details
     * screen, and it is the address the block test acts on.
     */
    private static final long LAPTOP = 0x02aabbcc0003L;

    /**
     * The app context acts on the router directly. The block test uses it to set up state and to
     * check state outside the UI.
     */
    private final MFAppContext router = MainApplication.instance.getAppContext();

    @Test
    public void hostsAreListedAndARowOpensItsDetails() throws Exception {
        ListView list = open();
        Map<String, View> rows = rows(list);
        assertTrue(rows.keySet().containsAll(List.of("Phone", "Desktop", "Laptop")));
        list.performItemClick(rows.get("Laptop"), 0, 0);

        Intent details = RouterSession.nextStartedActivity();
        assertEquals(TerminalInfoActivity.class.getName(), details.getComponent().getClassName());
        // The host travels as a Serializable extra named "host".
        assertEquals(LAPTOP, ((RouterHostInfoBean) details.getSerializableExtra("host")).lmac);
    }

    @Test
    public void blockedHostIsLetBackIn() throws Exception {
        // The laptop is blocked before the tab opens, so its row is listed as blocked.
        router.devReqBandDevice(LAPTOP, "Laptop", 0, 0);
        View laptop = rows(open()).get("Laptop");
        laptop.findViewById(R.id.forbidden_button).performClick();
        // The popup raised by the forbidden button is answered through
        // RouterSession.tapPopupButtons, and idle then lets the request finish.
        RouterSession.tapPopupButtons();
        RouterSession.idle();

        // Every host must end up unblocked, not only the laptop.
        for (RouterHostInfoBean h : router.appGetHostInfoList()) {
            assertEquals(0, h.blocked);
        }
    }

    /** The Terminals tab after a local login, once its list has polled the router. */
    private static ListView open() throws Exception {
        RouterSession.login();
        // The same string is the launch_type value and the id under which the tab's activity is
        // looked up in the LocalActivityManager.
        String tab = "\u7ec8\u7aef";
        TabActivityGroup tabs = RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), TabActivityGroup.class)
                .putExtra("launch_type", tab));
        // Each of the 80 rounds sleeps 25 ms and advances the looper by 100 ms. Together that is 2
        // s of wall time and 8 s of main-looper time, well past the first poll at 1 s.
        for (int i = 0; i < 80; i++) {
            // the list polls on its own timer thread, the first time after 1 s
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return tabs.getLocalActivityManager().getActivity(tab).findViewById(R.id.normal_terminal_listvu);
    }

    /** The host rows by host name. */
    private static Map<String, View> rows(ListView list) {
        Map<String, View> rows = new LinkedHashMap<>();
        // Each row is built fresh, because getView is given no recycled view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a TerminalViewHolder tag or without host info are skipped. If two rows
            // share a host name, the later row replaces the earlier one in the map.
            if (row.getTag() instanceof TerminalListAdapter.TerminalViewHolder
                    && ((TerminalListAdapter.TerminalViewHolder) row.getTag()).hostInfo != null) {
                rows.put(((TerminalListAdapter.TerminalViewHolder) row.getTag()).hostInfo.hostname, row);
            }
        }
        return rows;
    }
}
