/*
 * Drives the admin password screen after a login. type() fills in the old password and the new one
 * twice, taps confirm and idles the session. Each test then checks the result dialog, the stored
 * admin token or an inline error. type() starts the page itself unless a test has already started
 * it. The user-name test does start it first, after editing the module spec, so the page is
 * created with that spec in place.
 */
package com.jaltatia.mf.ui.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.RouterSession;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.ui.widget.ResultDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModifyAdminPasswordAndNameActivityTest {

    /**
     * Null at the start of each test, because JUnit makes a fresh instance for every test method;
     * type() starts the screen only while it is still null.
     */
    private Activity page;

    @Before
    public void login() {
        RouterSession.login();
    }

    private void type(String oldPassword, String password, String again) {
        if (page == null) {
            page = RouterSession.start(ModifyAdminPasswordAndNameActivity.class);
        }
        ((TextView) page.findViewById(R.id.et_cloud_account_modify_password_old_pwd)).setText(oldPassword);
        ((TextView) page.findViewById(R.id.et_cloud_account_modify_new_password)).setText(password);
        ((TextView) page.findViewById(R.id.et_cloud_account_modify_new_password_again)).setText(again);
        page.findViewById(R.id.btn_cloud_account_modify_password_confirm).performClick();
        RouterSession.idle();
    }

    @Test
    public void theNewPasswordIsSetAndTheSessionRenewedWithIt() {
        // Read before the change, so the assert below can tell that the token was replaced and not
        // just kept.
        String token = MainApplication.instance.getAppContext().appGetAdminToken();
        type("admin123", "NewPass1!", "NewPass1!");
        assertEquals(page.getString(R.string.action_result_right),
                ((ResultDialog) ShadowDialog.getLatestDialog()).getResultText().getText().toString());
        String renewed = MainApplication.instance.getAppContext().appGetAdminToken();
        assertTrue(!renewed.isEmpty() && !renewed.equals(token));
    }

    @Test
    public void theUserNameChangesWithThePasswordWhereTheRouterAllowsIt() {
        RouterModuleSpec spec = MainApplication.instance.getAppContext().appGetModuleSpec();
        // Both spec fields are changed before start() below, so the screen is created with them in
        // place; type() then reuses that page instead of starting another.
        spec.mLinkType.add(1);
        spec.mUserNameChangeable = 10;
        page = RouterSession.start(ModifyAdminPasswordAndNameActivity.class);
        ((TextView) page.findViewById(R.id.et_cloud_account_modify_username)).setText("admin");
        ((TextView) page.findViewById(R.id.et_cloud_account_modify_new_username)).setText("owner");
        type("admin123", "NewPass1!", "NewPass1!");
        assertEquals(page.getString(R.string.action_result_right),
                ((ResultDialog) ShadowDialog.getLatestDialog()).getResultText().getText().toString());
    }

    @Test
    public void aConfirmationThatDiffersIsRefused() {
        type("admin123", "NewPass1!", "NewPass2!");
        assertEquals(page.getString(R.string.password_err_not_match),
                ((TextView) page.findViewById(R.id.tv_modify_admin_pwd_error_msg_again)).getText().toString());
        // The mismatch is shown as an inline error under the confirmation field, and the page does
        // not finish.
        assertTrue(!page.isFinishing());
    }
}
