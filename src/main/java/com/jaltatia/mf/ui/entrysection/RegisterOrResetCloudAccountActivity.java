package com.jaltatia.mf.ui.entrysection;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.util.AppUtil;

/**
 * First step of registering a cloud account or resetting its password ("isResetCloudPassword"):
 * asks for the e-mail or phone number, then RegisterOrResetCloudVeriCodeActivity sends the code.
 * The flow flags it was started with go along unchanged.
 */
public class RegisterOrResetCloudAccountActivity extends BaseTitleActivity {

    /**
     * Int extra: EXTRA_DEVICE_BIND_KEY when the new account is to be bound to the router at the
     * end; 0 (absent) ends at the cloud login.
     */
    public static final String EXTRA_BIND_TYPE = "extra_bind_type";
    public static final int EXTRA_DEVICE_BIND_KEY = 1;

    private ClearEditText accountEdit;
    private Button nextButton;
    /**
     * Read once in onPreLoad and fixed for the life of the screen.
     */
    private boolean isResetPassword;

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_register_cloud_account);
    }

    @Override
    protected void findView(View view) {
        accountEdit = (ClearEditText) findViewById(R.id.et_register_cloud_account);
        accountEdit.setErrorMsgView((TextView) findViewById(R.id.tv_register_cloud_error_msg_account));
        nextButton = (Button) findViewById(R.id.btn_register_cloud_account_next_step);
    }

    @Override
    protected void onPreLoad() {
        // An absent extra means registration.
        isResetPassword = getIntent().getBooleanExtra("isResetCloudPassword", false);
    }

    @Override
    protected void onLoadData() {
        setSubTitle(isResetPassword ? R.string.cloud_account_reset_password_title : R.string.register);
        showBackButton();
        hideRightButton();
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid account stops here; the field shows why and nothing is started.
                if (!AppUtil.checkUsername(accountEdit, true)) {
                    return;
                }
                Intent intent = new Intent(RegisterOrResetCloudAccountActivity.this, RegisterOrResetCloudVeriCodeActivity.class);
                intent.putExtra("register_cloud_account", accountEdit.getText().toString());
                intent.putExtra("isResetCloudPassword", isResetPassword);
                // Both flags are copied with their own default of 0, so a flow started without
                // them stays without them on the next screen.
                intent.putExtra(EXTRA_BIND_TYPE, getIntent().getIntExtra(EXTRA_BIND_TYPE, 0));
                // The entry point is passed on the same way, unchanged.
                intent.putExtra(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING,
                        getIntent().getIntExtra(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING, 0));
                startActivity(intent);
            }
        });
    }
}
