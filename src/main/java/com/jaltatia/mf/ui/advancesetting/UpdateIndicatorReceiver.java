package com.jaltatia.mf.ui.advancesetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltatia.mf.util.AppUtil;

/**
 * "update_indicator_extra_setting" marks a new router firmware, "update_indicator_extra_market" a
 * new app: 1 shows the row's dot, another value hides it, a missing extra (-1) leaves it.
 */
class UpdateIndicatorReceiver extends BroadcastReceiver {
    final MFRouterSettingsActivity activity;

    UpdateIndicatorReceiver(MFRouterSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of -1 marks an absent extra, so one broadcast may update one dot and leave
        // the other as it is.
        int setting = intent.getIntExtra("update_indicator_extra_setting", -1);
        int market = intent.getIntExtra("update_indicator_extra_market", -1);
        // Only 1 shows the dot; 0 and any other present value hide it.
        if (setting != -1) {
            AppUtil.setItemRightVisibility(activity, activity.firmwareUpdateItem, setting == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        if (market != -1) {
            AppUtil.setItemRightVisibility(activity, activity.appSettingItem, market == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
