/*
 * Screen that lists the router's advanced settings, shows the cloud account binding state and the
 * update dots, and opens the matching setting screen when a row is tapped. Each onResume registers
 * two broadcast receivers and an app event listener, resets the account row, and then either shows
 * the stored user email (cloud mode) or sends a bind-info request (local mode). Each onPause
 * unregisters all three, clears the handler and cancels the three stored task ids. The account
 * row's tag carries the bind state that jumpAction reads. A "jump_type" extra arriving through
 * onNewIntent is acted on at the next onResume.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.ServiceConstants;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageUnbindActivity;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageUnlinkActivity;
import com.jaltatia.mf.ui.base.BaseActivity;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.wifison.WifiSonCheckFwVersionActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

public class MFRouterSettingsActivity extends BaseActivity {
    LinearLayout allLayout;
    LoadingView loadingView;
    DoubleTextImageViewItem accountItem;
    DoubleTextImageViewItem firmwareUpdateItem;
    DoubleTextImageViewItem appSettingItem;

    /**
     * Read from the "jump_type" extra and set to -1 when it is absent; jumpByType maps 0 to the
     * network settings row and 1 to the firmware update, and ignores every other value.
     */
    private int jumpType;

    /**
     * Set by onNewIntent and cleared in onResume, so a jump requested by a new intent runs once,
     * after the receivers and the event listener are registered.
     */
    private boolean jumpPending = false;

    /**
     * Ids returned by the device request calls; onPause passes both of them, together with
     * moduleSpecTaskId, to appCancelTaskByIDs.
     */
    int bindInfoTaskId;
    int lanStatusTaskId;

    private Handler handler;

    @Override
    protected void setContentLayout() {
        setContentLayout(R.layout.activity_advanced_settings);
    }

    @Override
    protected void initViews() {
        loadingView.startLoading(this);
        setTitleText(CommonUtils.getString(R.string.advanced_settings_activity_title));
        getLeftButton().setVisibility(View.INVISIBLE);
        getRightButton().setVisibility(View.INVISIBLE);
        AppUtil.showNewVersionDot(this, firmwareUpdateItem);
        // When a module spec is already cached, the rows are refreshed at once; otherwise it is
        // requested first, behind a loading dialog.
        if (MainApplication.moduleSpec != null) {
            refreshView();
        } else {
            requestModuleSpec();
        }
    }

    /**
     * Filled by requestBindInfo, which also shows the loading dialog; only bindInfoTaskId, from
     * the background request in onResume, is cancelled in onPause.
     */
    int bindInfoRequestId;

    @Override
    protected void initIntentData() {
        // onNewIntent calls this again, so the loading dialog, jumpType and handler are all
        // rebuilt from the new intent.
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        jumpType = getIntent().getIntExtra("jump_type", -1);
        handler = new SettingsHandler(this);
    }

    @Override
    protected void findView(View view) {
        allLayout = (LinearLayout) findViewById(R.id.layout_advanced_settings_all);
        loadingView = (LoadingView) findViewById(R.id.lv_advanced_settings_loading_action);
        accountItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_account);
        appSettingItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_app_setting);
        firmwareUpdateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_fw_update);
    }

    /**
     * Click handler shared by the settings rows and by jumpByType. The account row is handled on
     * its own and returns early; every other known id picks a target activity, and an id with no
     * case starts nothing.
     */
    public void jumpAction(View view) {

        Class<?> jumpClazz = null;

        switch (view.getId()) {
            case R.id.dtiv_advanced_settings_account:
                // The tag holds the bind state and is reset to 0 in onResume. A value of 1 opens
                // the unbind screen with the shown user name, 2 opens the unlink screen and 3
                // shows the name. Any other value, such as 0 while bind info is still pending,
                // shows the "getting account" toast.
                int bindInfoState = Integer.parseInt(accountItem.getTag().toString());
                if (bindInfoState == 1) {
                    Intent cloudIntent = new Intent(this, CloudAccountManageUnbindActivity.class);
                    cloudIntent.putExtra("username", accountItem.getRightTextView().getText().toString());
                    // FLAG_ACTIVITY_NO_HISTORY keeps the unbind screen out of the back stack once
                    // the user leaves it.
                    cloudIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(cloudIntent);
                } else if (bindInfoState == 2) {
                    startActivity(new Intent(this, CloudAccountManageUnlinkActivity.class));
                } else if (bindInfoState == 3) {
                    showAccountName(accountItem.getRightTextView().getText().toString());
                } else {
                    ToastUtils.showToast(R.string.advanced_settings_get_bind_account_doing);
                }
                return;
            case R.id.tiv_advanced_settings_net_setting:
                jumpClazz = RouterNetSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_wireless_setting:
                jumpClazz = RouterHostSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_guest_setting:
                jumpClazz = RouterGuestNetSettingActivity.class;
                break;
            case R.id.tiv_advanced_settings_wds_setting:
                // In cloud mode WDS is refused with a toast, and the method returns before any
                // target is chosen.
                if (MainApplication.isCloudMode()) {
                    ToastUtils.showToast(R.string.wan_settings_wds_only_support_local);
                    return;
                }
                jumpClazz = RouterWdsSettingsMainActivity.class;
                break;
            case R.id.tiv_advanced_settings_lan_setting:
                jumpClazz = RouterLanSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_hnat_setting:
                jumpClazz = RouterHnatSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_dhcp_setting:
                jumpClazz = RouterDHCPSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_reboot_or_reset_router:
                jumpClazz = RebootOrResetActivity.class;
                break;
            case R.id.tiv_advanced_settings_elink_module:
                jumpClazz = RouterElinkModuleSettingActivity.class;
                break;
            case R.id.tiv_advanced_settings_elink_mode_switch:
                jumpClazz = RouterElinkModeSwitchActivity.class;
                break;
            case R.id.dtiv_advanced_settings_app_setting:
                jumpClazz = AboutActivity.class;
                break;
            default:
                break;
        }

        if (jumpClazz != null) {
            AppUtil.startActivity(this, jumpClazz);
        }
    }

    public void modifyAdminPwd(View view) {
        AppUtil.startActivity(this, ModifyAdminPasswordAndNameActivity.class);
    }

    /**
     * Back launches the home screen through an ACTION_MAIN / CATEGORY_HOME intent and does not
     * call super, so this activity is not finished.
     */
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(setIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so initIntentData rereads jump_type
        // from it; the jump itself waits for onResume.
        setIntent(intent);
        initIntentData();
        jumpPending = true;
    }

    @Override
    protected void onPause() {
        Logger.logDebug("onPause");
        // Drops the DelayedCheckRunnable posted in onResume if it has not run yet.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(routerReceiver);
        unregisterReceiver(updateIndicatorReceiver);
        appContext.unregisterEventListener(eventHandler);
        appContext.appCancelTaskByIDs(bindInfoTaskId, lanStatusTaskId, moduleSpecTaskId);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The receivers are registered with BROADCAST_PERMISSION, so they only get broadcasts from
        // senders holding that permission.
        registerReceiver(routerReceiver, new IntentFilter(ServiceConstants.ROUTER_STATUS_ACTION),
                ServiceConstants.BROADCAST_PERMISSION, null);
        registerReceiver(updateIndicatorReceiver, new IntentFilter("com.fast.cloudapp.update_indicator"),
                ServiceConstants.BROADCAST_PERMISSION, null);
        appContext.registerEventListener(eventHandler);
        // The pending jump runs after the listeners are in place and before the rows below are
        // reset.
        if (jumpPending) {
            jumpPending = false;
            jumpByType();
        }
        // Clearing the row and setting its tag to 0 makes taps show the "in progress" toast until
        // a bind result is written into the row.
        accountItem.setRightText(null);
        accountItem.setTag(0);
        appSettingItem.getRightTextView().setVisibility(View.INVISIBLE);
        firmwareUpdateItem.getRightTextView().setVisibility(View.INVISIBLE);
        // Cloud mode takes the email from prefs and checks the firmware indicator by the current
        // cloud device's MAC. Local mode requests bind info and checks the indicator by the stored
        // router MAC.
        if (MainApplication.isCloudMode()) {
            showMessageOnUi(1, SharedPrefs.getUserEmail());
            if (MainApplication.currentCloudDevice != null && MainApplication.getPushMsgDao().isSettingIndicatorOn(
                    MainApplication.currentCloudDevice.getMac())) {
                AppUtil.setItemRightVisibility(this, firmwareUpdateItem, View.VISIBLE);
            }
        } else {
            requestBindInfoTask();
            if (MainApplication.getPushMsgDao().isSettingIndicatorOn(SharedPrefs.getRouterMac(""))) {
                AppUtil.setItemRightVisibility(this, firmwareUpdateItem, View.VISIBLE);
            }
        }

        // The app row's dot is hidden only when the installed version code is at least the stored
        // one and neither an app nor a feedback update is flagged. The stored code defaults to -1,
        // so if none is stored, only the two flags decide. Example: installed 10, stored 12, no
        // feedback flag, so the new-version dot is shown. A feedback update takes priority over
        // the new-version dot.
        if (AppUtil.getVersionCode(this) >= SharedPrefs.getAppVersionCode(-1)
                && !SharedPrefs.hasAppUpdate() && !SharedPrefs.hasFeedbackUpdate()) {
            AppUtil.setItemRightVisibility(this, appSettingItem, View.INVISIBLE);
        } else {
            if (SharedPrefs.hasFeedbackUpdate()) {
                AppUtil.showFeedbackNewDot(this, appSettingItem);
                AppUtil.setItemRightVisibility(this, appSettingItem, View.VISIBLE);
            } else {
                AppUtil.showNewVersionDot(this, appSettingItem);
                AppUtil.setItemRightVisibility(this, appSettingItem, View.VISIBLE);
            }
        }

        // Posted 2000 ms after every resume; onPause removes it if it is still queued.
        handler.postDelayed(new DelayedCheckRunnable(this), 2000);
        Logger.logDebug("onResume");
        super.onResume();
    }

    /**
     * Devices that support the WIFI_SON feature go to the WifiSon firmware check screen; all
     * others go to the router firmware check screen.
     */
    public void updateFirmware(View view) {
        startActivity(appContext.supportFeature(MFAppContext.WIFI_SON) ? new Intent(
                this, WifiSonCheckFwVersionActivity.class) : new Intent(this,
                RouterCheckFwVersionActivity.class));
    }

    /**
     * runOnUiThread lets receivers and event callbacks call this from any thread and still update
     * the views safely on the UI thread.
     */
    private void showMessageOnUi(final int operation, final String... message) {
        runOnUiThread(new ShowBindAccountRunnable(this, operation, message));
    }

    private void showAccountName(final String accountName) {
        runOnUiThread(new ShowAccountNameRunnable(this, accountName));
    }


    /**
     * Registered with appContext in onResume and unregistered in onPause.
     */
    private MFAppEvent.AppEventHandler eventHandler = new SettingsEventHandler(this);

    /**
     * Sends the same request as requestBindInfoTask but keeps its id separately and shows the
     * loading dialog.
     */
    final void requestBindInfo() {
        bindInfoRequestId = appContext.devReqAcquireBindInfo();
        loadingDialog.show();
    }

    private void requestBindInfoTask() {
        bindInfoTaskId = appContext.devReqAcquireBindInfo();
    }

    final void requestLanStatus() {
        lanStatusTaskId = appContext.devReqGetLANStatus(false);
    }

    /**
     * Replays a row tap from jumpType without user input, by passing the looked-up row view to the
     * normal click handler.
     */
    final void jumpByType() {
        switch (jumpType) {
            case 0:
                jumpAction(findViewById(R.id.tiv_advanced_settings_net_setting));
                break;
            case 1:
                updateFirmware(findViewById(R.id.dtiv_advanced_settings_fw_update));
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver routerReceiver = new RouterStatusReceiver(this);

    private BroadcastReceiver updateIndicatorReceiver = new UpdateIndicatorReceiver(this);

    int moduleSpecTaskId;

    /**
     * Makes a new loading dialog before showing it; the returned task id is cancelled in onPause.
     */
    private void requestModuleSpec() {
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        moduleSpecTaskId = appContext.devReqGetModuleSpec();
        loadingDialog.show();
    }

    /**
     * Always runs on the UI thread, so it can be called from request callbacks as well as from
     * initViews.
     */
    final void refreshView() {
        runOnUiThread(new RefreshViewRunnable(this));
    }
}
