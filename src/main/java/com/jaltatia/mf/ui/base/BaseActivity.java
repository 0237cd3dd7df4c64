package com.jaltatia.mf.ui.base;

import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

/**
 * BaseTitleActivity with a second set of hooks for screens written against it: the layout is
 * given in setContentLayout(), the intent is read in initIntentData() and the views are filled
 * in initViews(), in that order.
 */
public abstract class BaseActivity extends BaseTitleActivity {

    protected void setContentLayout() {
    }

    protected void initIntentData() {
    }

    protected void initViews() {
    }

    @Override
    protected void initContentView() {
        // Each hook fills exactly one BaseTitleActivity step, so a subclass overrides the hook,
        // not the step it is called from.
        setContentLayout();
    }

    @Override
    protected void onPreLoad() {
        initIntentData();
    }

    @Override
    protected void onLoadData() {
        initViews();
    }

    /**
     * The "forgot password" tip of the login screens; it only explains how to reset the router.
     */
    protected void showForgotPasswordTip() {
        // Final, so the button's listener dismisses this same dialog.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        // One button only, because the tip asks for no decision.
        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
        dialog.setTitleText(R.string.router_admin_login_forget_passwd_comment_1);
        dialog.setContent(R.string.router_admin_login_forget_passwd_comment_2);
        dialog.getMiddleButton().setText(R.string.common_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
