/*
 * Handles the location-services dialog. The middle button parks the pending callback on the
 * activity and opens system location settings, so onResume runs it on return. Any other click only
 * closes the dialog, and the callback does not run.
 */
package com.jaltatia.mf.ui.base;

import android.content.Intent;
import android.view.View;

import com.jaltatia.mf.ui.widget.ConfirmDialog;

class LocationSettingsListener implements ConfirmDialog.ClickListener {
    final LocationPermissionHandler handler;
    final ConfirmDialog dialog;

    LocationSettingsListener(LocationPermissionHandler handler, ConfirmDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == dialog.getMiddleButton().getId()) {
            handler.activity.permissionCallback = handler.callback;
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            handler.activity.startActivity(intent);
        }
        dialog.dismiss();
    }
}
