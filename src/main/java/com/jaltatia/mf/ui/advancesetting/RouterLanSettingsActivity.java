/*
 * Shows the router's LAN address settings (IP mode, IP address, netmask, MAC), lets the user edit
 * them, then commits and applies them and waits for the router to come back. Loading asks for the
 * system mode first when a relay feature is supported, then for the LAN status. The app event
 * handler routes each result by matching event.id against the request id stored when that request
 * was sent. Saving may first read the WLAN config, then commits and applies, and then either opens
 * the reconnect screen or polls through handler messages 2, 7, 8 and 9 for up to ten tries. The
 * request ids, mode, retryCount and the single progressDialog are shared by all of these paths.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.LanInfoBean;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;

/**
 * Screen for the router LAN settings. It relies on the BaseTitleActivity hooks in the order
 * onPreLoad, then findView, onLoadData, onPostLoad and onInitFinished to register the listener,
 * bind views and start loading.
 */
public class RouterLanSettingsActivity extends BaseTitleActivity{
    private TPEditor ipEditor; //ip地址编辑
    private TPEditor netmaskEditor; //子网掩码编辑
    private TextView macText; //MAC地址
    private DoubleTextImageViewItem modeItem; //动态/静态IP
    private LoadingView loadingView;
    private ErrorTryAgain errorTryAgain;
    private LinearLayout ipLayout;
    private LinearLayout netmaskLayout; //子网掩码layout

    private LanInfoBean lanInfo;
    private ProgressDialog progressDialog;

    /**
     * Set once in onPreLoad from AppUtil.isRouterMacInRange(). It decides whether saving reads the
     * WLAN config and hands off to the reconnect screen, or waits and then polls.
     */
    private boolean wifiConnected = false;
    /**
     * ssid, netId and bssid are filled only when wifiConnected is true, and are passed to
     * SettingReconnectActivity.
     */
    private String ssid;
    /**
     * Filled by saveWirelessConfig from the router's WLAN config for the current SSID, and forced
     * to "" when none is found.
     */
    private String wifiKey;
    private int netId;
    private String bssid;
    /**
     * Set only when the sys-mode request runs. Otherwise it keeps the int default 0, and
     * updateModeViews compares that value with SYS_MODE_ROUTER.
     */
    private int sysMode;
    /**
     * 0 means manual (static) and 1 means dynamic. It comes from the LAN status, from the mode
     * screen result, or stays as loaded.
     */
    private int mode;
    /**
     * Reset by message 2 and incremented by each message 7 or 8. The tenth failure stops polling.
     */
    private int retryCount;
    /**
     * Each *RequestId holds the id returned by the latest request of that kind, so appEventHandler
     * can tell which request an event answers.
     */
    private int lanStatusRequestId;
    private int commitRequestId;
    private int applyRequestId;
    private int wlanStatusRequestId;
    private int cloudListRequestId;
    private int discoverRequestId;
    private int sysModeRequestId;

    /**
     * The three relay flags are read from supportFeature in onPreLoad. Only relayModeSupported is
     * used later, by requestWlanStatus.
     */
    private boolean wdsRelaySupported = false; //WDS
    private boolean wiredRelaySupported = false; //有线连接
    private boolean relayModeSupported = false; //中继模式
    private ArrayList<RouterDiscoverDatagram> routerDevices;
    private ArrayList<CloudDeviceInfoBean> cloudDevices;

    /**
     * Registered in onPreLoad and unregistered in onDestroy. In every branch, param0 == 0 means
     * the request succeeded.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler(){
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if(event.id == lanStatusRequestId){
                loadingView.stopLoading(RouterLanSettingsActivity.this);
                if(event.param0 == 0){
                    //mode：0表示静态，1表示动态
                    getRightButton().setVisibility(View.VISIBLE);
                    //request lan confige success
                    lanInfo = appContext.appGetLanConfig();
                    // ip_mode arrives as a number string and is rewritten in place to the words
                    // that isLanConfigChanged compares against. "1" becomes "dynamic" and any
                    // other number becomes "manual".
                    if (Integer.parseInt(lanInfo.ip_mode) == 1) {
                        lanInfo.ip_mode = "dynamic";
                    } else {
                        lanInfo.ip_mode = "manual";
                    }
                    ipEditor.setText(lanInfo.ipaddr);
                    macText.setText(lanInfo.macaddr);
                    netmaskEditor.setText(lanInfo.netmask);

                    // mode starts as dynamic and is switched to 0 only for "manual". The label on
                    // modeItem follows the same choice.
                    mode = 1;
                    modeItem.setRightText(R.string.lan_settings_mode_auto);
                    if (lanInfo.ip_mode.equals("manual")) {
                        mode = 0;
                        modeItem.setRightText(R.string.lan_settings_mode_manual);
                    }
                    // Must run after mode is set, because it enables the IP and netmask rows only
                    // for manual mode on a router-mode device.
                    updateModeViews();
                }else{
                    handleAppEvent(event);
                }
            }

            else if(event.id == commitRequestId){
                if(event.param0 == 0){
                    // A successful commit chains straight into the apply request. Its result comes
                    // back as an event matching applyRequestId.
                    applyRequestId = appContext.devReqCommitApplyLANConfig();
                }else{
                    dismissProgressDialog();
                    handleAppEvent(event);
                }
            }

            else if(event.id == applyRequestId){
                dismissProgressDialog();

                // Both 0 and -1 take the wait path; any other code goes to handleAppEvent.
                if(event.param0 == 0 || event.param0 == -1) {
                    // Clears the local (non-cloud) login before the router's address changes.
                    exitCloudLogin();
                    showProgressDialog(R.string.lan_settings_wait_doing);
                    // The wait time is in seconds, as the 1000 multiplier shows.
                    final int waitTime = appContext.appGetIApplyLanWaitTime();
                    // With the router in Wi-Fi range, the reconnect screen opens after 2 s and its
                    // result (requestCode 0) later sends message 2. Otherwise message 2 is sent
                    // after waitTime seconds, for example 30 s for a wait time of 30.
                    if(wifiConnected) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startReconnectActivity(waitTime);
                            }
                        }, 2 * 1000);
                    }else{
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(2);
                            }
                        }, waitTime * 1000);
                    }
                }else{
                    handleAppEvent(event);
                }
            }
            else if(event.id == wlanStatusRequestId){
                if(event.param0 == 0){
                    // The WLAN config is stored so the reconnect screen can rejoin the network.
                    // Message 1 with arg1 0 then sends the LAN commit.
                    WirelessBean wlanBean = appContext.appGetRouterAllWlanInfo();
                    saveWirelessConfig(wlanBean);
                    Message m = new Message();
                    m.what = 1;
                    m.arg1 = 0; //success
                    handler.sendMessage(m);

                }else{
                    dismissProgressDialog();
                    handleAppEvent(event);
                }
            }
            else if(event.id == cloudListRequestId){
                // Looks for the current cloud device by MAC. Status 1 sends message 6 (online,
                // finish) and any other status sends message 7 (retry). The early return stops the
                // trailing 7 from being sent a second time.
                if(event.param0 == 0) {
                    boolean isOnline = false;
                    cloudDevices = appContext.appGetCloudDeviceList();
                    for(CloudDeviceInfoBean bean : cloudDevices){
                        if(CommonUtils.equalsIgnoreCase(bean.deviceMac,MainApplication.currentCloudDevice.deviceMac)){
                            if(bean.status==1){
                                handler.sendEmptyMessage(6);
                            }else{
                                handler.sendEmptyMessage(7);
                            }
                            isOnline = true;
                            break;
                        }
                    }
                    if(isOnline) return;
                }else if(event.param0 != -1) {
                    if(AppUtil.handleSessionError(activity,((int)event.lparam))){
                        return;
                    }
                }
                handler.sendEmptyMessage(7);
            }
            else if(event.id == discoverRequestId){
                if(event.param0 == 0){
                    /* Discover device success, check whether the active router device is in the range*/
                    routerDevices = appContext.appGetLocalRouterDeviceList();
                    // Message 9 checks whether the saved router MAC is among the devices found.
                    handler.sendEmptyMessage(9);
                }else{
                    // A failed discovery counts as one failed try through message 8.
                    handler.sendEmptyMessage(8);
                    handleAppEvent(event);
                }
            }
            else if(event.id == sysModeRequestId){
                if(event.param0 == 0){
                    sysMode = appContext.appGetSysMode();
                    // The LAN status is requested only after sysMode is known, so updateModeViews
                    // sees the right system mode.
                    lanStatusRequestId = appContext.devReqGetLANStatus(false);
                }else{
                    loadingView.stopLoading(RouterLanSettingsActivity.this);
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Message codes: 1 commits the LAN data after the WLAN read, 2 starts polling, 6 means the
     * router is online, 7 and 8 each count one failed check, and 9 inspects the discovered
     * routers. Returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(msg.arg1 == 0){
                        // Uses the current mode and the editor text converted with ipToInt. In
                        // dynamic mode the editors still hold the values loaded from the router.
                        commitRequestId = appContext.devReqCommitLANData(mode, AppUtil.ipToInt(ipEditor.getText().toString()),
                            AppUtil.ipToInt(netmaskEditor.getText().toString()));
                    }else{
                        dismissProgressDialog();
                        // A nonzero arg1 expects msg.obj to carry the error text to show.
                        ToastUtils.showRedDotToast(msg.obj.toString());
                    }
                    break;
                case 2:
                    // The retry count restarts each time polling begins, both after the reconnect
                    // screen and after the timed wait.
                    retryCount = 0;
                    if (MainApplication.isCloudMode()) {
                        showProgressDialog(R.string.router_reboot_wifi_device_check_online);
                        requestCloudDeviceList();
                    }else{
                        showProgressDialog(R.string.router_reboot_wifi_discovering);
                        discoverLocalRouters();
                    }
                    break;
                case 6:
                    //路由器在线
                    dismissProgressDialog();
                    ToastUtils.showToast(R.string.lan_settings_doing_success);
                    finish();
                    break;
                case 7:
                case 8:
                    retryCount++;
                    // With a 1 s delay between tries, about ten checks run before the dialog
                    // appears. The dialog cannot be cancelled, so its button is the only way on,
                    // and it restarts the app through the cloud or local init path.
                    if(retryCount == 10){
                        dismissProgressDialog();
                        final ConfirmDialog dialog = new ConfirmDialog(RouterLanSettingsActivity.this);
                        dialog.setCancelable(false);
                        dialog.setContent(MainApplication.isCloudMode() ? R.string.router_reboot_wifi_device_offline : R.string.discover_not_find_router);
                        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                        dialog.onContentUpdated(1);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                if(MainApplication.isCloudMode()){
                                    AppUtil.redirectToInitAppOnRelogin(RouterLanSettingsActivity.this);
                                }else{
                                    AppUtil.redirectToInitAppPlain(RouterLanSettingsActivity.this);
                                }
                            }
                        });
                        dialog.show();
                    }else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MainApplication.isCloudMode()) {
                                    requestCloudDeviceList();
                                } else {
                                    discoverLocalRouters();
                                }
                            }
                        }, 1000);
                    }
                    break;
                case 9: // Check router devices
                    // Every discovered datagram whose MAC matches the saved router MAC is saved,
                    // so the last match wins. A null saved MAC matches nothing and counts as a
                    // failed try through message 8.
                    String activeMac = SharedPrefs.getRouterMac(null);
                    boolean found = false;
                    for(RouterDiscoverDatagram datagram : routerDevices){
                        if(activeMac != null && CommonUtils.equalsIgnoreCase(activeMac,datagram.mac)){
                            SharedPrefs.saveRouterDatagram(datagram);
                            found = true;
                        }
                    }
                    if(found){
                        // After a match, the app is sent to its restore path 2 s later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                AppUtil.redirectToInitAppOnRestore(RouterLanSettingsActivity.this);
                            }
                        },2000);
                    }else{
                        handler.sendEmptyMessage(8);
                    }
                    break;
            }
            return false;
        }
    });

    private void requestCloudDeviceList() {
        // The result arrives as an app event carrying cloudListRequestId.
        cloudListRequestId = appContext.cloudReqAcquireDeviceList();
    }

    private void discoverLocalRouters(){
        // Without Wi-Fi, no discovery is sent and the attempt counts as a failure straight away.
        if(!AppUtil.isWifiConnected(this)){
            handler.sendEmptyMessage(8);
            return;
        }
        WifiManager my_wifiManager = (WifiManager)getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo my_wifiInfo = my_wifiManager.getConnectionInfo();
        // Discovery is based on the phone's own Wi-Fi IPv4 address. WifiInfo gives it as an int,
        // which intToIp turns into dotted text.
        discoverRequestId = appContext.devReqDiscoverDevice(CommonUtils.intToIp(my_wifiInfo
            .getIpAddress()));
    }

    /**
     * Runs on the UI thread. It nulls the field so the next showProgressDialog builds a new
     * dialog.
     */
    private void dismissProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    private void requestWlanStatus(){
        // The band type comes from MainApplication.wlanBandInfo and the relay flag. The relay flag
        // is sent as 1 or 0.
        int tmpBandType = AppUtil.toBandwidthType(MainApplication.wlanBandInfo,relayModeSupported);
        wlanStatusRequestId = appContext.devReqGetWLANStatus(tmpBandType,relayModeSupported?1:0);
        showProgressDialog(R.string.lan_settings_doing);
    }

    private boolean isLanConfigChanged(){
        if(lanInfo == null){
            return false;
        }
        if(CommonUtils.equalsExact(lanInfo.ip_mode,(mode==0)?"manual":"dynamic")){
            if(mode==1){
                return false;
            }
        }else{
            return true;
        }
        if(CommonUtils.equalsExact(lanInfo.ipaddr,ipEditor.getText().toString()) && CommonUtils.equalsExact(lanInfo.netmask,netmaskEditor.getText().toString())){
            return false;
        }else{
            return true;
        }
    }

    /**
     * When a field loses focus it is checked in order: empty, then not a valid IPv4 address, then
     * the device's own sanity check, where a negative code shows that check's message. Gaining
     * focus clears the error.
     */
    private void setupInputFocusChangers(){
        ipEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editor = (TPEditor)v;
                if(hasFocus){
                    editor.setExtraErrorMsg(null);
                }else{
                    if(editor.getText().toString().length()==0){
                        editor.setExtraErrorMsg(getString(R.string.edit_error_field_must_not_be_empty_ip));
                    }else{
                        if(CommonUtils.isValidIpv4(editor.getText().toString())){
                            MFSanityError error = appContext.appDevSanityCheck("network","lan","ipaddr", AppUtil.ipToInt(editor.getText().toString()));
                            if(error.getErrorCode() < 0){
                                editor.setExtraErrorMsg(error.getErrorMsg());
                            }else{
                                editor.setExtraErrorMsg(null);
                            }
                        }else{
                            editor.setExtraErrorMsg(getString(R.string.edit_error_ip_not_valid));
                        }
                    }
                }
            }
        });

        netmaskEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editor = (TPEditor)v;
                if(hasFocus){
                    editor.setExtraErrorMsg(null);
                }else{
                    if(editor.getText().toString().length()==0){
                        editor.setExtraErrorMsg(getString(R.string.edit_error_netmask_not_empty));
                    }else{
                        if(CommonUtils.isValidIpv4(editor.getText().toString())){
                            MFSanityError error = appContext.appDevSanityCheck("network","lan","netmask", AppUtil.ipToInt(editor.getText().toString()));
                            if(error.getErrorCode() < 0){
                                editor.setExtraErrorMsg(error.getErrorMsg());
                            }else{
                                editor.setExtraErrorMsg(null);
                            }
                        }else{
                            editor.setExtraErrorMsg(getString(R.string.edit_error_netmask_not_valid));
                        }
                    }
                }
            }
        });
    }

    /**
     * In local (non-cloud) mode this resets the login state, sets the cloud login flag to 0 and
     * clears the stored router access token.
     */
    private void exitCloudLogin(){
        if(!MainApplication.isCloudMode()){
            MainApplication.resetLoginState();
            MainApplication.instance.getAppContext().appSetCloudLogin(0);
            SharedPrefs.clearRouterAccessToken();
        }
    }

    /**
     * A device not in router mode gets a disabled mode row, a tip chosen between WDS and wired
     * relay, and a disabled Save button. Nothing here enables them again.
     */
    private void updateModeViews() {
        if (sysMode != MFAppConstants.SYS_MODE_ROUTER) {
            modeItem.setEnabled(false);
            modeItem.setBackgroundColor(getResources().getColor(R.color.white));
            modeItem.setLeftTextColor(getResources().getColor(R.color.black));
            modeItem.setRightTextColor(getResources().getColor(R.color.color_type_17_50_alpha));
            setWarnTip(sysMode == MFAppConstants.SYS_MODE_WDS_RELAY ? R.string.lan_settings_wds_relay_tip : R.string.lan_settings_wired_relay_tip);
            setWarnTipVisible(true);
            getRightButton().setEnabled(false);
        }
        float height = context.getResources().getDimension(R.dimen.item_height);
        // The IP and netmask rows are editable only in manual mode on a router-mode device. In
        // every other case they use the greyed colour.
        boolean enabled = ((mode == 0) && (sysMode == MFAppConstants.SYS_MODE_ROUTER)) ? true :false;
        int color = context.getResources().getColor(enabled?R.color.black:R.color.color_type_17_50_alpha);
        setLayoutEnabled(ipLayout,enabled,height);
        ipEditor.setTextColor(color);
        setLayoutEnabled(netmaskLayout,enabled,height);
        netmaskEditor.setTextColor(color);
    }

    /**
     * Enables or disables the layout and its direct children. When enabled it also resets the
     * layout params to full width, the item_height dimension and zero margins. When disabled the
     * params are left unchanged.
     */
    private void setLayoutEnabled(LinearLayout layout, boolean enabled, float height) {
        layout.setEnabled(enabled);
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(enabled);
        }
        if (enabled) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) height);
            lp.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(lp);
        }
    }

    private void saveWirelessConfig(WirelessBean wlanBean){
        // Picks the key for the SSID the phone is connected to. A missing host or key leaves "",
        // so the reconnect screen never receives a null password from here.
        WirelessHostBean host2g = wlanBean.getWiressHostBeanBySsid(ssid);
        if(host2g!=null){
            wifiKey = host2g.key;
        }
        if(wifiKey == null){
            wifiKey = "";
        }

        // Copies every band's SSID and key, plus the band-steering flag, into the shared
        // MainApplication.guidanceEntity.
        MainApplication.guidanceEntity.enableBS = wlanBean.wlan_bs.bs_enable==1 ? true : false;
        MainApplication.guidanceEntity.wifiBSSSID = wlanBean.wlan_bs.ssid;
        MainApplication.guidanceEntity.wifiBSPWD = wlanBean.wlan_bs.key;
        MainApplication.guidanceEntity.wifi2GSSID = wlanBean.wlan_host_2g.ssid;
        MainApplication.guidanceEntity.wifi2GPWD = wlanBean.wlan_host_2g.key;
        MainApplication.guidanceEntity.wifi5GSSID = wlanBean.wlan_host_5g.ssid;
        MainApplication.guidanceEntity.wifi5GPWD = wlanBean.wlan_host_5g.key;
        MainApplication.guidanceEntity.wifi5G1SSID = wlanBean.wlan_host_5g_1.ssid;
        MainApplication.guidanceEntity.wifi5G1PWD = wlanBean.wlan_host_5g_1.key;
        MainApplication.guidanceEntity.wifi5G4SSID = wlanBean.wlan_host_5g_4.ssid;
        MainApplication.guidanceEntity.wifi5G4PWD = wlanBean.wlan_host_5g_4.key;
    }

    private void startReconnectActivity(int waitTime){
        Intent intent = new Intent(RouterLanSettingsActivity.this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 5);
        // Android can report the SSID in quotes; they are stripped, so "\"Home\"" is sent as
        // "Home".
        String ssidTemp = ssid;
        if(CommonUtils.isQuotedString(ssidTemp)){
            ssidTemp = ssidTemp.substring(1,ssidTemp.length()-1);
        }
        intent.putExtra("ssid", ssidTemp);
        intent.putExtra("passwd", wifiKey);
        intent.putExtra("wifimanager_netid", netId);
        intent.putExtra("offline_time", waitTime);
        intent.putExtra("bssid",bssid);
        // Request code 0, which onActivityResult answers by starting the polling.
        startActivityForResult(intent,0);
    }

    /**
     * Reuses the single dialog, changes only its message when it is already showing, and runs on
     * the UI thread so handler and event callbacks can call it.
     */
    private void showProgressDialog(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null) {
                    progressDialog = ProgressDialog.build(RouterLanSettingsActivity.this,true);
                }
                progressDialog.setMessage(resId);
                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_lan_settings);
    }

    /**
     * Also run again by the retry view. The loading view stopped here is stopped again by the LAN
     * status or sys-mode event.
     */
    @Override
    protected void onInitFinished() {
        loadingView.startLoading(this);
        // The system mode is needed only when a wired or WDS relay is supported. Otherwise the LAN
        // status is requested straight away.
        if(appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY) || appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)){
            sysModeRequestId = appContext.devReqGetSysMode();
        }
        else {
            lanStatusRequestId = appContext.devReqGetLANStatus(false);
        }
    }

    @Override
    protected boolean isProtocolRequired() {
        return true;
    }

    @Override
    protected void findView(View contentView) {
        ipEditor = (TPEditor) findViewById(R.id.et_cloud_lan_settings_ip);
        TextView tvIpTag = (TextView) findViewById(R.id.tv_lan_settings_ip);
        macText = (TextView) findViewById(R.id.tv_cloud_lan_settings_mac);
        TextView tvMacTag = (TextView)findViewById(R.id.tv_lan_settings_mac);
        netmaskEditor = (TPEditor) findViewById(R.id.et_cloud_lan_settings_netmask);
        TextView tvNetmaskTag = (TextView)findViewById(R.id.tv_lan_settings_netmask);

        modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_lan_setting_param);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_lan_setting_loading_action);
        errorTryAgain = (ErrorTryAgain)findViewById(R.id.eta_cloud_lan_setting_error);
        LinearLayout tvMacLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_mac);
        ipLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_ip);
        netmaskLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_netmask);
        View lineOne = findViewById(R.id.line_one);
        View lineTwo = findViewById(R.id.line_two);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(appEventHandler);
        // Computed once per screen, so the reconnect choice at apply time uses the Wi-Fi state
        // from when the screen opened.
        wifiConnected = AppUtil.isRouterMacInRange();
        if (wifiConnected) {
            WifiManager my_wifiManager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo my_wifiInfo = my_wifiManager.getConnectionInfo();
            bssid = my_wifiManager.getConnectionInfo().getBSSID();
            ssid = my_wifiInfo.getSSID();
            netId = my_wifiInfo.getNetworkId();
        }

        wdsRelaySupported = appContext.supportFeature(MFAppContext.WLAN_DOUBLE);
        wiredRelaySupported = appContext.supportFeature(MFAppContext.WLAN_TRIPLE);
        relayModeSupported = appContext.supportFeature(MFAppContext.WLAN_BS);
        // A Toast is shown when WLAN_BS is supported but neither WLAN_DOUBLE nor WLAN_TRIPLE is.
        if(relayModeSupported){
            if(!wiredRelaySupported && !wdsRelaySupported) {
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            if(!wiredRelaySupported && !wdsRelaySupported) {
                // relay not supported, ignore
            }
        }
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Save is hidden in onLoadData and shown only after the LAN status loads, so
        // saveLanSettings normally runs with lanInfo set.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLanSettings();
            }
        });
        errorTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the whole loading chain, including the sys-mode step when it applies.
                onInitFinished();
                errorTryAgain.hide(RouterLanSettingsActivity.this);
            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.lan_settings_name);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.INVISIBLE);
        ipEditor.setErrorMsgView((TextView)findViewById(R.id.tv_error_msg_lan_ip_addr));
        netmaskEditor.setErrorMsgView((TextView)findViewById(R.id.tv_error_msg_lan_mask));
        setupInputFocusChangers();
    }

    /**
     * Opens the mode picker with the current mode. Its answer comes back as requestCode 1.
     */
    public void jumpAction(View view) {
        Intent intent = new Intent(this, RouterLanSettingsModeActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A result with no data, such as the user backing out of the mode screen, leaves the
            // mode as it was.
            if (data == null || data.getExtras() == null) {
                return;
            }
            // Bundle.getInt returns 0 when the key is absent, so a result without "mode" selects
            // manual.
            mode = data.getExtras().getInt("mode");
            if (mode == 1) {
                modeItem.setRightText(R.string.lan_settings_mode_auto);
                // Errors are cleared in dynamic mode because the address rows are no longer
                // editable.
                ipEditor.setExtraErrorMsg(null);
                netmaskEditor.setExtraErrorMsg(null);
            } else {
                modeItem.setRightText(R.string.lan_settings_mode_manual);
            }
            updateModeViews();
        }else if(requestCode == 0){
            // The reconnect screen's result, whatever it is, starts the polling for the router.
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the initial load is still running.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    /**
     * Unchanged settings only show an error dialog. Dynamic mode skips validation. Manual mode
     * checks both fields the same way the focus listeners do, and goes on only if neither editor
     * shows an error; errorId plays no part in that decision. With the router in range, the WLAN
     * config is read first and the commit follows through message 1; otherwise the commit is sent
     * at once.
     */
    protected void saveLanSettings() {
        if (!isLanConfigChanged()) {
            AppUtil.showErrorDialogOnUi(this, R.string.lan_settings_not_change);
        } else {
            if (mode == 1) {
                if (wifiConnected) {
                    requestWlanStatus();
                }
                else{
                    showProgressDialog(R.string.lan_settings_doing);
                    commitRequestId = appContext.devReqCommitLANData(1, AppUtil.ipToInt(ipEditor.getText().toString()),
                            AppUtil.ipToInt(netmaskEditor.getText().toString()));
                }
            } else {
                int errorId = 0;
                if (ipEditor.getText().toString().length() == 0) {
                    errorId = R.string.edit_error_field_must_not_be_empty_ip;
                    ipEditor.setExtraErrorMsg(getString(errorId));
                } else {
                    if (CommonUtils.isValidIpv4(ipEditor.getText().toString())) {
                        MFSanityError error = appContext.appDevSanityCheck("network","lan","ipaddr", AppUtil.ipToInt(ipEditor.getText().toString()));
                        if(error.getErrorCode()<0){
                            errorId = 0;
                            ipEditor.setExtraErrorMsg(error.getErrorMsg());
                        }else{
                            ipEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        errorId = R.string.edit_error_ip_not_valid;
                        ipEditor.setExtraErrorMsg(getString(errorId));
                    }
                }

                if (netmaskEditor.getText().toString().length() == 0) {
                    errorId = R.string.edit_error_netmask_not_empty;
                    netmaskEditor.setExtraErrorMsg(getString(errorId));
                } else {
                    if (CommonUtils.isValidIpv4(netmaskEditor.getText().toString())) {
                        MFSanityError error = appContext.appDevSanityCheck("network","lan","netmask", AppUtil.ipToInt(netmaskEditor.getText().toString()));
                        if(error.getErrorCode()<0){
                            errorId = 0;
                            netmaskEditor.setExtraErrorMsg(error.getErrorMsg());
                        }else{
                            netmaskEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        errorId = R.string.edit_error_netmask_not_valid;
                        netmaskEditor.setExtraErrorMsg(getString(errorId));
                    }
                }
                // Proceeds only when both editors are free of errors after the checks above.
                if (!ipEditor.isErrorShown() && !netmaskEditor.isErrorShown()) {
                    if(wifiConnected){
                        requestWlanStatus();
                    }else{
                        showProgressDialog(R.string.lan_settings_doing);
                        commitRequestId = appContext.devReqCommitLANData(0, AppUtil.ipToInt(ipEditor.getText().toString()),
                                AppUtil.ipToInt(netmaskEditor.getText().toString()));
                    }
                }
            }
        }
    }
}
