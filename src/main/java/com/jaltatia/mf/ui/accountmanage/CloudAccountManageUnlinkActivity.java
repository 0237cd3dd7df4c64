/*
 * Shows the screen for an account with no bound device. Its back button closes the screen, and its
 * link button opens CloudAccountManageBindDeviceActivity. The event handler ignores every event:
 * it is only registered in onPreLoad and unregistered in onDestroy.
 */
package com.jaltatia.mf.ui.accountmanage;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;

public class CloudAccountManageUnlinkActivity extends BaseTitleActivity {

    private Button linkButton;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
        }
    };

    @Override
    protected void findView(View contentLayout) {
        // The button is looked up through the activity's findViewById, not through the
        // contentLayout argument.
        linkButton = (Button) findViewById(R.id.cloud_account_manage_link_btn);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity. The title bar's left button is routed here too, so
        // both leave the same way.
        finish();
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_account_manage_unlinked);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CloudAccountManageUnlinkActivity.this, CloudAccountManageBindDeviceActivity.class);
                // Passes 1 under CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING.
                // What that value changes is decided by the bind screen.
                i.putExtra(CloudAccountManageBindDeviceActivity.EXTRA_ENTER_FROM_SETTING, 1);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitleSub(R.string.cloud_account_manage_bind_device_title);
        showBackButton();
        hideRightButton();
    }
}
