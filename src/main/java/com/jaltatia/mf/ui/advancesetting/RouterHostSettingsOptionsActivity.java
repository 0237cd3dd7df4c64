/*
 * Edits the advanced wireless settings of one radio band: power, channel, mode, bandwidth, SSID
 * broadcast, client isolation, MU-MIMO, OFDMA and TWT. The band comes from the "wifitype" extra.
 * onPreLoad picks that band's enum keys, loads the display-name lists and clones the incoming bean
 * into newBean. The list items open RouterHostSettingsOptionsItemActivity, and onActivityResult
 * writes each picked index into newBean and then re-applies the bandwidth rules. Leaving by the
 * back key or the left title button returns newBean with a changed flag. When a relay feature is
 * supported, a system-mode request is sent, and a WDS relay reply greys out channel, mode and
 * bandwidth.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class RouterHostSettingsOptionsActivity extends BaseTitleActivity {
    /**
     * Display-name lists, indexed by the matching bean fields: channelOptions.get(newBean.channel)
     * gives the label of the current channel, so each bean index must lie inside its list.
     */
    private ArrayList<String> channelOptions;
    private ArrayList<String> modeOptions;
    private ArrayList<String> bandwidthOptions;
    private ArrayList<String> powerOptions;
    /**
     * The bean as passed in; it is only read, by hasSettingsChanged, to compare against newBean.
     */
    private WirelessHostBean originalBean;
    /**
     * The working clone that every switch, picker result and bandwidth rule writes to; it is what
     * saveAndFinish returns.
     */
    private WirelessHostBean newBean;

    private SlipButton ssidBroadcastButton;
    private SlipButton isolateButton;
    private DoubleTextImageViewItem channelItem;
    private DoubleTextImageViewItem modeItem;
    private DoubleTextImageViewItem bandwidthItem;
    private DoubleTextImageViewItem powerItem;

    private SlipButton mumimoButton;
    private SlipButton ofdmaButton;
    private SlipButton twtButton;
    private LinearLayout mumimoLayout;
    private LinearLayout ofdmaLayout;
    private LinearLayout twtLayout;

    private TextView channelTipView;

    /**
     * Enum keys for the chosen band, set in onPreLoad; a wifiType outside 0..3 leaves them empty.
     */
    private String channelKey = "";
    private String modeKey = "";
    private String bandwidthKey = "";
    /**
     * 0 selects the 2.4G keys, 1 the 5G keys, 2 the 5G_1 keys and 3 the 5G_4 keys; several rules
     * below branch on it.
     */
    private int wifiType;
    /**
     * Id returned by devReqGetSysMode; the event handler ignores any event whose id differs.
     */
    private int pendingRequestId;
    /**
     * Set once WDS relay mode is seen; updateBandwidthLock then no longer re-enables the bandwidth
     * item.
     */
    private boolean relayLocked;

    /**
     * True if any of nine fields differs. Changes made by the automatic bandwidth rules count as
     * well: a band loaded on channel 165 with original bandwidth 0 gets index 1 in onLoadData, so
     * the flag is true even if the user touched nothing.
     */
    private boolean hasSettingsChanged() {
        return newBean.ssidbrd != originalBean.ssidbrd
                || newBean.power != originalBean.power
                || newBean.channel != originalBean.channel
                || newBean.mode != originalBean.mode
                || newBean.bandwidth != originalBean.bandwidth
                || newBean.vhtmubfer != originalBean.vhtmubfer
                || newBean.isolate != originalBean.isolate
                || newBean.ofdma != originalBean.ofdma
                || newBean.twt != originalBean.twt;
    }

    /**
     * Always reports RESULT_OK, even when nothing changed, so the caller must read
     * "option_changed" rather than the result code to decide whether to apply the settings.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wifi", newBean);
        bundle.putInt("wifitype", wifiType);
        bundle.putBoolean("option_changed", hasSettingsChanged());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back is treated as confirm: it returns the edited bean exactly as the left title button
     * does, with no cancel path.
     */
    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    /**
     * Handles the reply to the system-mode query sent in onInitFinished. It dismisses the loading
     * dialog shown there, so the dialog stays up until the matching id arrives.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == pendingRequestId) {
                loadingDialog.dismiss();
                // A param0 of 0 takes the branch that reads the system mode; any other value goes
                // to the base handleAppEvent.
                if (event.param0 == 0) {
                    if (appContext.appGetSysMode() == MFAppConstants.SYS_MODE_WDS_RELAY) {
                        setWarnTip(R.string.wlan_setting_wds_relay_tip);
                        setWarnTipVisible(true);
                        disableItems(channelItem, bandwidthItem, modeItem);
                        // Recorded so that later calls to updateBandwidthLock, after a picker
                        // result, do not undo the greying out of the bandwidth item.
                        relayLocked = true;
                    }
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Applies two bandwidth rules after a picker result; the parameters shadow the fields of the
     * same names. It returns without change if any list or the bean is null. Rule one moves an
     * auto bandwidth (index 0) to the widest entry on high 5G channels when the device supports
     * 160M. Rule two drops an index above 1 back to 0 in mode "11a/n mixed".
     */
    private void adjustBandwidthForChannel(ArrayList<String> channelOptions,
                                           WirelessHostBean bean,
                                           ArrayList<String> modeOptions,
                                           DoubleTextImageViewItem bandwidthItem,
                                           ArrayList<String> bandwidthOptions,
                                           String bandwidthKey) {

        if (channelOptions == null || bean == null || modeOptions == null || bandwidthOptions == null)
            return;

        // The "自动" test must come first, because Integer.parseInt would throw on that entry;
        // short-circuiting skips the parse. Because && binds tighter than ||, the mode test passes
        // for "11a/n/ac/ax mixed" alone, or for "11a/n/ac mixed" when one of the three 11ax 5G
        // features is present.
        if (!channelOptions.get(bean.channel).equals("自动")
                && appContext.supportFeature(MFAppContext.WLAN_5G_SUPPORT_160M)
                && Integer.parseInt(channelOptions.get(bean.channel)) >= 149
                && (modeOptions.get(bean.mode).equals("11a/n/ac/ax mixed")
                || ((appContext.supportFeature(MFAppContext.WLAN_11AX_5G))
                || appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1)
                || appContext.supportFeature(MFAppContext.WLAN_11AX_5G_4))
                && (modeOptions.get(bean.mode).equals("11a/n/ac mixed")))
                && bean.bandwidth == 0) {
            // Only the size of this list is used. Example: channel "149", mode "11a/n/ac/ax
            // mixed", bandwidth 0 and a four-entry list give index 3; an empty list gives -1,
            // which is clamped to 0.
            ArrayList<String> channel5gBandwidthOptions = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", bandwidthKey);
            int index = channel5gBandwidthOptions.size() - 1;
            bean.bandwidth = index < 0 ? 0 : index;
            bandwidthItem.setRightText(bandwidthOptions.get(bean.bandwidth));
        }

        // Example: mode "11a/n mixed" with bandwidth index 2 is reset to 0; indexes 0 and 1 are
        // kept.
        if ((modeOptions.get(bean.mode).equals("11a/n mixed"))
                && (bean.bandwidth > 1)) {
            bean.bandwidth = 0;
            bandwidthItem.setRightText(bandwidthOptions.get(bean.bandwidth));
        }
    }

    /**
     * Turns off the arrow and click, and greys both texts on a white background; it is used only
     * for relay mode and is never reversed in this class.
     */
    private void disableItems(DoubleTextImageViewItem ... items) {
        for(DoubleTextImageViewItem item : items) {
            item.setEnableWithArrow(false);
            item.setBackgroundColor(getResources().getColor(R.color.white));
            item.setLeftTextColor(getResources().getColor(R.color.color_type_27_20_alpha));
            item.setRightTextColor(getResources().getColor(R.color.color_type_27_20_alpha));
        }
    }

    /**
     * One listener serves all four list items and switches on the view id. Each branch sends the
     * "type" the picker must echo back plus the current index. "wifitype" is added for every
     * click, and request code 0 is shared, so results are told apart only by "type".
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RouterHostSettingsOptionsActivity.this, RouterHostSettingsOptionsItemActivity.class);
            switch (v.getId()) {
                case R.id.dtiv_wlan_settings_options_power:
                    intent.putExtra("type", "power");
                    intent.putExtra("power", newBean.power);
                    break;
                case R.id.dtiv_wlan_settings_options_channel:
                    intent.putExtra("type", "channel");
                    intent.putExtra("channel", newBean.channel);
                    break;
                case R.id.dtiv_wlan_settings_options_mode:
                    intent.putExtra("type", "mode");
                    intent.putExtra("mode", newBean.mode);
                    break;
                case R.id.dtiv_wlan_settings_options_bandwidth:
                    intent.putExtra("type", "bandwidth");
                    intent.putExtra("bandwidth", newBean.bandwidth);
                    // Bandwidth choices depend on channel and mode, so the picker also gets the
                    // current channel index and the mode label, not its index.
                    intent.putExtra("band_channel", newBean.channel);//传将处理最后的实际的信道
                    intent.putExtra("mode", modeOptions.get(newBean.mode));//传将处理最后的实际的模式
                    break;
            }
            intent.putExtra("wifitype", wifiType);
            startActivityForResult(intent, 0);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing, and no rule is re-applied.
        if (resultCode == RESULT_OK) {
            String type = data.getStringExtra("type");
            int result = data.getIntExtra("result", -1);
            // A mode result equal to the current mode is ignored. Any other type string, or a
            // result of -1 when the extra is absent, still falls through to the adjust and
            // updateBandwidthLock calls below.
            if (type.equals("mode") && newBean.mode != result) {
                newBean.mode = result;
                modeItem.setRightText(modeOptions.get(newBean.mode));
                // Only wifiType 1 relabels bandwidth entry 0 on a mode change, using the same
                // three-way choice as onPreLoad.
                if(wifiType == 1) {
                    if (modeOptions.get(newBean.mode).equals("11a/n mixed")) {
                        // "11a/n mixed" gets the 40MHz auto label. Otherwise it is the 80MHz label
                        // unless 160M is supported together with 11AX_5G or 11AX_5G_1, which gives
                        // the 160MHz label.
                        bandwidthOptions.set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                    } else if ((!appContext.supportFeature(MFAppContext.WLAN_11AX_5G)
                            && !appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1))
                            || !appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)) {
                        bandwidthOptions.set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                    } else {
                        bandwidthOptions.set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                    }
                }
                // A mode change can pin or free the bandwidth and show or hide the ax-only
                // switches, so all of that is re-evaluated here.
                refreshBandwidthState();
            } else if (type.equals("channel")) {
                newBean.channel = result;
                channelItem.setRightText(channelOptions.get(newBean.channel));
                // The channel tip is shown only while the chosen channel's label appears in
                // MFAppConstants.band2Array, and hidden otherwise.
                channelTipView.setVisibility(Arrays.asList(MFAppConstants.band2Array).contains(channelOptions.get(newBean.channel)) ? View.VISIBLE:View.GONE);
            } else if (type.equals("bandwidth")) {
                newBean.bandwidth = result;
                bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
            } else if (type.equals("power")) {
                newBean.power = result;
                powerItem.setRightText(powerOptions.get(newBean.power));
            }
            // The band's own bandwidth key is passed, so the widest bandwidth is looked up in
            // this band's list. It must run before updateBandwidthLock so that channel 165 can still
            // override the bandwidth it picks.
            adjustBandwidthForChannel(channelOptions, newBean, modeOptions, bandwidthItem, bandwidthOptions, bandwidthKey);
            // updateBandwidthLock runs last, so its channel 165 rule has the final say over the bandwidth
            // index.
            updateBandwidthLock();
        }
    }

    /**
     * Pairs with the registerEventListener call in onPreLoad, so the handler gets no events after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    /**
     * The query is sent only if wired or WDS relay is supported; otherwise relayLocked stays false
     * and no loading dialog appears.
     */
    @Override
    protected void onInitFinished() {
        if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)
                || appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) {
            ///查询是否wisp，是的话频道 带宽 模式设置都不可用
            loadingDialog = AppUtil.createLoadingDialog(this, null);
            loadingDialog.show();
            pendingRequestId = appContext.devReqGetSysMode();
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_wlan_host_settings_options);
    }

    /**
     * bandwidthItem is used at the end of this method, so findView must already have bound it.
     */
    @Override
    protected void onPreLoad() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the extra is absent, which selects the 2.4G keys.
        wifiType = bundle.getInt("wifitype");
        switch (wifiType) {
            case 0:
                channelKey = "wireless2g_channel";
                modeKey = "wireless2g_mode";
                bandwidthKey = "wireless2g_bandwidth";
                break;
            case 1:
                channelKey = "wireless5g_channel";
                modeKey = "wireless5g_mode";
                bandwidthKey = "wireless5g_bandwidth";
                break;
            case 2:
                channelKey = "wireless5g_1_channel";
                modeKey = "wireless5g_1_mode";
                bandwidthKey = "wireless5g_1_bandwidth";
                break;
            case 3:
                channelKey = "wireless5g_4_channel";
                modeKey = "wireless5g_4_mode";
                bandwidthKey = "wireless5g_4_bandwidth";
                break;
        }
        // Two entries with the turbo power list and three without, so the incoming power index
        // must suit the feature set.
        powerOptions = new ArrayList<String>();
        if (appContext.supportFeature(MFAppContext.POWER_LIST_TURBO)) {
            powerOptions.add(getResources().getString(R.string.wlan_settings_options_enhance));
            powerOptions.add(getResources().getString(R.string.wlan_settings_options_normal));
        } else {
            powerOptions.add(getResources().getString(R.string.wlan_settings_options_strong));
            powerOptions.add(getResources().getString(R.string.wlan_settings_options_middle));
            powerOptions.add(getResources().getString(R.string.wlan_settings_options_week));
        }
        channelOptions = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", channelKey);
        modeOptions = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", modeKey);
        bandwidthOptions = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", bandwidthKey);

        originalBean = (WirelessHostBean) bundle.getSerializable("wifi");
        newBean = originalBean.clone();

        // Entry 0 of the bandwidth list is an auto choice whose label names its top width. 2.4G
        // always shows the 40MHz label. The 5G key chooses by mode and features as in
        // onActivityResult. The 5G_1 and 5G_4 keys keep the loaded labels.
        if(bandwidthKey.equals("wireless2g_bandwidth")){
            bandwidthOptions.set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
        }else if(bandwidthKey.equals("wireless5g_bandwidth")) {
            if(modeOptions.get(newBean.mode).equals("11a/n mixed")){
                bandwidthOptions.set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            }else if ((!appContext.supportFeature(MFAppContext.WLAN_11AX_5G) && !appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1))
                    || !appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)) {
                bandwidthOptions.set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            } else {
                bandwidthOptions.set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
            }
        }

        bandwidthItem.setMaxWidthOfRightTextView(AppUtil.dpToPx(240.0f));

        // Registered here and removed in onDestroy; it must be in place before onInitFinished
        // sends the request.
        appContext.registerEventListener(appEventHandler);
    }

    /**
     * Binds widgets with the activity's findViewById; the passed view is not used.
     */
    @Override
    protected void findView(View v) {
        ssidBroadcastButton = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
        isolateButton = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_isolate);
        powerItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_power);
        channelItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel);
        modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode);
        bandwidthItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth);

        mumimoButton = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo);
        ofdmaButton = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ofdma);
        twtButton = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_twt);
        mumimoLayout = (LinearLayout) findViewById(R.id.wlan_host_settings_mumimo_layout);
        ofdmaLayout = (LinearLayout) findViewById(R.id.wlan_host_settings_ofdma_layout);
        twtLayout = (LinearLayout) findViewById(R.id.wlan_host_settings_twt_layout);

        channelTipView = (TextView) findViewById(R.id.tv_wlan_host_settings_options_channel_tip);
    }

    @Override
    protected void onPostLoad() {
        // The left title button confirms just as back does.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndFinish();
            }
        });

        mumimoButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean turnOn) {
                newBean.vhtmubfer = turnOn ? 1 : 0;
            }
        });

        ofdmaButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean turnOn) {
                newBean.ofdma = turnOn ? 1 : 0;
            }
        });

        // Turning TWT on needs confirmation. Cancel flips the switch back and stores 0, and OK
        // stores 1. Until one is pressed, newBean.twt keeps its earlier value. Turning it off
        // stores 0 at once.
        twtButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean turnOn) {
                if (turnOn) {
                    final ConfirmDialog dialog = new ConfirmDialog(RouterHostSettingsOptionsActivity.this.activity);
                    dialog.setContent(R.string.wlan_settings_twt_turn_on_notice);
                    dialog.setContentGravity(Gravity.CENTER);
                    dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                    dialog.getLeftButton().setText(R.string.dialog_cancel);
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            twtButton.setTurnOn(false);
                            newBean.twt = 0;
                        }
                    });
                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            newBean.twt = 1;
                        }
                    });
                    dialog.getRightButton().setText(R.string.dialog_ok);
                    dialog.show();
                } else {
                    newBean.twt = 0;
                }
            }
        });

        // The reverse of TWT: turning SSID broadcast on stores 1 at once, and turning it off asks
        // first.
        ssidBroadcastButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean on) {
                if (on) {
                    newBean.ssidbrd = 1;
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(RouterHostSettingsOptionsActivity.this.activity);
                    dialog.setContent(R.string.wlan_settings_ssidbrd_turn_off_notice_1);
                    dialog.setContentGravity(Gravity.CENTER);
                    dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                    dialog.getLeftButton().setText(R.string.dialog_cancel);
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Here on is false, so !on puts the switch back on, and 1 is stored to
                            // match.
                            ssidBroadcastButton.setTurnOn(!on);
                            newBean.ssidbrd = 1;
                        }
                    });
                    dialog.getRightButton().setText(R.string.dialog_turn_off);
                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            newBean.ssidbrd = 0;
                        }
                    });
                    dialog.show();
                }
            }
        });

        isolateButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean turnOn) {
                newBean.isolate = turnOn ? 1 : 0;
            }
        });

        // All four items share the listener, which uses the view id to tell them apart.
        powerItem.setOnClickListener(optionClickListener);
        channelItem.setOnClickListener(optionClickListener);
        bandwidthItem.setOnClickListener(optionClickListener);
        modeItem.setOnClickListener(optionClickListener);
    }

    /**
     * Fills every control from newBean. Each index must be inside its list, or ArrayList.get
     * throws. The feature switches are shown after the mode label is set, because their visibility
     * depends on the mode.
     */
    @Override
    protected void onLoadData() {
        setTitle(R.string.wlan_settings_options);
        showBackButton();

        ssidBroadcastButton.setTurnOn(newBean.ssidbrd == 1 ? true
                : false);
        isolateButton.setTurnOn(newBean.isolate == 1 ? true
                : false);
        powerItem.setRightText(powerOptions.get(newBean.power));
        channelItem.setRightText(channelOptions.get(newBean.channel));
        Logger.logInfo("mNewWirelessHostBean.channel:" + newBean.channel + ":" + channelOptions.get(newBean.channel));
        modeItem.setRightText(modeOptions.get(newBean.mode));
        Logger.logInfo("mNewWirelessHostBean.mode:" + newBean.mode + ":" + modeOptions.get(newBean.mode));
        bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
        Logger.logInfo("mNewWirelessHostBean.bandwidth:" + newBean.bandwidth + ":" + bandwidthOptions.get(newBean.bandwidth));
        updateMumimoVisibility();
        updateOfdmaVisibility();
        updateTwtVisibility();
        // updateBandwidthLock runs before lockBandwidthForLegacyMode, so in mode "11a" or the b/g modes the bandwidth ends at
        // index 1 and the item is disabled.
        updateBandwidthLock();
        lockBandwidthForLegacyMode();
    }

    /**
     * On 2.4G the MU-MIMO switch also needs an ax mixed mode. On the three 5G bands only that
     * band's MIMO feature is checked. The switch state is loaded only when the row is shown.
     */
    private void updateMumimoVisibility() {
        if ((wifiType == 0
                && appContext.supportFeature(MFAppContext.MIMO_2G)
                && (modeOptions.get(newBean.mode).equals("11bgn/ax mixed") || modeOptions.get(newBean.mode).equals("11a/n/ac/ax mixed")))
                || (wifiType == 1 && appContext.supportFeature(MFAppContext.MIMO_5G))
                || (wifiType == 2 && appContext.supportFeature(MFAppContext.MIMO_5G_1))
                || (wifiType == 3 && appContext.supportFeature(MFAppContext.MIMO_5G_4))) {
            showViews(mumimoLayout);
            mumimoButton.setTurnOn(newBean.vhtmubfer == 1 ? true : false);
        } else {
            hideViews(mumimoLayout);
        }
    }

    /**
     * OFDMA is shown only in the two ax mixed modes and only if that band's OFDMA feature is
     * present; in every other case the row is hidden.
     */
    private void updateOfdmaVisibility() {
        if (modeOptions.get(newBean.mode).equals("11bgn/ax mixed") || modeOptions.get(newBean.mode).equals("11a/n/ac/ax mixed")) {
            if ((wifiType == 0 && appContext.supportFeature(MFAppContext.WLAN_OFDMA_2G))
                    || (wifiType == 1 && appContext.supportFeature(MFAppContext.WLAN_OFDMA_5G))
                    || (wifiType == 2 && appContext.supportFeature(MFAppContext.WLAN_OFDMA_5G_1))
                    || (wifiType == 3 && appContext.supportFeature(MFAppContext.WLAN_OFDMA_5G_4))) {
                showViews(ofdmaLayout);
                ofdmaButton.setTurnOn(newBean.ofdma == 1 ? true : false);
            } else {
                hideViews(ofdmaLayout);
            }
        } else {
            hideViews(ofdmaLayout);
        }
    }

    /**
     * The same rule as OFDMA, using the per-band TWT features.
     */
    private void updateTwtVisibility() {
        if (modeOptions.get(newBean.mode).equals("11bgn/ax mixed") || modeOptions.get(newBean.mode).equals("11a/n/ac/ax mixed")) {
            if ((wifiType == 0 && appContext.supportFeature(MFAppContext.WLAN_TWT_2G))
                    || (wifiType == 1 && appContext.supportFeature(MFAppContext.WLAN_TWT_5G))
                    || (wifiType == 2 && appContext.supportFeature(MFAppContext.WLAN_TWT_5G_1))
                    || (wifiType == 3 && appContext.supportFeature(MFAppContext.WLAN_TWT_5G_4))) {
                showViews(twtLayout);
                twtButton.setTurnOn(newBean.twt == 1 ? true : false);
            } else {
                hideViews(twtLayout);
            }
        } else {
            hideViews(twtLayout);
        }
    }

    /**
     * Checks the mode only, on any band. The b/g modes and "11a" disable the item and pin index 1.
     * Other modes leave the enabled state as it was.
     */
    public void lockBandwidthForLegacyMode() {
        if (modeOptions.get(newBean.mode).equals("11b")
                || modeOptions.get(newBean.mode).equals("11g")
                || modeOptions.get(newBean.mode).equals("11bg mixed")) {
            bandwidthItem.setEnabled(false);
            newBean.bandwidth = 1;
            bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
        }
        if (modeOptions.get(newBean.mode).equals("11a")) {
            bandwidthItem.setEnabled(false);
            newBean.bandwidth = 1;
            bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
        }
    }

    /**
     * Run after a mode change. On 2.4G the b/g modes pin index 1 and disable the item. On the 5G
     * bands "11a" or channel 165 do the same. Otherwise the item is enabled. The label is always
     * redrawn, and the three ax-dependent rows are re-evaluated for the new mode.
     */
    public void refreshBandwidthState() {
        if (wifiType == 0) {
            if (modeOptions.get(newBean.mode).equals("11b")
                    || modeOptions.get(newBean.mode).equals("11g")
                    || modeOptions.get(newBean.mode).equals("11bg mixed")) {
                bandwidthItem.setEnabled(false);
                newBean.bandwidth = 1;
            } else {
                bandwidthItem.setEnabled(true);
            }
        } else if (wifiType == 1
                || wifiType == 2
                || wifiType == 3) {
            if (modeOptions.get(newBean.mode).equals("11a")) {
                bandwidthItem.setEnabled(false);
                newBean.bandwidth = 1;
            } else {
                if (channelOptions.get(newBean.channel).equals("165")) {
                    newBean.bandwidth = 1;
                    bandwidthItem.setEnabled(false);
                } else {
                    bandwidthItem.setEnabled(true);
                }
            }
        }
        bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
        updateMumimoVisibility();
        updateTwtVisibility();
        updateOfdmaVisibility();
    }

    /**
     * Channel 165 pins the bandwidth at index 1 on every band. The b/g modes on wifiType 0 and
     * "11a" on every band do the same. Otherwise the item is enabled unless relay mode locked it.
     */
    public void updateBandwidthLock() {
        // On 2.4G the "165" and "11a" checks are included too, so the same call works for every
        // band's mode and channel lists.
        if (wifiType == 0) {
            if (modeOptions.get(newBean.mode).equals("11b")
                    || modeOptions.get(newBean.mode).equals("11g")
                    || modeOptions.get(newBean.mode).equals("11bg mixed")
                    || channelOptions.get(newBean.channel).equals("165")
                    || modeOptions.get(newBean.mode).equals("11a")) {
                bandwidthItem.setEnabled(false);
                newBean.bandwidth = 1;
                bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
            } else if (!relayLocked) {
                bandwidthItem.setEnabled(true);
            }
        } else if (wifiType == 1
                || wifiType == 2
                || wifiType == 3) {
            // Example: channel "165" with mode "11a/n/ac mixed" sets bandwidth to 1 and disables
            // the item, even if adjustBandwidthForChannel had just picked the widest entry.
            if (channelOptions.get(newBean.channel).equals("165")
                    || modeOptions.get(newBean.mode).equals("11a")) {
                newBean.bandwidth = 1;
                bandwidthItem.setRightText(bandwidthOptions.get(newBean.bandwidth));
                bandwidthItem.setEnabled(false);
            } else if (!relayLocked) {
                bandwidthItem.setEnabled(true);
            }
        }
    }

    /**
     * Sets every given view to GONE, so a hidden row takes no space in the layout.
     */
    public void hideViews(View... v) {
        for (int i = 0; i < v.length; i++) {
            View view = v[i];
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every given view to VISIBLE; it is the counterpart of hideViews for the feature rows.
     */
    public void showViews(View... v) {
        for (int i = 0; i < v.length; i++) {
            View view = v[i];
            view.setVisibility(View.VISIBLE);
        }
    }
}
