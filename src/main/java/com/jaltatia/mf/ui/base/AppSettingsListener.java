/*
 * Handles the dialog shown after location permission is denied. The right button parks the pending
 * callback on the activity and opens this app's system details page, so onResume runs the callback
 * on return. Any other button runs the callback at once, and the dialog closes either way.
 */
package com.jaltatia.mf.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.jaltatia.mf.ui.widget.ConfirmDialog;

class AppSettingsListener implements ConfirmDialog.ClickListener {
    final LocationPermissionHandler handler;
    final ConfirmDialog dialog;

    AppSettingsListener(LocationPermissionHandler handler, ConfirmDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == dialog.getRightButton().getId()) {
            handler.activity.permissionCallback = handler.callback;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", handler.activity.getPackageName(),null);
            intent.setData(uri);
            handler.activity.startActivity(intent);
        } else {
            handler.callback.onSuccess();
        }
        dialog.dismiss();
    }
}
