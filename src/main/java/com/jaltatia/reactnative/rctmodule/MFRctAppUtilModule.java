/*
 * Gives JavaScript native helpers under the name MFAndroidAppUtil. Three methods share one loading
 * dialog through mRctLoadingView and only touch it inside runOnUiThread runnables. Other methods
 * finish or navigate the current activity, drive the tab bar of a parent TabActivityGroup, and
 * route router errors to AppUtil or a toast. Reboot and reset either start their activity at once
 * or first show a ConfirmDialog. The device name is kept in the static
 * MainApplication.currentDeviceAlias, set by updateDeviceName and read by updateCurrentDeviceInfo.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.advancesetting.RouterRebootActivity;
import com.jaltatia.mf.ui.advancesetting.RouterResetActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.base.TabActivityGroup;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.reactnative.componententry.SettingsNavigator;

@ReactModule(name = "MFAndroidAppUtil")
public class MFRctAppUtilModule extends ReactContextBaseJavaModule {
    /*
     * 路由器名称key
     */
    private static final String PROPERTY_KEY_CURR_ROUTER_NAME = "deviceName";
    /**
     * Key under which showSettingSysPermission reports its flag to JavaScript.
     */
    private static final String PROPERTY_KEY_SHOW_SYS_PERMISSION = "showSysPermission";

    /**
     * The single loading dialog shared by showLoading, showLoadingWithTitle and dismissLoading;
     * each read and write happens inside a runnable posted to the UI thread.
     */
    private ProgressDialog mRctLoadingView;

    public MFRctAppUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void dismissLoading() {
        // A missing or finishing activity has no UI thread to post to, so the call is dropped.
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRctLoadingView != null && mRctLoadingView.isShowing()) {
                    mRctLoadingView.dismiss();
                }
            }
        });
    }

    /**
     * Logs out and reopens InitAppActivity. In cloud mode it clears the cloud token, sets the
     * cloud login state to 0 and uses login type 7; otherwise it clears the router token and uses
     * login type 10.
     */
    @ReactMethod
    public void exitToAccountPage() {
        // Read before resetLoginState, because the reset may change what isCloudMode
        // reports.
        boolean cloudForRepeater = MainApplication.isCloudMode();
        MainApplication.resetLoginState();
        final Activity activity = getCurrentActivity();
        // Falls back to the application context when no activity is in front.
        final Context context = activity != null ? activity : getReactApplicationContext();
        Intent intent;
        if (cloudForRepeater) {
            SharedPrefs.clearCloudAccessToken();
            MainApplication.instance.getAppContext().appSetCloudLogin(0);
            intent = new Intent(context, InitAppActivity.class);
            intent.putExtra("extra_login_type", 7);
        } else {
            SharedPrefs.clearRouterAccessToken();
            intent = new Intent(context, InitAppActivity.class);
            intent.putExtra("extra_login_type", 10);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (activity == null) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // it is added only on that path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The current screen is finished after the new one is started, so the user cannot go back
        // to it.
        if (activity != null) {
            activity.finish();
        }
    }

    @ReactMethod
    public void finishCurrentRctComponent() {
        if (this.getCurrentActivity() != null) {
            this.getCurrentActivity().finish();
        }
    }

    /**
     * setResult comes before finish so that the result code reaches the activity that started this
     * one.
     */
    @ReactMethod
    public void finishCurrentRctComponentWithResult(int resultCode) {
        if (this.getCurrentActivity() != null) {
            this.getCurrentActivity().setResult(resultCode);
            this.getCurrentActivity().finish();
        }
    }

    @Override
    public String getName() {
        return "MFAndroidAppUtil";
    }

    /**
     * Builds an AppEvent from the id, param0, param1 and lparam ints. param0 of -10 goes to
     * AppUtil.handleRouterError with lparam as the router error. Any other negative value, for
     * example -3, shows the generic connection-error toast. Zero or a positive value does nothing.
     */
    @ReactMethod
    public void handleErrorMsg(ReadableMap errorMsg, Callback errorRetryCallback) {
        MFAppEvent.AppEvent appEvent = new MFAppEvent.AppEvent(errorMsg.getInt("id"), errorMsg.getInt("param0"),
                errorMsg.getInt("param1"), errorMsg.getInt("lparam"));

        int errorCode = appEvent.param0;
        if (errorCode == -10) {
            AppUtil.handleRouterError(getCurrentActivity(), (int) appEvent.lparam);
        } else if (errorCode < 0) {
            ToastUtils.showRedDotToast(AppUtil.getConnectionErrorMessage());
        }
    }

    /**
     * Acts only when the current activity sits inside a TabActivityGroup; otherwise nothing
     * happens.
     */
    @ReactMethod
    public void hideBottomBar() {
        final Activity tab = getCurrentActivity().getParent();
        if (tab != null && tab instanceof TabActivityGroup) {
            ((TabActivityGroup) tab).hideTabBar();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call itself.
     */
    @ReactMethod()
    public void jumpToDialAndCall(String phoneNumber) {
        if(getCurrentActivity() != null) {
            Intent jumpDialIntent = new Intent(Intent.ACTION_DIAL);
            jumpDialIntent.setData(Uri.parse("tel:" + phoneNumber));
            getCurrentActivity().startActivity(jumpDialIntent);
        }
    }

    @ReactMethod
    public void jumpToHome() {
        // ACTION_MAIN with CATEGORY_HOME brings the launcher's home screen to the front instead of
        // finishing this app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        if (this.getCurrentActivity() != null) {
            this.getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * Navigation works only when the current activity implements SettingsNavigator; for any other
     * activity the cast fails and the call is silently ignored.
     */
    @ReactMethod
    public void performSegue(String targetSegueName) {
        try {
            ((SettingsNavigator) this.getCurrentActivity()).navigateTo(targetSegueName);
        } catch (ClassCastException e) {
            // Do nothing.
        }
    }

    /**
     * Either way the reboot path cancels all notifications and then starts RouterRebootActivity;
     * with needConfirmDialog it waits for the user to confirm.
     */
    @ReactMethod
    public void rebootRouter(boolean needConfirmDialog) {
        final Activity activity = getCurrentActivity();
        if (needConfirmDialog) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitleText(R.string.router_reboot_notice_1);
            dialog.getRightButton().setText(R.string.common_reboot);
            dialog.getLeftButton().setText(R.string.dialog_cancel);

            dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                @Override
                public void onClick(View v) {
                    // Any button dismisses the dialog; only the right button goes on to the
                    // reboot.
                    dialog.dismiss();
                    // The listener is shared by both buttons, so the clicked view's id tells
                    // reboot from cancel.
                    if (v.getId() == dialog.getRightButton().getId()) {
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService
                                (Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        AppUtil.startActivity(activity, RouterRebootActivity.class);
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } else {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            AppUtil.startActivity(activity, RouterRebootActivity.class);
        }
    }

    /**
     * In cloud mode only a one-button notice is shown, and needConfirmDialog has no effect.
     * Otherwise the reset runs at once when no confirmation is wanted, or after the right button
     * of a two-button dialog.
     */
    @ReactMethod
    public void resetRouter(boolean needConfirmDialog) {
        final Activity activity = getCurrentActivity();
        // 中继模式下上云是不允许恢复出厂设置的
        boolean cloudForRepeater = MainApplication.isCloudMode();
        ConfirmDialog dialog;
        if (cloudForRepeater) {
            dialog = new ConfirmDialog(activity);
            dialog.setTitleText(R.string.advanced_settings_reset_router_no_allow);
            dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
            dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            if (!needConfirmDialog) {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService
                        (Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                AppUtil.startActivity(activity, RouterResetActivity.class);
                // Returns here because this path assigns no dialog, and the shared show() below
                // needs one.
                return;
            }
            dialog = new ConfirmDialog(activity);
            dialog.setTitleText(R.string.router_reset_dialog_notice_1);
            dialog.setContent(R.string.router_reset_dialog_notice_content);
            dialog.getLeftButton().setText(R.string.cancel);

            dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getRightButton().setText(R.string.router_reset);
            dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService
                            (Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    AppUtil.startActivity(activity, RouterResetActivity.class);
                }
            });
            dialog.setCancelable(true);
        }
        // Shows whichever dialog one of the two branches above built.
        dialog.show();
    }

    /**
     * The index is passed to TabActivityGroup.selectTab unchecked, and only when the parent is a
     * TabActivityGroup.
     */
    @ReactMethod
    public void selectTabIndex(int index) {
        final Activity tab = this.getCurrentActivity().getParent();
        if (tab != null && tab instanceof TabActivityGroup) {
            ((TabActivityGroup) tab).selectTab(index);
        }
    }

    @ReactMethod
    public void showBottomBar() {
        Activity tab = this.getCurrentActivity().getParent();
        if (tab != null && tab instanceof TabActivityGroup) {
            ((TabActivityGroup) tab).showTabBar();
        }
    }

    @ReactMethod
    public void showLoading() {
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created on each call; any earlier one is dismissed first.
                if (mRctLoadingView != null) {
                    mRctLoadingView.dismiss();
                }
                mRctLoadingView = AppUtil.createLoadingDialog(getCurrentActivity(), null);
                // A freshly created dialog is normally not yet showing, so this check mainly
                // guards against createLoadingDialog having shown it already.
                if (!mRctLoadingView.isShowing()) {
                    mRctLoadingView.show();
                }
            }
        });
    }

    /**
     * Same flow as showLoading but passes the title to createLoadingDialog. It also clears the
     * field before recreating the dialog, and shows it without checking isShowing.
     */
    @ReactMethod
    public void showLoadingWithTitle(final String title) {
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRctLoadingView != null) {
                    mRctLoadingView.dismiss();
                    mRctLoadingView = null;
                }
                mRctLoadingView = AppUtil.createLoadingDialog(getCurrentActivity(), title);
                mRctLoadingView.show();
            }
        });

    }

    /**
     * Always reports true under showSysPermission; a null callback just skips the reply.
     */
    @ReactMethod
    public void showSettingSysPermission(Callback callback) {
        WritableMap response = Arguments.createMap();
        boolean showSystemPermission = true;
        response.putBoolean(PROPERTY_KEY_SHOW_SYS_PERMISSION, showSystemPermission);
        if (callback != null) {
            callback.invoke(response);
        }
    }

    @ReactMethod
    public void showWarningToast(String toastMsg) {
        ToastUtils.showToast(toastMsg);
    }

    /**
     * Returns the alias under the deviceName key, i.e. the value most recently stored in
     * MainApplication.currentDeviceAlias, for example by updateDeviceName.
     */
    @ReactMethod
    public void updateCurrentDeviceInfo(Callback callback) {
        WritableMap response = Arguments.createMap();
        response.putString(PROPERTY_KEY_CURR_ROUTER_NAME, MainApplication.currentDeviceAlias);
        if (callback != null) {
            callback.invoke(response);
        }
    }

    /**
     * The name is stored as given, with no check for null or empty values.
     */
    @ReactMethod
    public void updateDeviceName(String deviceName) {
        MainApplication.currentDeviceAlias = deviceName;
    }
}
