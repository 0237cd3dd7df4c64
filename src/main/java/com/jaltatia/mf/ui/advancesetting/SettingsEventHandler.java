/*
 * Routes the settings list's request answers back to MFRouterSettingsActivity. It reads the
 * results from the app's MFAppContext, and the request ids and loading dialog from the activity's
 * package-visible fields. Bind info ends in a ShowBindAccountRunnable, LAN status in SharedPrefs,
 * and the module spec in MainApplication before the view is refreshed.
 */
package com.jaltatia.mf.ui.advancesetting;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.LanInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;

/**
 * Answers of the settings list's requests, matched by the ids the activity keeps: bind info (both
 * the silent and the dialog request), LAN status and module spec.
 */
class SettingsEventHandler implements MFAppEvent.AppEventHandler {
    final MFRouterSettingsActivity activity;

    SettingsEventHandler(MFRouterSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEventMainThread(MFAppEvent.AppEvent event) {
        MFAppContext appContext = MainApplication.instance.getAppContext();
        // The silent and the dialog bind request share this handling; only the dialog request has
        // a loading dialog to dismiss.
        if (event.id == activity.bindInfoTaskId || event.id == activity.bindInfoRequestId) {
            if (event.id == activity.bindInfoRequestId) {
                activity.loadingDialog.dismiss();
            }
            // A non-zero param0 is a failure, whose lparam goes to the cloud error handling.
            if (event.param0 != 0) {
                AppUtil.handleCloudError(activity, event.lparam);
            } else if (appContext.appGetBindStatus() == 0) {
                activity.runOnUiThread(new ShowBindAccountRunnable(activity, 2));
            } else {
                activity.runOnUiThread(new ShowBindAccountRunnable(activity, 1, appContext.appGetBindUserName()));
            }
        } else if (event.id == activity.lanStatusTaskId) {
            if (event.param0 == 0) {
                LanInfoBean info = appContext.appGetLanConfig();
                // Stored as "ipaddr/netmask"; a failed LAN request changes nothing and shows no
                // error.
                SharedPrefs.setRouterLanIpNetmask(info.ipaddr + "/" + info.netmask);
            }
        } else if (event.id == activity.moduleSpecTaskId) {
            activity.loadingDialog.dismiss();
            if (event.param0 == 0) {
                // Stored in MainApplication first, which also derives wlanBandInfo, before the
                // view is refreshed.
                MainApplication.setRouterModuleSpec(appContext.appGetModuleSpec());
                activity.refreshView();
            } else {
                AppUtil.handleCloudError(activity, event.lparam);
            }
        }
    }
}
