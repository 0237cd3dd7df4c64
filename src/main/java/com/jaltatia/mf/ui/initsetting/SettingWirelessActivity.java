/*
 * Drives the wireless step of initial setup. It reads the router's current Wi-Fi names and lets
 * the user edit SSIDs and passwords, either per band (2.4G plus one or two 5G radios) or for one
 * band-steering network, then sends the result to the router. The radio support flags come from
 * the module spec in onPreLoad. onInitFinished asks the router for WLAN status; the reply reaches
 * setWirelessParamsResponseListener, which matches it by the stored request id and fills the form
 * through messageHandler. Text watchers run a sanity check per field and keep the next button
 * enabled only while no visible field shows an error. Pressing next passes through blank-SSID,
 * control-character and no-password dialogs; saveWirelessSetting then either opens the
 * network-mode screen or sends the settings and moves on to the reconnect screen.
 */
package com.jaltatia.mf.ui.initsetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessSettingBean;
import com.jaltatia.mf.bean.entity.GuidanceEntity;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.util.ActivityHandler;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.base.InitGuideActivity;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.PasswordEditText;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.reactnative.componententry.MFRctNetworkModeSettingActivity;

/**
 * Registers itself as the band-steering switch's listener in setupViewState, so onChanged below
 * runs whenever the user flips that switch.
 */
public class SettingWirelessActivity extends InitGuideActivity implements SlipButton.OnChangedListener {

    /**
     * Enabled or disabled by updateNextButtonState, showWirelessSettings and setupViewState. Its
     * click handler is installed in onInitFinished when the router has no band steering, otherwise
     * in setupViewState.
     */
    private Button nextButton;
    private Button preButton;

    /**
     * edit5gSsid serves both the single 5G radio and the first of two 5G radios, edit5g2Ssid only
     * the second one, and editBsSsid the combined band-steering network.
     */
    private ClearEditText edit24gSsid, edit5gSsid, edit5g2Ssid, editBsSsid;
    /**
     * Password fields paired one to one with the SSID fields above; each gets its own sanity check
     * and error view.
     */
    private PasswordEditText edit24gPasswd, edit5gPasswd, edit5g2Passwd, editBsPasswd;
    /**
     * Holds the SSIDs read from the router (the mGet fields), any passwords supplied by the guide,
     * and the field values written back before saving or reconnecting. Created fresh in findView.
     */
    private WirelessSettingBean wirelessSetting;
    /**
     * Capability flags set once in onPreLoad from the module spec. The field-choosing branches
     * below test band steering before support5g, and support5g before support5g15g4.
     */
    private boolean support5g, support5g15g4, supportBandSteering;
    private SlipButton bsSlipButton;
    private View bsPasswdHintLayout;
    /**
     * Live state of the band-steering switch. readRouterWlanInfo sets it from the router for
     * setting types 4 and 5; after that, onChanged updates it.
     */
    private boolean bandSteeringOn;
    /**
     * Snapshot of bandSteeringOn taken in setupViewState. isWifiSettingChanged counts any toggle
     * away from it as a change.
     */
    private boolean initialBsEnabled;
    /**
     * Id returned by the save request. The listener compares each event id with this and the other
     * stored ids to tell which reply it is handling.
     */
    private int setWirelessRequestId;
    /**
     * Each dialog is built on first use and reused afterwards. Its button handlers read the fields
     * at click time, not at creation.
     */
    private ConfirmDialog allBlankWarningDialog, charWarningDialog, noCryptWarningDialog;
    private RouterModuleSpec moduleSpec;
    private View layout5gPasswdHint, layout5g2PasswdHint;
    /**
     * Non-empty when the launching intent carries lan_ip. The screen is then titled for wireless
     * relay, and the network-mode screen receives the relay extras.
     */
    private String lanIp;
    /**
     * BSSID of the access point the phone was on at save time. fetchWifiInfo captures it and it is
     * passed on with the reconnect data; it stays null if the phone was not on Wi-Fi.
     */
    private String bssid;
    /**
     * Ids of the WLAN status query and the recorded factory-flag request. The listener matches
     * replies against them.
     */
    private int wlanStatusRequestId, factoryRequestId;

    /**
     * While true, each 2.4G password edit is copied into the single 5G field. It turns false once
     * the 5G password length differs from the 2.4G one, and true again when both are emptied.
     */
    private boolean syncPasswdFlag5g = true;
    /**
     * Same role as syncPasswdFlag5g for the two-5G layout, where both 5G password fields follow
     * the 2.4G password.
     */
    private boolean syncPasswdFlag5g2 = true;
    /**
     * Chooses which credentials putReconnectInfo passes on: 1 for 2.4G, 2 for single 5G, 3 for
     * first 5G, 4 for second 5G, 5 for band steering.
     */
    private int reconnectType = 1;

    /**
     * Band layout code copied from MainApplication.wlanBandInfo in onInitFinished.
     * readRouterWlanInfo handles 0, 1, 2, 4 and 5; any other value leaves the form unfilled.
     */
    private int settingType = 0;

    /**
     * Enables next exactly when no field of the active layout shows an error. Fields of the hidden
     * layout are ignored, so with band steering on a bad 2.4G SSID does not block saving.
     */
    private void updateNextButtonState() {
        boolean inputValid;
        if (supportBandSteering && bandSteeringOn) {
            inputValid = !editBsSsid.isErrorShown() && !editBsPasswd.getmPasswordEdit().isErrorShown();
        } else if (support5g) {
            inputValid = !edit24gSsid.isErrorShown()
                    && !edit24gPasswd.getmPasswordEdit().isErrorShown()
                    && !edit5gSsid.isErrorShown()
                    && !edit5gPasswd.getmPasswordEdit().isErrorShown();
        } else if (support5g15g4) {
            inputValid = !edit24gSsid.isErrorShown()
                    && !edit24gPasswd.getmPasswordEdit().isErrorShown()
                    && !edit5gSsid.isErrorShown()
                    && !edit5gPasswd.getmPasswordEdit().isErrorShown()
                    && !edit5g2Ssid.isErrorShown()
                    && !edit5g2Passwd.getmPasswordEdit().isErrorShown();
        } else {
            inputValid = !edit24gSsid.isErrorShown() && !edit24gPasswd.getmPasswordEdit().isErrorShown();
        }
        if (inputValid) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Keeps the id of the factory-flag request so the listener can respond. Success opens init
     * login, -10 with -40401 shows the init error dialog, and other results go to handleAppEvent.
     * Called only from the no-password dialog.
     */
    private void requestFactoryReset2() {
        loadingDialog = AppUtil.createLoadingDialog(hostActivity, null);
        factoryRequestId = appContext.devReqSetIsFactory();
        loadingDialog.show();
    }

    /**
     * Asks the router for WLAN status for the current settingType. On success the listener calls
     * readRouterWlanInfo, which reads the cached result and fills the form.
     */
    private void requestWlanStatus() {
        int bandWidthType = AppUtil.toBandwidthType(settingType, supportBandSteering);
        // The second argument is 1 when the router supports band steering and 0 otherwise; the
        // same flag goes to toBandwidthType.
        wlanStatusRequestId = appContext.devReqGetWLANStatus(bandWidthType, supportBandSteering ? 1 : 0);
        loadingDialog = AppUtil.createLoadingDialog(hostActivity, null);
        loadingDialog.show();
    }

    /**
     * One listener serves all three requests this screen tracks by id. It is registered in
     * onPreLoad and unregistered in onDestroy, and events matching no stored id are ignored.
     */
    private MFAppEvent.AppEventHandler setWirelessParamsResponseListener = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Each branch dismisses the shared loading dialog before looking at the result, so the
            // dialog also closes on failure.
            if (event.id == setWirelessRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    Message message = Message.obtain();
                    message.what = MSG_SETTING_CLIENT_TYPE;
                    // arg1 = 30 travels through messageHandler into openReconnect and ends up as
                    // the offline_time extra of the reconnect screen.
                    message.arg1 = 30;
                    messageHandler.sendMessage(message);
                } else if (event.param0 == -10 && event.lparam == -40401L) {
                    showInitErrorDialog();
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == wlanStatusRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // Success only signals that the status is ready. readRouterWlanInfo then
                    // fetches it through appGetRouterAllWlanInfo.
                    readRouterWlanInfo();
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == factoryRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // A successful factory-flag request leads back to the init login screen
                    // through MSG_OPEN_INIT_LOGIN.
                    messageHandler.sendEmptyMessage(MSG_OPEN_INIT_LOGIN);
                } else if (event.param0 == -10 && event.lparam == -40401L) {
                    showInitErrorDialog();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Message codes for messageHandler. Code 1 refills the guide data and shows the SSIDs; code 8
     * refills the guide data and builds the band-steering view.
     */
    private static final int MSG_SHOW_WIRELESS_SETTINGS = 1;
    private static final int MSG_SETTING_CLIENT_TYPE = 2;
    private static final int MSG_OPEN_INIT_LOGIN = 3;
    private static final int MSG_FILL_GUIDANCE_DATA = 8;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_WIRELESS_SETTINGS) {
                fillSettingsFromGuide();
                showWirelessSettings();
            } else {
                if (msg.what == MSG_SETTING_CLIENT_TYPE) {
                    // Copies the current edit fields into wirelessSetting before
                    // updateWifiConfigurations, so the phone-side Wi-Fi configuration matches what
                    // was just sent to the router.
                    wirelessSetting.initWifiSetting(settingType, bandSteeringOn, editBsSsid.getText().toString(),
                            editBsPasswd.getText().toString(), edit24gSsid.getText().toString(), edit24gPasswd.getText().toString(),
                            edit5gSsid.getText().toString(), edit5gPasswd.getText().toString(), edit5g2Ssid.getText().toString(), edit5g2Passwd.getText().toString());
                    AppUtil.updateWifiConfigurations(wirelessSetting);
                    // msg.arg1 is the offline time the listener set for a successful save.
                    openReconnect(msg.arg1);
                } else if (msg.what == MSG_OPEN_INIT_LOGIN) {
                    openInitAppLogin();
                } else if (msg.what == MSG_FILL_GUIDANCE_DATA) {
                    // Guide data must be in wirelessSetting before setupViewState runs, because
                    // that method copies mGetBSSsid and bspwd into the band-steering fields.
                    fillSettingsFromGuide();
                    setupViewState();
                }
            }
        }
    };

    /**
     * Hands everything to the network-mode screen instead of saving here. The reconnect data are
     * stored on wirelessSetting with offline time 30, and the whole bean goes along as the
     * wifiInfo extra.
     */
    private void openNetworkModeSetting() {
        Intent intent = new Intent(this, MFRctNetworkModeSettingActivity.class);
        // A non-null bean makes putReconnectInfo write onto the bean instead of into intent
        // extras.
        putReconnectInfo(intent, wirelessSetting, 30);
        // Runs after putReconnectInfo and writes to the same bean, so the extra carries the
        // connect data and the new SSIDs and passwords together.
        wirelessSetting.initWifiSetting(settingType, bandSteeringOn,
                editBsSsid.getText().toString(), editBsPasswd.getText().toString(),
                edit24gSsid.getText().toString(), edit24gPasswd.getText().toString(),
                edit5gSsid.getText().toString(), edit5gPasswd.getText().toString(),
                edit5g2Ssid.getText().toString(), edit5g2Passwd.getText().toString());
        intent.putExtra("wifiInfo", wirelessSetting);

        // A lan_ip marks a wireless relay and forwards the launching intent's mask. Without one,
        // wanType 4 marks a wired relay. If neither holds, no relay flag is added.
        if (!TextUtils.isEmpty(lanIp)) {
            intent.putExtra("lanIp", lanIp);
            intent.putExtra("mask", getIntent().getStringExtra("mask"));
            intent.putExtra("isWirelessRelay", true);
        } else if (getIntent().getIntExtra("wanType", 0) == 4) {
            intent.putExtra("isWiredRelay", true);
        }
        startActivity(intent);
    }

    private void openInitAppLogin() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 4);
        // With CLEAR_TOP, an InitAppActivity already in the task is brought forward and the
        // activities above it are closed, instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sum of flags for bands with an empty password, built by needNoCryptWarning: 1 for 2.4G, 2
     * for single 5G, 4 for first 5G, 8 for second 5G, or 100 for band steering.
     * showNoCryptWarningDialog resets it to 0.
     */
    private int noCryptWarningType = 0;

    /**
     * Returns true when any password of the active layout is empty and records which ones in
     * noCryptWarningType. Example with two 5G radios: empty 2.4G and first-5G passwords give 1 + 4
     * = 5; if the second 5G is also empty the sum is 13.
     */
    private boolean needNoCryptWarning() {
        if (supportBandSteering && bandSteeringOn) {
            if (editBsPasswd.getText().toString().length() != 0) {
                return false;
            }
            noCryptWarningType = 100;
            return true;
        } else {
            boolean p = false;
            if (edit24gPasswd.getText().toString().length() == 0) {
                // 2.4G assigns rather than adds, so an empty 2.4G password overwrites any earlier
                // value; the 5G flags are then added on top.
                noCryptWarningType = 1;
                p = true;
            }
            if (support5g) {
                if (edit5gPasswd.getText().toString().length() == 0) {
                    noCryptWarningType += 2;
                    p = true;
                }
            }
            if (support5g15g4) {
                if (edit5gPasswd.getText().toString().length() == 0) {
                    noCryptWarningType += 4;
                    p = true;
                }
                if (edit5g2Passwd.getText().toString().length() == 0) {
                    noCryptWarningType += 8;
                    return true;
                }
            }
            return p;
        }
    }

    /**
     * Decides whether saving would change the router's Wi-Fi and stores the answer in
     * guidanceEntity.needWifiReconnect, which putReconnectInfo passes on. A toggled switch, any
     * non-empty password, or an SSID that differs from the router's value counts as a change.
     */
    private boolean isWifiSettingChanged() {
        // band steering 是否改变
        if (supportBandSteering &&
                (bandSteeringOn != initialBsEnabled)) {
            MainApplication.guidanceEntity.needWifiReconnect = true;
            return true;
        }
        // Only the active layout is compared: the band-steering pair when it is on, otherwise 2.4G
        // plus whichever 5G fields the router supports. Example: the router SSID is Home, the
        // field still reads Home and all passwords are empty, so the result is false.
        if ((supportBandSteering &&
                bandSteeringOn &&
                (editBsPasswd.getText().toString().length() != 0
                        || editBsSsid.getText().toString().compareTo(wirelessSetting.mGetBSSsid) != 0))
                ||
                ((!supportBandSteering || !bandSteeringOn) &&
                        (edit24gPasswd.getText().toString().length() != 0
                                || (support5g && edit5gPasswd.getText().toString().length() != 0)
                                || (support5g15g4 &&
                                (edit5g2Passwd.getText().toString().length() != 0 ||
                                        edit5gPasswd.getText().toString().length() != 0))
                                || edit24gSsid.getText().toString().compareTo(wirelessSetting.mGet24GSsid) != 0
                                || (support5g && edit5gSsid.getText().toString().compareTo(wirelessSetting.mGet5GSsid) != 0)
                                || (support5g15g4 &&
                                (edit5g2Ssid.getText().toString().compareTo(wirelessSetting.mGet5G2Ssid) != 0 ||
                                        edit5gSsid.getText().toString().compareTo(wirelessSetting.mGet5GSsid) != 0))))) {
            MainApplication.guidanceEntity.needWifiReconnect = true;
            return true;
        }
        // The flag is written on every call, so a true from an earlier check on the shared entity
        // does not carry over.
        MainApplication.guidanceEntity.needWifiReconnect = false;
        return false;
    }

    /**
     * Acts only when the launching intent has guide_setting_type 5. Each band takes its own SSID
     * and password from the intent when present, otherwise borrows them from another band.
     * Example: only bsSsid Home gives Home_2G, Home_5G (Home_5G1 with two 5G radios) and Home_5G2,
     * all with the band-steering password.
     */
    private void fillSettingsFromGuide() {
        if (getIntent().getIntExtra("guide_setting_type", 0) == 5) {
            String bs_ssid = getIntent().getStringExtra("bsSsid");
            String bs_pwd = getIntent().getStringExtra("bsPwd");
            String ssid24 = getIntent().getStringExtra("2G4Ssid");
            String pwd24 = getIntent().getStringExtra("2G4Pwd");
            String ssid5 = getIntent().getStringExtra("5GSsid");
            String pwd5 = getIntent().getStringExtra("5GPwd");
            String ssid52 = getIntent().getStringExtra("5G2Ssid");
            String pwd52 = getIntent().getStringExtra("5G2Pwd");

            //填充bs值
            if (!TextUtils.isEmpty(bs_ssid)) {
                wirelessSetting.mGetBSSsid = bs_ssid;
                wirelessSetting.bspwd = bs_pwd;
            } else if (!TextUtils.isEmpty(ssid24)) {
                wirelessSetting.mGetBSSsid = ssid24;
                wirelessSetting.bspwd = pwd24;
            } else if (!TextUtils.isEmpty(ssid5)) {
                wirelessSetting.mGetBSSsid = ssid5;
                wirelessSetting.bspwd = pwd5;
            }

            // 2.4G uses its own extra first, then the band-steering name plus _2G, then the 5G
            // name plus _2G.
            if (!TextUtils.isEmpty(ssid24)) {
                wirelessSetting.mGet24GSsid = ssid24;
                wirelessSetting.m24gpwd = pwd24;
            } else if (!TextUtils.isEmpty(bs_ssid)) {
                wirelessSetting.mGet24GSsid = bs_ssid + "_2G";
                wirelessSetting.m24gpwd = bs_pwd;
            } else if (!TextUtils.isEmpty(ssid5)) {
                wirelessSetting.mGet24GSsid = ssid5 + "_2G";
                wirelessSetting.m24gpwd = pwd5;
            }
            if (!TextUtils.isEmpty(ssid5)) {
                wirelessSetting.mGet5GSsid = ssid5;
                wirelessSetting.m5gpwd = pwd5;
            } else if (!TextUtils.isEmpty(bs_ssid)) {
                // The suffix depends on the layout: _5G with one 5G radio, _5G1 when support5g15g4
                // is set.
                wirelessSetting.mGet5GSsid = bs_ssid + (!support5g15g4 ? "_5G" : "_5G1");
                wirelessSetting.m5gpwd = bs_pwd;
            } else if (!TextUtils.isEmpty(ssid24)) {
                wirelessSetting.mGet5GSsid = ssid24 + (!support5g15g4 ? "_5G" : "_5G1");
                wirelessSetting.m5gpwd = pwd24;
            }

            // The second 5G radio can borrow only from the band-steering or 2.4G name; a lone
            // 5GSsid does not feed it.
            if (!TextUtils.isEmpty(ssid52)) {
                wirelessSetting.mGet5G2Ssid = ssid52;
                wirelessSetting.m5g2pwd = pwd52;
            } else if (!TextUtils.isEmpty(bs_ssid)) {
                wirelessSetting.mGet5G2Ssid = bs_ssid + "_5G2";
                wirelessSetting.m5g2pwd = bs_pwd;
            } else if (!TextUtils.isEmpty(ssid24)) {
                wirelessSetting.mGet5G2Ssid = ssid24 + "_5G2";
                wirelessSetting.m5g2pwd = pwd24;
            }
        }
    }

    private void saveWirelessSetting() {
        // The order matters. fillGuidanceEntity stores the entered values, fetchWifiInfo picks
        // reconnectType and bssid, and only after both may the network-mode or reconnect step read
        // them.
        fillGuidanceEntity();
        fetchWifiInfo();
        // A router with any 11ax feature gets no direct write here; its settings go to the
        // network-mode screen instead.
        if (appContext.supportFeature(MFAppContext.WLAN_11AX_2G) ||
                appContext.supportFeature(MFAppContext.WLAN_11AX_5G) ||
                appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1) ||
                appContext.supportFeature(MFAppContext.WLAN_11AX_5G_4)) {
            openNetworkModeSetting();
        } else {
            loadingDialog = AppUtil.createLoadingDialog(hostActivity, null);
            int bandwidthType = AppUtil.toBandwidthType(settingType, supportBandSteering);

            // All eight strings are sent whatever the layout. They go with band-steering support
            // and state as 1/0 flags and a fixed 0 in fourth position; the reply comes back
            // through the listener.
            setWirelessRequestId = appContext.devReqSetWirelessParam(
                    bandwidthType, supportBandSteering ? 1 : 0, bandSteeringOn ? 1 : 0, 0,
                    editBsSsid.getText().toString(), editBsPasswd.getText().toString(),
                    edit24gSsid.getText().toString(), edit24gPasswd.getText().toString(),
                    edit5gSsid.getText().toString(), edit5gPasswd.getText().toString(),
                    edit5g2Ssid.getText().toString(), edit5g2Passwd.getText().toString());
            loadingDialog.show();
        }
    }

    /**
     * Looks at the phone's current network to choose which new credentials to reconnect with. If
     * the phone is not on Wi-Fi it returns early, leaving reconnectType and bssid unchanged (1 and
     * null on first use).
     */
    private void fetchWifiInfo() {
        WifiInfo wifiInfo = null;

        if (supportBandSteering && bandSteeringOn) {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (!AppUtil.isWifiConnected(this)) {
                return;
            }
            wifiInfo = wifiMgr.getConnectionInfo();
            // With band steering on, reconnection always uses the band-steering credentials.
            reconnectType = 5;
        } else {
            //获取无线设置前连上的wifi路由器的相关信息
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

            if (!AppUtil.isWifiConnected(this)) {
                return;
            }

            wifiInfo = wifiMgr.getConnectionInfo();
            // Compares against the SSIDs read from the router, not the edited ones, because the
            // phone is still on the old network. Android's getSSID wraps UTF-8 names in double
            // quotes, which is why the comparison strips quotes.
            if (CommonUtils.equalsUnquoted(wirelessSetting.mGet24GSsid, wifiInfo.getSSID(), false, true)) {
                reconnectType = 1;
            }
            // Later matches override earlier ones. For example, a phone on the second 5G network
            // of a two-5G router ends with 4.
            if (support5g) {
                if (CommonUtils.equalsUnquoted(wirelessSetting.mGet5GSsid, wifiInfo.getSSID(), false, true)) {
                    reconnectType = 2;
                }
            }
            if (support5g15g4) {
                if (CommonUtils.equalsUnquoted(wirelessSetting.mGet5GSsid, wifiInfo.getSSID(), false, true)) {
                    reconnectType = 3;
                }
                if (CommonUtils.equalsUnquoted(wirelessSetting.mGet5G2Ssid, wifiInfo.getSSID(), false, true)) {
                    reconnectType = 4;
                }
            }

            // In this branch band steering is off, so a match on the band-steering name maps to 1
            // and the 2.4G credentials.
            if (supportBandSteering) {
                if (CommonUtils.equalsUnquoted(wirelessSetting.mGetBSSsid, wifiInfo.getSSID(), false, true)) {
                    reconnectType = 1;
                }
            }

        }

        bssid = wifiInfo.getBSSID();
    }

    /**
     * Copies the entered values into the shared guidance entity for the active layout only; fields
     * of the other layout keep their old contents. enableBS is written only on routers that
     * support band steering.
     */
    private void fillGuidanceEntity() {
        GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
        if (supportBandSteering && bandSteeringOn) {
            guidanceEntity.wifiBSSSID = editBsSsid.getText().toString();
            guidanceEntity.wifiBSPWD = editBsPasswd.getText().toString();
            guidanceEntity.enableBS = true;
        } else {
            if (supportBandSteering && !bandSteeringOn) {
                guidanceEntity.enableBS = false;
            }
            guidanceEntity.wifi2GSSID = edit24gSsid.getText().toString();
            guidanceEntity.wifi2GPWD = edit24gPasswd.getText().toString();
            // When support5g is set, the two-radio fields are not written even if support5g15g4 is
            // also set.
            if (support5g) {
                guidanceEntity.wifi5GSSID = edit5gSsid.getText().toString();
                guidanceEntity.wifi5GPWD = edit5gPasswd.getText().toString();
            } else if (support5g15g4) {
                guidanceEntity.wifi5G1SSID = edit5gSsid.getText().toString();
                guidanceEntity.wifi5G1PWD = edit5gPasswd.getText().toString();
                guidanceEntity.wifi5G4SSID = edit5g2Ssid.getText().toString();
                guidanceEntity.wifi5G4PWD = edit5g2Passwd.getText().toString();
            }
        }
    }

    /**
     * Sends the factory-flag request without keeping its id. Unlike requestFactoryReset2, it shows
     * no loading dialog and stores nothing for the listener to match.
     */
    private void resetFactory() {
        appContext.devReqSetIsFactory();
    }

    /**
     * On the first call builds the dialog with its buttons; on every call sets the content text
     * chosen by noCryptWarningType and resets that value to 0. Values not listed, such as 0, show
     * a Param Error toast and leave the content unchanged.
     */
    private void showNoCryptWarningDialog() {
        if (noCryptWarningDialog == null) {
            noCryptWarningDialog = new ConfirmDialog(this);
            // Sums map to texts: 3 is 2.4G + 5G, 5 is 2.4G + first 5G, 9 is 2.4G + second 5G, 12
            // is both 5G radios, 13 is all three.
            switch (noCryptWarningType) {
                case 1:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
                    break;
                case 2:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G);
                    break;
                case 3:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
                    break;
                case 4:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
                    break;
                case 8:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
                    break;
                case 5:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
                    break;
                case 9:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
                    break;
                case 12:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
                    break;
                case 13:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
                    break;
                case 100:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_BS);
                    break;
                default:
                    Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
                    break;
            }
            noCryptWarningType = 0;

            noCryptWarningDialog.setContentGravity(1);
            noCryptWarningDialog.getRightButton().setText(R.string.setting_wireless_passwd_no_crypt_negative);
            noCryptWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noCryptWarningDialog.dismiss();
                }
            });
            // The left button accepts saving without a password. Changed settings, or any 11ax
            // feature, lead to saveWirelessSetting; otherwise requestFactoryReset2 runs instead of
            // a save.
            noCryptWarningDialog.getLeftButton().setText(R.string.setting_wireless_passwd_no_crypt_positive);
            noCryptWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noCryptWarningDialog.dismiss();
                    // isWifiSettingChanged is evaluated again at click time, so it reflects edits
                    // made while the dialog was open and refreshes needWifiReconnect.
                    if (isWifiSettingChanged() ||
                            appContext.supportFeature(MFAppContext.WLAN_11AX_2G) ||
                            appContext.supportFeature(MFAppContext.WLAN_11AX_5G) ||
                            appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1) ||
                            appContext.supportFeature(MFAppContext.WLAN_11AX_5G_4)) {
                        saveWirelessSetting();
                    } else {
                        requestFactoryReset2();
                    }
                }
            });
        } else {
            // On later calls only the text is replaced; the button handlers from the first build
            // stay attached.
            switch (noCryptWarningType) {
                case 1:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
                    break;
                case 2:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G);
                    break;
                case 3:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
                    break;
                case 4:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
                    break;
                case 5:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
                    break;
                case 8:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
                    break;
                case 9:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
                    break;
                case 12:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
                    break;
                case 13:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
                    break;
                case 100:
                    noCryptWarningDialog.setContent(R.string.setting_wireless_passwd_no_crypt_warning_BS);
                    break;
                default:
                    Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
                    break;
            }
            noCryptWarningType = 0;
        }
        noCryptWarningDialog.show();
    }

    /**
     * Picks SSID, password and netId for reconnectType from the current fields and
     * wirelessSetting. With a bean it stores them there along with bssid, offline time and
     * needWifiReconnect; with null it writes the same data as intent extras. An unmatched type
     * leaves empty strings and netId 0.
     */
    private void putReconnectInfo(Intent intent, WirelessSettingBean devinfo, int offlineTime) {
        String ssid = "";
        String passworld = "";
        int netId = 0;
        switch (reconnectType) {
            case 1:
                ssid = edit24gSsid.getText().toString();
                passworld = edit24gPasswd.getText().toString();
                netId = wirelessSetting.m2GNetId;
                break;
            case 2:
                ssid = edit5gSsid.getText().toString();
                passworld = edit5gPasswd.getText().toString();
                netId = wirelessSetting.m5GNetId;
                break;
            case 3:
                ssid = edit5gSsid.getText().toString();
                passworld = edit5gPasswd.getText().toString();
                netId = wirelessSetting.m5G1NetId;
                break;
            case 4:
                ssid = edit5g2Ssid.getText().toString();
                passworld = edit5g2Passwd.getText().toString();
                netId = wirelessSetting.m5G4NetId;
                break;
            case 5:
                ssid = editBsSsid.getText().toString();
                passworld = editBsPasswd.getText().toString();
                netId = wirelessSetting.mBSNetId;
                break;
        }
        if (devinfo != null) {
            devinfo.initConnectInfo(ssid, passworld, netId, bssid, offlineTime, MainApplication.guidanceEntity.needWifiReconnect);
            // The bean also remembers reconnectType, so the next screen knows which band the
            // credentials belong to.
            devinfo.cReconnectType = reconnectType;
        } else {
            intent.putExtra("ssid", ssid);
            intent.putExtra("passwd", passworld);
            intent.putExtra("wifimanager_netid", netId);
            intent.putExtra("bssid", bssid);
            intent.putExtra("offline_time", offlineTime);
            intent.putExtra("need_reconnect", MainApplication.guidanceEntity.needWifiReconnect);
        }
    }

    /**
     * Only afterTextChanged does work, so the check sees the final text of each edit.
     */
    private TextWatcher passwd24gWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onPasswd24gChanged(s);
        }
    };

    /**
     * Validates the 2.4G password and copies it into the 5G fields while syncing is on. A negative
     * sanity code means invalid; codes 5, 4 and 3 set strength 1, 2 and 3. The button is refreshed
     * only when the other bands' passwords are empty or long enough, so a half-typed 5G password
     * leaves its state as it was.
     */
    private void onPasswd24gChanged(Editable s) {
        Editable passwd24g = edit24gPasswd.getText();

        if (passwd24g.length() == 0) {
            edit24gPasswd.setExtraErrorMsg(null);
            int passwdLength5G = edit5gPasswd.getText().toString().length();
            int passwdLength5G2 = edit5g2Passwd.getText().toString().length();
            // Example: a 3-character 5G password is neither empty nor at the minimum length, so
            // updateNextButtonState is not called here.
            if ((passwdLength5G == 0 || passwdLength5G >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                    && (passwdLength5G2 == 0 || passwdLength5G2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                updateNextButtonState();
            }
        } else {
            MFSanityError error = appContext.appDevSanityCheck("wireless", "wlan_host_2g", "key", edit24gPasswd.getText().toString());
            if (error.getErrorCode() < 0) {
                edit24gPasswd.setExtraErrorMsg(error.getErrorMsg());
                updateNextButtonState();
            } else {
                edit24gPasswd.setExtraErrorMsg(null);
                if (error.getErrorCode() == 5) {
                    edit24gPasswd.setPasswordStrength(1);
                } else if (error.getErrorCode() == 4) {
                    edit24gPasswd.setPasswordStrength(2);
                } else if (error.getErrorCode() == 3) {
                    edit24gPasswd.setPasswordStrength(3);
                }
                // The same rule applies when the 2.4G password is valid, here with a minimum of 8
                // characters for the other bands.
                if (support5g) {
                    int passwdLength5G = edit5gPasswd.getText().toString().length();
                    if (passwdLength5G == 0 || passwdLength5G >= 8) {
                        updateNextButtonState();
                    }
                } else if (support5g15g4) {
                    int passwdLength5G = edit5gPasswd.getText().toString().length();
                    int passwdLength5G2 = edit5g2Passwd.getText().toString().length();
                    if ((passwdLength5G == 0 || passwdLength5G >= 8)
                            && (passwdLength5G2 == 0 || passwdLength5G2 >= 8)) {
                        updateNextButtonState();
                    }
                } else {
                    updateNextButtonState();
                }
            }
        }

        if (support5g) {
            // Copying into edit5gPasswd triggers onPasswd5gChanged. The two lengths then match, so
            // syncPasswdFlag5g stays set.
            if (syncPasswdFlag5g) {
                edit5gPasswd.setText(passwd24g.toString());
            } else {
                // Once syncing is off, it starts again only after both passwords have been
                // emptied.
                if (passwd24g.length() == 0 && edit5gPasswd.getText().length() == 0) {
                    syncPasswdFlag5g = true;
                }
            }
        }

        if (support5g15g4) {
            // In the two-5G layout both 5G password fields follow the 2.4G password under
            // syncPasswdFlag5g2.
            if (syncPasswdFlag5g2) {
                edit5gPasswd.setText(passwd24g.toString());
                edit5g2Passwd.setText(passwd24g.toString());
            } else {
                if (passwd24g.length() == 0 && edit5gPasswd.getText().length() == 0 && edit5g2Passwd.getText().length() == 0) {
                    syncPasswdFlag5g2 = true;
                }
            }
        }
    }

    private TextWatcher passwd5gWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onPasswd5gChanged(s);
        }
    };

    /**
     * A null bean makes putReconnectInfo write ssid, passwd, wifimanager_netid, bssid,
     * offline_time and need_reconnect as extras for the reconnect screen.
     */
    private void openReconnect(int time) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        putReconnectInfo(intent, null, time);
        startActivity(intent);
    }

    private void onSsid24gChanged(Editable s) {
        // hasSsidError is true when any visible SSID fails its check. The 2.4G check is part of
        // it, so the 2.4G message appears exactly when the 2.4G SSID itself is invalid. Up to five
        // sanity checks run per edit.
        boolean hasSsidError = appContext.appDevSanityCheck("wireless", "wlan_host_2g", "ssid", edit24gSsid.getText().toString()).getErrorCode() < 0
                || (support5g && appContext.appDevSanityCheck("wireless", "wlan_host_5g", "ssid", edit5gSsid.getText().toString()).getErrorCode() < 0)
                || (support5g15g4 && (appContext.appDevSanityCheck("wireless", "wlan_host_5g_4", "ssid", edit5g2Ssid.getText().toString()).getErrorCode() < 0
                || appContext.appDevSanityCheck("wireless", "wlan_host_5g_1", "ssid", edit5gSsid.getText().toString()).getErrorCode() < 0));
        MFSanityError error;
        if (hasSsidError
                && (error = appContext.appDevSanityCheck("wireless", "wlan_host_2g", "ssid", edit24gSsid.getText().toString())).getErrorCode() < 0) {
            edit24gSsid.setExtraErrorMsg(error.getErrorMsg());
        } else {
            edit24gSsid.setExtraErrorMsg(null);
        }
        // The button is re-evaluated even when only another band's SSID was invalid, since
        // updateNextButtonState reads each field's own error state.
        updateNextButtonState();
    }

    private TextWatcher passwd5g2Watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onPasswd5g2Changed(s);
        }
    };

    /**
     * An empty band-steering password is allowed and hides the hint; an invalid one shows the
     * check's message. A valid password shorter than the minimum returns early and leaves the
     * button state unchanged.
     */
    private void onBsPasswdChanged(Editable s) {
        if (editBsPasswd.getText().length() == 0) {
            bsPasswdHintLayout.setVisibility(View.INVISIBLE);
            editBsPasswd.setExtraErrorMsg(null);
        } else {
            MFSanityError error = appContext.appDevSanityCheck("wireless", "wlan_bs", "key", editBsPasswd.getText().toString());
            if (error.getErrorCode() < 0) {
                editBsPasswd.setExtraErrorMsg(error.getErrorMsg());
            } else {
                editBsPasswd.setExtraErrorMsg(null);
                // 弱密码显示
                if (error.getErrorCode() == 5) {
                    editBsPasswd.setPasswordStrength(1);
                    bsPasswdHintLayout.setVisibility(View.INVISIBLE);
                } else if (error.getErrorCode() == 4) {
                    editBsPasswd.setPasswordStrength(2);
                    bsPasswdHintLayout.setVisibility(View.INVISIBLE);
                } else if (error.getErrorCode() == 3) {
                    editBsPasswd.setPasswordStrength(3);
                    bsPasswdHintLayout.setVisibility(View.INVISIBLE);
                }
                int len = editBsPasswd.getText().toString().length();
                // Example: if the minimum is 8, a valid 5-character entry returns here without
                // refreshing the button.
                if (len != 0 && len < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                    return;
                }
            }
        }
        updateNextButtonState();
    }

    /**
     * Validates the second 5G password against the wlan_host_5g_4 rules. The button is refreshed
     * only when the 2.4G and first 5G passwords are empty or at the minimum length.
     */
    public void onPasswd5g2Changed(Editable s) {
        if (edit5g2Passwd.getText().length() == 0) {
            edit5g2Passwd.setExtraErrorMsg(null);
            layout5g2PasswdHint.setVisibility(View.INVISIBLE);
            int passwdLength2G = edit24gPasswd.getText().toString().length();
            int passwdLength5G = edit5gPasswd.getText().toString().length();
            if ((passwdLength2G == 0 || passwdLength2G >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                    && (passwdLength5G == 0 || passwdLength5G >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                updateNextButtonState();
            }
        } else {
            MFSanityError error = appContext.appDevSanityCheck("wireless", "wlan_host_5g_4", "key", edit5g2Passwd.getText().toString());
            if (error.getErrorCode() < 0) {
                edit5g2Passwd.setExtraErrorMsg(error.getErrorMsg());
                updateNextButtonState();
            } else {
                edit5g2Passwd.setExtraErrorMsg(null);
                if (error.getErrorCode() == 5) {
                    edit5g2Passwd.setPasswordStrength(1);
                } else if (error.getErrorCode() == 4) {
                    edit5g2Passwd.setPasswordStrength(2);
                } else if (error.getErrorCode() == 3) {
                    edit5g2Passwd.setPasswordStrength(3);
                }
                int passwdLength2G = edit24gPasswd.getText().toString().length();
                int passwdLength5G = edit5gPasswd.getText().toString().length();
                if ((passwdLength2G == 0 || passwdLength2G >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                        && (passwdLength5G == 0 || passwdLength5G >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                    updateNextButtonState();
                }
            }
        }

        if (support5g) {
            Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
        }

        if (support5g15g4) {
            // A direct edit here stops syncing as soon as this length differs from the 2.4G
            // password; clearing all three passwords turns syncing back on. Only lengths are
            // compared, so an edit that keeps the same length leaves syncing on.
            if (syncPasswdFlag5g2) {
                if (edit24gPasswd.getText().length() != edit5g2Passwd.getText().length()) {
                    syncPasswdFlag5g2 = false;
                }
            } else {
                if (edit5gPasswd.getText().length() == 0 && edit24gPasswd.getText().length() == 0 && edit5g2Passwd.getText().length() == 0) {
                    syncPasswdFlag5g2 = true;
                }
            }
        }
    }

    /**
     * Validates the 5G password against the wlan_host_5g rules in both the single and the two-5G
     * layout. The button is refreshed only when the 2.4G and second 5G passwords are empty or at
     * the minimum length.
     */
    public void onPasswd5gChanged(Editable s) {
        if (edit5gPasswd.getText().length() == 0) {
            edit5gPasswd.setExtraErrorMsg(null);
            layout5gPasswdHint.setVisibility(View.INVISIBLE);
            int passwdLength2G = edit24gPasswd.getText().toString().length();
            int passwdLength5G2 = edit5g2Passwd.getText().toString().length();
            if ((passwdLength2G == 0 || passwdLength2G >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                    && (passwdLength5G2 == 0 || passwdLength5G2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                updateNextButtonState();
            }
        } else {
            MFSanityError error = appContext.appDevSanityCheck("wireless", "wlan_host_5g", "key", edit5gPasswd.getText().toString());
            if (error.getErrorCode() < 0) {
                edit5gPasswd.setExtraErrorMsg(error.getErrorMsg());
                updateNextButtonState();
            } else {
                edit5gPasswd.setExtraErrorMsg(null);
                if (error.getErrorCode() == 5) {
                    edit5gPasswd.setPasswordStrength(1);
                } else if (error.getErrorCode() == 4) {
                    edit5gPasswd.setPasswordStrength(2);
                } else if (error.getErrorCode() == 3) {
                    edit5gPasswd.setPasswordStrength(3);
                }
                int passwdLength2G = edit24gPasswd.getText().toString().length();
                int passwdLength5G2 = edit5g2Passwd.getText().toString().length();
                if ((passwdLength2G == 0 || passwdLength2G >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                        && (passwdLength5G2 == 0 || passwdLength5G2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                    updateNextButtonState();
                }
            }
        }

        // 同步不同频段密码
        if (support5g) {
            // Example: 2.4G abcdefgh was copied into 5G, then the user deletes one 5G character.
            // The lengths are 8 and 7, so syncPasswdFlag5g turns false and later 2.4G edits no
            // longer overwrite 5G.
            if (syncPasswdFlag5g) {
                if (edit24gPasswd.getText().length() != edit5gPasswd.getText().length()) {
                    syncPasswdFlag5g = false;
                }
            } else {
                if (edit5gPasswd.getText().length() == 0 && edit24gPasswd.getText().length() == 0) {
                    syncPasswdFlag5g = true;
                }
            }
        }
        if (support5g15g4) {
            // In the two-5G layout an edit here also stops the second 5G field from following,
            // because both share syncPasswdFlag5g2.
            if (syncPasswdFlag5g2) {
                if (edit24gPasswd.getText().length() != edit5gPasswd.getText().length()) {
                    syncPasswdFlag5g2 = false;
                }
            } else {
                if (edit5gPasswd.getText().length() == 0 && edit24gPasswd.getText().length() == 0 && edit5g2Passwd.getText().length() == 0) {
                    syncPasswdFlag5g2 = true;
                }
            }
        }
    }

    public void onSsid5gChanged(Editable s) {
        // Same pattern as onSsid24gChanged, but the message uses the wlan_host_5g rules. In the
        // two-5G layout hasSsidError checks this field against wlan_host_5g_1 instead, so the
        // message needs some failure in hasSsidError plus a wlan_host_5g failure.
        boolean hasSsidError = appContext.appDevSanityCheck("wireless", "wlan_host_2g", "ssid", edit24gSsid.getText().toString()).getErrorCode() < 0
                || (support5g && appContext.appDevSanityCheck("wireless", "wlan_host_5g", "ssid", edit5gSsid.getText().toString()).getErrorCode() < 0)
                || (support5g15g4 && (appContext.appDevSanityCheck("wireless", "wlan_host_5g_4", "ssid", edit5g2Ssid.getText().toString()).getErrorCode() < 0
                || appContext.appDevSanityCheck("wireless", "wlan_host_5g_1", "ssid", edit5gSsid.getText().toString()).getErrorCode() < 0));
        MFSanityError error;
        if (hasSsidError
                && (error = appContext.appDevSanityCheck("wireless", "wlan_host_5g", "ssid", edit5gSsid.getText().toString())).getErrorCode() < 0) {
            edit5gSsid.setExtraErrorMsg(error.getErrorMsg());
        } else {
            edit5gSsid.setExtraErrorMsg(null);
        }
        updateNextButtonState();
    }

    private TextWatcher passwdBsWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onBsPasswdChanged(s);
        }
    };

    /**
     * Checks the band-steering SSID against the wlan_bs rules only and refreshes the button on
     * every change.
     */
    private void onBsSsidChanged(Editable s) {
        MFSanityError error = appContext.appDevSanityCheck("wireless", "wlan_bs", "ssid", editBsSsid.getText().toString());
        if (error.getErrorCode() < 0) {
            editBsSsid.setExtraErrorMsg(error.getErrorMsg());
        } else {
            editBsSsid.setExtraErrorMsg(null);
        }
        updateNextButtonState();
    }

    /**
     * 读取路由器当前的无线配置
     */
    protected void readRouterWlanInfo() {
        // Copies the router's SSIDs for the layout given by settingType into wirelessSetting,
        // records them as the old SSIDs on the guidance entity, then queues the message that fills
        // the form. Type 0 reads only 2.4G, 1 reads 2.4G and 5G, 2 reads 2.4G and two 5G radios; 4
        // and 5 add band steering to 1 and 2.
        WirelessBean wirelessBean = appContext.appGetRouterAllWlanInfo();
        if (settingType == 0) {
            wirelessSetting.mGet24GSsid = wirelessBean.wlan_host_2g.ssid;
            MainApplication.guidanceEntity.old2GSSID = wirelessSetting.mGet24GSsid;
            messageHandler.sendEmptyMessage(MSG_SHOW_WIRELESS_SETTINGS);
        }
        if (settingType == 1) {
            wirelessSetting.mGet24GSsid = wirelessBean.wlan_host_2g.ssid;
            wirelessSetting.mGet5GSsid = wirelessBean.wlan_host_5g.ssid;
            GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
            guidanceEntity.old2GSSID = wirelessSetting.mGet24GSsid;
            guidanceEntity.old5GSSID = wirelessSetting.mGet5GSsid;
            messageHandler.sendEmptyMessage(MSG_SHOW_WIRELESS_SETTINGS);
        }
        if (settingType == 2) {
            wirelessSetting.mGet24GSsid = wirelessBean.wlan_host_2g.ssid;
            // The first 5G radio goes into mGet5GSsid and the second into mGet5G2Ssid, matching
            // edit5gSsid and edit5g2Ssid.
            wirelessSetting.mGet5GSsid = wirelessBean.wlan_host_5g_1.ssid;
            wirelessSetting.mGet5G2Ssid = wirelessBean.wlan_host_5g_4.ssid;
            GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
            guidanceEntity.old2GSSID = wirelessSetting.mGet24GSsid;
            guidanceEntity.old5G1SSID = wirelessSetting.mGet5GSsid;
            guidanceEntity.old5G4SSID = wirelessSetting.mGet5G2Ssid;
            messageHandler.sendEmptyMessage(MSG_SHOW_WIRELESS_SETTINGS);
        }
        if (settingType == 4) {
            wirelessSetting.mGetBSSsid = wirelessBean.wlan_bs.ssid;
            // bs_enable equal to 1 means on; any other value leaves band steering off.
            bandSteeringOn = wirelessBean.wlan_bs.bs_enable == 1 ? true : false;
            MainApplication.guidanceEntity.oldBSSSID = wirelessSetting.mGetBSSsid;
            // MSG_FILL_GUIDANCE_DATA is queued before MSG_SHOW_WIRELESS_SETTINGS, and both run
            // after this method returns. setupViewState therefore sees bandSteeringOn and every
            // SSID set here before the form is shown.
            messageHandler.sendEmptyMessage(MSG_FILL_GUIDANCE_DATA);
            wirelessSetting.mGet24GSsid = wirelessBean.wlan_host_2g.ssid;
            wirelessSetting.mGet5GSsid = wirelessBean.wlan_host_5g.ssid;
            GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
            guidanceEntity.old2GSSID = wirelessSetting.mGet24GSsid;
            guidanceEntity.old5GSSID = wirelessSetting.mGet5GSsid;
            messageHandler.sendEmptyMessage(MSG_SHOW_WIRELESS_SETTINGS);
        }
        if (settingType == 5) {
            wirelessSetting.mGetBSSsid = wirelessBean.wlan_bs.ssid;
            bandSteeringOn = wirelessBean.wlan_bs.bs_enable == 1 ? true : false;
            MainApplication.guidanceEntity.oldBSSSID = wirelessSetting.mGetBSSsid;
            messageHandler.sendEmptyMessage(MSG_FILL_GUIDANCE_DATA);
            wirelessSetting.mGet24GSsid = wirelessBean.wlan_host_2g.ssid;
            wirelessSetting.mGet5GSsid = wirelessBean.wlan_host_5g_1.ssid;
            wirelessSetting.mGet5G2Ssid = wirelessBean.wlan_host_5g_4.ssid;
            GuidanceEntity guidanceEntity = MainApplication.guidanceEntity;
            guidanceEntity.old2GSSID = wirelessSetting.mGet24GSsid;
            guidanceEntity.old5G1SSID = wirelessSetting.mGet5GSsid;
            guidanceEntity.old5G4SSID = wirelessSetting.mGet5G2Ssid;
            messageHandler.sendEmptyMessage(MSG_SHOW_WIRELESS_SETTINGS);
        }
    }

    /**
     * 获取到所有无线状态后填写到UI上
     */
    public void showWirelessSettings() {
        // Filling the fields triggers their watchers, so sanity checks run on the loaded values.
        // The enable state set below depends only on the SSIDs being non-empty and overrides what
        // the watchers chose.
        edit24gSsid.setText(wirelessSetting.mGet24GSsid);
        edit24gPasswd.setText(wirelessSetting.m24gpwd);
        if (support5g) {
            edit5gSsid.setText(wirelessSetting.mGet5GSsid);
            edit5gPasswd.setText(wirelessSetting.m5gpwd);
        }
        if (support5g15g4) {
            edit5gSsid.setText(wirelessSetting.mGet5GSsid);
            edit5g2Ssid.setText(wirelessSetting.mGet5G2Ssid);
            edit5gPasswd.setText(wirelessSetting.m5gpwd);
            edit5g2Passwd.setText(wirelessSetting.m5g2pwd);
        }
        if (supportBandSteering && bandSteeringOn) {
            if (wirelessSetting.mGetBSSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (support5g) {
            if (wirelessSetting.mGet24GSsid.length() > 0
                    && wirelessSetting.mGet5GSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (support5g15g4) {
            if (wirelessSetting.mGet24GSsid.length() > 0
                    && wirelessSetting.mGet5G2Ssid.length() > 0
                    && wirelessSetting.mGet5GSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            if (wirelessSetting.mGet24GSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    public void setupViewState() {
        // Called only through MSG_FILL_GUIDANCE_DATA, that is for setting types 4 and 5. It
        // snapshots the switch state, shows either the band-steering input or the per-band
        // sections, attaches the band-steering watchers and the switch listener, and installs the
        // next handler for these layouts.
        initialBsEnabled = bandSteeringOn;
        if (bandSteeringOn) {
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_bs_input_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.VISIBLE);
            if (support5g) {
                ((TextView) findViewById(R.id.setting_reuse_5g_tv)).setText(R.string.setting_5g_title);
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
            } else if (support5g15g4) {
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.VISIBLE);
            }
        }
        // Band-steering watchers are attached here rather than in onPostLoad, so they exist only
        // for layouts that reach setupViewState.
        editBsSsid.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onBsSsidChanged(s);
            }
        });
        editBsPasswd.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editBsPasswd.addTextWatcher(passwdBsWatcher);
        editBsPasswd.setErrorView((TextView) findViewById(R.id.tv_init_wireless_error_msg_bs_pwd));
        bsPasswdHintLayout = findViewById(R.id.setting_wireless_bs_passwd_hint_layout);
        TextView bsPasswdHintBegin = (TextView) findViewById(R.id.setting_wireless_bs_passwd_hint_begin);
        TextView bsPasswdHintEnd = (TextView) findViewById(R.id.setting_wireless_bs_passwd_hint_end);
        ImageView bsPasswdHintImg = (ImageView) findViewById(R.id.setting_wireless_bs_passwd_hint_img);

        bsSlipButton.setOnChangedListener(this);
        // The switch starts at the state the router reported in readRouterWlanInfo.
        bsSlipButton.setTurnOn(bandSteeringOn);

        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Checks run in this order. Only when the settings changed are blank SSIDs (one-button
        // stop) and control characters (warning with continue) caught. Then any empty password
        // raises the no-password dialog. If none applies, the settings are saved even when
        // unchanged.
        nextButton.setOnClickListener(new View.OnClickListener() {
            //编辑完确定时此警告框提示
            @Override
            public void onClick(View v) {
                // Branches on the live switch state: off checks the per-band fields, on checks
                // only the band-steering SSID.
                if (!bandSteeringOn) {
                    if (isWifiSettingChanged()) {
                        if (CommonUtils.isBlank(edit24gSsid.getText().toString())
                                || (support5g && CommonUtils.isBlank(edit5gSsid.getText().toString()))
                                || (support5g15g4 && (CommonUtils.isBlank(edit5g2Ssid.getText().toString()) || CommonUtils.isBlank(edit5gSsid.getText().toString())))) {
                            if (allBlankWarningDialog == null) {
                                allBlankWarningDialog = new ConfirmDialog(SettingWirelessActivity.this);
                                allBlankWarningDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                                allBlankWarningDialog.setContentGravity(Gravity.CENTER);
                                allBlankWarningDialog.setContent(R.string.setting_wireless_ssid_all_blank_warning);
                                allBlankWarningDialog.getMiddleButton().setText(R.string.dialog_ok);
                                allBlankWarningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        allBlankWarningDialog.dismiss();
                                    }
                                });
                            }
                            allBlankWarningDialog.show();
                            return;
                        } else if (CommonUtils.containsControlChars(edit24gSsid.getText().toString())
                                || (support5g && CommonUtils.containsControlChars(edit5gSsid.getText().toString()))
                                || (support5g15g4 && (CommonUtils.containsControlChars(edit5g2Ssid.getText().toString()) || CommonUtils.containsControlChars(edit5gSsid.getText().toString())))) {
                            if (charWarningDialog == null) {
                                charWarningDialog = new ConfirmDialog(SettingWirelessActivity.this);
                                charWarningDialog.setContent(R.string.setting_wireless_ssid_char_warning);
                                charWarningDialog.setSecondMessage(R.string.setting_wireless_ssid_char_warning_confirm);
                                charWarningDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
                                charWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        charWarningDialog.dismiss();
                                    }
                                });
                                charWarningDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
                                charWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        charWarningDialog.dismiss();
                                        // Continuing past the character warning still goes through
                                        // the no-password check before saving.
                                        if (needNoCryptWarning()) {
                                            showNoCryptWarningDialog();
                                        } else {
                                            saveWirelessSetting();
                                        }
                                    }
                                });
                            }
                            charWarningDialog.show();
                            return;
                        }
                        if (needNoCryptWarning()) {
                            showNoCryptWarningDialog();
                            return;
                        }
                    } else {
                        if (needNoCryptWarning()) {
                            showNoCryptWarningDialog();
                            return;
                        }
                    }
                } else {
                    // The same sequence for band steering, with only editBsSsid checked for blanks
                    // and control characters.
                    if (isWifiSettingChanged()) {
                        if (CommonUtils.isBlank(editBsSsid.getText().toString())) {
                            if (allBlankWarningDialog == null) {
                                allBlankWarningDialog = new ConfirmDialog(SettingWirelessActivity.this);
                                allBlankWarningDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                                allBlankWarningDialog.setContentGravity(Gravity.CENTER);
                                allBlankWarningDialog.setContent(R.string.setting_wireless_ssid_all_blank_warning);
                                allBlankWarningDialog.getMiddleButton().setText(R.string.dialog_ok);
                                allBlankWarningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        allBlankWarningDialog.dismiss();
                                    }
                                });
                            }
                            allBlankWarningDialog.show();
                            return;
                        } else if (CommonUtils.containsControlChars(editBsSsid.getText().toString())) {
                            if (charWarningDialog == null) {
                                charWarningDialog = new ConfirmDialog(SettingWirelessActivity.this);
                                charWarningDialog.setContent(R.string.setting_wireless_ssid_char_warning);
                                charWarningDialog.setSecondMessage(R.string.setting_wireless_ssid_char_warning_confirm);
                                charWarningDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
                                charWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        charWarningDialog.dismiss();
                                    }
                                });
                                charWarningDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
                                charWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        charWarningDialog.dismiss();
                                        if (needNoCryptWarning()) {
                                            showNoCryptWarningDialog();
                                        } else {
                                            saveWirelessSetting();
                                        }
                                    }
                                });
                            }
                            charWarningDialog.show();
                            return;
                        }
                        if (needNoCryptWarning()) {
                            showNoCryptWarningDialog();
                            return;
                        }
                    } else {
                        if (needNoCryptWarning()) {
                            showNoCryptWarningDialog();
                            return;
                        }
                    }
                }
                // Reached when nothing stopped the save. Unlike the no-password dialog's continue
                // button, unchanged settings are still saved here instead of sending the
                // factory-flag request.
                saveWirelessSetting();
            }
        });

        // 初始化数据
        editBsSsid.setText(wirelessSetting.mGetBSSsid);
        // The band-steering fields are filled after their watchers are attached, so their checks
        // run. The enable logic below then sets the button from the SSID lengths alone.
        editBsPasswd.setText(wirelessSetting.bspwd);

        if (supportBandSteering && bandSteeringOn) {
            if (wirelessSetting.mGetBSSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (support5g) {
            ((TextView) findViewById(R.id.setting_reuse_5g_tv)).setText(R.string.setting_5g_title);
            if (wirelessSetting.mGet24GSsid.length() > 0
                    && wirelessSetting.mGet5GSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (support5g15g4) {
            if (wirelessSetting.mGet24GSsid.length() > 0
                    && wirelessSetting.mGet5G2Ssid.length() > 0
                    && wirelessSetting.mGet5GSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            if (wirelessSetting.mGet24GSsid.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Called by the slip button. Swaps which input sections are visible and re-evaluates next,
     * since updateNextButtonState checks different fields when band steering is on.
     */
    @Override
    public void onChanged(boolean checkState) {
        bandSteeringOn = checkState;
        if (bandSteeringOn) {
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
            findViewById(R.id.setting_bs_input_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.setting_bs_input_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.VISIBLE);
            if (support5g) {
                ((TextView) findViewById(R.id.setting_reuse_5g_tv)).setText(R.string.setting_5g_title);
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.VISIBLE);
            } else if (support5g15g4) {
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.VISIBLE);
            }
        }
        updateNextButtonState();
    }

    /**
     * Same pattern for the second 5G radio. Its message uses the wlan_host_5g_4 rules, the same
     * ones hasSsidError applies to this field, so it appears exactly when this SSID is invalid.
     */
    public void onSsid5g2Changed(Editable s) {
        boolean hasSsidError = appContext.appDevSanityCheck("wireless", "wlan_host_2g", "ssid", edit24gSsid.getText().toString()).getErrorCode() < 0
                || (support5g && appContext.appDevSanityCheck("wireless", "wlan_host_5g", "ssid", edit5gSsid.getText().toString()).getErrorCode() < 0)
                || (support5g15g4 && (appContext.appDevSanityCheck("wireless", "wlan_host_5g_4", "ssid", edit5g2Ssid.getText().toString()).getErrorCode() < 0
                || appContext.appDevSanityCheck("wireless", "wlan_host_5g_1", "ssid", edit5gSsid.getText().toString()).getErrorCode() < 0));
        MFSanityError error;
        if (hasSsidError
                && (error = appContext.appDevSanityCheck("wireless", "wlan_host_5g_4", "ssid", edit5g2Ssid.getText().toString())).getErrorCode() < 0) {
            edit5g2Ssid.setExtraErrorMsg(error.getErrorMsg());
        } else {
            edit5g2Ssid.setExtraErrorMsg(null);
        }
        updateNextButtonState();
    }

    @Override
    protected boolean isProtocolRequired() {
        return true;
    }

    @Override
    protected void findView(View parent) {
        // Binds every input view to its error view. The error views are looked up under parent,
        // the other views through the activity.
        super.findView(parent);
        editBsPasswd = (PasswordEditText) findViewById(R.id.setting_wireless_bs_passwd);
        editBsPasswd.getmPasswordEdit().setMaxInputLength(4);
        editBsSsid = (ClearEditText) findViewById(R.id.setting_wireless_bs_ssid);
        editBsSsid.setErrorMsgView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_bs_ssid));
        bsSlipButton = (SlipButton) findViewById(R.id.bs_slid_btn);
        nextButton = (Button) findViewById(R.id.setting_wireless_next);
        preButton = (Button) findViewById(R.id.setting_wireless_pre);
        // 2.4G
        edit24gSsid = (ClearEditText) findViewById(R.id.setting_wireless_24g_ssid);
        edit24gSsid.setErrorMsgView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_2g_ssid));
        edit24gPasswd = (PasswordEditText) findViewById(R.id.setting_wireless_24g_passwd);
        edit24gPasswd.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edit24gPasswd.getmPasswordEdit().setMaxInputLength(4);
        edit24gPasswd.setErrorView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_2g_pwd));
        View passwd24gHintLayout = findViewById(R.id.setting_wireless_2g_passwd_hint_layout);
        TextView passwd24gHintBegin = (TextView) findViewById(R.id.setting_wireless_2g_passwd_hint_begin);
        TextView passwd24gHintEnd = (TextView) findViewById(R.id.setting_wireless_2g_passwd_hint_end);
        // 5G
        edit5gSsid = (ClearEditText) findViewById(R.id.setting_wireless_5g_ssid);
        edit5gSsid.setErrorMsgView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_5g1_ssid));
        edit5gPasswd = (PasswordEditText) findViewById(R.id.setting_wireless_5g_passwd);
        edit5gPasswd.getmPasswordEdit().setMaxInputLength(4);
        edit5gPasswd.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edit5gPasswd.setErrorView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_5g1_pwd));
        layout5gPasswdHint = findViewById(R.id.setting_wireless_5g_passwd_hint_layout);
        TextView passwd5gHintBegin = (TextView) findViewById(R.id.setting_wireless_5g_passwd_hint_begin);
        TextView passwd5gHintEnd = (TextView) findViewById(R.id.setting_wireless_5g_passwd_hint_end);

        edit5g2Ssid = (ClearEditText) findViewById(R.id.setting_wireless_5g2_ssid);
        edit5g2Ssid.setErrorMsgView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_5g4_ssid));
        edit5g2Passwd = (PasswordEditText) findViewById(R.id.setting_wireless_5g2_passwd);
        edit5g2Passwd.getmPasswordEdit().setMaxInputLength(4);
        edit5g2Passwd.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edit5g2Passwd.setErrorView((TextView) parent.findViewById(R.id.tv_init_wireless_error_msg_5g4_pwd));
        layout5g2PasswdHint = findViewById(R.id.setting_wireless_5g2_passwd_hint_layout);
        TextView passwd5g2HintBegin = (TextView) findViewById(R.id.setting_wireless_5g2_passwd_hint_begin);
        TextView passwd5g2HintEnd = (TextView) findViewById(R.id.setting_wireless_5g2_passwd_hint_end);
        // A fresh bean each time findView runs. Router and guide values reach it only later,
        // through readRouterWlanInfo and fillSettingsFromGuide.
        wirelessSetting = new WirelessSettingBean();
    }

    /**
     * Unregisters the listener before super.onDestroy, so replies to requests still in flight no
     * longer reach this screen.
     */
    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(setWirelessParamsResponseListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For routers without band steering, hides the band-steering section, adjusts the 5G sections
     * and installs the next handler here; band-steering routers get theirs from setupViewState.
     * Then stores settingType and starts the two router requests.
     */
    @Override
    protected void onInitFinished() {
        if (!supportBandSteering) {
            findViewById(R.id.setting_wireless_bs_section).setVisibility(View.GONE);
            if (support5g) {
                findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.setting_reuse_5g_tv)).setText(R.string.setting_5g_title);
            } else if (!support5g15g4) {
                // With neither 5G flag set, the 2.4G heading and both 5G sections are hidden,
                // leaving a single-band form.
                findViewById(R.id.setting_2_4g_title_id).setVisibility(View.GONE);
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.GONE);
                findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
            }
            preButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The same check chain as the band-steering-off branch in setupViewState: blank SSIDs,
            // control characters, empty passwords, then save.
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isWifiSettingChanged()) {
                        if (CommonUtils.isBlank(edit24gSsid.getText().toString())
                                || (support5g && CommonUtils.isBlank(edit5gSsid.getText().toString()))
                                || (support5g15g4 && (CommonUtils.isBlank(edit5g2Ssid.getText().toString()) || CommonUtils.isBlank(edit5gSsid.getText().toString())))) {
                            if (allBlankWarningDialog == null) {
                                allBlankWarningDialog = new ConfirmDialog(SettingWirelessActivity.this);
                                allBlankWarningDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                                allBlankWarningDialog.setContentGravity(Gravity.CENTER);
                                allBlankWarningDialog.setContent(R.string.setting_wireless_ssid_all_blank_warning);
                                allBlankWarningDialog.getMiddleButton().setText(R.string.dialog_ok);
                                allBlankWarningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        allBlankWarningDialog.dismiss();
                                    }
                                });
                            }
                            allBlankWarningDialog.show();
                            return;
                        } else if (CommonUtils.containsControlChars(edit24gSsid.getText().toString())
                                || (support5g && CommonUtils.containsControlChars(edit5gSsid.getText().toString()))
                                || (support5g15g4 && (CommonUtils.containsControlChars(edit5g2Ssid.getText().toString()) || CommonUtils.containsControlChars(edit5gSsid.getText().toString())))) {
                            if (charWarningDialog == null) {
                                charWarningDialog = new ConfirmDialog(SettingWirelessActivity.this);
                                charWarningDialog.setContent(R.string.setting_wireless_ssid_char_warning);
                                charWarningDialog.setSecondMessage(R.string.setting_wireless_ssid_char_warning_confirm);
                                charWarningDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
                                charWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        charWarningDialog.dismiss();
                                    }
                                });
                                charWarningDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
                                charWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        charWarningDialog.dismiss();
                                        if (needNoCryptWarning()) {
                                            showNoCryptWarningDialog();
                                        } else {
                                            saveWirelessSetting();
                                        }
                                    }
                                });
                            }
                            charWarningDialog.show();
                            return;
                        }
                        if (needNoCryptWarning()) {
                            showNoCryptWarningDialog();
                            return;
                        }
                    } else {
                        if (needNoCryptWarning()) {
                            showNoCryptWarningDialog();
                            return;
                        }
                    }
                    saveWirelessSetting();
                }
            });
        }
        // settingType must be set before requestWlanStatus, which passes it to toBandwidthType;
        // readRouterWlanInfo later uses it to read the reply.
        settingType = MainApplication.wlanBandInfo;
        resetFactory();
        requestWlanStatus();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_setting_wireless);
    }

    /**
     * Registers the listener before any request is sent and derives the three support flags that
     * the rest of the screen branches on. The module spec is also stored on MainApplication.
     */
    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(setWirelessParamsResponseListener);
        moduleSpec = appContext.appGetModuleSpec();
        MainApplication.setRouterModuleSpec(moduleSpec);
        support5g = CommonUtils.isPositive(moduleSpec.mIfSupport5g);
        support5g15g4 = CommonUtils.isPositive(moduleSpec.mIfSupport5g15g4);
        supportBandSteering = CommonUtils.isPositive(moduleSpec.mIfSupportWlanBS);
    }

    /**
     * Attaches the per-band watchers. The band-steering ones are attached separately in
     * setupViewState.
     */
    @Override
    protected void onPostLoad() {
        edit24gPasswd.addTextWatcher(passwd24gWatcher);
        edit24gSsid.setTextChanger(new ClearEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSsid24gChanged(s);
            }
        });
        edit5gPasswd.addTextWatcher(passwd5gWatcher);
        edit5gSsid.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSsid5gChanged(s);
            }
        });
        edit5g2Passwd.addTextWatcher(passwd5g2Watcher);
        edit5g2Ssid.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSsid5g2Changed(s);
            }
        });
    }

    /**
     * Reads lan_ip once here. The same field later decides in openNetworkModeSetting whether the
     * relay extras are added.
     */
    @Override
    protected void onLoadData() {
        findViewById(R.id.layout_base_title_bar).setVisibility(View.VISIBLE);
        setSubTitle(R.string.wlan_settings_name);
        //如果是无线中继，则需要修改标题
        lanIp = getIntent().getStringExtra("lan_ip");
        if (!TextUtils.isEmpty(lanIp)) {
            setThirdTitle(R.string.setting_wireless_wds_sub_title);
        }
    }
}
