/*
 * Edits the per-radio Wi-Fi options of a band-steering setup on copies of the beans passed in by
 * the caller, and hands the edited copies back when the user leaves. onPreLoad reads bs_type, then
 * clones the 2.4G bean plus either one 5G bean (type 0) or the 5G-1 and 5G-4 beans (type 1), and
 * loads the label lists those beans index into. onLoadData paints every item from those indices
 * and applies the bandwidth and 11ax visibility rules. Tapping a mode, channel, bandwidth or power
 * item opens RouterHostSettingsOptionsItemActivity; its reply is written back in onActivityResult
 * and then checked against the same rules. Switches write 0 or 1 straight into the beans, and a
 * system-mode request sent in onInitFinished can grey out the radio items when the router reports
 * WDS relay mode. onBackPressed returns the beans together with a flag computed by
 * isOptionChanged.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.mf.bean.WirelessBandSteeringBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fields suffixed 2g, 5g, 5g1 and 5g4 each belong to one radio. The radio code 0, 1, 2, 3 used in
 * the picker intents, in onActivityResult and in showTwtTurnOnDialog maps to the same four radios
 * in that order.
 */
public class RouterHostSettingsOptionsForBSActivity extends BaseTitleActivity {

    //Wi-Fi Settings
    private LinearLayout optionsLayout5g;
    /**
     * Only one 5G group is visible at a time: optionsLayout5g for bs_type 0, optionsLayout5g1 and
     * optionsLayout5g4 for bs_type 1, as set in onLoadData.
     */
    private LinearLayout optionsLayout5g1;
    private LinearLayout optionsLayout5g4;
    /**
     * Each item shows on its right the label at its bean's index. A tap goes to itemClickListener,
     * whose switch on the view id decides which field of which radio is edited.
     */
    private DoubleTextImageViewItem mode2gItem;
    private DoubleTextImageViewItem bandwidth2gItem;
    private DoubleTextImageViewItem channel2gItem;
    private DoubleTextImageViewItem power2gItem;
    private DoubleTextImageViewItem mode5gItem;
    private DoubleTextImageViewItem bandwidth5gItem;
    private DoubleTextImageViewItem channel5gItem;
    private DoubleTextImageViewItem power5gItem;
    private DoubleTextImageViewItem mode5g1Item;
    private DoubleTextImageViewItem bandwidth5g1Item;
    private DoubleTextImageViewItem channel5g1Item;
    private DoubleTextImageViewItem power5g1Item;
    private DoubleTextImageViewItem mode5g4Item;
    private DoubleTextImageViewItem bandwidth5g4Item;
    private DoubleTextImageViewItem channel5g4Item;
    private DoubleTextImageViewItem power5g4Item;
    /**
     * Label lists from appGetDefaultEnumDisplayNames. The mode, channel and bandwidth ints in the
     * beans are indices into them, so an index out of range throws on get. Lists for the band
     * group that bs_type does not use stay null, and checkBandwidth relies on that to skip the
     * band.
     */
    private ArrayList<String> modeOptions2g;
    private ArrayList<String> bandwidthOptions2g;
    private ArrayList<String> channelOptions2g;
    private ArrayList<String> modeOptions5g;
    private ArrayList<String> bandwidthOptions5g;
    private ArrayList<String> channelOptions5g;
    private ArrayList<String> modeOptions5g1;
    private ArrayList<String> bandwidthOptions5g1;
    private ArrayList<String> channelOptions5g1;
    private ArrayList<String> modeOptions5g4;
    private ArrayList<String> bandwidthOptions5g4;
    private ArrayList<String> channelOptions5g4;
    /**
     * Shared by all radios and built in onPreLoad with two labels when POWER_LIST_TURBO is
     * supported and three otherwise, so each bean's power index must fit the chosen length.
     */
    private ArrayList<String> powerOptions;
    /**
     * Working copies that the page edits and that onBackPressed returns; only the ones matching
     * bs_type are assigned, and the rest stay null.
     */
    private WirelessHostBean wifi2g, wifi5g, wifi5g1, wifi5g4;
    /**
     * Beans deserialized from the launching intent. They are not edited and serve as the baseline
     * that isOptionChanged compares against.
     */
    private WirelessHostBean originalWifi2g, originalWifi5g, originalWifi5g1, originalWifi5g4;
    /**
     * Set in onPreLoad to a double-band or triple-band hint, depending on bs_type.
     */
    private TextView ssidbrdHintText;
    private SlipButton ssidbrdSwitch;

    // 隔离wifi
    private SlipButton isolateSwitch;

    private RelativeLayout twtLayout2g;
    private RelativeLayout ofdmaLayout2g;
    private RelativeLayout mumimoLayout2g;
    private RelativeLayout twtLayout5g;
    private RelativeLayout ofdmaLayout5g;
    private RelativeLayout mumimoLayout5g;
    private RelativeLayout twtLayout5g1;
    private RelativeLayout ofdmaLayout5g1;
    private RelativeLayout mumimoLayout5g1;
    private RelativeLayout twtLayout5g4;
    private RelativeLayout ofdmaLayout5g4;
    private RelativeLayout mumimoLayout5g4;
    private SlipButton twtSwitch2g;
    private SlipButton ofdmaSwitch2g;
    private SlipButton mumimoSwitch2g;
    private SlipButton twtSwitch5g;
    private SlipButton ofdmaSwitch5g;
    private SlipButton mumimoSwitch5g;
    private SlipButton twtSwitch5g1;
    private SlipButton ofdmaSwitch5g1;
    private SlipButton mumimoSwitch5g1;
    private SlipButton twtSwitch5g4;
    private SlipButton ofdmaSwitch5g4;
    private SlipButton mumimoSwitch5g4;

    /**
     * Tips under the 5G channel items. onActivityResult sets each tip's visibility according to
     * whether the chosen channel label appears in MFAppConstants.band2Array.
     */
    private TextView channelTip5g1;
    private TextView channelTip5g4;
    private TextView channelTip5g;
    /**
     * Id returned by devReqGetSysMode in onInitFinished; eventHandler ignores every event with a
     * different id. It is assigned only when a relay feature is supported.
     */
    private int pendingSysModeRequestId;
    /**
     * Set once the system-mode reply reports WDS relay and never cleared. The ByChannel methods
     * AND it into the bandwidth item's enabled state, so later picker results keep those items
     * disabled.
     */
    private boolean relayLocked;
    /**
     * Taken from the bs_type extra: 0 means 2.4G plus one 5G radio, and 1 means 2.4G plus 5G-1 and
     * 5G-4. onPreLoad, onLoadData, onBackPressed, isOptionChanged and the isolate switch all
     * branch on it.
     */
    private int bandSteeringType;
    /**
     * Only ssidbrd of this bean is edited here, through ssidbrdSwitch. originalBandSteering is the
     * deserialized value it is compared with.
     */
    private WirelessBandSteeringBean bandSteering;
    private WirelessBandSteeringBean originalBandSteering;

    /**
     * Receives app events on the main thread and handles only the reply to the pending system-mode
     * request. The loading dialog from onInitFinished is dismissed before anything else, so it
     * closes on every outcome. A param0 of 0 leads to the relay-mode check; any other param0 goes
     * to the inherited handleAppEvent.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == RouterHostSettingsOptionsForBSActivity.this.pendingSysModeRequestId) {
                RouterHostSettingsOptionsForBSActivity.this.loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // system mode 2 is WDS relay: the radio items are shown disabled
                    if (RouterHostSettingsOptionsForBSActivity.this.appContext.appGetSysMode() == MFAppConstants.SYS_MODE_WDS_RELAY) {
                        // The warning tip accounts for the twelve mode, channel and bandwidth
                        // items greyed out below; the power items and the switches stay active.
                        RouterHostSettingsOptionsForBSActivity.this.setWarnTip(com.fast.cloudrouter.R.string.wlan_setting_wds_relay_tip);
                        RouterHostSettingsOptionsForBSActivity.this.setWarnTipVisible(true);
                        RouterHostSettingsOptionsForBSActivity activity = RouterHostSettingsOptionsForBSActivity.this;
                        // Items of both band groups are passed, whichever group bs_type shows.
                        activity.disableItems(new DoubleTextImageViewItem[]{activity.channel2gItem,
                                RouterHostSettingsOptionsForBSActivity.this.channel5gItem,
                                RouterHostSettingsOptionsForBSActivity.this.channel5g1Item,
                                RouterHostSettingsOptionsForBSActivity.this.channel5g4Item,
                                RouterHostSettingsOptionsForBSActivity.this.mode2gItem,
                                RouterHostSettingsOptionsForBSActivity.this.mode5gItem,
                                RouterHostSettingsOptionsForBSActivity.this.mode5g1Item,
                                RouterHostSettingsOptionsForBSActivity.this.mode5g4Item,
                                RouterHostSettingsOptionsForBSActivity.this.bandwidth2gItem,
                                RouterHostSettingsOptionsForBSActivity.this.bandwidth5gItem,
                                RouterHostSettingsOptionsForBSActivity.this.bandwidth5g1Item,
                                RouterHostSettingsOptionsForBSActivity.this.bandwidth5g4Item});
                        // Recorded so that the ByChannel methods, which call setEnabled on the
                        // bandwidth items after each picker result, keep those items disabled
                        // rather than re-enabling them.
                        RouterHostSettingsOptionsForBSActivity.this.relayLocked = true;
                    }
                } else {
                    RouterHostSettingsOptionsForBSActivity.this.handleAppEvent(event);
                }
            }
        }
    };
    /**
     * Shared by all sixteen radio items. Each case puts the field name under "type", the current
     * index under a key of the same name, and the radio code under "wifitype", which are the same
     * keys onActivityResult reads back.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(RouterHostSettingsOptionsForBSActivity.this,
                    RouterHostSettingsOptionsItemActivity.class);
            switch (view.getId()) {
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_2g4:
                    {
                        // Bandwidth pickers also get the current mode as its label rather than its
                        // index, looked up in the band's mode list, so wifi2g.mode must be a valid
                        // index into modeOptions2g.
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", RouterHostSettingsOptionsForBSActivity.this.wifi2g.bandwidth);
                        intent.putExtra("mode",
                                RouterHostSettingsOptionsForBSActivity.this.modeOptions2g.get(RouterHostSettingsOptionsForBSActivity.this.wifi2g.mode));
                        intent.putExtra("wifitype", 0);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_5g:
                    {
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", RouterHostSettingsOptionsForBSActivity.this.wifi5g.bandwidth);
                        // Only the 5G bandwidth case also sends the current channel index, under
                        // band_channel.
                        intent.putExtra("band_channel", RouterHostSettingsOptionsForBSActivity.this.wifi5g.channel);
                        intent.putExtra("mode",
                                RouterHostSettingsOptionsForBSActivity.this.modeOptions5g.get(RouterHostSettingsOptionsForBSActivity.this.wifi5g.mode));
                        intent.putExtra("wifitype", 1);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_5g1:
                    {
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", RouterHostSettingsOptionsForBSActivity.this.wifi5g1.bandwidth);
                        intent.putExtra("mode",
                                RouterHostSettingsOptionsForBSActivity.this.modeOptions5g1.get(RouterHostSettingsOptionsForBSActivity.this.wifi5g1.mode));
                        intent.putExtra("wifitype", 2);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_5g4:
                    {
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", RouterHostSettingsOptionsForBSActivity.this.wifi5g4.bandwidth);
                        intent.putExtra("mode",
                                RouterHostSettingsOptionsForBSActivity.this.modeOptions5g4.get(RouterHostSettingsOptionsForBSActivity.this.wifi5g4.mode));
                        intent.putExtra("wifitype", 3);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_2g4:
                    {
                        // Channel, mode and power pickers receive only the current index and the
                        // radio code.
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", RouterHostSettingsOptionsForBSActivity.this.wifi2g.channel);
                        intent.putExtra("wifitype", 0);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_5g:
                    {
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", RouterHostSettingsOptionsForBSActivity.this.wifi5g.channel);
                        intent.putExtra("wifitype", 1);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_5g1:
                    {
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", RouterHostSettingsOptionsForBSActivity.this.wifi5g1.channel);
                        intent.putExtra("wifitype", 2);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_5g4:
                    {
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", RouterHostSettingsOptionsForBSActivity.this.wifi5g4.channel);
                        intent.putExtra("wifitype", 3);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_2g4:
                    {
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", RouterHostSettingsOptionsForBSActivity.this.wifi2g.mode);
                        intent.putExtra("wifitype", 0);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_5g:
                    {
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", RouterHostSettingsOptionsForBSActivity.this.wifi5g.mode);
                        intent.putExtra("wifitype", 1);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_5g1:
                    {
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", RouterHostSettingsOptionsForBSActivity.this.wifi5g1.mode);
                        intent.putExtra("wifitype", 2);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_5g4:
                    {
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", RouterHostSettingsOptionsForBSActivity.this.wifi5g4.mode);
                        intent.putExtra("wifitype", 3);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_2g4:
                    {
                        // The power index refers to the shared powerOptions list, whichever radio
                        // it belongs to.
                        intent.putExtra("type", "power");
                        intent.putExtra("power", RouterHostSettingsOptionsForBSActivity.this.wifi2g.power);
                        intent.putExtra("wifitype", 0);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_5g:
                    {
                        intent.putExtra("type", "power");
                        intent.putExtra("power", RouterHostSettingsOptionsForBSActivity.this.wifi5g.power);
                        intent.putExtra("wifitype", 1);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_5g1:
                    {
                        intent.putExtra("type", "power");
                        intent.putExtra("power", RouterHostSettingsOptionsForBSActivity.this.wifi5g1.power);
                        intent.putExtra("wifitype", 2);
                        break;
                    }
                case com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_5g4:
                    {
                        intent.putExtra("type", "power");
                        intent.putExtra("power", RouterHostSettingsOptionsForBSActivity.this.wifi5g4.power);
                        intent.putExtra("wifitype", 3);
                        break;
                    }
                default:
                    // A click on any view not listed above returns here, so no picker opens and no
                    // reply arrives.
                    return;
            }
            // Every picker uses request code 0. onActivityResult does not check it and tells
            // replies apart by their wifitype and type extras.
            RouterHostSettingsOptionsForBSActivity.this.startActivityForResult(intent, 0);
        }
    };

    // Whether any option differs from the values the page was opened with
    private boolean isOptionChanged() {
        // For type 0, ssidbrd is checked first, then eight fields of the 2.4G bean, then the same
        // eight of the 5G bean; the first difference falls through to return true. Example: if
        // only wifi5g.twt has gone from 0 to 1, the 2.4G test passes, the 5G test fails and the
        // result is true.
        int type = this.bandSteeringType;
        if (type == 0) {
            if (bandSteering.ssidbrd == originalBandSteering.ssidbrd) {
                WirelessHostBean bean = wifi2g;
                int power = bean.power;
                WirelessHostBean original = originalWifi2g;
                // The eight fields compared for each radio are power, mode, channel, bandwidth,
                // vhtmubfer, isolate, ofdma and twt; no other field of the bean is looked at.
                if (power == original.power && bean.mode == original.mode && bean.channel == original.channel
                        && bean.bandwidth == original.bandwidth && bean.vhtmubfer == original.vhtmubfer
                        && bean.isolate == original.isolate && bean.ofdma == original.ofdma && bean.twt == original.twt) {
                    WirelessHostBean bean5g = wifi5g;
                    int power5g = bean5g.power;
                    WirelessHostBean original5g = originalWifi5g;
                    if (power5g == original5g.power && bean5g.mode == original5g.mode && bean5g.channel == original5g.channel
                            && bean5g.bandwidth == original5g.bandwidth && bean5g.vhtmubfer == original5g.vhtmubfer
                            && bean5g.isolate == original5g.isolate && bean5g.ofdma == original5g.ofdma && bean5g.twt == original5g.twt) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Type 1 runs the same chain over 2.4G, 5G-1 and 5G-4, so false needs ssidbrd and all
        // three radios to match their originals.
        if (type == 1) {
            if (bandSteering.ssidbrd == originalBandSteering.ssidbrd) {
                WirelessHostBean bean = wifi2g;
                int power = bean.power;
                WirelessHostBean original = originalWifi2g;
                if (power == original.power && bean.mode == original.mode && bean.channel == original.channel
                        && bean.bandwidth == original.bandwidth && bean.vhtmubfer == original.vhtmubfer
                        && bean.isolate == original.isolate && bean.ofdma == original.ofdma && bean.twt == original.twt) {
                    WirelessHostBean bean5g1 = wifi5g1;
                    int power5g1 = bean5g1.power;
                    WirelessHostBean original5g1 = originalWifi5g1;
                    if (power5g1 == original5g1.power && bean5g1.mode == original5g1.mode && bean5g1.channel == original5g1.channel
                            && bean5g1.bandwidth == original5g1.bandwidth && bean5g1.vhtmubfer == original5g1.vhtmubfer
                            && bean5g1.isolate == original5g1.isolate && bean5g1.ofdma == original5g1.ofdma && bean5g1.twt == original5g1.twt) {
                        WirelessHostBean bean5g4 = wifi5g4;
                        int power5g4 = bean5g4.power;
                        WirelessHostBean original5g4 = originalWifi5g4;
                        if (power5g4 == original5g4.power && bean5g4.mode == original5g4.mode && bean5g4.channel == original5g4.channel
                                && bean5g4.bandwidth == original5g4.bandwidth && bean5g4.vhtmubfer == original5g4.vhtmubfer
                                && bean5g4.isolate == original5g4.isolate && bean5g4.ofdma == original5g4.ofdma
                                && bean5g4.twt == original5g4.twt) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        // Any bs_type other than 0 or 1 counts as unchanged.
        return false;
    }

    /**
     * Applies checkBandwidth to all four radios after each accepted picker reply. A radio not used
     * by the current bs_type has a null bean and null lists, which checkBandwidth's null check
     * turns into a no-op. The key passed for each radio names the spec list whose size gives the
     * last bandwidth index.
     */
    private void checkAllBandwidth() {
        checkBandwidth(channelOptions2g, wifi2g, modeOptions2g, bandwidth2gItem, bandwidthOptions2g, "wireless2g_bandwidth");
        checkBandwidth(channelOptions5g, wifi5g, modeOptions5g, bandwidth5gItem, bandwidthOptions5g, "wireless5g_bandwidth");
        checkBandwidth(channelOptions5g1, wifi5g1, modeOptions5g1, bandwidth5g1Item, bandwidthOptions5g1, "wireless5g_1_bandwidth");
        checkBandwidth(channelOptions5g4, wifi5g4, modeOptions5g4, bandwidth5g4Item, bandwidthOptions5g4, "wireless5g_4_bandwidth");
    }

    // On a fixed channel >= 149 with an "auto" bandwidth, switch to the last bandwidth option;
    // "11a/n mixed" allows at most the second bandwidth option
    private void checkBandwidth(ArrayList<String> channelOptions, WirelessHostBean bean, ArrayList<String> modeOptions,
            DoubleTextImageViewItem item, ArrayList<String> bandwidthOptions, String bandwidthKey) {
        // If any list or the bean is null, as for the band group not in use, neither rule runs.
        if (channelOptions != null && bean != null && modeOptions != null && bandwidthOptions != null) {
            // Rule one needs all of the following: a channel label other than the escaped literal,
            // WLAN_5G_SUPPORT_160M, a numeric channel of at least 149, bandwidth index 0, and a
            // mode of "11a/n/ac/ax mixed" or, when any 11ax 5G feature is on, "11a/n/ac mixed".
            // Because && binds tighter than ||, the 11ax features gate only the "11a/n/ac mixed"
            // case. parseInt runs only after the first two tests pass. Example: channel "157",
            // mode "11a/n/ac/ax mixed" and bandwidth 0 qualify.
            if (!channelOptions.get(bean.channel).equals("\u81ea\u52a8") && appContext.supportFeature(MFAppContext.WLAN_5G_SUPPORT_160M)
                    && Integer.parseInt(channelOptions.get(bean.channel)) >= 149 && (modeOptions.get(bean.mode)
                    .equals("11a/n/ac/ax mixed") || (appContext.supportFeature(MFAppContext.WLAN_11AX_5G) || appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1)
                    || appContext.supportFeature(MFAppContext.WLAN_11AX_5G_4)) && modeOptions.get(bean.mode).equals("11a/n/ac mixed")) && bean.bandwidth == 0) {
                // The last index comes from a fresh spec list, not from bandwidthOptions. With
                // four entries it is 3; an empty list gives -1, which is clamped to 0 below.
                int lastIndex = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", bandwidthKey).size() - 1;
                bean.bandwidth = lastIndex < 0 ? 0 : lastIndex;
                // bandwidthOptions must have an entry at the new index for this label lookup.
                item.setRightText(bandwidthOptions.get(bean.bandwidth));
            }
            // Rule two: under "11a/n mixed" only indices 0 and 1 are kept. Example: bandwidth 2
            // becomes 0 and the item shows the first label. Rule one never leads into this rule,
            // because it requires an ac or ax mode.
            if (modeOptions.get(bean.mode).equals("11a/n mixed") && bean.bandwidth > 1) {
                bean.bandwidth = 0;
                item.setRightText(bandwidthOptions.get(bean.bandwidth));
            }
        }
    }

    /**
     * Greys out each item. setEnableWithArrow(false) blocks it, and both text colours fade to
     * color_type_27_20_alpha over a white background. Nothing in this class turns these items back
     * on through the same call.
     */
    private void disableItems(DoubleTextImageViewItem... items) {
        for (DoubleTextImageViewItem item : items) {
            item.setEnableWithArrow(false);
            item.setBackgroundColor(getResources().getColor(com.fast.cloudrouter.R.color.white));
            item.setLeftTextColor(getResources().getColor(com.fast.cloudrouter.R.color.color_type_27_20_alpha));
            item.setRightTextColor(getResources().getColor(com.fast.cloudrouter.R.color.color_type_27_20_alpha));
        }
    }

    // band: 0 = 2.4G, 1 = 5G, 2 = 5G-1, 3 = 5G-4
    private void showTwtTurnOnDialog(int band) {
        // Called from the TWT listeners when a switch reports on. The bean's twt changes only when
        // a button is pressed, so it keeps its earlier value until then. The band code uses the
        // same 0 to 3 mapping as wifitype.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContent(com.fast.cloudrouter.R.string.wlan_settings_twt_turn_on_notice);
        dialog.setContentGravity(17);
        dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
        dialog.getLeftButton().setText(com.fast.cloudrouter.R.string.dialog_cancel);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons dismiss first and then write the bean, so the dialog never stays
                // open after a choice.
                dialog.dismiss();
                int selectedBand = band;
                WirelessHostBean bean;
                if (selectedBand != 0) {
                    if (selectedBand != 1) {
                        if (selectedBand != 2) {
                            if (selectedBand != 3) {
                                // A band code outside 0 to 3 only closes the dialog.
                                return;
                            }
                            // The switch is turned back off so that what it shows matches the twt
                            // value of 0 written below.
                            RouterHostSettingsOptionsForBSActivity.this.twtSwitch5g4.setTurnOn(false);
                            bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                        } else {
                            RouterHostSettingsOptionsForBSActivity.this.twtSwitch5g1.setTurnOn(false);
                            bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g1;
                        }
                    } else {
                        RouterHostSettingsOptionsForBSActivity.this.twtSwitch5g.setTurnOn(false);
                        bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    }
                } else {
                    RouterHostSettingsOptionsForBSActivity.this.twtSwitch2g.setTurnOn(false);
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi2g;
                }
                bean.twt = 0;
            }
        });
        dialog.getRightButton().setText(com.fast.cloudrouter.R.string.dialog_ok);
        // OK leaves the switch on as the user set it and only records 1 in the radio's bean.
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int selectedBand = band;
                WirelessHostBean bean;
                if (selectedBand != 0) {
                    if (selectedBand != 1) {
                        if (selectedBand != 2) {
                            if (selectedBand != 3) {
                                return;
                            }
                            bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                        } else {
                            bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g1;
                        }
                    } else {
                        bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    }
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi2g;
                }
                bean.twt = 1;
            }
        });
        dialog.show();
    }

    /**
     * The legacy 2.4G modes "11b", "11g" and "11bg mixed" lock bandwidth: the item is disabled and
     * the index forced to 1, with its label shown. Any other mode enables the item. The three 11ax
     * rows are then refreshed because their visibility depends on the mode. Example: choosing
     * "11g" with bandwidth 0 leaves bandwidth at 1.
     */
    public void updateByMode2g() {
        if (!modeOptions2g.get(wifi2g.mode).equals("11b") && !modeOptions2g.get(wifi2g.mode).equals("11g") && !modeOptions2g.get(wifi2g.mode).equals("11bg mixed")) {
            bandwidth2gItem.setEnabled(true);
        } else {
            bandwidth2gItem.setEnabled(false);
            WirelessHostBean bean = wifi2g;
            // The same index 1 is forced by the channel "165" rule in updateBandwidth2gByChannel.
            bean.bandwidth = 1;
            bandwidth2gItem.setRightText(bandwidthOptions2g.get(bean.bandwidth));
        }
        updateMumimo2g();
        updateOfdma2g();
        updateTwt2g();
    }

    /**
     * Channel "165" locks bandwidth to index 1 and disables the item. Any other channel re-enables
     * it but keeps the current bandwidth, unless the mode is "11a" or relay mode locked it. The 5G
     * and 2.4G versions follow the same rule.
     */
    public void updateBandwidth5g1ByChannel() {
        // The label at the channel index is compared rather than the index itself, so the order of
        // the spec list does not matter.
        boolean isChannel165 = channelOptions5g1.get(wifi5g1.channel).equals("165");
        // Starts as true for every mode except "11a"; the 165 branch below overrides it with
        // false.
        boolean enabled = !modeOptions5g1.get(wifi5g1.mode).equals("11a");
        DoubleTextImageViewItem item;
        if (isChannel165) {
            WirelessHostBean bean = wifi5g1;
            bean.bandwidth = 1;
            this.bandwidth5g1Item.setRightText(bandwidthOptions5g1.get(bean.bandwidth));
            item = this.bandwidth5g1Item;
            enabled = false;
        } else {
            item = this.bandwidth5g1Item;
        }
        // relayLocked is applied last, so even a channel change away from 165 leaves the item
        // disabled in relay mode.
        item.setEnabled(enabled && !relayLocked);
    }

    /**
     * Mode "11a" disables the 5G-1 bandwidth item and forces index 1. Nothing here re-enables the
     * item for other modes; that is done by updateBandwidth5g1ByChannel, which onActivityResult
     * calls after every 5G-1 reply. OFDMA and TWT are then refreshed, but MU-MIMO is not, because
     * its row does not depend on the mode.
     */
    public void updateByMode5g1() {
        if (modeOptions5g1.get(wifi5g1.mode).equals("11a")) {
            bandwidth5g1Item.setEnabled(false);
            WirelessHostBean bean = wifi5g1;
            bean.bandwidth = 1;
            bandwidth5g1Item.setRightText(bandwidthOptions5g1.get(bean.bandwidth));
        }
        updateOfdma5g1();
        updateTwt5g1();
    }

    /**
     * 5G-4 counterpart of updateBandwidth5g1ByChannel; onLoadData and every 5G-4 picker reply call
     * it.
     */
    public void updateBandwidth5g4ByChannel() {
        boolean isChannel165 = channelOptions5g4.get(wifi5g4.channel).equals("165");
        boolean enabled = !modeOptions5g4.get(wifi5g4.mode).equals("11a");
        DoubleTextImageViewItem item;
        if (isChannel165) {
            WirelessHostBean bean = wifi5g4;
            bean.bandwidth = 1;
            this.bandwidth5g4Item.setRightText(bandwidthOptions5g4.get(bean.bandwidth));
            item = this.bandwidth5g4Item;
            enabled = false;
        } else {
            item = this.bandwidth5g4Item;
        }
        item.setEnabled(enabled && !relayLocked);
    }

    /**
     * 5G-4 counterpart of updateByMode5g1, with the same "11a" lock and the same reliance on the
     * ByChannel call to re-enable the item.
     */
    public void updateByMode5g4() {
        if (modeOptions5g4.get(wifi5g4.mode).equals("11a")) {
            bandwidth5g4Item.setEnabled(false);
            WirelessHostBean bean = wifi5g4;
            bean.bandwidth = 1;
            bandwidth5g4Item.setRightText(bandwidthOptions5g4.get(bean.bandwidth));
        }
        updateOfdma5g4();
        updateTwt5g4();
    }

    /**
     * 5G counterpart for the single 5G radio of bs_type 0, called from onLoadData and after every
     * 5G picker reply.
     */
    public void updateBandwidth5gByChannel() {
        boolean isChannel165 = channelOptions5g.get(wifi5g.channel).equals("165");
        boolean enabled = !modeOptions5g.get(wifi5g.mode).equals("11a");
        DoubleTextImageViewItem item;
        if (isChannel165) {
            WirelessHostBean bean = wifi5g;
            bean.bandwidth = 1;
            bandwidth5gItem.setRightText(bandwidthOptions5g.get(bean.bandwidth));
            item = bandwidth5gItem;
            enabled = false;
        } else {
            item = bandwidth5gItem;
        }
        item.setEnabled(enabled && !relayLocked);
    }

    /**
     * 5G counterpart of updateByMode5g1, called from onLoadData and after a 5G mode change.
     */
    public void updateByMode5g() {
        if (modeOptions5g.get(wifi5g.mode).equals("11a")) {
            bandwidth5gItem.setEnabled(false);
            WirelessHostBean bean = wifi5g;
            bean.bandwidth = 1;
            bandwidth5gItem.setRightText(bandwidthOptions5g.get(bean.bandwidth));
        }
        updateOfdma5g();
        updateTwt5g();
    }

    /**
     * The MU-MIMO row shows only when MIMO_2G is supported and the 2.4G mode label is "11bgn/ax
     * mixed"; when shown, the switch is on only for vhtmubfer 1. Hiding the row leaves vhtmubfer
     * as it is, so its value is still returned by onBackPressed.
     */
    public void updateMumimo2g() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.MIMO_2G);
        boolean turnOn = false;
        if (supportFeature && modeOptions2g.get(wifi2g.mode).equals("11bgn/ax mixed")) {
            showViews(new View[]{mumimoLayout2g});
            mumimoSwitch2g.setTurnOn(wifi2g.vhtmubfer == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{mumimoLayout2g});
        }
    }

    /**
     * Same pattern for OFDMA on 2.4G: it needs WLAN_OFDMA_2G and mode "11bgn/ax mixed", and the
     * switch is on only for ofdma 1.
     */
    public void updateOfdma2g() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_OFDMA_2G);
        boolean turnOn = false;
        if (supportFeature && modeOptions2g.get(wifi2g.mode).equals("11bgn/ax mixed")) {
            showViews(new View[]{ofdmaLayout2g});
            ofdmaSwitch2g.setTurnOn(wifi2g.ofdma == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{ofdmaLayout2g});
        }
    }

    /**
     * Same pattern for TWT on 2.4G; the switch is set from twt, which the confirm dialog from
     * showTwtTurnOnDialog is what sets to 1.
     */
    public void updateTwt2g() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_TWT_2G);
        boolean turnOn = false;
        if (supportFeature && modeOptions2g.get(wifi2g.mode).equals("11bgn/ax mixed")) {
            showViews(new View[]{twtLayout2g});
            twtSwitch2g.setTurnOn(wifi2g.twt == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{twtLayout2g});
        }
    }

    /**
     * 5G-1 MU-MIMO depends only on the MIMO_5G_1 feature, not on the mode, so it is called only
     * from onLoadData.
     */
    public void updateMumimo5g1() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.MIMO_5G_1);
        boolean turnOn = false;
        if (supportFeature) {
            showViews(new View[]{mumimoLayout5g1});
            mumimoSwitch5g1.setTurnOn(wifi5g1.vhtmubfer == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{mumimoLayout5g1});
        }
    }

    /**
     * OFDMA on 5G-1 needs WLAN_OFDMA_5G_1 and the mode label "11a/n/ac/ax mixed"; updateByMode5g1
     * reruns it after each mode change.
     */
    public void updateOfdma5g1() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_OFDMA_5G_1);
        boolean turnOn = false;
        if (supportFeature && modeOptions5g1.get(wifi5g1.mode).equals("11a/n/ac/ax mixed")) {
            showViews(new View[]{ofdmaLayout5g1});
            ofdmaSwitch5g1.setTurnOn(wifi5g1.ofdma == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{ofdmaLayout5g1});
        }
    }

    /**
     * TWT on 5G-1 uses the same feature-plus-mode test, here with WLAN_TWT_5G_1.
     */
    public void updateTwt5g1() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_TWT_5G_1);
        boolean turnOn = false;
        if (supportFeature && modeOptions5g1.get(wifi5g1.mode).equals("11a/n/ac/ax mixed")) {
            showViews(new View[]{twtLayout5g1});
            twtSwitch5g1.setTurnOn(wifi5g1.twt == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{twtLayout5g1});
        }
    }

    /**
     * 5G-4 MU-MIMO depends only on MIMO_5G_4, and onLoadData alone calls it.
     */
    public void updateMumimo5g4() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.MIMO_5G_4);
        boolean turnOn = false;
        if (supportFeature) {
            showViews(new View[]{mumimoLayout5g4});
            mumimoSwitch5g4.setTurnOn(wifi5g4.vhtmubfer == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{mumimoLayout5g4});
        }
    }

    /**
     * OFDMA on 5G-4 needs WLAN_OFDMA_5G_4 and mode "11a/n/ac/ax mixed"; updateByMode5g4 reruns it.
     */
    public void updateOfdma5g4() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_OFDMA_5G_4);
        boolean turnOn = false;
        if (supportFeature && modeOptions5g4.get(wifi5g4.mode).equals("11a/n/ac/ax mixed")) {
            showViews(new View[]{ofdmaLayout5g4});
            ofdmaSwitch5g4.setTurnOn(wifi5g4.ofdma == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{ofdmaLayout5g4});
        }
    }

    /**
     * TWT on 5G-4 uses the same test, with WLAN_TWT_5G_4.
     */
    public void updateTwt5g4() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_TWT_5G_4);
        boolean turnOn = false;
        if (supportFeature && modeOptions5g4.get(wifi5g4.mode).equals("11a/n/ac/ax mixed")) {
            showViews(new View[]{twtLayout5g4});
            twtSwitch5g4.setTurnOn(wifi5g4.twt == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{twtLayout5g4});
        }
    }

    /**
     * 5G MU-MIMO depends only on MIMO_5G, and onLoadData alone calls it.
     */
    public void updateMumimo5g() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.MIMO_5G);
        boolean turnOn = false;
        if (supportFeature) {
            showViews(new View[]{mumimoLayout5g});
            mumimoSwitch5g.setTurnOn(wifi5g.vhtmubfer == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{mumimoLayout5g});
        }
    }

    /**
     * OFDMA on 5G needs WLAN_OFDMA_5G and mode "11a/n/ac/ax mixed"; updateByMode5g reruns it.
     */
    public void updateOfdma5g() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_OFDMA_5G);
        boolean turnOn = false;
        if (supportFeature && modeOptions5g.get(wifi5g.mode).equals("11a/n/ac/ax mixed")) {
            showViews(new View[]{ofdmaLayout5g});
            ofdmaSwitch5g.setTurnOn(wifi5g.ofdma == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{ofdmaLayout5g});
        }
    }

    /**
     * TWT on 5G uses the same test, with WLAN_TWT_5G.
     */
    public void updateTwt5g() {
        boolean supportFeature = appContext.supportFeature(MFAppContext.WLAN_TWT_5G);
        boolean turnOn = false;
        if (supportFeature && modeOptions5g.get(wifi5g.mode).equals("11a/n/ac/ax mixed")) {
            showViews(new View[]{twtLayout5g});
            twtSwitch5g.setTurnOn(wifi5g.twt == 1 ? true : turnOn);
        } else {
            hideViews(new View[]{twtLayout5g});
        }
    }

    /**
     * Sets each view passed in to GONE, so it takes no layout space; a call with no views does
     * nothing.
     */
    public void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of hideViews; each update method passes one row layout to one of the two.
     */
    public void showViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view through the activity's findViewById, not through the view argument. All
     * four band groups are resolved whatever bs_type is, so eventHandler and onPostLoad can reach
     * every item. ssidbrdHintText is assigned here and written in onPreLoad.
     */
    @Override
    protected void findView(View view) {
        ssidbrdSwitch = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_bs_ssidbrd);
        isolateSwitch = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_bs_isolate);
        LinearLayout layout = (LinearLayout) findViewById(com.fast.cloudrouter.R.id.bs_advance_options_2g4_layout);
        power2gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_2g4);
        channel2gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_2g4);
        mode2gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_2g4);
        bandwidth2gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_2g4);
        mumimoSwitch2g = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_mumimo_2g);
        ofdmaSwitch2g = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_ofdma_2g);
        twtSwitch2g = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_twt_2g);
        mumimoLayout2g = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_mumimo_layout_2g);
        ofdmaLayout2g = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_ofdma_layout_2g);
        twtLayout2g = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_twt_layout_2g);
        optionsLayout5g = (LinearLayout) findViewById(com.fast.cloudrouter.R.id.bs_advance_options_5g_layout);
        power5gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_5g);
        channel5gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_5g);
        mode5gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_5g);
        bandwidth5gItem = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_5g);
        mumimoSwitch5g = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_mumimo_5g);
        ofdmaSwitch5g = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_ofdma_5g);
        twtSwitch5g = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_twt_5g);
        mumimoLayout5g = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_mumimo_layout_5g);
        ofdmaLayout5g = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_ofdma_layout_5g);
        twtLayout5g = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_twt_layout_5g);
        channelTip5g = (TextView) findViewById(com.fast.cloudrouter.R.id.tv_wlan_host_settings_options_channel_5g_tip);
        optionsLayout5g1 = (LinearLayout) findViewById(com.fast.cloudrouter.R.id.bs_advance_options_5g1_layout);
        power5g1Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_5g1);
        channel5g1Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_5g1);
        mode5g1Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_5g1);
        bandwidth5g1Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_5g1);
        mumimoSwitch5g1 = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_mumimo_5g1);
        ofdmaSwitch5g1 = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_ofdma_5g1);
        twtSwitch5g1 = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_twt_5g1);
        mumimoLayout5g1 = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_mumimo_layout_5g1);
        ofdmaLayout5g1 = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_ofdma_layout_5g1);
        twtLayout5g1 = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_twt_layout_5g1);
        channelTip5g1 = (TextView) findViewById(com.fast.cloudrouter.R.id.tv_wlan_host_settings_options_channel_5g1_tip);
        optionsLayout5g4 = (LinearLayout) findViewById(com.fast.cloudrouter.R.id.bs_advance_options_5g4_layout);
        power5g4Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_power_5g4);
        channel5g4Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_channel_5g4);
        mode5g4Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_mode_5g4);
        bandwidth5g4Item = (DoubleTextImageViewItem) findViewById(com.fast.cloudrouter.R.id.dtiv_wlan_settings_options_bandwidth_5g4);
        mumimoSwitch5g4 = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_mumimo_5g4);
        ofdmaSwitch5g4 = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_ofdma_5g4);
        twtSwitch5g4 = (SlipButton) findViewById(com.fast.cloudrouter.R.id.slid_btn_wlan_host_settings_options_twt_5g4);
        mumimoLayout5g4 = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_mumimo_layout_5g4);
        ofdmaLayout5g4 = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_ofdma_layout_5g4);
        twtLayout5g4 = (RelativeLayout) findViewById(com.fast.cloudrouter.R.id.wlan_host_settings_twt_layout_5g4);
        channelTip5g4 = (TextView) findViewById(com.fast.cloudrouter.R.id.tv_wlan_host_settings_options_channel_5g4_tip);
        ssidbrdHintText = (TextView) findViewById(com.fast.cloudrouter.R.id.tv_wlan_host_settings_options_bs_ssidbrd_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK replies are applied, so a cancelled picker leaves the beans and items as
        // they were. The reply carries wifitype, type and the chosen index as result, and -1
        // stands in for a missing int extra.
        if (resultCode == RESULT_OK) {
            int wifiType = intent.getIntExtra("wifitype", -1);
            String type = intent.getStringExtra("type");
            int result = intent.getIntExtra("result", -1);
            // The branches are nested by radio: 0 for 2.4G (the final else), 1 for 5G, 2 for 5G-1
            // and 3 for 5G-4. A wifitype outside these writes no bean, but checkAllBandwidth still
            // runs.
            if (wifiType != 0) {
                // Holds 0, the value passed to setVisibility when the chosen channel label is
                // found in band2Array.
                int visible = 0;
                if (wifiType != 1) {
                    if (wifiType != 2) {
                        if (wifiType == 3) {
                            // type is dereferenced directly, so the picker must send it for every
                            // wifitype from 0 to 3.
                            if (type.equals("mode")) {
                                WirelessHostBean bean = wifi5g4;
                                // The index is stored before the label lookup, so result must be a
                                // valid index into modeOptions5g4.
                                bean.mode = result;
                                mode5g4Item.setRightText(modeOptions5g4.get(bean.mode));
                                ArrayList<String> list;
                                String string;
                                // Slot 0 of the bandwidth list is relabelled by mode: "11a/n" gets
                                // the auto 40MHz text and every other 5G-4 mode the auto 80MHz
                                // text. The item is redrawn afterwards because the current
                                // bandwidth may be that slot.
                                if (modeOptions5g4.get(result).equals("11a/n")) {
                                    list = bandwidthOptions5g4;
                                    string = getResources()
                                            .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_40MHz);
                                } else {
                                    list = bandwidthOptions5g4;
                                    string = getResources()
                                            .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_80MHz);
                                }
                                list.set(0, string);
                                this.bandwidth5g4Item.setRightText(bandwidthOptions5g4.get(wifi5g4.bandwidth));
                                // Runs after the relabel, so an "11a" choice then overwrites
                                // bandwidth with 1 and its label.
                                updateByMode5g4();
                            } else if (type.equals("channel")) {
                                WirelessHostBean bean = wifi5g4;
                                bean.channel = result;
                                // Index 0 is shown with the auto string resource rather than the
                                // list label, and the bandwidth item is re-enabled;
                                // updateBandwidth5g4ByChannel below reapplies the 11a, 165 and
                                // relay rules and can undo that enable.
                                if (result != 0) {
                                    channel5g4Item.setRightText(channelOptions5g4.get(bean.channel));
                                } else {
                                    channel5g4Item.setRightText(com.fast.cloudrouter.R.string.wlan_settings_auto);
                                    this.bandwidth5g4Item.setEnabled(true);
                                }
                                // The tip follows the label at the chosen index, index 0 included.
                                channelTip5g4.setVisibility(!Arrays.asList(MFAppConstants.band2Array).contains(channelOptions5g4.get(wifi5g4.channel))
                                        ? 8 : visible);
                            } else {
                                DoubleTextImageViewItem item;
                                ArrayList<String> list;
                                int index;
                                // Bandwidth and power replies are stored and shown; any other type
                                // string changes nothing.
                                if (type.equals("bandwidth")) {
                                    WirelessHostBean bean = wifi5g4;
                                    bean.bandwidth = result;
                                    item = this.bandwidth5g4Item;
                                    list = bandwidthOptions5g4;
                                    index = bean.bandwidth;
                                    item.setRightText(list.get(index));
                                } else if (type.equals("power")) {
                                    WirelessHostBean bean = wifi5g4;
                                    bean.power = result;
                                    item = power5g4Item;
                                    list = powerOptions;
                                    index = bean.power;
                                    item.setRightText(list.get(index));
                                }
                            }
                            // Runs after every 5G-4 reply, whatever its type, so the channel 165
                            // and relay locks take precedence over anything set above.
                            updateBandwidth5g4ByChannel();
                        }
                    } else {
                        if (type.equals("mode")) {
                            WirelessHostBean bean = wifi5g1;
                            bean.mode = result;
                            mode5g1Item.setRightText(modeOptions5g1.get(bean.mode));
                            ArrayList<String> list;
                            String string;
                            // For 5G-1, slot 0 becomes auto 40MHz under "11a/n". Otherwise it
                            // becomes auto 160MHz only when WLAN_BANDWIDTH_SUPPORT_160M and at
                            // least one of WLAN_11AX_5G or WLAN_11AX_5G_1 are supported, and auto
                            // 80MHz in every other case. Example: with WLAN_11AX_5G on and 160M
                            // off, the label is 80MHz.
                            if (modeOptions5g1.get(result).equals("11a/n")) {
                                list = bandwidthOptions5g1;
                                string = getResources()
                                        .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_40MHz);
                            } else if (!appContext.supportFeature(MFAppContext.WLAN_11AX_5G) && !appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1) || !appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)) {
                                list = bandwidthOptions5g1;
                                string = getResources()
                                        .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_80MHz);
                            } else {
                                list = bandwidthOptions5g1;
                                string = getResources()
                                        .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_160MHz);
                            }
                            list.set(0, string);
                            this.bandwidth5g1Item.setRightText(bandwidthOptions5g1.get(wifi5g1.bandwidth));
                            updateByMode5g1();
                        } else if (type.equals("channel")) {
                            WirelessHostBean bean = wifi5g1;
                            bean.channel = result;
                            if (result != 0) {
                                channel5g1Item.setRightText(channelOptions5g1.get(bean.channel));
                            } else {
                                channel5g1Item.setRightText(com.fast.cloudrouter.R.string.wlan_settings_auto);
                                this.bandwidth5g1Item.setEnabled(true);
                            }
                            channelTip5g1.setVisibility(!Arrays.asList(MFAppConstants.band2Array).contains(channelOptions5g1.get(wifi5g1.channel)) ? 8
                                    : visible);
                        } else {
                            DoubleTextImageViewItem item;
                            ArrayList<String> list;
                            int index;
                            if (type.equals("bandwidth")) {
                                WirelessHostBean bean = wifi5g1;
                                bean.bandwidth = result;
                                item = this.bandwidth5g1Item;
                                list = bandwidthOptions5g1;
                                index = bean.bandwidth;
                                item.setRightText(list.get(index));
                            } else if (type.equals("power")) {
                                WirelessHostBean bean = wifi5g1;
                                bean.power = result;
                                item = power5g1Item;
                                list = powerOptions;
                                index = bean.power;
                                item.setRightText(list.get(index));
                            }
                        }
                        // Same closing pass as for 5G-4, so the locks take precedence over the
                        // enable done for channel 0.
                        updateBandwidth5g1ByChannel();
                    }
                } else {
                    if (type.equals("mode")) {
                        WirelessHostBean bean = wifi5g;
                        bean.mode = result;
                        mode5gItem.setRightText(modeOptions5g.get(bean.mode));
                        ArrayList<String> list;
                        String string;
                        // For the 5G radio the 40MHz case tests the label "11a/n mixed", and the
                        // mode is read back from the bean rather than from result; at this point
                        // both hold the same index.
                        if (modeOptions5g.get(wifi5g.mode).equals("11a/n mixed")) {
                            list = bandwidthOptions5g;
                            string = getResources()
                                    .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_40MHz);
                        } else if (!appContext.supportFeature(MFAppContext.WLAN_11AX_5G) && !appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1) || !appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)) {
                            list = bandwidthOptions5g;
                            string = getResources()
                                    .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_80MHz);
                        } else {
                            list = bandwidthOptions5g;
                            string = getResources()
                                    .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_160MHz);
                        }
                        list.set(0, string);
                        bandwidth5gItem.setRightText(bandwidthOptions5g.get(wifi5g.bandwidth));
                        updateByMode5g();
                    } else if (type.equals("channel")) {
                        WirelessHostBean bean = wifi5g;
                        bean.channel = result;
                        if (result != 0) {
                            channel5gItem.setRightText(channelOptions5g.get(bean.channel));
                        } else {
                            channel5gItem.setRightText(com.fast.cloudrouter.R.string.wlan_settings_auto);
                            bandwidth5gItem.setEnabled(true);
                        }
                        // The tip is driven by the same band2Array test used for the other 5G
                        // radios.
                        channelTip5g.setVisibility(!Arrays.asList(MFAppConstants.band2Array).contains(channelOptions5g.get(wifi5g.channel)) ? 8 : visible);
                    } else {
                        DoubleTextImageViewItem item;
                        ArrayList<String> list;
                        int index;
                        if (type.equals("bandwidth")) {
                            WirelessHostBean bean = wifi5g;
                            bean.bandwidth = result;
                            item = bandwidth5gItem;
                            list = bandwidthOptions5g;
                            index = bean.bandwidth;
                            item.setRightText(list.get(index));
                        } else if (type.equals("power")) {
                            WirelessHostBean bean = wifi5g;
                            bean.power = result;
                            item = power5gItem;
                            list = powerOptions;
                            index = bean.power;
                            item.setRightText(list.get(index));
                        }
                    }
                    // Closing pass for 5G, run after every reply for this radio.
                    updateBandwidth5gByChannel();
                }
            } else {
                // The 2.4G branch has no channel tip, does not relabel slot 0 on a mode change,
                // and makes no ByChannel call.
                DoubleTextImageViewItem item;
                ArrayList<String> list;
                int index;
                if (type.equals("mode")) {
                    WirelessHostBean bean = wifi2g;
                    bean.mode = result;
                    item = mode2gItem;
                    list = modeOptions2g;
                    index = bean.mode;
                    item.setRightText(list.get(index));
                    // A mode change reruns updateByMode2g, so the legacy modes lock bandwidth at 1
                    // and the 11ax rows follow the new mode.
                    updateByMode2g();
                } else if (!type.equals("channel")) {
                    DoubleTextImageViewItem valueItem;
                    ArrayList<String> valueList;
                    int valueIndex;
                    if (type.equals("bandwidth")) {
                        WirelessHostBean bean = wifi2g;
                        bean.bandwidth = result;
                        valueItem = bandwidth2gItem;
                        valueList = bandwidthOptions2g;
                        valueIndex = bean.bandwidth;
                        valueItem.setRightText(valueList.get(valueIndex));
                    } else if (type.equals("power")) {
                        WirelessHostBean bean = wifi2g;
                        bean.power = result;
                        valueItem = power2gItem;
                        valueList = powerOptions;
                        valueIndex = bean.power;
                        valueItem.setRightText(valueList.get(valueIndex));
                    }
                } else {
                    // Channel index 0 is shown with its list label here, not with the auto string
                    // used for the 5G radios. updateByMode2g then refreshes the bandwidth item and
                    // the 11ax rows.
                    WirelessHostBean bean = wifi2g;
                    bean.channel = result;
                    item = channel2gItem;
                    list = channelOptions2g;
                    index = bean.channel;
                    item.setRightText(list.get(index));
                    updateByMode2g();
                }
            }
            // Runs for every accepted reply after the per-radio handling, so the channel 149 and
            // "11a/n mixed" rules see the final mode, channel and bandwidth.
            checkAllBandwidth();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the edited working copies rather than the originals, so the caller receives
        // every edit; option_changed tells it whether anything differs. two_band is true for
        // bs_type 0 and false for 1. The title bar back button also lands here, through
        // onPostLoad.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        int type = this.bandSteeringType;
        if (type == 0) {
            bundle.putSerializable("wifi_bs", bandSteering);
            bundle.putSerializable("wifi_2g", wifi2g);
            bundle.putSerializable("wifi_5g", wifi5g);
            bundle.putBoolean("two_band", true);
        } else if (type == 1) {
            bundle.putSerializable("wifi_bs", bandSteering);
            bundle.putSerializable("wifi_2g", wifi2g);
            bundle.putSerializable("wifi_5g1", wifi5g1);
            bundle.putSerializable("wifi_5g4", wifi5g4);
            bundle.putBoolean("two_band", false);
        }
        bundle.putBoolean("option_changed", isOptionChanged());
        intent.putExtras(bundle);
        // The result code is 100 rather than RESULT_OK, so the caller has to check for 100.
        // finish() is called directly instead of super.onBackPressed().
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onPreLoad. Without it, the handler would keep getting events
        // after the page closes.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
        // The system-mode request is sent only when a wired or WDS relay feature is supported;
        // otherwise no loading dialog appears and relayLocked stays false.
        if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY) || appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) {
            loadingDialog = AppUtil.createLoadingDialog(this, null);
            loadingDialog.show();
            // eventHandler matches this id and also dismisses the dialog shown just before.
            pendingSysModeRequestId = appContext.devReqGetSysMode();
        }
    }

    @Override
    protected void initContentView() {
        // The layout contains all four band groups; onLoadData hides the ones bs_type does not
        // use.
        setContentLayout(com.fast.cloudrouter.R.layout.activity_setting_bs_advance_options);
    }

    @Override
    protected void onPreLoad() {
        // bs_type is read first because every later step depends on it. The intent must carry
        // wifi_bs and the band beans for that type; they are cast without checks and then cloned.
        // The page edits the clones and keeps the deserialized objects for isOptionChanged.
        Bundle extras = getIntent().getExtras();
        this.bandSteeringType = extras.getInt("bs_type");
        int type = this.bandSteeringType;
        TextView view;
        int hintRes;
        if (type == 0) {
            originalBandSteering = (WirelessBandSteeringBean) extras.getSerializable("wifi_bs");
            bandSteering = originalBandSteering.clone();
            originalWifi2g = (WirelessHostBean) extras.getSerializable("wifi_2g");
            wifi2g = originalWifi2g.clone();
            // The mode, channel and bandwidth indices in wifi2g point into these three module_spec
            // lists.
            modeOptions2g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless2g_mode");
            channelOptions2g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless2g_channel");
            bandwidthOptions2g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless2g_bandwidth");
            // Only bs_type 0 relabels slot 0 of the 2.4G bandwidth list as auto 40MHz.
            bandwidthOptions2g.set(0,
                    getResources().getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_40MHz));
            originalWifi5g = (WirelessHostBean) extras.getSerializable("wifi_5g");
            wifi5g = originalWifi5g.clone();
            modeOptions5g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_mode");
            channelOptions5g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_channel");
            bandwidthOptions5g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_bandwidth");
            ArrayList<String> list;
            String string;
            // Slot 0 of the 5G bandwidth list is labelled from the starting mode, by the same rule
            // onActivityResult uses on a 5G mode change: "11a/n mixed" gives 40MHz; otherwise
            // 160MHz needs WLAN_BANDWIDTH_SUPPORT_160M plus an 11ax 5G feature, and 80MHz covers
            // the rest.
            if (modeOptions5g.get(wifi5g.mode).equals("11a/n mixed")) {
                list = bandwidthOptions5g;
                string = getResources()
                        .getString(com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_40MHz);
            } else {
                Resources resources;
                int stringRes;
                if (!appContext.supportFeature(MFAppContext.WLAN_11AX_5G) && !appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1) || !appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)) {
                    list = bandwidthOptions5g;
                    resources = getResources();
                    stringRes = com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_80MHz;
                } else {
                    list = bandwidthOptions5g;
                    resources = getResources();
                    stringRes = com.fast.cloudrouter.R.string.wlan_settings_options_bandwidth_auto_160MHz;
                }
                string = resources.getString(stringRes);
            }
            list.set(0, string);
            // ssidbrdHintText has to have been found by findView already, since it is written
            // here.
            view = ssidbrdHintText;
            hintRes = com.fast.cloudrouter.R.string.wlan_settings_options_bs_double_ssidbrd;
            view.setText(getString(hintRes));
        } else if (type == 1) {
            // bs_type 1 loads 5G-1 and 5G-4 instead of 5G. Neither of their bandwidth lists has
            // slot 0 relabelled here; that happens only when their mode changes in
            // onActivityResult.
            originalBandSteering = (WirelessBandSteeringBean) extras.getSerializable("wifi_bs");
            bandSteering = originalBandSteering.clone();
            originalWifi2g = (WirelessHostBean) extras.getSerializable("wifi_2g");
            wifi2g = originalWifi2g.clone();
            modeOptions2g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless2g_mode");
            channelOptions2g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless2g_channel");
            bandwidthOptions2g = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless2g_bandwidth");
            originalWifi5g1 = (WirelessHostBean) extras.getSerializable("wifi_5g1");
            wifi5g1 = originalWifi5g1.clone();
            modeOptions5g1 = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_1_mode");
            channelOptions5g1 = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_1_channel");
            bandwidthOptions5g1 = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_1_bandwidth");
            originalWifi5g4 = (WirelessHostBean) extras.getSerializable("wifi_5g4");
            wifi5g4 = originalWifi5g4.clone();
            modeOptions5g4 = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_4_mode");
            channelOptions5g4 = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_4_channel");
            bandwidthOptions5g4 = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wireless5g_4_bandwidth");
            view = ssidbrdHintText;
            hintRes = com.fast.cloudrouter.R.string.wlan_settings_options_bs_trible_ssidbrd;
            view.setText(getString(hintRes));
        }
        // Labels are added in display order, so power indices count from the first one: with
        // POWER_LIST_TURBO, 0 is enhance and 1 is normal; otherwise 0 is strong, 1 is middle and 2
        // is week. Both branches add their last label through the shared add below.
        powerOptions = new ArrayList<>();
        ArrayList<String> list;
        Resources resources;
        int stringRes;
        if (appContext.supportFeature(MFAppContext.POWER_LIST_TURBO)) {
            powerOptions.add(getResources().getString(com.fast.cloudrouter.R.string.wlan_settings_options_enhance));
            list = powerOptions;
            resources = getResources();
            stringRes = com.fast.cloudrouter.R.string.wlan_settings_options_normal;
        } else {
            powerOptions.add(getResources().getString(com.fast.cloudrouter.R.string.wlan_settings_options_strong));
            powerOptions.add(getResources().getString(com.fast.cloudrouter.R.string.wlan_settings_options_middle));
            list = powerOptions;
            resources = getResources();
            stringRes = com.fast.cloudrouter.R.string.wlan_settings_options_week;
        }
        list.add(resources.getString(stringRes));
        // Registered here and removed in onDestroy.
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onPostLoad() {
        // The title bar back button goes through onBackPressed, so it returns the same result as
        // the system back key.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterHostSettingsOptionsForBSActivity.this.onBackPressed();
            }
        });
        // The MU-MIMO listeners store 1 for on and 0 for off in vhtmubfer of their radio, with no
        // confirmation.
        mumimoSwitch2g.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi2g;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi2g;
                    value = 0;
                }
                bean.vhtmubfer = value;
            }
        });
        mumimoSwitch5g.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    value = 0;
                }
                bean.vhtmubfer = value;
            }
        });
        mumimoSwitch5g1.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g1;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g1;
                    value = 0;
                }
                bean.vhtmubfer = value;
            }
        });
        mumimoSwitch5g4.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                    value = 0;
                }
                bean.vhtmubfer = value;
            }
        });
        // The OFDMA listeners follow the same 1-or-0 pattern on the ofdma field.
        ofdmaSwitch2g.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi2g;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi2g;
                    value = 0;
                }
                bean.ofdma = value;
            }
        });
        ofdmaSwitch5g.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    value = 0;
                }
                bean.ofdma = value;
            }
        });
        ofdmaSwitch5g1.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g1;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g1;
                    value = 0;
                }
                bean.ofdma = value;
            }
        });
        ofdmaSwitch5g4.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                WirelessHostBean bean;
                int value;
                if (isOn) {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                    value = 1;
                } else {
                    bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                    value = 0;
                }
                bean.ofdma = value;
            }
        });
        // Turning TWT on only opens the confirm dialog, which then writes twt; turning it off
        // writes 0 at once. The argument is the radio code from 0 to 3.
        twtSwitch2g.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                if (isOn) {
                    RouterHostSettingsOptionsForBSActivity.this.showTwtTurnOnDialog(0);
                } else {
                    RouterHostSettingsOptionsForBSActivity.this.wifi2g.twt = 0;
                }
            }
        });
        twtSwitch5g.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                if (isOn) {
                    RouterHostSettingsOptionsForBSActivity.this.showTwtTurnOnDialog(1);
                } else {
                    RouterHostSettingsOptionsForBSActivity.this.wifi5g.twt = 0;
                }
            }
        });
        twtSwitch5g1.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                if (isOn) {
                    RouterHostSettingsOptionsForBSActivity.this.showTwtTurnOnDialog(2);
                } else {
                    RouterHostSettingsOptionsForBSActivity.this.wifi5g1.twt = 0;
                }
            }
        });
        twtSwitch5g4.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                if (isOn) {
                    RouterHostSettingsOptionsForBSActivity.this.showTwtTurnOnDialog(3);
                } else {
                    RouterHostSettingsOptionsForBSActivity.this.wifi5g4.twt = 0;
                }
            }
        });
        // A single isolation switch serves the whole page and writes the same 0 or 1 into isolate
        // of each radio in use: two beans for bs_type 0 and three for bs_type 1. Any other bs_type
        // changes nothing.
        isolateSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                if (isOn) {
                    int type = RouterHostSettingsOptionsForBSActivity.this.bandSteeringType;
                    WirelessHostBean bean;
                    if (type != 0) {
                        if (type != 1) {
                            return;
                        }
                        RouterHostSettingsOptionsForBSActivity.this.wifi2g.isolate = 1;
                        RouterHostSettingsOptionsForBSActivity.this.wifi5g1.isolate = 1;
                        bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                    } else {
                        RouterHostSettingsOptionsForBSActivity.this.wifi2g.isolate = 1;
                        bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    }
                    bean.isolate = 1;
                } else {
                    int type = RouterHostSettingsOptionsForBSActivity.this.bandSteeringType;
                    WirelessHostBean bean;
                    if (type != 0) {
                        if (type != 1) {
                            return;
                        }
                        RouterHostSettingsOptionsForBSActivity.this.wifi2g.isolate = 0;
                        RouterHostSettingsOptionsForBSActivity.this.wifi5g1.isolate = 0;
                        bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g4;
                    } else {
                        RouterHostSettingsOptionsForBSActivity.this.wifi2g.isolate = 0;
                        bean = RouterHostSettingsOptionsForBSActivity.this.wifi5g;
                    }
                    bean.isolate = 0;
                }
            }
        });
        // SSID broadcast lives in the band-steering bean, not in the radio beans. Turning it on
        // writes 1 at once; turning it off waits for the dialog.
        ssidbrdSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isOn) {
                if (isOn) {
                    RouterHostSettingsOptionsForBSActivity.this.bandSteering.ssidbrd = 1;
                } else {
                    // turning SSID broadcast off needs confirmation
                    ConfirmDialog dialog = new ConfirmDialog(RouterHostSettingsOptionsForBSActivity.this.activity);
                    dialog.setContent(com.fast.cloudrouter.R.string.wlan_settings_ssidbrd_turn_off_notice_1);
                    dialog.setContentGravity(17);
                    dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                    dialog.getLeftButton().setText(com.fast.cloudrouter.R.string.dialog_cancel);
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // isOn is false in this branch, so this turns the switch back on to
                            // match the 1 written next.
                            RouterHostSettingsOptionsForBSActivity.this.ssidbrdSwitch.setTurnOn(!isOn);
                            RouterHostSettingsOptionsForBSActivity.this.bandSteering.ssidbrd = 1;
                        }
                    });
                    dialog.getRightButton().setText(com.fast.cloudrouter.R.string.dialog_turn_off);
                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Only this button stores 0 for SSID broadcast.
                            RouterHostSettingsOptionsForBSActivity.this.bandSteering.ssidbrd = 0;
                        }
                    });
                    dialog.show();
                }
            }
        });
        // All sixteen items share one listener, which tells them apart by view id.
        power2gItem.setOnClickListener(itemClickListener);
        channel2gItem.setOnClickListener(itemClickListener);
        bandwidth2gItem.setOnClickListener(itemClickListener);
        mode2gItem.setOnClickListener(itemClickListener);
        power5gItem.setOnClickListener(itemClickListener);
        channel5gItem.setOnClickListener(itemClickListener);
        bandwidth5gItem.setOnClickListener(itemClickListener);
        mode5gItem.setOnClickListener(itemClickListener);
        power5g1Item.setOnClickListener(itemClickListener);
        channel5g1Item.setOnClickListener(itemClickListener);
        bandwidth5g1Item.setOnClickListener(itemClickListener);
        mode5g1Item.setOnClickListener(itemClickListener);
        power5g4Item.setOnClickListener(itemClickListener);
        channel5g4Item.setOnClickListener(itemClickListener);
        bandwidth5g4Item.setOnClickListener(itemClickListener);
        mode5g4Item.setOnClickListener(itemClickListener);
    }

    @Override
    protected void onLoadData() {
        setTitle(com.fast.cloudrouter.R.string.wlan_settings_options);
        showBackButton();
        // onPreLoad must run before this, because bandSteering and the option lists are read here.
        SlipButton button = ssidbrdSwitch;
        // The ssidbrd switch is set before the bs_type branch, so it reflects the bean for every
        // type.
        int ssidbrd = bandSteering.ssidbrd;
        boolean isolateOn = false;
        button.setTurnOn(ssidbrd == 1);
        int type = this.bandSteeringType;
        SlipButton isolateButton;
        // Type 1 shows 5G-1 and 5G-4 and hides 5G. Any other value returns before any item or the
        // isolate switch is set.
        if (type != 0) {
            if (type != 1) {
                return;
            }
            optionsLayout5g.setVisibility(View.GONE);
            optionsLayout5g1.setVisibility(View.VISIBLE);
            optionsLayout5g4.setVisibility(View.VISIBLE);
            // Each radio is first painted from its bean indices; then the ByChannel and mode rules
            // run, and they may rewrite bandwidth and its label before the user touches anything.
            power2gItem.setRightText(powerOptions.get(wifi2g.power));
            channel2gItem.setRightText(channelOptions2g.get(wifi2g.channel));
            mode2gItem.setRightText(modeOptions2g.get(wifi2g.mode));
            bandwidth2gItem.setRightText(bandwidthOptions2g.get(wifi2g.bandwidth));
            updateBandwidth2gByChannel();
            updateByMode2g();
            updateMumimo2g();
            updateOfdma2g();
            updateTwt2g();
            power5g1Item.setRightText(powerOptions.get(wifi5g1.power));
            channel5g1Item.setRightText(channelOptions5g1.get(wifi5g1.channel));
            mode5g1Item.setRightText(modeOptions5g1.get(wifi5g1.mode));
            bandwidth5g1Item.setRightText(bandwidthOptions5g1.get(wifi5g1.bandwidth));
            // Example: a 5G-1 bean loaded with channel "165" and bandwidth 0 is shown with
            // bandwidth 1 and a disabled item, and isOptionChanged then reports a change.
            updateBandwidth5g1ByChannel();
            updateByMode5g1();
            updateMumimo5g1();
            updateOfdma5g1();
            updateTwt5g1();
            power5g4Item.setRightText(powerOptions.get(wifi5g4.power));
            channel5g4Item.setRightText(channelOptions5g4.get(wifi5g4.channel));
            mode5g4Item.setRightText(modeOptions5g4.get(wifi5g4.mode));
            bandwidth5g4Item.setRightText(bandwidthOptions5g4.get(wifi5g4.bandwidth));
            updateBandwidth5g4ByChannel();
            updateByMode5g4();
            updateMumimo5g4();
            updateOfdma5g4();
            updateTwt5g4();
            isolateButton = isolateSwitch;
            // The isolate switch shows on if any radio in use has isolate 1, even when the others
            // hold 0; the first toggle then sets them all to the same value.
            if (wifi2g.isolate == 1 || wifi5g1.isolate == 1 || wifi5g4.isolate == 1) {
                isolateOn = true;
            }
        } else {
            // Type 0 shows the single 5G group and hides 5G-1 and 5G-4, then paints 2.4G and 5G in
            // the same order as above.
            optionsLayout5g.setVisibility(View.VISIBLE);
            optionsLayout5g1.setVisibility(View.GONE);
            optionsLayout5g4.setVisibility(View.GONE);
            power2gItem.setRightText(powerOptions.get(wifi2g.power));
            channel2gItem.setRightText(channelOptions2g.get(wifi2g.channel));
            mode2gItem.setRightText(modeOptions2g.get(wifi2g.mode));
            bandwidth2gItem.setRightText(bandwidthOptions2g.get(wifi2g.bandwidth));
            updateBandwidth2gByChannel();
            updateByMode2g();
            updateMumimo2g();
            updateOfdma2g();
            updateTwt2g();
            power5gItem.setRightText(powerOptions.get(wifi5g.power));
            channel5gItem.setRightText(channelOptions5g.get(wifi5g.channel));
            mode5gItem.setRightText(modeOptions5g.get(wifi5g.mode));
            bandwidth5gItem.setRightText(bandwidthOptions5g.get(wifi5g.bandwidth));
            updateBandwidth5gByChannel();
            updateByMode5g();
            updateMumimo5g();
            updateOfdma5g();
            updateTwt5g();
            isolateButton = isolateSwitch;
            if (wifi2g.isolate == 1 || wifi5g.isolate == 1) {
                isolateOn = true;
            }
        }
        isolateButton.setTurnOn(isolateOn);
    }

    /**
     * Unlike the 5G versions, this one ignores the mode and starts from enabled. It is called only
     * from onLoadData, before updateByMode2g, so a legacy 2.4G mode still disables the item
     * afterwards.
     */
    public void updateBandwidth2gByChannel() {
        boolean isChannel165 = channelOptions2g.get(wifi2g.channel).equals("165");
        boolean enabled = true;
        DoubleTextImageViewItem item;
        if (isChannel165) {
            WirelessHostBean bean = wifi2g;
            bean.bandwidth = 1;
            bandwidth2gItem.setRightText(bandwidthOptions2g.get(bean.bandwidth));
            item = bandwidth2gItem;
            enabled = false;
        } else {
            item = bandwidth2gItem;
        }
        item.setEnabled(enabled && !relayLocked);
    }
}
