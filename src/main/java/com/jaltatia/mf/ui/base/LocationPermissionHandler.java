/*
 * Receives the outcome of the location permission request. When permission is granted it runs the
 * callback if location services are on; otherwise it shows a dialog wired to
 * LocationSettingsListener. When permission is denied it shows a dialog wired to
 * AppSettingsListener, whether or not the user chose never to ask again. The activity and callback
 * fields are read by those listeners, which park the callback in permissionCallback.
 */
package com.jaltatia.mf.ui.base;

import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.PermissionUtils;
import com.jaltatia.mf.util.SuccessCallback;

import java.util.List;

class LocationPermissionHandler implements PermissionUtils.PermissionCallback {
    final BaseTitleActivity activity;
    final SuccessCallback callback;

    LocationPermissionHandler(BaseTitleActivity activity, SuccessCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onGranted(List<String> permissionsGranted) {
        if (AppUtil.isLocationEnabled(activity)) {
            callback.onSuccess();
        } else {
            final ConfirmDialog dialog = AppUtil.createLocationServiceDialog(activity);
            dialog.setOnDialogClickListener(new LocationSettingsListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onDenied(List<String> permissionsDenied, boolean neverAskAgain) {
        final ConfirmDialog dialog = AppUtil.createLocationPermissionDialog(activity);
        dialog.setOnDialogClickListener(new AppSettingsListener(this, dialog));
        dialog.show();
    }
}
