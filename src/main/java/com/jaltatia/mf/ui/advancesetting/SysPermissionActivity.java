package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.util.AppUtil;

/**
 * System permissions the app uses (location, for the Wi-Fi name and the router discovery), each
 * with its state; a row opens the app's page of the system settings, where it is changed.
 */
public class SysPermissionActivity extends BaseTitleActivity {

    private TextView locationStateText;

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_sys_permission);
    }

    @Override
    protected void findView(View view) {
        locationStateText = (TextView) findViewById(R.id.tv_sys_permission_location_state);
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.sys_permission_title);
        showBackButton();
        hideRightButton();
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        findViewById(R.id.layout_sys_permission_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this package name opens this app's own details page
                // rather than a list of all apps.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // The permission is changed there, not in this app; onResume reads the new state
                // when the user comes back.
                startActivity(intent);
            }
        });
    }

    /**
     * Read again on every return, since the user may have changed it in the system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without location permission the row offers the way to the settings instead of showing a
        // denied state.
        locationStateText.setText(AppUtil.hasLocationPermission(this)
                ? R.string.sys_permission_allowed : R.string.common_go_setting);
    }
}
