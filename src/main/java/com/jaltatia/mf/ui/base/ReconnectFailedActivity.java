/*
 * Shows the router's Wi-Fi names and passwords from MainApplication.guidanceEntity, laid out by
 * which bands the router supports. The subtitle is chosen by the relay_success extra, and a LAN
 * address line is added when lan_ip is given. onPreLoad reads feature flags, creates the loading
 * dialog and registers for events. onLoadData finds and fills the views, and onPostLoad attaches
 * click listeners to views found there. Back and the title bar's right button open the device
 * list. The refresh button either opens the device list at once or, with no LAN IP, first runs an
 * upgrade check whose reply appEventHandler turns into navigation or an error.
 */
package com.jaltatia.mf.ui.base;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.entrysection.CloudDeviceActivity;
import com.jaltatia.mf.ui.entrysection.LocalDeviceActivity;
import com.jaltatia.mf.util.AppUtil;

public class ReconnectFailedActivity extends BaseTitleActivity implements View.OnClickListener {
    private int upgradeRequestId;//更新固件的id
    private String lanIp;
    private boolean support5G;//5G
    /**
     * Set from the WLAN_TRIPLE feature. It selects the three-section layout only when support5G is
     * false.
     */
    private boolean support5G1;
    private boolean supportBS;//Band Steering 智能双频
    private boolean bsEnabled;//是否打开了双频合一
    private LinearLayout bottomSection;
    private TextView topSsidText;
    private TextView topWifiHintText;
    private TextView topPasswdText;
    private LinearLayout middleSection;
    private TextView middleSsidText;
    private TextView middlePasswdText;
    private TextView bottomSsidText;
    private TextView bottomPasswdText;
    private TextView gotoWifiText;
    private TextView noWifiRefreshButton;

    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Only the reply to requestUpgradeCheck is handled, and the loading dialog shown there
            // is closed whatever the outcome.
            if (event.id == upgradeRequestId) {
                loadingDialog.dismiss();
                // A param0 of 0 means success and opens the device list. Any other value is passed
                // to the base class's handleAppEvent.
                if (event.param0 == 0) {
                    openDeviceList();
                } else {
                    ReconnectFailedActivity.this.handleAppEvent(event);
                }
            }
        }
    };

    //打开系统WiFi设置
    private void openWifiSettings() {
        Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiSettingIntent);
    }

    private void requestUpgradeCheck() {
        loadingDialog.show();
        // The id is stored so that appEventHandler can match the reply. loadingDialog is created
        // in onPreLoad, which has to have run first.
        upgradeRequestId = appContext.devReqCheckUpgradeInfo();
    }

    public void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            // GONE rather than INVISIBLE, so hidden sections take up no space in the layout.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the device list instead of the default back handling, and this activity is
        // not finished here.
        openDeviceList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_right:
                openDeviceList();
                break;

            case R.id.setting_reconnect_goto_wifi_tv:
                openWifiSettings();
                break;
            case R.id.setting_reconnect_no_wifi_refresh:
                // With no LAN IP, upgrade info is checked first and the device list opens only
                // after a successful reply. With a LAN IP, the list opens at once.
                if (TextUtils.isEmpty(lanIp)) {
                    requestUpgradeCheck();
                } else {
                    openDeviceList();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_reconnect_failed);
    }

    @Override
    public void onPreLoad() {
        // Registered before any request can be sent, and removed in onDestroy.
        appContext.registerEventListener(appEventHandler);

        support5G = appContext.supportFeature(MFAppContext.WLAN_DOUBLE);//是否支持5G
        support5G1 = appContext.supportFeature(MFAppContext.WLAN_TRIPLE);
        supportBS = appContext.supportFeature(MFAppContext.WLAN_BS);//是否支持双频合一
        // bsEnabled comes from the shared guidance data, while supportBS comes from the router's
        // features; both must be true for the combined layout.
        bsEnabled = MainApplication.guidanceEntity.enableBS;
        loadingDialog = AppUtil.createLoadingDialog(this, null);  //lanIp无法获取到的loading信号
    }

    @Override
    protected void onPostLoad() {
        // gotoWifiText and noWifiRefreshButton are assigned in onLoadData, so this relies on
        // onLoadData having run before.
        getRightButton().setOnClickListener(this);    //获取上面右侧文字的点击事件
        gotoWifiText.setOnClickListener(this);
        noWifiRefreshButton.setOnClickListener(this);//没有检测到Wifi的刷新

    }

    @Override
    public void onLoadData() {
        // lan_ip also drives the refresh button in onClick: a missing or empty value means an
        // upgrade check comes first.
        lanIp = getIntent().getStringExtra("lan_ip");
        boolean relaySuccess = getIntent().getBooleanExtra("relay_success", false);
        //上面的提示语初始化
        if (relaySuccess) {
            setSubTitle(R.string.wan_settings_relay_status_success);
        } else {
            setSubTitle(R.string.router_reboot_wifi_connect_manually);
        }

        getRightButton().setText(R.string.dhcp_setting_mode_off);
        getRightButton().setVisibility(View.VISIBLE);
        //界面的View初始化
        middleSection = (LinearLayout) findViewById(R.id.reconnect_failed_middle_section);
        bottomSection = (LinearLayout) findViewById(R.id.reconnect_failed_bottom_section);
        topSsidText = (TextView) findViewById(R.id.setting_reconnect_top_ssid_tv);
        topWifiHintText = (TextView) findViewById(R.id.reconnect_failed_top_section_wifi_hint);
        topPasswdText = (TextView) findViewById(R.id.setting_reconnect_top_passwd_tv);
        middleSsidText = (TextView) findViewById(R.id.setting_reconnect_middle_ssid_tv);
        middlePasswdText = (TextView) findViewById(R.id.setting_reconnect_middle_passwd_tv);
        bottomSsidText = (TextView) findViewById(R.id.setting_reconnect_bottom_ssid_tv);
        bottomPasswdText = (TextView) findViewById(R.id.setting_reconnect_bottom_passwd_tv);
        gotoWifiText = (TextView) findViewById(R.id.setting_reconnect_goto_wifi_tv);
        noWifiRefreshButton = (Button) findViewById(R.id.setting_reconnect_no_wifi_refresh);

        // With a LAN IP, the address is shown as a third title line and both buttons get different
        // labels.
        if (!TextUtils.isEmpty(lanIp)) {
            setThirdTitle(getString(R.string.setting_wireless_relay_lan_ip, lanIp));
            gotoWifiText.setText(R.string.common_go_setting);
            noWifiRefreshButton.setText(R.string.router_select_cannot_find_connected_wifi);
        }

        //逻辑处理，判断打开了哪些功能 增加当前页面的提示
        if (supportBS && bsEnabled) {
            //打开了合并功能
            topSsidText.setText(MainApplication.guidanceEntity.wifiBSSSID);
            topPasswdText.setText(MainApplication.guidanceEntity.wifiBSPWD);
            topWifiHintText.setText(getString(R.string.wifi));
            hideViews(new View[]{
                    middleSection,
                    bottomSection
            });

        } else {
            //没有打开合并功能
            topSsidText.setText(MainApplication.guidanceEntity.wifi2GSSID);
            topPasswdText.setText(MainApplication.guidanceEntity.wifi2GPWD);
            // support5G is tested before support5G1, so a router reporting both gets the
            // two-section layout. With double band only, the top shows 2.4G, the middle shows 5G
            // and the bottom is hidden. With triple only, all three sections are filled. With
            // neither, only the top section remains.
            if (support5G) {
                //5G
                middleSsidText.setText(MainApplication.guidanceEntity.wifi5GSSID);
                middlePasswdText.setText(MainApplication.guidanceEntity.wifi5GPWD);
                hideViews(new View[]{
                        bottomSection
                });
            } else if (support5G1) {
                //5G1
                middleSsidText.setText(MainApplication.guidanceEntity.wifi5G1SSID);
                middlePasswdText.setText(MainApplication.guidanceEntity.wifi5G1PWD);
                bottomSsidText.setText(MainApplication.guidanceEntity.wifi5G4SSID);
                bottomPasswdText.setText(MainApplication.guidanceEntity.wifi5G4PWD);
            } else {
                hideViews(new View[]{
                        middleSection,
                        bottomSection
                });
            }
        }

    }

    public void openDeviceList() {
        Intent intent;
        if (MainApplication.isCloudMode()) {
            intent = new Intent(this, CloudDeviceActivity.class);
            // If a CloudDeviceActivity is already in the task, CLEAR_TOP closes the activities
            // above it, this one included, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, LocalDeviceActivity.class);
            // The local list gets no flag, so this call leaves this activity in the back stack.
            intent.putExtra("isFromInit", true);
        }
        startActivity(intent);
    }
}
