/*
 * Loads the router's Wi-Fi setup into two WirelessBean objects, original as the router reported it
 * and wireless as edited. It shows one BandViews section per band and sends wireless back on save.
 * Requests go through appContext and answer as events, which the handler tells apart by comparing
 * their ids with wlanStatusRequestId and saveRequestId. The load request sends
 * supportBandSteering, so it relies on onPreLoad having read the spec flags first. Typed fields
 * reach wireless through readViews, while the options pages hand back whole band beans that
 * replace wireless's own in onActivityResult. After a save the page closes, or first hands over to
 * SettingReconnectActivity when the phone is on a network that changed.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.WirelessBandSteeringBean;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

/**
 * Wi-Fi settings of every band the router has (2.4G, 5G or 5G-1/5G-4) or, with band steering on,
 * of the one steered network: on/off, name and password here, the radio options (hidden name,
 * channel, mode, ...) in RouterHostSettingsOptionsActivity / ...ForBSActivity. Save sends the
 * whole WirelessBean with devReqSetWlanConfig.
 */
public class RouterHostSettingsActivity extends BaseTitleActivity {

    // Band indexes as WirelessBean.getHostWlanInfo counts them; the options page's "wifitype".
    private static final int BAND_BS = 4;
    /**
     * Config section names for appDevSanityCheck, indexed like bands: 0 2.4G, 1 5G, 2 5G-1, 3
     * 5G-4, 4 band steering.
     */
    private static final String[] SECTIONS = {"wlan_host_2g", "wlan_host_5g", "wlan_host_5g_1", "wlan_host_5g_4", "wlan_bs"};
    // devReqSetWlanConfig also takes 21 radio tuning values that no page shows; -1 ("not
    // supplied", as in WirelessHostBean) leaves the router's own.
    private static final int KEEP = -1;

    /**
     * One section per SECTIONS index; findView fills all five.
     */
    private final BandViews[] bands = new BandViews[5];
    private View bandSteeringLayout;
    private SlipButton bandSteeringSwitch;

    /**
     * Read from the module spec in onPreLoad; they decide which sections showBands shows and
     * whether band steering can be on.
     */
    private boolean support5g, support5g15g4, supportBandSteering;
    /**
     * The router's values as loaded, kept so onSaved can find the network the phone is on by its
     * old name.
     */
    private WirelessBean original;
    /**
     * The object the page edits and saves; null until the status answer arrives, which save
     * checks.
     */
    private WirelessBean wireless;
    /**
     * Ids returned by the requests, used to pick this page's answers out of the app's events.
     */
    private int wlanStatusRequestId;
    private int saveRequestId;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Events with other ids belong to other requests and are ignored here.
            if (event.id == wlanStatusRequestId) {
                loadingDialog.dismiss();
                // param0 0 means success; anything else goes to the base page's error handling.
                if (event.param0 == 0) {
                    original = appContext.appGetRouterAllWlanInfo();
                    // Edits go to this clone while original is kept for comparing names in
                    // onSaved.
                    wireless = original.clone();
                    showWireless();
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == saveRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    onSaved();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * The widgets of one band section (layout item_wlan_host_band, included once per band).
     */
    private class BandViews {
        final int index;
        final View layout;
        final SlipButton enableSwitch;
        final ClearEditText ssidEdit;
        final ClearEditText keyEdit;

        BandViews(int index, int layoutId, int titleId) {
            this.index = index;
            // Each section includes the same layout, so its widgets carry the same ids in every
            // band; they are looked up inside this section's layout because the activity's
            // findViewById would return the first match.
            layout = findViewById(layoutId);
            ((TextView) layout.findViewById(R.id.tv_wlan_band_title)).setText(titleId);
            enableSwitch = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_band_enable);
            ssidEdit = (ClearEditText) layout.findViewById(R.id.et_wlan_band_ssid);
            ssidEdit.setErrorMsgView((TextView) layout.findViewById(R.id.tv_wlan_band_ssid_error));
            keyEdit = (ClearEditText) layout.findViewById(R.id.et_wlan_band_key);
            keyEdit.setErrorMsgView((TextView) layout.findViewById(R.id.tv_wlan_band_key_error));
            layout.findViewById(R.id.tv_wlan_band_options).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the options page for this section's band index.
                    openOptions(BandViews.this.index);
                }
            });
        }

        void show(int enable, String ssid, String key) {
            // Only 1 turns the switch on; any other value shows it off.
            enableSwitch.setTurnOn(enable == 1);
            ssidEdit.setText(ssid);
            keyEdit.setText(key);
        }

        /**
         * Switch and text fields into the band's bean; a band has encryption when it has a
         * password.
         */
        void read() {
            int enable = enableSwitch.getTurnOn() ? 1 : 0;
            String ssid = ssidEdit.getText().toString();
            String key = keyEdit.getText().toString();
            int encryption = key.length() > 0 ? 1 : 0;
            // The band-steering section writes wifi_enable of wlan_bs; the steering switch itself
            // goes into bs_enable in readViews.
            if (index == BAND_BS) {
                WirelessBandSteeringBean bs = wireless.wlan_bs;
                bs.wifi_enable = enable;
                bs.ssid = ssid;
                bs.key = key;
                bs.encryption = encryption;
            } else {
                // Writes into wireless's band bean in place, so wireless must already be loaded.
                WirelessHostBean host = wireless.getHostWlanInfo(index);
                host.enable = enable;
                host.ssid = ssid;
                host.key = key;
                host.encryption = encryption;
            }
        }

        /**
         * The router's own name and password rules (the same check as the setup wizard); a blank
         * name is refused first. Returns false and shows the error when a field is refused.
         */
        boolean check() {
            // Errors from an earlier check are cleared first, so a field fixed since then shows
            // none.
            ssidEdit.setExtraErrorMsg(null);
            keyEdit.setExtraErrorMsg(null);
            // A switched-off band is saved as typed, without checks, a blank name included.
            if (!enableSwitch.getTurnOn()) {
                return true;
            }
            String ssid = ssidEdit.getText().toString();
            if (CommonUtils.isBlank(ssid)) {
                ssidEdit.setExtraErrorMsg(getString(R.string.edit_error_wifi_ssid_empty));
                return false;
            }
            MFSanityError error = appContext.appDevSanityCheck("wireless", SECTIONS[index], "ssid", ssid);
            // A negative error code refuses the value; the message shown comes from the sanity
            // check.
            if (error.getErrorCode() < 0) {
                ssidEdit.setExtraErrorMsg(error.getErrorMsg());
                return false;
            }
            String key = keyEdit.getText().toString();
            // An empty password is allowed and skips the key check.
            if (key.length() > 0) {
                error = appContext.appDevSanityCheck("wireless", SECTIONS[index], "key", key);
                if (error.getErrorCode() < 0) {
                    keyEdit.setExtraErrorMsg(error.getErrorMsg());
                    return false;
                }
            }
            return true;
        }
    }

    private boolean isBandSteeringOn() {
        // Without router support the switch counts as off whatever it shows, so a page that hides
        // it cannot turn band steering on.
        return supportBandSteering && bandSteeringSwitch.getTurnOn();
    }

    private void showWireless() {
        bandSteeringLayout.setVisibility(supportBandSteering ? View.VISIBLE : View.GONE);
        // The switch shows the router's bs_enable even when its layout is hidden; isBandSteeringOn
        // ignores it then.
        bandSteeringSwitch.setTurnOn(wireless.wlan_bs.bs_enable == 1);
        // All four band sections are filled, shown or not, so toggling band steering later shows
        // the loaded values.
        for (int i = 0; i < BAND_BS; i++) {
            WirelessHostBean host = wireless.getHostWlanInfo(i);
            bands[i].show(host.enable, host.ssid, host.key);
        }
        bands[BAND_BS].show(wireless.wlan_bs.wifi_enable, wireless.wlan_bs.ssid, wireless.wlan_bs.key);
        showBands();
    }

    /**
     * Band steering shows only its own section; otherwise 2.4G plus 5G-1/5G-4 or 5G, as the
     * router has them.
     */
    private void showBands() {
        boolean bs = isBandSteeringOn();
        // Order matches bands: a router with 5G, without 5G-1/5G-4, and steering off gives {true,
        // true, false, false, false}, so 2.4G and 5G show; with steering on only index 4 shows.
        boolean[] visible = {!bs, !bs && support5g && !support5g15g4, !bs && support5g15g4, !bs && support5g15g4, bs};
        for (int i = 0; i < bands.length; i++) {
            bands[i].layout.setVisibility(visible[i] ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the shown sections into the bean.
     */
    private void readViews() {
        // Written on every read, so switching steering off is saved as 0.
        wireless.wlan_bs.bs_enable = isBandSteeringOn() ? 1 : 0;
        for (BandViews band : bands) {
            // Hidden sections are skipped, so their beans keep what was loaded or handed back by
            // an options page, not what their hidden fields hold.
            if (band.layout.getVisibility() == View.VISIBLE) {
                band.read();
            }
        }
    }

    private void openOptions(int band) {
        // The typed fields are read first so the options page gets the current name and password
        // in the bean it later hands back.
        readViews();
        Intent intent;
        Bundle bundle = new Bundle();
        if (band == BAND_BS) {
            intent = new Intent(this, RouterHostSettingsOptionsForBSActivity.class);
            // 1 tells the band-steering page the router has 5G-1/5G-4, 0 that it has 5G; all four
            // band beans go along so it can return them.
            bundle.putInt("bs_type", support5g15g4 ? 1 : 0);
            bundle.putSerializable("wifi_bs", wireless.wlan_bs);
            bundle.putSerializable("wifi_2g", wireless.wlan_host_2g);
            bundle.putSerializable("wifi_5g", wireless.wlan_host_5g);
            bundle.putSerializable("wifi_5g1", wireless.wlan_host_5g_1);
            bundle.putSerializable("wifi_5g4", wireless.wlan_host_5g_4);
        } else {
            intent = new Intent(this, RouterHostSettingsOptionsActivity.class);
            bundle.putInt("wifitype", band);
            bundle.putSerializable("wifi", wireless.getHostWlanInfo(band));
        }
        intent.putExtras(bundle);
        // Request code 1; code 0 belongs to the reconnect page, whose return closes this one.
        startActivityForResult(intent, 1);
    }

    /**
     * The options pages hand back edited copies: RESULT_OK with "wifi"/"wifitype" for one band,
     * 100 with every band of the band-steering page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the result code, so the page closes after the reconnect page whatever it
        // returns.
        if (requestCode == 0) {
            // back from SettingReconnectActivity
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK) {
            // A missing wifitype gives -1, which setBand ignores, as it does a missing bean.
            setBand(data.getIntExtra("wifitype", -1), (WirelessHostBean) data.getSerializableExtra("wifi"));
        } else if (resultCode == 100) {
            // The returned beans replace those in wireless, but the sections are not redrawn; at
            // save, readViews writes the shown fields over the returned names and passwords.
            wireless.wlan_bs = (WirelessBandSteeringBean) data.getSerializableExtra("wifi_bs");
            setBand(0, (WirelessHostBean) data.getSerializableExtra("wifi_2g"));
            setBand(1, (WirelessHostBean) data.getSerializableExtra("wifi_5g"));
            setBand(2, (WirelessHostBean) data.getSerializableExtra("wifi_5g1"));
            setBand(3, (WirelessHostBean) data.getSerializableExtra("wifi_5g4"));
        }
    }

    private void setBand(int band, WirelessHostBean host) {
        // Null beans, and indexes other than 0 to 3, leave wireless unchanged.
        if (host == null) {
            return;
        }
        if (band == 0) {
            wireless.wlan_host_2g = host;
        } else if (band == 1) {
            wireless.wlan_host_5g = host;
        } else if (band == 2) {
            wireless.wlan_host_5g_1 = host;
        } else if (band == 3) {
            wireless.wlan_host_5g_4 = host;
        }
    }

    private void save() {
        // Nothing to send before the status answer has arrived.
        if (wireless == null) {
            return;
        }
        boolean valid = true;
        // Every shown section is checked, without stopping at the first refusal, so all errors
        // appear at once.
        for (BandViews band : bands) {
            if (band.layout.getVisibility() == View.VISIBLE && !band.check()) {
                valid = false;
            }
        }
        if (!valid) {
            return;
        }
        // Fields go into wireless only after all checks pass.
        readViews();
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        // The answer arrives as an event with saveRequestId; eventHandler calls onSaved on
        // success.
        saveRequestId = appContext.devReqSetWlanConfig(KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP,
                KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, wireless);
        loadingDialog.show();
    }

    /**
     * A phone on one of the router's networks loses it while the router applies the change, so it
     * waits to reconnect with that network's new name and password; otherwise the page closes.
     */
    private void onSaved() {
        // The phone's connection is compared only when AppUtil.isRouterMacInRange() holds.
        if (AppUtil.isRouterMacInRange()) {
            WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            for (int i = 0; i <= BAND_BS; i++) {
                // Compared with original, the names from before the save, since the phone is still
                // joined under the old name; the first matching band wins.
                if (CommonUtils.equalsUnquoted(original.getHostWlanInfo(i).ssid, info.getSSID(), false, true)) {
                    // The reconnect page gets the band's new name and password plus the current
                    // BSSID and network id.
                    WirelessHostBean host = wireless.getHostWlanInfo(i);
                    Intent intent = new Intent(this, SettingReconnectActivity.class);
                    intent.putExtra("reconnect_type", 2);
                    intent.putExtra("ssid", host.ssid);
                    intent.putExtra("passwd", host.key);
                    intent.putExtra("bssid", info.getBSSID());
                    intent.putExtra("wifimanager_netid", info.getNetworkId());
                    // Request code 0 makes onActivityResult close this page when the reconnect
                    // page returns.
                    startActivityForResult(intent, 0);
                    return;
                }
            }
        }
        ToastUtils.showToast(R.string.save_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_wlan_host_settings);
    }

    @Override
    protected void findView(View view) {
        bandSteeringLayout = findViewById(R.id.layout_wlan_band_steering);
        bandSteeringSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_band_steering);
        // Index, layout and title of each band; the index picks the SECTIONS entry and the bean
        // that read() writes.
        bands[0] = new BandViews(0, R.id.layout_wlan_2g, R.string.host_settings_info_type_wireless_2G4);
        bands[1] = new BandViews(1, R.id.layout_wlan_5g, R.string.host_settings_info_type_wireless_5G);
        bands[2] = new BandViews(2, R.id.layout_wlan_5g1, R.string.host_settings_info_type_wireless_5G1);
        bands[3] = new BandViews(3, R.id.layout_wlan_5g4, R.string.host_settings_info_type_wireless_5G2);
        bands[BAND_BS] = new BandViews(BAND_BS, R.id.layout_wlan_bs, R.string.wifi);
    }

    @Override
    protected void onPreLoad() {
        // Registered before onInitFinished sends the first request and removed in onDestroy.
        appContext.registerEventListener(eventHandler);
        // Expects the module spec to be loaded already; its flags are read once for the page.
        RouterModuleSpec moduleSpec = appContext.appGetModuleSpec();
        support5g = CommonUtils.isPositive(moduleSpec.mIfSupport5g);
        support5g15g4 = CommonUtils.isPositive(moduleSpec.mIfSupport5g15g4);
        supportBandSteering = CommonUtils.isPositive(moduleSpec.mIfSupportWlanBS);
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.setting_wireless_tittle);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Toggling only shows and hides sections; the fields are read only at save or when an
        // options page opens.
        bandSteeringSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean on) {
                showBands();
            }
        });
    }

    @Override
    protected void onInitFinished() {
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        // Sends the router type and band-steering support as 1/0; the answer, matched by
        // wlanStatusRequestId, fills original and wireless.
        wlanStatusRequestId = appContext.devReqGetWLANStatus(appContext.appGetRouterType(), supportBandSteering ? 1 : 0);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so later answers no longer reach this page.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }
}
