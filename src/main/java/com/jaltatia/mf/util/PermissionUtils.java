/*
 * Requests Android runtime permissions through AndPermission and reports the result to a
 * PermissionCallback, or checks permissions without asking. Below API 23 nothing is requested, and
 * every permission passed in is reported as granted straight away.
 */
package com.jaltatia.mf.util;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    /**
     * On API 23 and up, the callback fires asynchronously after the user answers. onDenied also
     * receives whether AndPermission reports an always-denied permission among the denied ones.
     */
    public static void requestPermissions(final Activity activity, final PermissionCallback callback, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            AndPermission.with(activity).runtime().permission(permissions).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions1) {
                    callback.onGranted(permissions1);
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    callback.onDenied(permissions, AndPermission.hasAlwaysDeniedPermission(activity, permissions));
                }
            }).start();
        } else {
            // Runtime permissions do not exist before API 23, so the callback runs synchronously
            // on the caller's thread with the full input list.
            callback.onGranted(Arrays.asList(permissions));
        }
    }

    public static boolean hasPermissions(Context context, String... permissions){
        return AndPermission.hasPermissions(context,permissions);

    }

    public interface PermissionCallback {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions, boolean alwaysDenied);
    }
}
