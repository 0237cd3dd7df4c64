/*
 * Opens the details of the host with MAC 02-AA-BB-CC-00-03 the way the terminal list does, with
 * the host bean and the hnatOn flag in the intent. It checks rename, block and bandwidth limit
 * against the host list in the app context. laptop() both supplies the bean for the intent and
 * reads results back.
 */
package com.jaltatia.mf.ui.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.widget.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Terminal details (rename, block) and its bandwidth limit, for the host "Laptop". */
@RunWith(RobolectricTestRunner.class)
public class TerminalInfoActivityTest {

    private final MFAppContext router = MainApplication.instance.getAppContext();

    @Test
    public void renameGivesTheHostItsNewName() {
        TerminalInfoActivity info = open();
        info.findViewById(R.id.btn_base_title_bar_right).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEdit().setText("Work laptop");
        dialog.getOkButton().performClick();
        RouterSession.idle();

        assertEquals("Work laptop", laptop().hostname);
    }

    @Test
    public void blockCutsTheHostOffAndClosesTheDetails() {
        TerminalInfoActivity info = open();
        info.findViewById(R.id.btn_terminal_block_access_internet).performClick();
        RouterSession.tapPopupButtons();
        RouterSession.idle();

        assertEquals(1, laptop().blocked);
        assertTrue(info.isFinishing());
    }

    @Test
    public void bandwidthLimitIsSavedForTheHost() {
        TerminalBandwidthActivity limit = bandwidth(open());
        ((TextView) limit.findViewById(R.id.te_host_bandwidth_up_limit)).setText("500");
        limit.findViewById(R.id.btn_base_title_bar_right).performClick();
        RouterSession.idle();

        assertEquals(500, laptop().up_limit);
        assertTrue(limit.isFinishing());
    }

    @Test
    public void unchangedBandwidthLimitIsRefusedWithoutARequest() {
        TerminalBandwidthActivity limit = bandwidth(open());
        // Saving with the limits left as loaded must show the not-changed message in a dialog and
        // keep the screen open. The message is found by walking the dialog's whole view tree.
        limit.findViewById(R.id.btn_base_title_bar_right).performClick();
        RouterSession.idle();

        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(limit.getString(R.string.host_settings_bandwidth_limit_no_changed)));
        assertTrue(!limit.isFinishing());
    }

    /** The details of "Laptop", as the terminal list opens them (host, hnatOn). */
    private TerminalInfoActivity open() {
        RouterSession.login();
        return RouterSession.start(new Intent(RuntimeEnvironment.getApplication(), TerminalInfoActivity.class)
                .putExtra("host", laptop()).putExtra("hnatOn", false));
    }

    private static TerminalBandwidthActivity bandwidth(TerminalInfoActivity info) {
        info.findViewById(R.id.ll_host_info_bandwidth_limit).performClick();
        return RouterSession.start(RouterSession.nextStartedActivity());
    }

    private RouterHostInfoBean laptop() {
        for (RouterHostInfoBean h : router.appGetHostInfoList()) {
            // Hosts are matched by MAC as a long, 0x02aabbcc0003 being 02-AA-BB-CC-00-03, since
            // the name changes in the rename test. No match fails the test with an AssertionError.
            if (h.lmac == 0x02aabbcc0003L) {
                return h;
            }
        }
        throw new AssertionError("no host Laptop");
    }

    private static String texts(View view) {
        // Depth-first collection of every TextView's text in the tree, one per line. A view that
        // is not a group ends the loop at once, because the instanceof check sits in its
        // condition.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
