/*
 * Hosts a bottom tab bar whose tabs each run a child activity, through the LocalActivityManager,
 * inside a single container view. On start or on a new intent, handleIntent reads the device MAC,
 * the push event type and the plugin id. It then picks a tab and either loads it, fetches the
 * cloud device list first, or hands control to InitAppActivity for login or device choice. The
 * device-list reply arrives through appEventHandler, which posts message 5 to uiHandler so the tab
 * loads only while the group is neither paused nor exiting. Two broadcast receivers, registered in
 * onResume and unregistered in onPause, keep the settings tab's badge current through
 * showIndicator and updateSettingsIcon.
 */
package com.jaltatia.mf.ui.base;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.cloud.ResponseCallback;
import com.jaltatia.mf.cloud.RouterModuleRequest;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.devicemanage.RouterNormalTerminalActivity;
import com.jaltatia.mf.ui.statussection.MFRouterStatusActivity;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.wifison.WifiSonConnectedActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.reactnative.componententry.MFRctMeshRoutersActivity;
import com.jaltatia.reactnative.componententry.MFRctSettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class TabActivityGroup
extends ActivityGroup {
    /**
     * MAC from the intent's device_mac extra; null means any already selected cloud device is
     * accepted as is.
     */
    private String deviceMac;
    /**
     * Set by redirectToLogin and never cleared, so uiHandler drops every message that arrives
     * after a logout redirect.
     */
    private boolean exiting;
    /**
     * True from onPause until onResume; uiHandler drops device-list results in that window, so no
     * tab is loaded into a paused group.
     */
    private boolean paused = false;
    /**
     * Key of the tab to open: first taken from the launch_type extra in onCreate, then overwritten
     * by handleIntent whenever the intent carries a push event type.
     */
    private String launchTab;
    private ProgressDialog loadingDialog;
    /**
     * Id returned by cloudReqAcquireDeviceList; appEventHandler matches incoming events against it
     * so it handles only the reply to this group's own request.
     */
    private int deviceListRequestId;
    private ArrayList<CloudDeviceInfoBean> cloudDevices;
    /**
     * Holds one child decor view at a time; switchTab and switchTabWithExtras empty it before
     * adding the next.
     */
    private LinearLayout tabContainer;
    /**
     * Whether the settings icon shows its badge; written only through setIndicatorState, read by
     * updateSettingsIcon.
     */
    private boolean showIndicator = false;
    /**
     * Key of the tab on display; updateSettingsIcon compares it with the settings key to choose
     * highlighted or normal art. Starts as, and on each new intent is reset to, the key that loads
     * MFRouterStatusActivity.
     */
    private String currentTabName = "\u72b6\u6001";
    private ImageView statusTab;
    private TextView statusText;
    private View statusLayout;
    private ImageView terminalsTab;
    private TextView terminalsText;
    private View terminalsLayout;
    private ImageView meshTab;
    private TextView meshText;
    private View meshSubLayout;
    private View meshLayout;
    /**
     * From the pushmsg_event_type extra; it chooses launchTab and is passed on to the status and
     * settings children as their jump string.
     */
    private String pushEventType;
    private ImageView wifisonTab;
    private TextView wifisonText;
    private View wifisonSubLayout;
    private View wifisonLayout;
    private ImageView settingsTab;
    private TextView settingsText;
    private View settingsLayout;
    private View tabBar;
    private View tabBarDivider;
    private String pluginId;
    /**
     * Registered in onCreate and again on every onResume, removed in onPause; it runs on the main
     * thread and finishes the cloud path started by handleIntent.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler(){

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            if (appEvent.id != TabActivityGroup.this.deviceListRequestId) {
                return;
            }
            // The dialog was shown by handleIntent just before the request was sent, so it is
            // dismissed whatever the outcome.
            TabActivityGroup.this.loadingDialog.dismiss();
            // A param0 of 0 is taken as success; any other value shows the cancel dialog and
            // leaves the group on screen.
            if (appEvent.param0 == 0) {
                TabActivityGroup.this.cloudDevices = MainApplication.instance.getAppContext().appGetCloudDeviceList();
                // An empty or missing list holds no device to load, so the user picks one.
                if (TabActivityGroup.this.cloudDevices == null || TabActivityGroup.this.cloudDevices.size() <= 0) {
                    TabActivityGroup.this.redirectToDeviceLogin();
                    return;
                }
                // deviceMac is non-null here because the list is only requested when a MAC was
                // given. Matching ignores case, so "aa:bb" matches "AA:BB"; the first match
                // becomes the current device.
                Iterator iterator = TabActivityGroup.this.cloudDevices.iterator();
                while (iterator.hasNext()) {
                    CloudDeviceInfoBean cloudDeviceInfoBean = (CloudDeviceInfoBean)iterator.next();
                    if (cloudDeviceInfoBean.getMac().compareToIgnoreCase(TabActivityGroup.this.deviceMac) != 0) continue;
                    MainApplication.currentCloudDevice = cloudDeviceInfoBean;
                    // Loading is posted to uiHandler rather than done here so the paused and
                    // exiting checks apply; the bundle keys must match those read in
                    // handleMessage.
                    Message message = Message.obtain();
                    message.what = 5;
                    Bundle bundle = new Bundle();
                    bundle.putString("MSG_CLOUD_GET_DEVICE_INFO_PLUGINID", TabActivityGroup.this.pluginId);
                    bundle.putString("MSG_CLOUD_GET_DEVICE_INFO_MESSAGETYPE", TabActivityGroup.this.pushEventType);
                    message.setData(bundle);
                    TabActivityGroup.this.uiHandler.sendMessage(message);
                    break;
                }
                // Without a match the current device is none or an earlier one, not the requested
                // one, so the user picks one.
                if (MainApplication.currentCloudDevice == null || MainApplication.currentCloudDevice.getMac().compareToIgnoreCase(TabActivityGroup.this.deviceMac) != 0) {
                    TabActivityGroup.this.redirectToDeviceLogin();
                }
            } else {
                AppUtil.createCancelDialog(TabActivityGroup.this).show();
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity and runs its messages there.
     */
    private Handler uiHandler = new Handler(){

        public void handleMessage(Message message) {
            // Messages arriving while paused or exiting are discarded, not deferred until resume.
            if (!TabActivityGroup.this.exiting && !TabActivityGroup.this.paused) {
                switch (message.what) {
                    case 5: {
                        // Reads back the event type and plugin id stored under the same keys by
                        // appEventHandler.
                        TabActivityGroup.this.loadChildActivity(message.getData().getString("MSG_CLOUD_GET_DEVICE_INFO_MESSAGETYPE"), message.getData().getString("MSG_CLOUD_GET_DEVICE_INFO_PLUGINID"));
                        TabActivityGroup.this.refreshIndicator();
                    }
                }
            }
        }
    };
    /**
     * Recomputes the badge only for the three update-related push event types; a null type or any
     * other type is ignored.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver(){

        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity appPushMsgBroadcastEntity = (AppPushMsgBroadcastEntity)intent.getParcelableExtra("msg_service_extra");
            String eventType = appPushMsgBroadcastEntity.eventType;
            if (eventType != null && (eventType.compareTo("newFirmware") == 0 || appPushMsgBroadcastEntity.eventType.compareTo("newApp") == 0 || appPushMsgBroadcastEntity.eventType.compareTo("newPlugIn") == 0)) {
                TabActivityGroup.this.updateIndicator();
            }
        }

    };
    /**
     * The setting extra drives the badge: -1, the default when the extra is absent, changes
     * nothing; 1 turns it on and any other value, such as 0 or 2, turns it off.
     */
    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("update_indicator_extra_market", -1);
            final int settingFlag = intent.getIntExtra("update_indicator_extra_setting", -1);
            if (settingFlag == -1) {
                return;
            }
            // runOnUiThread runs the update at once when already on the main thread and posts it
            // otherwise.
            TabActivityGroup.this.runOnUiThread(new Runnable(){

                public void run() {
                    TabActivityGroup.this.setIndicatorState(settingFlag == 1);
                }
            });
        }


    };

    /**
     * A null intent means the call comes from onCreate and every extra is read from the activity's
     * own intent; onNewIntent passes the new one. Checks run in order: a newApp push first, then
     * the login token for the current mode, then device selection, and each redirect returns
     * before any tab is loaded.
     */
    private void handleIntent(Intent intent) {
        this.deviceMac = intent == null ? this.getIntent().getStringExtra("device_mac") : intent.getStringExtra("device_mac");
        String pushEvent = intent == null ? this.getIntent().getStringExtra("pushmsg_event") : intent.getStringExtra("pushmsg_event");
        this.pushEventType = intent == null ? this.getIntent().getStringExtra("pushmsg_event_type") : intent.getStringExtra("pushmsg_event_type");
        this.pluginId = intent == null ? this.getIntent().getStringExtra("pushmsg_pluginid") : intent.getStringExtra("pushmsg_pluginid");
        // security selects the terminals key, network or newFirmware the settings key, and any
        // other non-null type the status key; a null type keeps launchTab as it was.
        if (this.pushEventType != null) {
            if (this.pushEventType.compareToIgnoreCase("security") == 0) {
                this.launchTab = "\u7ec8\u7aef";
            } else if (this.pushEventType.compareToIgnoreCase("network") == 0 || this.pushEventType.compareToIgnoreCase("newFirmware") == 0) {
                this.launchTab = "\u8bbe\u7f6e";
            } else {
                this.launchTab = "\u72b6\u6001";
            }
        }
        // A newApp push skips the login check: on first creation it hands over to InitAppActivity
        // with login type 9 and finishes, while on a new intent it opens AboutActivity on top and
        // keeps the group.
        if (pushEvent != null && pushEvent.compareToIgnoreCase("newApp") == 0) {
            if (intent == null) {
                this.redirectToInitAppPlainUpdate();
            } else {
                this.gotoAboutActivity();
            }
            return;
        }
        if (MainApplication.isCloudMode()) {
            // Cloud mode needs a stored cloud token before any device or tab work.
            if (SharedPrefs.getCloudAccessToken() == null) {
                this.redirectToLogin();
                return;
            }
            CloudDeviceInfoBean currentDevice = MainApplication.currentCloudDevice;
            // The selected device is reused when no MAC was asked for or the MAC matches it
            // ignoring case; for example, a null deviceMac with a selected device loads the tab at
            // once.
            if (currentDevice != null && (this.deviceMac == null || this.deviceMac.compareToIgnoreCase(currentDevice.getMac()) == 0)) {
                this.loadChildActivity(this.pushEventType, this.pluginId);
                return;
            }
            // The requested MAC differs from the selected device, or none is selected: fetch the
            // list and let appEventHandler finish, with the loading dialog left showing.
            if (this.deviceMac != null) {
                this.loadingDialog = AppUtil.createLoadingDialog(this, null);
                this.loadingDialog.show();
                this.deviceListRequestId = MainApplication.instance.getAppContext().cloudReqAcquireDeviceList();
                return;
            }
            // Reached only with no MAC requested and no device selected.
            if (MainApplication.currentCloudDevice == null) {
                this.redirectToDeviceLogin();
                return;
            }
        } else if (SharedPrefs.getRouterAccessToken() == null) {
            this.redirectToLogin();
            return;
        }
        this.loadChildActivity(this.pushEventType, this.pluginId);
    }

    /**
     * tabName must be one of the five keys tested below; each passes itself as the
     * LocalActivityManager id, so a tab's child is tracked under its key and redirectToLogin can
     * look the status child up by that key.
     */
    private void switchTab(String tabName, Class<?> activityClass) {
        this.tabContainer.removeAllViews();
        Intent intent = new Intent(this, activityClass);
        this.currentTabName = tabName;
        View view = null;
        if (tabName.compareToIgnoreCase("\u72b6\u6001") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("\u7ec8\u7aef") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("\u5b50\u8def\u7531") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("Mesh\u7ec4\u7f51") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("\u8bbe\u7f6e") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        // MATCH_PARENT makes the child's decor view fill the container.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.tabContainer.addView(view);
    }

    /**
     * The jump string, compared ignoring case, adds extras: network puts jump_type 0, newFirmware
     * puts jump_type 1, PlugInMessage puts PLUGIN_ID; a null or empty string adds none. tabName
     * must be one of the four keys tested below.
     */
    private void switchTabWithExtras(String tabName, Class<?> activityClass, String jumpString, String pluginId) {
        this.tabContainer.removeAllViews();
        Intent intent = new Intent(this, activityClass);
        if (jumpString != null && jumpString.length() != 0) {
            if (jumpString.compareToIgnoreCase("network") == 0) {
                intent.putExtra("jump_type", 0);
            } else if (jumpString.compareToIgnoreCase("newFirmware") == 0) {
                intent.putExtra("jump_type", 1);
            } else if (jumpString.compareToIgnoreCase("PlugInMessage") == 0) {
                intent.putExtra("PLUGIN_ID", pluginId);
            }
            if (jumpString.compareToIgnoreCase("PlugInMessage") == 0) {
                intent.putExtra("PLUGIN_ID", pluginId);
            }
        }
        this.currentTabName = tabName;
        View view = null;
        if (tabName.compareToIgnoreCase("\u72b6\u6001") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("\u7ec8\u7aef") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("\u5b50\u8def\u7531") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        if (tabName.compareToIgnoreCase("\u8bbe\u7f6e") == 0) {
            view = this.getLocalActivityManager().startActivity(tabName, intent).getDecorView();
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.tabContainer.addView(view);
    }

    /**
     * Uses exact matching on launchTab: null or the status key, and any key outside settings,
     * terminals and sub-router, such as the mesh key, loads the status child with jump extras. The
     * settings key loads the settings child with jump extras and a null plugin id, terminals loads
     * its child without extras, and the sub-router key only restyles the icons without calling
     * switchTab.
     */
    private void loadChildActivity(String pushMessageEventType, String pluginId) {
        Log.v(TabActivityGroup.class.getName(), "loadChildActivity " + this.launchTab);
        if (this.launchTab != null && !CommonUtils.equalsExact(this.launchTab, "\u72b6\u6001")) {
            if (CommonUtils.equalsExact(this.launchTab, "\u8bbe\u7f6e") || CommonUtils.equalsExact(this.launchTab, "\u7ec8\u7aef") || CommonUtils.equalsExact(this.launchTab, "\u5b50\u8def\u7531")) {
                if (CommonUtils.equalsExact(this.launchTab, "\u8bbe\u7f6e")) {
                    this.switchTabWithExtras("\u8bbe\u7f6e", MFRctSettingsActivity.class, pushMessageEventType, null);
                    this.settingsTab.setImageResource(R.drawable.tabhost_settings_highlight);
                    this.settingsText.setTextColor(this.getResources().getColor(R.color.common_textview_enable_normal));
                    this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                    this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                    this.statusText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.terminalsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    // Restores normal art on whichever of the mesh or sub-router tabs the device
                    // supports.
                    this.resetSubTabColors();
                } else if (CommonUtils.equalsExact(this.launchTab, "\u7ec8\u7aef")) {
                    this.switchTab("\u7ec8\u7aef", RouterNormalTerminalActivity.class);
                    this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_highlight);
                    this.terminalsText.setTextColor(this.getResources().getColor(R.color.common_textview_enable_normal));
                    this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                    this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal);
                    this.statusText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.settingsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.resetSubTabColors();
                } else if (CommonUtils.equalsExact(this.launchTab, "\u5b50\u8def\u7531")) {
                    this.wifisonTab.setImageResource(R.drawable.tabhost_wifison_highlight);
                    this.wifisonText.setTextColor(this.getResources().getColor(R.color.common_textview_enable_normal));
                    this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                    this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                    this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal);
                    this.statusText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.terminalsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.settingsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                } else {
                    if (!CommonUtils.equalsExact(this.launchTab, "Mesh\u7ec4\u7f51")) {
                        this.updateIndicator();
                        return;
                    }
                    this.meshTab.setImageResource(R.drawable.tabhost_mesh_highlight);
                    this.meshText.setTextColor(this.getResources().getColor(R.color.common_textview_enable_normal));
                    this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                    this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                    this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal);
                    this.statusText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.terminalsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                    this.settingsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                }
            } else {
                this.switchTabWithExtras("\u72b6\u6001", MFRouterStatusActivity.class, pushMessageEventType, null);
                this.statusTab.setImageResource(R.drawable.tabhost_status_highlight);
                this.statusText.setTextColor(this.getResources().getColor(R.color.common_textview_enable_normal));
                this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal);
                this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                this.settingsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                this.terminalsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
                this.resetSubTabColors();
            }
        } else {
            this.switchTabWithExtras("\u72b6\u6001", MFRouterStatusActivity.class, pushMessageEventType, null);
            this.statusTab.setImageResource(R.drawable.tabhost_status_highlight);
            this.statusText.setTextColor(this.getResources().getColor(R.color.common_textview_enable_normal));
            this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal);
            this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
            this.settingsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
            this.terminalsText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
            this.resetSubTabColors();
        }
        // Every load path that reaches here recomputes the badge.
        this.updateIndicator();
    }

    /**
     * Shares the group's monitor with updateIndicator; Java monitors are reentrant, so the call
     * from inside updateIndicator does not block.
     */
    private synchronized void setIndicatorState(boolean enabled) {
        if (enabled) {
            this.showIndicator = true;
        } else {
            this.showIndicator = false;
        }
        this.updateSettingsIcon();
    }

    /**
     * The request runs in the background and both callbacks are empty, so its result is ignored
     * and the redirect does not wait for it.
     */
    private void logoutCloud() {
        RouterModuleRequest.requestLogout(null, false, null, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(TPException e) {

            }
        });
    }

    /**
     * Resets the global login state, stops the status child's polling, marks the group as exiting
     * and clears the token of the current mode. It then starts InitAppActivity with login type 7
     * in cloud mode or 10 in local mode and finishes.
     */
    private void redirectToLogin() {
        MainApplication.resetLoginState();
        // getActivity returns null when no child was ever started under that id, hence the null
        // check.
        MFRouterStatusActivity mFRouterStatusActivity = (MFRouterStatusActivity)this.getLocalActivityManager().getActivity("\u72b6\u6001");
        if (mFRouterStatusActivity != null) {
            mFRouterStatusActivity.pausePolling();
            mFRouterStatusActivity.resetGlobalRouterState();
        }
        // Set before the new activity starts so any device-list message still queued in uiHandler
        // is dropped.
        this.exiting = true;
        Intent intent = null;
        int loginType ;
        if (MainApplication.isCloudMode()) {
            SharedPrefs.clearCloudAccessToken();
            MainApplication.instance.getAppContext().appSetCloudLogin(0);
            intent = new Intent(this, InitAppActivity.class);
            loginType = 7;

        } else {
            // The token is read before it is cleared, so the logout request is sent only when a
            // router token was stored.
            if (SharedPrefs.getRouterAccessToken() != null) {
                logoutCloud();
            }
            SharedPrefs.clearRouterAccessToken();
            intent = new Intent(this, InitAppActivity.class);
            loginType = 10;
        }
        intent.putExtra("extra_login_type", loginType);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing InitAppActivity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Sends the user to device selection with login type 8 and leaves the stored tokens as they
     * are.
     */
    private void redirectToDeviceLogin() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Starts InitAppActivity without a login type; onCreate uses it when no router connection
     * exists.
     */
    private void redirectToInitApp() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Opens AboutActivity on top without finishing, so the group stays in the back stack.
     */
    private void gotoAboutActivity() {
        Log.v(TabActivityGroup.class.getName(), "gotoUpdateAppActivity ");
        Intent intent = new Intent(this, AboutActivity.class);
        this.startActivity(intent);
    }

    /**
     * Same hand-over as redirectToDeviceLogin but with login type 9.
     */
    private void redirectToInitAppPlainUpdate() {
        Log.v(TabActivityGroup.class.getName(), "gotoUpdateAppActivity ");
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 9);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * currentTabName is set before updateSettingsIcon runs, so the settings icon gets its
     * highlighted art, with or without the badge.
     */
    private void bindSettingsTab() {
        this.settingsTab = (ImageView)this.findViewById(R.id.settings_tab);
        this.settingsText = (TextView)this.findViewById(R.id.settings_tv);
        this.settingsLayout = this.findViewById(R.id.settings_layout);
        this.settingsLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                TabActivityGroup.this.currentTabName = "\u8bbe\u7f6e";
                TabActivityGroup.this.switchTab("\u8bbe\u7f6e", MFRctSettingsActivity.class);
                TabActivityGroup.this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                TabActivityGroup.this.statusText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                TabActivityGroup.this.terminalsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.resetSubTabColors();
                TabActivityGroup.this.updateSettingsIcon();
                TabActivityGroup.this.settingsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.common_textview_enable_normal));
            }
        });
    }

    /**
     * With currentTabName on the status key, updateSettingsIcon picks the normal settings art and
     * the badge stays visible when on.
     */
    private void bindStatusTab() {
        this.statusTab = (ImageView)this.findViewById(R.id.status_tab);
        this.statusText = (TextView)this.findViewById(R.id.status_tv);
        this.statusLayout = this.findViewById(R.id.status_layout);
        this.statusLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                TabActivityGroup.this.currentTabName = "\u72b6\u6001";
                TabActivityGroup.this.switchTab("\u72b6\u6001", MFRouterStatusActivity.class);
                TabActivityGroup.this.statusTab.setImageResource(R.drawable.tabhost_status_highlight);
                TabActivityGroup.this.statusText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.common_textview_enable_normal));
                TabActivityGroup.this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                TabActivityGroup.this.terminalsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.resetSubTabColors();
                TabActivityGroup.this.updateSettingsIcon();
                TabActivityGroup.this.settingsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    /**
     * switchTab has already set currentTabName; the assignment after it repeats the same value
     * before updateSettingsIcon reads it.
     */
    private void bindTerminalsTab() {
        this.terminalsTab = (ImageView)this.findViewById(R.id.terminals_tab);
        this.terminalsText = (TextView)this.findViewById(R.id.terminals_tv);
        this.terminalsLayout = this.findViewById(R.id.terminals_layout);
        this.terminalsLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                TabActivityGroup.this.switchTab("\u7ec8\u7aef", RouterNormalTerminalActivity.class);
                TabActivityGroup.this.currentTabName = "\u7ec8\u7aef";
                TabActivityGroup.this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                TabActivityGroup.this.statusText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_highlight);
                TabActivityGroup.this.terminalsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.common_textview_enable_normal));
                TabActivityGroup.this.resetSubTabColors();
                TabActivityGroup.this.updateSettingsIcon();
                TabActivityGroup.this.settingsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    /**
     * Mesh support, checked first wherever both matter, takes precedence over this feature for the
     * middle tab.
     */
    private boolean isWifisonSupported() {
        if (!MainApplication.instance.getAppContext().supportFeature(MFAppContext.WIFI_SON)) {
            return false;
        }
        return true;
    }

    private boolean isMeshSupported() {
        if (MainApplication.instance.getAppContext().supportFeature(MFAppContext.WIFI_SON_MESH)) {
            return true;
        }
        return false;
    }

    /**
     * Resets the single middle sub-tab the device uses: the mesh tab when mesh is supported,
     * otherwise the sub-router tab if that is supported, otherwise nothing.
     */
    private void resetSubTabColors() {
        if (this.isMeshSupported()) {
            this.meshTab.setImageResource(R.drawable.tabhost_mesh_normal);
            this.meshText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
        } else if (this.isWifisonSupported()) {
            this.wifisonTab.setImageResource(R.drawable.tabhost_wifison_normal);
            this.wifisonText.setTextColor(this.getResources().getColor(R.color.tabhost_text_normal_color));
        }
    }

    /**
     * A pending app or feedback update turns the badge on first. Next, a per-device flag from the
     * push message store, keyed by the current cloud device's MAC or the stored router MAC, turns
     * it on; otherwise it goes off. For example, in local mode with no app update and the flag set
     * for the router's MAC, the badge shows.
     */
    private synchronized void updateIndicator() {
        if (SharedPrefs.hasAppUpdate() || SharedPrefs.hasFeedbackUpdate()) {
            this.setIndicatorState(true);
            return;
        }
        // In cloud mode with no device selected yet, as while the device list is fetched, there is
        // no device to read the badge for; loading the tab refreshes it.
        if (MainApplication.isCloudMode() && MainApplication.currentCloudDevice == null) {
            return;
        }
        String mac = MainApplication.isCloudMode() ? MainApplication.currentCloudDevice.getMac() : SharedPrefs.getRouterMac("");
        if (MainApplication.getPushMsgDao().isSettingIndicatorOn(mac)) {
            this.setIndicatorState(true);
            return;
        }
        this.setIndicatorState(false);
    }

    /**
     * Same as updateIndicator; uiHandler and onResume call it after a tab loads or the group
     * returns.
     */
    private void refreshIndicator() {
        this.updateIndicator();
    }

    /**
     * Picks one of four settings icons from two facts: whether the settings tab is current, and
     * whether the badge is on.
     */
    private void updateSettingsIcon() {
        if (this.currentTabName.compareTo("\u8bbe\u7f6e") == 0) {
            if (this.showIndicator) {
                this.settingsTab.setImageResource(R.drawable.tabhost_settings_highlight_indicator);
            } else {
                this.settingsTab.setImageResource(R.drawable.tabhost_settings_highlight);
            }
        } else if (this.showIndicator) {
            this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal_indicator);
        } else {
            this.settingsTab.setImageResource(R.drawable.tabhost_settings_normal);
        }
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread.
     */
    public void hideTabBar() {
        this.runOnUiThread(new Runnable(){

            public void run() {
                TabActivityGroup.this.tabBar.setVisibility(View.GONE);
                TabActivityGroup.this.tabBarDivider.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Indices follow the bar's order: 0 status, 1 terminals, then the mesh or sub-router tab when
     * supported, and settings last, so settings is index 3 with a middle tab and 2 without.
     * Out-of-range indices are ignored; callOnClick runs the layout's click listener, so the
     * middle tab does nothing until showMeshSubTab or showWifisonSubTab has set one.
     */
    public void selectTab(final int index) {
        final ArrayList<View> arrayList = new ArrayList<View>(4);
        arrayList.add(this.statusLayout);
        arrayList.add(this.terminalsLayout);
        if (this.isMeshSupported()) {
            arrayList.add(this.meshLayout);
        } else if (this.isWifisonSupported()) {
            arrayList.add(this.wifisonLayout);
        }
        arrayList.add(this.settingsLayout);
        if (index < 0 || index >= arrayList.size()) {
            return;
        }
        this.runOnUiThread(new Runnable(){

            public void run() {
                ((View)arrayList.get(index)).callOnClick();
            }
        });
    }

    /**
     * Reveals the sub-router tab and installs its click listener; it touches views directly, so it
     * must be called on the main thread.
     */
    public void showWifisonSubTab() {
        this.wifisonSubLayout.setVisibility(View.VISIBLE);
        this.wifisonLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                TabActivityGroup.this.currentTabName = "\u5b50\u8def\u7531";
                TabActivityGroup.this.switchTab("\u5b50\u8def\u7531", WifiSonConnectedActivity.class);
                TabActivityGroup.this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                TabActivityGroup.this.statusText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                TabActivityGroup.this.terminalsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.wifisonTab.setImageResource(R.drawable.tabhost_wifison_highlight);
                TabActivityGroup.this.wifisonText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.common_textview_enable_normal));
                TabActivityGroup.this.updateSettingsIcon();
                TabActivityGroup.this.settingsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    /**
     * Reveals the mesh tab and installs its click listener; like showWifisonSubTab, it must run on
     * the main thread.
     */
    public void showMeshSubTab() {
        this.meshSubLayout.setVisibility(View.VISIBLE);
        this.meshLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                TabActivityGroup.this.currentTabName = "Mesh\u7ec4\u7f51";
                TabActivityGroup.this.switchTab("Mesh\u7ec4\u7f51", MFRctMeshRoutersActivity.class);
                TabActivityGroup.this.statusTab.setImageResource(R.drawable.tabhost_status_normal);
                TabActivityGroup.this.statusText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.terminalsTab.setImageResource(R.drawable.tabhost_terminals_normal);
                TabActivityGroup.this.terminalsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
                TabActivityGroup.this.meshTab.setImageResource(R.drawable.tabhost_mesh_highlight);
                TabActivityGroup.this.meshText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.common_textview_enable_normal));
                TabActivityGroup.this.updateSettingsIcon();
                TabActivityGroup.this.settingsText.setTextColor(TabActivityGroup.this.getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread.
     */
    public void showTabBar() {
        this.runOnUiThread(new Runnable(){

            public void run() {
                TabActivityGroup.this.tabBar.setVisibility(View.VISIBLE);
                TabActivityGroup.this.tabBarDivider.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Back presses go to the child on display; the group never handles them itself.
     */
    public void onBackPressed() {
        this.getCurrentActivity().onBackPressed();
    }

    /**
     * Views and tab listeners are bound before any redirect check, so loadChildActivity can
     * restyle icons when handleIntent loads a tab.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_tab_host);
        this.tabContainer = (LinearLayout)this.findViewById(R.id.tab_container);
        this.tabBar = this.findViewById(R.id.tab_bar);
        this.tabBarDivider = this.findViewById(R.id.tab_bar_divider);
        this.wifisonTab = (ImageView)this.findViewById(R.id.wifison_tab);
        this.wifisonText = (TextView)this.findViewById(R.id.wifison_tv);
        this.wifisonSubLayout = this.findViewById(R.id.middle_layout_sub_wifi);
        this.wifisonLayout = this.findViewById(R.id.wifison_layout);
        this.meshTab = (ImageView)this.findViewById(R.id.wifisonmesh_tab);
        this.meshText = (TextView)this.findViewById(R.id.wifisonmesh_tv);
        this.meshSubLayout = this.findViewById(R.id.middle_layout_sub_wifimesh);
        this.meshLayout = this.findViewById(R.id.wifisonmesh_layout);
        this.bindStatusTab();
        this.bindTerminalsTab();
        this.bindSettingsTab();
        // Without a router connection, hands over to InitAppActivity before reading any intent
        // extras.
        if (!MainApplication.instance.getAppContext().isRouterCommExist()) {
            this.redirectToInitApp();
            return;
        }
        // launch_type sets the first tab; handleIntent overrides it when a push event type is
        // present.
        this.launchTab = this.getIntent().getStringExtra("launch_type");
        this.handleIntent(null);
        // A redirect in handleIntent finishes the group, which then is neither resumed nor paused.
        if (this.isFinishing()) {
            return;
        }
        MainApplication.instance.getAppContext().registerEventListener(this.appEventHandler);
    }

    /**
     * The status key is restored as current before the new intent is handled, so the settings icon
     * uses normal art until another tab is chosen.
     */
    protected void onNewIntent(Intent intent) {
        this.currentTabName = "\u72b6\u6001";
        this.handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * paused is set first so uiHandler drops results from this point; the receivers and listener
     * removed here are those added in onResume.
     */
    protected void onPause() {
        this.paused = true;
        this.unregisterReceiver(this.pushReceiver);
        this.unregisterReceiver(this.indicatorReceiver);
        MainApplication.instance.getAppContext().unregisterEventListener(this.appEventHandler);
        super.onPause();
    }

    /**
     * The listener is removed before it is added so the registration from onCreate and each later
     * resume do not stack. Both receivers accept broadcasts only from senders holding
     * pushPermission.
     */
    protected void onResume() {
        this.paused = false;
        MainApplication.instance.getAppContext().unregisterEventListener(this.appEventHandler);
        MainApplication.instance.getAppContext().registerEventListener(this.appEventHandler);
        this.registerReceiver(this.pushReceiver, new IntentFilter(BasePushService.msgBroadcastAction), BasePushService.pushPermission, null);
        this.registerReceiver(this.indicatorReceiver, new IntentFilter("com.fast.cloudapp.update_indicator"), BasePushService.pushPermission, null);
        // In cloud mode with no device selected yet, the badge refresh is skipped.
        if (MainApplication.isCloudMode() && MainApplication.currentCloudDevice == null) {
            Logger.logDebug(TabActivityGroup.class.getName(), "sCurrentDevice is null");
        } else {
            this.refreshIndicator();
        }
        Logger.logInfo("onResume");
        super.onResume();
    }

}
