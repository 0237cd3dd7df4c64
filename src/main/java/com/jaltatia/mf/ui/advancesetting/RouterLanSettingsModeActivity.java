/*
 * Lets the user choose between two LAN settings modes with a radio group and sends the choice back
 * as the "mode" extra. The incoming "mode" picks the checked button: 1 checks auto, and anything
 * else checks manual. Picking a button or pressing back ends the screen and returns the current
 * mode.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.base.BaseTitleActivity;

public class RouterLanSettingsModeActivity extends BaseTitleActivity {

    private RadioGroup modeGroup;
    private int mode;

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_lan_settings_mode);
    }

    /**
     * Every exit goes through here, so the caller always gets a mode back. The result code is 1
     * rather than RESULT_OK, so the caller must check for that value.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("mode", mode);
        setResult(1, data);
        finish();
    }

    @Override
    protected void findView(View root) {
        modeGroup = (RadioGroup) findViewById(R.id.rg_cloud_lan_settings_mode);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the auto button to 1 and any other checked button to 0. The screen then
                // closes right away with that value.
                if (checkedId == R.id.btn_cloud_lan_settings_mode_auto) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                onBackPressed();
            }
        });
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.lan_settings_param);
        showBackButton();
        hideRightButton();
        // Bundle.getInt returns 0 when "mode" is missing, so the manual button is checked in that
        // case.
        mode = getIntent().getExtras().getInt("mode");
        if (mode == 1) {
            modeGroup.check(R.id.btn_cloud_lan_settings_mode_auto);
        } else {
            modeGroup.check(R.id.btn_cloud_lan_settings_mode_manual);
        }
    }

}
